/*
 * Wraps the Umeng share SDK for one activity. It checks whether the Weixin or QQ apps are
 * installed by scanning installed packages, maps integer channel indexes to SHARE_MEDIA targets,
 * and builds and fires one ShareAction per platform. Every share reports to a single
 * ShareResultListener created in the constructor. The Weixin, Weixin circle and Sina actions
 * attach shareImage, which stays null until setShareImage is called. showSharePopup opens a
 * non-cancelable dialog whose button listeners call back into shareTo and dismissSharePopup.
 */
package com.valrador.camera3d.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.util.List;

public class ShareHelper {
	/**
	 * Package-private so the click and result listeners in this package can use it to show toasts.
	 */
	Activity activity = null;
	UMImage shareImage = null;
	private String shareImagePath;
	/**
	 * Set by findWeiboPackage to whichever recognized Weibo package name is found first; read by
	 * shareImageToWeibo to build the target component.
	 */
	String weiboPackage = null;
	/**
	 * The most recent popup only; dismissSharePopup acts on this one.
	 */
	private Dialog popupDialog;
	private String shareTitle;
	private UMShareListener shareListener;
	
	public ShareHelper(Activity activity) {
		shareListener = new ShareResultListener(this);
		this.activity = activity;
		hostActivity = activity;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = "test string";
	}

	/**
	 * Both installed checks rescan the package list on every call; nothing is cached.
	 */
	public boolean isWeixinInstalled() {
		return hasWeixinApp(activity);
	}
	
	public boolean isWeixinAvailable(){
		return hasWeixinApp(activity);
	}

	public boolean isQqInstalled() {
		return hasQqApp(activity);
	}

	public boolean isQqAvailable() {
		return hasQqApp(activity);
	}

	/**
	 * Indexes 1 to 5 map to Weixin, Weixin circle, Sina, QQ and QZone; any other index falls back
	 * to Sina, so shareByChannel(0) shares to Sina.
	 */
	public static SHARE_MEDIA channelToMedia(int channelIndex) {
		switch (channelIndex) {
		case 1:
			return SHARE_MEDIA.WEIXIN;
		case 2:
			return SHARE_MEDIA.WEIXIN_CIRCLE;
		case 3:
			return SHARE_MEDIA.SINA;
		case 4:
			return SHARE_MEDIA.QQ;
		case 5:
			return SHARE_MEDIA.QZONE;
		default:
			return SHARE_MEDIA.SINA;
		}
	}

	/**
	 * Numbers QQ 1, Weixin 2, Sina 3, Weixin circle 4, QZone 5 and anything else 0; e.g. WEIXIN
	 * gives 2 here, while channelToMedia(2) gives WEIXIN_CIRCLE.
	 */
	public static int mediaToChannel(SHARE_MEDIA media) {
		return media == SHARE_MEDIA.QQ ? 1
				:media == SHARE_MEDIA.WEIXIN ? 2
				: media == SHARE_MEDIA.SINA ? 3
				: media == SHARE_MEDIA.WEIXIN_CIRCLE ? 4
				: media == SHARE_MEDIA.QZONE ? 5
						: 0;
	}

