/*
 * On a row tap, and only when HttpUtil.getNetworkType does not return -1, stores the tapped
 * picture in the static CurrentPicture.item and opens RecommendDetailActivity, which reads it in
 * onCreate.
 */
package com.valrador.camera3d.banner;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valrador.camera3d.util.HttpUtil;

class PictureWeeklyItemClickListener implements AdapterView.OnItemClickListener {

    final PictureWeeklyActivity activity;

    PictureWeeklyItemClickListener(PictureWeeklyActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(HttpUtil.getNetworkType(activity.getApplicationContext()) != -1){
			// The position is offset by one: position 1 selects pictures.get(0).
			CurrentPicture.item = activity.pictures.get(position-1);
			
			Intent intent = new Intent(activity.getApplicationContext(), RecommendDetailActivity.class);
			activity.startActivity(intent);
		}
	}

}
