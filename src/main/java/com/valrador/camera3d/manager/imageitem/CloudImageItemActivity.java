/*
 * Shows the user's cloud album as a grid with a select-and-delete mode. On create it checks the
 * network. When offline it runs CacheLoadTask. When online it lists the directory at once if the
 * app is busy and logged in, and otherwise starts the login flow. Every background task reports
 * back through ActivityHandler message codes, which build the cloud session, fill the grid and
 * apply deletions. The user, image list and Thrift clients are static so the preview activities
 * can read and change the same list, while selection lives in BitmapUtil.count and
 * BitmapUtil.fileTypes, keyed by cloud id strings.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.thrift.CacheLoadTask;
import com.valrador.camera3d.manager.thrift.CloudClientManager;
import com.valrador.camera3d.manager.thrift.DeleteFileTask;
import com.valrador.camera3d.manager.thrift.DirectoryListTask;
import com.valrador.camera3d.manager.thrift.ImageCloudDao;
import com.valrador.camera3d.manager.thrift.StereoImageItem;
import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.camera3d.widget.NoScrollGridView;
import com.valrador.loginsdk.api.LoginManager;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CloudImageItemActivity
 * @Description: 云端相册列表的Activity
 */
public class CloudImageItemActivity extends BaseActivity implements View.OnClickListener {
    private TextView deleteCountText;
    private BackView backView;
    private NoScrollGridView albumGrid;
    private ActivityHandler handler;
    /**
     * Flipped only by toggleEditMode; false means the normal browsing state with the bottom bar
     * hidden.
     */
    private boolean editMode = false;
    private ImageItemAdapter2 cloudAdapter = null;
    UploadFailDialog uploadFailDialog = null;
    ImageView deleteImage;
    /**
     * Guards showLoading/hideLoading so the loading dialog is never shown twice or dismissed when
     * not shown; it changes only on the main thread here.
     */
    boolean loadingShown = false;
    /**
     * Stays null until message 0 builds it from the login JSON; the list and delete tasks are
     * given this value.
     */
    public static UserEntity currentUser = null;
    RelativeLayout bottomContainer;
    /**
     * Shared with both preview activities, which remove items from it directly; null until message
     * 112 or 114 delivers a list.
     */
    public static List<StereoImageItem> cloudImages;
    public static DirAPIService.Client dirService;
    public static FileAPIService.Client fileService;
    public static CloudClientManager cloudSession;
    TextView noSourceText;

    /**
     * 初始化界面控件，然后检查网络与登录状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_image_item_cloud);
        initViews();
        // Runs after initViews because the tasks and LoginManager.init are handed the handler
        // created there.
        checkLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after a list has arrived; the preview activities may have
        // removed items from the shared list, so the grid is redrawn on return.
        if (null != cloudAdapter) {
            Log.e("BaseActivity", "onResume  cloudAdapter!=null");
            cloudAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    private void initViews() {
        deleteCountText = (TextView) findViewById(R.id.tv_delete_count);
        backView = (BackView) findViewById(R.id.back_area);
        albumGrid = (NoScrollGridView) findViewById(R.id.gv_image_album);
        deleteImage = (ImageView) findViewById(R.id.delImg);
        bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
        noSourceText = (TextView) findViewById(R.id.noSource);

        deleteCountText.setOnClickListener(this);
        backView.setOnClickListener(this);
        deleteImage.setOnClickListener(this);

        // Its confirm callback, fired by OK or Back, goes to CloudImageItemFinishListener.
        uploadFailDialog = new UploadFailDialog(this, R.style.MyDialog, new CloudImageItemFinishListener(this));
        handler = new ActivityHandler();
    }

    /**
     * @Description: 检查是否登录
     */
    private void checkLogin() {
        // 检查网络
        if (HttpUtil.getNetworkType(context) == -1) {
            // 未联网
            Cam3dApp.getInstance().setBusy(false);
            // No network: the busy flag is cleared and data comes from the local cache task
            // instead of the server.
            fetchUserInfo();
        } else {
            // Message 101 sets busy to true just before the first listing, so a later create with
            // a live login skips LoginManager.init and lists directly.
            if (Cam3dApp.getInstance().isBusy() && LoginManager.isLoggedIn(this)) {
                loadCloudImages();
            } else {
                // 未登录
                LoginManager.init(this, handler);
            }
        }
    }