	/**
	 * Builds one ShareAction per supported platform with shareListener as its callback. QQ and
	 * QZone send fixed title, text and target values instead of shareImage; Weixin, Weixin circle
	 * and Sina send shareImage. Media with no branch are ignored silently.
	 */
	public void shareTo(SHARE_MEDIA media) {
		if(media == SHARE_MEDIA.QQ) {
			DebugLog.logDebug("UmengShare","share by QQ");
            new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(shareListener)
                    .withTitle("VrCamera")
                    .withText("我正在直播，快来围观")
                    .withTargetUrl("VrCamera")
                    .share();
        } else if(media == SHARE_MEDIA.WEIXIN){
			new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(shareListener)
					.withMedia(shareImage)
					.share();
		} else if(media == SHARE_MEDIA.SINA){
			DebugLog.logDebug("UmengShare","share by Weibo");
			new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener).withText("VrCamera Share: ").withMedia(shareImage).share();
		}
		else if(media==SHARE_MEDIA.WEIXIN_CIRCLE){
			new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).withMedia(shareImage).share();
		}
		else if(media==SHARE_MEDIA.QZONE){
			UMImage imageonline = new UMImage(activity, "VrCamera");
			UMVideo video = new UMVideo("VrCamera");
			new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).withTitle("VrCamera").withText("我在直播，欢迎围观").withMedia(imageonline).withTargetUrl("VrCamera").share();
		}
	}

	/**
	 * Linear scan of every installed package, queried with flags 0, for an exact package-name
	 * match; a null or empty list gives false.
	 */
	public static boolean hasWeixinApp(Context context) {
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				String curPackageName = packageInfo.packageName;
				if (curPackageName.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tests both recognized names on each package in list order and stores the first match in
	 * weiboPackage; if none matches, weiboPackage keeps its earlier value.
	 */
	public boolean findWeiboPackage(Context context) {
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				String curPackageName = packageInfo.packageName;
				if (curPackageName.equals("com.sina.weibo")) {
					weiboPackage = "com.sina.weibo";
					return true;
				}
				if (curPackageName.equals("com.sina.weibog3")) {
					weiboPackage = "com.sina.weibog3";
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as hasWeixinApp, matching the QQ package name instead.
	 */
	public static boolean hasQqApp(Context context) {
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				String curPackageName = packageInfo.packageName;
				if (curPackageName.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	public String getShareText(String title) {
		return " test string";
	}

	private Activity hostActivity;

	/**
	 * Each call builds a new dialog and overwrites popupDialog, so an earlier popup still showing
	 * can no longer be dismissed through this helper.
	 */
	public void showSharePopup() {
		popupDialog = new AlertDialog.Builder(hostActivity).create();
		// Back and outside taps leave the popup open, so it closes only through dismissSharePopup,
		// which the back control and the share click handlers call.
		popupDialog.setCancelable(false);
		popupDialog.show();
		Window window = popupDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// The content is set on the window after show(), because AlertDialog installs its own
		// layout when first shown and would otherwise replace it; the views are looked up only
		// after this.
		window.setContentView(R.layout.umeng_share_popup);
		TextView weixin = (TextView) popupDialog.findViewById(R.id.weixin);
		TextView circle = (TextView) popupDialog.findViewById(R.id.wxcircle);
		TextView sina = (TextView) popupDialog.findViewById(R.id.sina);
		popupDialog.findViewById(R.id.back).setOnClickListener(
				new BackButtonListener(this));
		weixin.setOnClickListener(new WeixinClickListener(this));
		circle.setOnClickListener(new WeixinCircleClickListener(this));
		sina.setOnClickListener(new SinaClickListener(this));
	}

	private void shareImageToWeibo(String url) {
		Intent intent = new Intent();
		ComponentName comp = new ComponentName(weiboPackage,
				"com.sina.weibo.composerinde.ComposerDispatchActivity");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND).setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

		
	/**
	 * Resolves the index through channelToMedia, so an unknown index shares to Sina. Weixin,
	 * Weixin circle, QQ and QZone first check for the matching app and show a short toast if it is
	 * missing, while Sina is shared with no check.
	 */
	public void shareByChannel(int index) {
		DebugLog.logDebug("UmengShare", " shareByChannel " + index);
		SHARE_MEDIA media = channelToMedia(index);
		switch (media) {
		case WEIXIN: {
			if (isWeixinInstalled()) {
				shareTo(media);
			} else {
				Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case WEIXIN_CIRCLE: {
			if (isWeixinInstalled()) {
				shareTo(media);
			} else {
				Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case SINA: {
			shareTo(media);
		}
			break;
		case QQ: {
			if (isQqInstalled()) {
				shareTo(media);
			} else {
				Toast.makeText(activity, "没有安装QQ", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case QZONE: {
			if (isQqInstalled()) {
				shareTo(media);
			} else {
				Toast.makeText(activity, "没有安装QQ", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default:
			break;
		}
	}




	/**
	 * The bitmap is wrapped at once in a UMImage bound to the activity, and later shares attach
	 * this object; calling again replaces it.
	 */
	public void setShareImage(Bitmap bitmap,String imagePath) {
		DebugLog.logDebug("UmengShare", " image " + bitmap + " path " + imagePath);
		shareImagePath = imagePath;
		shareImage = new UMImage(activity, bitmap);
	}


	/**
	 * Does nothing before any popup has been shown; otherwise dismisses only the latest one.
	 */
	public void dismissSharePopup() {
		if (popupDialog != null) {
			popupDialog.dismiss();
		}
	}

}
