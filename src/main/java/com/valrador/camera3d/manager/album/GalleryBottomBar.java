/*
 * Builds and drives the bottom toolbar of a gallery screen. It inflates a layout into a
 * LinearLayout supplied by the caller, sends every button to one click handler, and highlights the
 * folder, 2D-time or 3D-time icon according to the mode given at construction. Navigation clicks
 * launch ImageAlbumActivity or ImageTimeAlbumActivity with string and boolean extras, and usually
 * finish the current Activity. Share, delete, upload and slide show act on a selection that this
 * class does not hold: it reads static state in BitmapUtil, which is albums and index for the
 * list-based modes and fileTypes and count for the map-based ones. The mode therefore has to match
 * how the host screen records its selection. Results go back through an optional
 * BottomBarListener.
 */
package com.valrador.camera3d.manager.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valrador.camera3d.manager.imageitem.GalleryShareActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.thrift.UploadManager;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.FileUtils;
import com.valrador.camera3d.vrmode.VrImageSelectionActivity;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The bar is one View.OnClickListener for all of its buttons and tells them apart by view id in
 * onClick. Its own state is limited to the mode, the select-all toggle and the navigation extras,
 * and selection data is always read from BitmapUtil.
 */
public class GalleryBottomBar implements View.OnClickListener {

    /**
     * The mode picks which icons are highlighted or hidden in initViews, where each navigation
     * button leads, and which selection source share and delete use. MODE_TIME_2D, MODE_2D_ALBUM,
     * MODE_TIME_3D and MODE_3D_ALBUM read BitmapUtil.albums. Every other value reads
     * BitmapUtil.fileTypes.
     */
    public static final int MODE_2D_ALBUM = 0;
    public static final int MODE_TIME_2D = 1;
    public static final int MODE_TIME_3D = 2;
    public static final int MODE_3D_ALBUM = 3;
    public static final int MODE_ALL_VIEWS = 4;
    public static final int MODE_2D_ALBUM_ONLY = 5;
    public static final int MODE_3D_ALBUM_ONLY = 6;
    public static final int MODE_2D_ALBUM_MIXED = 7;
    public static final int MODE_ALL_ALBUM = 8;
    public static final int MODE_3D_MIXED = 9;
    public static final int MODE_ALL_VIEWS_ALT = 10;
    /**
     * The context is used as a plain Context for inflation, dialogs and toasts, but it is cast to
     * Activity for navigation and sharing. A non-Activity context makes those paths throw
     * ClassCastException.
     */
    Context context;
    private LinearLayout parent;
    /**
     * The mode can change after construction, because openTimeAlbum2d and openTimeAlbum3d switch
     * it between MODE_TIME_2D and MODE_TIME_3D in place. Later share and delete calls follow the
     * new value.
     */
    private int mode = MODE_2D_ALBUM;
    private ImageView folderView, time2dView, time3dView;
    private ImageView shareView, deleteView, uploadView, slideShowView, selectAllView, deleteSelectionView;
    /**
     * When this is true, every navigation intent carries "album" as its ActivityInfo extra in
     * place of activityInfo.
     */
    private boolean useAlbumInfo = false;
    private LinearLayout bottomLayout;
    private LinearLayout showWayLayout, selectWayLayout, selectNewLayout;
    private LinearLayout folderLayout, time2dLayout, time3dLayout;
    /**
     * This is sent as the ActivityInfo extra only when it is not null and useAlbumInfo is false.
     * Otherwise the extra is left out.
     */
    private String activityInfo;
    private ProgressBar progressBar;
    private LinearLayout extraContainer;
    
    /**
     * It starts false without touching any layout visibility, so the first visible state comes
     * from the inflated XML until setSelectMode(true) is called.
     */
    private boolean selectMode;
    /**
     * allSelected records the select-all toggle, and setSelectionButtons(false) resets it.
     * hideDeleteSelection is read only in initViews, so it has to be assigned before initViews
     * runs.
     */
    private boolean allSelected = false, hideDeleteSelection = false;
    /**
     * This may be null. Every callback made in this class checks for null first, but the value is
     * handed unchanged to UploadManager.
     */
    BottomBarListener listener;

