/*
 * Drives the press-and-hold compare button. A press that passes the shared fast-click check tints
 * the button and reports a start event. The matching release or cancel clears the tint and reports
 * an end event 200 ms later. The editor's compareActive flag links the two, so a release acts only
 * when its press was accepted.
 */
package com.valrador.camera3d.photoeditor;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valrador.camera3d.util.DebugLog;

class CompareTouchListener implements View.OnTouchListener {

  final EditorModeView editor;

  CompareTouchListener(EditorModeView editor) {
    this.editor = editor;
  }


  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Reset first so that a press rejected by the debounce leaves the release branch inert.
      editor.compareActive = false;

      if(EditorModeView.isFastClick()) {
        DebugLog.logDebug("Cmp Button", " isFastClick");
      } else {
        editor.compareActive = true;
        ((ImageView) editor.compareView).setColorFilter(0xFF0DACFF);
        EditorActionReporter.report(4, 0);
      }

    } else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      if(editor.compareActive) {
        ((ImageView) editor.compareView).clearColorFilter();

        EditorActionReporter.reportDelayed(4, 1, 200L);
        editor.compareActive = false;
      }
    }
    // Consuming every event, ACTION_DOWN included, keeps the later up or cancel events coming to
    // this listener.
    return true;
  }
}
