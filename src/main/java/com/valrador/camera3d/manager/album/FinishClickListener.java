/*
 * Click handler that closes the album screen by calling finishAfterScan on the owning activity.
 */
package com.valrador.camera3d.manager.album;

import android.view.View;

class FinishClickListener implements View.OnClickListener{
    final ImageAlbumActivity activity;
    
    FinishClickListener(final ImageAlbumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finishAfterScan(); 
    }
}
