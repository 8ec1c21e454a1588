package com.valrador.camera3d.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

/**
 * Base of the app's screens. It sets no content and requests no window feature, so subclasses
 * may request features before or after super.onCreate.
 */
public class BaseActivity extends Activity {

    public Context context;

    /**
     * The "ActivityInfo" extra: which job opened this screen (album, movie_maker, ...).
     */
    public String activityInfo;

    /**
     * The "ActivityAlbumType" extra: which albums to show.
     */
    protected String startType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is null until onCreate runs.
        context = this;
        activityInfo = getIntent().getStringExtra("ActivityInfo");
        startType = getIntent().getStringExtra("ActivityAlbumType");
    }

    public void showToast(int resId) {
        // The application context keeps the toast from holding this activity after it finishes.
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void launchActivity(Class<?> theClass) {
        Intent intent = new Intent(this, theClass);
        startActivity(intent);
    }

    /**
     * True while a process of this app is in the foreground, i.e. this screen stopped for another
     * of the app's screens rather than for another app.
     */
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null list counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The match is by process name, so only the process named exactly after the package
            // counts; a process with a ":" suffix does not.
            if (process.processName.equals(getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
