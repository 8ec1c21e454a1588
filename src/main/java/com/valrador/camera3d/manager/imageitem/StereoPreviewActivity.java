/*
 * Shows a list of stereo images or videos one at a time in a landscape PhotoView. It offers
 * previous and next navigation and actions to play, edit, save, view in VR and upload the current
 * item. The list comes from the intent or from the shared BitmapUtil.items list, and position
 * indexes into it; each load runs a LoadImageTask that decodes and shrinks the bitmap off the main
 * thread and passes it to a callback bound to this activity. Lifecycle methods turn 3D rendering
 * on for 3D phones while resumed and off while paused, and the first onResume starts the first
 * load. Uploading goes through the login SDK and the cloud client, whose results come back as
 * numbered messages to UploadHandler, which drives the progressShowing flag, the dialogs and the
 * app-wide busy flag.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.manager.thrift.CloudClientManager;
import com.valrador.camera3d.manager.thrift.UploadTask;
import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.camera3d.model.ItemInfo;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.photoeditor.PhotoView;
import com.valrador.camera3d.photoeditor.TextureHolder;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.DeviceUtil;
import com.valrador.camera3d.util.DisplayUtil;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.util.ExternalPlayerLauncher;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.util.ShareHelper;
import com.valrador.camera3d.vrmode.VrImageViewActivity;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.loginsdk.api.LoginManager;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.a_2;

/**
 * One onClick method serves every button; it branches on the clicked view's id, so a new control
 * needs both a listener registration in onCreate and a case in onClick.
 */
