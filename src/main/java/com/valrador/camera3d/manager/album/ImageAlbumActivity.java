/*
 * Activity that lists media albums in a grid, optionally with an extra 3D album built from a file
 * scan, and lets the user open, select or delete albums. onCreate picks the display mode and
 * bottom bar from startType and activityInfo and starts the background scan for the modes that
 * include 3D. It then calls initViews to choose the album source and setupAdapter to wire up the
 * adapter, listeners and media observer. When needsReload is true on a later onResume, the regular
 * albums, the 3D album or both are reloaded, depending on mode. Deletion runs in DeleteTask off
 * the UI thread and leaves selection mode afterwards.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.bitmap.BitmapManager;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemState;
import com.valrador.camera3d.manager.imageitem.ImageSelectionBar;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.model.AlbumGroup;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.storage.ImageStorage;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.FileUtils;
import com.valrador.camera3d.util.Logger2;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片画册选择器（从3D、2D启动）
 */
public class ImageAlbumActivity extends BaseActivity {

    /**
     * Stays null when there is no start type or when the bottom container is hidden, so every use
     * checks for null.
     */
    private GalleryBottomBar bottomBar;
    Logger2 logger = new Logger2(ImageAlbumActivity.class);
    LinearLayout bottomContainer;
    RelativeLayout cancelArea, selectArea, cancelRecommendArea;
    TextView selectText;
    /*
     * 表示3d相册的标记
     */
    String stereoTag = "__3D__";
    int selectedIndex = -1;
    List<AlbumGroup> albums;
    AlbumGridAdapter albumAdapter;
    private GridView albumGrid;
    LinearLayout cancelButton;
    boolean selectionMode;
    /**
     * The literal 00 is octal zero, so the value is 0.
     */
    public final int requestCode = 00;
    /**
     * Album chosen for deletion, or stereoTag; DeleteTask passes it to deleteAlbumContents and
     * resets it to null when done.
     */
    String currentPath = null;
    private ProgressBar loadingBar = null;

    /**
     * onCreate always overwrites this; onResume uses it to decide which lists to reload.
     */
    AlbumGridAdapter.DisplayMode mode = AlbumGridAdapter.DisplayMode.START_3D_AND_2D;// 默认

    /**
     * Lets the onResume that directly follows onCreate skip reloading, because onCreate has just
     * loaded everything.
     */
    private boolean firstResume = true;

    private MediaObserver mediaScanService;
    /**
     * onResume checks and clears this; onPause also clears it when the activity is finishing.
     */
    boolean needsReload;

    /**
     * Holds the thread running LoadDataRunnable so finishAfterScan can wait for it.
     */
    Thread scanThread = null;
    /**
     * Created lazily by loadStereoMedia and then reused; that method fills it with at most one
     * item, the 3D album cover.
     */
    ArrayList<StereoImageItem> stereoItems = null;
    /**
     * Files from the latest scan; refreshStereoAlbum uses its size as the 3D album count, and the
     * 3D delete path walks through it.
     */
    List<File> albumFiles = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, so it runs ahead of
        // inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_image_album);

        ImageLoader.getInstance().clearMemoryCache();

        needsReload = false;
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        cancelArea = (RelativeLayout) findViewById(R.id.cancel_area);
        cancelArea.setVisibility(View.GONE);// 不显示取消按钮
        cancelRecommendArea = (RelativeLayout) findViewById(R.id.cancel_reconmend_area_1);
        cancelRecommendArea.setVisibility(View.GONE);
        selectArea = (RelativeLayout) findViewById(R.id.select_area);
        selectArea.setVisibility(View.GONE);
        // The start type chooses the mode and the number given to GalleryBottomBar, and only the
        // modes that include 3D start the background scan.
        if (startType != null) {
            if (startType.equals("start_2d_album")) {
                mode = AlbumGridAdapter.DisplayMode.START_2D;
                bottomBar = new GalleryBottomBar(this, bottomContainer, 5);
            } else if (startType.equals("start_3d_album")) {
                mode = AlbumGridAdapter.DisplayMode.START_3D;
                startScanThread();
                bottomBar = new GalleryBottomBar(this, bottomContainer, 6);
            } else if (startType.equals("start_2d_3d_album")) {
                mode = AlbumGridAdapter.DisplayMode.START_3D_AND_2D;
                startScanThread();
                // For these three callers the bottom container is hidden and no bottom bar is
                // created.
                if (activityInfo
                        .equals("SpecialEffect")
                        || activityInfo
                                .equals("recommend_detail")
                        || activityInfo
                                .equals("movie_maker")) {
                    // 底部栏不显示
                    bottomContainer.setVisibility(View.GONE);
                } else {
                    // 底部栏显示
                    bottomBar = new GalleryBottomBar(this, bottomContainer,
                            4);
                }

            }
        } else {
            // Without a start type, both kinds are shown and the scan starts, but no bottom bar is
            // built.
            mode = AlbumGridAdapter.DisplayMode.START_3D_AND_2D;
            startScanThread();
        }

