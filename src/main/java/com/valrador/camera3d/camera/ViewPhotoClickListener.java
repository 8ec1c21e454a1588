/*
 * Dialog button handler that dismisses its dialog and asks the fragment to start an ACTION_VIEW
 * activity for the stored file path.
 */
package com.valrador.camera3d.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens the video just made in a player.
 */
class ViewPhotoClickListener implements DialogInterface.OnClickListener {
    final PhotoFragment fragment;
    final String path;

    ViewPhotoClickListener(PhotoFragment fragment, String path) {
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Setting the MIME type explicitly lets a player be matched by type rather than by the
        // file's extension.
        intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
        fragment.startActivity(intent);
    }
}
