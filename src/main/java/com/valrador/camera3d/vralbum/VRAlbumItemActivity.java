/*
 * Browses one album in a stereo grid of twelve VRImageItem slots, where slot i and slot i+6 always
 * mirror each other. The grid shows a window of six images starting at firstIndex, laid out as two
 * rows of three, so an image's absolute index is firstIndex plus selectedOffset. Local albums are
 * scanned from storage during onCreate, while the recommend and appreciate albums start a Volley
 * request handled by the listener classes. DPAD keys move selectedOffset and scroll firstIndex by
 * one row of three. Each move restores the old slot's small image, enlarges the new slot and
 * updates both counters. DPAD center opens VrImageSelectionActivity, whose result repositions the
 * window.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.album.FileScanner;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.vrmode.VrImageSelectionActivity;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VRAlbumItemActivity extends BaseActivity {

    /*
     * UI components
     */
    VRImageItem vrItem11, vrItem12, vrItem13, vrItem14, vrItem15, vrItem16,
            vrItem21, vrItem22, vrItem23, vrItem24, vrItem25, vrItem26;

    /**
     * Mirrored counters that always receive the same text.
     */
    TextView numLeft, numRight;

    /**
     * Slots 0..5 form the visible window and slots 6..11 are their mirrors, so every drawing call
     * is made for both i and i+6.
     */
    private List<VRImageItem> thumbnails;

    /**
     * Defaults to 3, the local album, when the extra is missing.
     */
    int albumType;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private RequestQueue requestQueue;

    private static final String LOG_TAG = "VRAlbumItemActivity";

    private static final String ALBUMS_URL = "http://api.example/v1/albums";

    /*
     * 本地相册动态加载
     */
    List<StereoImageItem> localImages;




    /*
     * Intents
     */
    public static final int REQUEST_SELECT_IMAGE = 1;



    public static final int RESULT_CURRENT_INDEX = 2;

    /**
     * the list of local media files
     */
    private List<String> localPaths;

    /**
     * Only the exact value "album" triggers a media scan in loadLocalAlbum; any other value lists
     * files newest first.
     */
    protected String albumName = "album";

    /**
     * the first image index in the album
     */
    private int firstIndex = 0;
    /**
     * the selected image index within the range of the selected outer table
     */
    private int selectedOffset = 0;
    /**
     * Set from localImages.size() by loadLocalAlbum and used for every bound check while moving.
     */
    int imageCount = 0;
    /**
     * When true, the next refreshThumbnails also enlarges the selected slot. It stays true until
     * that happens with a non-empty list.
     */
    private boolean needInit=true;
    String selectedUrl=null;
    String lastUrl = null;

    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(R.layout.vr_activity_album_item);
        imageLoader = ImageLoader.getInstance();
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        albumType = getIntent().getIntExtra("albumType", 3);
        // Every load shows the same placeholder while loading, for an empty URI and on failure,
        // and caches in memory and on disk at RGB_565.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.recommend_upload_default)
                .showImageForEmptyUri(R.drawable.recommend_upload_default)
                .showImageOnFail(R.drawable.recommend_upload_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        bindViews();
        setupAlbum();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != requestQueue) {
            // Volley cancels only queued requests tagged with this tag.
            requestQueue.cancelAll(LOG_TAG);
        }
    }

    private void bindViews() {
        vrItem11 = (VRImageItem) findViewById(R.id.vrItem11);
        vrItem12 = (VRImageItem) findViewById(R.id.vrItem12);
        vrItem13 = (VRImageItem) findViewById(R.id.vrItem13);
        vrItem14 = (VRImageItem) findViewById(R.id.vrItem14);
        vrItem15 = (VRImageItem) findViewById(R.id.vrItem15);
        vrItem16 = (VRImageItem) findViewById(R.id.vrItem16);
        vrItem21 = (VRImageItem) findViewById(R.id.vrItem21);
        vrItem22 = (VRImageItem) findViewById(R.id.vrItem22);
        vrItem23 = (VRImageItem) findViewById(R.id.vrItem23);
        vrItem24 = (VRImageItem) findViewById(R.id.vrItem24);
        vrItem25 = (VRImageItem) findViewById(R.id.vrItem25);
        vrItem26 = (VRImageItem) findViewById(R.id.vrItem26);

        numLeft = (TextView) findViewById(R.id.numLeft);
        numRight = (TextView) findViewById(R.id.numRight);

        thumbnails = new ArrayList<VRImageItem>();
        thumbnails.add(vrItem11);
        thumbnails.add(vrItem12);
        thumbnails.add(vrItem13);
        thumbnails.add(vrItem14);
        thumbnails.add(vrItem15);
        thumbnails.add(vrItem16);
        thumbnails.add(vrItem21);
        thumbnails.add(vrItem22);
        thumbnails.add(vrItem23);
        thumbnails.add(vrItem24);
        thumbnails.add(vrItem25);
        thumbnails.add(vrItem26);
    }

    private void setupAlbum() {
        switch (albumType) {
            case VRAlbumActivity.ALBUM_LOCAL:
                setCounterText(R.string.loading);
                // The local scan runs synchronously, so the thumbnails can be drawn right away;
                // remote albums are drawn later by the request listeners.
                loadLocalAlbum();

                refreshThumbnails();
                break;
            case VRAlbumActivity.ALBUM_RECOMMEND:
            case VRAlbumActivity.ALBUM_APPRECIATE:
                setCounterText(R.string.loading);
                loadDefaultAlbums();
                break;
        }
    }

    private void loadLocalAlbum() {
        FileScanner scanner = new FileScanner();
        List<File> webList=null;
        // The null check comes first, so a null albumName takes the newest-first listing.
        if(this.albumName != null && this.albumName.equals("album")){
            webList =  scanner.scanMediaFiles();
        }else{
            webList = scanner.listFilesNewestFirst();
        }


        // Clearing instead of replacing keeps the same list object, so any reference already
        // holding it sees the rescan.
        if (localImages == null) {
            localImages = new ArrayList<StereoImageItem>();
        } else {
            localImages.clear();
        }

        for (int i = 0; i < webList.size(); i++) {
            String url = webList.get(i).getAbsolutePath();
            StereoImageItem item = new StereoImageItem();
            item.imagePath = "file://" + url;

            // If the file resolved from the image path exists, it serves as its own thumbnail;
            // otherwise ThumbnailUtil supplies a 300x300 thumbnail path.
            File thumbFile = FileUtils.toFile(item.imagePath);
            if (thumbFile.exists()) {
                item.thumbPath = "file://" + thumbFile.getAbsolutePath();
            } else {
                item.thumbPath = "file://"
                        + ThumbnailUtil.createThumbnailPath(item.imagePath,
                        300, 300);
            }

            localImages.add(item);
        }

        imageCount = localImages.size();
    }

    void loadRemoteAlbum(String albumId) {
        // albumId is passed as the request URL, and the outcome goes to AlbumItemsListener or
        // AlbumItemErrorListener.
        JsonObjectRequest req = new JsonObjectRequest(Method.GET, albumId, (JSONObject) null,
                new AlbumItemsListener(this), new AlbumItemErrorListener(this));
        requestQueue.add(req);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                moveUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveDown();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveRight();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                openImageSelection();
                break;
            case KeyEvent.KEYCODE_BACK:
                Log.e(LOG_TAG, "KEYCODE_BACK -- 返回");
                break;

        }
        // Every key is also passed to super.onKeyUp, so BACK keeps its default handling after
        // being logged.
        return super.onKeyUp(keyCode, event);
    }

    private void moveUp() {
        moveSelection(KeyEvent.KEYCODE_DPAD_UP);
    }

    private void moveDown() {
        moveSelection(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    private void moveLeft() {
        moveSelection(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    private void moveRight() {
        moveSelection(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    private void openImageSelection() {
        // firstIndex + selectedOffset
        Intent intent = new Intent(this, VrImageSelectionActivity.class);
        intent.putExtra("IMG_LIST", (Serializable) localImages);
        // Sends the absolute index, for example firstIndex 3 and selectedOffset 1 give 4.
        intent.putExtra("IMG_INDEX", firstIndex + selectedOffset);
        intent.putExtra("albumType", albumType);

        // The reply arrives in onActivityResult with RESULT_CURRENT_INDEX as the result code.
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }


    /**
     * 
     * @param keyCode
     *            up down left right
     */
    private void moveSelection(int keyCode) {
        // nothing to move over while the album is empty or not loaded yet
        if (localImages == null || localImages.isEmpty()) {
            return;
        }
        // Redraws the slot being left with its small thumbnail in both mirrors before the offset
        // changes.
        String oriPath = localImages.get(firstIndex + selectedOffset).thumbPath;
        ImageView prevImageView = thumbnails.get(selectedOffset).getSmallImage();
        ImageView prevImageViewDown = thumbnails
                .get(selectedOffset + 6).getSmallImage();
        imageLoader.displayImage(oriPath, prevImageView, displayOptions);
        imageLoader.displayImage(oriPath, prevImageViewDown, displayOptions);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At the first column of the top row, LEFT scrolls back one row and selects its
                // last column. For example, firstIndex 3 and offset 0 (image 3) become firstIndex
                // 0 and offset 2 (image 2). At firstIndex 0 nothing changes.
                if (selectedOffset == 0) {
                    if (firstIndex != 0) {
                        firstIndex = firstIndex - 3;
                        refreshThumbnails();
                        selectedOffset = 2;
                    }
                } else {
                    selectedOffset--;
                }

                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // imageCount - firstIndex - 1 is the window-relative index of the last image. A
                // value above 5 means images remain past the window.
                if (imageCount - firstIndex - 1 > 5) {
                    if (selectedOffset == 5) {

                        // From the last slot, RIGHT scrolls one row and selects the start of the
                        // new bottom row. For example, 10 images with firstIndex 0 and offset 5
                        // (image 5) become firstIndex 3 and offset 3 (image 6).
                        firstIndex = firstIndex + 3;
                        refreshThumbnails();
                        selectedOffset=3;
                    } else {
                        selectedOffset++;
                    }
                }else{
                        if(imageCount-firstIndex-1<=5){
                            // When the last image is inside the window, RIGHT stops on it, for
                            // example at offset 4 when 5 images remain from firstIndex.
                            if (selectedOffset<imageCount-firstIndex-1){
                                selectedOffset++;
                            }
                        }
                   
                    }
                break;


            case KeyEvent.KEYCODE_DPAD_DOWN:
                // check how many following images
                if (selectedOffset < 3) {
                    // DOWN from the top row only moves if an image exists below. For example, with
                    // 5 images, offset 1 moves to 4, but offset 2 stays because 5 exceeds the last
                    // relative index 4.
                    if ((selectedOffset + 3) <= (imageCount - firstIndex - 1)) {
                        selectedOffset = selectedOffset + 3;
                    }
                } else {
                    // With at least 9 images from firstIndex, the window scrolls a row and the
                    // offset is kept, so the selection lands one row lower in the same column.
                    if ((imageCount - firstIndex) >= 9) {
                        firstIndex = firstIndex + 3;
                        refreshThumbnails();
                    } else if ((imageCount - firstIndex) < 9
                            && (imageCount - firstIndex) > 6) {
                        // With 7 or 8 images left, the window still scrolls, and the offset is
                        // clamped to the last image. For example, 8 images with offset 5 become
                        // firstIndex 3 and offset 4 (image 7). With 6 or fewer left, DOWN does
                        // nothing.
                        firstIndex = firstIndex + 3;

                        refreshThumbnails();
                        if(selectedOffset>imageCount - firstIndex - 1){
                            selectedOffset = (imageCount - firstIndex - 1);
                        }
                    }
                }

                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                // selection in the second row: move to the first row
                if (selectedOffset >= 3) {
                    // For offsets 3..5 this equals offset - 3, for example 4 becomes 1, which is
                    // the same column in the top row.
                    selectedOffset = (selectedOffset + 3) % 6;
                } else {
                    // check how many prior images
                    if (firstIndex > 0) {
                        // previous stage: 1st row, after move: 2nd row


                        firstIndex = firstIndex - 3;

                        // Scrolling back keeps the offset, so the selection moves up one row in
                        // the same column.
                        refreshThumbnails();

                    }
                }
                break;
        }

        // Enlarges the new selection in both mirrors and shows the item's name only when it is
        // non-null, hiding the label otherwise.
        oriPath = localImages.get(firstIndex + selectedOffset).thumbPath;
        imageLoader.displayImage(oriPath,
                thumbnails.get(selectedOffset).getBigImage(), displayOptions);
        if (localImages.get(firstIndex + selectedOffset).name != null) {
            thumbnails.get(selectedOffset).getUploaderName()
                    .setText(localImages.get(firstIndex + selectedOffset).name);
            thumbnails.get(selectedOffset).getUploaderName()
                    .setVisibility(View.VISIBLE);
        } else {
            thumbnails.get(selectedOffset).getUploaderName()
                    .setVisibility(View.INVISIBLE);
        }
        imageLoader.displayImage(oriPath,
                thumbnails.get(selectedOffset + 6).getBigImage(), displayOptions);
        if (localImages.get(firstIndex + selectedOffset).name != null) {
            thumbnails.get(selectedOffset + 6).getUploaderName()
                    .setText(localImages.get(firstIndex + selectedOffset).name);
            thumbnails.get(selectedOffset + 6).getUploaderName()
                    .setVisibility(View.VISIBLE);
        } else {
            thumbnails.get(selectedOffset + 6).getUploaderName()
                    .setVisibility(View.INVISIBLE);
        }
        updateCounter();
    }

    final void refreshThumbnails() {
        // Half the slot list gives the six window positions. Positions past the last image get a
        // null small image, and their mirrors are filled alongside.
        for (int i = 0; i < thumbnails.size() / 2; i++) {
            if (firstIndex + i <= imageCount - 1) {
                String url = localImages.get(firstIndex + i).thumbPath;
                imageLoader.displayImage(url, thumbnails.get(i).getSmallImage(),
                        displayOptions);
                imageLoader.displayImage(url,
                        thumbnails.get(i + 6).getSmallImage(), displayOptions);
            } else {
                // use default picture
                thumbnails.get(i).setSmallImage(null);
                thumbnails.get(i + 6).setSmallImage(null);
            }
        }
        // Only the first refresh after needInit is set enlarges the selected slot, because
        // moveSelection enlarges it itself during normal movement.
        if (needInit == true && (localImages.size()!=0) ) {
            needInit=false;
            String url = localImages.get(firstIndex + selectedOffset).thumbPath;
            imageLoader.displayImage(url,
                    thumbnails.get(selectedOffset).getBigImage(), displayOptions);
            if (localImages.get(firstIndex + selectedOffset).name != null) {
                thumbnails.get(selectedOffset).getUploaderName()
                        .setText(localImages.get(firstIndex + selectedOffset).name);
                thumbnails.get(selectedOffset).getUploaderName()
                        .setVisibility(View.VISIBLE);
            } else {
                thumbnails.get(selectedOffset).getUploaderName()
                        .setVisibility(View.INVISIBLE);
            }
            imageLoader.displayImage(url,
                    thumbnails.get(selectedOffset + 6).getBigImage(),
                    displayOptions);
            if (localImages.get(firstIndex + selectedOffset).name != null) {
                thumbnails.get(selectedOffset + 6).getUploaderName()
                        .setText(localImages.get(firstIndex + selectedOffset).name);
                thumbnails.get(selectedOffset + 6).getUploaderName()
                        .setVisibility(View.VISIBLE);
            } else {
                thumbnails.get(selectedOffset + 6).getUploaderName()
                        .setVisibility(View.INVISIBLE);
            }
        }

        updateCounter();
    }

    /**
     * Rebuilds localPaths as file URIs. It uses the image path when that file exists, otherwise a
     * 300x300 thumbnail path, and writes the same URI back to each item's thumbPath.
     */
    private void buildLocalPaths() {
        localPaths = new ArrayList<String>();
        for (int i = 0; i < localImages.size(); i++) {
            File imgFile = FileUtils.toFile(localImages.get(i).imagePath);
            String path;
            if (imgFile.exists()) {
                path = imgFile.getAbsolutePath();
                localPaths.add("file://" + path);
            } else {
                String thumbPath = ThumbnailUtil.createThumbnailPath(
                        localImages.get(i).imagePath, 300, 300);
                path = thumbPath;
                localPaths.add("file://" + path);
            }

            localImages.get(i).thumbPath = "file://" + path;
        }
    }

    private void updateCounter() {
        if (imageCount == 0) {
            numLeft.setText(R.string.vr_no_image_source);
            numRight.setText(R.string.vr_no_image_source);
        } else {
            // Shows a 1-based position, for example firstIndex 3 with offset 1 in a 10-image album
            // gives "5 / 10".
            numLeft.setText((firstIndex + selectedOffset + 1) + " / "
                    + imageCount);
            numRight.setText((firstIndex + selectedOffset + 1) + " / "
                    + imageCount);
        }

    }

    final void setCounterText(int resid) {
        numLeft.setText(resid);
        numRight.setText(resid);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_CURRENT_INDEX:
                // A deletion in the selection screen triggers a rescan, which also updates
                // imageCount before the window is rebuilt.
                boolean isDel = data.getBooleanExtra("isDel", false);

                if (isDel) {
                    // 创建缩略图
                    loadLocalAlbum();
                }

                int currentIndex = data.getIntExtra("currentIndex", 0);
                // Places the returned image in the top row only within the first three images, and
                // otherwise in the bottom row at the same column. For example, index 7 gives
                // offset 4 and firstIndex 3, keeping firstIndex on a row boundary.
                if(currentIndex<3){
                    selectedOffset=currentIndex%3;
                }
                else{
                    selectedOffset=currentIndex%3+3;
                }

                firstIndex =currentIndex -selectedOffset;
                // Forces the refresh to enlarge the newly placed selection, because no
                // moveSelection call follows.
                needInit=true;
                refreshThumbnails();

                break;
        }
    }

    private void loadDefaultAlbums() {
        // The fixed album URL is requested, and the reply goes to AlbumIdListener or
        // AlbumIdErrorListener.
        JsonObjectRequest req = new JsonObjectRequest(Method.GET, ALBUMS_URL, (JSONObject) null,
                new AlbumIdListener(this), new AlbumIdErrorListener(this));
        requestQueue.add(req);
    }

}
