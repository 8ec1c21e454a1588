/*
 * Shows the shared cloud images one at a time in a 3D PhotoView, with previous/next buttons, a tap
 * that toggles the toolbar, and delete. Images come through a static ImageLoaderHelper with a disk
 * cache under external storage; the activity registers on create and unregisters on destroy. Each
 * loadImage call displays one index, updates the 1-based counter and evicts cached images about
 * ten positions away. Deleting sends DeleteFileTask, whose 113 message removes the item from the
 * database, the shared list, imagePaths and the cache, then shows a neighbour.
 */
package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.imageloader.ImageLoadListeners.ImageLoadingListener2;
import com.valrador.camera3d.manager.imageloader.ImageLoadOption;
import com.valrador.camera3d.manager.imageloader.ImageLoaderHelper;
import com.valrador.camera3d.manager.thrift.DeleteFileTask;
import com.valrador.camera3d.manager.thrift.ImageCloudDao;
import com.valrador.camera3d.photoeditor.PhotoView;
import com.valrador.camera3d.photoeditor.TextureHolder;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudStereoPreviewActivity extends BaseActivity implements View.OnClickListener {
    private TextView positionText;
    private BackView backView;
    private ImageView deleteImage;
    int currentIndex = 0;
    static PhotoView photoView = null;
    private boolean loading = false;
    private StereoPreviewHandler handler;
    /**
     * Holds the image paths in the same order as cloudImages; deleteCurrent removes from both at
     * the same index to keep them aligned.
     */
    private List<String> imagePaths;
    private Boolean toolsVisible = true;
    private PressedImageView prevButton;
    private PressedImageView nextButton;
    private RelativeLayout toolsBar;
    Bitmap bitmap = null;
    public static final String TAG = "CloudStereoPreviewActivity";
    public static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "samplevendor" + File.separator + "3d" + File.separator + "ImageCache";

    /**
     * Direction codes for prefetchImages: 0 after next, 1 after previous; callers pass -1 for the
     * first load and after a delete, which matches neither.
     */
    private int directionNext = 0;
    private int directionPrev = 1;
    /**
     * True until the first prefetchImages call, which does the one-time bulk eviction.
     */
    private Boolean firstLoad = true;
    /**
     * Static, so it outlives this activity; register/unregister bracket each instance's use.
     */
    public static final ImageLoaderHelper imageCache = new ImageLoaderHelper(128, 512);
    ImageLoadingListener2 loadListener = new StereoImageLoadListener(this);
    static Toast toast;
    static TextureHolder photoHelper = null;

    @Override
    public void onCreate(Bundle arg0) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        setContentView(R.layout.cloud_gallery_stereo_perview);
        currentIndex = getIntent().getIntExtra("curSelect", 0);
        initViews();
        // Must follow initViews, because the first loadImage writes to photoView and positionText.
        initCache();
    }

    private void initViews() {
        positionText = (TextView) findViewById(R.id.selectPosition);
        backView = (BackView) findViewById(R.id.back_area);
        deleteImage = (ImageView) findViewById(R.id.delImg);
        photoView = (PhotoView) findViewById(R.id.mPhotoView);
        photoView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        prevButton = (PressedImageView) findViewById(R.id.preBtn);
        nextButton = (PressedImageView) findViewById(R.id.nextBtn);
        toolsBar = (RelativeLayout) findViewById(R.id.toolsBar);
        backView.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
        photoView.enable3D();
        photoView.setPhotoViewListener(new StereoPreviewIdleListener(this));
    }

    private void initCache() {
        // The handler is created here, so it exists before any delete click can pass it to
        // DeleteFileTask.
        handler = new StereoPreviewHandler();
        imageCache.register(this, TAG);
        imageCache.setContext(getApplicationContext());
        imageCache.setCacheDir(cacheDir);
        imageCache.setLoadThreadCount(2);
        imageCache.setDecodeThreadCount(2);
        imageCache.setLoadingListener(loadListener);
        imageCache.setLoadOption(new ImageLoadOption());
        imageCache.setTimeout(10000);
        imageCache.setDiskCacheEnabled(true);
        imageCache.setCacheExpiry(-1L);
        // imagePaths must be filled before the first displayImage call, which takes the list.
        refreshImagePaths();
        loadImage(currentIndex, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_area:
            finish();
            break;
        case R.id.delImg:// 删除图片
            List<String> deleteImages = new ArrayList<String>();
            // Sends only the current item's cloudId, as a string.
            deleteImages.add(CloudImageItemActivity.cloudImages.get(currentIndex).cloudId + "");
            new DeleteFileTask(context, deleteImages, CloudImageItemActivity.fileService, CloudImageItemActivity.currentUser, handler).execute();
            break;
        case R.id.mPhotoView:// 更改菜单栏状态
            toolsVisible = !toolsVisible;
            if (toolsVisible) {
                toolsBar.setVisibility(View.VISIBLE);
            } else {
                toolsBar.setVisibility(View.GONE);
            }
            break;
        case R.id.nextBtn:// 查看下一张立体图片
            // No-op on the last item. Example: size 5, index 4 → nothing loads.
            if (currentIndex != CloudImageItemActivity.cloudImages.size() - 1) {
                loadImage(++currentIndex, directionNext);
            }
            break;
        case R.id.preBtn:// 查看上一张立体图片
            // No-op on the first item.
            if (currentIndex != 0) {
                loadImage(--currentIndex, directionPrev);
            }
            break;
        default:
            break;
        }
    }

    private void showLoading() {
        LoadingDialog.showLoading(this, EffectResources.LOADING_RES, false);
        loading = true;
    }

    /**
     * Dismisses only when this activity showed the dialog.
     */
    final void hideLoading() {
        if (loading) {
            LoadingDialog.dismissLoading();
            loading = false;
        }
    }

    private void deleteCurrent() {
        ImageCloudDao.getInstance(this).deleteByCloudId(CloudImageItemActivity.cloudImages.get(currentIndex).cloudId);
        ImageCloudDao.getInstance(this).close();
        // The path is saved before removal so its cache entry can still be evicted afterwards.
        String imagePath = CloudImageItemActivity.cloudImages.get(currentIndex).imagePath;
        CloudImageItemActivity.cloudImages.remove(currentIndex);
        imagePaths.remove(currentIndex);
        if (CloudImageItemActivity.cloudImages.size() == 0) {
            positionText.setText(currentIndex + "/" + CloudImageItemActivity.cloudImages.size());
            imageCache.removeFromCache(imagePath);
            finish();
        } else if (currentIndex == CloudImageItemActivity.cloudImages.size()) {
            currentIndex--;
            loadImage(currentIndex, -1);
            imageCache.removeFromCache(imagePath);
        } else {
            loadImage(currentIndex, -1);
            imageCache.removeFromCache(imagePath);
        }
    }

    public class StereoPreviewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 113:
                    deleteCurrent();
                    break;
                default:
                    // Any other code shows msg.obj as a toast, so msg.obj must be non-null.
                    com.valrador.loginsdk.widget.ToastUtils.makeText(context, msg.obj.toString(), com.valrador.uo.vn.vrcamera.R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Display first, then the counter, then cache eviction around the new index.
     */
    private void loadImage(int index, int direction) {
        imageCache.displayImage(CloudImageItemActivity.cloudImages.get(index).imagePath, imagePaths, photoView);
        updateIndicator(index);
        prefetchImages(index, direction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        photoView.enable3D();
    }

    @Override
    protected void onPause() {
        super.onPause();
        photoView.disable3D();
        if (loading) {
            hideLoading();
        }
        photoView.setDeviceState(false);
        // Only when finishing, pending GL work is dropped and a release task is queued on the
        // view's render queue.
        if (isFinishing()) {
            photoView.clearRunnables();
            photoView.queueRunnable(new ReleaseStereoPreviewTask(this));
        }
    }

    /**
     * Builds a fade from fully transparent to opaque over the given duration.
     */
    public static AlphaAnimation createFadeIn(long duration) {
        final AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        return animation;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the static loader so it no longer refers to this finished activity.
        imageCache.unregister(this, TAG);
        super.onDestroy();
    }

    private void refreshImagePaths() {
        // Reuses the existing list when present, then copies every path from the shared list in
        // order.
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        } else {
            imagePaths.clear();
        }
        for (int i = 0; i < CloudImageItemActivity.cloudImages.size(); i++) {
            imagePaths.add(CloudImageItemActivity.cloudImages.get(i).imagePath);
        }
    }

    /**
     * @param index
     *            ： current image index
     */
    private void updateIndicator(int index) {
        // Shows a 1-based position: index 0 of 5 → "1/5".
        positionText.setText(index + 1 + "/" + CloudImageItemActivity.cloudImages.size());
    }

    // 根据页面跳转方向，清理缓存中离当前位置较远的图片
    private void prefetchImages(int index, int direction) {
        // 首次加载时，把当前位置前后10张之外的图片缓存清理
        Log.e(TAG, "getSize == " + imageCache.getCacheSize() + "  preOrLast=" + (direction == 0 ? "删前" : "删后") + "  curSelect==" + index + " 差值==" + (CloudImageItemActivity.cloudImages.size() - 10) + "  isFirst=" + firstLoad);
        // On the first load only, evicts cached images whose positions lie outside
        // index-10..index+10. Example: index 30 → positions below 20 and above 40 are evicted.
        if (firstLoad) {
            for (int i = 0; i < CloudImageItemActivity.cloudImages.size() - 1; i++) {
                if (i < index - 10 || i > index + 10) {
                    imageCache.removeFromCache(CloudImageItemActivity.cloudImages.get(i).imagePath);
                }
            }
            // Clears the flag so the bulk eviction runs once.
            firstLoad = firstLoad ? false : true;
        }
        // Directional eviction starts only once the cache holds at least 10 images.
        if (imageCache.getCacheSize() >= 10) {
            if (direction == directionNext) {// 下一页 清掉往前第十张图片
                // Moving forward evicts the image ten places back. Example: arriving at 12 evicts
                // 2.
                if (index >= 10) {
                    imageCache.removeFromCache(CloudImageItemActivity.cloudImages.get(index - 10).imagePath);
                }
            } else if (direction == directionPrev) { // 上一页 清掉往后第十张图片
                // index + 1 <= size - 10 means index + 10 is a valid position. Example: size 30,
                // index 19 → 20 <= 20 → evicts 29.
                if (index + 1 <= CloudImageItemActivity.cloudImages.size() - 10) {
                    imageCache.removeFromCache(CloudImageItemActivity.cloudImages.get(index + 10).imagePath);
                }
            }
        }

    }
}
