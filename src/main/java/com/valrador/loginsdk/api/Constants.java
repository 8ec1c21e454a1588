/*
 * Shared keys and integer codes. The strings name preference entries and JSON fields. LoginManager
 * compares the integers with the server's "rtn" value or sends them to its Handler as message
 * codes.
 */
package com.valrador.loginsdk.api;

public class Constants {
	public static final String userInfoKey = "userInfo";
	public static final String tokenKey = "token";
	public static final String accountKey = "account";
	
	/**
	 * A "rtn" of 0 means success. A 400 reopens the login screen only when errMsg also holds one
	 * of three expiry texts.
	 */
	public static final int codeSuccess = 0;
	public static final int codeLoginExpired = 400;
	public static final int msgNoData = 200;
	public static final int errorCode20003 = 20003;
	public static final int errorCode20004 = 20004;
	public static final int errorCode20005 = 20005;
	public static final int errorCode20006 = 20006;
	public static final int errorCode20009 = 20009;
	public static final int errorCode20012 = 20012;
	public static final int errorCode20013 = 20013;
	public static final int errorCode20014 = 20014;
	public static final int errorCode20015 = 20015;
	public static final int errorCode20016 = 20016;
	public static final int errorCode20017 = 20017;
	public static final int errorCode26001 = 26001;
	public static final int errorCode26002 = 26002;
	
	public static final int msgReserved = 291;
	/**
	 * TokenTask sends msgTaskStart before its request and msgTaskFinish after it, before the reply
	 * is handled.
	 */
	public static final int msgTaskStart = 292; // 任务开始
	public static final int msgTaskFinish = 293; // 任务结束
	
	
	public static final int msgCode100 = 100;
}
