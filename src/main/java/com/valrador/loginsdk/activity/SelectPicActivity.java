/*
 * Shows a bottom sheet where the user can take a photo, pick one from the gallery, or preview the
 * current head image, and returns a cropped image path to the caller. Taking or picking a photo
 * starts another activity for a result. Either result goes through startCrop, which asks a crop
 * activity to write a 300 by 300 JPEG to the fixed temp file. When the crop returns OK, the
 * launching intent gets the temp path under EXTRA_PHOTO_PATH and is sent back as this activity's
 * result. imageUri carries the source image from the capture or pick step to the crop step.
 */
package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.vn.vrcamera.Sego.AppLauncher;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPicActivity extends Activity implements View.OnClickListener {
	private LinearLayout dialogLayout;
	private TextView takePhotoButton;
	private TextView pickPhotoButton;
	private TextView cancelButton;
	private TextView largerButton;
	private ImageView previewImageView;
	FrameLayout previewLayout;

	private RelativeLayout contentLayout;
	private Animation showAnimation;
	Animation hideAnimation;
	private Animation slideOutAnimation;
	/**
	 * The intent that launched this activity, reused as the result intent so the caller's own
	 * extras come back with the photo path.
	 */
	private Intent _Intent;

	private static final String TAG = "SelectPicActivity";
	
	/**
	 * Static, and reset on each initViews call; this is where the crop activity is told to write
	 * its output.
	 */
	private static Uri tempUri;

	/**
	 * The image to crop: a new MediaStore entry for a capture, the URI returned by a pick, or a
	 * rotated copy of either.
	 */
	private Uri imageUri;
	public static final String EXTRA_PHOTO_PATH = "photo_path";
	private static final String TEMP_PHOTO_PATH = "/mnt/sdcard/temp.jpeg";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CAPTURE = 1;
	public static final int REQUEST_PICK = 2;
	public static final int REQUEST_CROP = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout2.lib_select_pic);

		initViews();
	}

	private void initViews() {
		dialogLayout = (LinearLayout) findViewById(ResourceIds.Ids.dialog_layout);
		contentLayout = (RelativeLayout) findViewById(ResourceIds.Ids.contentlayout);
		dialogLayout.setOnClickListener(this);
		largerButton = (TextView) findViewById(ResourceIds.Ids.btn_larger);
		largerButton.setOnClickListener(this);
		takePhotoButton = (TextView) findViewById(ResourceIds.Ids.btn_take_photo);
		takePhotoButton.setOnClickListener(this);
		pickPhotoButton = (TextView) findViewById(ResourceIds.Ids.btn_pick_photo);
		pickPhotoButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(ResourceIds.Ids.btn_cancel);
		cancelButton.setOnClickListener(this);

		previewLayout = (FrameLayout) findViewById(ResourceIds.Ids.previewLayout);
		previewImageView = (ImageView) findViewById(ResourceIds.Ids.previewImageView);

		showAnimation = AnimationUtils.loadAnimation(this,
				ResourceIds.Anim.setting_bg_preview_show);
		hideAnimation = AnimationUtils.loadAnimation(this,
				ResourceIds.Anim.setting_bg_preview_hidden);

		slideOutAnimation = AnimationUtils.loadAnimation(this,
				ResourceIds.Anim.push_bottom_out);
		// Keeps the panel in its slid-out end position instead of snapping back when the animation
		// finishes.
		slideOutAnimation.setFillAfter(true);
		_Intent = this.getIntent();
		tempUri = Uri.fromFile(new File(TEMP_PHOTO_PATH));
		
		previewLayout.setOnClickListener(new PicAnimClickListener(this));
	}

	Handler handler = new SelectPicHandler(this);

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.Ids.dialog_layout) {
			finish();
		} else if (v.getId() == ResourceIds.Ids.btn_take_photo
				|| v.getId() == ResourceIds.Ids.btn_pick_photo
				|| v.getId() == ResourceIds.Ids.btn_larger) {
			
			int networkType = HttpUtil
					.getNetworkType(getApplicationContext());
			// The three actions run only when HttpUtil reports a network type other than -1;
			// otherwise the click does nothing and the sheet stays open.
			if (networkType != -1) {
				if (v.getId() == ResourceIds.Ids.btn_take_photo) {
					takePhoto();
				} else if (v.getId() == ResourceIds.Ids.btn_pick_photo) {
					pickPhoto();
				} else if (v.getId() == ResourceIds.Ids.btn_larger) {
					showPreview();
				}
			}
		} else {
			// Any other clicked view, including the cancel button, closes the sheet.
			finish();
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {

		contentLayout.startAnimation(slideOutAnimation);

		// If external storage is not mounted, only a toast is shown; the panel has already slid
		// out and the activity stays open.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 下面这句指定调用相机拍照后的照片存储的路径
			ContentValues values = new ContentValues();
			// Inserts an empty MediaStore image row for the camera to write into; its URI is kept
			// in imageUri for the crop step.
			imageUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_CAPTURE);
		} else {
			Toast.makeText(SelectPicActivity.this, "内存卡不存在",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册中选取图片
	 */
	private void pickPhoto() {

		contentLayout.startAnimation(slideOutAnimation);

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent1 = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent1, REQUEST_PICK);
		} else {
			Toast.makeText(SelectPicActivity.this, "没有SD卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void showPreview() {
		try {
			// Reads the stored user JSON. A headposter of the string "null" becomes an empty URI,
			// so the loader shows the default drawable. A JSONException is only logged, and the
			// preview stays hidden.
			String userInfo = PrefsUtil.getString4(getApplicationContext(),
					"userInfo");
			JSONObject userObj = new JSONObject(userInfo);
			loadImage(
					userObj.getString("headposter").equals("null") ? "" : userObj
							.getString("headposter"), previewImageView);

			previewLayout.startAnimation(showAnimation);
			contentLayout.startAnimation(slideOutAnimation);
			previewLayout.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听activity以外的区域，用于关闭dialog.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself rather than a child view closes it.
		finish();
		return super.onTouchEvent(event);
	}

	/**
	 * 返回Cropimage 的各个参数
	 */
	private Intent createCropIntent(Uri cropImageUri) {
		// Asks for a square crop scaled to 300 by 300. Because return-data is false, the result is
		// written to tempUri as a JPEG instead of being returned as a bitmap.
		Intent i = new Intent("com.android.camera.action.CROP");// 裁切功能的Intent
		// Lets the crop activity read the source URI.
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		i.setDataAndType(cropImageUri, "image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("outputX", 300);
		i.putExtra("outputY", 300);
		i.putExtra("return-data", false);
		i.putExtra(MediaStore.EXTRA_OUTPUT,tempUri);
		i.putExtra("outputFormat", "JPEG");

		i.putExtra("scale", true);
		i.putExtra("scaleUpIfNeeded", true);
		i.putExtra("noFaceDetection", true);

		return i;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result from the capture, pick or crop step ends this activity without setting a
		// result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_CAPTURE:

				// On devices whose model string is exactly M356, the captured image is first
				// rotated 90 degrees and the crop uses the rotated copy.
				if (Build.MODEL.equals("M356")) {
					Log.d(TAG, "这是魅族手机");
					imageUri = rotateImageUri(90, imageUri);
				}
				startCrop();
				break;
			case REQUEST_PICK:
				// A pick with no intent or no data URI shows an error toast and leaves the
				// activity open.
				if (data == null) {
					Toast.makeText(SelectPicActivity.this, "选择图片文件出错",
							Toast.LENGTH_LONG).show();
				} else {
					imageUri = data.getData();
					if (imageUri == null) {
						Toast.makeText(SelectPicActivity.this, "选择图片文件出错",
								Toast.LENGTH_LONG).show();
					} else {
						startCrop();
					}
				}
				break;
			case REQUEST_CROP:
				// The crop wrote to TEMP_PHOTO_PATH, so that fixed path is what the caller
				// receives.
				_Intent.putExtra(EXTRA_PHOTO_PATH, TEMP_PHOTO_PATH);
				setResult(RESULT_OK, _Intent);
				finish();
				break;
			default:
				break;
			}
		} else {
			finish();
		}
	}

	public void startCrop() {
		Intent intent = createCropIntent(imageUri);// 设置裁切的各项参数
		if (intent != null) {
			startActivityForResult(intent, REQUEST_CROP);
		}
	}

	private void loadImage(String filePath, ImageView imageView) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel instead of four; the default drawable is shown for an
		// empty URI or a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(ResourceIds.Drawable2.login_consumer)
				.showImageOnFail(ResourceIds.Drawable2.login_consumer)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		// Initialises the shared ImageLoader with a default configuration on every call, before
		// displaying.
		imageLoader.init(config);
		imageLoader.displayImage(filePath, imageView, options);
	}

	/**
	 * 获取jpeg图片的旋转角度
	 * 
	 * @param filepath
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int getExifRotation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			// If the file can't be read, exif stays null and the method returns 0.
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// Only the three plain rotation tags map to degrees; a normal, missing or flipped
			// orientation falls through to 0. For example, ORIENTATION_ROTATE_270 returns 270.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;

				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;

				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;

				break;
			}
		}
		return degree;
	}

	public Uri rotateImageUri(int angle, Uri uri) { // 调整图片的旋转角度

		try {
			// Loads the full bitmap, rotates it with filtering, and saves the result as a new
			// gallery image. The output takes the rotated bounds, so turning a 400x300 image by 90
			// degrees gives 300x400. On IOException the original URI is returned.
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);

			return Uri
					.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), bmp, null, null));

		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}
	
	/**
	 * Applies the same rotation as rotateImageUri to an in-memory bitmap and returns the new
	 * bitmap without storing it.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bm) {// 调整图片的旋转角度

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);

		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
				matrix, true);

	}
	
	@Override
	public void onBackPressed() {
		// Back does not finish this activity; it hands this activity to AppLauncher.launch.
		AppLauncher.launch(SelectPicActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
