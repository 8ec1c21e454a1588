/*
 * Handles messages for the weekly list on the main thread. Code 1 reloads the last requested page.
 * Code 291 opens a screen for CurrentPicture.item, chosen by its daysBetween code, when
 * HttpUtil.getNetworkType does not return -1.
 */
package com.valrador.camera3d.banner;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valrador.camera3d.util.HttpUtil;

class PictureWeeklyHandler extends Handler {

    final PictureWeeklyActivity activity;

    PictureWeeklyHandler(PictureWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Step back one page so buildPageUrl asks again for the page that failed. The list
                // is not cleared, so loaded items stay.
                activity.start -= 10;
                activity.end -= 10;
                // The 10 matches pageSize; buildPageUrl adds it back, so start 10 and end 20 drop
                // to 0 and 10 and become 10 and 20 again.
                activity.new LoadPageTask(activity.buildPageUrl()).execute();
                break;

            case 291:
                if(HttpUtil.getNetworkType(activity.getApplicationContext()) != -1){
                    // Reads the static CurrentPicture.item, not a message argument, so whichever
                    // item was stored last decides the screen; -1 and other values open nothing.
                    int daysBetween = CurrentPicture.item.getDaysBetween();
                    if(daysBetween >= 0){
                        Intent intent = new Intent(activity, PictureFromActivity.class);
                        activity.startActivity(intent);
                    }else if(daysBetween == -2){
                        Intent intent = new Intent(activity.getApplicationContext(), DelicatePictureActivity.class);
                        activity.startActivity(intent);
                    }
                }
                break;
        }
    }
}