    // 显示联网失败提示
    private void showConnectFailed() {
        if (!isFinishing()) {
            // Dialogs must be touched on the main thread; calls from a worker thread are posted to
            // the main looper instead.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                uploadFailDialog.show();
                // setMessage has to follow show(), because the dialog's text view is only created
                // in its onCreate, which runs on the first show.
                uploadFailDialog.setMessage(R.string.connect_failed);
            } else {
                new Handler(getMainLooper()).post(new CloudImageItemConnectFailTask(this));
            }
        }
    }

    /**
     * Builds a fresh adapter for each delivered list, so any earlier adapter is dropped; the
     * selection listener is attached afterwards.
     */
    private void setupAdapter(List<StereoImageItem> ilist) {
        cloudAdapter = new ImageItemAdapter2(this, ilist);
        albumGrid.setAdapter(cloudAdapter);
        cloudAdapter.notifyDataSetChanged();
        updateEmptyView();
        cloudAdapter.setSelectionListener(new CloudImageItemSelectedCountListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_area:
            finish();
            break;
        case R.id.delImg:
            deleteSelected();
            break;
        case R.id.tv_delete_count:
            toggleEditMode();
            break;
        default:
            break;
        }
    }

    private void showLoading(Context context1) {
        // Off the main thread it only posts ShowCloudImageItemLoadingTask; loadingShown is set
        // here only on the main-thread path.
        if (!isFinishing() && !loadingShown) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                LoadingDialog.showLoading(context1, EffectResources.LOADING_RES, false);
                loadingShown = true;
            } else {
                new Handler(context1.getMainLooper()).post(new ShowCloudImageItemLoadingTask(this, context1));
            }
        }
    }

    private void hideLoading(Context context1) {
        if (!isFinishing() && loadingShown) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                LoadingDialog.dismissLoading();
                loadingShown = false;
            } else {
                new Handler(context1.getMainLooper()).post(new HideCloudImageItemLoadingTask(this));
            }
        }
    }

    /**
     * 请求获取云端图片列表
     */
    private void loadCloudImages() {
        // Uses the static dirService and currentUser filled in by message 0; the handler receives
        // the result as code 112.
        new DirectoryListTask(context, dirService, currentUser, handler).execute();
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo() {
        // Called only on the offline path; its result comes back through the same handler.
        new CacheLoadTask(context, handler).execute();
    }

    /**
     * 删除选择的照片
     */
    private void deleteSelected() {
        // The request carries the map's values, while removeDeletedImages later matches the map's
        // keys against cloud ids.
        List<String> deleteImages = new ArrayList<String>();
        for (String key : BitmapUtil.fileTypes.keySet()) {
            deleteImages.add(BitmapUtil.fileTypes.get(key));
        }
        new DeleteFileTask(this.context, deleteImages, fileService, currentUser, handler).execute();
    }

    /**
     * 删除本地已删除的照片
     */
    private void removeDeletedImages() {
        // For each selected key, scans the whole list and removes every item whose cloudId string
        // matches, deleting its database row first. Example: keys {"5"}, cloudIds [3, 5, 7] → j =
        // 1 matches → list becomes [3, 7].
        for (String key : BitmapUtil.fileTypes.keySet()) {
            for (int j = 0; j < cloudImages.size(); j++) {
                if (key.equals(cloudImages.get(j).cloudId + "")) {
                    // 删除数据库记录
                    ImageCloudDao.getInstance(this).deleteByCloudId(cloudImages.get(j).cloudId);
                    cloudImages.remove(j);
                }
            }
        }
        // The DAO is closed once, after all rows are deleted.
        ImageCloudDao.getInstance(this).close();
        cloudAdapter.notifyDataSetChanged();
        updateEmptyView();
        // Called with editMode still set, this leaves edit mode and clears the selection maps and
        // highlights.
        toggleEditMode();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Leaving edit mode resets all selection state; entering it shows the delete bar. editMode is
     * flipped only at the end, so each branch reads the old value.
     */
    private void toggleEditMode() {
        if (editMode) {
            // 退出编辑模式
            if (BitmapUtil.count > 0) { // 清空所有选项
                for (StereoImageItem item : cloudImages) {
                    if (item.selected) {
                        item.selected = false;
                    }
                }
                if (cloudAdapter != null) {
                    // Pending adapter tasks are cancelled before the list is handed back, so old
                    // work does not redraw cells with stale state.
                    cloudAdapter.cancelTasks();
                    cloudAdapter.setItems(cloudImages);
                }
                // getChildAt counts from the first visible row, so i runs from 0 to last - first.
                // Example: first 8, last 15 → children 0..7.
                int first = albumGrid.getFirstVisiblePosition();
                int last = albumGrid.getLastVisiblePosition();
                for (int i = 0; i <= last - first; i++) {
                    View view = albumGrid.getChildAt(i);
                    if (null != view) {
                        ImageItemAdapter2.ViewHolder holder = (ImageItemAdapter2.ViewHolder) view.getTag();
                        // Visible cells are reset to the blank background right away, because they
                        // would otherwise keep the selected frame until they are rebound.
                        holder.layout.setBackgroundResource(R.drawable.shape_blank);
                        view.invalidate();
                    }
                }
                // The shared counters are cleared only after the loops, which do not read them.
                BitmapUtil.count = 0;
                BitmapUtil.fileTypes.clear();
            }
            deleteCountText.setText(getResources().getString(R.string.select));
            bottomContainer.setVisibility(View.INVISIBLE);

        } else {
            // 向编辑模式转换
            deleteCountText.setText(getResources().getString(R.string.cancel));
            bottomContainer.setVisibility(View.VISIBLE);
            // The delete button starts disabled each time edit mode is entered.
            deleteImage.setEnabled(false);
        }
        editMode = !editMode;
    }

    /**
     * Acts only on an empty list: it disables the select toggle, half-fades it and swaps the grid
     * for the no-content text; it never shows the grid again.
     */
    private void updateEmptyView() {
        if (cloudImages.size() == 0) {
            deleteCountText.setEnabled(false);
            deleteCountText.setAlpha(0.5f);
            albumGrid.setVisibility(View.GONE);
            noSourceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on the main thread in initViews, so every message is handled on the main looper and
     * may touch views directly.
     */
    public class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:// 返回登录信息
                DebugLog.logDebug("BaseActivity", "Constants.RTN_CODE_OK   " + msg.obj.toString());
                // msg.obj must be a JSON string with a top-level "token" and a "userInfo" object
                // holding "userid".
                JSONObject json = JSONObject.parseObject(msg.obj.toString());
                currentUser = new UserEntity();
                currentUser.setId(json.getJSONObject("userInfo").getIntValue("userid"));
                currentUser.setToken(json.getString("token"));
                // The session is given this handler, so its results come back through the same
                // switch.
                cloudSession = CloudClientManager.getInstance(context, currentUser, this, true);
                cloudSession.isConnected();
                dirService = cloudSession.getDirService();
                fileService = cloudSession.getFileService();
                break;
            case 112:// 获取成功
                hideLoading(CloudImageItemActivity.this);
                // msg.obj must be an ArrayList of StereoImageItem; it replaces the shared static
                // list.
                cloudImages = (ArrayList<StereoImageItem>) msg.obj;
                setupAdapter(cloudImages);
                Log.e("BaseActivity", "list size ::" + cloudImages.size());
                break;

            case 113:// 删除成功
                removeDeletedImages();
                break;
            case 101:
                hideLoading(CloudImageItemActivity.this);
                // Sets the busy flag that checkLogin reads on later creates, then requests the
                // directory list.
                Cam3dApp.getInstance().setBusy(true);
                loadCloudImages();
                break;
            case 103:
                hideLoading(CloudImageItemActivity.this);
                break;
            case 114:
                hideLoading(CloudImageItemActivity.this);
                // Same handling as 112, for the list delivered with code 114.
                cloudImages = (ArrayList<StereoImageItem>) msg.obj;
                setupAdapter(cloudImages);
                break;
            case 100:
                finish();
                break;
            // Codes 102 and 293 are ignored on purpose, so they do not fall into the default error
            // toast.
            case 102:
            case 293:
                break;
            // Code 200 closes the loading dialog and shows the connect-failed dialog.
            case 200:
                hideLoading(CloudImageItemActivity.this);
                showConnectFailed();
                break;
            case 292:
                showLoading(CloudImageItemActivity.this);
                break;
            // Any other code closes the loading dialog and shows the generic connect-failed toast.
            default:
                hideLoading(CloudImageItemActivity.this);
                ToastUtils.makeText(context, getResources().getString(R.string.connect_failed), R.drawable.login_icon_cry,
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
