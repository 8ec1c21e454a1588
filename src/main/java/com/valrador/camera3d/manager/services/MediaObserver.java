/*
 * Forwards changes in the shared media store to a caller's Handler. The constructor registers one
 * observer on the external video table and one on the external image table, both with descendant
 * notification. Each change posts empty message 200 to the same Handler when one was given. The
 * observers stay registered until unregisterObservers is called.
 */
package com.valrador.camera3d.manager.services;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

/**
 * 监听媒体数据库
 * 
 * */
public class MediaObserver {


	private Handler handler;
	/**
	 * 监听 视屏数据库 的实例
	 * */
	private MediaContentObserver videoObserver;
	/**
	 * 监听 图片数据库 的实例
	 * */
	private MediaContentObserver imageObserver;
	/**
	 * Context上下文对象
	 * */
	private Context context;

	/**
	 * 构造方法，数据库的注册
	 * */
	public MediaObserver(Context context, Handler handler) {
		super();
		this.handler = handler;
		this.context = context;
		videoObserver = new MediaContentObserver(this.handler);
		imageObserver = new MediaContentObserver(this.handler);
		// 注册
		context.getContentResolver().registerContentObserver(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
				videoObserver);

		context.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
				imageObserver);
	}

	/**
	 * 解注册
	 * */
	public void unregisterObservers() {
		context.getContentResolver().unregisterContentObserver(videoObserver);
		context.getContentResolver().unregisterContentObserver(imageObserver);
	}

	/**
	 * 监听数据库的内部类
	 * */
	private final class MediaContentObserver extends ContentObserver {
		// 发送消息的handler
		private Handler handler;

		public MediaContentObserver(Handler handler) {
			// Passing the handler to the base class makes onChange run on that handler's thread.
			super(handler);
			this.handler = handler;
		}

		// 回调方法
		public void onChange(boolean selfChange) {
			if (this.handler != null)
				handler.sendEmptyMessage(200);
		}
	}

}
