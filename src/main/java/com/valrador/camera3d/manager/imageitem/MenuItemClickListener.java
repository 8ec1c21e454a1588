/*
 * Handles the popup menu of StereoPreview2Activity for the image at the activity's current
 * position. Upload opens ContributeActivity when a network is available, and edit opens
 * PhotoEditorActivity. Share hands the current bitmap to the share helper, and delete asks for
 * confirmation through a ConfirmDialog whose callbacks do the removal.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valrador.camera3d.banner.ContributeActivity;
import com.valrador.camera3d.banner.WeeklyHttpUtil;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.uo.vn.vrcamera.R;

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final StereoPreview2Activity activity;

    MenuItemClickListener(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_upload:
                int type = WeeklyHttpUtil.getNetworkType(activity.getApplicationContext());
                // A network type of -1 means no connection; the toast is created once and kept on
                // the activity so repeated taps reuse it, and false is returned instead of the
                // usual true.
                if (type == -1) {
                    if (activity.toast == null) {
                        activity.toast = Toast.makeText(activity.getApplicationContext(),
                                R.string.connect_network_fail, Toast.LENGTH_SHORT);
                    }
                    activity.toast.show();
                    return false;
                } else {
                    intent = new Intent(activity, ContributeActivity.class);
                    // The item's imagePath is passed under the recommendUrl key.
                    intent.putExtra("recommendUrl", activity.imageList.get(activity.position).imagePath);
                    activity.startActivity(intent);
                }
                break;
            case R.id.menu_edit://特效编辑
                intent = new Intent(this.activity, PhotoEditorActivity.class);
                intent.putExtra("PIC_PATH", this.activity.imageList.get(this.activity.position).imagePath);
                this.activity.startActivity(intent);
                // The flag is set on the activity once the editor has been launched; the
                // activity's own code decides what to do with it.
                this.activity.returningFromChild = true;
                break;
            case R.id.menu_share: //分享其他
                // Sharing needs the copy stored by BitmapLoadCallback; until a load succeeds it is
                // null and only a toast is shown.
                if (this.activity.currentBitmap != null) {
                    this.activity.shareHelper.showSharePopup();
                    this.activity.shareHelper.setShareImage(this.activity.currentBitmap, this.activity.imageList.get(this.activity.position).imagePath);
                } else {
                    Toast.makeText(this.activity, "图片为空，不能分享！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_del: //删除
                ConfirmDialog stereoModeDialog = new ConfirmDialog(this.activity);
                // StereoDialogCancel just closes the dialog; StereoDialogConfirm deletes the media
                // and moves to a neighbouring image.
                stereoModeDialog.show(new StereoDialogCancel(this, stereoModeDialog), new StereoDialogConfirm(this, stereoModeDialog));
                break;
            default:
                break;
        }
        // Every item except an offline upload reports the click as handled, including ids not
        // matched above.
        return true;
    }
}
