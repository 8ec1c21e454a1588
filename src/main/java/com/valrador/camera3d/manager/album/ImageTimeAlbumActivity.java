/*
 * Shows the timeline as rows of days. loadGroups picks its source by isStereo, rebuilds groups and
 * the flat allItems list, and refreshes the adapter. Each row gets a grid adapter holding that
 * day's items plus its offset into allItems. The selection lives in each item's selected flag and
 * in the static BitmapUtil.albums and BitmapUtil.index, which setSelectMode(false) clears. Media
 * changes only set needsReload through the handler, and the reload runs on the next resume.
 */
package com.valrador.camera3d.manager.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline of the gallery: one section per day, 2D from the MediaStore (MediaAlbumLoader) or 3D
 * from the .jps folder (AlbumSourceImpl), switched in place by the bottom bar. In select mode the
 * picked items go into BitmapUtil.albums (one ImageList per day) for the bar's share, delete and
 * upload.
 */
public class ImageTimeAlbumActivity extends BaseActivity implements View.OnClickListener,
        GalleryBottomBar.BottomBarListener, ImageGridAdapter.OnSelectionChangedListener {

    boolean isStereo;
    boolean selectMode;
    boolean needsReload;
    GalleryBottomBar bottomBar;
    List<ImageList> groups = new ArrayList<ImageList>();
    /**
     * Every item of every section in display order; the previews page through it.
     */
    ArrayList<StereoImageItem> allItems = new ArrayList<StereoImageItem>();

    private TextView titleText, selectText;
    private SectionAdapter sectionAdapter;
    private DisplayImageOptions displayOptions;
    private MediaObserver mediaObserver;
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_time_album);
        // An empty string replaces null so the equals call on activityInfo below cannot throw.
        if (activityInfo == null) {
            activityInfo = "";
        }

        isStereo = getIntent().getBooleanExtra("start_in_3d_album", false);
        // The static selection may hold picks from another screen; it is emptied so they don't
        // carry over.
        BitmapUtil.albums.clear();
        BitmapUtil.index = 0;
        // RGB_565 uses half the memory per pixel of ARGB_8888, and thumbnails are cached only in
        // memory.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_game_image)
                .showImageForEmptyUri(R.drawable.default_game_image).showImageOnFail(R.drawable.default_game_image)
                .cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        titleText = (TextView) findViewById(R.id.textView1);
        selectText = (TextView) findViewById(R.id.tv_select);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.select_area).setOnClickListener(this);
        ListView groupList = (ListView) findViewById(R.id.lv_image_album);
        // The noSource view shows whenever the adapter's count is 0, that is, when there are no
        // days.
        groupList.setEmptyView(findViewById(R.id.noSource));
        sectionAdapter = new SectionAdapter();
        groupList.setAdapter(sectionAdapter);

        bottomBar = new GalleryBottomBar(this, (LinearLayout) findViewById(R.id.bottom_container),
                isStereo ? GalleryBottomBar.MODE_TIME_3D : GalleryBottomBar.MODE_TIME_2D);
        bottomBar.setActivityInfo(activityInfo);
        bottomBar.setUseAlbumInfo(activityInfo.equals("album"));
        bottomBar.setListener(this);

        loadGroups();
        mediaObserver = new MediaObserver(this, new MediaChangeHandler());
        // The groups were just read, so nothing is pending yet.
        needsReload = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has already loaded the groups, so it skips the
        // reload.
        if (firstResume) {
            firstResume = false;
        } else if (needsReload) {
            needsReload = false;
            loadGroups();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A finishing activity unregisters here; onDestroy covers the case where the activity is
        // destroyed without finishing.
        if (isFinishing()) {
            mediaObserver.unregisterObservers();
        }
    }

    @Override
    protected void onDestroy() {
        if (!isFinishing()) {
            mediaObserver.unregisterObservers();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the bar's share of the list selection: it ends the selecting.
        if (requestCode == 1) {
            // The bar's share and the end of the selecting are described above; here the selecting
            // is ended.
            setSelectMode(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.select_area:
                setSelectMode(!selectMode);
                break;
            default:
                break;
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Switches between the 3D and the 2D timeline without leaving the screen; a running selection
     * is dropped.
     */
    public void setStereo(boolean stereo) {
        isStereo = stereo;
        setSelectMode(false);
        loadGroups();
    }

    /**
     * Leaving select mode unselects everything and empties BitmapUtil.albums.
     */
    void setSelectMode(boolean select) {
        if (!select) {
            // Both lists are walked because after a reload the items in BitmapUtil.albums can be
            // objects that are no longer in allItems.
            for (ImageList group : BitmapUtil.albums) {
                for (StereoImageItem item : group.images) {
                    item.selected = false;
                }
            }
            for (StereoImageItem item : allItems) {
                item.selected = false;
            }
            BitmapUtil.albums.clear();
            BitmapUtil.index = 0;
        }
        selectMode = select;
        selectText.setText(select ? R.string.cancel : R.string.select);
        bottomBar.setSelectMode(select);
        // BitmapUtil.index serves as the selection count; after leaving it is 0, so the bar's
        // buttons are disabled.
        onSelectionChanged(BitmapUtil.index);
        // Every row's grid is rebuilt through getView, so the grids pick up the new mode.
        sectionAdapter.notifyDataSetChanged();
    }

    final void loadGroups() {
        titleText.setText(isStereo ? R.string.image_3d : R.string.image_2d);
        if (isStereo) {
            // A new source object is made on each load, so nothing is cached between loads.
            groups = new AlbumSourceImpl(this).getDateGroups();
        } else {
            groups = new MediaAlbumLoader(this).getDateGroups();
        }
        // allItems is rebuilt in the same order as the sections, which keeps the offsets computed
        // in getView correct.
        allItems.clear();
        for (ImageList group : groups) {
            allItems.addAll(group.images);
        }
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Share and delete follow the selection; 3D pictures can also be uploaded.
     */
    @Override
    public void onSelectionChanged(int count) {
        if (isStereo) {
            // In 3D both flags follow whether anything is selected.
            bottomBar.setUploadEnabled(count > 0, count > 0);
        } else {
            bottomBar.setBaseButtonsEnabled(count > 0);
        }
    }

    @Override
    public void onDeleted() {
        // The selection is cleared before the reload, so BitmapUtil.albums keeps no deleted items.
        setSelectMode(false);
        loadGroups();
    }

    @Override
    public void onShared() {
        // the share screen's result ends the selecting (onActivityResult)
    }

    @Override
    public void onUploadFinished() {
        // An upload leaves the files in place, so only the selection ends and nothing is reloaded.
        setSelectMode(false);
    }

    /**
     * One row per day: the date and a grid of that day's items.
     */
    class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ImageTimeAlbumActivity.this, R.layout.gallery_time_album_item, null);
                // Each row view keeps its own grid adapter in its tag, and that adapter is reused
                // when the row is recycled.
                convertView.setTag(new ImageGridAdapter());
            }
            ImageList group = groups.get(position);
            int offset = 0;
            // The offset is the number of items in earlier days; days of 5 and 3 items give the
            // third row an offset of 8.
            for (int i = 0; i < position; i++) {
                offset += groups.get(i).images.size();
            }
            ImageGridAdapter gridAdapter = (ImageGridAdapter) convertView.getTag();
            // A recycled row's adapter may still belong to another day, so it is cancelled before
            // it takes this one.
            gridAdapter.cancelLoading();
            // With allItems and the offset, a cell's position plus the offset is its index in the
            // full list that the previews page through.
            gridAdapter.setData(ImageTimeAlbumActivity.this, group.images, group.title, isStereo, allItems, offset,
                    isStereo, displayOptions);
            gridAdapter.setAlbumType(activityInfo);
            gridAdapter.setSelectionListener(ImageTimeAlbumActivity.this);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(group.title);
            ((GridView) convertView.findViewById(R.id.gv_image_album)).setAdapter(gridAdapter);
            return convertView;
        }
    }

    /**
     * Message 200 comes from MediaObserver: the timeline is read again on the next resume.
     */
    class MediaChangeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Other messages are ignored; a change seen while the screen is showing is reloaded
            // only after the next pause and resume.
            if (msg.what == 200) {
                needsReload = true;
            }
        }
    }
}
