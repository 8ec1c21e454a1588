/*
 * Key handler for the VR album dialog: a D-pad centre press closes the dialog and opens
 * VRGuideOperateActivity.
 */
package com.valrador.camera3d;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.valrador.camera3d.vralbum.VRGuideOperateActivity;

class VRAlbumKeyListener implements DialogInterface.OnKeyListener{
    final VRMainClickListener owner;

    VRAlbumKeyListener(VRMainClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_CENTER:
                owner.activity.layoutDialog.dismiss();
                Intent albumItent = new Intent(owner.activity, VRGuideOperateActivity.class);
                owner.activity.startActivity(albumItent);
                break;
        }
        // Returning false leaves every key unconsumed, including the centre press, so the dialog's
        // default key handling still runs.
        return false;
    }
}
