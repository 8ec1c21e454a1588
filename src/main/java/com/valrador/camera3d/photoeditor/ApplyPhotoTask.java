/*
 * Render-thread task that loads the editor's current bitmap and its size into the editor's texture
 * holder and shows it with zooming on; it does nothing once the holder is null.
 */
package com.valrador.camera3d.photoeditor;

class ApplyPhotoTask implements Runnable {

  final EditorModeView editor;

  ApplyPhotoTask(EditorModeView editor) {
    this.editor = editor;
  }

  @Override
  public void run() {
    if (editor.photo != null) {
      editor.photo.setBitmap(editor.bitmap, editor.bitmap.getWidth(), editor.bitmap.getHeight());
      ((PhotoView)editor.photoView).setPhoto(editor.photo, true);
    }
  }
}
