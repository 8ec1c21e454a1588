/*
 * Provides the weekly feature's endpoint URLs, a network check and a blocking GET that returns the
 * response body as text. getText and getTextWithCharset send the request with 5000 ms connect and
 * read timeouts and return null instead of throwing. getNetworkType reports the active network's
 * type, or -1 with a shared toast when there is none.
 */
package com.valrador.camera3d.banner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeeklyHttpUtil {
	
	public static final String BASE_URL = "http://api.example";

	/**
	 * Filled by String.format: %1$d takes the start value and %2$d the rows value.
	 */
	public static final String TOPICS_PATH = "/v1/topics?start=%1$d&rows=%2$d";
	public static final String UPLOAD_PATH = "/v1/uploadTopicImage";
	public static final String SUBMIT_PATH = "/v1/userSubmit";
	
	public static Toast toast;
	
	
	private static String TAG = "PictureWeeklyHttpUtil";
	
	public static String charset = "UTF-8";
	public static Integer timeoutMillis = 5000;
	
	// returns -1 when there is no active network
	public static int getNetworkType(Context context){
		int networkType = -1;
		ConnectivityManager connectManger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectManger.getActiveNetworkInfo();
		if(null != info){
			networkType = info.getType();
		}else{
			// One Toast is built on the first failure and reused afterwards, so later calls show
			// the text made from the first context passed.
			if(toast == null){
				toast = Toast.makeText(context, context.getString(R.string.connect_network_fail), Toast.LENGTH_SHORT);
			}
			toast.show();
		}
		return networkType;
	}
	
	public static String getText(String url, Context context){
		return getTextWithCharset(url, charset, context);
	}
	
	/**
	 * Blocks on the network, so it must run off the main thread, as LoadPageTask does. It returns
	 * null for a blank URL, a response code other than 200, or any exception.
	 */
	public static String getTextWithCharset(String url_, String charset, Context context) {
		String res = null;
		if (TextUtils.isEmpty(url_.trim())) {
			return res;
		}

		long start = System.currentTimeMillis();
		HttpURLConnection pg = null;
		try {
			URL url = new URL(url_);
			pg = (HttpURLConnection) url.openConnection();
			pg.setRequestMethod("GET");

			pg.setRequestProperty("Content-Type", "application/json");
			pg.setRequestProperty("Accept", "application/json");
			pg.setConnectTimeout(5000);
			pg.setReadTimeout(5000);
			if (pg.getResponseCode() == 200) {
				res = new String(readAll(pg.getInputStream()));
				Log.e(TAG, "result ==" + res);
			}
		} catch (Exception e) {

			// Any failure, timeouts included, is logged with the elapsed milliseconds and leaves
			// res null.
			long end = System.currentTimeMillis();
			Log.e(TAG, "超时  ----  " + (end - start) + "   Exception = " + e.getClass().getName());
			e.printStackTrace();
		} finally {
			// Runs on every path once a connection object exists, success or failure.
			if (pg != null) {
				pg.disconnect();
			}
		}
		return res;
	}
	
	public static String getTopicsUrl(){
		return BASE_URL + TOPICS_PATH;
	}
	
	public static String getUploadUrl(){
		return BASE_URL + UPLOAD_PATH;
	}
	
	public static String getSubmitUrl(){
		return BASE_URL + SUBMIT_PATH;
	}
	
	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read = 0;
		// Copies in 1024-byte chunks until read returns -1, then closes both streams.
		while ((read = is.read(buffer)) != -1) {
			baos.write(buffer, 0, read);
		}
		baos.close();
		is.close();
		return baos.toByteArray();
	}

}
