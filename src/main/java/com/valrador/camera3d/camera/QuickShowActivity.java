/*
 * Previews an image whose path arrives in the "image_file" extra, decoding it on an AsyncTask
 * worker thread and showing it when done. The OK button returns RESULT_OK with the same path under
 * "image_file"; cancel returns RESULT_CANCELED.
 */
package com.valrador.camera3d.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;

public class QuickShowActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView imageView;
	private PressedImageView okButton;
	private PressedImageView cancelButton;

	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_quick_show);
		bindViews();
		imagePath = getIntent().getStringExtra("image_file");
		if (imagePath == null) {
			finish();
		}

		ImageLoadTask task = new ImageLoadTask();
		task.execute(imagePath);
	}

	private void bindViews() {
		imageView = (ImageView) findViewById(R.id.image_view);
		okButton = (PressedImageView) findViewById(R.id.ok);
		// The null checks let a layout that lacks either button still load without a crash.
		if (okButton != null)
			okButton.setOnClickListener(this);
		cancelButton = (PressedImageView) findViewById(R.id.cancel);
		if (cancelButton != null)
			cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id match no case and do nothing.
		switch (v.getId()) {
		case R.id.ok:
			Intent intent = new Intent();
			intent.putExtra("image_file", imagePath);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeImage(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the main thread, so the ImageView can be updated here.
			showBitmap(result);
		}

		protected Bitmap decodeImage(String... params) {
			String filePath = params[0];
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			return BitmapFactory.decodeFile(filePath);
		}

		protected void showBitmap(Bitmap bitmap) {
			// decodeFile returns null when the file cannot be decoded, and then the image view is
			// simply left unchanged.
			if (bitmap == null) {
				return;
			}

			imageView.setImageBitmap(bitmap);
		}
	}

}
