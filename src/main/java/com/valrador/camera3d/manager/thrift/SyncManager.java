/*
 * Drives cloud sync for the current screen. It checks the network and stored login and starts a
 * login or token check. It then reacts to numbered messages on its main-thread handler, moving
 * through token success, directory listing and failure paths. Outcomes reach the UI through a
 * SyncListener. The app-wide busy flag is set on token success and listing start, and cleared on
 * failure, on an unknown code, or when login is needed.
 */
package com.valrador.camera3d.manager.thrift;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.Logger2;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;

public class SyncManager {

	static SyncManager instance = null;
	private CloudClientManager session;
	private Context context;
	private Handler handler;
	private DirAPIService.Client dirClient;
	private UserEntity user;
	Logger2 log = new Logger2(SyncManager.class);
	final int[] loadingIcons = new int[] {R.drawable.loading_01};
	private SyncListener listener;
	boolean loadingShown;

	private UserLoginManager loginStore;

	private SyncManager(Context context, SyncListener listener) {
		this.context = context;
		setupHandler();
		loadingShown = false;
		this.listener = listener;

		loginStore = new UserLoginManager(this.context, handler);
	}

	/**
	 * Keeps one shared instance. A later call swaps in the new listener; for a different context
	 * it also unregisters the old login store and binds a new one to that context and the existing
	 * handler.
	 */
	public static SyncManager getInstance(Context context, SyncListener listener) {
		if (instance == null) {
			instance = new SyncManager(context, listener);
		} else {
			instance.listener = listener;
			if (instance.context != context) {
				instance.loginStore.unregisterObserver();
				instance.context = context;
				instance.loginStore = new UserLoginManager(context, instance.handler);
			}
		}
		return instance;
	}

	/**
	 * Clears the static instance only if it is still this object, so an older object's release
	 * leaves a newer instance in place.
	 */
	public void release() {
		loginStore.unregisterObserver();
		CloudClientManager.closeTransportSync();
		session = null;
		dirClient = null;
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * The handler is created only when construction happens on the main thread; otherwise it stays
	 * null and is passed on as null.
	 */
	private void setupHandler() {
		Looper looper = Looper.myLooper();

		if (looper == Looper.getMainLooper()) {
			handler = new MessageHandler();
		}
	}

	public void startSync() {

		// A network type of -1 is treated as no network: busy is cleared and the listener hears
		// sync failed.
		if (HttpUtil.getNetworkType(context) == -1) {
			Cam3dApp.getInstance().setBusy(false);
			if (listener != null)
				listener.onSyncFailed();
		} else {
			if (loginStore.getLoginInfo() == null) {
				if (listener != null)
					listener.onLoginRequired();
			} else {
				LoginManager manager = new LoginManager();
				manager.start(context, handler, false);
			}
		}
	}

	private void showLoading(Context context) {
		// The stored context is cast to Activity, so it must be one; loadingShown stops a second
		// dialog from being shown.
		if (((Activity)this.context).isFinishing() || loadingShown) {
			return;
		}

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			LoadingDialog.show(context, loadingIcons, false);
			loadingShown = true;
		} else {
			// Off the main thread the posted runnable shows the dialog and sets the flag later, so
			// loadingShown lags until it runs.
			Handler h = new Handler(context.getMainLooper());
			h.post(new ShowLoadingRunnable(this, context));
		}
	}

	private void hideLoading(Context context) {
		if (((Activity)this.context).isFinishing() || !loadingShown) {
			return;
		}

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			LoadingDialog.dismiss();
			loadingShown = false;
		} else {
			Handler h = new Handler(context.getMainLooper());
			h.post(new HideLoadingRunnable(this));
		}
	}

	private void startUpload() {
		DirectoryListTask task = new DirectoryListTask(context, dirClient, user, handler);
		task.execute();
	}

	public interface SyncListener {
		void onUnknownError();

		void onSyncFinished();

		void onFilesLoaded(ArrayList<StereoImageItem> cloudItems);

		void onSyncFailed();

		void onFilesUpdated(ArrayList<StereoImageItem> cloudFiles);

		void onLoginRequired();
	}

	public class MessageHandler extends Handler {

		ArrayList<StereoImageItem> cloudFiles = null;

		@Override
		public void handleMessage(Message inputMessage) {
			switch (inputMessage.what) {
			case 0:
				// token check succeeded
				Cam3dApp.getInstance().setBusy(true);
				hideLoading(context);
				// Builds the cloud user from the stored login with a null cloud token; this
				// handler goes to the client manager for its later messages.
				user = new UserEntity();
				LoginInfo info = UserLoginManager.loadLoginInfo(context);
				if (info != null) {
					user.setClientId(info.getClientId());
					user.setSuperProjectId(info.getSuperProjectId());
					user.setId(info.getUserId());
					user.setToken(info.getToken());
					user.setCloudToken(null);
					session = CloudClientManager.getInstance(context, user, this);
					dirClient = session.getDirService();
				} else {
					hideLoading(context);
					ToastUtils.makeText(context, R.string.has_log_out, R.drawable.login_icon_cry, 1).show();
				}
				break;
			// Lists the directory with the dirClient obtained in case 0.
			case 101:
				hideLoading(context);
				Cam3dApp.getInstance().setBusy(true);
				startUpload();
				break;
			case 102:
				// request started
				showLoading(context);
				break;
			case 103:
				hideLoading(context);
				break;
			case 104:
				hideLoading(context);
				cloudFiles = (ArrayList<StereoImageItem>) inputMessage.obj;

				if (listener != null)
					listener.onFilesLoaded(cloudFiles);
				break;
			case 107:
				hideLoading(context);

				if (listener != null)
					listener.onSyncFinished();
				break;
			case 108:
				cloudFiles = (ArrayList<StereoImageItem>) inputMessage.obj;

				if (listener != null)
					listener.onFilesUpdated(cloudFiles);
				break;
			case 109:
				// no stored token
				hideLoading(context);
				Cam3dApp.getInstance().setBusy(false);

				if (listener != null)
					listener.onLoginRequired();
				break;
			// 110 clears busy before restarting, while 111 restarts with busy left as it is.
			case 110:
				Cam3dApp.getInstance().setBusy(false);
				startSync();
				break;
			case 111:
				startSync();
				break;
			case 200:
				// network error
				hideLoading(context);

				if (listener != null)
					listener.onSyncFailed();
				Cam3dApp.getInstance().setBusy(false);
				break;
			// Every unmatched code ends here, including server rtn values forwarded by
			// LoginManager; it logs the message object's text and reports an unknown error.
			default:
				hideLoading(context);
				Cam3dApp.getInstance().setBusy(false);

				log.log(inputMessage.obj.toString());

				if (listener != null)
					listener.onUnknownError();
				break;
			}
		}
	}

}
