/*
 * Opens the original album in ImageItemActivity when its entry is clicked, only if originalCount
 * is known (not -1) and a network is active; otherwise it shows a short toast.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.util.PrefsHelper;

import java.util.Date;

class OriginalAlbumClickListener implements View.OnClickListener {
    final VRCloudAlbumActivity activity;

    OriginalAlbumClickListener(VRCloudAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.originalCount != -1 && HttpUtil.getActiveNetworkType(activity) != -1) {
            Intent intent = new Intent(activity, ImageItemActivity.class);
            intent.putExtra("ActivityInfo", "album");
            intent.putExtra("start_in_3d_album", true);
            intent.putExtra("url", activity.originalUrl);
            intent.putExtra("albume_name", "原创精选");
            activity.startActivity(intent);
            // Storing the current time makes the next updateViews hide the original new marker
            // unless originalDate is later than now. The text uses the shared dateFormat, whose
            // time zone formatDate may have changed.
            PrefsHelper.putString(activity,
                    "original_album_view_date", activity.dateFormat.format(new Date()));
        } else {
            Toast.makeText(activity, "相册为空，您可能没有连网络！", Toast.LENGTH_SHORT).show();
        }
    }
}
