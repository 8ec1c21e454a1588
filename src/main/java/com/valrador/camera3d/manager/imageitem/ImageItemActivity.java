package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.album.AlbumSource;
import com.valrador.camera3d.manager.album.FileScanner;
import com.valrador.camera3d.manager.album.GalleryBottomBar;
import com.valrador.camera3d.manager.album.MediaAlbumLoader;
import com.valrador.camera3d.manager.album.MediaStoreLoader;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.FileUtils;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.uo.vn.vrcamera.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of one album: a MediaStore bucket ("album_id"), the 3D folder ("start_in_3d_album")
 * or a remote list ("url"). ActivityInfo picks what a tap does (see ImageItemClickListener): in
 * the gallery the grid can be edited with the bottom bar, and for a movie or an effect the taps
 * fill the selection bar.
 */
public class ImageItemActivity extends BaseActivity {

    /**
     * Picking limits: a movie takes 3 to 10 images and an effect 1 to 9. They reach the selection
     * bar through ImageItemState.
     */
    static final int MOVIE_MIN_COUNT = 3;
    static final int MOVIE_MAX_COUNT = 10;
    static final int EFFECT_MIN_COUNT = 1;
    static final int EFFECT_MAX_COUNT = 9;

    final String TAG = "ImageItemActivity";
    String categoryName;
    String albumId;
    String url;
    ArrayList<StereoImageItem> imageItems = new ArrayList<StereoImageItem>();
    ImageItemAdapter adapter;
    GalleryBottomBar bottomBar;
    ImageSelectionBar selectionBar;
    /**
     * editMode: the bottom bar acts on the selection. selectMode follows the select button and is
     * set back from editMode when the bar ends the editing itself (after a delete or an upload).
     */
    boolean editMode, selectMode, isStereoAlbum, refreshNeeded;
    TextView selectButton;
    View selectionPanel, editPanel;

    private AlbumSource albumSource;
    private GridView imageGrid;
    private View backButton;
    private SelectToggleClickListener selectToggle;
    private AlbumSelectedCountListener countListener;
    private MediaObserver mediaObserver;
    private RequestQueue requestQueue;
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds any content, so this
        // stays first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_image_item);
        // Empty rather than null, so every activityInfo.equals call below is made on a string.
        if (activityInfo == null) {
            activityInfo = "";
        }

