/*
 * Reads the current login from a content provider and reports login changes to a Handler. The
 * constructor registers a content observer on the provider URI. getLoginInfo loads and caches the
 * login when none is cached, and each change callback reloads it, compares it with the cached
 * copy, and replaces the cache. Each row's msg value is decrypted and parsed as JSON into a
 * LoginInfo.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

public class UserLoginManager {
	private LoginInfo loginInfo;
	// 发送消息的handler
	private Handler handler;
	// 观察者实例
	private UserInfoObserver observer;
	// 上下文对象
	private Context context;
	
	// 包名
	private static final String PACKAGE_NAME="com.gartalia.boxlauncher";
	// 地址
	private static final String LOGIN_INFO_URI = "content://"
			+ PACKAGE_NAME + ".userLoginInfoProvider/userLoginInfo";
	// 构造方法
	public UserLoginManager(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.observer = new UserInfoObserver(this.handler);
		context.getContentResolver().registerContentObserver(
				Uri.parse(LOGIN_INFO_URI), true, observer);
	}

	// 获取登陆信息
	public LoginInfo getLoginInfo() {
		// The cache is filled here only while it is null; later updates come through the observer
		// callback, which replaces the cached value.
		if (loginInfo == null) {
			loginInfo = loadLoginInfo(context);
		}
		return loginInfo;
	}

	// 解绑监听
	public void unregisterObserver() {
		context.getContentResolver().unregisterContentObserver(observer);
	}

	// 读取用户信息
	public static synchronized LoginInfo queryLoginInfo(Context context,
			String provider) {
		LoginInfo loginInfo = null;
		String MOBILE = "mobile";
		String MSG = "msg";
		String[] PROJECTION = new String[] { MOBILE,MSG };
		// 查询数据库
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(LOGIN_INFO_URI), PROJECTION,
				null, null, null);
		// Walks from the last row back to the first, overwriting the same LoginInfo each time, so
		// with rows 1 to 3 the values of row 1 win; no rows, or a null cursor, give null.
		if (cursor != null && cursor.moveToLast()) {
			loginInfo = new LoginInfo();
			int iMOBILE = 0;
			String mobile = "";
			int iMsg = 0;
			String msg = "";
			iMOBILE = cursor.getColumnIndex(MOBILE);
			iMsg = cursor.getColumnIndex(MSG);
			do {
				mobile = (String) cursor.getString(iMOBILE);
				msg = cursor.getString(iMsg);
				// The msg column holds encrypted JSON with the keys userid, token, superProjectId
				// and clientId.
				String decryptMsg = DesUtil.decrypt(PACKAGE_NAME, msg);
				JSONObject jObject = JSONObject.parseObject(decryptMsg);
				loginInfo.setUserId(jObject.getIntValue("userid"));
				loginInfo.setToken(jObject.getString("token"));
				loginInfo.setSuperProjectId(jObject.getString("superProjectId"));
				loginInfo.setClientId(jObject.getString("clientId"));				
			} while (cursor.moveToPrevious());

		}
		if (cursor != null) {
			cursor.close();
		}
		return loginInfo;
	}

	// 封装读取数据库方法
	public static synchronized LoginInfo loadLoginInfo(Context context) {
		// 从登陆信息表面第一行读取
		return queryLoginInfo(context, PACKAGE_NAME);
	}

	// 监听数据库的内部类
	private final class UserInfoObserver extends ContentObserver {
		// 发送消息的handler
		private Handler handler;

		public UserInfoObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		public void onChange(boolean selfChange) {
			// 读取当前账户信息
			LoginInfo newLoginInfo = loadLoginInfo(context);
			// Both present: message 110 if the client id, project id, token or user id differ.
			// Present before but gone now: 109 for logout. Absent before but present now: 111 for
			// login. Both absent: nothing is sent.
			if (loginInfo != null && newLoginInfo != null) {
				if (!loginInfo.getClientId().equals(newLoginInfo.getClientId())
						|| !loginInfo.getSuperProjectId().equals(
								newLoginInfo.getSuperProjectId())
						|| !loginInfo.getToken().equals(newLoginInfo.getToken())
						|| loginInfo.getUserId()!=(newLoginInfo.getUserId())) {
					if (handler != null)
						handler.sendEmptyMessage(110);
				}

			} else if (loginInfo != null && newLoginInfo == null) {
				//注销消息
				if (handler != null)
					handler.sendEmptyMessage(109);
			} else if (loginInfo == null && newLoginInfo != null) {
				//登陆消息
				if (handler != null)
					handler.sendEmptyMessage(111);
			}
			// 保留信息
			loginInfo = newLoginInfo;
		}
	}

	private static final String LOG_TAG = "UserObserver";
	//用户ID
	private static final String USER_ID_KEY = "userId";
	//uc用户的凭证
	private static final String UC_TOKEN_KEY = "ucToken";
	private static final String SUPER_PROJECT_ID_KEY = "superProjectId";
	private static final String CLIENT_ID_KEY = "clientId";
	//手机号
	private static final String MOBILE_KEY = "mobile";
	private static final String MSG_KEY = "msg";
}
