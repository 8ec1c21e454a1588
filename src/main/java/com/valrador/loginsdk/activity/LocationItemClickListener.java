/*
 * Item click handler for the location list that, when HttpUtil reports a network type other than
 * -1, sends the tapped row's location back in a RESULT_OK intent and closes the screen.
 */
package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valrador.loginsdk.api.HttpUtil;

class LocationItemClickListener implements AdapterView.OnItemClickListener {
    final SetLocationActivity activity;
    LocationItemClickListener(SetLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* 有网络时才返回所选地区 */
        if (HttpUtil.getNetworkType(activity.getApplicationContext()) != -1) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), UserInfoActivity.class);
            // position indexes activity.locations directly, so that list must follow the adapter's
            // row order.
            intent.putExtra("location", activity.locations.get(position).get("location"));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
