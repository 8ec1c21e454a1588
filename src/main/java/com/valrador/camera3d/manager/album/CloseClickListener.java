/*
 * Click handler that closes the album screen through finishAfterScan, the same exit used by the
 * return and finish handlers.
 */
package com.valrador.camera3d.manager.album;

import android.view.View;

class CloseClickListener implements View.OnClickListener{
    final ImageAlbumActivity activity;
    
    CloseClickListener(final ImageAlbumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finishAfterScan();
    }
}
