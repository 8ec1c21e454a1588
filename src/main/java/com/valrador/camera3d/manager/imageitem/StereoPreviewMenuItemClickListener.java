/*
 * Handles the preview activity's popup menu. Delete asks for confirmation through a ConfirmDialog,
 * edit opens the photo editor on the current image, share opens the share popup with the
 * screen-scaled preview, and upload checks the network before opening the contribute screen. Each
 * branch reads the current item from the activity's images list at position.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valrador.camera3d.banner.ContributeActivity;
import com.valrador.camera3d.banner.WeeklyHttpUtil;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.uo.vn.vrcamera.R;

class StereoPreviewMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final StereoPreviewActivity activity;

    StereoPreviewMenuItemClickListener(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_del:
                ConfirmDialog dialog = new ConfirmDialog(this.activity);
                // The dialog is passed to both listeners so each can dismiss it; the deletion
                // itself happens in the confirm listener.
                dialog.show(new StereoPreviewDeleteCancelListener(this, dialog), new StereoPreviewDeleteConfirmListener(this, dialog));
                return true;
            case R.id.menu_edit:
                Intent intent = new Intent(this.activity, PhotoEditorActivity.class);
                intent.putExtra("PIC_PATH", ((StereoImageItem) this.activity.images.get(this.activity.position)).imagePath);
                this.activity.startActivity(intent);
                // returnedFromEditor is set on the activity for later reading; this listener never
                // clears it.
                this.activity.returnedFromEditor = true;
                return true;
            case R.id.menu_share:
                // Sharing needs a loaded bitmap; the share image is the scaled preview together
                // with the original file path.
                if (this.activity.currentBitmap != null) {
                    this.activity.storageHelper.showSharePopup();
                    this.activity.storageHelper.setShareImage(this.activity.previewBitmap, ((StereoImageItem) this.activity.images.get(this.activity.position)).imagePath);
                } else {
                    Toast.makeText(this.activity, "图片为空，不能分享！", 0).show();
                }
                return true;
            case R.id.menu_upload:
                // A network type of -1 is treated as offline; the toast is created once and reused
                // on repeat taps, and false is returned instead of true.
                if (WeeklyHttpUtil.getNetworkType(this.activity.getApplicationContext()) == -1) {
                    if (this.activity.toast == null) {
                        StereoPreviewActivity stereoPreviewActivity = this.activity;
                        stereoPreviewActivity.toast = Toast.makeText(stereoPreviewActivity.getApplicationContext(), R.string.connect_network_fail, 0);
                    }
                    this.activity.toast.show();
                    return false;
                }
                Intent i = new Intent(this.activity, ContributeActivity.class);
                // The contribute screen receives the local image path under the recommendUrl key.
                i.putExtra("recommendUrl", ((StereoImageItem) this.activity.images.get(this.activity.position)).imagePath);
                this.activity.startActivity(i);
                return true;
            // Unknown ids still return true, marking the click as consumed.
            default:
                return true;
        }
    }
}
