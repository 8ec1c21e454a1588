package com.valrador.camera3d.photoeditor;

import android.net.Uri;

import jp.co.cyberagent.android.gpuimage.a_2;

/**
 * Told when the editor's picture has been written: closes the waiting dialog (action 19) and, for
 * the saved path, opens the share screen.
 */
class ImageSaveCallback implements a_2.d {

    final PhotoEditorActivity activity;

    ImageSaveCallback(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String path) {
        EditorActionReporter.report(19, 0);
        activity.openShareScreen(path);
    }

    @Override
    public void a(Uri uri) {
        EditorActionReporter.report(19, 0);
    }
}
