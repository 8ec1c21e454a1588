/*
 * Runs a camera screen: it opens a device camera, feeds its preview through a GPU filter pipeline
 * into a GLSurfaceView, and drives focus, face detection, zoom, flash, filters, pose stickers and
 * photo capture around that preview. onResume posts a delayed resume task, and onResumeTasks opens
 * the camera. openCameraDevice reads capabilities, creates or updates the CameraController, writes
 * parameters and starts the preview, while onPause stops the preview and releases the camera. All
 * UI work is funnelled through one main-looper Handler. cameraState and the aj flag decide which
 * clicks, gestures and callbacks may act. Subclasses decide what happens with JPEG data, saved
 * files and shutter release, and S3dPhotoFragment gets its own icons, orientation offset and flip
 * axis.
 */
package com.valrador.camera3d.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrador.camera3d.base.BaseFragment;
import com.valrador.camera3d.camera.pose.CameraPoseActivity;
import com.valrador.camera3d.camera.pose.PosePaster;
import com.valrador.camera3d.camera.ui.CameraPanel;
import com.valrador.camera3d.camera.ui.FaceView;
import com.valrador.camera3d.camera.ui.FocusIndicator;
import com.valrador.camera3d.camera.ui.RenderOverlay;
import com.valrador.camera3d.camera.ui.RotateImageView;
import com.valrador.camera3d.camera.ui.ZoomController;
import com.valrador.camera3d.dialog.StickerRepository;
import com.valrador.camera3d.dialog.StickerRepository.StickerInfo;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.util.BuildFlags;
import com.valrador.camera3d.util.CameraConstants;
import com.valrador.camera3d.util.CameraProvider;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.DeviceUtil;
import com.valrador.camera3d.util.DisplayUtil;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.camera3d.widget.EffectAnimator;
import com.valrador.camera3d.widget.FlipAnimation;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.camera3d.widget.ShadowImg;
import com.valrador.camera3d.widget.ToolsView;
import com.valrador.uo.vn.vrcamera.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the photo fragments; it serves as the listener for shutter, focus, gesture,
 * panel and face-detection events, so the camera, the controls and the overlay views all call back
 * into this one object.
 */
