/*
 * Sends the login service's HTTP requests and returns each response body as a string. The JSON
 * helpers build an Apache HttpClient whose only registered scheme is https on port 443, and add
 * JSON, language, clientId and superProjectId headers. They then either post the params map as a
 * Gson body or append it to the URL through buildUrl for a GET. uploadFile instead streams one
 * file as multipart/form-data over HttpURLConnection, and the ...Url() methods join baseUrl with a
 * path. Every request method blocks until the reply arrives and returns null on a blank URL or a
 * caught exception.
 */
package com.valrador.loginsdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valrador.loginsdk.ResourceIds;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Every ...Url() method appends its path here; the base has no trailing slash and every path
	 * starts with one.
	 */
	public final static String baseUrl = "https://login-api.example";

	public final static String loginPath = "/v1.5.1/login";
	public final static String registerPath = "/v1.5/register";
	public final static String findPasswordPath = "/v1.5/findpassword";
	public final static String updatePwdPath = "/v1.5/updatePwd";
	public final static String sendVerifyCodePath = "/v1.5/sendVerifyCode";
	public final static String logoutPath = "/v1.5.1/home/logout";
	/**
	 * This path and uploadPath end in "?token=", so the caller must append the token to the
	 * returned URL itself.
	 */
	public final static String updateUserInfoPath = "/v1.5.1/home/updateUserInfo?token=";
	public final static String uploadPath = "/v1.5.1/home/upload?token=";
	public final static String checkPath = "/v1.5.1/home/check";
	private static String logTag = "HttpUtilLib";

	/**
	 * The JSON wrappers pass this, and uploadFile decodes its reply with it, so reassigning it
	 * changes every later call.
	 */
	public static String charset = "UTF-8";
	/**
	 * Milliseconds, used as both connect and socket timeout by the three JSON methods; uploadFile
	 * sets its own 3000 ms connect timeout instead.
	 */
	public static Integer timeout = 5000;
	
	/**
	 * Returns the active network's ConnectivityManager type constant, or -1 after showing a short
	 * toast when no network is active.
	 */
	public static int getNetworkType(Context context) {
		int networkType = -1;
    	ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
    	NetworkInfo info = conn.getActiveNetworkInfo();
    	if (info != null) {
    		String type = info.getTypeName();
    		networkType = info.getType();
			Log.d(logTag, "网络连接成功,网络类型为："+type);
    	} else {
    		Toast.makeText(context, context.getString(ResourceIds.Strings2.lib_connect_network_fail), Toast.LENGTH_SHORT).show();
    	}
    	return networkType;
    }

	/**
	 * Wrapper that supplies the shared charset; getJsonWithHeaders differs only in letting the
	 * caller set the clientId and superProjectId headers that the others fix to "8".
	 */
	public static String postJson(String url, Map<String, Object> params, Context context) {
		return postJsonWithCharset(url, params, charset, context);
	}

	public static String getJson(String url, Map<String, Object> params, Context context) {
		return getJsonWithCharset(url, params, charset, context);
	}

	public static String getJsonWithHeaders(String url, Map<String, Object> params, Context context, String clientId, String superProjectId) {
		return getWithHeaders(url, params, charset, context, clientId, superProjectId);
	}

	/**
	 * url must be non-null, because trim() runs before the try. A blank URL returns null without
	 * sending anything.
	 */
	public static String postJsonWithCharset(String url, Map<String, Object> params, String charset, Context context) {
		String result = null;
		if (TextUtils.isEmpty(url.trim())) {
			return result;
		}
		try {
			BasicHttpParams basicParams = new BasicHttpParams();
			// Connect and read both wait up to timeout; when it runs out, the exception is caught
			// and the method returns null.
			HttpConnectionParams.setConnectionTimeout(basicParams, timeout);
			HttpConnectionParams.setSoTimeout(basicParams, timeout);
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			HttpClient httpClient = new DefaultHttpClient(basicParams);
			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			// Only https on 443 is registered, so an http URL throws inside the try and the method
			// returns null.
			registry.register(new Scheme("https", socketFactory, 443));
			SingleClientConnManager mgr = new SingleClientConnManager(httpClient.getParams(), registry);
			// This sets the default hostname verifier for every HttpsURLConnection in the process,
			// including the one uploadFile opens.
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			// The first client only supplied its timeout params; this second client binds them to
			// the https-only connection manager.
			httpClient = new DefaultHttpClient(mgr, httpClient.getParams());

			Log.d(logTag, "url===++++" + url);
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json");
			post.setHeader("Accept", "application/json");
			// Taken from the Context's current locale, e.g. "en", and sent with every request type
			// in this class.
			String language = context.getResources().getConfiguration().locale.getLanguage();
			post.setHeader("language", language);
			post.setHeader("superProjectId", "8");
			post.setHeader("clientId", "8");
			String jsonparams = "";
			// A null or empty map sends an empty body, not "{}".
			if (params != null && !params.isEmpty()) {
				jsonparams = new Gson().toJson(params);
				jsonparams = new String(jsonparams.getBytes(), charset);
			}
			StringEntity se = new StringEntity(jsonparams, charset);
			post.setEntity(se);
			// The status code is only logged: an error status that carries a body still returns
			// that body, so callers must check "rtn" inside it.
			HttpResponse response = httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// A reply without an entity leaves result null.
			if (entity != null) {
				result = EntityUtils.toString(entity, charset);
			}
			Log.d("HttpUtilLib", "statusCode===" + statusCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same client setup and headers as postJsonWithCharset, but sends a GET whose params travel in
	 * the URL.
	 */
	public static String getJsonWithCharset(String url, Map<String, Object> params, String charset, Context context) {
		String result = null;
		if ( TextUtils.isEmpty(url.trim()) ) {
			return result;
		}
		try {
			BasicHttpParams basicParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicParams, timeout);
			HttpConnectionParams.setSoTimeout(basicParams, timeout);
			
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER; 
			HttpClient httpClient = new DefaultHttpClient(basicParams);
			SchemeRegistry registry = new SchemeRegistry(); 
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			registry.register(new Scheme("https", socketFactory, 443));
			SingleClientConnManager sc = new SingleClientConnManager(httpClient.getParams(), registry);
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			httpClient = new DefaultHttpClient(sc,httpClient.getParams());
			
			// E.g. url "…/check" with {token=abc} becomes "…/check?token=abc"; the GET carries no
			// body.
			String getUrl = buildUrl(url, params);
			Log.d(logTag, "getUrlParams(url, params)===" + url);

			HttpGet get = new HttpGet(getUrl);
			get.setHeader("Content-Type", "application/json");
			get.setHeader("Accept", "application/json");
			String language = context.getResources().getConfiguration().locale.getLanguage();
			get.setHeader("language", language);
			get.setHeader("superProjectId", "8");
			get.setHeader("clientId", "8");

			HttpResponse response = httpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity, charset);
			}
			Log.d("HttpUtilLib", "statusCode===" + statusCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same steps as getJsonWithCharset, except that the two ID headers come from the arguments.
	 */
	public static String getWithHeaders(String url, Map<String, Object> params, String charset, Context context, String clientId, String superProjectId) {
		String result = null;
		if ( TextUtils.isEmpty(url.trim()) ) {
			return result;
		}
		try {
			BasicHttpParams basicParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicParams, timeout);
			HttpConnectionParams.setSoTimeout(basicParams, timeout);

			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			HttpClient httpClient = new DefaultHttpClient(basicParams);
			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			registry.register(new Scheme("https", socketFactory, 443));
			SingleClientConnManager sc = new SingleClientConnManager(httpClient.getParams(), registry);
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			httpClient = new DefaultHttpClient(sc,httpClient.getParams());

			String getUrl = buildUrl(url, params);
			Log.d(logTag, "getUrlParams(url, params)===" + url);

			HttpGet get = new HttpGet(getUrl);
			get.setHeader("Content-Type", "application/json");
			get.setHeader("Accept", "application/json");
			String language = context.getResources().getConfiguration().locale.getLanguage();
			get.setHeader("language", language);
			get.setHeader("superProjectId", superProjectId);
			get.setHeader("clientId", clientId);
			HttpResponse response = httpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity, charset);
			}
			Log.d("HttpUtilLib", "statusCode===" + statusCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts the file at mFilePath as one multipart part named "headImage", using the file's own
	 * name. It returns the reply text only for HTTP 200; any other status, a missing file
	 * (FileNotFoundException) or an I/O error gives null.
	 */
	public static String uploadFile(String url, String mFilePath, String fileKey, Context context) {
		String result = null;
		if ( TextUtils.isEmpty(url.trim()) ) {
			return result;
		}
		try {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			registry.register(new Scheme("https", socketFactory, 443));
			new SingleClientConnManager(httpClient.getParams(), registry);
	        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

			URL mUrl = new URL(url);
			File mFile = new File(mFilePath);
			String urlName = mFile.getName();
			if (mFile.exists()) {
				Log.d("test", "file is exit");
			}
			FileInputStream fIn = new FileInputStream(mFile);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) mUrl.openConnection();
			// Only the connect timeout is set here; no read timeout is set for the reply.
			httpUrlConnection.setConnectTimeout(3000);

			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setUseCaches(false);

			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
			final String boundary = "*****"; //请求头分割线，与请求体一致
			httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			httpUrlConnection.setRequestProperty("superProjectId", "8");
			httpUrlConnection.setRequestProperty("clientId", "8");
			httpUrlConnection.setRequestProperty("Accept", "application/json");
			httpUrlConnection.setRequestProperty("Charsert", "UTF-8");
			String language = context.getResources().getConfiguration().locale.getLanguage();
			httpUrlConnection.setRequestProperty("language", language);
			
			// Body layout: the opening boundary line, the part header, a blank line, the raw file
			// bytes, CRLF, then the closing boundary ending in "--".
			DataOutputStream out = new DataOutputStream(httpUrlConnection.getOutputStream());
			out.writeBytes(new StringBuilder("--").append(boundary).append("\r\n").toString());
			out.writeBytes("Content-Disposition: form-data; name=\"headImage\";filename=\"" + urlName + "\"" + "\r\n");
			out.writeBytes("\r\n");

			int bytes = 0;
			// Chunks are capped at 1 MiB. E.g. for a 1.5 MiB file, the first read takes 1 MiB, the
			// next 0.5 MiB, then available() is 0.
			int bufferSize = Math.min(fIn.available(), 1024 * 1024);
			byte[] buffer = new byte[bufferSize];
			bytes = fIn.read(buffer, 0, bufferSize);
			// Once available() is 0 the requested length is 0, read returns 0 and the loop ends;
			// read returning -1 ends it too.
			while (bytes > 0) {
				out.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fIn.available(), 1024 * 1024);
				bytes = fIn.read(buffer, 0, bufferSize);
			}

			out.writeBytes("\r\n");
			out.writeBytes(new StringBuilder("--").append(boundary).append("--").append("\r\n").toString());

			fIn.close();
			// The stream is flushed and closed before getResponseCode, which then waits for the
			// server's status.
			out.flush();
			out.close();

			int responseCode = httpUrlConnection.getResponseCode();
			Log.i("uploadFile", "HTTP Response is : " + httpUrlConnection.getResponseMessage() + ": " + responseCode);
			// Only 200 reads a reply; any other code falls through to return null.
			if (responseCode == 200) {
				InputStream is = httpUrlConnection.getInputStream();
				InputStreamReader reader = new InputStreamReader(is, charset);
				int ch;
				StringBuffer b = new StringBuffer();
				while ((ch = reader.read()) != -1) {
					// The response is decoded with charset, so multi-byte text stays intact.
					b.append((char) ch);
				}
				Log.i("uploadFile", "reponse:" + b.toString());
				return b.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e("Upload file to server", "error: " + e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Upload file to server Exception", "Exception : " + e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Each helper concatenates baseUrl and its path, e.g. loginUrl() gives baseUrl followed by
	 * "/v1.5.1/login".
	 */
	public static  String loginUrl() {
		return baseUrl + loginPath;
	}
	
	public static  String registerUrl() {
		return baseUrl + registerPath;
	}
	
	public static  String findPasswordUrl() {
		return baseUrl + findPasswordPath;
	}
	
	public static  String updatePwdUrl() {
		return baseUrl + updatePwdPath;
	}
	
	public static  String sendVerifyCodeUrl() {
		return baseUrl + sendVerifyCodePath;
	}
	
	public static  String logoutUrl() {
		return baseUrl +logoutPath;
	}

	public static  String updateUserInfoUrl() {
		return baseUrl +updateUserInfoPath;
	}
	
	public static  String uploadUrl() {
		return baseUrl + uploadPath;
	}
	
	public static  String checkUrl() {
		return baseUrl + checkPath;
	}
	
	/**
	 * Adds "?" and key=value pairs joined by "&" in the map's iteration order, e.g. {a=1, b=x}
	 * gives url?a=1&b=x. A null value appears as "null", and a null or empty map returns url
	 * unchanged.
	 */
	public static  String buildUrl(String url, Map<String, Object> params) {
		StringBuffer sbuf = new StringBuffer(url);
		if (params != null && !params.isEmpty()) {
			sbuf.append("?");
			Set<Entry<String, Object>> set = params.entrySet();
			for (Entry<String, Object> entry : set) {
				String key = entry.getKey();
				Object value = entry.getValue();
				sbuf.append(key);
				sbuf.append("=");
				sbuf.append(value);
				sbuf.append("&");
			}
			// drop the trailing "&"
			sbuf.deleteCharAt(sbuf.length() - 1);
		}
		String str = sbuf.toString();
		return str;
	}
}