    /**
     * Fields are assigned before initViews because initViews reads mode to choose icons. Inflation
     * happens right away, so parent must be non-null here.
     */
    public GalleryBottomBar(Context context, LinearLayout parent, int mode) {
        this.context = context;
        this.parent = parent;
        this.selectMode = false;
        this.mode = mode;
        this.listener = null;
        
        initViews();
    }
    
    /**
     * This is the same as the first constructor, except that the delete-selection button can be
     * hidden. The flag is stored before initViews, which is the only place that reads it.
     */
    public GalleryBottomBar(Context context, LinearLayout parent, int mode, boolean hideDeleteSelection) {
        this.context = context;
        this.parent = parent;
        this.selectMode = false;
        this.mode = mode;
        this.listener = null;
        this.hideDeleteSelection = hideDeleteSelection;
        
        initViews();
    }

    /**
     * This only takes effect for navigation that happens after the call, because intents are built
     * at click time.
     */
    public void setUseAlbumInfo(boolean used) {
        useAlbumInfo = used;
    }
    
    public void setProgressBar(ProgressBar progressBar){
        this.progressBar = progressBar;
    }
    
    public void setExtraContainer(LinearLayout extra){
        this.extraContainer = extra;
    }

    public void setActivityInfo(String activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * The early return skips work when the state is unchanged. In select mode only selectNewLayout
     * is shown, and otherwise only showWayLayout is. selectWayLayout is hidden in both states.
     */
    public void setSelectMode(boolean isSelectMode) {
        if (selectMode == isSelectMode) {
            return;
        }
        selectMode = isSelectMode;
        if (selectMode) {
            selectWayLayout.setVisibility(View.GONE);
            showWayLayout.setVisibility(View.GONE);
            selectNewLayout.setVisibility(View.VISIBLE);
        } else {
            selectWayLayout.setVisibility(View.GONE);
            selectNewLayout.setVisibility(View.GONE);
            showWayLayout.setVisibility(View.VISIBLE);
        }
    }
    
    public void setListener(BottomBarListener listener){
        this.listener = listener;
    }

    private void initViews() {
        // Inflating with parent as the root attaches the container to parent, which is why the
        // views are looked up through parent rather than through a returned view.
        LayoutInflater.from(context).inflate(R.layout.gallery_bottom_container, parent);

        bottomLayout = (LinearLayout) parent.findViewById(R.id.gallery_bottom);
        showWayLayout = (LinearLayout) bottomLayout.findViewById(R.id.show_way_layout);
        selectWayLayout = (LinearLayout) bottomLayout.findViewById(R.id.select_way_layout);
        selectNewLayout = (LinearLayout) bottomLayout.findViewById(R.id.select_new_layout);
        folderView = (ImageView) bottomLayout.findViewById(R.id.folder);
        time2dView = (ImageView) bottomLayout.findViewById(R.id.time_2d);
        time3dView = (ImageView) bottomLayout.findViewById(R.id.time_3d);
        shareView = (ImageView) bottomLayout.findViewById(R.id.share);
        deleteView = (ImageView) bottomLayout.findViewById(R.id.delete);
        uploadView = (ImageView) bottomLayout.findViewById(R.id.upload);
        folderLayout = (LinearLayout) bottomLayout.findViewById(R.id.folder_ll);
        time2dLayout = (LinearLayout) bottomLayout.findViewById(R.id.time_2d_ll);
        time3dLayout = (LinearLayout) bottomLayout.findViewById(R.id.time_3d_ll);
        slideShowView = (ImageView) bottomLayout.findViewById(R.id.slide_show);
        selectAllView = (ImageView) bottomLayout.findViewById(R.id.select_all);
        deleteSelectionView = (ImageView) bottomLayout.findViewById(R.id.delete_selection);

        // INVISIBLE is used rather than GONE, so the button keeps its space and the buttons around
        // it keep their positions.
        if (hideDeleteSelection) {
            deleteSelectionView.setVisibility(View.INVISIBLE);
        }

        // Share and delete start disabled and upload starts hidden. The host turns them on later
        // through setBaseButtonsEnabled or setUploadEnabled.
        setBaseButtonsEnabled(false);

        // The navigation listeners sit on the wrapping layouts rather than the icons, so onClick
        // matches the *_ll ids for them. The action buttons listen on their image views directly.
        folderLayout.setOnClickListener(this);
        time2dLayout.setOnClickListener(this);
        time3dLayout.setOnClickListener(this);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        uploadView.setOnClickListener(this);
        slideShowView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteSelectionView.setOnClickListener(this);

        // For example, MODE_3D_ALBUM_ONLY shows the folder as pressed, shows the 3D-time icon
        // normally and hides the 2D-time icon. MODE_ALL_ALBUM and MODE_ALL_VIEWS_ALT have no
        // branch of their own, so all three icons are shown and none is pressed.
        if (mode == MODE_ALL_VIEWS) {
            folderView.setImageResource(R.drawable.folder_pressed);
            time2dView.setImageResource(R.drawable.time_2d);
            time3dView.setImageResource(R.drawable.time_3d);
        } else if (mode == MODE_2D_ALBUM_ONLY) {
            folderView.setImageResource(R.drawable.folder_pressed);
            time2dView.setImageResource(R.drawable.time_2d);
            time3dView.setVisibility(View.GONE);
        } else if (mode == MODE_3D_ALBUM_ONLY) {
            folderView.setImageResource(R.drawable.folder_pressed);
            time3dView.setImageResource(R.drawable.time_3d);
            time2dView.setVisibility(View.GONE);
        } else if (mode == MODE_TIME_2D) {
            folderView.setImageResource(R.drawable.folder);
            time2dView.setImageResource(R.drawable.time_2d_pressed);
            time3dView.setImageResource(R.drawable.time_3d);
        } else if (mode == MODE_2D_ALBUM) {
            folderView.setImageResource(R.drawable.folder);
            time2dView.setImageResource(R.drawable.time_2d_pressed);
            time3dView.setVisibility(View.GONE);
        } else if (mode == MODE_TIME_3D) {
            folderView.setImageResource(R.drawable.folder);
            time2dView.setImageResource(R.drawable.time_2d);
            time3dView.setImageResource(R.drawable.time_3d_pressed);
        } else if (mode == MODE_3D_ALBUM) {
            folderView.setImageResource(R.drawable.folder);
            time2dView.setVisibility(View.GONE);
            time3dView.setImageResource(R.drawable.time_3d_pressed);
        } else if (mode == MODE_2D_ALBUM_MIXED) {
            folderView.setImageResource(R.drawable.folder);
            time2dView.setImageResource(R.drawable.time_2d);
            time3dView.setVisibility(View.GONE);
        } else if (mode == MODE_3D_MIXED) {
            folderView.setImageResource(R.drawable.folder);
            time3dView.setImageResource(R.drawable.time_3d);
            time2dView.setVisibility(View.GONE);
        } else {
            folderView.setImageResource(R.drawable.folder);
            time2dView.setImageResource(R.drawable.time_2d);
            time3dView.setImageResource(R.drawable.time_3d);
        }
    }

    /**
     * The handler dispatches on the clicked view's id. Navigation cases swap icons and then call a
     * method that chooses the target from the mode. Action cases first check the BitmapUtil
     * selection counters.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icons change before navigation, so the chosen tab looks selected even when the
            // mode has no matching branch or the switch happens in place.
            case R.id.folder_ll:
                time2dView.setImageResource(R.drawable.time_2d);
                folderView.setImageResource(R.drawable.folder_pressed);
                time3dView.setImageResource(R.drawable.time_3d);
                openAlbum();
                break;

            case R.id.time_2d_ll:
                time2dView.setImageResource(R.drawable.time_2d_pressed);
                folderView.setImageResource(R.drawable.folder);
                time3dView.setImageResource(R.drawable.time_3d);
                openTimeAlbum2d();
                break;

            case R.id.time_3d_ll:
                time2dView.setImageResource(R.drawable.time_2d);
                folderView.setImageResource(R.drawable.folder);
                time3dView.setImageResource(R.drawable.time_3d_pressed);
                openTimeAlbum3d();
                break;

            case R.id.share:
                share();
                break;

            case R.id.upload:
                // Nothing happens unless BitmapUtil.index or BitmapUtil.count is positive. These
                // are the same counters that gate list-based and map-based deletion.
                if (BitmapUtil.index <= 0 && BitmapUtil.count <= 0) {
                    break;
                }
                // If the selection contains any video, a ConfirmDialog titled with
                // only_upload_picture is shown and its two callbacks decide what happens next.
                // Otherwise the upload starts at once, with the listener passed through.
                if (BitmapUtil.hasSelectedVideo()||BitmapUtil.hasSelectedVideoItem()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.show(
                            new DialogCloseCallback(this, confirmDialog),
                            new RemoteRequestCallback(this, confirmDialog));
                    confirmDialog.setTitle(R.string.only_upload_picture);
                } else {
                        new UploadManager(context, listener).startUpload();
                }
                break;
            case R.id.delete:
            case R.id.delete_selection:
                // Both delete buttons share this path. A confirmation dialog appears only when
                // there is a selection, and this case removes nothing itself because the work is
                // left to the dialog callbacks.
                if (BitmapUtil.index > 0 || BitmapUtil.count > 0) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.show(
                            new DialogDismissCallback(this, confirmDialog),
                            new DeleteAndCloseCallback(this, confirmDialog));
                }
                break;

            case R.id.select_all:
                // Select-all works only when the host is an ImageItemActivity, and in any other
                // host the button does nothing. Turning it off calls setSelectionButtons(false),
                // which also resets allSelected.
                if (context instanceof ImageItemActivity) {
                    if (allSelected) {
                        ((ImageItemActivity) context).clearSelection();
                        allSelected = false;
                        selectAllView.setImageResource(R.drawable.ic_select_all);
                        setSelectionButtons(false);
                    } else {
                        ((ImageItemActivity) context).selectAll();
                        allSelected = true;
                        selectAllView.setImageResource(R.drawable.ic_select_all_disable);
                        setSelectionButtons(true);
                    }
                }
                break;

            case R.id.slide_show:
                // Only count is checked here, so a selection held through index alone does not
                // open the slide show.
                if (BitmapUtil.count > 0) {
                    openSlideShow();
                }
                break;
        }
    }

    /**
     * The slide-show items come from the host ImageItemActivity's getStereoItems, not from the
     * selection, and playback always starts at position 0. If the host is some other type, or it
     * returns null, a toast is shown and nothing is launched.
     */
    private void openSlideShow() {
        ArrayList<StereoImageItem> items = null;
        if (context instanceof ImageItemActivity) {
            items = ((ImageItemActivity) context).getStereoItems();
        }
        if (items != null) {
            int position = 0;
            Intent mIntent = new Intent(context, VrImageSelectionActivity.class);
            mIntent.putExtra("IMG_LIST", (Serializable) items);
            mIntent.putExtra("IMG_INDEX", position);
            mIntent.putExtra("image_show_mode", "image_slide_show");
            context.startActivity(mIntent);
        } else {
            Toast.makeText(context, "slide show list is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every branch launches ImageAlbumActivity, finishes the current Activity and passes 0, 0 to
     * overridePendingTransition so the swap looks in place. TIME_2D, TIME_3D, ALL_ALBUM and
     * ALL_VIEWS_ALT send start_2d_3d_album. 2D_ALBUM and 2D_ALBUM_MIXED send start_2d_album.
     * 3D_ALBUM and 3D_MIXED send start_3d_album. MODE_ALL_VIEWS and the two *_ONLY modes match no
     * branch, so there the folder button only changes icons.
     */
    private void openAlbum() {
        if (mode == MODE_TIME_2D || mode == MODE_TIME_3D) {
            Intent intent = new Intent(context, ImageAlbumActivity.class);
            // Here, as in every navigation branch, useAlbumInfo takes precedence over
            // activityInfo, and a null activityInfo leaves the extra out.
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_2D_ALBUM) {
            Intent intent = new Intent(context, ImageAlbumActivity.class);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("ActivityAlbumType", "start_2d_album");
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_3D_ALBUM) {
            Intent intent = new Intent(context, ImageAlbumActivity.class);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("ActivityAlbumType", "start_3d_album");
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_ALL_VIEWS_ALT || mode == MODE_ALL_ALBUM) {
            Intent intent = new Intent(context, ImageAlbumActivity.class);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_3D_MIXED) {
            Intent intent = new Intent(context, ImageAlbumActivity.class);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("ActivityAlbumType", "start_3d_album");
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_2D_ALBUM_MIXED) {
            Intent intent = new Intent(context, ImageAlbumActivity.class);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("ActivityAlbumType", "start_2d_album");
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * From MODE_TIME_3D in an ImageTimeAlbumActivity, the switch is made in place with
     * setStereo(false), and mode becomes MODE_TIME_2D. MODE_ALL_VIEWS and MODE_2D_ALBUM_ONLY start
     * a new time screen with start_in_3d_album false and finish the current one. MODE_ALL_ALBUM,
     * MODE_ALL_VIEWS_ALT and MODE_2D_ALBUM_MIXED call prepareSwitch on the ImageItemActivity host
     * and do not finish. Any other mode does nothing.
     */
    private void openTimeAlbum2d() {
        if (mode == MODE_TIME_3D) {
            if (context instanceof ImageTimeAlbumActivity) {
                ((ImageTimeAlbumActivity) context).setStereo(false);
                // The mode is updated so that a later tap on the 3D tab takes the in-place branch
                // back, and so that share and delete keep using the list source.
                mode = MODE_TIME_2D;
                time2dView.setPressed(true);
                folderView.setPressed(false);
                time3dView.setPressed(false);
            }
        } else if (mode == MODE_ALL_VIEWS) {
            Intent intent = new Intent(context, ImageTimeAlbumActivity.class);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("start_in_3d_album", false);
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_ALL_ALBUM || mode == MODE_ALL_VIEWS_ALT) {
            // prepareSwitch runs before the new Activity starts. Because finish is not called,
            // this screen stays on the back stack, unlike in the branches above.
            if (context instanceof ImageItemActivity) {
                ((ImageItemActivity) context).prepareSwitch();
                Intent intent = new Intent(context, ImageTimeAlbumActivity.class);
                if (useAlbumInfo) {
                    intent.putExtra("ActivityInfo", "album");
                } else {
                    if (activityInfo != null) {
                        intent.putExtra("ActivityInfo", activityInfo);
                    }
                }
                intent.putExtra("start_in_3d_album", false);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } else if (mode == MODE_2D_ALBUM_ONLY) {
            Intent intent = new Intent(context, ImageTimeAlbumActivity.class);
            intent.putExtra("start_in_3d_album", false);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_2D_ALBUM_MIXED) {
            if (context instanceof ImageItemActivity) {
                ((ImageItemActivity) context).prepareSwitch();
                Intent intent = new Intent(context, ImageTimeAlbumActivity.class);
                intent.putExtra("start_in_3d_album", false);
                if (useAlbumInfo) {
                    intent.putExtra("ActivityInfo", "album");
                } else {
                    if (activityInfo != null) {
                        intent.putExtra("ActivityInfo", activityInfo);
                    }
                }
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * This mirrors openTimeAlbum2d with start_in_3d_album true. From MODE_TIME_2D it switches in
     * place through setStereo(true). MODE_ALL_VIEWS, MODE_3D_ALBUM_ONLY and MODE_3D_MIXED start
     * the time screen and finish. MODE_ALL_ALBUM and MODE_ALL_VIEWS_ALT go through prepareSwitch
     * without finishing. MODE_2D_ALBUM_MIXED has no branch here.
     */
    private void openTimeAlbum3d() {
        if (mode == MODE_TIME_2D) {
            if (context instanceof ImageTimeAlbumActivity) {
                ((ImageTimeAlbumActivity) context).setStereo(true);
                mode = MODE_TIME_3D;
                time2dView.setPressed(false);
                folderView.setPressed(false);
                time3dView.setPressed(true);
            }
        } else if (mode == MODE_ALL_VIEWS) {
            Intent intent = new Intent(context, ImageTimeAlbumActivity.class);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("start_in_3d_album", true);
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_3D_ALBUM_ONLY || mode==MODE_3D_MIXED) {
            Intent intent = new Intent(context, ImageTimeAlbumActivity.class);
            if (useAlbumInfo) {
                intent.putExtra("ActivityInfo", "album");
            } else {
                if (activityInfo != null) {
                    intent.putExtra("ActivityInfo", activityInfo);
                }
            }
            intent.putExtra("start_in_3d_album", true);
            context.startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(0, 0);
        } else if (mode == MODE_ALL_ALBUM || mode == MODE_ALL_VIEWS_ALT) {
            if (context instanceof ImageItemActivity) {
                ((ImageItemActivity) context).prepareSwitch();
                Intent intent = new Intent(context, ImageTimeAlbumActivity.class);
                if (useAlbumInfo) {
                    intent.putExtra("ActivityInfo", "album");
                } else {
                    if (activityInfo != null) {
                        intent.putExtra("ActivityInfo", activityInfo);
                    }
                }
                intent.putExtra("start_in_3d_album", true);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * This is called from DeleteTask.doInBackground, so its ContentResolver and file work runs off
     * the UI thread. For example, MODE_3D_MIXED gives is3dAlbum true and goes to
     * deleteFromMap(true), while MODE_TIME_2D gives false and goes to deleteFromList(false).
     */
    private void deleteSelected() {
        boolean is3dAlbum = false;
        // MODE_2D_ALBUM_ONLY and MODE_3D_ALBUM_ONLY match neither test, so they keep the initial
        // false and are treated as 2D.
        if (mode == MODE_ALL_ALBUM || mode == MODE_2D_ALBUM_MIXED || (mode == MODE_ALL_VIEWS) || (mode == MODE_TIME_2D) || (mode == MODE_2D_ALBUM)) {
            is3dAlbum = false;
        } else if (mode == MODE_3D_MIXED || (mode == MODE_TIME_3D) || (mode == MODE_3D_ALBUM)||(mode==MODE_ALL_VIEWS_ALT)) {
            is3dAlbum = true;
        }
        // This is the same four-mode test that share uses, so deletion and sharing always read the
        // same selection source.
        if (mode == MODE_TIME_2D || mode == MODE_2D_ALBUM || mode == MODE_TIME_3D || mode == MODE_3D_ALBUM) {
            deleteFromList(is3dAlbum);
        } else {
            deleteFromMap(is3dAlbum);
        }
    }

    /**
     * In these lists, checked marks a video item, in the same way that shareFromList counts
     * checked items as video. name caches the media-store id, and is looked up from the path only
     * on first use. Videos and 2D images are removed through the MediaStore together with their
     * thumbnails. 3D items are removed as plain files through FileUtils. Whatever regular file is
     * still on disk afterwards is deleted directly.
     */
    private void deleteFromList(boolean is3dAlbum) {
        // index only gates the loop. Every item in every album is then deleted with no selection
        // test per item, so BitmapUtil.albums must hold only what is to be removed.
        if (BitmapUtil.index != 0) {
            for (ImageList ims : BitmapUtil.albums) {
                ArrayList<StereoImageItem> ires = ims.images;
                for (StereoImageItem siItem : ires) {
                    // The File is built first so that, after the store deletions, any regular file
                    // still left at the path can be removed directly.
                    File delFile = new File(siItem.imagePath);
                    if (siItem.checked) {
                        if (siItem.name == null) {
                            // The looked-up id is written back into the item, so a later pass
                            // skips the query. A null result skips the store deletion, and only
                            // the final file removal runs.
                            siItem.name = BitmapUtil.getVideoIdByPath(context, siItem.imagePath);
                        }
                        if (siItem.name != null) {
                            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            context.getContentResolver().delete(uri, "_id=?", new String[]{siItem.name});
                            BitmapUtil.deleteVideoThumbnailFile(context, siItem.name);
                        }
                    } else {
                        if (is3dAlbum) {
                            FileUtils.deleteFile(siItem.imagePath);
                        } else {
                            if (siItem.name == null) {
                                siItem.name = BitmapUtil.getImageIdByPath(context, siItem.imagePath);
                            }
                            if (siItem.name != null) {
                                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                context.getContentResolver().delete(uri, "_id=?", new String[]{siItem.name});
                                BitmapUtil.deleteImageThumbnail(context, siItem.name);
                            }
                        }
                    }
                    // The isFile check keeps a path that names a directory from being deleted.
                    if (delFile.exists() && delFile.isFile()) {
                        delFile.delete();
                    }
                }
            }
        }
    }

    /**
     * fileTypes maps each selected path to its media-store id. A null value means the id is not
     * known yet, so it is looked up and written back. The .mp4 test is case-sensitive, so a ".MP4"
     * path takes the non-video branch. Non-video paths go through the Images store in 2D mode and
     * through FileUtils.deleteFile in 3D mode.
     */
    private void deleteFromMap(boolean is3dAlbum) {
        if (BitmapUtil.count != 0) {
            if (!is3dAlbum) {
                for (Map.Entry<String, String> t : BitmapUtil.fileTypes.entrySet()) {
                    String path = t.getKey();
                    String type = t.getValue();
                    File f = new File(path);
                    if (path.endsWith(".mp4")) {
                        if (type == null) {
                            type = BitmapUtil.getVideoIdByPath(context, path);
                            if (type != null) {
                                // Entry.setValue updates the map during iteration without a
                                // structural change, so the loop stays valid.
                                t.setValue(type);
                            }
                        }
                        if (type != null) {
                            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            context.getContentResolver().delete(uri, "_id=?", new String[]{type});
                            BitmapUtil.deleteVideoThumbnailFile(context, type);
                        }
                    } else {
                        if (type == null) {
                            type = BitmapUtil.getImageIdByPath(context, path);
                            if (type != null) {
                                t.setValue(type);
                            }
                        }
                        if (type != null) {
                            Uri.fromFile(f);
                            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            context.getContentResolver().delete(uri, "_id=?", new String[]{type});
                            BitmapUtil.deleteImageThumbnail(context, type);
                        }
                    }
                    if (f.exists() && f.isFile()) {
                        f.delete();
                    }
                }
            } else {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (Map.Entry<String, String> t : BitmapUtil.fileTypes.entrySet()) {
                    String type = t.getValue();
                    String path = t.getKey();
                    File f = new File(path);
                    if (path.endsWith(".mp4")) {
                        if (type == null) {
                            type = BitmapUtil.getVideoIdByPath(context, path);
                            if (type != null) {
                                t.setValue(type);
                            }
                        }
                        if (type != null) {
                            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            context.getContentResolver().delete(uri, "_id=?", new String[]{type});
                            BitmapUtil.deleteVideoThumbnailFile(context, type);
                        }
                    } else {
                        FileUtils.deleteFile(path);
                    }
                    // Unlike the 2D branch, this checks only exists and not isFile before
                    // deleting.
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }


    /**
     * The source is chosen with the same mode test as delete, and an empty source returns before
     * the listener is told. onShared fires whenever the source is non-empty, even if no share
     * screen started because the albums held no items, and it does not wait for the share result.
     */
    private void share() {
        if (mode == MODE_TIME_2D || mode == MODE_2D_ALBUM || mode == MODE_TIME_3D || mode == MODE_3D_ALBUM) {
            if (BitmapUtil.albums.size() == 0) {
                return;
            }
            shareFromList();
        } else {
            if (BitmapUtil.fileTypes.size() == 0) {
                return;
            }
            shareFromMap();
        }
        
        if(listener != null){
            listener.onShared();
        }
    }

    /**
     * Every path is shared whatever its extension. Only lowercase "mp4" counts as video, and jpg
     * or jps in any case counts as image. For example, a.JPG and b.mp4 give mediatype 2, while a
     * single .png sets neither flag and sends no mediatype extra. Request code 2 lets the host
     * tell this result apart from shareFromList's code 1.
     */
    private void shareFromMap() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        boolean hasImage = false;
        boolean hasVideo = false;
        Set<Map.Entry<String, String>> s = BitmapUtil.fileTypes.entrySet();
        for (Map.Entry<String, String> t : s) {
            String path = t.getKey();
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            uris.add(uri);
            if (FileUtils.getFileExtension(path).equals("mp4")) {
                hasVideo = true;
            } else {
                if (FileUtils.getFileExtension(path).equalsIgnoreCase("jpg")
                        || FileUtils.getFileExtension(path).equalsIgnoreCase("jps")) {
                    hasImage = true;
                }
            }
        }
        if (uris.size() != 0) {
            Intent intent = new Intent(context, GalleryShareActivity.class);
            intent.putExtra("urilist", uris);
            if (hasImage && hasVideo) {
                intent.putExtra("mediatype", 2);
            } else if (hasImage && !hasVideo) {
                intent.putExtra("mediatype", 0);
            } else if (!hasImage && hasVideo) {
                intent.putExtra("mediatype", 1);
            }
            ((Activity) context).startActivityForResult(intent, 2);
        }
    }

    /**
     * Every item in every album is shared. An item with checked set counts as video and every
     * other item counts as image, which is the same reading deleteFromList uses. For example, one
     * checked item and one unchecked item give mediatype 2.
     */
    private void shareFromList() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        boolean hasImage = false;
        boolean hasVideo = false;
        for (ImageList ims : BitmapUtil.albums) {
            ArrayList<StereoImageItem> ires = ims.images;
            for (StereoImageItem siItem : ires) {
                File file = new File(siItem.imagePath);
                if (siItem.checked) {
                    hasVideo = true;
                } else {
                    hasImage = true;
                }
                Uri uri = Uri.fromFile(file);
                uris.add(uri);
            }
        }
        if (uris.size() != 0) {
            Intent intent = new Intent(context, GalleryShareActivity.class);
            intent.putExtra("urilist", uris);
            if (hasImage && hasVideo) {
                intent.putExtra("mediatype", 2);
            } else if (hasImage && !hasVideo) {
                intent.putExtra("mediatype", 0);
            } else if (!hasImage && hasVideo) {
                intent.putExtra("mediatype", 1);
            }
            ((Activity) context).startActivityForResult(intent, 1);
        }
    }

    /**
     * The upload button is hidden whatever the argument is, so this suits screens without upload.
     * setUploadEnabled is the call that shows it again.
     */
    public void setBaseButtonsEnabled(boolean enabled) {
        shareView.setEnabled(enabled);
        deleteView.setEnabled(enabled);
        uploadView.setVisibility(View.GONE);
        if (enabled) {
            shareView.setImageResource(R.drawable.share_enable);
            deleteView.setImageResource(R.drawable.delete_enable);
        } else {
            shareView.setImageResource(R.drawable.share);
            deleteView.setImageResource(R.drawable.delete);
        }
    }

    /**
     * Select-all always stays enabled so the user can toggle it back. Disabling the selection
     * resets allSelected, so the next tap selects all again. Share is not touched here.
     */
    public void setSelectionButtons(boolean enabled) {
        deleteView.setEnabled(enabled);
        slideShowView.setEnabled(enabled);
        selectAllView.setEnabled(true);
        deleteSelectionView.setEnabled(enabled);
        if (enabled) {
            deleteView.setImageResource(R.drawable.delete_enable);
            slideShowView.setImageResource(R.drawable.ic_slide_show);
            selectAllView.setImageResource(R.drawable.ic_select_all);
            deleteSelectionView.setImageResource(R.drawable.delete_enable);
        } else {
            deleteView.setImageResource(R.drawable.delete);
            slideShowView.setImageResource(R.drawable.ic_slide_show_disable);
            selectAllView.setImageResource(R.drawable.ic_select_all);
            deleteSelectionView.setImageResource(R.drawable.delete);
            allSelected = false;
        }
    }

    /**
     * Upload is made visible and is enabled only when both flags are true. For example, true and
     * false enable share and delete but leave upload visible and disabled. With false and
     * anything, all three are disabled.
     */
    public void setUploadEnabled(boolean shareDeletable, boolean uploadable) {
        shareView.setEnabled(shareDeletable);
        deleteView.setEnabled(shareDeletable);
        uploadView.setVisibility(View.VISIBLE);

        if (shareDeletable) {
            shareView.setImageResource(R.drawable.share_enable);
            deleteView.setImageResource(R.drawable.delete_enable);
            if (uploadable == true) {
                uploadView.setEnabled(true);
                uploadView.setImageResource(R.drawable.upload_enable);
            } else{
                uploadView.setEnabled(false);
                uploadView.setImageResource(R.drawable.upload);
            }
        } else {
            uploadView.setEnabled(false);
            uploadView.setImageResource(R.drawable.upload);
            shareView.setImageResource(R.drawable.share);
            deleteView.setImageResource(R.drawable.delete);
        }
    }

    /**
     * The task shows a loading dialog, runs deleteSelected in the background, then dismisses the
     * dialog, shows a toast and tells the listener on the UI thread. As a non-static inner class,
     * it reads the bar's context, listener and mode at run time.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            LoadingDialog.show(context, null, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteSelected();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteFinished(result);
        }

        /**
         * This runs after every execution, whether or not anything was removed, because the
         * results of the delete calls are never checked.
         */
        protected void onDeleteFinished(Void result) {
            LoadingDialog.dismiss();
            Toast.makeText(context, "已删除！", Toast.LENGTH_SHORT).show();
            
            if(listener != null){
                listener.onDeleted();
            }
        }
    }
    
    /**
     * onDeleted is called when DeleteTask finishes and onShared after a share attempt.
     * onUploadFinished is not called in this class, but the listener is handed to UploadManager.
     */
    public interface BottomBarListener{
        public void onDeleted();
        public void onShared();
        public void onUploadFinished();
    }
}
