/*
 * Hosts the settings list, where one click handler sends each row or button to its action. The
 * actions are the update check, feedback, slide-show settings, about, the two help pages, or
 * joining a group through an external app. Each time the screen resumes, it reads the stored
 * slide-show duration code and shows it as seconds, so a change made in SlideShowSettingActivity
 * appears on return. A failed group join opens a dialog that DismissDialogListener closes.
 */
package com.valrador.camera3d.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartalia.libsdk.update.Update;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.util.CommonUtils;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;

public class SetingActivity extends BaseActivity implements View.OnClickListener {
    String tag = "SetingActivity";
    public static String aboutKey = "about";
    public static String helpKey ="help";
    public static final int HELP_TYPE_3D = 0;
    public static final int HELP_TYPE_VR_CONTROLLER = 1;
    PressedImageView updateButton,feedbackButton;
    TextView titleText,currentVersionText;
    RelativeLayout aboutLayout, helpLayout, helpSecondLayout,
    		updateLayout,feedbackLayout,joinQqGroupLayout;
    BackView backView;
    AlertDialog alertDialog;
    RelativeLayout slideShowLayout;
    TextView slideShowHintText;
    /**
     * Appended as the last query value of the join URI in joinQqGroup.
     */
    public static final String QQ_GROUP_KEY = "YOUR_QQ_GROUP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);
        initViews();
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate so the hint refreshes after returning from the
        // slide-show setting screen. For example, stored code 2 becomes 8 and is shown followed by
        // the unit character.
        int seconds = PrefsHelper.getInt(this, "slide_show_duration");
        seconds = SlideShowSettingActivity.getDurationSeconds(seconds);
        slideShowHintText.setText(seconds + "秒");
    }

    private void initViews() {
        updateButton = (PressedImageView) findViewById(R.id.update);
        feedbackButton = (PressedImageView) findViewById(R.id.feedback);
        currentVersionText = (TextView)findViewById(R.id.currentVersion);
		currentVersionText.setText(CommonUtils.getVersionName(getApplicationContext()));
		aboutLayout = (RelativeLayout)findViewById(R.id.aboutLayout);
		helpLayout = (RelativeLayout) findViewById(R.id.helpLayout);
		helpSecondLayout = (RelativeLayout) findViewById(R.id.helpLayout1);
		updateLayout = (RelativeLayout)findViewById(R.id.updateLayout);
		feedbackLayout = (RelativeLayout)findViewById(R.id.feedbackLayout);
		joinQqGroupLayout = (RelativeLayout) findViewById(R.id.join_qq_group);
		slideShowLayout = (RelativeLayout) findViewById(R.id.slide_show_layout);
		slideShowHintText = (TextView) findViewById(R.id.slideshow_hint);
		backView = (BackView)findViewById(R.id.back_area);

		updateButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
        helpSecondLayout.setOnClickListener(this);
		backView.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		joinQqGroupLayout.setOnClickListener(this);
		slideShowLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_area:
                finish();
                // Replaces the default exit animation with the slide_in_left and slide_out_right
                // animations.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            // The row and its button share one case, so tapping either starts the same update
            // check.
            case R.id.updateLayout:
            case R.id.update:
                DebugLog.logError(tag, "检查更新");
                Update update = new Update(this);
                update.checkUpdate(8, true);
                break;
            case R.id.feedbackLayout:
            case R.id.feedback:
            	// Feedback opens only when HttpUtil reports a network type other than -1;
            	// otherwise the tap does nothing and shows no message.
            	if(-1!=HttpUtil.getNetworkType(getApplicationContext())){
            		intent = new Intent();
                	intent.setClass(getApplicationContext(), FeedBackActivity.class);
                	startActivity(intent);
            	}
                break;
            case R.id.slide_show_layout:
                intent = new Intent();
                intent.setClass(getApplicationContext(), SlideShowSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.aboutLayout:
            	intent = new Intent();
            	intent.setClass(getApplicationContext(), AboutActivity.class);
            	startActivity(intent);
                break;
            case R.id.helpLayout:
                intent = new Intent();
                intent.setClass(getApplicationContext(), HelpActivity.class);
                // The helpType extra picks the page HelpActivity loads; the helpLayout1 case below
                // sends the controller page instead.
                intent.putExtra("helpType", HelpActivity.HELP_TYPE_3D);
                startActivity(intent);
                break;
            case R.id.helpLayout1:
                intent = new Intent();
                intent.setClass(getApplicationContext(), HelpActivity.class);
                intent.putExtra("helpType", HelpActivity.HELP_TYPE_VR_CONTROLLER);
                startActivity(intent);
                break;
            case R.id.join_qq_group:
            	// A false return means starting the join intent threw, which brings up the failure
            	// dialog.
            	if (!joinQqGroup(QQ_GROUP_KEY)) {
                    showJoinFailedDialog();
                }
                break;
        }
    }

    /****************
    *
    * 发起添加群流程
    *
    * @param key 群的key
    * @return 返回true表示呼起手Q成功，返回false表示呼起失败
    ******************/
   public boolean joinQqGroup(String key) {
       // The URI's scheme is resolved by startActivity to an external app. Any exception, such as
       // no handler being installed, becomes a false return instead of a crash.
       Intent intent = new Intent();
       // The key is concatenated as is, so it must already be safe to place in a URL.
       intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
       try {
           startActivity(intent);
           return true;
       } catch (Exception e) {
           return false;
       }
   }

    private void showJoinFailedDialog(){
    	// The dialog is not cancelable, so the user has to press the positive button, whose
    	// listener dismisses it.
    	AlertDialog dialog = new AlertDialog
    			.Builder(this)
    			.setTitle(R.string.vr_sorry)
    			.setMessage(R.string.vr_join_qq_group_failed)
    			.setCancelable(false)
    			.setPositiveButton("确定", new DismissDialogListener(this))
    			.create();
    	dialog.show();
    }

}