        if (bottomBar != null)
            bottomBar.setActivityInfo(activityInfo);

        // initViews must run first: it creates albumLoader, loads albums and finds albumGrid, and
        // setupAdapter needs all three.
        initViews();
        setupAdapter();

        // Makes this activity the only entry in the shared BitmapUtil activity list.
        BitmapUtil.activities.clear();
        BitmapUtil.activities.add(this);
    }

    /**
     * 更新第一个格子（3d相册）的封面，该格子不可见时刷新整个列表
     */
    final void updateFirstItemView() {
        // Acts only when position 0 is the first visible cell; getChildAt(0) is then that cell, so
        // its cover views can be rebound in place without redrawing the whole grid.
        if (albumGrid.getFirstVisiblePosition() == 0) {
            View childView = albumGrid.getChildAt(0);
            if (childView != null) {
                TextView imageStereoCountView = (TextView) childView
                        .findViewById(R.id.tv_image_stereo_count);
                ImageView stereoAlbumView = (ImageView) childView
                        .findViewById(R.id.iv_image_stereo_album);
                ImageView iv_video_paly = (ImageView) childView
                        .findViewById(R.id.iv_video_paly);
                ProgressBar loading = (ProgressBar) childView
                        .findViewById(R.id.loading);
                albumAdapter.bindStereoAlbumCover(stereoAlbumView,
                        imageStereoCountView, iv_video_paly, loading);
            } else {
                // With no child view at position 0 yet, a full data-set refresh is requested
                // instead.
                albumAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (albumAdapter != null) {
            // Pending adapter tasks are cancelled on every pause, not only when the activity
            // finishes.
            albumAdapter.cancelTasks();
        }

        // Observers are unregistered only when the activity is really finishing, so a temporary
        // pause keeps receiving media changes.
        if (isFinishing()) {
            mediaScanService.unregisterObservers();
            needsReload = false;
        }

        BitmapManager.getInstance().clearCache();

    }

    @Override
    protected void onStop() {
        super.onStop();
        albumLoader.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate directly, so only later resumes do any reload work.
        if (firstResume) {
            firstResume = false;
        } else {
            // 2D mode reloads the regular albums, 3D mode the 3D album, and the combined mode
            // both; the flag is then cleared so one change causes one reload.
            if (needsReload) {
                if (mode == AlbumGridAdapter.DisplayMode.START_2D) {
                    reloadAlbums();
                } else if (mode == AlbumGridAdapter.DisplayMode.START_3D_AND_2D) {
                    reloadAlbums();
                    refreshStereoAlbum();
                } else if (mode == AlbumGridAdapter.DisplayMode.START_3D) {
                    refreshStereoAlbum();
                }
                needsReload = false;
            }

            // 更新底部三联view
            if (activityInfo
                            .equals("movie_maker") && imageSelector != null) {
                imageSelector.updateSource(ImageItemState.getInstance());
            }
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    private void initViews() {

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        cancelButton = (LinearLayout) findViewById(R.id.cancel_tv);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new ReturnClickListener(this));
        cancelArea.setOnClickListener(new ExitSelectModeListener(this));

        albumGrid = (GridView) findViewById(R.id.lv_image_album);
        // The "album" caller gets MediaAlbumLoader and a visible select button; any other caller
        // gets MediaStoreLoader with the select button hidden, and the bottom bar, when present,
        // is told which source is in use.
        if (activityInfo != null && activityInfo.equals("album")) {
            albumLoader = new MediaAlbumLoader(getApplicationContext());
            selectArea.setVisibility(View.VISIBLE);
            if (bottomBar != null) {
                bottomBar.setUseAlbumInfo(true);
            }
        } else {
            albumLoader = new MediaStoreLoader(getApplicationContext());
            selectArea.setVisibility(View.GONE);
            if (bottomBar != null) {
                bottomBar.setUseAlbumInfo(false);
            }
        }
        albums = albumLoader.getAlbums(true);// 是否包含视频
        selectText = (TextView) findViewById(R.id.tv_select);

        // Each of these three callers swaps the cancel button for the alternate cancel area with
        // its own listener: close for recommend_detail, open options for movie_maker, finish for
        // vr_activity.
        if (activityInfo.equals("recommend_detail")) {
            cancelRecommendArea.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            cancelRecommendArea.setOnClickListener(new CloseClickListener(this));
        } else if (activityInfo
                .equals("movie_maker")) {// 电影版显示三联view,
                                         // 并去掉bottomBar
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_game_image)
                    .showImageForEmptyUri(R.drawable.default_game_image)
                    .showImageOnFail(R.drawable.default_game_image)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // movie_maker replaces the bottom bar with the image selection bar and keeps the grid
            // above it through a RelativeLayout ABOVE rule.
            imageSelectorContainer = (RelativeLayout) findViewById(R.id.image_selector_container);
            findViewById(R.id.bottom_container).setVisibility(View.GONE);
            imageSelectorContainer.setVisibility(View.VISIBLE);
            imageSelector = new ImageSelectionBar(this,
                    imageSelectorContainer, options,
                    ImageItemState.getInstance());
            bottomContainer = null;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) albumGrid
                    .getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE,
                    imageSelectorContainer.getId());
            cancelRecommendArea.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            cancelRecommendArea
                    .setOnClickListener(new OpenOptionsClickListener(this));
        } else if (activityInfo.equals("vr_activity")) {
            // 底部栏不显示
            findViewById(R.id.bottom_container).setVisibility(View.GONE);
            bottomContainer = null;
            cancelRecommendArea.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            cancelRecommendArea.setOnClickListener(new FinishClickListener(this));
        }
    }

    private void startScanThread() {
        // Runs LoadDataRunnable off the UI thread; the reference is kept so finishAfterScan can
        // join it.
        scanThread = new Thread(new LoadDataRunnable(this));
        scanThread.start(); // 启动线程獲取3d列表
    }

    final void finishAfterScan() {
        // Blocks the calling thread until the scan ends, so finish never runs while the scan is
        // still going. An interrupt is only printed, finishing goes ahead anyway, and scanThread
        // is cleared in both cases.
        if (scanThread != null && scanThread.isAlive()) {
            try {
                scanThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                scanThread = null;
            }
        }

        finish();
    }

    private void setupAdapter() {
        // Built from the albums loaded in initViews and the mode set in onCreate.
        albumAdapter = new AlbumGridAdapter(this, albums, mode);
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setOnItemClickListener(new AlbumItemClickListener(this));
        selectArea.setOnClickListener(new SelectModeClickListener(this));
        // The observer gets a ShowFlagHandler bound to this activity.
        mediaScanService = new MediaObserver(this, new ShowFlagHandler(this));
        needsReload = false;
    }

    final void openStereoAlbum() {
        Intent intent = new Intent(this, ImageItemActivity.class);
        // Passes the caller's activityInfo on to ImageItemActivity, as openAlbum also does.
        intent.putExtra("ActivityInfo", activityInfo);
        intent.putExtra("start_in_3d_album", true);
        startActivity(intent);
    }

    final void openAlbum(int index) {
        Intent intent = new Intent(this, ImageItemActivity.class);
        intent.putExtra("ActivityInfo", activityInfo);
        // index must be a valid position in albums. The extra keys are used exactly as spelled:
        // album_id carries the group's name field and albume_name carries its cover field.
        intent.putExtra("album_id", albums.get(index).name);
        intent.putExtra("albume_name", albums.get(index).cover);
        intent.putExtra("start_in_3d_album", false);
        startActivity(intent);
    }

    private void reloadAlbums() {
        // Fetches the albums again, videos included, and puts the new list into the adapter before
        // the grid is redrawn.
        albums = albumLoader.getAlbums(true);
        albumAdapter.setAlbums(albums);
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * 重新加载3d相册并刷新列表
     */
    private void refreshStereoAlbum() {
        // After the rescan, stereoItems holds at most the first scanned file. If it is not empty,
        // one 3D group is built with a fixed cover marker, the total file count in selectedIndex
        // and that one item. For example, 12 scanned files give one group with selectedIndex 12
        // and one item. An empty scan removes the 3D album by passing null.
        loadStereoMedia();
        List<AlbumGroup> stereoAlbums = new ArrayList<AlbumGroup>();
        if (stereoItems.size() != 0) {
            AlbumGroup stereoAlbum = new AlbumGroup();
            stereoAlbum.cover = "stereoImages";
            stereoAlbum.selectedIndex = albumFiles.size();
            stereoAlbum.items = stereoItems;
            stereoAlbums.add(stereoAlbum);
            albumAdapter.setStereoAlbums(stereoAlbums);
        } else {
            albumAdapter.setStereoAlbums(null);
        }
        albumAdapter.notifyDataSetChanged();
    }

    final void loadStereoMedia() {
        FileScanner fileScannerService = new FileScanner();
        // The "album" caller scans with scanMediaFiles and every other caller with
        // listFilesNewestFirst; either result replaces albumFiles.
        if (activityInfo != null && activityInfo.equals("album")) {
            albumFiles = fileScannerService.scanMediaFiles();
        } else {
            albumFiles = fileScannerService.listFilesNewestFirst();
        }

        // Cleared in place rather than replaced, so a 3D group already holding this list sees the
        // new contents.
        if (stereoItems == null) {
            stereoItems = new ArrayList<StereoImageItem>();
        } else {
            stereoItems.clear();
        }
        if (albumFiles.size() != 0) {
            // Only the first file becomes the cover item. For an mp4, checked is set to true,
            // which deleteAlbumContents treats as a video, and name holds the media-store video id
            // looked up from the path.
            String stereoImagePath = albumFiles.get(0).getAbsolutePath();
            StereoImageItem stereoImageItem = new StereoImageItem();
            stereoImageItem.imagePath = stereoImagePath;
            // 视频缩略图
            String fileExtensionCover = FileUtils
                    .getFileExtension(stereoImagePath);
            if (fileExtensionCover.equals("mp4")) {
                stereoImageItem.checked = true;
                stereoImageItem.thumbPath = BitmapUtil.getVideoThumbnailPath(
                        ImageAlbumActivity.this,
                        Uri.parse(stereoImageItem.imagePath));
                String id = BitmapUtil.getVideoIdByPath(ImageAlbumActivity.this,
                        stereoImageItem.imagePath);
                stereoImageItem.name = id;
            }
            stereoItems.add(stereoImageItem);
        }
    }

    /**
     * Shows a loading dialog, deletes currentPath's contents in the background, then leaves
     * selection mode: the select label is restored, currentPath is cleared, the cancel area is
     * hidden, the cancel button is shown again and the grid is refreshed.
     */
    class DeleteTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            LoadingDialog.show(ImageAlbumActivity.this, null, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            deleteAlbumContents(currentPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            LoadingDialog.dismiss();
            selectText.setText(R.string.select);
            selectionMode = false;
            currentPath = null;
            cancelArea.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * delete files of an album
     * 
     * @param albumPath album path, or the 3d album tag
     */
    private void deleteAlbumContents(String albumPath) {
        // For the 3D tag, every file in albumFiles is deleted. An mp4 also loses its media-store
        // video row and thumbnail, while any other file goes through ImageStorage.deleteImage.
        // Finally the file itself is removed if it still exists as a regular file.
        if (albumPath.equals(stereoTag)) {
            for (int i = 0; i < albumFiles.size(); i++) {
                String stereoImagePath = albumFiles.get(i).getAbsolutePath();
                String fileExtensionCover = FileUtils
                        .getFileExtension(stereoImagePath);
                if (fileExtensionCover.equals("mp4")) {// 删除mp4，需要将mp4对应的thumb和数据库中的数据也同步删除
                    StereoImageItem stereoImageItem = new StereoImageItem();
                    stereoImageItem.imagePath = stereoImagePath;
                    Uri.parse(stereoImageItem.imagePath);
                    // A fresh item has no name yet, so the video id is always looked up from the
                    // path, and nothing is removed from the media store when no id is found.
                    if (stereoImageItem.name == null) {
                        stereoImageItem.name = BitmapUtil.getVideoIdByPath(
                                context, stereoImageItem.imagePath);
                    }
                    if (stereoImageItem.name != null) {
                        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = context
                                .getContentResolver();
                        String where = MediaStore.Video.Media._ID + "=?";
                        String[] selectionArgs = { stereoImageItem.name };
                        contentResolver.delete(uri, where, selectionArgs);
                        BitmapUtil.deleteVideoThumbnailFile(context,
                                stereoImageItem.name);
                    }
                } else {
                    ImageStorage.deleteImage(stereoImagePath);
                }

                File file = new File(stereoImagePath);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
            // Both lists are cleared and the adapter drops the 3D group, so the refresh in
            // onPostExecute no longer shows it.
            albumFiles.clear();
            stereoItems.clear();
            albumAdapter.setStereoAlbums(null);
        } else {

            // For a regular album, each item's checked flag chooses the video or image table. A
            // missing id is looked up from the path, rows are deleted only when an id is found,
            // and the file itself is deleted either way.
            List<StereoImageItem> dst = albumLoader.getMediaItems(albumPath,
                    null);
            for (StereoImageItem selectedImage : dst) {
                ContentResolver contentResolver;
                if (selectedImage.checked) {
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    contentResolver = context.getContentResolver();
                    String where = MediaStore.Video.Media._ID + "=?";
                    if (selectedImage.name == null) {
                        selectedImage.name = BitmapUtil.getVideoIdByPath(
                                context, selectedImage.imagePath);
                    }
                    if (selectedImage.name != null) {
                        String[] selectionArgs = { selectedImage.name };
                        contentResolver.delete(uri, where, selectionArgs);
                        BitmapUtil.deleteVideoThumbnailFile(context,
                                selectedImage.name);
                    }
                } else {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    contentResolver = context.getContentResolver();
                    if (selectedImage.name == null) {
                        selectedImage.name = BitmapUtil.getImageIdByPath(
                                context, selectedImage.imagePath);
                    }
                    if (selectedImage.name != null) {
                        contentResolver.delete(uri,
                                MediaStore.Images.Media._ID + "=?",
                                new String[] { selectedImage.name });
                        BitmapUtil
                                .deleteImageThumbnail(context, selectedImage.name);
                    }
                }

                File file = new File(selectedImage.imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // The album must hold at least one item here, because its first item gives the folder;
            // that folder is deleted only when listFiles returns no entries.
            File file = new File(dst.get(0).imagePath);
            File folder = new File(file.getParent());
            if (folder.isDirectory()) {
                if (folder.listFiles().length == 0) {
                    folder.delete();
                }
            }
            // The album list is fetched again here, but the grid is redrawn only in onPostExecute
            // on the UI thread.
            albums = albumLoader.getAlbums(true);// 是否含有视频
            albumAdapter.setAlbums(albums);
        }
    }

    /**
     * Set in initViews to MediaAlbumLoader or MediaStoreLoader, and used for loading, reloading,
     * clearing its cache and deleting.
     */
    AlbumSource albumLoader;

    Handler handler = new AlbumMessageHandler(this);

    private ImageView headerImage;
    private RelativeLayout imageSelectorContainer;

    private ImageSelectionBar imageSelector;

    final void showLeaveConfirm() {
        // Both dialog buttons get a listener holding this activity and the dialog, so either one
        // can close the dialog and act on the activity.
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.showWithTitle(new DismissListener(this, dialog),
                new ConfirmListener(this, dialog),
                R.string.leave_confirm);
    }

}
