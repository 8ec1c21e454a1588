/*
 * Click handler that hands the leave decision to the activity's showLeaveConfirm, which asks
 * before closing.
 */
package com.valrador.camera3d.manager.album;

import android.view.View;

class OpenOptionsClickListener implements View.OnClickListener{
    final ImageAlbumActivity activity;
    
    OpenOptionsClickListener(final ImageAlbumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.showLeaveConfirm();        
    }
}
