package com.valrador.camera3d.camera;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Log;
import android.view.Window;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DisplayUtil;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;

/**
 * The camera screen. It shows the 3D camera (S3dPhotoFragment, landscape) or the 2D camera
 * (PhotoFragment, portrait) and switches between them; it starts with the 3D one. It also keeps
 * the last photo paths, watches the free space, and writes the 3D pictures.
 *
 * Extra EXTRA_QUICK_CAPTURE (boolean): one 3D photo is taken, shown, and handed back to the
 * caller as the result (extra "image_file").
 */
public class CameraActivity extends BaseActivity {
    public static final String EXTRA_QUICK_CAPTURE = "camera3d.extra.quickCapture";
    private static final String TAG = "CameraActivity";
    private static final String STATE_STEREO_MODE = "stereo_mode";
    private static final int MODE_2D = 0;
    private static final int MODE_3D = 1;

    private boolean stereoMode = true;
    private boolean quickCapture;
    /** Not a fixed-landscape device: the fragments follow the sensor. */
    private final int orientationMode = 0;
    private long availableSpace;
    /** The last photo of each mode, for the thumbnail. */
    private final String[] lastPhotoPaths = new String[2];
    /** The last 3D picture written. */
    private String lastImagePath;
    private PhotoBaseFragment currentFragment;
    private final CameraDevice.CameraOpenErrorCallback errorCallback = new CameraErrorCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_main);
        quickCapture = getIntent().getBooleanExtra(EXTRA_QUICK_CAPTURE, false);
        if (savedInstanceState != null) {
            stereoMode = savedInstanceState.getBoolean(STATE_STEREO_MODE, true);
            // After a recreation, the fragment manager has already restored the fragment. Creating
            // a new one here would replace it and restart the camera.
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof PhotoBaseFragment) {
                currentFragment = (PhotoBaseFragment) fragment;
                return;
            }
        }
        showFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STEREO_MODE, stereoMode);
    }

    private void showFragment() {
        // The quick-capture flag goes in through the arguments, which the fragment keeps across
        // recreation.
        PhotoBaseFragment fragment = stereoMode ? new S3dPhotoFragment() : new PhotoFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_QUICK_CAPTURE, quickCapture);
        fragment.setArguments(args);
        // Set before the commit, which runs later, so callers see the new fragment at once.
        currentFragment = fragment;
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * True while the 3D camera is shown.
     */
    public boolean isStereoMode() {
        return stereoMode;
    }

    /**
     * Swaps the 2D and the 3D camera.
     */
    public void switchMode() {
        // The mode flips first because showFragment and the last-photo slot both read it.
        stereoMode = !stereoMode;
        showFragment();
    }

    /**
     * 0: the camera follows the device; 1: the device is fixed landscape, focus is forced to auto
     * and a press of the shutter shoots at once.
     */
    public int getOrientationMode() {
        return orientationMode;
    }

    /**
     * The GPU filters run on every device the camera runs on, so the filter strip is always
     * built.
     */
    public boolean isFilterUnsupported() {
        return false;
    }

    public long getAvailableSpace() {
        return availableSpace;
    }

    /**
     * Reads the free space where the photos go.
     */
    public void updateStorageSpace() {
        try {
            File dir = new File(FileUtils.photoDir);
            // The folder is created first, because StatFs on a missing path throws
            // IllegalArgumentException.
            dir.mkdirs();
            StatFs stat = new StatFs(dir.getAbsolutePath());
            // The multiplication is done in long: 1,000,000 blocks of 4096 bytes is about 4.1 GB,
            // which overflows an int.
            availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "cannot read the free space", e);
            // Free space reads as zero when it cannot be measured.
            availableSpace = 0;
        }
    }

    private int mode() {
        // Slot 1 holds the last 3D photo and slot 0 the last 2D photo, so each mode keeps its own
        // thumbnail.
        return stereoMode ? MODE_3D : MODE_2D;
    }

    public String getLastPhotoPath() {
        return lastPhotoPaths[mode()];
    }

    public void setLastPhotoPath(String path) {
        lastPhotoPaths[mode()] = path;
    }

    public String getLastSavedPath() {
        return getLastPhotoPath();
    }

    public String getLastImagePath() {
        return lastImagePath;
    }

    public CameraDevice.CameraOpenErrorCallback getCameraErrorListener() {
        return errorCallback;
    }

    /**
     * Writes the two shots side by side as one .jps in the 3D folder, off the UI thread, then
     * shows the result (or, for a quick capture, the quick view); if nothing could be written,
     * the capture-failed dialog.
     */
    public void mergeStereo(final Bitmap first, final Bitmap second) {
        // The cast happens on the calling thread, so this call is valid only while the 3D fragment
        // is current. The result goes to that fragment even if the mode switches meanwhile.
        final S3dPhotoFragment fragment = (S3dPhotoFragment) currentFragment;
        new Thread() {
            @Override
            public void run() {
                final String path = writeStereo(first, second);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the file was written; then the
                        // result is dropped.
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        if (path == null) {
                            fragment.onShutterReleased();
                            return;
                        }
                        // lastImagePath changes only after a successful write.
                        lastImagePath = path;
                        fragment.onPhotoSaved(path);
                        if (quickCapture) {
                            fragment.requestQuickShow();
                        } else {
                            fragment.onPhotoPathReady(path, false);
                        }
                    }
                });
            }
        }.start();
    }

    private String writeStereo(Bitmap first, Bitmap second) {
        try {
            File dir = new File(FileUtils.DEFAULT_DIR);
            dir.mkdirs();
            File file = new File(dir, DisplayUtil.getPhotoName() + ".jps");
            BitmapUtil.saveStereoJpeg(file.getAbsolutePath(), first, second, false);
            // Success is judged by a non-empty file, not by the call. A file that was never
            // created has length 0.
            if (file.length() > 0) {
                return file.getAbsolutePath();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot write the 3D picture", e);
        }
        return null;
    }

    /**
     * The effect video of a 3D photo (effect mode) is made from the first shot.
     */
    public void saveStereo(String firstPath, int effect) {
        onSynthesisFinished(firstPath, effect);
    }

    /**
     * An effect video is ready: the fragment offers to play it.
     */
    public void onSynthesisFinished(String file, int effect) {
        lastImagePath = file;
        currentFragment.onPhotoPathReady(file, true);
    }

    /**
     * The camera can't be had: the user is told why, and the camera closes.
     */
    private class CameraErrorCallback implements CameraDevice.CameraOpenErrorCallback {
        @Override
        public void onCameraDisabled(int cameraId) {
            showError(R.string.camera_disabled);
        }

        @Override
        public void onDeviceOpenFailure(int cameraId) {
            showError(R.string.cannot_connect_camera);
        }

        private void showError(int message) {
            // A finishing activity gets no dialog.
            if (isFinishing()) {
                return;
            }
            new AlertDialog.Builder(CameraActivity.this)
                    .setTitle(R.string.camera_error_title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }
}
