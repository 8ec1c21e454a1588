package com.valrador.camera3d.banner;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one local picture to a weekly topic: the upload URL is fetched, the picture goes there as
 * multipart part "file", and the returned file key is submitted with the topic.
 */
public class ContributeActivity extends BaseActivity {

	String logTag = "ContributeActivity";
	// upload URL handed out by the server
	String placeholder;
	// local path of the chosen picture
	String recommendUrl;
	PictureItem data;
	RequestQueue requestQueue;
	Handler handler = new ContributeHandler(this);

	BackView backView;
	ImageView pictureView;
	TextView albumButton;
	Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_contribute);

		recommendUrl = getIntent().getStringExtra("recommendUrl");
		// The topic comes with the intent from the detail page; from the picker it is the one
		// tapped last in the weekly list.
		data = (PictureItem) getIntent().getSerializableExtra("data");
		if (data == null) {
			data = CurrentPicture.item;
		}
		requestQueue = Volley.newRequestQueue(this);

		backView = (BackView) findViewById(R.id.back_area);
		pictureView = (ImageView) findViewById(R.id.pictureview);
		albumButton = (TextView) findViewById(R.id.album);
		submitButton = (Button) findViewById(R.id.submit);

		backView.setOnClickListener(new ContributeCloseListener(this));
		albumButton.setOnClickListener(new ContributeAlbumClickListener(this));
		submitButton.setOnClickListener(new ContributeSubmitClickListener(this));

		if (recommendUrl != null) {
			ImageLoader.getInstance().displayImage("file://" + recommendUrl, pictureView);
		}
	}

	/**
	 * First step of the submission: asks for the upload URL.
	 */
	final void uploadImage() {
		// No picture is chosen, so no request will follow: the loading dialog is closed here.
		if (recommendUrl == null) {
			LoadingDialog.dismiss();
			showToast(R.string.no_choice_picture);
			return;
		}
		JsonObjectRequest request = new ContributeJsonRequest(this, Request.Method.GET,
				WeeklyHttpUtil.getUploadUrl(), null, new UploadUrlListener(this), new ContributeErrorListener(this));
		// With the tag, all requests of this screen can be cancelled together through the queue.
		request.setTag(logTag);
		requestQueue.add(request);
	}

	final void startUploadThread() {
		// The multipart upload runs on its own thread, outside the Volley queue.
		new Thread(new UploadPictureTask(this)).start();
	}

	/**
	 * Last step: submits the uploaded file's key and size with the topic.
	 */
	final void uploadImageInfo(String response) {
		JSONObject json = new JSONObject(buildUploadParams(response));
		JsonObjectRequest request = new ContributeJsonRequest(this, Request.Method.POST,
				WeeklyHttpUtil.getSubmitUrl(), json, new ContributeSuccessListener(this),
				new ContributeSubmitErrorListener(this));
		request.setTag(logTag);
		requestQueue.add(request);
	}

	private Map<String, String> buildUploadParams(String response) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The response is the upload server's JSON answer, which carries fileKey and image.
			JSONObject object = new JSONObject(response);
			params.put("userId", "");
			params.put("userName", "Tom");
			// For example, /sdcard/DCIM/IMG_01.jpg gives the title IMG_01.jpg.
			params.put("title", new File(recommendUrl).getName());
			params.put("description", "description");
			params.put("fileKey", object.getString("fileKey"));
			// Without a topic, the id is sent empty.
			params.put("topicId", data != null ? data.getItemId() : "");
			// image may come as an object or as its JSON text
			object = new JSONObject(object.getString("image"));
			params.put("width", object.getString("width"));
			params.put("height", object.getString("height"));
			params.put("format", object.getString("format"));
		} catch (JSONException e) {
			e.printStackTrace();
			// The loading dialog is closed when the answer cannot be read.
			LoadingDialog.dismiss();
		}
		return params;
	}
}