public class StereoPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decoded bitmaps reach this view only through runnables placed on its queue; its photo
     * listener is attached only on 3D phones.
     */
    PhotoView pictureView = null;
    TextureHolder editorHelper = null;

    private LinearLayout previousLayout = null;
    private LinearLayout nextLayout = null;

    private ImageView backButton = null;
    ImageView playButton = null;
    private ImageView editButton = null;
    private ImageView vrButton = null;
    private ImageView saveButton = null;
    ImageView uploadButton = null;
    private ImageView moreButton = null;
    /**
     * Created once in onCreate and reused for both the connection error and the upload success
     * messages, while a failed upload builds a fresh dialog each time.
     */
    UploadFailDialog progressDialog = null;
    /**
     * True means the controls are currently hidden: onCreate hides them and sets it true, and a
     * tap on the picture shows the controls when it is true and then flips it to false.
     */
    boolean controlsVisible = true;

    private boolean loaded = true;
    /**
     * Either the serialized list from the "imagelist" extra or the shared BitmapUtil.items list;
     * every action reads the current item as images.get(position).
     */
    List<StereoImageItem> images = null;

    /**
     * Valid only from 0 to images.size() - 1; onResume finishes the activity when it is at or past
     * the end, and showNext and showPrevious move it only inside that range.
     */
    int position = 0;
    private final int defaultMode = 1;
    private final int fallbackMode = 2;
    /**
     * Mirrors whether the loading dialog is up, so that show and hide calls from several paths are
     * not repeated; every show and hide in this class goes through this flag.
     */
    boolean progressShowing = false;
    /**
     * The first onResume loads the current image and clears this flag; later resumes skip the load
     * and only act on pendingFinish.
     */
    private boolean firstResume = true;
    protected final String tag = "StereoPreviewActivity";

    /**
     * The save and VR buttons act only when this bitmap is non-null and show a toast otherwise.
     */
    Bitmap currentBitmap = null;
    Bitmap previewBitmap = null;
    Bitmap lastBitmap = null;
    boolean isRecommendFolder;
    private boolean rendering;

    private MediaObserver mediaObserver;
    /**
     * Set when the editor is launched; on the next resume with pendingFinish set, a true value is
     * cleared instead of finishing the activity.
     */
    boolean returnedFromEditor = false;
    /**
     * Read and cleared in onResume: when true on a later resume, the activity finishes unless it
     * is coming back from the editor. onCreate and onPause when finishing reset it to false.
     */
    private boolean pendingFinish;
    private LinearLayout shareContainer = null;
    Toast toast;
    ShareHelper storageHelper;
    TextView guideText;
    /**
     * Receives the login result and every upload progress and result message; it is passed both to
     * LoginManager.init and to the cloud client and upload task.
     */
    private UploadHandler uploadHandler = new UploadHandler();
    private UserEntity user = null;
    private CloudClientManager cloudManager;
    final Handler mainHandler = new StereoPreviewHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, otherwise Android throws, so
        // this runs before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_stereo_preview);

        // The preview is locked to landscape; stereo images are laid out side by side.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        DebugLog.logDebug(tag, "onCreate");
        storageHelper = new ShareHelper(this);
        pictureView = (PhotoView) findViewById(R.id.pictureview);
        // Only 3D phones get the photo view listener, which matches the 3D enable and disable
        // calls in the lifecycle methods.
        if (Cam3dApp.getInstance().is3dPhone()) {
            pictureView.setPhotoViewListener(new StereoPreviewPhotoViewListener(StereoPreviewActivity.this));
        }

        previousLayout = (LinearLayout) findViewById(R.id.previous);
        nextLayout = (LinearLayout) findViewById(R.id.next);

        backButton = (ImageView) findViewById(R.id.back);
        playButton = (ImageView) findViewById(R.id.iv_video_paly);
        playButton.setOnClickListener(this);
        editButton = (ImageView) findViewById(R.id.edit);
        editButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.single_save);
        saveButton.setOnClickListener(this);
        vrButton = (ImageView) findViewById(R.id.vr_show);
        vrButton.setOnClickListener(this);
        guideText = (TextView) findViewById(R.id.guide_3d);

        uploadButton = (ImageView) findViewById(R.id.single_upload);
        uploadButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setOnClickListener(this);

        previousLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        // Passing null as the third argument gives a dialog whose message is set later through
        // setMessage after show().
        progressDialog = new UploadFailDialog(this, R.style.MyDialog, null);

        shareContainer = (LinearLayout) findViewById(R.id.share_container);
        shareContainer.setVisibility(View.GONE);

        // A serialized list in the intent takes priority; without it the activity falls back to
        // the list held in BitmapUtil.items.
        Object obj = getIntent().getSerializableExtra("imagelist");

        if (obj != null) {
            images = (ArrayList<StereoImageItem>) obj;
        } else {
            images = BitmapUtil.items;
        }

        Intent intent = getIntent();
        // The extra key is spelled "isRecomendFolder" and must match the sender exactly, or the
        // flag stays false.
        isRecommendFolder = intent.getBooleanExtra("isRecomendFolder", false);
        Intent intentTmp = getIntent();
        position = intentTmp.getIntExtra("position", 0);
        if (isRecommendFolder) {
            // The "position" extra is applied first, so the guide text shows the uploader of the
            // item that is opened. It throws if the list is empty.
            guideText.setText(images.get(position).name + "   上传");
        }

        // The screen starts with every control hidden, and controlsVisible = true makes the first
        // tap on the picture show them.
        hideControls();
        controlsVisible = true;
        editorHelper = null;

        // The observer's handler is given this activity; its observers are unregistered in onPause
        // once the activity is finishing.
        mediaObserver = new MediaObserver(this, new StereoPreviewHandler2(this));
        pendingFinish = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.logDebug(tag, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: continuous rendering with 3D runs only while the activity is
        // resumed.
        if (Cam3dApp.getInstance().is3dPhone()) {
            pictureView.enable3D();
            pictureView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
        // A missing list or an index past its end ends the activity before anything is loaded. For
        // example, position 3 with a list of 3 items finishes here.
        if (images == null || position >= images.size()) {
            finish();
            return;
        } else {
            String path = images.get(position).imagePath;
            if (path.contains("http://") || path.contains("https://")) {
                isNetworkUrl = true;
            }
            // A local path whose file is gone finishes the activity; remote paths skip the
            // existence check.
            if (!new File(path).exists() && !isNetworkUrl) {
                finish();
                return;
            }
        }
        // On a 3D phone the dialog is shown here first; the showProgress inside loadImage then
        // returns early because progressShowing is already true.
        if (Cam3dApp.getInstance().is3dPhone() && firstResume) {
            showProgress();
        }
        // Only the first resume loads. A later resume with pendingFinish set finishes the
        // activity, unless the editor was launched, in which case it just clears
        // returnedFromEditor and stays open.
        if (firstResume) {
            firstResume = false;
            loadImage(images.get(position));
        } else {
            if (pendingFinish) {
                pendingFinish = false;
                if (!returnedFromEditor) {
                    finish();
                } else {
                    returnedFromEditor = false;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.logDebug(tag, "onPause");
        // Stops continuous 3D drawing while paused; onResume restores it.
        if (Cam3dApp.getInstance().is3dPhone()) {
            pictureView.disable3D();
            pictureView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        // The loading dialog is dismissed on every pause so it does not stay up over another
        // activity or a finishing window.
        if (progressShowing) {
            hideProgress();
        }
        // Only when the activity is really closing: observers are unregistered and queued work on
        // the picture view is dropped before the release runnable is queued, so no pending bitmap
        // update runs after the release.
        if (isFinishing()) {
            mediaObserver.unregisterObservers();
            pendingFinish = false;
            pictureView.clearRunnables();
            pictureView.queueRunnable(new StereoPreviewReleaseBitmapRunnable(StereoPreviewActivity.this));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DebugLog.logDebug(tag, "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.logDebug(tag, "onStop");
        // The view's device state is switched off only when the app as a whole has left the
        // foreground, not when another activity of the app covers this one.
        if (!isAppInForeground()) {
            pictureView.setDeviceState(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.logDebug(tag, "onDestroy");
    }

    /**
     * The rendering flag makes repeated calls harmless: two calls in a row enable 3D once.
     * onResume and onPause switch 3D directly and do not touch this flag.
     */
    public void startRendering() {
        if (!rendering) {
            rendering = true;
            if (Cam3dApp.getInstance().is3dPhone()) {
                pictureView.enable3D();
                pictureView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        }
    }

    /**
     * Counterpart of startRendering; it does nothing unless startRendering ran since the last
     * stop.
     */
    public void stopRendering() {
        if (rendering) {
            rendering = false;
            if (Cam3dApp.getInstance().is3dPhone()) {
                pictureView.disable3D();
                pictureView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }
    }

    /**
     * A null bitmap only shows the load failure toast; otherwise the bitmap is handed to the view
     * through a queued runnable rather than set directly.
     */
    public void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.stereo_file_fail), Toast.LENGTH_SHORT).show();
        } else {
            pictureView.queueRunnable(new StereoPreviewSetBitmapRunnable(this, bitmap));
        }
    }

    /**
     * Each call creates a new task, so switching images quickly can leave several tasks running,
     * each reporting to its own callback.
     */
    void loadImage(StereoImageItem itemPath) {
        String path = itemPath.imagePath;
        // Local items need an existing file; remote ones rely on the isNetworkUrl flag computed in
        // onResume.
        if (path != null && (new File(path).exists() || isNetworkUrl)) {
            showProgress();
            StereoPreviewImageLoadCallback callback = new StereoPreviewImageLoadCallback(this);
            final LoadImageTask task = new LoadImageTask(this, callback);
            int width = DeviceUtil.getScreenWidth(this);
            int height = DeviceUtil.getScreenHeight(this);
            // setMaxSize writes static fields shared by all LoadImageTask instances. For example,
            // on a 1920x1080 screen every later task limits images to 1920x1080 instead of the
            // 1280x960 default.
            task.setMaxSize(width, height);
            task.execute(itemPath);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; unknown ids fall to the default branch and do
        // nothing.
        switch (v.getId()) {
            case R.id.back:
                exitPreview();
                break;

            case R.id.pictureview:
                // Toggles the controls; showControls also sets the previous and next buttons from
                // the current position.
                if (controlsVisible) {
                    showControls();
                    controlsVisible = false;
                } else {
                    hideControls();
                    controlsVisible = true;
                }
                break;
            case R.id.previous:
                playButton.setVisibility(View.INVISIBLE);
                showPrevious();
                break;

            case R.id.next:
                playButton.setVisibility(View.INVISIBLE);
                showNext();
                break;

            // The external launcher is tried first; only when it returns false does playVideo open
            // the file with a generic video viewer.
            case R.id.iv_video_paly:
                String path = images.get(position).imagePath;
                if (!ExternalPlayerLauncher.launchExternalPlayer(this, path)) {
                    playVideo(path, this);
                }
                break;
            case R.id.edit:

                Intent intent = new Intent(this, PhotoEditorActivity.class);
                intent.putExtra("PIC_PATH", images.get(position).imagePath);
                this.startActivity(intent);
                // Set after starting the editor so that the next onResume with pendingFinish keeps
                // this activity open.
                returnedFromEditor = true;
                break;

            case R.id.more:
                showPopupMenu(moreButton);
                break;
            // This path always saves as 3D, so the file goes to the stereo directory with a ".jps"
            // name taken from the current item's path.
            case R.id.single_save:
                if (currentBitmap != null) {
                    saveBitmap(currentBitmap, true, images.get(position).imagePath);
                } else {
                    Toast.makeText(this, "图片为空，不能保存！", Toast.LENGTH_SHORT).show();
                }
                break;
            // A network type of -1 clears the busy flag and shows the connection error. With the
            // busy flag set and a logged-in user, the upload starts at once. In every other case
            // LoginManager.init runs with uploadHandler, whose message 101 later sets busy and
            // starts the upload.
            case R.id.single_upload:
                int networkType = HttpUtil.getNetworkType(context);
                if (networkType == -1) {
                    Cam3dApp.getInstance().setBusy(false);
                    showConnectError();
                } else if (Cam3dApp.getInstance().isBusy()) {
                    if (LoginManager.isLoggedIn(this)) {
                        uploadPhoto();
                    } else {
                        LoginManager.init(this, uploadHandler);
                    }
                } else {
                    LoginManager.init(this, uploadHandler);

                }
                break;
            // Only the path of the current item is passed to the VR activity; the loaded bitmap is
            // used just as a check that something was decoded.
            case R.id.vr_show:
                if (currentBitmap != null) {
                    Intent intent_vr = new Intent(this, VrImageViewActivity.class);
                    intent_vr.putExtra("PIC_PATH", images.get(position).imagePath);
                    this.startActivity(intent_vr);
                } else {
                    Toast.makeText(this, "图片为空，不能查看！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds the target name and directory, then skips the work if that file already exists. For
     * example, "/dcim/pic.jpg" in 3D mode becomes "pic.jps" in the stereo save directory.
     */
    private void saveBitmap(Bitmap bitmap, boolean is3D, String path) {
        // A null bitmap is only logged; the method still goes on and passes it along.
        if (bitmap == null) {
            DebugLog.logDebug(tag, "savePic bmp is null");
        }

        String saveDir = "";
        String fileName = "";
        if (is3D) {
            // The name is the text between the last "/" and the last "."; a path with no "." (or a
            // "." only before the last "/") makes substring throw StringIndexOutOfBoundsException.
            fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            fileName += ".jps";
            saveDir = FileUtils.STEREO_SAVE_DIR;
        } else {
            fileName = DisplayUtil.createFileName() + ".jpg";
            saveDir = FileUtils.PHOTO_SAVE_DIR;
        }

        String qImgPath = saveDir + "/" + fileName;
        DebugLog.logDebug(tag, " save pic path = " + qImgPath);
        // This check uses the util FileUtils class, while the directories come from the common
        // FileUtils class; when the file exists only a toast is shown and nothing is written.
        if (com.valrador.camera3d.util.FileUtils.fileExists(qImgPath)) {
            Toast.makeText(this, "图片已保存到本地相册!", Toast.LENGTH_SHORT).show();
        } else {
            // The loading dialog is shown first, then the bitmap, directory, file name and a
            // callback holding this activity are handed to a_2's a method.
            a_2 gpuImageSaver = new a_2(this);
            LoadingDialog.showLoading(this, EffectResources.LOADING_RES, false);

            gpuImageSaver.a(bitmap, saveDir, fileName, new StereoPreviewSaveCallback(this));
        }
    }

    /**
     * The menu's item clicks go to a listener that holds this activity, so the menu actions work
     * on its current state.
     */
    private void showPopupMenu(View view) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(this, view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.popmenu, popupMenu.getMenu());
        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new StereoPreviewMenuItemClickListener(StereoPreviewActivity.this));
        popupMenu.show();
    }

    /**
     * Fits the bitmap inside the screen while keeping its aspect ratio. For example, 4000x3000 on
     * a 1920x1080 screen gives scales 0.48 and 0.36, takes 0.36 and yields 1440x1080. A bitmap
     * that already fits is returned unchanged, and an input that was scaled is not recycled here.
     */
    Bitmap scaleToScreen(Bitmap bitmap) {
        int maxWidth, maxHeight;
        maxWidth = DeviceUtil.getScreenWidth(this);
        maxHeight = DeviceUtil.getScreenHeight(this);
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            final float widthScale = ((float) maxWidth) / bitmap.getWidth();
            final float heightScale = ((float) maxHeight) / bitmap.getHeight();
            // Taking the smaller scale keeps both sides within the limit.
            final float scale = Math.min(widthScale, heightScale);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        return bitmap;
    }

    /**
     * Sets the controls from the current position: a single item hides both arrows, the last item
     * hides next, and the first hides previous. For example, with 5 items and position 4 only
     * previous is shown.
     */
    final void showControls() {
        if (images.size() == 1) {
            nextLayout.setVisibility(View.INVISIBLE);
            previousLayout.setVisibility(View.INVISIBLE);
        } else {
            // The last-item test runs before the position == 0 test, so with a list of one item
            // this is reached only through the size check above.
            if (position >= images.size() - 1) {
                nextLayout.setVisibility(View.INVISIBLE);
                previousLayout.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                previousLayout.setVisibility(View.INVISIBLE);
                nextLayout.setVisibility(View.VISIBLE);
            } else {
                nextLayout.setVisibility(View.VISIBLE);
                previousLayout.setVisibility(View.VISIBLE);
            }

        }

        backButton.setVisibility(View.VISIBLE);
        if (images.get(position).checked) {
            editButton.setVisibility(View.INVISIBLE);
        }

        if (images.get(position).checked) {
            uploadButton.setVisibility(View.INVISIBLE);
        }

        if (isRecommendFolder) {
            guideText.setVisibility(View.VISIBLE);
        }

        // VR and back are shown for every item; edit and upload end up hidden in every case. Save
        // is shown only for remote items, which get no more menu.
        vrButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);
        if (isNetworkUrl) {
            saveButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Moves forward only when a next item exists. A remote list with no active network shows a
     * toast and leaves position unchanged.
     */
    private void showNext() {
        if (position < images.size() - 1) {
            if (HttpUtil.getActiveNetworkType(this) == -1 && isNetworkUrl) {
                Toast.makeText(this, "网络不可用，请检查网络连接！", Toast.LENGTH_SHORT).show();
            } else {
                // position is advanced before loading, so the load and the later callback work on
                // the new item.
                position++;
                showProgress();
                loadImage(images.get(position));
            }
        }
    }

    /**
     * Mirror of showNext; the progress dialog comes from loadImage's own showProgress call.
     */
    private void showPrevious() {
        if (position > 0) {
            if (HttpUtil.getActiveNetworkType(this) == -1 && isNetworkUrl) {
                Toast.makeText(this, "网络不可用，请检查网络连接！", Toast.LENGTH_SHORT).show();
            } else {
                position--;
                loadImage(images.get(position));
            }
        }
    }

    /**
     * INVISIBLE keeps each control's layout space, so the picture does not shift when the controls
     * appear or disappear.
     */
    private void hideControls() {
        previousLayout.setVisibility(View.INVISIBLE);
        nextLayout.setVisibility(View.INVISIBLE);

        backButton.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);
        vrButton.setVisibility(View.INVISIBLE);
        guideText.setVisibility(View.INVISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);
        moreButton.setVisibility(View.INVISIBLE);
    }

    private void exitPreview() {
        this.finish();
    }

    /**
     * Resolves the activity for the "com.gartalia.player.openExternal" action inside that package
     * and starts it with ACTION_VIEW on the given URI. It returns quietly if the package is not
     * installed.
     */
    public static void openWithPlayer(String path, Context context) {
        if (context == null)
            return;

        Uri uri = Uri.parse(path);

        String playPackageName = "com.gartalia.player";
        PackageInfo packageInfo = null;
        try {
            // The player package must be installed; if it is missing, the exception is logged and
            // the method returns without starting anything.
            packageInfo = context.getPackageManager().getPackageInfo(playPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // This probe intent is limited to the player's package, so the query below can only find
        // activities of that package.
        Intent mIntent = new Intent("com.gartalia.player" + ".openExternal", null);
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        /*
         * 设置好要启动的外部播放器的包名
		 */
        mIntent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(mIntent, 0);
        // An empty list yields null when no activity matches, so the null check below covers
        // that case.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.get(0);
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Log.i("TAG", "The className is " + className);
            ComponentName componentName = new ComponentName(packageName, className);

            // The custom action is replaced by ACTION_VIEW below; the explicit component still
            // sends the intent to the resolved activity.
            Intent intent = new Intent("com.gartalia.player" + ".openExternal");
            intent.setData(uri);

			/*
             * 此处的Intent主要需要有如下两个条件， 一个是intent.setData()，设置要启动的文件路径
			 */
			/*
			 * 一个是intent.setComponent()，设置要启动的外部播放器，
			 * setComponent(ComponentName componentName = new
			 * ComponentName(String packageName,String className))
			 */

            intent.setComponent(componentName);
            intent.setAction("android.intent.action.VIEW");
            context.startActivity(intent);
        }
    }

    /**
     * Opens a local file with any app that handles the "video/mp4" type. Null arguments or a
     * missing file return silently, and startActivity throws ActivityNotFoundException when no app
     * handles the type.
     */
    public static void playVideo(String videoPath, Context context) {
        if (videoPath == null || context == null)
            return;
        File file = new File(videoPath);
        if (file == null || !file.exists()) {
            return;
        }
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri, "video/mp4");
        context.startActivity(intent);
    }

    /**
     * Deletes the item's file and its thumbnail. Items flagged checked are treated as videos whose
     * thumbnail is found by video id; the others remove their own thumbnail file and send a media
     * scan broadcast for the image path.
     */
    void deleteItem(StereoImageItem imageitem) {
        File imgFile = new File(imageitem.imagePath);

        // The id is looked up from the path only when name is still null, and the lookup result is
        // stored back into the item.
        if (imageitem.checked) {
            if (imageitem.name == null) {
                imageitem.name = BitmapUtil.getVideoIdByPath(this, imageitem.imagePath);
            }
            if (imageitem.name != null) {
                BitmapUtil.deleteVideoThumbnailFile(this, imageitem.name);
            }
        } else {
            // An explicit thumbPath is deleted directly when it is an existing file; without one,
            // FileUtils.deleteThumbnail derives the thumbnail from the image path.
            if (imageitem.thumbPath != null) {
                File thumbFile = new File(imageitem.thumbPath);
                if (thumbFile != null && thumbFile.exists() && thumbFile.isFile()) {
                    thumbFile.delete();
                }
            } else {
                FileUtils.deleteThumbnail(imageitem.imagePath);
            }
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(imgFile));
            context.sendBroadcast(scanFileIntent);
        }

        // The toast appears only when a regular file was there to delete; a missing file is
        // skipped without any message.
        if (imgFile != null && imgFile.isFile()) {
            imgFile.delete();
            Toast.makeText(this, "已删除！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Guarded by progressShowing, so the loading dialog is never stacked; meant for the main
     * thread, unlike showProgressSafe.
     */
    private void showProgress() {
        if (progressShowing) {
            return;
        }
        LoadingDialog.showLoading(StereoPreviewActivity.this, EffectResources.LOADING_RES, false);
        progressShowing = true;
    }

    /**
     * Package-visible so callbacks outside this class can close the dialog after a load; it does
     * nothing if the dialog is not up.
     */
    final void hideProgress() {
        if (progressShowing) {
            LoadingDialog.hideLoading();
            progressShowing = false;
        }
    }

    /**
     * Dialogs are only touched on the main thread; from another thread the same work is posted as
     * a runnable, and a finishing activity shows nothing.
     */
    private void showConnectError() {
        if (isFinishing()) {
            return;
        }
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        // The thread is compared with the main looper's thread instead of assuming the caller,
        // since handler messages may arrive from background work.
        if (currentThread == mainThread) {
            progressDialog.show();
            progressDialog.setMessage(R.string.connect_failed);
        } else {
            Handler mainHandler = new Handler(getMainLooper());
            mainHandler.post(new StereoPreviewConnectFailTask(StereoPreviewActivity.this));
        }
    }

    private void showUploadSuccess() {
        if (isFinishing()) {
            return;
        }
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (currentThread == mainThread) {
            progressDialog.show();
            progressDialog.setMessage(R.string.upload_success);
        } else {
            Handler mainHandler = new Handler(getMainLooper());
            mainHandler.post(new StereoPreviewShowUploadSuccessRunnable(StereoPreviewActivity.this));
        }
    }

    /**
     * Unlike the success path, this builds a new dialog for every failure and does not check
     * isFinishing.
     */
    private void showUploadFailed() {
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (currentThread == mainThread) {
            UploadFailDialog failDialog = new UploadFailDialog(this, R.style.MyDialog, null);
            failDialog.show();
            failDialog.setMessage(R.string.upload_failed);
        } else {
            Handler mainHandler = new Handler(getMainLooper());
            mainHandler.post(new StereoPreviewShowUploadSuccessDialogRunnable(StereoPreviewActivity.this));
        }
    }

    /**
     * Called from UploadHandler; it does nothing if the activity is finishing or the dialog is
     * already up, and otherwise shows it directly on the main thread or posts a runnable there.
     */
    private void showProgressSafe(Context context) {
        if (isFinishing()) {
            return;
        }
        // On the main-thread branch the flag is set right after showing; the posted branch leaves
        // the flag to the runnable.
        if (progressShowing) {
            return;
        }
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (currentThread == mainThread) {
            LoadingDialog.showLoading(context, EffectResources.LOADING_RES, false);
            progressShowing = true;
        } else {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new StereoPreviewShowLoadingRunnable(StereoPreviewActivity.this, context));
        }
    }

    private void hideProgressSafe(Context context) {
        if (isFinishing()) {
            return;
        }
        if (!progressShowing) {
            return;
        }
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (currentThread == mainThread) {
            LoadingDialog.hideLoading();
            progressShowing = false;
        } else {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new StereoPreviewHideLoadingRunnable(StereoPreviewActivity.this));
        }
    }

    /**
     * Runs uploadPhoto on the main thread, posting it there when called from another thread.
     */
    private void uploadSafe(Context context) {
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        if (currentThread == mainThread) {
            uploadPhoto();
        } else {
            Handler mainHandler = new Handler(context.getMainLooper());
            mainHandler.post(new StereoPreviewReloadRunnable(StereoPreviewActivity.this));
        }

    }

    /**
     * Takes the file service, user data and user entity from the CloudClientManager instance, then
     * starts an UploadTask that reports back to uploadHandler. For example, the path "/x/pic.jps"
     * is sent with url "pic.jps", the same path and an empty title.
     */
    final void uploadPhoto() {
        FileAPIService.Client fileService = CloudClientManager.getInstance(StereoPreviewActivity.this, null,
                uploadHandler, false).getFileService();
        UserDataEntity userDataEntity = CloudClientManager.getInstance(StereoPreviewActivity.this, null, uploadHandler,
                false).getUserData();
        user = CloudClientManager.getInstance(StereoPreviewActivity.this, null, uploadHandler, false)
                .getUserEntity();
        // Only this lookup passes the user just read; the earlier calls pass null.
        int appId = CloudClientManager.getInstance(StereoPreviewActivity.this, user, uploadHandler, false).getAppId();
        UploadTask uploadTask = new UploadTask(StereoPreviewActivity.this, fileService, userDataEntity, user, appId,
                uploadHandler);
        ItemInfo itemInfo = new ItemInfo();
        String path = images.get(position).imagePath;

        // Only the name of the file is used for the url; its existence is not checked here.
        File file = new File(path);
        itemInfo.setTitle("");
        itemInfo.setUrl(file.getName());
        itemInfo.setPath(path);
        uploadTask.execute(itemInfo);
    }

    /**
     * Set to true in onResume when the current path is an http or https URL; it decides between
     * remote and local handling in loading, navigation and controls.
     */
    boolean isNetworkUrl = false;

    /**
     * A static nested task, so it holds only the context and callback it is given, not the
     * activity itself. The decode runs in doInBackground on a worker thread and the result reaches
     * the callback on the main thread.
     */
    public static class LoadImageTask extends AsyncTask<StereoImageItem, Void, Bitmap> {

        /**
         * These limits are static and shared by every task; they stay at 1280x960 until setMaxSize
         * is first called, and each call changes them for all later tasks.
         */
        private static int maxWidth = 1280;
        private static int maxHeight = 960;

        public interface LoadCallback {
            void onBitmapLoaded(Bitmap bitmap);
        }

        private final Context context;
        private final LoadCallback callback;

        public LoadImageTask(Context context, LoadCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Sets the bounds that computeScale and computeStereoScale divide into.
         */
        public void setMaxSize(int w, int h) {
            maxWidth = w;
            maxHeight = h;
        }

        @Override
        protected Bitmap doInBackground(StereoImageItem... params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        /**
         * Picks a decoder by item type, then shrinks the result. Remote images load synchronously
         * through the image loader, local files decode at full size in ARGB_8888, and checked
         * items are decoded as video thumbnails.
         */
        protected Bitmap decodeBitmap(StereoImageItem... params) {
            Bitmap bitmap = null;
            StereoImageItem itemInfo = params[0];
            if (itemInfo != null) {

                // Unchecked items are decoded as images; checked items go to the video thumbnail
                // branch below.
                if (!itemInfo.checked) {
                    // ImageScaleType.NONE keeps the downloaded image at full size, so the only
                    // downscaling is the step after decoding; memory and disk caching avoid a
                    // second download.
                    if (itemInfo.imagePath.contains("http://") || itemInfo.imagePath.contains("https://")) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.recommend_upload_default) // 设置图片在下载期间显示的图片
                                .showImageForEmptyUri(R.drawable.recommend_upload_default)// 设置图片Uri为空或是错误的时候显示的图片
                                .showImageOnFail(R.drawable.recommend_upload_default) // 设置图片加载/解码过程中错误时候显示的图片
                                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                                .bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
                                .imageScaleType(ImageScaleType.NONE).build();// 设置图片以如何的编码方式显示
                        bitmap = imageLoader.loadImageSync(itemInfo.imagePath, defaultOptions);
                    } else {
                        // inScaled = false stops density scaling, so the decoded size matches the
                        // file and the size check below sees real pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = false;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        FileInputStream fd = null;
                        try {
                            fd = new FileInputStream(itemInfo.imagePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // A missing file returns null, which showResult reports with a "load
                            // fail" toast.
                            return bitmap;
                        }
                        if (fd != null) {
                            bitmap = BitmapFactory.decodeStream(fd, null, options);
                            try {
                                fd.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The path is tried first as a content URI for a stored video thumbnail; if
                    // that gives nothing, a full-screen frame is pulled from the file path.
                    Uri thumbUri = Uri.parse(itemInfo.imagePath);
                    bitmap = BitmapUtil.getVideoThumbnailBitmap(context, thumbUri);
                    if (bitmap == null) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(itemInfo.imagePath,
                                MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    }
                }

                if (bitmap != null) {

                    // Plain phones compare the whole width with maxWidth, while 3D phones compare
                    // half the width, since a side-by-side frame shows one half to each eye.
                    if (!Cam3dApp.getInstance().is3dPhone()) {
                        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                            final float scale = computeScale(bitmap);
                            Matrix matrix = new Matrix();
                            matrix.setScale(scale, scale);
                            Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, false);
                            // The scaled copy replaces the decoded bitmap and the original is
                            // recycled right away to free its memory.
                            bitmap.recycle();
                            bitmap = tmpBitmap;
                        }
                    } else {
                        // Example: a 4000x1500 stereo image with a 1920x1080 limit has a half
                        // width of 2000, larger than 1920. The scales are 0.96 and 0.72, so 0.72
                        // is used and the result is 2880x1080.
                        if (bitmap.getWidth() / 2 > maxWidth || bitmap.getHeight() > maxHeight) {
                            final float scale = computeStereoScale(bitmap);
                            Matrix matrix = new Matrix();
                            matrix.setScale(scale, scale);
                            Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, false);
                            bitmap.recycle();
                            bitmap = tmpBitmap;
                        }

                    }
                }
            }
            return bitmap;
        }

        /**
         * A null result triggers a centered "load fail" toast, but the callback is still called
         * with null.
         */
        protected void showResult(Bitmap bitmap) {
            if (bitmap == null) {
                Toast toast = Toast.makeText(context, "load fail", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
            // The callback always runs, so the receiver has to handle a null bitmap.
            this.callback.onBitmapLoaded(bitmap);
        }

        /**
         * The smaller of the two ratios keeps the aspect ratio. For example, 2560x1440 with
         * 1920x1080 limits gives 0.75 for both sides.
         */
        private float computeScale(Bitmap bitmap) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            final float widthScale = ((float) maxWidth) / width;
            final float heightScale = ((float) maxHeight) / height;
            return Math.min(widthScale, heightScale);
        }

        // side-by-side stereo images are scaled by the width of one eye
        private float computeStereoScale(Bitmap bitmap) {
            // Integer division happens before the float conversion, so an odd width such as 3841
            // counts as 1920.
            float width = bitmap.getWidth() / 2;
            float height = bitmap.getHeight();
            final float widthScale = ((float) maxWidth) / width;
            final float heightScale = ((float) maxHeight) / height;
            return Math.min(widthScale, heightScale);
        }

    }

    /**
     * An inner class so it can reach the activity's dialogs and upload methods; created during
     * field setup, its no-argument Handler constructor binds it to the looper of the thread that
     * builds the activity.
     */
    public class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses the login result from msg.obj as JSON, builds the user from
                // userInfo.userid and token, and asks the cloud client for a connection with that
                // user.
                case 0:
                    DebugLog.logDebug(tag, "Constants.RTN_CODE_OK   " + msg.obj.toString());
                    JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                    user = new UserEntity();
                    user.setId(jsonObject.getJSONObject("userInfo").getIntValue("userid"));
                    user.setToken(jsonObject.getString("token"));
                    // The true argument here differs from the false used in uploadPhoto;
                    // connection results come back to this same handler.
                    CloudClientManager.getInstance(context, user, this, true).isConnected();
                    break;
                case 100:
                    hideProgressSafe(StereoPreviewActivity.this);
                    showUploadSuccess();
                    break;
                // Sets the app-wide busy flag before uploading, so a later click on upload goes
                // straight to uploadPhoto when the user is logged in.
                case 101:
                    hideProgressSafe(StereoPreviewActivity.this);
                    Cam3dApp.getInstance().setBusy(true);
                    uploadSafe(StereoPreviewActivity.this);
                    break;
                case 102:
                    showProgressSafe(StereoPreviewActivity.this);
                    break;
                case 103:
                    hideProgressSafe(StereoPreviewActivity.this);
                    break;
                // Clears the busy flag so the next upload click goes through LoginManager.init
                // again.
                case 106:
                    if (Cam3dApp.getInstance().isBusy()) {
                        Cam3dApp.getInstance().setBusy(false);
                    }
                    hideProgressSafe(StereoPreviewActivity.this);
                    showUploadFailed();
                    break;
                case 200:
                    hideProgressSafe(StereoPreviewActivity.this);
                    showConnectError();
                    break;
                case 292:
                    showProgressSafe(StereoPreviewActivity.this);
                    break;
                case 293:
                    hideProgressSafe(StereoPreviewActivity.this);
                    break;
                // Any other code closes the dialog and shows msg.obj as text, so such messages
                // must carry a non-null obj or toString throws.
                default:
                    hideProgressSafe(StereoPreviewActivity.this);
                    ToastUtils.makeText(context, msg.obj.toString(), R.drawable.login_icon_cry,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
