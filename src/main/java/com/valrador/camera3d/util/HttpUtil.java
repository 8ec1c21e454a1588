/*
 * Network helpers that report the active connection type and make blocking HTTP GET and JSON POST
 * calls with the Apache HTTP client, plus the server URLs they are used with. postJson and httpGet
 * each build a fresh client with TIMEOUT applied to both connecting and reading. They return the
 * response body only for status 200, and return null for any other status, a missing body or an
 * exception. The client is shut down after every call, so no connection is reused between calls.
 */
package com.valrador.camera3d.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Toast shown when no network is available.
	 */
	public static Toast toast;
	/**
	 * http post site
	 */		
	public static final String HOST_URL = "http://gallery.example";
	public static final String COMMENT_PATH = "/comment/newcomment";
	public static final String WEEKLY_PICTURE_PATH = "/weeklyPicture/getPictureWeekly";

	/**
	 * Connection and socket timeout in milliseconds
	 */
	public static Integer TIMEOUT = 5000;
	private static String TAG = "HttpUtil";
	
	/**
	 * Get networkType, showing a toast if there is no active network
	 * @param context, Context
	 * @return networkType {@link android.net.ConnectivityManager}
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		int ret;
		if (networkInfo != null) {
			ret = networkInfo.getType();
		} else {
			// -1 stands for no active network. Otherwise the value is one of the
			// ConnectivityManager TYPE_ constants.
			ret = -1;
			// One Toast is created on first need and kept in the static field, so repeated
			// failures re-show the same toast instead of stacking new ones.
			if (toast == null) {
				toast = Toast.makeText(context,
						context.getString(R.string.connect_network_fail),
						Toast.LENGTH_SHORT);
			}
			toast.show(); 
		}
		return ret;
	}
	
	/**
	 * Gives the same result as getNetworkType but shows no toast.
	 */
	public static int getActiveNetworkType(Context context) {
		ConnectivityManager cm = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null ? networkInfo.getType() : -1;
	}
	
	/**
	 * Post json data to Server url
	 * 
	 * @param jsonString
	 *            Data to be sent
	 * @param urlString
	 *            Server url
	 * @return result returned by Server
	 */
	public static String postJson(String jsonString,String urlString) {
		String result = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		// The two timeouts apply separately to connecting and to each wait for data, so a whole
		// call can take longer than TIMEOUT.
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpPost httpPost = new HttpPost(urlString);
			httpPost.setHeader("Content-Type","application/json");

			// The body is encoded as UTF-8, while the Content-Type header above names no charset.
			StringEntity stringEntity = new StringEntity(jsonString,"utf-8");
			httpPost.setEntity(stringEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any status other than 200, including other 2xx codes, leaves result null, the same
			// as a failure.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 从响应中获取数据
				HttpEntity responseEntity = httpResponse.getEntity();
				if (responseEntity != null) {
					result = EntityUtils.toString(responseEntity, "utf-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases this one-off client's connections. It runs on success and on failure alike.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * http get request output
	 * 
	 * @param urlString
	 * @return result
	 */
	public static String httpGet(String urlString) {
		String result = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpGet httpGet = new HttpGet(urlString);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 从响应中获取数据
				HttpEntity responseEntity = httpResponse.getEntity();
				if (responseEntity != null) {
					result = EntityUtils.toString(responseEntity, "utf-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Get comment url 
	 */
	public static String getCommentUrl() {
		// Host and path are joined with no separator, so each path constant must start with a
		// slash.
		return HOST_URL + COMMENT_PATH;
	}
	
	/**
	 * Get weekly picture url
	 */
	public static String getWeeklyPictureUrl() {
		return HOST_URL + WEEKLY_PICTURE_PATH;
	}
}
