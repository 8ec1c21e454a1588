package com.valrador.camera3d.photoeditor;

import android.net.Uri;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

import jp.co.cyberagent.android.gpuimage.a_2;

/**
 * Told when the editor's picture has been written: closes the waiting dialog (action 19) and
 * opens the share screen on the saved file. A null path means the file could not be written.
 */
class ImageSaveCallback implements a_2.d {

    final PhotoEditorActivity activity;

    ImageSaveCallback(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String path) {
        // Reported first on both paths, so the waiting dialog closes whether or not the file was
        // written.
        EditorActionReporter.report(19, 0);
        if (path != null) {
            activity.openShareScreen(path);
        } else {
            Toast.makeText(activity, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void a(Uri uri) {
        // The Uri form only closes the dialog; no share screen is opened.
        EditorActionReporter.report(19, 0);
    }
}
