/*
 * Opens the enjoy album in ImageItemActivity when its entry is clicked, but only once enjoyCount
 * is known (not -1) and a network is active; otherwise it shows a short toast. After launching, it
 * records the current time under the enjoy view-date key, which updateViews compares with
 * enjoyDate to decide whether to show the new marker.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.util.PrefsHelper;

import java.util.Date;

class EnjoyAlbumClickListener implements View.OnClickListener {
    final VRCloudAlbumActivity activity;

    EnjoyAlbumClickListener(VRCloudAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.enjoyCount != -1 && HttpUtil.getActiveNetworkType(activity) != -1) {
            Intent intent = new Intent(activity, ImageItemActivity.class);
            intent.putExtra("ActivityInfo", "album");
            intent.putExtra("start_in_3d_album", true);
            intent.putExtra("url", activity.enjoyUrl);
            intent.putExtra("albume_name", "欣赏");
            activity.startActivity(intent);
            PrefsHelper.putString(activity,
                    "enjoy_album_view_date", activity.dateFormat.format(new Date()));
        } else {
            Toast.makeText(activity, "相册为空，您可能没有连网络！", Toast.LENGTH_SHORT).show();
        }
    }
}
