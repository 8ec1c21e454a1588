/*
 * Holds the app's shared keys for extras and preferences, request and result codes, network type
 * names, mode numbers and screen metrics. Fields that are constant expressions, such as the string
 * keys and int codes, are inlined at compile time and do not trigger class initialization. Reading
 * any other static field, for example screenWidth or STEREO_IMAGE_DIR, runs the static
 * initializers once, which call Cam3dApp.getInstance(), FileUtils and CommonUtils. The values they
 * compute stay fixed after that, except displayScale.
 */
package com.valrador.camera3d.util;

import android.content.Context;
import android.view.WindowManager;

import com.valrador.camera3d.application.Cam3dApp;

public class CameraConstants {

	/**
	 * SCALE_MIN and SCALE_MAX bound a scale range from 0.95 to 1.
	 */
	public static final float SCALE_MAX = 1;
	public static final float SCALE_MIN = 0.95f;

	public static final String KEY_URL = "url";
	public static final String KEY_ADJUST = "adjust";
	public static final String KEY_LR_SWITCH = "l_r_switch";

	public static final String KEY_ACTIVITY_INFO = "ActivityInfo";
	public static final String KEY_FACE_BEAUTY = "FaceBeauty";
	public static final String KEY_PHOTO_BEAUTY = "PhotoBeauty";
	public static final String KEY_SPECIAL_EFFECT = "SpecialEffect";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_RECOMMEND_DETAIL = "recommend_detail";
	public static final String KEY_MOVIE_MAKER = "movie_maker";
	public static final String KEY_VR_ACTIVITY = "vr_activity";
	public static final String KEY_CAMERA_WITH_POST = "camera_with_post";

	public static final String KEY_ALBUM_TYPE = "ActivityAlbumType";
	public static final String KEY_START_2D_ALBUM = "start_2d_album";
	public static final String KEY_START_3D_ALBUM = "start_3d_album";
	public static final String KEY_START_2D_3D_ALBUM = "start_2d_3d_album";
	public static final String KEY_START_IN_3D_ALBUM = "start_in_3d_album";
	public static final String KEY_IMAGE_SHOW_MODE = "image_show_mode";
	public static final String KEY_IMAGE_SLIDE_SHOW = "image_slide_show";
	public final static int CODE_100 = 100;

	public static final String KEY_PREF_2D_PREVIEW = "camera_preference_key_2d_preview";
	public static final String KEY_SLIDE_SHOW_DURATION = "slide_show_duration";
	public final static int CODE_101 = 101;
	public final static int CODE_102 = 102;
	public final static int CODE_103 = 103;
	public final static int CODE_104 = 104;
	public final static int CODE_105 = 105;
	public final static int CODE_106 = 106;
	public final static int CODE_107 = 107;
	public final static int CODE_108 = 108;
	public final static int CODE_109 = 109;
	public final static int CODE_110 = 110;
	public final static int CODE_111 = 111;
	public final static int CODE_112 = 112;
	public final static int CODE_113 = 113;
	public final static int CODE_114 = 114;
	public final static int CODE_115 = 115;
	public final static int CODE_116 = 116;
	public final static int CODE_117 = 117;
	public final static int CODE_118 = 118;
	public final static int CODE_119 = 119;
	/**
	 * 0xC8 is 200, the same value as CODE_200_ALT.
	 */
	public final static int CODE_200 = 0xC8;
	public static final String KEY_CLOUD_DIR_SIGN = "cloud_dir_sign";

	public static final int MODE_DEFAULT = 0;

	public static final int CODE_400 = 400;

	public static final int CODE_200_ALT = 200;

	public static final String KEY_ORIGINAL_ALBUM_VIEW_DATE = "original_album_view_date";
	public static final String KEY_ENJOY_ALBUM_VIEW_DATE = "enjoy_album_view_date";
	public static final String KEY_PREF_3D_PREVIEW = "camera_preference_key_3d_preview";

	public final static String LOG_DIR = "Gallery/log/";

	public static final String FILE_URI_PREFIX = "file://";
	public static final String KEY_IMAGE_LIST = "imagelist";
	public static final String KEY_STEREO_LIST = "stereolist";
	public static final String KEY_ALBUM_NAME = "albume_name";
	public static final String KEY_ALBUM_ID = "album_id";
	/**
	 * This holds the same string as KEY_ALBUM_NAME, so both constants name the same key.
	 */
	public static final String KEY_ALBUM_NAME_ALT = "albume_name";
	public static final String KEY_URI_LIST = "urilist";
	public static final String KEY_MEDIA_TYPE = "mediatype";
	public static final String KEY_RECOMMEND_URL = "recommendUrl";
	public static final String KEY_STEREO_IMAGES = "stereoImages";

	/**
	 * This is built at class initialization from the SD card path, so it is not a compile-time
	 * constant and is fixed for the life of the process.
	 */
	public static final String STEREO_IMAGE_DIR = FileUtils.getSdCardPath() + "/stereoImages/";
	public static final String NET_NONE = "none";
	public static final String NET_WIFI = "wifi";
	public static final String NET_4G = "4g";
	public static final String NET_3G = "3g";
	public static final String NET_2G = "2g_net";
	public static final String NET_2G_WAP = "2g_wap";
	public static final String NET_OTHER = "other";
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	/**
	 * The window manager is fetched once from the application context during class initialization.
	 */
	static WindowManager windowManager = (WindowManager) Cam3dApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
	/**
	 * Width is taken from the short side and height from the long side, so these are portrait
	 * dimensions whatever the current rotation.
	 */
	public static final int screenWidth = Cam3dApp.getInstance().getShortSide();
	public static final int screenHeight = Cam3dApp.getInstance().getLongSide();
	/**
	 * Mutable and shared by every reader; it starts at 1.
	 */
	public static float displayScale = 1;
	/**
	 * This field holds the status bar height returned by CommonUtils.getStatusBarHeight.
	 */
	public static int dpi = CommonUtils.getStatusBarHeight(Cam3dApp.getInstance());
}
