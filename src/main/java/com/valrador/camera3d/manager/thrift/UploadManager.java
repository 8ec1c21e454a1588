/*
 * Drives the upload of gallery images to the cloud service from an Activity. startUpload checks
 * the network, then either starts the login, whose result arrives as message 0 on UploadHandler,
 * or uploads straight away. Message 0 builds a user and calls CloudClientManager.getInstance with
 * relogin, whose ConnectTask messages show and hide the loading dialog and, on 101, start
 * uploadFiles. uploadFiles fills the shared files list and hands it to UploadTask together with
 * the file service client, the user data and the app id. The dialog helpers run directly on the
 * main thread or post the Task classes to it.
 */
package com.valrador.camera3d.manager.thrift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.album.GalleryBottomBar;
import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.ItemInfo;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.util.FileUtils;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.loginsdk.api.LoginManager;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadManager {

    private final String LOG_TAG = "UpLoad";

    private UserEntity user;
    /**
     * Must be an Activity: the dialog helpers cast it to check isFinishing and openFailActivity
     * starts a screen from it.
     */
    Context context;

    private Handler handler;
    /**
     * Records whether this manager has shown the loading dialog, so that a show or a hide only
     * acts when the state actually changes.
     */
    boolean loadingShown;

    /**
     * Rebuilt by the collect methods and passed to UploadTask and to the failure screen; it is
     * cleared after message 104.
     */
    private List<ItemInfo> files;

    GalleryBottomBar.BottomBarListener listener;

    public UploadManager(Context context, GalleryBottomBar.BottomBarListener listener) {
        this.context = context;

        initHandler();

        loadingShown = false;
        this.listener = listener;

        files = new ArrayList<ItemInfo>();
    }


    /**
     * handler is created only when the constructor runs on the main thread; otherwise it stays
     * null.
     */
    private void initHandler() {
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper()) {
            handler = new UploadHandler();
        }
    }

    public class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // login succeeded
                	// msg.obj is read as a JSON string with a top-level token and a userInfo
                	// object holding userid. The user built from it goes to a forced relogin,
                	// whose messages come back to this handler.
                	DebugLog.logDebug(LOG_TAG, "Constants.RTN_CODE_OK   "+msg.obj.toString());
                	JSONObject result = JSONObject.parseObject(msg.obj.toString());
                	user = new UserEntity();
                	user.setId(result.getJSONObject("userInfo").getIntValue("userid"));
                	user.setToken(result.getString("token"));
                	user.setClientId(CloudClientManager.CLIENT_ID);
                    user.setSuperProjectId(CloudClientManager.PROJECT_ID);
                    CloudClientManager.getInstance(context, user, this, true).isConnected();
                    break;
                case 105: // some files failed to upload
                    Cam3dApp.getInstance().setBusy(false);
                    openFailActivity();
                    break;
                case 103: // loading done
                    hideLoading(context);
                    break;
                case 200: // connecting failed
                    hideLoading(context);
                    showConnectFailed();
                    break;
                case 101: // connected
                    hideLoading(context);
                    // Marks the app busy, so a later startUpload goes straight to uploadFiles
                    // while the user is still logged in.
                    Cam3dApp.getInstance().setBusy(true);
                    uploadFiles();
                    break;
                case 100:
                    break;
                case 102: // start loading
                    showLoading(context);
                    break;
                case 104: // upload done
                    hideLoading(context);
                    // The list is cleared only here, so after message 105 it still holds the files
                    // for the failure screen.
                    files.clear();
                    showResult(true);
                    break;
                case 292:
                    showLoading(context);
                    break;
                case 293:
                    hideLoading(context);
                    break;
                default:
                    // Any code not listed here shows msg.obj as toast text.
                    ToastUtils.makeText(context, msg.obj.toString(), R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    public void startUpload() {
    	// A network type of -1 takes the failure path: busy is cleared and the connect-failed
    	// dialog is shown without contacting the server.
    	if(HttpUtil.getNetworkType(context) == -1){
    		Cam3dApp.getInstance().setBusy(false);
    		showConnectFailed();
    	}else{
    	    // Example: busy and logged in goes straight to uploadFiles; not busy, or not logged
    	    // in, goes through LoginManager and message 0 first.
    	    if (!Cam3dApp.getInstance().isBusy() || !LoginManager.isLoggedIn(context)) {
                LoginManager.init(context, handler);
            } else {
                uploadFiles();
            }
    	}
    }

    /**
     * Skipped once the activity is finishing; from a background thread, the dialog is posted to
     * the main looper, because views may only be touched on the main thread.
     */
    private void showConnectFailed() {
        if (!((Activity) context).isFinishing()) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                Handler handler1 = new Handler(Looper.getMainLooper());
                handler1.post(new ShowConnectFailedTask(this));
            } else {
                new ShowConnectFailedTask(this).run();
            }
        }
    }

    /**
     * The argument supplies the dialog's context while the field is used for the finishing check;
     * loadingShown stops a second dialog from opening on the main thread.
     */
    private void showLoading(Context context) {
        if (!((Activity) this.context).isFinishing() && !loadingShown) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                LoadingDialog.show(context, EffectResources.LOADING_RES, false);
                loadingShown = true;
            } else {
                Handler handler1 = new Handler(context.getMainLooper());
                handler1.post(new ShowLoadingTask(this, context));
            }
        }
    }

    /**
     * Does nothing unless this manager showed the dialog, so a hide after 103, 101, 104 or 200
     * does nothing when no dialog is open.
     */
    private void hideLoading(Context context) {
        if (!((Activity) this.context).isFinishing() && loadingShown) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                LoadingDialog.dismiss();
                loadingShown = false;
            } else {
                Handler handler1 = new Handler(context.getMainLooper());
                handler1.post(new DismissLoadingTask(this));
            }
        }
    }

    /**
     * Rebuilds files from every image in BitmapUtil.albums whose checked flag is false, with the
     * file name as url and the full path as path, and returns true if at least one was added. With
     * no albums it returns false without clearing the list; with albums but no unchecked images it
     * clears the list and returns false.
     */
    private boolean collectFolderFiles() {
        boolean bRet = false;

        if (BitmapUtil.albums.size() <= 0) {
            return false;
        }
        files.clear();

        for (ImageList album : BitmapUtil.albums) {
            List<StereoImageItem> imageTemp = album.images;
            for (StereoImageItem image : imageTemp) {
                if (!image.checked) {
                    String path = image.imagePath;
                    bRet = true;
                    File file = new File(path);
                    ItemInfo info = new ItemInfo();
                    info.setTitle("");
                    info.setUrl(file.getName());
                    info.setCount(0);
                    info.setPath(path);
                    files.add(info);
                }
            }
        }

        return bRet;
    }

    /**
     * Used only when the album pass found nothing: it takes the keys of BitmapUtil.fileTypes whose
     * extension matches jps in any case, so a/b.JPS qualifies and a/b.jpg does not. The list is
     * cleared whenever the map has entries, before any key is checked.
     */
    private boolean collectJpsFiles() {
        boolean bRet = false;

        if (BitmapUtil.fileTypes.size() == 0) {
            return false;
        }

        Iterator<Map.Entry<String, String>> it = BitmapUtil.fileTypes.entrySet().iterator();
        if (it.hasNext()) {
            files.clear();
        }
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String name = entry.getKey();
            String extension = FileUtils.getFileExtension(name);
            if (extension.equalsIgnoreCase("jps")) {
                bRet = true;
                File file = new File(name);
                ItemInfo info = new ItemInfo();
                info.setTitle("");
                info.setUrl(file.getName());
                info.setCount(0);
                info.setPath(name);
                files.add(info);
            }
        }
        return bRet;
    }

    /**
     * Runs only if one of the collect methods found files. Each getInstance call here passes
     * relogin false, so it starts a connect only when the transport is not open, and the first
     * call, with a null user, keeps the stored user. getAppId may block this thread for up to a
     * second.
     */
    private void uploadFiles() {
        if (collectFolderFiles() || collectJpsFiles()) {
            user = CloudClientManager.getInstance(context, null, handler, false).getUserEntity();
            FileAPIService.Client fileService = CloudClientManager.getInstance(context, user, handler, false).getFileService();
            UserDataEntity userData = CloudClientManager.getInstance(context, user, handler, false).getUserData();
            int appId = CloudClientManager.getInstance(context, user, handler, false).getAppId();
            new UploadTask(context, fileService, userData, user, appId, handler, files.size()).execute(files);

        }
    }

    /**
     * Confirming the dialog tells the listener the upload finished; off the main thread,
     * ShowResultTask builds the same dialog.
     */
    private void showResult(boolean bSuccess) {
        if (!((Activity) context).isFinishing()) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                UploadFailDialog dialog = new UploadFailDialog(context, R.style.MyDialog, new UploadFailDialog.Callback() {

                    @Override
                    public void onConfirm() {
                        if (listener != null) {
                            listener.onUploadFinished();
                        }
                    }
                });
                dialog.show();
                if (bSuccess) {
                    dialog.setMessage(R.string.upload_success);
                } else {
                    dialog.setMessage(R.string.update_failed);
                }
            } else {
                Handler handler1 = new Handler(Looper.getMainLooper());
                handler1.post(new ShowResultTask(this, bSuccess));
            }
        }
    }

    /**
     * files is created as an ArrayList, which implements Serializable, so it can be passed as the
     * extra. The listener is told the upload finished right after the failure screen is launched.
     */
    private void openFailActivity() {
        Intent intent = new Intent(context, UploadFailActivity.class);
        intent.putExtra("stereolist", (Serializable) files);
        context.startActivity(intent);

        if (listener != null) {
            listener.onUploadFinished();
        }
    }
}
