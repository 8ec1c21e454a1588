package com.valrador.camera3d.camera;

import android.net.Uri;

/**
 * A 2D photo is saved: the shutter works again and the thumbnail shows the photo.
 */
class SaveCallback implements jp.co.cyberagent.android.gpuimage.a_2.d {
    final PhotoBaseFragment fragment;

    SaveCallback(PhotoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(String path) {
        // The shutter is re-enabled through the handler, on its thread, before the thumbnail is
        // updated.
        fragment.handler.sendEmptyMessage(PhotoBaseFragment.MSG_ENABLE_SHUTTER);
        fragment.onPhotoSaved(path);
    }

    @Override
    public void a(Uri uri) {
        // The Uri variant sets the preview from the Uri instead of handing over a path.
        fragment.handler.sendEmptyMessage(PhotoBaseFragment.MSG_ENABLE_SHUTTER);
        fragment.setPreviewFromUri(uri);
    }
}
