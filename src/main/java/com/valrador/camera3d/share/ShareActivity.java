/*
 * Shows a share panel for one media file whose path arrives in the PIC_PATH extra. The file name's
 * ending decides whether it is treated as an image or a video, which changes the visible buttons
 * and the MIME type offered to other apps. A share button queries ACTION_SEND handlers and
 * launches the first one whose package or class name contains a given fragment, or shows a toast
 * when none does. The back view closes the panel through FinishTouchListener, and onResume closes
 * it when the file has disappeared.
 */
package com.valrador.camera3d.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.FileUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "ShareActivityDebug";

    /**
     * Set once in onCreate and read by setupViews and shareWithApp to choose the buttons and the
     * MIME type.
     */
    private boolean isVideo = false;

    private String picPath;
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        picPath = getIntent().getStringExtra("PIC_PATH");
        // The test is a case-sensitive check on the raw string's ending with no dot required, so
        // "a.JPG" or an unlisted image type such as "a.bmp" is treated as a video.
        if (picPath.endsWith("jpg") || picPath.endsWith("jps")
                || picPath.endsWith("png") || picPath.endsWith("gif")) {
        } else {
            isVideo = true;
        }
        prepareActivity(this);
        setupViews(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first show right after onCreate, so a PIC_PATH pointing at a missing
        // file closes the panel before the user can share.
        if(!FileUtils.fileExists(picPath)){
            ShareActivity.this.finish();
        }
    }

    private void prepareActivity(Activity activity) {
    }

    private void prepare() {
    }

    private void setupViews(Activity activity, boolean isLandscape) {
        setContentView(R.layout.activity_share);
        getWindow().setGravity(Gravity.CENTER);

        // For video, two buttons become INVISIBLE, which keeps their layout space, and no listener
        // is attached to them.
        if (isVideo){
            findViewById(R.id.weixin_circle).setVisibility(View.INVISIBLE);
            findViewById(R.id.weibo).setVisibility(View.INVISIBLE);
            ((TextView)findViewById(R.id.photo_create)).setText(getString(R.string.share_video_create));
        }else{
            findViewById(R.id.weixin_circle).setOnClickListener(this);
            findViewById(R.id.weibo).setOnClickListener(this);
        }
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);

        // A touch listener rather than a click listener, so the panel closes on finger release,
        // and the view never reports a click.
        findViewById(R.id.back).setOnTouchListener(
                new FinishTouchListener(ShareActivity.this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onClick(View v) {
        // Only two ids lead to a share attempt; any other id, including buttons wired to this
        // listener for images, reaches the empty default.
        switch (v.getId()) {
            case R.id.weixin:  //微信分享
                // Both images and videos try to launch the app; the toast appears only when no
                // matching activity was found.
                if (!shareWithApp("com.tencent.mm")) {
                    Toast.makeText(
                            this,
                            getString(R.string.share_no_found_weixin),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.qq:
                if (!shareWithApp("tencent.mobileqq")) {
                    Toast.makeText(
                            this,
                            getString(R.string.share_no_found_qq),
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:break;
        }
    }

    /**
     * Builds a bare ACTION_SEND intent with a wildcard MIME type and scans every activity that can
     * receive it. It picks the first whose lowercased package name or activity class name contains
     * shareTo, attaches the file as an EXTRA_STREAM file URI and pins the intent to that
     * component. Because only the candidate names are lowercased, shareTo must already be
     * lowercase. For example, "tencent.mobileqq" matches any package containing that text. It
     * returns true after starting the activity, and false on an empty list or no match so that the
     * caller can show its toast.
     */
    private boolean shareWithApp(String shareTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (isVideo) {
            intent.setType("video/*");
        } else {
            intent.setType("image/*");
        }
        // The query runs before the stream extra and component are set, so candidates are matched
        // by action and MIME type only.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                intent, 0);
        if (!resInfo.isEmpty()) {
            boolean done = false;
            for (ResolveInfo info : resInfo) {
                if(info.activityInfo.packageName.toLowerCase().contains(shareTo)
                        || info.activityInfo.name.toLowerCase().contains(shareTo)){
                    done = true;
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(picPath)));
                    intent.setComponent(new ComponentName(
                            info.activityInfo.packageName, info.activityInfo.name));
                    break;
                }
            }
            if (done) {
                startActivity(intent);
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result; nothing here starts an activity for a result, and startActivity in
        // shareWithApp expects none.
        DebugLog.logVerbose(LOG_TAG, "onActivityResult : requestCode " + requestCode + " resultCode " + resultCode);

    }
}