        isStereoAlbum = getIntent().getBooleanExtra("start_in_3d_album", false);
        albumId = getIntent().getStringExtra("album_id");
        categoryName = getIntent().getStringExtra("albume_name");
        url = getIntent().getStringExtra("url");
        // A new grid starts with nothing selected.
        BitmapUtil.fileTypes.clear();
        BitmapUtil.count = 0;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_game_image)
                .showImageForEmptyUri(R.drawable.default_game_image)
                .showImageOnFail(R.drawable.default_game_image)
                .cacheInMemory(true).cacheOnDisk(url != null)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageGrid = (GridView) findViewById(R.id.gv_image_album);
        imageGrid.setEmptyView(findViewById(R.id.noSource));
        backButton = findViewById(R.id.cancel_rl);
        View cancelButton = findViewById(R.id.cancel_reconmend_area_1);
        selectButton = (TextView) findViewById(R.id.tv_select);
        editPanel = findViewById(R.id.delete_area);
        // Both names point to the same view; onToolbarClick shows and hides it as editPanel.
        selectionPanel = editPanel;
        ((TextView) findViewById(R.id.tv_delete_count_1)).setText(categoryName != null ? categoryName
                : getString(isStereoAlbum ? R.string.screen_stereo_album : R.string.album));

        // The list is filled before the adapter is made, so the first layout already has the
        // items.
        loadItems();
        // Remote lists have their thumbnails as URLs, shown without looking for a local file.
        adapter = new ImageItemAdapter(this, imageItems, categoryName, isStereoAlbum, options, url != null);
        adapter.setActivityInfo(activityInfo);
        countListener = new AlbumSelectedCountListener(this);
        adapter.setSelectionListener(countListener);
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(new EmptyItemClickListener(this));
        imageGrid.setOnScrollListener(new GridScrollListener(this));

        boolean picking = activityInfo.equals("movie_maker") || activityInfo.equals("SpecialEffect");
        if (picking) {
            ImageItemState state = ImageItemState.getInstance();
            if (activityInfo.equals("movie_maker")) {
                // The movie keeps its picks while the user changes albums; the list is only
                // replaced when it was cleared from the home screen.
                state.setMode(ImageItemState.EditMode.MOVIE_MAKER);
                state.setItems(new ArrayList<StereoImageItem>());
                state.setPageSize(MOVIE_MIN_COUNT);
                state.setPageIndex(MOVIE_MAX_COUNT);
                state.setRowCount(R.string.select_movie_image_hint);
                state.setColumnCount(R.string.movie_most_hint);
            } else {
                state.setMode(ImageItemState.EditMode.SPECIAL_EFFECT);
                state.setItems(new ArrayList<StereoImageItem>());
                state.setPageSize(EFFECT_MIN_COUNT);
                state.setPageIndex(EFFECT_MAX_COUNT);
                state.setRowCount(R.string.select_image_hint);
                state.setColumnCount(R.string.most_hint);
            }
            RelativeLayout selectorContainer = (RelativeLayout) findViewById(R.id.image_selector_container);
            selectorContainer.setVisibility(View.VISIBLE);
            selectionBar = new ImageSelectionBar(this, selectorContainer, options, state);
            adapter.setSelectionBar(selectionBar);
        }

        // The album picker closes itself when it opens these modes, so "back" opens it again.
        if (activityInfo.equals("recommend_detail")) {
            backButton.setOnClickListener(new RecommendDetailClickListener(this));
        } else if (activityInfo.equals("movie_maker")) {
            backButton.setOnClickListener(new MovieMakerClickListener(this));
        } else if (activityInfo.equals("vr_activity")) {
            backButton.setOnClickListener(new OpenAlbumClickListener(this));
        } else if (activityInfo.equals("SpecialEffect")) {
            backButton.setOnClickListener(new BackClickListener(this));
        } else {
            backButton.setOnClickListener(new ClearSelectionClickListener(this));
        }

        if (picking) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new LeaveClickListener(this));
        } else if (activityInfo.equals("recommend_detail") || activityInfo.equals("vr_activity")) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new BackClickListener(this));
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        // bottomBar and selectToggle are made only in the else branch. In these modes both stay
        // null and the select button is hidden.
        if (picking || url != null || activityInfo.equals("recommend_detail") || activityInfo.equals("vr_activity")) {
            bottomContainer.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        } else {
            bottomBar = new GalleryBottomBar(this, bottomContainer,
                    isStereoAlbum ? GalleryBottomBar.MODE_ALL_VIEWS_ALT : GalleryBottomBar.MODE_ALL_ALBUM);
            bottomBar.setActivityInfo(activityInfo);
            bottomBar.setUseAlbumInfo(activityInfo.equals("album"));
            bottomBar.setListener(new AlbumEditModeListener(this));
            selectToggle = new SelectToggleClickListener(this);
            selectButton.setOnClickListener(new ToolbarClickListener(this));
        }

        mediaObserver = new MediaObserver(this, new ImageItemHandler(this));
        refreshNeeded = false;
        if (url != null) {
            // Asked only after the adapter exists, since ImageListResponseListener fills the list
            // the adapter shows.
            requestImageList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has just loaded the list and the picks, so the first resume has nothing to
        // catch up on.
        if (firstResume) {
            firstResume = false;
            return;
        }
        // The MediaStore changed while this screen was away (set by ImageItemHandler).
        if (refreshNeeded) {
            refreshNeeded = false;
            refreshList();
        }
        // The picks may have changed in the album picker or in another grid.
        if (selectionBar != null) {
            selectionBar.updateSource(ImageItemState.getInstance());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing screen lets go. While another screen is on top, the observer keeps
        // marking changes for onResume.
        if (isFinishing()) {
            adapter.clearTasks();
            mediaObserver.unregisterObservers();
            if (requestQueue != null) {
                // Cancels by the tag set in requestImageList, so a reply does not arrive after the
                // screen is gone.
                requestQueue.cancelAll(TAG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back while editing ends the editing first; a second back leaves.
        if (editMode) {
            onToolbarClick();
        } else {
            // The back key goes through the same listener as the on-screen back, which differs per
            // mode.
            backButton.performClick();
        }
    }

    /**
     * Reads the items of the album: the 3D folder through FileScanner, a MediaStore bucket through
     * the loader that listed it, with the paths already in BitmapUtil.fileTypes selected. A
     * remote list starts empty and is filled by ImageListResponseListener.
     */
    private void loadItems() {
        imageItems.clear();
        if (url != null) {
            return;
        }
        if (isStereoAlbum) {
            FileScanner scanner = new FileScanner();
            // In the gallery the scanner's media list is used; the other modes list files newest
            // first.
            List<File> files = activityInfo.equals("album") ? scanner.scanMediaFiles() : scanner.listFilesNewestFirst();
            for (File file : files) {
                StereoImageItem item = new StereoImageItem();
                item.imagePath = file.getAbsolutePath();
                // Milliseconds to seconds: 1,234,567 ms becomes 1234.
                item.timestamp = file.lastModified() / 1000;
                // Only the exact extension "mp4" sets checked.
                item.checked = FileUtils.getFileExtension(item.imagePath).equals("mp4");
                // A reload keeps earlier picks because the selection is read back from
                // BitmapUtil.fileTypes by path.
                item.selected = BitmapUtil.fileTypes.containsKey(item.imagePath);
                imageItems.add(item);
            }
        } else if (albumId != null) {
            // Made once and reused by refreshList, chosen by activityInfo like the scanner above.
            if (albumSource == null) {
                albumSource = activityInfo.equals("album") ? new MediaAlbumLoader(this) : new MediaStoreLoader(this);
            }
            imageItems.addAll(albumSource.getMediaItems(albumId, BitmapUtil.fileTypes));
        }
    }

    private void requestImageList() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new ImageListResponseListener(this), new ImageListErrorListener(this));
        request.setTag(TAG);
        requestQueue.add(request);
    }

    public boolean isSelectMode() {
        // Select mode counts only while editing is on.
        return selectMode && editMode;
    }

    /**
     * Unselects every item and empties the map selection; the mode stays as it is.
     */
    public void clearSelection() {
        for (StereoImageItem item : imageItems) {
            item.selected = false;
        }
        adapter.selectedImages.clear();
        BitmapUtil.fileTypes.clear();
        BitmapUtil.count = 0;
        adapter.notifyDataSetChanged();
        countListener.onSelectionChanged(0);
    }

    public void selectAll() {
        adapter.selectedImages.clear();
        for (StereoImageItem item : imageItems) {
            item.selected = true;
            // fileTypes is keyed by path, so two items with one path count once. Five items where
            // two share a path give a count of 4.
            BitmapUtil.fileTypes.put(item.imagePath, item.name);
            // Only path and name are copied into the adapter's selection.
            StereoImageItem copy = new StereoImageItem();
            copy.imagePath = item.imagePath;
            copy.name = item.name;
            adapter.selectedImages.add(copy);
        }
        BitmapUtil.count = BitmapUtil.fileTypes.size();
        adapter.notifyDataSetChanged();
        countListener.onSelectionChanged(BitmapUtil.count);
    }

    /**
     * The selected items in grid order, for the slide show.
     */
    public ArrayList<StereoImageItem> getStereoItems() {
        // The list holds the grid's own items, so changes made to them show in the grid.
        ArrayList<StereoImageItem> items = new ArrayList<StereoImageItem>();
        for (StereoImageItem item : imageItems) {
            if (item.selected) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Called before the bottom bar opens the timeline on top of this screen: editing ends, so
     * the map selection does not meet the timeline's list selection.
     */
    public void prepareSwitch() {
        if (editMode) {
            onToolbarClick();
        }
        // Runs even when editing was off, so BitmapUtil starts empty for the timeline.
        clearSelection();
    }

    /**
     * Reads the album again and shows it, keeping the selection.
     */
    public void refreshList() {
        // A remote list is asked for again, and the reply replaces the items.
        if (url != null) {
            requestImageList();
            return;
        }
        adapter.clearTasks();
        loadItems();
        adapter.setImages(imageItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * The select button: starts or ends editing with the bottom bar. The bar can end editing
     * by itself, so selectMode is first set back to editMode before the toggle.
     */
    void onToolbarClick() {
        selectMode = editMode;
        selectToggle.onClick(selectButton);
        // Whatever the toggle left in selectMode becomes the editing state.
        editMode = selectMode;
        if (editPanel != null) {
            editPanel.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    String getAlbumTitle() {
        return categoryName;
    }

    void goBack() {
        finish();
    }

    /**
     * Closes without an animation, after the album picker has been opened.
     */
    void closePage() {
        finish();
        // Called right after finish so the closing runs with no animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Leaves the picking for good: the picks of the movie or the effect are dropped.
     */
    void exitPage() {
        if ((activityInfo.equals("movie_maker") || activityInfo.equals("SpecialEffect"))
                && ImageItemState.getInstance().getItems() != null) {
            ImageItemState.getInstance().getItems().clear();
        }
        finish();
    }

    /**
     * Asks before leaving the movie or effect picking.
     */
    void showLeaveConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.showWithTitle(new CancelDialogListener(this, dialog), new ConfirmDialogListener(this, dialog),
                R.string.leave_confirm);
    }
}
