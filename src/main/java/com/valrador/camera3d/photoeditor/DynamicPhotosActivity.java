/*
 * Loads one or more pictures named by the intent's PIC_PATH extra and shows them in a
 * DynamicPhotosView with an animated effect. It then renders the chosen effect into an mp4 video,
 * registers the video in the media store and opens ShareActivity with it. Editor actions arrive as
 * Message codes, posted through EditorActionReporter to ActivityHandler on the main looper, and
 * the handler methods change the activity's shared fields: selectedIndex, processState,
 * processTask and outputPath. processState tells onProcessDone what a finished ProcessorTask
 * meant. Three bitmap slots hold the original, a preview and a processed result, and effectBitmaps
 * holds the frames of the current effect.
 */
package com.valrador.camera3d.photoeditor;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Video;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.photoeditor.image.SceneEffectProcessor;
import com.valrador.camera3d.photoeditor.image.VideoProcessor;
import com.valrador.camera3d.share.ShareActivity;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.DisplayUtil;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.EffectAnimator;
import com.valrador.uo.vn.vrcamera.R;
import jp.co.cyberagent.android.gpuimage.a_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DynamicPhotosActivity extends BaseActivity {
    private static final String TAG = "DynamicPhotosActivity";

    /**
     * Computed once, when the class loads, from the public DCIM directory; CAMERA_DIR adds
     * "/Camera" to it.
     */
    public static final String DCIM_DIR =
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString();
    public static final String CAMERA_DIR = DCIM_DIR + "/Camera";

    /**
     * Matched in onActivityResult to tell that ShareActivity has returned.
     */
    private static final int REQUEST_CODE_SHARE = 100;
    /**
     * These modes are compared with msg.arg1 in startProcessing: MODE_NONE picks the 2D video
     * directory, MODE_SINGLE the 3D one, and any other value, MODE_MULTIPLE included, only
     * dismisses the loading dialog.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MULTIPLE = 2;

    DynamicPhotosView editor;
    private String picPath;
    private String outputName;
    private String outputPath;
    private a_2 gpuImage;
    private Bitmap processedBitmap;
    private ProcessorTask processTask = null;
    /**
     * 0 means a finished task gives a preview bitmap, 1 means a scene step on the left half that
     * is followed by a video task, and 2 means a finished video file; onProcessDone branches on
     * it.
     */
    private int processState = 0;
    private EditorActionReporter messageSender;
    private Handler handler;
    Bitmap currentBitmap;
    private Bitmap previewBitmap;
    private boolean effectChanged = false;
    private ArrayList<Bitmap> effectBitmaps;
    private int selectedIndex;
    /**
     * Set when ShareActivity returns; while it is true, back and close requests no longer show the
     * tutorial. changeEffect clears it again.
     */
    private boolean shareReturned = false;
    
    /**
     * Priority is processed result, then preview, then the original picture, so the newest result
     * wins.
     */
    private Bitmap getDisplayBitmap(){
    	if(processedBitmap != null){
    		return processedBitmap;
    	} else if (previewBitmap != null){
    		return previewBitmap;
    	} else {
    		return currentBitmap;
    	}
    }
    
    private Bitmap getOriginalBitmap(){
    	return currentBitmap;
    }
    
    private void clearPreview(){
    	previewBitmap = null;
    }
    
    private void clearProcessed(){
    	processedBitmap = null;
    }
    
    /**
     * The processed bitmap becomes the preview and the processed slot is emptied, so
     * getDisplayBitmap still returns the same object afterwards.
     */
    private void movePreviewToProcessed(){
    	previewBitmap = processedBitmap;
    	processedBitmap = null;
    }

    /**
     * Decodes at full size in ARGB_8888, four bytes per pixel, so a 512x512 frame takes 1,048,576
     * bytes.
     */
    private Bitmap decodeBitmap(int resource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(getResources(), resource, options);
    }

    String[] picPaths;
    boolean isJps;
    int currentIndex = 0;
    /**
     * -1 means no pending picture; onResume and changeEffect reset it.
     */
    int pendingIndex = -1;
    /**
     * Passed to chooseEffect only when more than one picture was given, so one-picture sessions
     * get no selection callbacks.
     */
    private EffectAnimator.AnimationListener selectionListener = new DynamicPhotosScrollListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler runs on the main looper, so every editor action is handled on the UI thread;
        // messageSender is built after it so that it posts to this handler.
        handler = new ActivityHandler(this, this.getMainLooper());
        messageSender = new EditorActionReporter(handler);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Only the log output is used; the returned limit is dropped.
        getMemoryLimit();

        picPaths = getIntent().getStringArrayExtra("PIC_PATH");
        // Openers with one picture pass PIC_PATH as a single String.
        if (picPaths == null && getIntent().getStringExtra("PIC_PATH") != null) {
            picPaths = new String[] { getIntent().getStringExtra("PIC_PATH") };
        }
        // A missing or empty list ends the activity; the return stops the rest of onCreate from
        // running.
        if (picPaths == null || picPaths.length == 0) {
            showToast(getString(R.string.photoeditor_bad_file));
            finish();
            return;
        }
        currentIndex = 0;
        picPath = picPaths[currentIndex];
        // decodeFile returns null when the file is missing or cannot be decoded, which the next
        // check turns into the bad-file toast.
        currentBitmap = BitmapFactory.decodeFile(picPath);

        if (currentBitmap == null) {
            showToast(getString(R.string.photoeditor_bad_file));
            finish();
            return;
        }
        

        // The endsWith test is case-sensitive, so "a.jps" selects the landscape 3D view and
        // "a.JPS" takes the portrait path.
        if (picPath.endsWith(".jps")) {
            isJps = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	editor = new DynamicPhotosView(this, true);
        	editor.showWaitingDialog();
        } else {
            isJps = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            editor = new DynamicPhotosView(this, false);
        }

        // Only non-jps pictures are fitted to the panel; the decoded bitmap is recycled and
        // replaced by the fitted one.
        if (!isJps) {
            Bitmap newb = BitmapUtils.fitToPanel(currentBitmap);
            currentBitmap.recycle();
            currentBitmap = newb;
        }
        
        gpuImage = new a_2(this);
        
        (processedBitmap) = null;

        // Effect 0 is selected by default and its frames are loaded before the first onResume
        // applies it.
        selectedIndex = 0;
        loadEffectBitmaps(selectedIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EditorActionReporter.release();
        messageSender = null;
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	editor.onStop();
    	editor.hideWaitingDialog();
        ((EditorEffectView)editor.getEditorView()).stopEffect();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        editor.onPause3();
    }

    @Override
    protected void onResume() {
    	super.onResume();
        // A task still running keeps the waiting dialog up; a finished one is dropped so that the
        // effect path below runs on the next resume.
        if (processTask != null) {
            if (processTask.isRunning()) {
                editor.showWaitingDialog();
            } else {
                processTask = null;
            }
        } else if (selectedIndex != -1) {
            pendingIndex = -1;
            if(picPaths.length > 1){
            	((EditorEffectView)editor.getEditorView()).chooseEffect(selectedIndex, selectionListener, isJps);
            } else {
                ((EditorEffectView)editor.getEditorView()).chooseEffect(selectedIndex, null, isJps);
            }
            editor.setImage(currentBitmap, true);

            // currentIndex is package-visible and may move away from 0; in that case the first
            // picture is decoded again, fitted for non-jps, and shown.
            if(currentIndex != 0 && picPaths.length > 1) {
                currentIndex = 0;
                Bitmap temp = BitmapFactory.decodeFile(picPaths[currentIndex]);
                currentBitmap.recycle();
                currentBitmap = temp;
                if (!isJps) {
                    temp = BitmapUtils.fitToPanel(currentBitmap);
                    currentBitmap.recycle();
                    currentBitmap = temp;
                }
                editor.setImage(currentBitmap, true);
            }
        }
    	editor.onResume();
    }

    @Override
    public void onBackPressed() {
    	// With unshared changes, back shows the tutorial instead of leaving; message 14 applies
    	// the same rule.
    	if (!shareReturned && (processedBitmap!= null || previewBitmap != null || effectChanged)) {
    		editor.showTutorial();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Handles the editor actions posted through EditorActionReporter.
    private class ActivityHandler extends Handler {

        /**
         * Held weakly; handleMessage returns without acting once the activity has been collected.
         */
        final WeakReference<DynamicPhotosActivity> activityRef;

        public ActivityHandler(DynamicPhotosActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<DynamicPhotosActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DynamicPhotosActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 17 changes the effect to arg1, 12 reports a finished task, 14 asks to close, 19 and
            // 24 hide the waiting dialog, 15 closes after the tutorial, 16 hides it, 3 starts a
            // video with the effect frames, and 18 starts one in mode arg1.
            switch (msg.what) {
                case 17:
                    changeEffect(msg.arg1);
                    break;
                case 12:
                    onProcessDone();
                    break;
                case 14:
                	if (!shareReturned && (processedBitmap != null || previewBitmap != null || effectChanged)) {
                		editor.showTutorial();
                    } else {
                    	editor.onDestroy();
                        finish();
                    }
                    break;
                case 19:
                    // On a 3D phone, 19 is re-sent as 24 through the reporter, so the dialog is
                    // hidden on a later message instead of at once.
                    if (Cam3dApp.getInstance().is3dPhone()) {
                        EditorActionReporter.sendAction(24, 0);
                    } else {
                        editor.hideWaitingDialog();
                        editor.clearPhotoListener();
                    }
                    break;
                case 24:
                	editor.hideWaitingDialog();
                    editor.clearPhotoListener();
                    break;
                case 15:
                	editor.hideTutorial();
                	editor.onDestroy();
                    finish();
                    break;
                case 16:
                	editor.hideTutorial();
                    break;
                case 3:
                    prepareProcessing();
                    break;
                case 18:
                    startProcessing(msg.arg1);
                    break;
            }
        }

        /**
         * Builds a new mp4 name under the mode's directory, stops the running effect and swaps the
         * loading dialog for the waiting dialog before creating the task.
         */
        private void startProcessing(int msgArg) {
            String dir;
            if (msgArg == MODE_NONE) {
                dir = FileUtils.VIDEO_DIR_2D;
            } else if (msgArg == MODE_SINGLE) {
                dir = FileUtils.VIDEO_DIR_3D;
            } else {
            	editor.dismissLoadingDialog();
                return;
            }
            String file = DisplayUtil.createFileName() + ".mp4";
            outputName = file;
            outputPath = dir + "/" + file;
            // When the directory is absent, the parent of outputPath, which is that directory, is
            // created.
            File dstFile = new File(dir);
            if (!dstFile.exists()) {
                File surfaceFile = new File(outputPath);
                surfaceFile.getParentFile().mkdirs();
            }
            ((EditorEffectView)editor.getEditorView()).stopEffect();
            editor.dismissLoadingDialog();
            editor.showWaitingDialog();
            // Mode 0 with a jps picture runs in two stages: a scene step on the left half with
            // state 1, after which onProcessDone starts a 2D VideoProcessor.
            if(msgArg == 0) {
                if(isJps) {
                    processState = 1;
                    new BitmapUtil();
                    SceneEffectProcessor sE = new SceneEffectProcessor(DynamicPhotosActivity.this, 
                            BitmapUtil.getLeftHalf(currentBitmap), 0, true);
                    processTask = new ProcessorTask(sE);
                } else {
                    processState = 2;
                    VideoProcessor vC = new VideoProcessor(picPaths, false, selectedIndex, outputPath, DynamicPhotosActivity.this, getAssets());
                    processTask = new ProcessorTask(vC);
                }
            } else {
                processState = 2;
                VideoProcessor vC = new VideoProcessor(picPaths, isJps, selectedIndex, outputPath, DynamicPhotosActivity.this, getAssets());
                processTask = new ProcessorTask(vC);
            }
        }

        /**
         * Selecting the effect already chosen does nothing; otherwise the frames are reloaded, the
         * state is reset to preview and the view restarts with the new effect.
         */
        private void changeEffect(int msgArg) {
            if (selectedIndex != msgArg) {
            	effectChanged = true;
            	shareReturned = false;
                selectedIndex = msgArg;
                loadEffectBitmaps(selectedIndex);

                processState = 0;
                pendingIndex = -1;

                if(picPaths.length > 1) {
                    ((EditorEffectView)editor.getEditorView())
                    .chooseEffect(selectedIndex, selectionListener, isJps);
                } else {
                ((EditorEffectView)editor.getEditorView())
                .chooseEffect(selectedIndex, null, isJps);
                }
            }
        }

        /**
         * With state 0 the result becomes the preview, with state 1 the second, video stage
         * starts, and with state 2 the file is registered and shared.
         */
        private void onProcessDone() {
            DebugLog.logDebug(TAG, " handleProcessImageDoneMsg ");
            if (processState == 0) {
                if (processTask.getResult() != null) {
                    previewBitmap = processTask.getResult();
                    editor.setImage(previewBitmap, true);
                }
                
                editor.hideWaitingDialog();
                
                ((EditorEffectView)editor.getEditorView()).chooseEffect(selectedIndex);

                processTask = null;
            } 
            else if (processState == 1) 
            {
                processState = 2;
                VideoProcessor vC = new VideoProcessor(picPaths, false, selectedIndex, outputPath, DynamicPhotosActivity.this, getAssets());
                processTask = new ProcessorTask(vC);
            } 
            else 
            {
                processTask = null;
                File f = new File(outputPath);
                insertVideoIntoMedia(f, outputName);
                editor.hideWaitingDialog();
                openShare(outputPath);
            }
        }

        private Uri insertVideoIntoMedia(File f, String name) {
            // The modified and added columns are set here in seconds, so the milliseconds are
            // divided by 1000. The taken date is stored in milliseconds.
            long dateSeconds = System.currentTimeMillis() / 1000;
            // DATA holds the absolute path and SIZE the length at call time. For example,
            // 12,345,678 ms gives 12,345 s for the added and modified columns and 12,345,000 for
            // DATE_TAKEN, so the part below one second is dropped.
            ContentValues values = new ContentValues();
            values.put(Video.Media.TITLE, name);
            values.put(Video.Media.DISPLAY_NAME, f.getName());
            values.put(Video.Media.MIME_TYPE, "video/mp4");
            values.put(Video.Media.DATE_TAKEN, dateSeconds * 1000);
            values.put(Video.Media.DATE_MODIFIED, dateSeconds);
            values.put(Video.Media.DATE_ADDED, dateSeconds);
            values.put(Video.Media.DATA, f.getAbsolutePath());
            values.put(Video.Media.SIZE, f.length());
            return context.getContentResolver().insert(
                    Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        /**
         * Unlike startProcessing, the directory follows isJps, the loaded effect frames are passed
         * to the processor, and the state is always 2, so one finished task leads straight to
         * sharing.
         */
        private void prepareProcessing() {
            if (selectedIndex != -1) {
                String dir;
                if (isJps) {
                    dir = FileUtils.VIDEO_DIR_3D;
                } else {
                    dir = FileUtils.VIDEO_DIR_2D;
                }
                String file = DisplayUtil.createFileName() + ".mp4";
                outputName = file;
                outputPath = dir + "/" + file;
                File dstFile = new File(dir);
                if (!dstFile.exists()) {
                    File surfaceFile = new File(outputPath);
                    surfaceFile.getParentFile().mkdirs();
                }
                ((EditorEffectView)editor.getEditorView()).stopEffect();
                editor.showWaitingDialog();
                processState = 2;
                VideoProcessor vC = new VideoProcessor(picPaths, isJps, selectedIndex, outputPath, DynamicPhotosActivity.this, getAssets(), effectBitmaps);
                processTask = new ProcessorTask(vC);
            } else {
                // selectedIndex is -1 only when no effect has been chosen, so the user is asked to
                // pick one.
                showToast(getString(R.string.photoeditor_select_effect));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logVerbose(TAG, "onActivityResult : requestCode " + requestCode + " resultCode " + resultCode);
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
            	// Marks the result as shared, so later back presses leave without the tutorial
            	// until the effect changes.
            	shareReturned = true;
            	editor.releaseEditor();
                break;
        }
    }

    /**
     * Starts an explicit component in another package with the path under the extra key
     * "PITCTURE_DIR", spelled as the receiver reads it; no result is expected.
     */
    public void openFaceBeauty(String path) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valrador.camera3d",
                "com.valrador.camera3d.photoeditor.FaceBeautyActivity"));
        intent.putExtra("PITCTURE_DIR", path);
        startActivity(intent);
    }

    /**
     * Started for a result so that onActivityResult can set shareReturned when the share screen
     * closes.
     */
    private void openShare(String path) {
        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("PIC_PATH", path);
        startActivityForResult(shareIntent, REQUEST_CODE_SHARE);
    }

    private void showToast(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Each pass recycles and removes the element at index 0, emptying the list, before the
     * effect's resource ids are decoded in order. isJps must already be set, since it picks the
     * resource set; an empty id array leaves the list empty.
     */
    private void loadEffectBitmaps(int index) {
        if (effectBitmaps == null) {
            effectBitmaps = new ArrayList<Bitmap>();
        } else if (effectBitmaps.size() != 0) {
            int size = effectBitmaps.size();
            for (int i = 0; i < size; i++) {
                effectBitmaps.get(0).recycle();
                effectBitmaps.remove(0);
            }
        }

        int[] array = EffectResources.selectEffectResources(isJps, index, true);

        for (int j = 0; j < array.length; j++) {
            Bitmap bitmap = decodeBitmap(array[j]);
            effectBitmaps.add(bitmap);
        }
    }

    /**
     * The memory class is in megabytes; the large-heap class is used only when the manifest sets
     * largeHeap and the API is Honeycomb or later.
     */
    private int getMemoryLimit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int limit = am.getMemoryClass();
        if (isHoneycombOrLater() && isLargeHeapApp(this)) {
            limit = getLargeMemoryLimit(am);
        }
        
        DebugLog.logDebug(TAG, " app memory limit " + limit);
        return limit;
    }

    private boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean isLargeHeapApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    /**
     * Reached only after the version check in getMemoryLimit, so getLargeMemoryClass exists on the
     * running platform.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getLargeMemoryLimit(ActivityManager am) {
        return am.getLargeMemoryClass();
    }
}
