/*
 * Return button handler; like the close and finish handlers, it exits through finishAfterScan on
 * the activity.
 */
package com.valrador.camera3d.manager.album;

import android.view.View;

class ReturnClickListener implements View.OnClickListener{
    final ImageAlbumActivity activity;
    
    ReturnClickListener(final ImageAlbumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.finishAfterScan();        
    }
}
