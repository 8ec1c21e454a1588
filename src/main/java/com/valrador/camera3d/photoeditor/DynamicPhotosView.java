/*
 * Builds the photo editor screen in an Activity and forwards lifecycle, image and dialog calls to
 * an EditorEffectView. The landscape flag picks the layout and decides whether this object listens
 * to the PhotoView; onDestroy clears that listener again only in landscape. Two dialogs are kept
 * apart: the static LoadingDialog, tracked by dialogShowing, and an EditorDialog instance held in
 * loadingDialog.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.valrador.camera3d.photoeditor.ui.EditorDialog;
import com.valrador.camera3d.photoeditor.ui.ToolbarHelper;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

public class DynamicPhotosView
  implements PhotoView.PhotoViewListener
{
  private static final String TAG = "DynamicPhotosView";
  private ViewGroup rootView;
  private Activity activity;
  private boolean landscape;
  /**
   * Makes hideWaitingDialog call LoadingDialog.closeDialog only after showWaitingDialog.
   */
  private boolean dialogShowing = false;
  private EditorModeView editorView;
  private AlertDialog loadingDialog;

  public DynamicPhotosView(Activity paramActivity, boolean paramBoolean)
  {
    this.activity = paramActivity;
    this.landscape = paramBoolean;
    if (paramBoolean)
    {
      // setContentView has to run before the findViewById calls so that those views exist.
      this.activity.setContentView(R.layout.editor_root_land);
      ((PhotoView)this.activity.findViewById(R.id.photo_view)).setPhotoViewListener(this);
    }
    else
      this.activity.setContentView(R.layout.editor_root);
    this.rootView = ((ViewGroup)this.activity.findViewById(R.id.editor_root));
    // Created with no bitmap; the image arrives later through setImage.
    this.editorView = new EditorEffectView(this.activity, paramBoolean, this.rootView, null);
  }

  public EditorModeView getEditorView()
  {
    return this.editorView;
  }

  public void clearPhotoListener()
  {
    // The instanceof check skips the call when photo_view is missing or is not a PhotoView.
    if ((this.activity.findViewById(R.id.photo_view) instanceof PhotoView))
      ((PhotoView)this.activity.findViewById(R.id.photo_view)).setPhotoViewListener(null);
  }

  public void onDestroy()
  {
    // Only the landscape constructor registered this listener.
    if (this.landscape)
      ((PhotoView)this.rootView.findViewById(R.id.photo_view)).setPhotoViewListener(null);
    this.editorView.releaseListeners();
  }

  public void onResume()
  {
    this.editorView.onResume();
  }

  public void onPause3()
  {
    this.editorView.onPause2();
  }

  public void onStop()
  {
    this.editorView.onStop();
  }

  public void showWaitingDialog()
  {
    LoadingDialog.showDialog(this.activity, EffectResources.LOADING_RES, false);
    this.dialogShowing = true;
  }

  public void hideWaitingDialog()
  {
    DebugLog.logDebug("DynamicPhotosView", " closeWaitingDialog :  " + this.dialogShowing);
    if (this.dialogShowing)
    {
      LoadingDialog.closeDialog();
      this.dialogShowing = false;
    }
  }

  public void setImage(Bitmap paramBitmap, boolean paramBoolean)
  {
    this.editorView.setBitmap(paramBitmap, paramBoolean);
  }

  public void showTutorial()
  {
    ToolbarHelper.show(this.activity);
  }

  public void hideTutorial()
  {
    ToolbarHelper.dismiss();
  }

  public void showLoadingDialog()
  {
    this.loadingDialog = new EditorDialog(this.activity, R.style.MyDialog);
    this.loadingDialog.show();
  }

  public void dismissLoadingDialog()
  {
    // showLoadingDialog must have run first, or loadingDialog is still null.
    this.loadingDialog.dismiss();
  }

  public void releaseEditor()
  {
    this.editorView.clearViews();
  }

  @Override
  public void onPhotoReady()
  {
    // Reports action 19 with argument 0 when the PhotoView signals it is ready.
    EditorActionReporter.report(19, 0);
  }

  public int getEditorOffsetX()
  {
    // With no editor view both offsets fall back to 0.
    return this.editorView != null ? this.editorView.screenWidth : 0;
  }

  public int getEditorOffsetY()
  {
    return this.editorView != null ? this.editorView.screenHeight : 0;
  }
}
