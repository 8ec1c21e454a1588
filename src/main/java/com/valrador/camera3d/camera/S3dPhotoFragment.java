/*
 * Runs a two-shot stereo capture on top of the base camera fragment. Each JPEG is decoded,
 * filtered on a background task and stored as the first or second bitmap, while photoState walks
 * IDLE → FIRST_SHOT → WAITING → CAPTURED → MERGING. Between the two shots the accelerometer tilt
 * is compared with the tilt saved at the first shot, and a rotate hint appears when it drifts past
 * 30 degrees. A main-looper handler serializes these steps and reacts to the codes dialogs can
 * send it, such as opening the editor, quick show, reset or help. onResume registers the sensor
 * and resets state; onPause unregisters it.
 */
package com.valrador.camera3d.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valrador.camera3d.camera.ui.CaptureDialog;
import com.valrador.camera3d.camera.ui.MoveMobileDialog;
import com.valrador.camera3d.camera.ui.RotateHintDialog;
import com.valrador.camera3d.camera.ui.RotateMobileDialog;
import com.valrador.camera3d.camera.ui.SmileDialog;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.manager.album.LoadAllItemsTask;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.settings.HelpActivity;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.DisplayUtil;
import com.valrador.camera3d.util.ExternalPlayerLauncher;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class S3dPhotoFragment extends PhotoBaseFragment implements
        SensorEventListener, View.OnClickListener {
    /**
     * Capture states kept in photoState. onJpegData moves IDLE to FIRST_SHOT and WAITING to
     * CAPTURED. BitmapProcessTask moves FIRST_SHOT to WAITING and CAPTURED to MERGING. resetState
     * and onResume put it back to IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_FIRST_SHOT = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_SECOND_SHOT = 3;
    public static final int STATE_CAPTURED = 4;
    public static final int STATE_MERGING = 5;

    /**
     * Public codes handled by MessageHandler, so the dialogs built with handler2 can post them.
     * Values 3 to 8 follow the private codes 1 and 2, which keeps every code distinct.
     */
    public static final int MSG_OPEN_EDITOR = 3;

    public static final int MSG_QUICK_SHOW = 4;

    public static final int MSG_RESET = 5;

    public static final int MSG_DISMISS_DIALOG = 6;

    public static final int MSG_DISABLE_MOVE_HINT = 7;

    public static final int MSG_OPEN_HELP = 8;

    /**
     * Written as false when MSG_DISABLE_MOVE_HINT is handled.
     */
    public static final String PREF_MOVE_MOBILE_KEY = "pref_camera_3d_move_mobile_key";

    private static final String TAG = "s3d_photo";
    private static final boolean DEBUG = true;

    // message id
    private static final int MSG_FIRST_PHOTO = 1;
    /**
     * Sent only from BitmapProcessTask.onProcessed, once the second filtered bitmap is stored.
     */
    private static final int MSG_SECOND_PHOTO = 2;

    /**
     * Which side of the device faces up, set in handleSensorEvent; LANDING means pitch and roll
     * are both inside ±45 degrees.
     */
    public static enum Orientation {
        LANDING, TOP, RIGHT, BOTTOM, LEFT
    }

    /**
     * Read on the main thread by onJpegData and BitmapProcessTask.onProcessed to decide whether a
     * new bitmap is the first or the second shot.
     */
    private int photoState;

    private AlertDialog helpDialog;

    /**
     * Both set to null on every resume and reset; firstPath is what saveStereo receives in effect
     * mode.
     */
    private String firstPath = null;
    private String secondPath = null;

    /**
     * Filtered results of the two shots; cleared after mergeStereo, but kept when the effect-mode
     * branch runs.
     */
    private Bitmap firstBitmap = null;
    private Bitmap secondBitmap = null;

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Its isActive result decides whether onResume shows the rotate-phone help dialog; released in
     * onPause.
     */
    private FilterStateTracker orientationHelper2;

    /**
     * Degrees taken from SensorManager.getOrientation; roll is stored with its sign flipped.
     */
    private float pitch;
    private float roll;
    private Orientation orientation;
    /**
     * Snapshot of orientation taken when the first shot finishes processing; it decides which
     * angle pairs handleSensorEvent compares.
     */
    private Orientation lastOrientation;
    private boolean moveHintShown = false;

    /**
     * Set only when disableControls hides a visible filter panel, so that openCameraDevice brings
     * back only a panel that was showing.
     */
    private boolean filterHidden = false;
    private boolean helpAnimEnabled;

    // Dialogs
    AlertDialog dialog;
    ProgressHint progressDialog;

    /**
     * Separate from the base class's handler, which only ever receives code 10 here.
     */
    Handler handler2;
    /**
     * True from the moment the first shot is processed until resetState or onResume. While it is
     * false, handleSensorEvent only hides the adjust hint.
     */
    boolean capturing = false;
    // rotation matrix computed from the accelerometer data
    float[] rotationMatrix = new float[9];

    float[] gravityValues = new float[3];
    float[] geomagneticValues = {1, 1, 1};
    float[] orientationAngles = new float[3];

    /**
     * Recomputed on every accelerometer event; the last values are copied from the current ones
     * when the first shot is processed.
     */
    float currentAngleX = 0;
    float currentAngleY = 0;
    float lastAngleX = 0;
    float lastAngleY = 0;

    /**
     * When adjustDismissed is true, showAdjustDialog will not show the existing dialog again. It
     * is reset to false only when a new dialog is created.
     */
    private AlertDialog adjustDialog;
    boolean adjustDismissed = false;

    /**
     * Degrees a tracked angle may move away from its first-shot value before the rotate hint
     * shows.
     */
    private static final float ANGLE_THRESHOLD = 30f;

    /**
     * Applies the current GPU filter off the main thread. onPostExecute then runs on the main
     * thread, so the state change and handler message happen there.
     */
    private class BitmapProcessTask extends AsyncTask<Void, Void, Bitmap> {
        private final Bitmap bitmap;

        public BitmapProcessTask(Bitmap bitmap) {
            super();
            this.bitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return applyFilter(params);
        }

        protected Bitmap applyFilter(Void... params) {
            // With the original filter the decoded bitmap is passed through unchanged; otherwise
            // gpuImage returns a filtered copy.
            return isOriginalFilter() ? bitmap : gpuImage.filterBitmap(bitmap);
        }

        @Override
        public void onPostExecute(Bitmap b) {
            onProcessed(b);
        }

        /**
         * Only FIRST_SHOT and CAPTURED accept a result; in any other state the bitmap is dropped.
         * This covers a reset or resume during processing, and a second result while already
         * WAITING.
         */
        public void onProcessed(Bitmap b) {
            if (photoState == STATE_FIRST_SHOT) {
                photoState = STATE_WAITING;
                capturing = true;
                // The reference tilt is taken when processing finishes, not when the shutter
                // fired.
                lastAngleX = currentAngleX;
                lastAngleY = currentAngleY;
                lastOrientation = orientation;
                firstBitmap = b;
                handler2.sendEmptyMessage(MSG_FIRST_PHOTO);
            } else if (photoState == STATE_CAPTURED) {
                photoState = STATE_MERGING;
                secondBitmap = b;
                handler2.sendEmptyMessage(MSG_SECOND_PHOTO);
            }
        }
    };

    /**
     * Bound to the main looper, so handleMessage can touch views even when a message is posted
     * from a timer or dialog thread.
     */
    private class MessageHandler extends Handler {

        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Locks the controls, draws the shadow overlay of the last frame and shows the
                // progress hint. It also sends code 10 to the base handler, the same code
                // resetState sends.
                case MSG_FIRST_PHOTO:
                    // disable controls
                    disableControls();
                    updateShadow();
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    handler.obtainMessage(10).sendToTarget();
                    break;
                // openCameraDevice re-enables the controls and clears the overlay before the merge
                // starts.
                case MSG_SECOND_PHOTO:
                    // enable controls
                    openCameraDevice();
                    if (progressDialog != null) {
                        progressDialog.hide();
                    }
                    DebugLog.logDebug(TAG, "第二张照片拍完了，开始合成！");
                    // Effect mode saves from firstPath with the current effect index. Otherwise
                    // the activity merges both bitmaps and this fragment drops its references.
                    if (firstBitmap != null && secondBitmap != null) {
                        if (isEffectMode()) {
                            activity.saveStereo(firstPath, effectResources.getCurrentIndex());
                        } else {
                            activity.mergeStereo(firstBitmap, secondBitmap);
                            firstBitmap = null;
                            secondBitmap = null;
                        }
                    }
                    break;
                // Expects the map built in onPhotoPathReady. A missing "is3DVideo" entry would
                // fail on unboxing.
                case MSG_OPEN_EDITOR: {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Map<String, Object> params = (Map<String, Object>) msg.obj;
                    String s3dPicPath = (String) params.get("s3dpath");
                    boolean is3dVideo = (boolean) params.get("is3DVideo");
                    if (is3dVideo) {
                        // Tries the external player first; only if it reports false does a generic
                        // ACTION_VIEW for video/mp4 start.
                        if (!ExternalPlayerLauncher.launchExternalPlayer(activity, s3dPicPath)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.fromFile(new File(s3dPicPath));
                            intent.setDataAndType(videoUri, "video/mp4");
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, PhotoEditorActivity.class);
                        intent.putExtra("PIC_PATH", s3dPicPath);
                        startActivity(intent);
                    }
                }
                    break;
                case MSG_QUICK_SHOW: {
                    // When aB is true, QuickShowActivity opens on the last image with request code
                    // 2 and state is not reset; otherwise state resets. Both paths dismiss the
                    // dialog.
                    if (aB) {
                        Intent intent = new Intent(getActivity(), QuickShowActivity.class);
                        intent.putExtra("image_file", activity.getLastImagePath());
                        startActivityForResult(intent, 2);

                    } else {
                        resetState();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                    break;
                case MSG_RESET:
                    resetState();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case MSG_DISABLE_MOVE_HINT: {
                    // Also persists the opt-out, so the preference keeps it after this fragment
                    // goes away.
                    moveHintShown = false;
                    PrefsHelper.putBoolean(getActivity(), PREF_MOVE_MOBILE_KEY, false);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                    break;
                case MSG_OPEN_HELP:
                    // Resets capture first, so the half-finished pair is abandoned before
                    // HelpActivity starts.
                    resetState();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Intent intent = new Intent(context, HelpActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the accelerometer is requested; handleSensorEvent supplies its own constant geomagnetic
     * vector.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler2 = new MessageHandler();
        orientationHelper2 = new FilterStateTracker(getActivity());
        // get sensor manager
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.camera_photo_3d_fragment, container, false);
        // When filters are supported, the panel is laid out in the landscape form and left hidden.
        if (!activity.isFilterUnsupported()) {
            filterPanelContainer = (FrameLayout) rootView.findViewById(R.id.id_filter_layout);
            layoutFilterView(false);
        }
        return rootView;
    }

    /**
     * Control views are built only when the configuration is already landscape; otherwise
     * onConfigurationChanged builds them later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        openCamera = (FrameLayout) getView().findViewById(R.id.camera_control_container);
        flashIcons = FLASH_ICONS_3D;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openCamera.removeAllViews();
            LayoutInflater.from(context).inflate(R.layout.camera_control_3d, openCamera);
            initViews(openCamera);
            if (filterPanelContainer == null) {
                filterPanelContainer = (FrameLayout) rootView.findViewById(R.id.id_filter_layout);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Landscape is requested before super.onResume.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
        // The rotate help dialog shows only while orientationHelper2 is not active.
        if (orientationHelper2.isActive()) {
            if (helpDialog != null) {
                helpDialog.dismiss();
            }
        } else {
            showHelpDialog();
        }
        photoState = STATE_IDLE;
        firstPath = null;
        secondPath = null;
        // flashModeButton is non-null only after initViews has run, so the controls exist before
        // they are re-enabled.
        if (flashModeButton != null) {
            openCameraDevice();
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        capturing = false;
        String progress = getString(R.string.photo_3d_creat_next);
        if (progressDialog == null) {
            // A new hint is created when onStop has cleared the old one; otherwise only its text
            // is refreshed.
            progressDialog = ProgressHint.create(activity, progress);
        } else {
            progressDialog.setText(progress);
        }
        // A daemon timer runs ShowMoveHintTask once after 1000 ms on its own thread.
        Timer shotTimer = new Timer(true);
        shotTimer.schedule(new ShowMoveHintTask(this), 1000);

        // The help animation defaults to on when the preference has never been written.
        helpAnimEnabled = PrefsHelper.getBooleanWithDefault(getActivity(), "camera_3d_help_anim", true);
        if (helpAnimEnabled) {
            showHelpAnim();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering the sensor here keeps events away while paused; the hint is hidden but
        // kept for reuse.
        orientationHelper2.release();
        if (helpDialog != null) {
            helpDialog.dismiss();
        }
        // stop receiving sensor updates
        sensorManager.unregisterListener(this);
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The hint is cleared so the next onResume builds a fresh one.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
        if (helpAnimDrawable != null && helpAnimDrawable.isRunning()) {
            helpAnimDrawable.stop();
        }
    }

    /**
     * The state moves before decoding. A JPEG that arrives in any other state leaves the state
     * alone, so onProcessed drops its bitmap. For example, a second JPEG that arrives while the
     * first is still processing finds FIRST_SHOT; by the time its task finishes the state is
     * WAITING, so it is ignored.
     */
    @Override
    protected void onJpegData(byte[] data, CameraDevice.CameraProxy callback) {
        // if data arrived, then photo was taken successfully
        if (photoState == STATE_IDLE) {
            photoState = STATE_FIRST_SHOT;
        } else if (photoState == STATE_WAITING) {
            photoState = STATE_CAPTURED;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        DebugLog.logDebug(TAG, " onPictureTaken bitmap w " + bitmap.getWidth() + " bitmap h " + bitmap.getHeight());
        new BitmapProcessTask(bitmap).execute();
    }

    /**
     * Returns to IDLE and stops tilt tracking by clearing capturing; stored bitmaps are left in
     * place.
     */
    void resetState() {
        photoState = STATE_IDLE;
        firstPath = null;
        secondPath = null;
        handler.obtainMessage(10).sendToTarget();
        capturing = false;
        dismissAdjustDialog();
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    public void requestQuickShow() {
        handler2.sendEmptyMessage(MSG_QUICK_SHOW);
    }

    /**
     * Packs the path and video flag under the keys MSG_OPEN_EDITOR reads, and hands them with
     * handler2 to a new SmileDialog that replaces the dialog field.
     */
    @Override
    public void onPhotoPathReady(String path, boolean is3dVideo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("s3dpath", path);
        params.put("is3DVideo", is3dVideo);
        dialog = new SmileDialog(getActivity(), R.style.MyDialog, handler2, params);
        dialog.show();
    }

    /**
     * Abandons any pending pair and shows the capture dialog, which gets handler2.
     */
    @Override
    public void onShutterReleased() {
        resetState();
        dialog = new CaptureDialog(getActivity(), R.style.MyDialog, handler2);
        dialog.show();
        dismissAdjustDialog();
    }

    /**
     * The start dialog is paired with StartDialogTask, run once after 3 seconds on a non-daemon
     * timer.
     */
    void showStartDialog() {
        dialog = new MoveMobileDialog(getActivity(), R.style.MyDialog, handler2);
        dialog.show();
        new Timer().schedule(new StartDialogTask(this), 3 * 1000);
    }

    public void showHelpDialog() {
        // The dialog is kept after the first show and reused until dismissHelpDialog clears it.
        if (helpDialog == null) {
            helpDialog = new RotateMobileDialog(getActivity(), R.style.MyDialog);
            helpDialog.show();
        } else {
            helpDialog.show();
        }
    }

    /**
     * Clearing the field makes the next showHelpDialog build a new dialog.
     */
    public void dismissHelpDialog() {
        if (helpDialog != null) {
            helpDialog.dismiss();
            helpDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientationHelper2.isActive()) {
        }
        // Rebuilds the controls only if the 3D control view is missing, so repeated landscape
        // changes do not re-inflate them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && null == openCamera.findViewById(R.id.control_view_3d)) {
            openCamera.removeAllViews();
            LayoutInflater.from(context).inflate(R.layout.camera_control_3d, openCamera);
            initViews(openCamera);
            if (filterPanelContainer == null) {
                filterPanelContainer = (FrameLayout) rootView.findViewById(R.id.id_filter_layout);
            }
        }
    }

    /**
     * Portrait docks the panel at the bottom with a 170 px bottom margin; landscape docks it at
     * the right with no margin. Both end hidden, and only disableControls and openCameraDevice
     * toggle it afterwards.
     */
    private void layoutFilterView(boolean isPortrait) {
        if (filterPanelContainer != null) {
            if (isPortrait) {
                filterPanelContainer.removeAllViews();
                LayoutInflater.from(context)
                        .inflate(R.layout.camera_filter_view, filterPanelContainer);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterPanelContainer
                        .getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, 0, 0, 170);
                filterPanelContainer.setLayoutParams(layoutParams);
                initFilterList(filterPanelContainer, true);
            } else {
                filterPanelContainer.removeAllViews();
                LayoutInflater.from(context).inflate(R.layout.camera_filter_view_land,
                        filterPanelContainer);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterPanelContainer
                        .getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(0, 0, 0, 0);
                filterPanelContainer.setLayoutParams(layoutParams);
                initFilterList(filterPanelContainer, false);
            }
            filterPanelContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPhotoFileReady(File file) {
        scanAlbum(file);
    }

    /**
     * A null file is ignored; otherwise the album is loaded in the background, and the file is
     * passed to FileScanListener along with the fragment.
     */
    private void scanAlbum(File file) {
        if (file != null) {
            FileScanListener scanListener = new FileScanListener(this, file);
            new LoadAllItemsTask(activity, scanListener).execute(file.getAbsolutePath());
        }
    }

    /**
     * Returns the index of the first item whose path ends with the file's absolute path. When
     * nothing matches it returns 0, which cannot be told apart from a match at position 0.
     */
    int findImageIndex(File file, List<StereoImageItem> allItems) {
        for (StereoImageItem item : allItems) {
            if (item.imagePath.endsWith(file.getAbsolutePath())) {
                return allItems.indexOf(item);
            }
        }
        return 0;
    }

    /**
     * Locks every control while the second shot is pending. A visible filter panel is hidden and
     * recorded in filterHidden, and any open flash panel is closed.
     */
    private void disableControls() {
        flashModeButton.setEnabled(false);
        switchModeButton.setEnabled(false);
        filterButton.setEnabled(false);
        shadowModeButton.setEnabled(false);
        effectButton.setEnabled(false);
        previewThumb.setEnabled(false);
        if (poseButton != null) {
            poseButton.setEnabled(false);
        }
        if (filterPanelContainer != null && filterPanelContainer.isShown()) {
            filterHidden = true;
            filterPanelContainer.setVisibility(View.GONE);
        }
        if (flashPopup != null) {
            flashPopup.hidePanel();
        }
    }

    /**
     * Undoes disableControls, except that flash stays disabled when
     * DisplayUtil.isSpecialCamera(cameraId) is true. It restores the filter panel only if
     * disableControls hid it, and clears both shadow overlays.
     */
    private void openCameraDevice() {
        switchModeButton.setEnabled(true);
        filterButton.setEnabled(true);
        effectButton.setEnabled(true);
        previewThumb.setEnabled(true);
        if (poseButton != null) {
            poseButton.setEnabled(true);
        }
        // no flash for this camera
        if (DisplayUtil.isSpecialCamera(cameraId)) {
            flashModeButton.setEnabled(false);
        } else {
            flashModeButton.setEnabled(true);
        }
        if (filterPanelContainer != null && !filterPanelContainer.isShown() && filterHidden) {
            filterHidden = false;
            filterPanelContainer.setVisibility(View.VISIBLE);
        }
        shadowModeButton.setEnabled(true);
        shadowView.setShadow(null);
        blackShadowView.setImageBitmap(null);
        shadowView.postInvalidate();
    }

    @Override
    public void onCameraClosed() {
        // Controls are re-enabled before the base class handles the close, and the capture state
        // is reset after.
        openCameraDevice();
        super.onCameraClosed();
        resetState();
    }

    @Override
    protected void onPreviewRestart() {
        super.onPreviewRestart();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from any other sensor type are ignored.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                handleSensorEvent(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void handleSensorEvent(SensorEvent event) {
        // getRotationMatrix leaves the matrix unchanged when gravity is nearly parallel to the
        // constant vector, so the previous angles are reused.
        SensorManager.getRotationMatrix(rotationMatrix, null, event.values, geomagneticValues);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        pitch = (float) Math.toDegrees(orientationAngles[1]);
        roll = -(float) Math.toDegrees(orientationAngles[2]);

        // Pitch is tested before roll. Pitch -90 gives TOP, whatever the roll. Pitch 10 with roll
        // 60 gives RIGHT. Pitch 10 with roll 10 gives LANDING.
        if ((pitch < -45) && (pitch > -135)) {
            // top side up
            orientation = Orientation.TOP;
        } else if ((pitch > 45) && (pitch < 135)) {
            // bottom side up
            orientation = Orientation.BOTTOM;
        } else if (roll > 45) {
            // right side up
            orientation = Orientation.RIGHT;
        } else if (roll < -45) {
            // left side up
            orientation = Orientation.LEFT;
        } else {
            orientation = Orientation.LANDING;
        }

        // Degree angles in (-180, 180] between pairs of raw acceleration axes. Lying flat, (0, 0,
        // 9.8) gives a = 0, b = 0 and c = 0.
        double radX = Math.atan2(event.values[0], event.values[1]);
        double radY = Math.atan2(event.values[1], event.values[2]);
        double radZ = Math.atan2(event.values[0], event.values[2]);

        float a = (float) Math.toDegrees(radX);
        float b = (float) Math.toDegrees(radY);
        float c = (float) Math.toDegrees(radZ);
        // Picks the two angles that track tilt for the current orientation: b and a for
        // TOP/BOTTOM, c and a for LEFT/RIGHT, b and c for LANDING.
        switch (orientation) {
            case TOP:
            case BOTTOM:
                currentAngleX = b;
                currentAngleY = a;
                break;
            case RIGHT:
            case LEFT:
                currentAngleX = c;
                currentAngleY = a;
                break;
            case LANDING:
                currentAngleX = b;
                currentAngleY = c;
                break;
            default:
                break;
        }

        if (capturing) {
            // The hint never stacks on the capture flow dialog or the help dialog.
            if ((dialog != null && dialog.isShowing())
                    || (helpDialog != null && helpDialog.isShowing())) {
                // another dialog is showing
                dismissAdjustDialog();
            } else if (orientation != lastOrientation) {
                // axis switch
                if ((lastOrientation == Orientation.LANDING && (orientation == Orientation.TOP || orientation == Orientation.BOTTOM))
                        || (orientation == Orientation.LANDING && (lastOrientation == Orientation.TOP || lastOrientation == Orientation.BOTTOM))) {
                    // After an axis switch, the comparison uses the raw angle both mappings share.
                    // LANDING and TOP/BOTTOM both hold b in X. For example, a first-shot X of 5
                    // against a current b of 40 differs by 35, which is over 30, so the hint
                    // shows.
                    if (Math.abs(currentAngleX - lastAngleX) > ANGLE_THRESHOLD) {
                        showAdjustDialog();
                    } else {
                        dismissAdjustDialog();
                    }
                } else if (((lastOrientation == Orientation.TOP || lastOrientation == Orientation.BOTTOM) &&
                        (orientation == Orientation.LEFT || orientation == Orientation.RIGHT))
                        || ((lastOrientation == Orientation.LEFT || lastOrientation == Orientation.RIGHT) &&
                        (orientation == Orientation.TOP || orientation == Orientation.BOTTOM))) {
                    // TOP/BOTTOM and LEFT/RIGHT both hold a in Y, so the two Y values are
                    // compared.
                    if (Math.abs(currentAngleY - lastAngleY) > ANGLE_THRESHOLD) {
                        showAdjustDialog();
                    } else {
                        dismissAdjustDialog();
                    }
                } else if (lastOrientation == Orientation.LANDING && (orientation == Orientation.RIGHT
                        || orientation == Orientation.LEFT)) {
                    // LANDING kept c in Y while LEFT/RIGHT hold c in X, so the current X is
                    // compared with the last Y; the next branch is the reverse case.
                    if (Math.abs(currentAngleX - lastAngleY) > ANGLE_THRESHOLD) {
                        showAdjustDialog();
                    } else {
                        dismissAdjustDialog();
                    }
                } else if (orientation == Orientation.LANDING && (lastOrientation == Orientation.RIGHT
                        || lastOrientation == Orientation.LEFT)) {
                    if (Math.abs(currentAngleY - lastAngleX) > ANGLE_THRESHOLD) {
                        showAdjustDialog();
                    } else {
                        dismissAdjustDialog();
                    }
                } else {
                    // The remaining switches, TOP to BOTTOM or LEFT to RIGHT and back, always show
                    // the hint.
                    showAdjustDialog();
                }
            } else {
                // delta angle change
                if (Math.abs(currentAngleX - lastAngleX) > ANGLE_THRESHOLD) {
                    // With orientation unchanged, either axis moving more than 30 degrees shows
                    // the hint; both must stay within it to hide it.
                    showAdjustDialog();
                } else if (Math.abs(currentAngleY - lastAngleY) > ANGLE_THRESHOLD) {
                    showAdjustDialog();
                } else {
                    dismissAdjustDialog();
                }
            }
        } else {
            // Outside the WAITING phase the hint is always hidden.
            dismissAdjustDialog();
        }
    }

    /**
     * The first call creates and shows the dialog, then attaches a cancel listener. Later calls
     * re-show the same dialog unless adjustDismissed is set.
     */
    private void showAdjustDialog() {
        if (adjustDialog == null) {
            adjustDialog = new RotateHintDialog(getActivity());
            adjustDialog.show();
            adjustDismissed = false;
            adjustDialog.setOnCancelListener(new AdjustCancelListener(this));
        } else {
            if (!adjustDismissed) {
                adjustDialog.show();
            }
        }
    }

    /**
     * Clearing the field means the next show builds a new dialog and resets adjustDismissed.
     */
    private void dismissAdjustDialog() {
        if (adjustDialog != null) {
            adjustDialog.dismiss();
            adjustDialog = null;
        }
    }

    /**
     * Only while shadowVisible is set, the last rendered preview frame goes into shadowView,
     * filtered unless the original filter is active, with the shadow drawable behind it.
     * openCameraDevice clears both views.
     */
    private void updateShadow() {
        if (shadowVisible) {
            Bitmap bitmap = gpuImage.getRenderer().getLastFrame();
            // 如果不是原图，需要应用滤镜效果
            if (!isOriginalFilter()) {
                bitmap = gpuImage.filterBitmap(bitmap);
            }
            shadowView.setShadow(bitmap);
            blackShadowView.setImageResource(R.drawable.shadow);
            shadowView.postInvalidate();
        }
    }
}
