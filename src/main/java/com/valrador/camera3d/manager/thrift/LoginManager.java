/*
 * Runs the sign-in step of a sync and reports each outcome as a numbered message to a shared
 * static handler. start either logs in with a fixed account or loads the stored login. With a
 * stored token it verifies the token over the network; when the app is busy it reports success at
 * once; with no token it reports 109. Both network tasks announce their start with message 102 and
 * pass replies through handleLoginResponse. Request parameters travel in one static map that each
 * request clears and refills.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.PasswordCrypto;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class LoginManager {
	public static final String TAG = "ConnectUC";
	private String token;
	private String clientId;
	private String superProjectId;
	private int userId;
	/**
	 * Set by start and read by the static response handler and both tasks, so start must run
	 * before any reply is handled.
	 */
	public static Handler callbackHandler;
	private final String charset = "UTF-8";
	/**
	 * Passed by reference to the running task, which serializes it only later in doInBackground.
	 */
	public static Map<String, Object> sharedParams = new HashMap<>();
	public static Context appContext;

	public void start(Context context, Handler handler, boolean forceLoginWithDefaultUser) {
		callbackHandler = handler;
		appContext = context;

		if (forceLoginWithDefaultUser) {
			loginWithDefaultAccount();
		} else {

			LoginInfo info = UserLoginManager.loadLoginInfo(appContext);

			token = info.getToken();
			clientId = info.getClientId();
			userId = info.getUserId();
			superProjectId = info.getSuperProjectId();

			if (info.getToken() != null) {
				// When the app is busy, the network check is skipped and success (message 0) is
				// sent directly.
				if (!Cam3dApp.getInstance().isBusy()) {
					checkToken();
				} else {
					if (callbackHandler != null)
						callbackHandler.sendEmptyMessage(0);
				}
			} else {

				if (callbackHandler != null)
					callbackHandler.sendEmptyMessage(109);
			}
		}
	}

	private void checkToken() {
		// Clearing first drops login fields left from an earlier request, so only the token is
		// sent.
		sharedParams.clear();
		sharedParams.put("token", token);
		TokenCheckTask task = new TokenCheckTask(appContext, HttpUtil.checkUrl(), sharedParams, clientId, superProjectId);
		task.execute();
	}


	/**
	 * A reply with rtn 0 sends message 0 with the raw reply as its object. Any other rtn becomes
	 * the message code with errMsg as its object, so rtn 3 becomes message 3. A null reply sends
	 * 200 and unparseable JSON sends 400.
	 */
	public static void handleLoginResponse(String response) {
		try {
			if (response != null) {
				JSONObject jo = JSONObject.parseObject(response);
				int errorCode = jo.getIntValue("rtn");
				String errorMessage = jo.getString("errMsg");
				if (errorCode == 0) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = response;
					callbackHandler.sendMessage(msg);
				} else {

					Message msg = new Message();
					msg.what = errorCode;
					msg.obj = errorMessage;
					Log.d(TAG, "error happened in checking token, the msg is:" + msg);
					callbackHandler.sendMessage(msg);
				}

			} else {

				callbackHandler.sendEmptyMessage(200);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callbackHandler.sendEmptyMessage(400);
		}
	}

	private static void parseJsonQuietly(String string) {
		try {
			// 解析json格式
			JSONObject jo = JSONObject.parseObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void loginWithDefaultAccount() {
		String phoneNumber = "00000000000", password = "PASSWORD_PLACEHOLDER";
		fillLoginParams(phoneNumber, password, sharedParams);

		LoginTask task = new LoginTask(HttpUtil.loginUrl(), sharedParams, appContext, callbackHandler);
		task.execute();
	}

	/**
	 * Posts params as a JSON body over HTTPS on port 443 and returns the response body, or null on
	 * any exception. The hostname verifier set on HttpsURLConnection applies to the whole process,
	 * not only this client.
	 */
	@SuppressWarnings("unchecked")
	private String postJson(String url, Map<String, Object> params, Context context) {
		if (TextUtils.isEmpty(url.trim())) {
			return null;
		}
		try {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

			DefaultHttpClient client = new DefaultHttpClient();

			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			registry.register(new Scheme("https", socketFactory, 443));

			SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
			HttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HttpUtil.timeout);

			Log.d(TAG, "url===" + url);
			HttpPost request = new HttpPost(url);
			request.setHeader(HTTP.CONTENT_TYPE, "application/json");
			request.setHeader("Accept", "application/json");
			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			request.setHeader("language", language);
			// Both IDs are sent as the fixed value "8", not taken from the stored login.
			request.setHeader("superProjectId", "8");
			request.setHeader("clientId", "8");

			String gsonString = "";
			// Null or empty params give an empty body rather than "{}".
			if (params != null && !params.isEmpty()) {
				gsonString = JSON.toJSONString(params);
				// This round-trips through bytes; with a UTF-8 default charset the text comes out
				// unchanged.
				gsonString = new String(gsonString.getBytes(), charset);
			}
			StringEntity entity = new StringEntity(gsonString, HTTP.UTF_8);
			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer();
			String result = null;
			// Lines are joined with no separator, so line breaks in the reply are dropped.
			while ((result = reader.readLine()) != null) {
				strBuffer.append(result);
			}
			return strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Refills the shared map with the trimmed account, the password passed through PasswordCrypto,
	 * and both verification fields as explicit nulls.
	 */
	private void fillLoginParams(String phoneNumber, String password, Map<String, Object> params) {
		params.clear();
		params.put("account", phoneNumber.trim());
		password = password.trim();
		String passwordPlain = PasswordCrypto.encrypt(password);
		params.put("password", passwordPlain);
		params.put("verifycode", null);
		params.put("verifytoken", null);
	}

	/**
	 * A null reply from postJson becomes message 200 on this task's own handler; any other reply
	 * goes to handleLoginResponse.
	 */
	public class LoginTask extends AsyncTask<Void, Void, String> {

		private Handler handler;

		private String url;

		private Map<String, Object> params;
		private Context context;

		public LoginTask(String url, Map<String, Object> params, Context context, Handler handler) {
			this.url = url;
			this.params = params;
			this.context = context;
			this.handler = handler;
		}

		@Override
		protected void onPreExecute() {
			if (handler != null) {
				handler.sendEmptyMessage(102);
			}
		}

		@Override
		protected String doInBackground(Void... paramVarArgs) {
			String resultString = postJson(url, params, context);
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {

				if (handler != null)
					handler.sendEmptyMessage(200);
			} else {

				handleLoginResponse(result);
			}

		}
	}

	/**
	 * Checks the token through HttpUtil with the stored client and project IDs, reporting through
	 * the static callbackHandler.
	 */
	private class TokenCheckTask extends AsyncTask<Void, Void, String> {

		private String url;
		private Map<String, Object> params;
		private Context context;
		private String clientId;
		private String superProjectId;

		public TokenCheckTask(Context context, String url, Map<String, Object> params, String clientId, String superProjectId) {
			this.url = url;
			this.context = context;
			this.params = params;
			this.clientId = clientId;
			this.superProjectId = superProjectId;
		}

		@Override
		protected void onPreExecute() {
			callbackHandler.sendEmptyMessage(102);
		}

		@Override
		protected String doInBackground(Void... paramVarArgs) {
			String resultString = HttpUtil.getJsonWithHeaders(url, params, context, clientId, superProjectId);
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {

				if (callbackHandler != null)
					callbackHandler.sendEmptyMessage(200);
			} else {

				handleLoginResponse(result);
			}
		}
	}
}
