/*
 * Opens the current item's image in the VR image viewer, passing its path as the PIC_PATH extra,
 * but only when the activity has a loaded bitmap.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.vrmode.VrImageViewActivity;

class StereoPreview2ViewImageClickListener implements View.OnClickListener {
    final StereoPreview2Activity activity;

    StereoPreview2ViewImageClickListener(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.currentBitmap != null) {
            Intent intent = new Intent(this.activity, VrImageViewActivity.class);
            intent.putExtra("PIC_PATH", ((StereoImageItem) this.activity.imageList.get(this.activity.position)).imagePath);
            this.activity.startActivity(intent);
            return;
        }
        // With no bitmap, a short toast (duration 0 is Toast.LENGTH_SHORT) says the image is empty
        // and nothing opens.
        Toast.makeText(this.activity, "图片为空，不能查看！", 0).show();
    }
}
