/*
 * Runs as a started Service that watches the external storage tree for file changes. onCreate
 * builds a RecursiveFileObserver rooted at the external storage path and starts it, and onDestroy
 * stops it, so watching lasts as long as the service does.
 */
package com.valrador.camera3d.manager.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.valrador.camera3d.util.DebugLog;

public class FileObserverService extends Service {

	// 日志标识
	private final String logTag = "FileObserverService.class";

	// 对SD卡根目录的监听对象
	private RecursiveFileObserver fileObserver;

	@Override
	public IBinder onBind(Intent arg0) {

		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.logDebug(logTag, "3D文件流程 服务已创建");

		// 开始监听
		if (fileObserver == null) {
			fileObserver = new RecursiveFileObserver(Environment
					.getExternalStorageDirectory().getPath(),this);
			fileObserver.startWatching();// 开启监听
			DebugLog.logDebug(logTag, "3D文件流程 开始监听SD卡");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logDebug(logTag, "3D文件流程 服务已销毁");

		if (fileObserver != null) {
			fileObserver.stopWatching();// 停止监听
		}
	}
}