public abstract class PhotoBaseFragment extends BaseFragment implements
        View.OnClickListener, ShutterButton.ShutterListener,
        CameraController.FocusListener, CameraController.StateListener,
        GestureHandler.GestureListener, CameraPanel.PanelListener,
        CameraDevice.FaceDetectionCallback {
    /**
     * Preference key under which hideHelpAnim stores false once the help animation has been
     * closed.
     */
    public static final String HELP_ANIM_PREF_KEY = "camera_3d_help_anim";
    /**
     * Message codes handled by MessageHandler.handleMessage; each what value must stay distinct
     * because the handler switches on it, and MSG_REFRESH_EFFECT (7) sits with the private
     * constants further down.
     */
    public static final int MSG_NONE = 0;
    public static final int MSG_ORIENTATION_CHANGED = 1;
    public static final int MSG_START_PREVIEW = 2;
    public static final int MSG_SWITCH_CAMERA = 3;
    /**
     * The handler answers this code by calling capture(), so sending it takes a picture when the
     * camera is in preview.
     */
    public static final int MSG_START_FACE_DETECTION = 4;
    protected static final int MSG_OPEN_CAMERA = 5;
    private static final String FOCUS_MODE_AUTO = "auto";
    protected static final int MSG_LOAD_LATEST = 6;
    public static final int MSG_SWITCH_MODE = 8;
    public static final int MSG_RESERVED_9 = 9;
    public static final int MSG_SETUP_PREVIEW = 10;
    public static final int MSG_SET_FOCUS_AREA = 11;
    public static final int MSG_FADE_OUT_PANELS = 12;
    public static final int MSG_SET_HELP_BITMAP = 13;
    public static final int MSG_DISABLE_SHUTTER = 14;
    public static final int MSG_ENABLE_SHUTTER = 15;
    /**
     * Values stored in cameraState; setCameraState enables gestures only in STATE_PREVIEW and
     * turns the shutter off on entering STATE_CAPTURING or STATE_SWITCHING.
     */
    public static final int STATE_IDLE = 0; // Preview is stopped.
    public static final int STATE_PREVIEW = 1; // Preview is active.
    public static final int STATE_FOCUSING = 2;
    public static final int STATE_CAPTURING = 3;
    public static final int STATE_SWITCHING = 4;
    /** Tag for logging. */
    protected static final String PHOTO_LOG_TAG = "photo";
    private static final int FLAG_ONE = 1;
    private static final int MSG_REFRESH_EFFECT = 7;
    /**
     * Delay in milliseconds between onResume and the posted task that opens the camera.
     */
    private static final int PREVIEW_DELAY_MS = 100;
    protected static final int SHUTTER_MODE_SINGLE = 1;
    protected static final int SHUTTER_MODE_DUAL = 2;
    /**
     * Static, so every instance of the fragment shares it; only the value 1 counts as effect mode
     * (isEffectMode), and onActivityCreated and applyEffect both reset it to 0.
     */
    private static int effectMode = 0;
    /**
     * Flash icons indexed by the stored flash index 0..2, which also indexes
     * R.array.pref_camera_flashmode_entryvalues in setFlashMode, so both must keep the same order
     * and length.
     */
    protected static final int[] FLASH_ICONS_2D = {R.drawable.ic_flash_off_2d,
            R.drawable.ic_flash_auto_2d, R.drawable.ic_flash_on_2d};
    protected static final int[] FLASH_ICONS_3D = {R.drawable.ic_flash_off_3d,
            R.drawable.ic_flash_auto_3d, R.drawable.ic_flash_on_3d};
    /**
     * Effect icons indexed by effectResources.getCurrentIndex(); applyEffect uses the 3D set for
     * S3dPhotoFragment and the 2D set otherwise.
     */
    protected static final int[] EFFECT_ICONS_2D = {R.drawable.effect_2d,
            R.drawable.effect_2d_butterfly,
            R.drawable.effect_2d_leaf, R.drawable.effect_2d_cloud,
            R.drawable.effect_2d_ufo};
    protected static final int[] EFFECT_ICONS_3D = {R.drawable.effect_3d,
            R.drawable.effect_3d_butterfly,
            R.drawable.effect_3d_leaf, R.drawable.effect_3d_cloud,
            R.drawable.effect_3d_ufo};

    /** Button related. */
    protected RotateImageView shadowModeButton;
    protected RotateImageView switchModeButton;
    protected RotateImageView switchCameraButton;
    protected RotateImageView previewThumb;
    protected View previewThumbContainer;
    protected RotateImageView filterButton;
    protected RotateImageView poseButton;
    protected RotateImageView effectButton;
    protected FrameLayout openCamera;
    protected AnimationDrawable helpAnimDrawable;
    protected PressedImageView animCloseButton;
    EffectResources effectResources;
    protected FrameLayout filterPanelContainer;
    /**
     * Rotation of the display in degrees and the resulting camera display orientation, both
     * recomputed by applyDisplayRotation.
     */
    int displayRotation;
    int displayOrientation;
    /** Sensor orientation listener. */
    OrientationListener2 orientationListener;
    /** Performance data. */
    public long shutterTime;
    protected boolean aB;
    private GPUImageFilter currentFilter;
    private StickerRepository.FilterAdjuster filterAdjuster;
    ImageView rotateAnimView;
    View rotateAnimContainer;
    private String savedPhotoPath;
    private ImageView animView;
    /**
     * Working copy of the camera parameters; after every setParameters call it is re-read from the
     * device, so it holds the values the device actually accepted.
     */
    private Camera.Parameters parameters;
    private long cameraOpenTime;
    /**
     * startPreview returns early until openCameraDevice has configured the parameters and set this
     * to true.
     */
    private boolean parametersReady;
    private ImageView overlayImageView;
    private FaceView faceView;
    private RenderOverlay renderOverlay;
    private CameraPanel cameraPanel;
    private ZoomController zoomController;
    private EffectAnimator effectAnimator;
    protected boolean aj;
    /**
     * Icon set chosen by the subclass; it must be assigned before initViews, applyFlashIndex or
     * toggleFlash index into it or take its length.
     */
    protected int[] flashIcons;
    public long autoFocusTime;
    public long shutterLag;
    public long jpegCallbackTime;
    public long rawCallbackTime;
    public long postViewCallbackTime;
    public long captureStartTime;
    CameraFilterHorizontalScrollView horizontalFilterList;
    CameraFilterScrollView verticalFilterList;
    private FilterAdapter filterAdapter;
    private long focusStartTime;
    private CameraController cameraController;
    private boolean mirror;
    /**
     * Parameter snapshot read once per camera open; the capability flags below and the
     * CameraController are built from it.
     */
    private Camera.Parameters capabilityParameters;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean aeLockSupported;
    private boolean awbLockSupported;
    private boolean continuousFocusSupported;
    private GestureHandler gestureHandler;
    private int maxZoom;
    /**
     * Zoom ratios from the camera, indexed by zoom index; initializeZoom and ZoomListener look up
     * the displayed value here.
     */
    private List<Integer> zoomRatios;
    private int zoomValue;
    protected CameraActivity activity;
    protected jp.co.cyberagent.android.gpuimage.a_2 gpuImage;
    protected GLSurfaceView glSurfaceView;
    protected CameraProvider cameraCapabilities;
    protected File photoFile;
    protected OrientationHelper orientationHelper;
    AlphaAnimation fadeOutAnim;
    AlphaAnimation fadeInAnim;
    protected FrameLayout overlayContainer;
    protected View rootView;
    protected FrameLayout effectContainer;
    protected PosePaster posePresenter;
    protected ShadowImg shadowView;
    protected ImageView blackShadowView;
    protected CameraDevice.CameraProxy cameraDevice;
    protected int cameraId;
    protected ShutterButton shutterButton;
    protected RotateImageView backHomeButton;
    protected RotateImageView flashModeButton;
    protected ToolsView flashPopup;
    /**
     * Pose group sent to CameraPoseActivity and read back from its result; switchCamera resets it
     * to 0 together with the pose paster.
     */
    protected int groupIndex = 0;
    protected boolean shadowVisible = true;
    private int previewWidth = 0;
    private int previewHeight = 0;
    private final FramePreviewCallback previewFrameCallback = new FramePreviewCallback();
    private final PostViewCallback postViewCallback = new PostViewCallback();
    private final RawCallback rawCallback = new RawCallback();
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    /**
     * A ContinuousFocusCallback exists only when BuildFlags.hasJellyBeanB holds, otherwise null;
     * updateAutoFocusMoveCallback casts it and is called only under that same flag.
     */
    private final Object focusCallbackLock = BuildFlags.hasJellyBeanB ? new ContinuousFocusCallback() : null;
    protected boolean previewActive = true;
    /**
     * Rounded device orientation in degrees from OrientationListener2, -1 until the first known
     * sensor reading; takePicture and openPoseActivity fall back to the display or configuration
     * while it is -1.
     */
    protected int activeControls = -1;
    /**
     * Rotation applied to the on-screen controls; OrientationListener2 sets it to activeControls,
     * plus 90 degrees for S3dPhotoFragment.
     */
    protected int cameraOrientation = -1;
    /** Camera state. */
    private int cameraState = STATE_IDLE;
    List<FilterAdapter.FilterItem> filterItems = new ArrayList<FilterAdapter.FilterItem>();
    StickerInfo filterType = StickerInfo.ORIGINAL;
    private boolean faceDetecting = false;
    /**
     * Set by onShutterClick when a snap has to wait for focusing; while true, starting a preview
     * posts captureRunnable and startPreview keeps the current focus and AE/AWB lock.
     */
    boolean captureWhenReady = false;
    /**
     * Bound to the main looper, so every message, including those sent from camera callbacks, is
     * handled on the UI thread.
     */
    protected final Handler handler = new MessageHandler();
    private Runnable captureRunnable = new CaptureRunnable(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a CameraActivity; any other host fails this cast as soon as
        // the fragment is attached.
        this.activity = (CameraActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationListener = new OrientationListener2(getActivity());
        activity.updateStorageSpace();
        // Dims a view to 20% opacity over one second after a three-second offset and holds that
        // level (fillAfter); fadeOutFilterPanels uses it on the filter lists.
        fadeOutAnim = new AlphaAnimation(1, 0.2f);
        fadeOutAnim.setDuration(1000);
        fadeOutAnim.setStartOffset(3000);
        fadeOutAnim.setFillAfter(true);

        // Half-second fade from transparent to opaque, used when a filter panel opens and for the
        // shutter flash in ShutterUiRunnable.
        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(500);
        fadeInAnim.setFillAfter(true);

        // Quick-capture flag from the fragment arguments, false when there are no arguments; it
        // hides the thumbnail, changes the home icon and skips thumbnail loading.
        aB = getArguments() != null && getArguments().getBoolean("camera3d.extra.quickCapture", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the view created in onCreateView; gpuImage is bound to this surface and receives
        // the shared handler.
        glSurfaceView = (GLSurfaceView) getView().findViewById(R.id.surfaceView);
        gpuImage = new jp.co.cyberagent.android.gpuimage.a_2(context, handler);
        gpuImage.a(glSurfaceView);

        cameraCapabilities = new CameraProvider(context);
        effectMode = 0;
        shadowView = (ShadowImg) getView().findViewById(R.id.shadowView);
        blackShadowView = (ImageView) getView().findViewById(R.id.blackShadowView);
        overlayContainer = (FrameLayout) getView().findViewById(R.id.overlay_container);
        effectContainer = (FrameLayout) getView().findViewById(R.id.camera_effect_container);
        effectResources = new EffectResources();
        setEffectMode(0);
        rootView = getView();
        renderOverlay = (RenderOverlay) rootView.findViewById(R.id.render_overlay);
        // The face view is inflated from its stub only while the stub is still in the layout; when
        // the stub is gone, faceView stays null and the null-checked face methods do nothing.
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.face_view_stub);
        if (stub != null) {
            stub.inflate();
            faceView = (FaceView) rootView.findViewById(R.id.face_view);
        }
        orientationHelper = new OrientationHelper();
        animView = (ImageView) getView().findViewById(R.id.animView);
        rotateAnimView = (ImageView) getView().findViewById(R.id.animRotate);
        rotateAnimContainer = getView().findViewById(R.id.animRotateView);
    }

    @Override
    public void onResume() {
        // aj is cleared first, so the handler cases and callbacks that check it accept work again
        // once the camera reopens.
        aj = false;
        photoFile = null;
        handler.sendEmptyMessage(MSG_LOAD_LATEST);
        super.onResume();
        orientationListener.enable();
        glSurfaceView.onResume();

        // Only the LOOKUP_AMATORKA filter is re-applied on resume; other filter choices are left
        // as gpuImage already holds them.
        if (filterType == StickerInfo.LOOKUP_AMATORKA) {
            setFilterType(filterType);
        }
        // Opening the camera is deferred by PREVIEW_DELAY_MS (100 ms) through the handler instead
        // of running inside onResume.
        handler.postDelayed(new ResumeTasksRunnable(this), PREVIEW_DELAY_MS);
    }

    @Override
    public void onPause() {
        // Setting aj before anything else makes late autofocus callbacks, shutter events and
        // queued handler cases that check it ignore their work.
        aj = true;
        super.onPause();
        orientationListener.disable();

        // Autofocus is cancelled only while a preview or focus is active; in STATE_IDLE there is
        // nothing to cancel.
        if (cameraDevice != null && cameraState != STATE_IDLE) {
            cameraDevice.cancelAutoFocus();
        }
        stopPreview();
        // Drops every pending message and runnable, including the delayed resume task, so the
        // camera cannot be reopened after it is closed below.
        handler.removeCallbacksAndMessages(null);

        closeCamera();

        if (cameraController != null) {
            cameraController.removeMessages();
        }
        if (faceView != null) {
            faceView.clear();
        }
        gpuImage.c();
        glSurfaceView.onPause();
        // The effect animator is stopped only in effect mode, the only mode in which onResumeTasks
        // starts it.
        if (effectMode == 1) {
            effectAnimator.stop();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (posePresenter != null) {
            posePresenter.fitToScreen();
        }

        // A rotation changes the display rotation, so the camera, face view and GPU rotation are
        // recomputed.
        applyDisplayRotation();
    }

    /**
     * Builds the filter list with the original image first, then one item per StickerRepository
     * filter type, taking the icon and name at the same index; both resource arrays need at least
     * as many entries as there are filter types, and a missing icon falls back to resource id 0.
     */
    private void initFilterItems() {
        ArrayList<StickerInfo> filters = StickerRepository.getFilterTypes();
        String[] filterNames = context.getResources().getStringArray(R.array.camera_filter_names);
        TypedArray filterIcons = context.getResources().obtainTypedArray(R.array.camera_filter_icons);
        FilterAdapter.FilterItem item = new FilterAdapter.FilterItem(R.drawable.ic_filter_original, getActivity()
                .getResources().getString(R.string.photoeditor_original_image),
                StickerInfo.ORIGINAL);
        filterItems.add(item);

        for (int i = 0; i < filters.size(); i++) {
            FilterAdapter.FilterItem temp = new FilterAdapter.FilterItem(filterIcons.getResourceId(i, 0),
                    filterNames[i], filters.get(i));
            filterItems.add(temp);
        }
        // The TypedArray has to be recycled once the icon ids have been read from it.
        filterIcons.recycle();
    }

    /**
     * Hides the filter panel if it is shown; otherwise shows it, fades the lists in and re-arms
     * MSG_FADE_OUT_PANELS one second later. With fadeOutAnim's three-second offset and one-second
     * duration, the lists dim from about 4 s to 5 s after opening and stay at 20% opacity.
     */
    private void toggleFilterPanel() {
        if (filterPanelContainer != null) {
            if (filterPanelContainer.isShown()) {
                filterPanelContainer.setVisibility(View.GONE);
            } else {
                filterPanelContainer.setVisibility(View.VISIBLE);
                if (horizontalFilterList != null) {
                    horizontalFilterList.clearAnimation();
                    horizontalFilterList.startAnimation(fadeInAnim);
                }
                if (verticalFilterList != null) {
                    verticalFilterList.clearAnimation();
                    // Resets any alpha left on the vertical list so the fade-in starts from full
                    // opacity.
                    verticalFilterList.setAlpha(1);
                    verticalFilterList.startAnimation(fadeInAnim);
                }
                // Removing the earlier message restarts the one-second timer each time the panel
                // is opened.
                handler.removeMessages(MSG_FADE_OUT_PANELS);
                handler.sendEmptyMessageDelayed(MSG_FADE_OUT_PANELS, 1000);
            }
        }
    }

    private void fadeOutFilterPanels() {
        if (horizontalFilterList != null) {
            horizontalFilterList.clearAnimation();
            horizontalFilterList.startAnimation(fadeOutAnim);
        }
        if (verticalFilterList != null) {
            verticalFilterList.clearAnimation();
            verticalFilterList.startAnimation(fadeOutAnim);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_home:
            getActivity().finish();
            break;

        // The mode switch runs through the handler, which skips it when aj is set; the cached
        // photo is cleared as well.
        case R.id.switch_mode:
            handler.sendEmptyMessage(MSG_SWITCH_MODE);
            photoFile = null;
            break;

        case R.id.flash_mode:
            toggleFlash();
            break;

        case R.id.shadow_mode:
            toggleShadow();
            break;

        // Switching is only queued from a running preview, and the handler checks aj and the state
        // again before acting.
        case R.id.switch_camera:
            if (!aj) {
                if (cameraState == STATE_PREVIEW) {
                    handler.sendEmptyMessage(MSG_SWITCH_CAMERA);
                }
            }
            break;

        // Tapping the thumbnail hands the last known photo to the subclass, and does nothing until
        // a photo file is known.
        case R.id.preview_thumb:
            if (photoFile != null) {
                onPhotoFileReady(photoFile);
            }
            break;

        case R.id.filter:
            toggleFilterPanel();
            break;

        case R.id.pose:
            openPoseActivity();
            break;

        case R.id.effect:
            selectEffect();
            break;

        default:
            break;
        }
    }

    /**
     * Inflates the effect layout into overlayContainer only when overlayImageView is still null;
     * showHelpAnim fills the same field, so whichever of the two runs first decides which layout
     * is kept.
     */
    private ImageView createEffectPreview() {
        if (overlayImageView == null) {
            overlayContainer.removeAllViews();
            View content = LayoutInflater.from(getActivity()).
                    inflate(R.layout.camera_preivew_effect, overlayContainer);
            overlayImageView = (ImageView) content.findViewById(R.id.effect_imageview);
        }
        return overlayImageView;
    }

    /**
     * When overlayImageView is null, inflates the help layout, starts its background
     * AnimationDrawable (the background must be one) and wires the close and image clicks. When
     * overlayImageView already exists, nothing is inflated, and only an existing helpAnimDrawable
     * that has stopped is restarted.
     */
    protected void showHelpAnim() {
        if (overlayImageView == null) {
            overlayContainer.removeAllViews();
            View content = LayoutInflater.from(getActivity()).
                    inflate(R.layout.camera_help_anim, overlayContainer);
            overlayImageView = (ImageView) content.findViewById(R.id.helpAnim);
            animCloseButton = (PressedImageView) content.findViewById(R.id.animCloseBtn);
            helpAnimDrawable = (AnimationDrawable) overlayImageView.getBackground();
            helpAnimDrawable.start();
            animCloseButton.setOnClickListener(new HelpCloseClickListener(this));
            overlayImageView.setOnClickListener(new HelpAnimClickListener(this));
        } else {
            if (helpAnimDrawable != null && !helpAnimDrawable.isRunning()) {
                helpAnimDrawable.start();
            }
        }
    }

    /**
     * The overlay is cleared only while the animation runs, but false is stored under
     * HELP_ANIM_PREF_KEY on every call.
     */
    protected void hideHelpAnim() {
        if (helpAnimDrawable != null && helpAnimDrawable.isRunning()) {
            overlayContainer.removeAllViews();
            helpAnimDrawable.stop();
        }
        PrefsHelper.putBoolean(getActivity(), HELP_ANIM_PREF_KEY, false);
    }

    /**
     * Moves to the next effect for the current configuration orientation; refreshEffect re-reads
     * the current one instead.
     */
    private void selectEffect() {
        int orientation = getResources().getConfiguration().orientation;
        int[] effects = effectResources.nextEffectResources(orientation);
        applyEffect(effects);
    }

    public void refreshEffect() {
        int orientation = getResources().getConfiguration().orientation;
        int[] effects = effectResources.getEffectResources(orientation);
        applyEffect(effects);
    }

    /**
     * Sets the effect button icon from the current effect index, builds a fresh EffectAnimator on
     * the overlay image, stops and resets it, then leaves effect mode at 0 with the preview image
     * hidden.
     */
    private void applyEffect(int[] effects) {
        DebugLog.logDebug("Effect", "chooseEffect");

        if (this instanceof S3dPhotoFragment) {
            effectButton.setImageResource(EFFECT_ICONS_3D[effectResources.getCurrentIndex()]);
        } else {
            effectButton.setImageResource(EFFECT_ICONS_2D[effectResources.getCurrentIndex()]);
        }

        ImageView preview = createEffectPreview();
        effectAnimator = EffectAnimator.create(preview);
        effectAnimator.stop();
        effectAnimator.reset();
        setEffectMode(0);
        preview.setVisibility(View.GONE);
    }

    /**
     * The adapter and its items are built once and shared by both lists; full wires the horizontal
     * list and otherwise the vertical one, and both are looked up by the same id inside the given
     * root.
     */
    protected void initFilterList(View root, boolean full) {
        if (filterAdapter == null) {
            initFilterItems();
            filterAdapter = new FilterAdapter(context, filterItems);
        }
        if (full) {
            horizontalFilterList = (CameraFilterHorizontalScrollView) root.findViewById(R.id.id_filter_list);
            horizontalFilterList.setOnItemClickListener(new HorizontalFilterItemClickListener(this));
            horizontalFilterList.getViewTreeObserver()
                    .addOnScrollChangedListener(new HorizontalFilterScrollListener(this));
            horizontalFilterList.setAdapter(filterAdapter);
        } else {
            verticalFilterList = (CameraFilterScrollView) root.findViewById(R.id.id_filter_list);
            verticalFilterList.setOnItemClickListener(new VerticalFilterItemClickListener(this));
            verticalFilterList.getViewTreeObserver()
                    .addOnScrollChangedListener(new VerticalFilterScrollListener(this));
            verticalFilterList.setAdapter(filterAdapter);
        }

    }

    /**
     * Clears the selection in whichever filter lists exist.
     */
    private void hideFilterLists() {
        if (horizontalFilterList != null) {
            horizontalFilterList.resetSelection();
        }
        if (verticalFilterList != null) {
            verticalFilterList.resetSelection();
        }
    }

    /**
     * Finds and wires every control in root; in stereo mode the pose button replaces the filter
     * button. The effect button is hidden in both branches and only receives clicks outside stereo
     * mode.
     */
    protected void initViews(View root) {
        shutterButton = (ShutterButton) root.findViewById(R.id.shutter_button);
        shutterButton.setOnShutterButtonListener(this);
        previewThumbContainer = root.findViewById(R.id.preview_thumb_container);

        previewThumb = (RotateImageView) root.findViewById(R.id.preview_thumb);
        previewThumb.setOnClickListener(this);

        if (((CameraActivity) getActivity()).isStereoMode()) {
            filterButton = (RotateImageView) root.findViewById(R.id.filter);
            filterButton.setOnClickListener(null);
            filterButton.setVisibility(View.GONE);
            poseButton = (RotateImageView) root.findViewById(R.id.pose);
            poseButton.setVisibility(View.VISIBLE);
            poseButton.setOnClickListener(this);
        } else {
            filterButton = (RotateImageView) root.findViewById(R.id.filter);
            filterButton.setOnClickListener(this);
            filterButton.setVisibility(View.VISIBLE);
        }

        backHomeButton = (RotateImageView) root.findViewById(R.id.back_home);
        backHomeButton.setOnClickListener(this);

        shadowModeButton = (RotateImageView) root.findViewById(R.id.shadow_mode);
        shadowModeButton.setOnClickListener(this);

        switchModeButton = (RotateImageView) root.findViewById(R.id.switch_mode);
        switchModeButton.setOnClickListener(this);

        switchCameraButton = (RotateImageView) root.findViewById(R.id.switch_camera);
        switchCameraButton.setOnClickListener(this);

        // Switching needs both a front and a back camera.
        if (!cameraCapabilities.hasFrontCamera() || !cameraCapabilities.hasBackCamera()) {
            switchCameraButton.setEnabled(false);
        }

        if (((CameraActivity) getActivity()).isStereoMode()) {
            effectButton = (RotateImageView) root.findViewById(R.id.effect);
            effectButton.setVisibility(View.GONE);
            effectButton.setOnClickListener(null);
        } else {
            effectButton = (RotateImageView) root.findViewById(R.id.effect);
            effectButton.setVisibility(View.GONE);
            effectButton.setOnClickListener(this);
        }

        // In quick-capture mode the thumbnail area is made invisible; otherwise it is made
        // visible, and the visibility is set only when it differs.
        if (aB && previewThumbContainer.getVisibility() != View.INVISIBLE) {
            previewThumbContainer.setVisibility(View.INVISIBLE);
        } else if (previewThumbContainer.getVisibility() != View.VISIBLE) {
            previewThumbContainer.setVisibility(View.VISIBLE);
        }

        if (this instanceof S3dPhotoFragment) {
            if (aB) {
                backHomeButton.setImageResource(R.drawable.ic_back);
            } else {
                backHomeButton.setImageResource(R.drawable.ic_home_3d);
            }
        }

        // Stored flash index, 1 by default, which points at the auto icon in both flash icon sets.
        int flashIndex = PrefsHelper.getIntWithDefault(getActivity(),
                "pref_camera_flashmode_key", 1);

        flashPopup = (ToolsView) root.findViewById(R.id.pop_choose_flash_mode);

        // When the layout has a flash popup, its own flash button and listener are used; otherwise
        // the plain flash button in root is found and handled by onClick.
        if (flashPopup != null) {
            flashModeButton = (RotateImageView) flashPopup.findViewById(R.id.flash_mode);
            flashPopup.setFlashIndex(flashIndex);
            flashPopup.setFlashClickListener(new FlashModeClickListener(this));
        }

        if (flashModeButton == null) {
            flashModeButton = (RotateImageView) root.findViewById(R.id.flash_mode);
            flashModeButton.setOnClickListener(this);
        }
        flashModeButton.setImageResource(flashIcons[flashIndex]);
        // Flash is disabled for a front camera, judged by DisplayUtil.isFrontCamera on the current
        // cameraId.
        if (DisplayUtil.isFrontCamera(cameraId)) {
            flashModeButton.setEnabled(false);
        } else {
            flashModeButton.setEnabled(true);
        }
    }

    /**
     * A null filter replaces the current one only while none is set yet. For example, with a
     * filter already active, passing null leaves it in place, while a non-null filter always
     * replaces it and is passed on to gpuImage.
     */
    private void setGpuFilter(GPUImageFilter filter) {
        if (currentFilter == null || filter != null) {
            currentFilter = filter;
            gpuImage.a(currentFilter);
        }
    }

    /**
     * Builds the filter for the given type from the front or back variant matching the current
     * camera, then applies it under the same null rule as setGpuFilter.
     */
    void setFilterType(StickerInfo type) {
        GPUImageFilter filter = null;
        if (DisplayUtil.isFrontCamera(cameraId)) {
            filter = StickerRepository.createFrontFilter(context, type);
        } else {
            filter = StickerRepository.createBackFilter(context, type);
        }
        if (currentFilter == null || filter != null) {
            currentFilter = filter;
            gpuImage.a(currentFilter);
        }
    }

    /**
     * Rotate the UI components by the given animation.
     */
    public void updateCameraOrientation() {
        // Every control and the pose paster are turned to cameraOrientation with animation;
        // filter, pose and effect buttons are checked for null because stereo mode and layouts
        // differ.
        int orientation = cameraOrientation;
        DebugLog.logDebug(PHOTO_LOG_TAG, "updateCameraOrientation:" + orientation);
        switchModeButton.setOrientation(orientation, true);
        backHomeButton.setOrientation(orientation, true);
        flashModeButton.setOrientation(orientation, true);
        shadowModeButton.setOrientation(orientation, true);
        switchCameraButton.setOrientation(orientation, true);
        shutterButton.setOrientation(orientation, true);
        previewThumb.setOrientation(orientation, true);
        if (filterButton != null) {
            filterButton.setOrientation(orientation, true);
        }
        if (poseButton != null) {
            poseButton.setOrientation(orientation, true);
        }
        if (effectButton != null) {
            effectButton.setOrientation(orientation, true);
        }

        if (posePresenter != null) {
            posePresenter.rotatePaster(orientation, true);
        }
    }

    /**
     * Recomputes the display rotation and the camera display orientation, passes them to the
     * controller and face view, and gives gpuImage the matching rotation plus horizontal mirroring
     * for a front-facing camera.
     */
    protected void applyDisplayRotation() {
        displayRotation = DisplayUtil.getDisplayRotation(getActivity());
        displayOrientation = DisplayUtil.getDisplayOrientation(displayRotation, cameraId);
        int currentOrientation = displayOrientation;
        if (cameraController != null) {
            cameraController.setDisplayOrientation(displayOrientation);
        }
        if (faceView != null) {
            faceView.setDisplayOrientation(displayOrientation);
        }

        DebugLog.logInfo(PHOTO_LOG_TAG, "mDisplayRotation:" + displayRotation);
        DebugLog.logInfo(PHOTO_LOG_TAG, "mDisplayOrientation:" + displayOrientation);

        boolean flipHorizontal = CameraManager.instance().getCameraInfo()[cameraId].facing
                == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Rotation rotation = Rotation.NORMAL;
        // 90, 180 and 270 map to the matching Rotation; 0 and any other value stay NORMAL.
        switch (currentOrientation) {
        case 90:
            rotation = Rotation.ROTATION_90;
            break;
        case 180:
            rotation = Rotation.ROTATION_180;
            break;
        case 270:
            rotation = Rotation.ROTATION_270;
            break;
        default:
            break;
        }

        gpuImage.a(rotation, flipHorizontal, false);
    }

    /**
     * Returns false when the camera cannot be opened. The order matters: capabilities are read
     * before the controller is created or updated, configureParameters needs the controller, and
     * parametersReady must be true before startPreview or it returns early. MSG_OPEN_CAMERA is
     * only queued, so setupCameraViews runs after this method returns.
     */
    private boolean openCameraDevice() {
        Log.v("photo", "Open camera device.");
        cameraDevice = DisplayUtil.openCamera(activity,
                cameraId, handler, activity.getCameraErrorListener());

        if (cameraDevice == null) {
            Log.e("photo", "Failed to open camera:" + cameraId);
            return false;
        } else {
            parameters = cameraDevice.getParameters();
            readCameraCapabilities();
            // On the first open the controller is created; on later opens, such as after
            // switchCamera, the existing one gets the new mirror flag and the new capability
            // parameters.
            if (cameraController == null) {
                initFocusManager();
            } else {
                mirror = CameraManager.instance().getCameraInfo()[cameraId].facing
                        == Camera.CameraInfo.CAMERA_FACING_FRONT;
                cameraController.setMirror(mirror);
                cameraController.setParameters(capabilityParameters);
            }
            configureParameters();
            handler.sendEmptyMessage(MSG_OPEN_CAMERA);
            parametersReady = true;
            startPreview();
            cameraOpenTime = SystemClock.uptimeMillis();
            return true;
        }
    }

    /**
     * Reads the device parameters, sets the flash mode, stores the index, writes the parameters
     * and re-reads them so parameters matches the device; index must be valid for both flashIcons
     * and the flash mode array.
     */
    void applyFlashIndex(int index) {
        Camera.Parameters params = cameraDevice.getParameters();
        setFlashMode(index, params);
        PrefsHelper.putInt(getActivity(), "pref_camera_flashmode_key", index);
        cameraDevice.setParameters(params);
        params = cameraDevice.getParameters();
        parameters = params;
        DebugLog.logVerbose(PHOTO_LOG_TAG, "flash index:" + index);
        flashModeButton.setImageResource(flashIcons[index]);
    }

    /**
     * Advances the stored index cyclically, so with three icons 0 goes to 1, 1 to 2 and 2 back to
     * 0.
     */
    private void toggleFlash() {
        int flashIndex = PrefsHelper.getIntWithDefault(getActivity(),
                "pref_camera_flashmode_key", 1);
        flashIndex = ((flashIndex + 1) % flashIcons.length);
        applyFlashIndex(flashIndex);
    }

    /**
     * Maps the index to a flash mode string through the resource array, and sets it only when the
     * camera lists that mode as supported.
     */
    void setFlashMode(int index, Camera.Parameters parameters) {
        String[] flashModes = getResources().getStringArray(
                R.array.pref_camera_flashmode_entryvalues);
        String mode = flashModes[index];
        if (DisplayUtil.isSupported(mode, parameters.getSupportedFlashModes())) {
            parameters.setFlashMode(mode);
        } else {
            parameters.getFlashMode();
        }
    }

    /**
     * Converts the display's rotation constant to degrees: 1 is 90, 2 is 180, 3 is 270, and 0 or
     * any other value gives 0.
     */
    private int getDisplayRotation(Activity activity) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
        case 1:
            degrees = 90;
            break;
        case 2:
            degrees = 180;
            break;
        case 3:
            degrees = 270;
            break;
        default:
            break;
        }
        return degrees;
    }

    /**
     * Because && binds tighter than ||, this is true in PREVIEW or IDLE, or whenever the
     * controller exists, focus has completed and the state is not SWITCHING; for example FOCUSING
     * with completed focus counts as ready.
     */
    public boolean isCameraReadyForAction() {
        return cameraState == STATE_PREVIEW
                || cameraState == STATE_IDLE
                || cameraController != null && cameraController.isFocusCompleted()
                        && cameraState != STATE_SWITCHING;
    }

    /**
     * Stores the new state; the shutter is only disabled here, and enablePreviewState turns it on
     * again.
     */
    protected void setCameraState(int state) {
        DebugLog.logDebug(PHOTO_LOG_TAG, "setCameraState:" + state);
        cameraState = state;
        if (state == STATE_CAPTURING || state == STATE_SWITCHING) {
            setShutterEnabledState(false);
        }
        switch (state) {
        case STATE_IDLE:
        case STATE_FOCUSING:
        case STATE_CAPTURING:
        case STATE_SWITCHING:
            setGesturesEnabled(false);
            break;
        case STATE_PREVIEW:
            setGesturesEnabled(true);
            break;
        default:
            break;
        }
    }

    /**
     * Runs from MSG_OPEN_CAMERA and uses the fragment view's current size as the preview size for
     * focus mapping and face drawing; faceView must exist when it runs.
     */
    private void setupCameraViews() {
        View view = getView();
        int width = view.getWidth();
        int height = view.getHeight();
        cameraController.setPreviewSize(width, height);
        faceView.setPreviewSize(width, height);
        setupCameraControls();
    }

    /**
     * The panel, zoom controller and gesture handler are created only once and survive camera
     * reopens, while the zoom range and zoom support are refreshed from the current parameters on
     * every open.
     */
    private void setupCameraControls() {
        DebugLog.logDebug(PHOTO_LOG_TAG, "openCameraCommon \u00a9 ");

        if (cameraPanel == null) {
            cameraPanel = new CameraPanel(activity);
            cameraPanel.setPanelListener(this);
            renderOverlay.addRenderer(cameraPanel);
        }

        if (zoomController == null) {
            zoomController = new ZoomController(activity);
            renderOverlay.addRenderer(zoomController);
        }

        if (gestureHandler == null) {
            gestureHandler = new GestureHandler(activity, this,
                    zoomController, cameraPanel);
            renderOverlay.setGestures(gestureHandler);
        }

        initializeZoom(parameters);
        gestureHandler.setZoomEnabled(parameters.isZoomSupported());
        gestureHandler.setRenderOverlay(renderOverlay);
        renderOverlay.requestLayout();
    }

    /**
     * Sets focus and metering areas, clears the focus-mode override, applies the defaults and
     * picks a preview size. It then chooses the focus mode and the stored flash mode, writes
     * everything to the device in one call and re-reads the result.
     */
    private void configureParameters() {
        updateFocusAreas();
        updateMeteringAreas();
        cameraController.overrideFocusMode((String) null);
        Camera.Parameters mParam = parameters;

        CameraParamsHelper.applyDefaults(getActivity(), mParam);

        Camera.Size pictureSize = mParam.getPictureSize();

        List<Camera.Size> mSupportedPreviewSizes = mParam.getSupportedPreviewSizes();

        for (Camera.Size size : mSupportedPreviewSizes) {
            DebugLog.logDebug(PHOTO_LOG_TAG, "preview size:"
                    + String.format("%dx%d", size.width, size.height) + "  \u6bd4\u4f8b= " + size.width * 1.0
                            / size.height);
        }
        // On Meizu devices the preview is matched to the screen ratio. For a 1920x1080 screen the
        // target is 1.777..., so a 1280x720 preview is kept, while 640x480 is replaced by the best
        // matching size, or by the screen size itself (height as width) when none is found.
        if (DeviceUtil.isMeizu()) {
            Camera.Size size = mParam.getPreviewSize();

            DebugLog.logDebug(PHOTO_LOG_TAG, "preview size" + size.width + "X" + size.height);

            // Match the preview to the screen's aspect ratio.
            double targetRatio = (double) CameraConstants.screenHeight
                    / CameraConstants.screenWidth;
            if (targetRatio != (double) size.width / size.height) {
                Camera.Size bestPreviewSize = DisplayUtil.getBestPreviewSize(getActivity(),
                        mSupportedPreviewSizes,
                        targetRatio);
                int bestWidth;
                int bestHeight;
                if (null == bestPreviewSize) {
                    bestWidth = CameraConstants.screenHeight;
                    bestHeight = CameraConstants.screenWidth;
                } else {
                    bestWidth = bestPreviewSize.width;
                    bestHeight = bestPreviewSize.height;
                }
                Log.d(PHOTO_LOG_TAG, "best preview size" + bestWidth + "X"
                        + bestHeight);
                mParam.setPreviewSize(bestWidth, bestHeight);
            }

        } else {
            // Pick the preview size that best fits the picture size.
            Camera.Size optimalSize = DisplayUtil.getOptimalPreviewSize(getActivity(),
                    mSupportedPreviewSizes,
                    (double) pictureSize.width / pictureSize.height);
            Camera.Size originalSize = mParam.getPreviewSize();

            DebugLog.logDebug(PHOTO_LOG_TAG, "original size" + originalSize.width + "X"
                    + originalSize.height);
            DebugLog.logDebug(PHOTO_LOG_TAG, "optimalSize size" + optimalSize.width + "X"
                    + optimalSize.height);

            if (!originalSize.equals(optimalSize)) {
                mParam.setPreviewSize(optimalSize.width, optimalSize.height);
            }
        }

        // In orientation mode 1, "auto" focus is forced and recorded as an override whenever the
        // camera supports it, except on Motorola devices; in every other case the controller's
        // focus mode is used.
        if (activity.getOrientationMode() == 1) {
            List<String> mFocusModes = mParam.getSupportedFocusModes();
            if (!DeviceUtil.isMotorola() && mFocusModes.indexOf(FOCUS_MODE_AUTO) >= 0) {
                mParam.setFocusMode(FOCUS_MODE_AUTO);
                cameraController.overrideFocusMode(FOCUS_MODE_AUTO);
            } else {
                mParam.setFocusMode(cameraController.getFocusMode());
            }
        } else {
            mParam.setFocusMode(cameraController.getFocusMode());
        }

        setFlashMode(PrefsHelper.getIntWithDefault(
                getActivity(), "pref_camera_flashmode_key", 1), mParam);

        cameraDevice.setParameters(mParam);
        parameters = cameraDevice.getParameters();
        // The continuous-focus move callback can only be set after the focus mode is written,
        // because it checks the mode the device reports.
        if (continuousFocusSupported && BuildFlags.hasJellyBeanB) {
            updateAutoFocusMoveCallback();
        }
    }

    /**
     * Restarts the preview on the already configured device without touching the preview callback,
     * the GPU pipeline or the rotation, which makes it lighter than startPreview.
     */
    private void setupPreview() {
        DebugLog.logDebug(PHOTO_LOG_TAG, "setupPreview");
        cameraController.resetTouchFocus();
        cameraDevice.startPreview();
        cameraController.onPreviewStarted();
        enablePreviewState();
        if (captureWhenReady) {
            handler.post(captureRunnable);
        }

    }

    /**
     * Requires aj clear, an open device, a surface and configured parameters. Any active preview
     * is stopped first, then the camera is attached to gpuImage and the rotation is applied before
     * the preview starts.
     */
    private void startPreview() {
        if (aj || cameraDevice == null) {
            return;
        }
        DebugLog.logDebug(PHOTO_LOG_TAG, "startPreview:" + cameraState);

        if (glSurfaceView == null) {
            Log.w(PHOTO_LOG_TAG, "startPreview: mGLSurfaceView is not ready.");
            return;
        }

        if (!parametersReady) {
            Log.w(PHOTO_LOG_TAG, "startPreview: parameters for preview is not ready.");
            return;
        }

        cameraDevice.setPreviewDataCallback(previewFrameCallback);
        if (cameraState != STATE_IDLE) {
            stopPreview();
        }

        gpuImage.a(cameraDevice, handler);
        gpuImage.d();

        applyDisplayRotation();

        // Unless a capture is waiting, continuous-picture focus is cancelled and the AE/AWB lock
        // released, so each new preview starts unlocked.
        if (!captureWhenReady) {
            if ("continuous-picture".equals(cameraController.getFocusMode())) {
                cameraDevice.cancelAutoFocus();
            }
            cameraController.setAeAwbLock(false);
        }
        cameraDevice.startPreview();
        cameraController.onPreviewStarted();
        enablePreviewState();
        if (captureWhenReady) {
            handler.post(captureRunnable);
        }
    }

    /**
     * The device is touched only when it exists and a preview is active, but the state always ends
     * as IDLE and the controller is always told the preview stopped.
     */
    public void stopPreview() {
        if (cameraDevice != null && cameraState != STATE_IDLE) {
            Log.v(PHOTO_LOG_TAG, "stopPreview");
            cameraDevice.cancelAutoFocus();
            cameraDevice.stopPreview();
            faceDetecting = false;
        }
        setCameraState(STATE_IDLE);
        if (cameraController != null) {
            cameraController.onPreviewStopped();
        }
    }

    /**
     * Returns to preview after focus, capture or a camera open, and re-enables the shutter that
     * setCameraState may have turned off.
     */
    private void enablePreviewState() {
        setCameraState(STATE_PREVIEW);
        setShutterEnabledState(true);
    }

    /**
     * Opens the camera, and after a successful open starts the effect animator when effect mode is
     * on; that animator is the one built in applyEffect.
     */
    final void onResumeTasks() {
        Log.v("photo", "Executing onResumeTasks.");
        if (openCameraDevice()) {
            if (((CameraActivity) getActivity()).isStereoMode()
                    && posePresenter != null) {
            }

            if (isEffectMode()) {
                effectAnimator.start();
            }
        }
    }

    /**
     * All callbacks are detached from the device before the camera is released, so no late event
     * reaches this fragment; cameraController must exist, as it does after any successful open.
     */
    private void closeCamera() {
        Log.v(PHOTO_LOG_TAG, "Close camera device.");
        if (cameraDevice != null) {
            cameraDevice.setStatusCallback((Handler) null,
                    (CameraDevice.StatusCallback) null);
            cameraDevice.setZoomChangeListener((Camera.OnZoomChangeListener) null);
            cameraDevice.setFaceDetectionCallback((Handler) null,
                    (CameraDevice.FaceDetectionCallback) null);
            cameraDevice.setErrorCallback((Camera.ErrorCallback) null);
            faceDetecting = false;
            gpuImage.b();
            CameraManager.instance().releaseCamera();
            cameraDevice = null;
            setCameraState(STATE_IDLE);
            cameraController.onCameraReleased();
        }
    }

    /**
     * Runs only from a live preview: it cancels focus, clears pending messages, closes the camera,
     * resets face, pose and effect overlays, moves to the next camera id, fixes flash and filter,
     * then reopens the camera.
     */
    public void switchCamera() {
        if (aj) {
            return;
        }
        if (cameraState != STATE_PREVIEW) {
            return;
        }
        DebugLog.logDebug(PHOTO_LOG_TAG, "switchCamera");
        if (cameraDevice != null && cameraState != STATE_IDLE) {
            cameraDevice.cancelAutoFocus();
        }
        gpuImage.d();
        handler.removeCallbacksAndMessages(null);

        // closeCamera sets the state back to IDLE, so SWITCHING is set again afterwards and holds
        // until the reopened preview is running.
        setCameraState(STATE_SWITCHING);

        closeCamera();
        setCameraState(STATE_SWITCHING);

        hideFaces();
        if (cameraController != null) {
            cameraController.removeMessages();
        }
        if (effectContainer != null) {
            effectContainer.removeAllViews();
        }
        if (posePresenter != null) {
            posePresenter = null;
            groupIndex = 0;
        }
        // Cycles through the cameras; with two cameras the id alternates 0, 1, 0.
        cameraId = (cameraId + 1) % CameraManager.instance().getNumberOfCameras();
        if (DisplayUtil.isFrontCamera(cameraId)) {
            flashModeButton.setEnabled(false);
        } else {
            flashModeButton.setEnabled(true);
        }

        if (flashPopup != null) {
            flashPopup.hidePanel();
        }

        // With the original filter selected, the new camera gets a fresh front-camera version of
        // it or a plain GPUImageFilter for the back camera.
        if (filterType == StickerInfo.ORIGINAL) {
            GPUImageFilter noFilter = null;
            if (DisplayUtil.isFrontCamera(cameraId)) {
                noFilter = StickerRepository
                        .createFrontFilter(getActivity(), StickerInfo.ORIGINAL);
            } else {
                noFilter = new GPUImageFilter();
            }
            currentFilter = noFilter;
            gpuImage.b(noFilter);
        }

        openCameraDevice();
    }

    /**
     * Without a sensor reading the rotation is derived from the display, for example
     * displayRotation 90 gives (360 - 90) % 360 = 270. The provider turns that into the JPEG
     * rotation, which is written to the device before the picture is taken.
     */
    protected void takePicture() {
        int rotation = activeControls == -1 ? (360 - displayRotation) % 360
                : activeControls;
        int jpegRotation = cameraCapabilities.getPictureOrientation(cameraId, rotation);

        Log.w("photo", "mJpegRotation:" + jpegRotation);
        parameters.setRotation(jpegRotation);
        cameraDevice.setParameters(parameters);
        parameters = cameraDevice.getParameters();
        faceDetecting = false;
        setCameraState(STATE_CAPTURING);
        // ShutterCallback(false) only plays the sound effect, without the fade-in flash, and the
        // JPEG data goes through JpegCallback to onJpegData.
        cameraDevice.takePicture(handler, new ShutterCallback(false),
                rawCallback, postViewCallback, new JpegCallback());
    }

    /**
     * Shows the latest photo in the preview thumbnail.
     */
    protected void loadLatestPhoto() {
        // Skipped in quick-capture mode; an existing regular file becomes photoFile and its
        // thumbnail is loaded without animation, a missing file shows the default image, and a
        // null path leaves the thumbnail unchanged.
        if (!aB) {
            String path = activity.getLastPhotoPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    photoFile = file;
                    loadThumbnail(Uri.fromFile(file).toString(), previewThumb, false);
                } else {
                    previewThumb.setImageResource(R.drawable.preview_default);
                }
            }
        }
    }

    /**
     * Resolves the path through FileUtils and falls back to the raw path; only an existing regular
     * file is recorded as the last photo, and the animated thumbnail is skipped in quick-capture
     * mode.
     */
    protected void onPhotoSaved(String path) {
        if (path != null) {
            File file = FileUtils.resolveFile(path);
            if (!file.exists()) {
                file = new File(path);
            }
            if (file.exists() && file.isFile()) {
                photoFile = file;
                activity.setLastPhotoPath(path);
                if (!aB) {
                    loadThumbnail(Uri.fromFile(file).toString(), previewThumb);
                }
            }
        }
    }

    /**
     * Loads the thumbnail for the URI and records the file path derived from it as the last photo;
     * nothing happens without a URI, thumbnail view or activity.
     */
    protected void setPreviewFromUri(Uri uri) {
        if (uri != null && previewThumb != null && activity != null) {
            String uriString = uri.toString();
            loadThumbnail(uriString, previewThumb);
            String path = com.valrador.camera3d.util.FileUtils.getPathFromUri(activity, uri);
            photoFile = new File(path);
            activity.setLastPhotoPath(path);
        }
    }

    private void loadThumbnail(String url, ImageView image) {
        loadThumbnail(url, image, true);
    }

    /**
     * The decoded bitmap reaches previewThumb through MSG_SET_HELP_BITMAP; animate decides whether
     * animView also shows and animates it first.
     */
    private void loadThumbnail(String url, ImageView image, boolean animate) {
        new HelpBitmapLoader(animate).execute(new String[] { url });
    }

    /**
     * Turns the sideways angles by 180 degrees, so 90 becomes -90 and 270 becomes 90, while 0 and
     * 180 stay as they are.
     */
    private int getDisplayAngle() {
        int angle = cameraOrientation;
        if (angle == 90 || angle == 270) {
            angle -= 180;
        }
        return angle;
    }

    /**
     * Opens the pose picker with request code 1, passing the camera facing, whether the layout is
     * landscape and the current pose group.
     */
    private void openPoseActivity() {
        Intent intent = new Intent((CameraActivity) getActivity(),
                CameraPoseActivity.class);
        CameraProvider.CameraOrientationInfo info = new CameraProvider.CameraOrientationInfo();
        cameraCapabilities.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            intent.putExtra("CameraFace", true);
        } else {
            intent.putExtra("CameraFace", false);
        }

        // Orientation mode 1 always counts as landscape; otherwise a known sensor orientation of
        // 90 or 270 counts as landscape, and without one the current configuration decides.
        if (activity.getOrientationMode() == 1) {
            intent.putExtra("isLand", true);
        } else {
            if (activeControls == -1) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    intent.putExtra("isLand", false);
                } else {
                    intent.putExtra("isLand", true);
                }
            } else {
                if (activeControls == 90
                        || activeControls == 270) {
                    intent.putExtra("isLand", true);
                } else {
                    intent.putExtra("isLand", false);
                }
            }
        }
        intent.putExtra("groupIndex", groupIndex);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // A pose result with SOURCE 0 removes the pose sticker; any other source creates a
        // PosePaster in the effect container and shows it at the current control orientation.
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                final int source = data.getIntExtra("SOURCE", 0);
                groupIndex = data.getIntExtra("groupIndex", 0);
                effectContainer.removeAllViews();
                if (source == 0) {
                    if (effectContainer != null) {
                        effectContainer.removeAllViews();
                    }
                    posePresenter = null;
                } else {
                    posePresenter = new PosePaster(
                            (CameraActivity) getActivity(),
                            effectContainer,
                            source);
                    posePresenter.showPaster(cameraOrientation);
                }
            }
            return;
        case 2:
            break;
        default:
            return;
        }

        // Request 2 (quick show) with an OK result ends the activity and passes the data on to
        // its caller.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Writes the static field, so the mode is shared by every instance.
     */
    private void setEffectMode(int mode) {
        PhotoBaseFragment.effectMode = mode;
    }

    protected boolean isEffectMode() {
        return effectMode == 1;
    }

    /**
     * The start time lets AutoFocusCallback measure autoFocusTime; the state becomes FOCUSING
     * until the callback returns it to PREVIEW.
     */
    @Override
    public void autoFocus() {
        focusStartTime = System.currentTimeMillis();
        cameraDevice.autoFocus(handler, autoFocusCallback);
        setCameraState(STATE_FOCUSING);
    }

    @Override
    public void cancelAutoFocus() {
        cameraDevice.cancelAutoFocus();
        setCameraState(STATE_PREVIEW);
    }

    @Override
    public void startFaceDetection() {
        // Starts only once and only on cameras that report at least one detectable face; faces
        // then reach onFacesDetected through the handler.
        if (!faceDetecting && parameters.getMaxNumDetectedFaces() > 0) {
            faceDetecting = true;
            Camera.CameraInfo info = CameraManager.instance().getCameraInfo()[cameraId];
            onStartFaceDetection(displayOrientation, info.facing
                    == Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraDevice.setFaceDetectionCallback(handler, this);
            cameraDevice.startFaceDetection();
            DebugLog.logDebug(PHOTO_LOG_TAG, "startFaceDetection");
        }
    }

    @Override
    public void stopFaceDetection() {
        // The same face-count check as startFaceDetection, so a camera without face support never
        // calls stop.
        if (faceDetecting && parameters.getMaxNumDetectedFaces() > 0) {
            faceDetecting = false;
            cameraDevice.setFaceDetectionCallback((Handler) null,
                    (CameraDevice.FaceDetectionCallback) null);
            cameraDevice.stopFaceDetection();
            hideFaces();
            DebugLog.logDebug(PHOTO_LOG_TAG, "stopFaceDetection");
        }
    }

    /**
     * Prepares the face view for a new detection run with the display orientation and the
     * mirroring of a front camera.
     */
    public void onStartFaceDetection(int orientation, boolean mirror) {
        faceView.clear();
        faceView.setVisibility(View.VISIBLE);
        faceView.setDisplayOrientation(orientation);
        faceView.setMirror(mirror);
        faceView.resume();
    }

    @Override
    public void onFacesDetected(Camera.Face[] faces, CameraDevice.CameraProxy camera) {
        faceView.setFaces(faces);
    }

    public void hideFaces() {
        if (faceView != null) {
            faceView.clear();
        }
    }

    @Override
    public boolean hasFaces() {
        return faceView != null && faceView.faceExists();
    }

    @Override
    public void clearFocus() {
        FocusIndicator fi = focusIndicator();
        if (fi != null) {
            fi.clear();
        }
    }

    @Override
    public void pauseFaceDetection() {
        if (faceView != null) {
            faceView.pause();
        }
    }

    @Override
    public void resumeFaceDetection() {
        if (faceView != null) {
            faceView.resume();
        }
    }

    @Override
    public boolean capture() {
        if (!aj && (cameraDevice != null) && cameraState == STATE_PREVIEW) {
            takePicture();
            return true;
        }
        return false;
    }

    @Override
    public void setFocusParameters() {
        parameters = cameraDevice.getParameters();
        updateFocusAreas();
        updateMeteringAreas();
        cameraController.overrideFocusMode((String) null);
        if (activity.getOrientationMode() == 1) {
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes.indexOf(FOCUS_MODE_AUTO) >= 0) {
                parameters.setFocusMode(FOCUS_MODE_AUTO);
                cameraController.overrideFocusMode(FOCUS_MODE_AUTO);
            } else {
                parameters.setFocusMode(cameraController.getFocusMode());
            }
        } else {
            parameters.setFocusMode(cameraController.getFocusMode());
        }
        cameraDevice.setParameters(parameters);
        parameters = cameraDevice.getParameters();
        DebugLog.logDebug(PHOTO_LOG_TAG, "mParameters-2" + parameters.toString());

        if (continuousFocusSupported && BuildFlags.hasJellyBeanB) {
            updateAutoFocusMoveCallback();
        }
    }

    @Override
    public void showFocusStart() {
        // The focus indicator's start angle is the control orientation plus 90 degrees.
        focusIndicator().showStart(cameraOrientation + 90);
    }

    @Override
    public void showFocusSuccess(boolean timeout) {
        focusIndicator().showSuccess(timeout);
    }

    @Override
    public void showFocusFail(boolean timeout) {
        focusIndicator().showFail(timeout);
    }

    /**
     * Focus feedback is drawn on the face view when a face is on screen, otherwise on the camera
     * panel.
     */
    private FocusIndicator focusIndicator() {
        return (faceView != null && faceView.faceExists()) ? faceView : cameraPanel;
    }

    @Override
    public void setFocusPosition(int x, int y) {
        cameraPanel.setFocus(x, y);
    }

    /**
     * While the panel is open, face drawing is blocked; onPanelClosed releases it.
     */
    @Override
    public void onPanelOpened(int centerX, int centerY) {
        if (faceView != null) {
            faceView.setBlockDraw(true);
        }
    }

    @Override
    public void onPanelClosed() {
        if (faceView != null) {
            faceView.setBlockDraw(false);
        }
    }

    /**
     * Capability flags come from a fresh parameter read at each open; continuous focus counts as
     * supported when "continuous-picture" is among the focus modes.
     */
    private void readCameraCapabilities() {
        capabilityParameters = cameraDevice.getParameters();
        focusAreaSupported = DisplayUtil.isFocusAreaSupported(capabilityParameters);
        meteringAreaSupported = DisplayUtil.isMeteringAreaSupported(capabilityParameters);
        aeLockSupported = DisplayUtil.isAutoExposureLockSupported(capabilityParameters);
        awbLockSupported = DisplayUtil.isAutoWhiteBalanceLockSupported(capabilityParameters);
        continuousFocusSupported = capabilityParameters.getSupportedFocusModes().contains(
                "continuous-picture");
    }

    /**
     * Creates the controller on the first call with the default focus modes, the capability
     * parameters, the mirror flag and the main looper; on later calls it only clears the
     * controller's pending messages.
     */
    private void initFocusManager() {
        if (cameraController != null) {
            cameraController.removeMessages();
        } else {
            mirror = CameraManager.instance().getCameraInfo()[cameraId].facing
                    == Camera.CameraInfo.CAMERA_FACING_FRONT;
            String[] focusModes = activity.getResources().getStringArray(
                    R.array.pref_camera_focusmode_default_array);
            cameraController = new CameraController(focusModes, capabilityParameters,
                    this, mirror, activity.getMainLooper(), this);
        }
    }

    public void setFocusRect(Rect rect) {
        if (cameraController != null) {
            cameraController.setFocusRect(rect);
        }
    }

    /**
     * A press is ignored unless a picture can be taken; in orientation mode 1 a press snaps at
     * once, otherwise press and release go to the controller as shutter down and up. A release
     * passes even when canTakePicture is false.
     */
    @Override
    public void onShutterPressed(boolean pressed) {
        if (aj || cameraState == STATE_CAPTURING || cameraState == STATE_IDLE) {
            return;
        }
        if (pressed && !canTakePicture()) {
            return;
        }

        if (pressed) {
            if (activity.getOrientationMode() == 1) {
                cameraController.doSnap();
            } else {
                cameraController.onShutterDown();
            }
        } else {
            cameraController.onShutterUp();
        }
    }

    @Override
    public void onShutterClick() {
        if (aj || cameraState == STATE_SWITCHING || cameraState == STATE_IDLE) {
            return;
        }
        DebugLog.logDebug(PHOTO_LOG_TAG, "onShutterButtonClick");
        // Do not take the picture if not enough storage.
        if (activity.getAvailableSpace() <= 50000000L) {
            Log.i(PHOTO_LOG_TAG, "Not enough space or storage not ready. remaining="
                    + activity.getAvailableSpace());
            return;
        }

        DebugLog.logDebug(PHOTO_LOG_TAG, "onShutterButtonClick: mCameraState="
                + cameraState);

        // In orientation mode 1 the snap is immediate. Otherwise a snap runs only when the
        // controller is not waiting to snap after focusing; when it is, captureWhenReady is set so
        // the next preview start posts the capture.
        if (activity.getOrientationMode() == 1) {
            if (cameraState != STATE_CAPTURING) {
                cameraController.doSnap();
            }
        } else {
            if (!cameraController.isFocusingSnapOnFinish()
                    && (cameraState != STATE_CAPTURING)) {
                captureWhenReady = false;
                cameraController.doSnap();
            } else {
                captureWhenReady = true;
            }
        }
    }

    private boolean canTakePicture() {
        return isCameraReadyForAction() && activity.getAvailableSpace() > 50000000L;
    }

    /**
     * Taps go to the controller only in preview or focusing states with an open device and aj
     * clear, and only if the camera supports focus or metering areas.
     */
    public void onSingleTapUp(View view, int x, int y) {
        if (!aj && cameraDevice != null && cameraState != STATE_CAPTURING
                && cameraState != STATE_SWITCHING && cameraState != STATE_IDLE
                && (focusAreaSupported || meteringAreaSupported)) {
            cameraController.onSingleTapUp(x, y);
        }
    }

    /**
     * Only changes the cached parameters; the caller still has to write them to the device.
     */
    @TargetApi(16)
    private void updateAutoExposureLock() {
        if (aeLockSupported) {
            parameters.setAutoExposureLock(cameraController.getAeAwbLock());
        }
    }

    @TargetApi(16)
    private void updateAutoWhiteBalanceLock() {
        if (awbLockSupported) {
            parameters.setAutoWhiteBalanceLock(cameraController.getAeAwbLock());
        }
    }

    /**
     * Like the locks above, the focus and metering areas are only written to the cached parameters
     * and take effect with the next setParameters.
     */
    private void updateFocusAreas() {
        if (focusAreaSupported) {
            parameters.setFocusAreas(cameraController.getFocusAreas());
        }
    }

    private void updateMeteringAreas() {
        if (meteringAreaSupported) {
            parameters.setMeteringAreas(cameraController.getMeteringAreas());
        }
    }

    public void setGesturesEnabled(boolean enabled) {
        if (gestureHandler != null) {
            gestureHandler.setEnabled(enabled);
        }
    }

    public void setShutterEnabledState(boolean enable) {
        if (shutterButton != null) {
            shutterButton.setEnabled(enable);
        }
    }

    /**
     * The move callback is registered only while the device reports continuous-picture focus, and
     * removed for any other mode.
     */
    @TargetApi(16)
    private void updateAutoFocusMoveCallback() {
        if (parameters.getFocusMode().equals("continuous-picture")) {
            cameraDevice.setAutoFocusMoveCallback(handler,
                    (CameraDevice.ContinuousFocusCallback) focusCallbackLock);
        } else {
            cameraDevice.setAutoFocusMoveCallback((Handler) null,
                    (CameraDevice.ContinuousFocusCallback) null);
        }
    }

    /**
     * Needs zoom support and an existing zoom controller. The displayed value is the ratio at the
     * current zoom index; Camera.Parameters reports ratios times 100, so index 0 usually shows 100
     * for 1.0x.
     */
    public void initializeZoom(Camera.Parameters params) {
        if (params != null && params.isZoomSupported() && zoomController != null) {
            maxZoom = params.getMaxZoom();
            zoomRatios = params.getZoomRatios();
            if (zoomController != null) {
                zoomController.setZoomMax(maxZoom);
                zoomController.setZoom(params.getZoom());
                zoomController.setZoomValue(zoomRatios.get(params.getZoom()).intValue());
                zoomController.setOnZoomChangeListener(new ZoomListener());
            }
        }
    }

    /**
     * Applies the zoom index and returns the index the camera accepted.
     */
    public int setZoom(int index) {
        if (!aj) {
            zoomValue = index;
            if (parameters != null && cameraDevice != null) {
                parameters.setZoom(zoomValue);
                cameraDevice.setParameters(parameters);
                Camera.Parameters newParameters = cameraDevice.getParameters();
                if (newParameters != null) {
                    index = newParameters.getZoom();
                }
            }
        }
        return index;
    }

    final void onUiReady() {
    }

    /**
     * First half of a flip around the surface centre, from "from" to "to" degrees over 450 ms;
     * RotateAnimationListener then posts RotateStartRunnable for the second half, from 90 to 180
     * degrees, so a flip from 0 lasts about 900 ms.
     */
    protected void startRotateAnimation(float from, float to, String name) {
        float centerX = glSurfaceView.getWidth() / 2.0f;
        float centerY = glSurfaceView.getHeight() / 2.0f;
        FlipAnimation rotation = new FlipAnimation(from, to, centerX, centerY, 310.0f,
                true, name);
        rotation.setDuration(450);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new RotateAnimationListener(name));
        rotateAnimContainer.setVisibility(View.VISIBLE);
        rotateAnimView.setVisibility(View.VISIBLE);
        rotateAnimView.startAnimation(rotation);
    }

    public boolean isOriginalFilter() {
        return filterType == StickerInfo.ORIGINAL;
    }

    /**
     * Shows the normal icon when turning the shadow off and the show icon when turning it on, then
     * flips shadowVisible.
     */
    protected void toggleShadow() {
        if (shadowVisible) {
            shadowModeButton.setImageResource(R.drawable.ic_shadow_normal);
        } else {
            shadowModeButton.setImageResource(R.drawable.ic_shadow_show);
        }
        shadowVisible = !shadowVisible;
    }

    protected void onCaptureStart() {
    }

    public void onCaptureFinish() {
    }

    public void onCameraClosed() {
    }

    protected void onPreviewRestart() {
    }

    protected abstract void onPhotoFileReady(File file);

    public abstract void onPhotoPathReady(String path, boolean animate);

    protected abstract void onJpegData(byte[] data, CameraDevice.CameraProxy device);

    public abstract void onShutterReleased();

    /**
     * Second half of the flip, from 90 to 180 degrees with deceleration, after which
     * RotateEndListener hides the flip views.
     */
    private final class RotateStartRunnable implements Runnable {
        private String name;

        public RotateStartRunnable(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            float centerX = glSurfaceView.getWidth() / 2.0f;
            float centerY = glSurfaceView.getHeight() / 2.0f;
            FlipAnimation rotation = new FlipAnimation(90.0f, 180.0f, centerX, centerY, 310.0f,
                    false, name);
            rotation.setDuration(450);
            rotation.setFillAfter(false);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setAnimationListener(new RotateEndListener(this));
            rotateAnimView.startAnimation(rotation);
        }
    }

    /**
     * The second half of the flip is over: the flip views are hidden again.
     */
    private final class RotateEndListener implements Animation.AnimationListener {
        private final Runnable start;

        RotateEndListener(Runnable start) {
            this.start = start;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            rotateAnimView.setVisibility(View.GONE);
            rotateAnimContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * The shutter's flash: the screen fades in again from black.
     */
    private final class ShutterUiRunnable implements Runnable {
        private final ShutterCallback callback;

        ShutterUiRunnable(ShutterCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // clearAnimation lets a new shutter flash restart even while the previous fade-in is
            // still running.
            if (rootView != null) {
                rootView.clearAnimation();
                rootView.startAnimation(fadeInAnim);
            }
        }
    }

    private final class RotateAnimationListener implements Animation.AnimationListener {
        private String name;

        public RotateAnimationListener(String name) {
            this.name = name;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            rotateAnimView.post(new RotateStartRunnable(name));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * Loads the most recently modified photo of a folder.
     */
    private class LatestPhotoLoader extends AsyncTask {
        File photoFile;
        int thumbWidth;
        int thumbHeight;

        @Override
        protected Object doInBackground(Object[] params) {
            String[] paths = (String[]) params;
            return loadLatest(paths);
        }

        @Override
        protected void onPostExecute(Object param) {
            Bitmap bitmap = (Bitmap) param;
            showLatest(bitmap);
        }

        @Override
        protected void onPreExecute() {
            thumbWidth = previewThumb.getMeasuredWidth();
            thumbHeight = previewThumb.getMeasuredHeight();
        }

        /**
         * Picks the file in the folder with the latest lastModified among those accepted by
         * LatestPhotoFilter. For example, files modified at 5, 9 and 7 give the one at 9, and on a
         * tie the earlier-listed file wins. It then decodes that file to the thumbnail size
         * measured in onPreExecute.
         */
        protected Bitmap loadLatest(String... params) {
            String path = params[0];
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles(new LatestPhotoFilter(this));
                if (files.length > 0) {
                    photoFile = files[0];
                    for (int i = 1; i < files.length; i++) {
                        File temp = files[i];
                        if (photoFile.lastModified() < temp.lastModified()) {
                            photoFile = temp;
                        }
                    }
                }
            }
            if (photoFile == null) {
                return null;
            }
            return DisplayUtil.decodeThumbnail(photoFile.getAbsolutePath(), thumbWidth, thumbHeight);
        }

        /**
         * Stores the found file in the fragment and records its path when a bitmap was decoded;
         * without one, the default image is shown and the stored path is cleared.
         */
        protected void showLatest(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap.recycle();
                return;
            }
            PhotoBaseFragment.this.photoFile = photoFile;
            if (bitmap != null) {
                previewThumb.setImageBitmap(bitmap);
                activity.setLastPhotoPath(photoFile.getAbsolutePath());
            } else {
                previewThumb.setImageResource(R.drawable.preview_default);
                activity.setLastPhotoPath((String) null);
            }
        }
    }

    /**
     * The callbacks for each photo take.
     */
    private final class ShutterCallback implements CameraDevice.ShutterCallback {
        private boolean playSound;

        public ShutterCallback(boolean sound) {
            playSound = sound;
        }

        /**
         * shutterLag is the time from captureStartTime to the shutter event; the visual flash runs
         * on the UI thread only when the callback was created with true.
         */
        @Override
        public void onShutter(CameraDevice.CameraProxy camera) {
            shutterTime = System.currentTimeMillis();
            shutterLag = shutterTime - captureStartTime;
            Log.v(PHOTO_LOG_TAG, "mShutterLag = " + shutterLag + "ms");
            AudioManager mgr = (AudioManager) getActivity().getSystemService(
                    Context.AUDIO_SERVICE);
            mgr.playSoundEffect(4);
            if (playSound) {
                activity.runOnUiThread(new ShutterUiRunnable(this));
            }
        }
    }

    private class ZoomListener implements ZoomController.Listener {

        @Override
        public void onZoomValueChanged(int index) {
            int newIndex = setZoom(index);
            if (zoomController != null) {
                zoomController.setZoomValue(zoomRatios.get(newIndex).intValue());
            }
        }

        @Override
        public void onZoomStart() {
            if (cameraPanel != null) {
                cameraPanel.setBlockFocus(true);
            }
        }

        @Override
        public void onZoomEnd() {
            if (cameraPanel != null) {
                cameraPanel.setBlockFocus(false);
            }
        }
    }

    @TargetApi(16)
    private final class ContinuousFocusCallback implements
            CameraDevice.ContinuousFocusCallback {

        @Override
        public void onAutoFocusMoving(boolean moving, CameraDevice.CameraProxy camera) {
            cameraController.onAutoFocusMoving(moving);
        }
    }

    private final class AutoFocusCallback implements CameraDevice.AutoFocusCallback {

        /**
         * Ignored when aj is set; the state goes back to PREVIEW only if it was FOCUSING, and the
         * controller learns whether the shutter is still held to decide about a snap.
         */
        @Override
        public void onAutoFocus(boolean focused, CameraDevice.CameraProxy camera) {
            if (aj) {
                return;
            }
            autoFocusTime = System.currentTimeMillis() - focusStartTime;
            Log.v(PHOTO_LOG_TAG, "mAutoFocusTime = " + autoFocusTime + "ms");
            if (cameraState == STATE_FOCUSING) {
                setCameraState(STATE_PREVIEW);
            }
            cameraController.onAutoFocus(focused, shutterButton.isPressed());
        }
    }

    private class HelpBitmapLoader extends AsyncTask {
        boolean useLatestPhoto;

        @Override
        protected Object doInBackground(Object[] params) {
            String[] paths = (String[]) params;
            return decodeHelpBitmap(paths);
        }

        @Override
        protected void onPostExecute(Object param) {
            Bitmap bitmap = (Bitmap) param;
            showHelpBitmap(bitmap);
        }

        HelpBitmapLoader(boolean b) {
            useLatestPhoto = b;
        }

        /**
         * Only file: URIs are decoded; any other scheme gives null. Bounds are read first, and
         * images wider than 1000 px are loaded at 1/8 size, so 4000x3000 becomes 500x375, using
         * RGB_565 to halve the memory against ARGB_8888.
         */
        protected Bitmap decodeHelpBitmap(String... params) {

            Uri uri = Uri.parse(params[0]);
            Bitmap bitmap = null;
            if (uri.getScheme().compareTo("file") == 0) {
                String imageFile = params[0].replace("file://", "");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile, options);
                if (options.outWidth > 1000) {
                    options.inSampleSize = 8;
                }
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(imageFile, options);
            }
            return bitmap;
        }

        /**
         * With animation on, animView shows the bitmap at getDisplayAngle and is animated; in
         * every case the bitmap reaches previewThumb 400 ms later through MSG_SET_HELP_BITMAP.
         */
        protected void showHelpBitmap(Bitmap bitmap) {
            if (useLatestPhoto) {
                animView.setImageBitmap(bitmap);
                animView.setRotation(getDisplayAngle());
                orientationHelper.animateThumbnail(animView);
            }

            Message message = new Message();
            message.what = PhotoBaseFragment.MSG_SET_HELP_BITMAP;
            message.obj = bitmap;
            handler.sendMessageDelayed(message, 400);
        }
    }

    private final class JpegCallback implements CameraDevice.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, CameraDevice.CameraProxy device) {
            DebugLog.logDebug(PHOTO_LOG_TAG, "JpegPictureCallback:" + data.length);
            cameraController.updateFocusUI();
            onJpegData(data, device);
        }
    }

    private final class RawCallback implements CameraDevice.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, CameraDevice.CameraProxy c) {
            DebugLog.logDebug(PHOTO_LOG_TAG, "RawPictureCallback");
            if (data != null) {
                DebugLog.logDebug(PHOTO_LOG_TAG, "RawPictureCallback:" + data.length);
            }
        }
    }

    private final class PostViewCallback implements CameraDevice.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, CameraDevice.CameraProxy c) {
            DebugLog.logDebug(PHOTO_LOG_TAG, "PostViewPictureCallback");
            if (data != null) {
                DebugLog.logDebug(PHOTO_LOG_TAG, "PostViewPictureCallback:" + data.length);
            }
        }
    }

    private class OrientationListener2 extends OrientationEventListener {
        public OrientationListener2(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Keep the last known orientation when the orientation is unknown.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // For S3dPhotoFragment a change to 0 or 180 degrees shows the help dialog and any
            // other change dismisses it; the controls are turned 90 degrees further, so 270 gives
            // 0. MSG_ORIENTATION_CHANGED is sent only when the rounded orientation changed.
            int oldOrientation = activeControls;
            activeControls = OrientationCalculator.roundOrientation(orientation, activeControls);
            if (PhotoBaseFragment.this instanceof S3dPhotoFragment
                    && oldOrientation != activeControls) {
                if (activeControls == 0 || activeControls == 180) {
                    ((S3dPhotoFragment) PhotoBaseFragment.this).showHelpDialog();
                } else {
                    ((S3dPhotoFragment) PhotoBaseFragment.this).dismissHelpDialog();
                }
            }
            if (PhotoBaseFragment.this instanceof S3dPhotoFragment) {
                cameraOrientation = (activeControls + 90) % 360;
            } else {
                cameraOrientation = activeControls;
            }
            if (activeControls != oldOrientation) {
                handler.sendEmptyMessage(MSG_ORIENTATION_CHANGED);
            }
        }
    }

    private class MessageHandler extends Handler {
        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ORIENTATION_CHANGED:
                updateCameraOrientation();
                break;

            case MSG_START_PREVIEW:
                enablePreviewState();
                break;

            // The state is checked again because it may have changed since the click; the flip
            // runs around the X axis for S3dPhotoFragment and around the Y axis otherwise.
            case MSG_SWITCH_CAMERA:
                if (!aj && cameraState == STATE_PREVIEW) {
                    switchCamera();
                    if (PhotoBaseFragment.this instanceof S3dPhotoFragment) {
                        startRotateAnimation(0, 90, "X");
                    } else {
                        startRotateAnimation(0, 90, "Y");
                    }
                }
                break;

            case MSG_START_FACE_DETECTION:
                capture();
                break;

            case MSG_OPEN_CAMERA:
                setupCameraViews();
                break;

            case MSG_LOAD_LATEST:
                loadLatestPhoto();
                break;

            case MSG_REFRESH_EFFECT:
                refreshEffect();
                break;

            case MSG_SWITCH_MODE:
                if (!aj) {
                    ((CameraActivity) getActivity()).switchMode();
                }
                break;

            case MSG_SETUP_PREVIEW:
                if (!aj && cameraDevice != null) {
                    setupPreview();
                }
                break;

            // arg1 and arg2 carry a width and height that become the preview size of the
            // controller and the face view.
            case MSG_SET_FOCUS_AREA: {
                final int x = msg.arg1;
                final int y = msg.arg2;
                if (cameraController != null) {
                    cameraController.setPreviewSize(x, y);
                }

                if (faceView != null) {
                    faceView.setPreviewSize(x, y);
                }
                break;
            }

            case MSG_FADE_OUT_PANELS:
                fadeOutFilterPanels();
                break;

            // Sets the bitmap decoded by HelpBitmapLoader; a null bitmap, from a non-file URI,
            // clears the thumbnail image.
            case MSG_SET_HELP_BITMAP:
                if (previewThumb != null) {
                    previewThumb.setImageBitmap((Bitmap) msg.obj);
                }
                break;

            case MSG_DISABLE_SHUTTER:
                setShutterEnabledState(false);
                break;

            case MSG_ENABLE_SHUTTER:
                setShutterEnabledState(true);
                break;

            default:
                break;
            }
        }
    }
}
