/*
 * Hosts the photo editor. It decodes the picture named by the PIC_PATH extra, fits it to the
 * editor size, and routes every user action through MessageHandler on the main looper;
 * EditorActionReporter is built around that handler. The edit state is held in three bitmaps:
 * sourceBitmap is the loaded picture, previewBitmap is the last committed result, and
 * processedBitmap is the uncommitted result of the open sub-editor. A revert message either drops
 * or promotes processedBitmap. Heavy work runs in ProcessorTask or SceneTask objects, whose
 * results the handler collects on later messages, and processorTask is guarded by MUTEX. Committed
 * results are kept as JPEG snapshots in a capped undo list that the header arrows walk, and saving
 * hands the visible bitmap to gpuImage with a target folder and file name.
 */
package com.valrador.camera3d.photoeditor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.dialog.StickerRepository;
import com.valrador.camera3d.photoeditor.image.SceneEffectProcessor;
import com.valrador.camera3d.photoeditor.image.SkinBuffProcessor;
import com.valrador.camera3d.photoeditor.image.SkinWhitenProcessor;
import com.valrador.camera3d.photoeditor.image.SkinWhiteningProcessor;
import com.valrador.camera3d.photoeditor.image.VideoProcessor;
import com.valrador.camera3d.share.ShareActivity;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.DisplayUtil;
import com.valrador.uo.vn.vrcamera.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.a_2;

public class PhotoEditorActivity extends BaseActivity
{
    private final String TAG = "PhotoEditorActivity";
    /**
     * Message codes read from msg.what in MessageHandler. arg1 carries the value for each message,
     * such as an index, a level or a resource id.
     */
    private static final int MSG_PROCESS_IMAGE = 2;
    private static final int MSG_SAVE_PICTURE = 3;
    private static final int MSG_SHOW_BMP = 4;
    private static final int MSG_TASK_DONE_INNER = 5;
    private static final int MSG_RESET_EDITORVIEW = 6;
    private static final int MSG_REVERT = 20;

    private static final int MSG_SELECT_EFFECT = 17;
    private static final int MSG_SELECT_SCENE = 8;

    private static final int MSG_SET_MODE = 10;
    private static final int MSG_SET_MODE_BY_INDEX = 11;
    private static final int MSG_PROCESS_DONE = 12;
    private static final int MSG_BEAUTYLEVEL_CHANGE = 13;
    private static final int MSG_APPLY_RESOURCE_OVERLAY = 7;

    private static final int MSG_EXPORT_VIDEO = 18;
    private static final int MSG_NAVIGATE_IMAGE = 21;
    private static final int MSG_SAVE_DONE_INNER = 19;
    private static final int MSG_REMOVE_PASTER = 22;
    private static final int MSG_REMOVE_TEXT = 23;
    private static final int MSG_SET_TEXT = 25;
    private static final int MSG_ERROR = 24;

    private static final int MSG_PERFORM_EXIT = 14;
    private static final int MSG_PERFORM_EXIT_NO_SAVE = 15;
    private static final int MSG_HIDE_TOOLBAR = 16;
    private static final int REQUEST_CODE_SHARE = 100;
    /**
     * arg1 value of MSG_REVERT that discards the sub-editor's pending result. Any other value
     * commits that result instead.
     */
    private static final int MODE_REVERT_ALL = 1;

    // editor modes passed to the editor controller
    private static final int EDITOR_MODE_ONEKEY_BEAUTY = 0;
    /**
     * Modes passed to EditorController.switchEditor. handleSetMode and handleSetModeIndex map
     * toolbar indices onto them, and mode 1 is used there as a bare literal.
     */
    private static final int EDITOR_MODE_SKIN_WHITING = 2;
    private static final int EDITOR_MODE_SKIN_BUFFING = 3;
    private static final int EDITOR_MODE_STICKER = 4;
    private static final int MODE_SCENE = 5;
    private static final int MODE_EFFECT_TWEEN = 6;
    private static final int EDITOR_MODE_NORMAL = 7;
    private static final int MODE_SCENE_LITE = 8;
    private static final int EDITOR_MODE_FONT = 9;

    /**
     * Cap on undoCache entries. The same number is the initial cacheIndex, which the checks
     * against 5 read as "no snapshot cached yet".
     */
    private static final int MAX_UNDO_TIMES = 5;
    /**
     * Lock held for every read and write of processorTask. A new task starts only when the
     * previous one is absent or no longer processing.
     */
    private static final String MUTEX = "processor-lock";
    private String picPath;
    private Bitmap sourceBitmap;      // 原始的Bitmap
    private Bitmap previewBitmap;     // 用于存放上一次处理过的Bitmap
    private Bitmap processedBitmap;   // 用于存放最新一次处理过的Bitmap
    private a_2 gpuImage;
    EditorController editorController;
    private EditorState editState;
    private int effectIndex;
    private int sceneIndex;
    /**
     * Drawable resource id of the chosen sticker, set by MSG_RESET_EDITORVIEW with a non-zero
     * arg1. -1 means no sticker, and applyResourceOverlay resets it to -1 after composing.
     */
    private int pendingResId = -1;
    /**
     * Mode last passed to switchEditor by handleSetMode or handleSetModeIndex. handleRevert,
     * handleBeautyLevel, handleRefreshPreview and applyStateAfterProcess branch on it.
     */
    private int editorMode;
    private Handler handler;
    private SceneTask sceneTask = null;
    private ProcessorTask processorTask = null;
    private EditorActionReporter messageDispatcher;
    /**
     * Undo history of committed results as JPEG (quality 80) byte streams, holding at most
     * MAX_UNDO_TIMES entries. Entry 0 is the source picture until it is evicted.
     */
    private List<ByteArrayOutputStream> undoCache;
    /**
     * Set by handleExportVideo so that the next MSG_PROCESS_DONE in effect mode opens the share
     * screen with videoPath instead of restarting the effect.
     */
    private boolean isVideoPending;
    private String videoPath;
    private boolean isJps;
    /**
     * Marks edits that have no pending bitmap yet, such as a scene chosen for a 2D picture or an
     * effect selection. While set, it keeps back and exit from leaving directly.
     */
    private boolean hasEdits = false;
    private final int requestCode = 100;
    /**
     * True after returning from ShareActivity, which lets back and exit leave directly.
     * handleRevert clears it when a new result is committed.
     */
    boolean returnedFromShare = false;
    /**
     * Position in undoCache of the snapshot being shown. It stays within 0..4 once anything is
     * cached; before that it holds the sentinel 5.
     */
    private int cacheIndex = MAX_UNDO_TIMES;

    public EditorActionReporter getMessageDispatcher() {
        return messageDispatcher;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler on the main looper, so every editor message runs on the UI thread whichever
        // thread posts it. The dispatcher wraps this handler, so the handler is created first.
        handler = new MessageHandler(this, getMainLooper());
        messageDispatcher = new EditorActionReporter(handler);
        // requestWindowFeature must run before any content view is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        picPath = intent.getStringExtra("PIC_PATH");
        // Decoding yields null for a missing or unreadable path. The activity then shows a toast
        // and finishes before any other field is set.
        sourceBitmap = BitmapFactory.decodeFile(picPath);

        if (null == sourceBitmap) {
            showToast(getString(R.string.photoeditor_bad_file));
            finish();
            return;
        }

        // A .jps file selects the landscape 3D editor, which shows its waiting dialog at once. All
        // other files get the portrait 2D editor.
        if (picPath.endsWith(".jps")) {
            isJps = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            editorController = new EditorController(this, true);
            editorController.showWaitingDialog();
            BitmapUtils utils = new BitmapUtils(this);
            // Pictures that are oversized or carry a rotation are scaled to the editor's size and
            // rotated. The original is recycled only when a replacement was produced, so
            // sourceBitmap is not left pointing at a recycled bitmap.
            if (utils.isOversized(sourceBitmap) || utils.hasRotation(picPath)) {
                Bitmap newBitmap = utils.scaleAndRotate(sourceBitmap, editorController.getEditorWidth(),
                        editorController.getEditorHeight(), picPath);
                if (newBitmap != null) {
                    sourceBitmap.recycle();
                    sourceBitmap = newBitmap;
                    DebugLog.logDebug(TAG, "mBmpSource after downsize w= " + sourceBitmap.getWidth() + " h= " + sourceBitmap.getHeight());
                }
            }

        } else {
            isJps = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            editorController = new EditorController(this, false);
            BitmapUtils utils = new BitmapUtils(this);
            if (utils.isOversized(sourceBitmap) || utils.hasRotation(picPath)) {
                Bitmap newBitmap = utils.scaleAndRotate(sourceBitmap, editorController.getEditorWidth(),
                        editorController.getEditorHeight(), picPath);
                if (newBitmap != null) {
                    sourceBitmap.recycle();
                    sourceBitmap = newBitmap;
                    DebugLog.logDebug(TAG, "mBmpSource after downsize w= " + sourceBitmap.getWidth() + " h= " + sourceBitmap.getHeight());
                }
            }
        }

        // Starts with no pending result and no effect or scene chosen (-1). The undo list stays
        // empty until the first commit, when cacheBitmap seeds it with the source.
        editorController.applyResult(sourceBitmap, true);
        gpuImage = new a_2(this);
        processedBitmap = null;
        effectIndex = -1;
        sceneIndex = -1;
        undoCache = new ArrayList<ByteArrayOutputStream>();

        // editState carries what the header shows (image, arrow state, focused tool) and is
        // registered with the controller as its listener.
        editState = new EditorState(0, false, false, sourceBitmap);
        editorController.setEditorListener(editState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EditorActionReporter.release();
        messageDispatcher = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing hides the waiting dialog; onResume shows it again if a processor task is still
        // running.
        editorController.stop();
        editorController.hideWaitingDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The editor is paused only when isAppInForeground reports false.
        if (!isAppInForeground()) {
            editorController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        editorController.resume();
        // Read under MUTEX because processorTask is replaced and cleared under the same lock.
        synchronized (MUTEX) {
            if (processorTask != null && processorTask.isProcessing()) {
                editorController.showWaitingDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In the header view, back leaves when nothing would be lost: after returning from share,
        // when cacheIndex is 0 or the sentinel 5, or when nothing is pending or committed and
        // hasEdits is false. Otherwise the toolbar is shown and the activity stays. In a
        // sub-editor, back drops the pending result and returns to the normal editor on the base
        // bitmap.
        if (editorController.getCurrentEditor() instanceof PhotoEditorHeader) {
            if (returnedFromShare || cacheIndex <= 0 || cacheIndex >= 5
                    || ((processedBitmap == null && previewBitmap == null) && !hasEdits)) {
                super.onBackPressed();
            } else {
                editorController.showToolbar();
            }
        } else {
            clearProcessedBitmap();
            editorController.switchEditor(EDITOR_MODE_NORMAL, getBaseBitmap());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logVerbose(TAG, "onActivityResult : requestCode " + requestCode + " resultCode " + resultCode);
        // Returning from ShareActivity sets returnedFromShare, so the next back or exit leaves
        // directly, and re-attaches the editor.
        if (requestCode == REQUEST_CODE_SHARE) {
            returnedFromShare = true;
            editorController.onAttach();
        }
    }
    public void openFaceBeauty(String path) {
        final Intent intent = new Intent();
        // Starts FaceBeautyActivity by explicit component name, passing the folder under the
        // PITCTURE_DIR key exactly as spelled.
        intent.setComponent(new ComponentName("com.valrador.camera3d",
                "com.valrador.camera3d.photoeditor.FaceBeautyActivity"));
        intent.putExtra("PITCTURE_DIR", path);
        startActivity(intent);
    }
    void openShareScreen(String path) {
        final Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("PIC_PATH", path);
        // Started for a result so that onActivityResult can set returnedFromShare.
        this.startActivityForResult(intent, REQUEST_CODE_SHARE);
    }

    private void savePicture(Bitmap bmp, boolean isJPS) {
        // A null bitmap is only logged and is still handed on to gpuImage.
        if (bmp == null)
            DebugLog.logDebug(TAG, "savePic bmp is null");
        String filePath;
        String fileName;
        // JPS pictures get a .jps name in the 3D folder and others a .jpg name in the 2D folder.
        // The base name comes from DisplayUtil.getPhotoName.
        if (isJPS) {
            fileName = DisplayUtil.getPhotoName() + ".jps";
            filePath = FileUtils.PATH_3D;
        } else {
            fileName = DisplayUtil.getPhotoName() + ".jpg";
            filePath = FileUtils.PATH_2D;
        }
        // MSG_SAVE_DONE_INNER and MSG_ERROR are the handler paths that hide this dialog again. The
        // bitmap, folder, name and an ImageSaveCallback bound to this activity go to gpuImage.
        editorController.showWaitingDialog();
        gpuImage.a(bmp, filePath, fileName, new ImageSaveCallback(this));
    }

    /**
     * Returns what the user currently sees: the pending sub-editor result, else the last committed
     * result, else the source. Overlays are drawn onto this bitmap.
     */
    private Bitmap getCurrentBitmap() {
        // 优先使用最新的处理结果 bitmap
        if (processedBitmap != null)
            return processedBitmap;
        if (previewBitmap != null)
            return previewBitmap;
        return sourceBitmap;
    }

    /**
     * Starting point for a new operation: the committed result or the source, never the pending
     * one. Re-running an adjustment at another level therefore starts from the same input instead
     * of stacking.
     */
    private Bitmap getBaseBitmap() {
        if (previewBitmap != null) {
            return previewBitmap;
        }
        return sourceBitmap;
    }

    private void clearPreviewBitmap() {
        previewBitmap = null;
    }

    private void clearProcessedBitmap() {
        processedBitmap = null;
    }

    /**
     * Commits the sub-editor's result: it becomes the base and nothing stays pending.
     */
    private void promoteProcessedBitmap() {
        previewBitmap = processedBitmap;
        processedBitmap = null;
    }

    private void showToast(String toastContent) {
        Toast mToast;
        mToast = Toast.makeText(this, toastContent, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Redraws the base and discards both the pending result and the hasEdits flag.
     */
    private void showCurrentBitmap() {
        editorController.applyResult(getBaseBitmap(), true);
        clearProcessedBitmap();
        hasEdits = false;
    }

    /**
     * Appends a committed result to undoCache. Entries after cacheIndex are removed first, so
     * committing after stepping back drops the forward entries. An empty cache is seeded with the
     * source, and a full one loses its oldest entry. Example: the first call gives [source, bmp]
     * with cacheIndex 1. At five entries with cacheIndex 4, the oldest entry goes and cacheIndex
     * stays 4. At five entries with cacheIndex 2, the two later entries are removed and the new
     * one makes four, with cacheIndex 3.
     */
    private void cacheBitmap(Bitmap bmp) {
        if (undoCache == null) {
            DebugLog.logVerbose(TAG, " cacheBmp mCache is null");
            return;
        }
        if (cacheIndex < undoCache.size() - 1) {
            int size = undoCache.size();
            // Each pass removes the element at cacheIndex + 1, so later elements shift down into
            // that slot. The loop runs size - cacheIndex - 1 times.
            for (int i = cacheIndex + 1; i < size; i++) {
                undoCache.remove(cacheIndex + 1);
            }
        }
        // Only on the first commit: the source becomes entry 0, so stepping back can reach the
        // unedited picture.
        if (undoCache.size() == 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            undoCache.add(baos);
        } else if (undoCache.size() == MAX_UNDO_TIMES) {
            undoCache.remove(0);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80 keeps the history small but lossy: restoring an entry decodes a
        // recompressed copy, not the exact bitmap.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        undoCache.add(baos);
        cacheIndex = undoCache.size() - 1;
    }

    /**
     * Dispatcher for editor messages on the main looper. It holds the activity weakly and drops
     * messages once the activity is gone; the handling code works on the enclosing activity's
     * fields.
     */
    private class MessageHandler extends Handler {
        final WeakReference<PhotoEditorActivity> activityRef;

        public MessageHandler(PhotoEditorActivity act, Looper mainLooper) {
            super(mainLooper);
            this.activityRef = new WeakReference<PhotoEditorActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoEditorActivity act = this.activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_BMP :
                    handleShowBitmap(msg.arg1);
                    break;
                // Exits at once without the check that MSG_PERFORM_EXIT makes.
                case MSG_PERFORM_EXIT_NO_SAVE :
                    editorController.hideToolbar();
                    editorController.destroy();
                    finish();
                    break;
                case MSG_HIDE_TOOLBAR :
                    editorController.hideToolbar();
                    break;
                // Mirror of the onBackPressed test: with a pending or committed result or hasEdits
                // set, cacheIndex between 1 and 4, and no return from share, the toolbar is shown
                // instead of leaving.
                case MSG_PERFORM_EXIT :
                    if (!returnedFromShare && cacheIndex > 0 && cacheIndex < 5
                            && ((processedBitmap != null || previewBitmap != null) || hasEdits)) {
                        editorController.showToolbar();
                    } else {
                        editorController.destroy();
                        finish();
                    }
                    break;
                case MSG_NAVIGATE_IMAGE :
                    handleNavImage(msg.arg1);
                    break;
                case MSG_SELECT_EFFECT :
                    handleSelectEffect(msg.arg1);
                    break;
                case MSG_APPLY_RESOURCE_OVERLAY :
                    applyResourceOverlay();
                    break;
                case MSG_SELECT_SCENE :
                    handleSelectScene(msg.arg1);
                    break;
                // arg1 0 resets the view to the base. Any other value is a sticker drawable id
                // stored for applyResourceOverlay.
                case MSG_RESET_EDITORVIEW :
                    if (msg.arg1 == 0) {
                        showCurrentBitmap();
                    } else {
                        pendingResId = msg.arg1;
                    }
                    break;
                case MSG_PROCESS_IMAGE :
                    startSceneTask(msg.arg1);
                    break;
                // Runs applyStateAfterProcess, which commits any pending result and then either
                // saves or shows the effect dialog.
                case MSG_SAVE_PICTURE :
                    applyStateAfterProcess();
                    break;
                // On a 3D phone the outcome is re-posted as MSG_ERROR with arg1 0 through
                // EditorActionReporter. Otherwise the same two steps that MSG_ERROR runs happen
                // here directly.
                case MSG_SAVE_DONE_INNER :
                    if (Cam3dApp.getInstance().is3dPhone()) {
                        EditorActionReporter.sendMessage(MSG_ERROR, 0);
                    } else {
                        editorController.hideWaitingDialog();
                        editorController.clearPhotoViewListener();
                    }
                    break;
                // Takes the SceneTask result as the pending bitmap and clears sceneTask so that
                // startSceneTask can start another. A message that arrives with no task is
                // ignored.
                case MSG_TASK_DONE_INNER :
                    if (sceneTask != null) {
                        processedBitmap = sceneTask.getResult();
                        editorController.applyResult(processedBitmap, true);
                        editorController.hideWaitingDialog();
                        sceneTask = null;
                    }
                    break;
                case MSG_BEAUTYLEVEL_CHANGE :
                    handleBeautyLevel(msg.arg1);
                    break;
                case MSG_PROCESS_DONE :
                    handleRefreshPreview();
                    break;
                case MSG_SET_MODE :
                    handleSetMode(msg.arg1);
                    break;
                case MSG_SET_MODE_BY_INDEX :
                    handleSetModeIndex(msg.arg1);
                    break;
                case MSG_EXPORT_VIDEO :
                    handleExportVideo(msg.arg1);
                    break;
                case MSG_ERROR :
                    editorController.hideWaitingDialog();
                    editorController.clearPhotoViewListener();
                    break;
                case MSG_REVERT :
                    handleRevert(msg.arg1);
                    break;
                // Clearing pendingResId first means a later commit in sticker mode composes
                // nothing for the removed sticker.
                case MSG_REMOVE_PASTER :
                    if (editorController.getCurrentEditor() instanceof PasterEditorView) {
                        pendingResId = -1;
                        ((PasterEditorView)editorController.getCurrentEditor()).removePasterView();
                    }
                    break;
                case MSG_REMOVE_TEXT :
                    if (editorController.getCurrentEditor() instanceof TextEditor) {
                        ((TextEditor)editorController.getCurrentEditor()).removeTextView();
                    }
                    break;
                case MSG_SET_TEXT :
                    if (editorController.getCurrentEditor() instanceof TextEditor) {
                        // The text arrives in the message's data bundle under the content key;
                        // this case then falls into the empty default.
                        String content = ((Bundle) msg.getData()).getString("content");
                        ((TextEditor)editorController.getCurrentEditor()).setText(content);
                    }
                default :
                    break;
            }
        }
        /**
         * Before/after preview: index 0 shows the earlier image and any other index the later one.
         * In the header that is the source against the committed result; in a sub-editor it is the
         * base against the pending result. A missing later image leaves the view unchanged.
         */
        private void handleShowBitmap(int index) {
            if (editorController.getCurrentEditor() instanceof PhotoEditorHeader) {
                if (index == 0) {
                    editorController.applyResult(sourceBitmap, false);
                } else {                    
                    if (previewBitmap != null) {
                        editorController.applyResult(previewBitmap, false);
                    }
                }
            } else {
                if (index == 0) {
                    editorController.applyResult(getBaseBitmap(), false);
                } else {
                    if (processedBitmap != null) {
                        editorController.applyResult(processedBitmap, false);
                    }
                }
            }
        }
        /**
         * arg1 0 steps back in undoCache and any other value steps forward. Nothing happens at
         * either end or while cacheIndex is the sentinel 5, and reaching 0 disables undo. The
         * arrows and editState follow the new position. Example: with four entries and cacheIndex
         * 3, a step back gives 2 with both arrows enabled.
         */
        private void handleNavImage(int arg1) {
            if (!(editorController.getCurrentEditor() instanceof PhotoEditorHeader)) {
                DebugLog.logDebug(TAG, "error!! handleNavImageMsg, current view is not mainview");
            } else {
                if (arg1 == 0) {
                    if (cacheIndex == 0 || cacheIndex == 5) {
                        return;
                    } else {
                        cacheIndex--;
                        if (cacheIndex == 0) {
                            editorController.getCurrentEditor().setUndoEnabled(false);
                        }
                    }
                } else {
                    if (cacheIndex == (undoCache.size() - 1)  || cacheIndex == 5) {
                        return;
                    } else {
                        cacheIndex++;
                        editorController.getCurrentEditor().setUndoEnabled(true);
                    }
                }
                if (cacheIndex >=0 && cacheIndex < undoCache.size()) {
                    if (cacheIndex == 0) {
                        ((PhotoEditorHeader)editorController.getCurrentEditor()).setArrowsEnabled(false, true);
                        editState.previousEnabled = false;
                        editState.nextEnabled = true;
                    } else if (cacheIndex == (undoCache.size() - 1)) {
                        ((PhotoEditorHeader)editorController.getCurrentEditor()).setArrowsEnabled(true, false);
                        editState.previousEnabled = true;
                        editState.nextEnabled = false;
                    } else {
                        ((PhotoEditorHeader)editorController.getCurrentEditor()).setArrowsEnabled(true, true);
                        editState.previousEnabled = true;
                        editState.nextEnabled = true;
                    }

                    // The stored JPEG is decoded into a new bitmap that replaces previewBitmap and
                    // editState.image, so the next edit starts from this snapshot.
                    ByteArrayOutputStream baos = undoCache.get(cacheIndex);
                    Bitmap bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
                    editState.image = bmp;
                    previewBitmap = bmp;
                    editorController.applyResult(bmp, true);
                }
            }
        }

        /**
         * Leaves a sub-editor. MODE_REVERT_ALL drops the pending result. Any other arg1 first
         * builds the result for the current mode and, if there is one, commits it to previewBitmap
         * and undoCache. sceneIndex is reset so the same scene can be chosen again later.
         */
        private void handleRevert(int arg1) {
            sceneIndex = -1;
            if (arg1 == MODE_REVERT_ALL) {
                clearProcessedBitmap();
                editorController.switchEditor(EDITOR_MODE_NORMAL, getBaseBitmap());
                if (cacheIndex > 0 && cacheIndex < 5) {
                    editorController.getCurrentEditor().setUndoEnabled(true);
                } else {
                    editorController.getCurrentEditor().setUndoEnabled(false);
                }
            } else {
                // Apply the result of the current editor
                switch (editorMode) {
                    // Effect mode does not commit here: with an effect chosen it opens the editor
                    // dialog, and in every case it stays in the effect editor.
                    case MODE_EFFECT_TWEEN :
                        if (effectIndex != -1) {
                            editorController.showEditorDialog();
                        }
                        return;

                    case EDITOR_MODE_STICKER :
                        applyResourceOverlay();
                        break;
                    // For 2D pictures the view renders the scene and it is captured now. For JPS
                    // the scene came from a processor task whose result is already in
                    // processedBitmap.
                    case MODE_SCENE :
                    case MODE_SCENE_LITE :
                        if (!isJps) {
                            captureEffectBitmap();
                        }
                        break;
                    case EDITOR_MODE_FONT :
                        applyOverlayFromView();
                        break;
                }

                // With no result there is nothing to commit, so the normal editor reopens on the
                // unchanged base.
                if (processedBitmap == null) {
                    editorController.switchEditor(EDITOR_MODE_NORMAL, getBaseBitmap());
                    if (cacheIndex > 0 && cacheIndex < 5) {
                        editorController.getCurrentEditor().setUndoEnabled(true);
                    } else {
                        editorController.getCurrentEditor().setUndoEnabled(false);
                    }
                    return;
                } else {
                    // The result becomes the base and a snapshot is appended. The arrows show back
                    // enabled and forward disabled because the new entry is last.
                    promoteProcessedBitmap();
                    cacheBitmap(getBaseBitmap());
                    returnedFromShare = false;
                    editState.image = getBaseBitmap();
                    editState.previousEnabled = true;
                    editState.nextEnabled = false;
                    editorController.switchEditor(EDITOR_MODE_NORMAL, getBaseBitmap());
                    ((PhotoEditorHeader)editorController.getCurrentEditor()).setArrowsEnabled(true, false);
                }
            }
            // Undo is offered only while an earlier snapshot exists, that is while cacheIndex is
            // 1..4.
            if (cacheIndex > 0 && cacheIndex < 5) {
                editorController.getCurrentEditor().setUndoEnabled(true);
            } else {
                editorController.getCurrentEditor().setUndoEnabled(false);
            }
        }

        private void captureEffectBitmap() {
            // The two scene modes use different views: a SceneFooterEditor is captured one way,
            // and any other current editor is cast to SceneFooterView.
            if (editorController.getCurrentEditor() instanceof SceneFooterEditor) {
                processedBitmap = ((SceneFooterEditor) editorController.getCurrentEditor()).captureSceneBitmap();
            } else {
                processedBitmap = ((SceneFooterView) editorController.getCurrentEditor()).captureScene();
            }
        }

        private void handleExportVideo(int arg1) {
            // arg1 picks the target folder, 0 for 2D and 1 for 3D; any other value only closes the
            // dialog. The effect animation is stopped, and unless a task is already processing, a
            // VideoProcessor task starts on the base bitmap with the chosen effect. isVideoPending
            // lets handleRefreshPreview open the share screen when the result arrives.
            String folder;
            switch (arg1) {
                case 0 :
                    folder = FileUtils.PATH_2D;
                    break;
                case 1 :
                    folder = FileUtils.PATH_3D;
                    break;
                default :
                    editorController.dismissEditorDialog();
                    return;
            }

            final String fileName = DisplayUtil.getVideoName()
                    + ".mp4";

            videoPath = folder + "/" + fileName;
            isVideoPending = true;
            ((EditorEffectView2)editorController.getCurrentEditor()).stopEffect();
            editorController.dismissEditorDialog();
            synchronized (MUTEX) {
                if (processorTask == null || !processorTask.isProcessing()) {
                    editorController.showWaitingDialog();
                    processorTask = new ProcessorTask(new VideoProcessor(getBaseBitmap(), isJps, effectIndex,
                            videoPath, PhotoEditorActivity.this, getAssets())
                    );
                }
            }
        }

        private void startSceneTask(int arg1) {
            // Only one SceneTask runs at a time; while one exists the request is ignored. arg1
            // indexes StickerRepository's list, and MSG_TASK_DONE_INNER collects the result.
            if (sceneTask == null) {
                editorController.showWaitingDialog();
                ArrayList<StickerRepository.StickerInfo> sceneStickerList = StickerRepository.getStickerList();
                sceneTask = new SceneTask(PhotoEditorActivity.this, getBaseBitmap(),
                        sceneStickerList.get(arg1));
            }
        }

        private void applyResourceOverlay() {
            // Composes the chosen sticker onto the current image as the pending result. With no
            // sticker chosen, the pending result is cleared instead.
            if (pendingResId == -1) {
                processedBitmap = null;
            } else {
                BitmapUtils bmpUtils = new BitmapUtils(PhotoEditorActivity.this);
                Bitmap oriBitmap = BitmapFactory.decodeResource(getResources(), pendingResId);
                ArrayList<Integer> posInfo = ((PasterEditorView) editorController.getCurrentEditor())
                        .getPasterPosition(oriBitmap.getWidth(), oriBitmap.getHeight());
                Matrix mat = ((PasterEditorView) editorController.getCurrentEditor()).getPasterScaleMatrix(oriBitmap
                        .getWidth(),
                        oriBitmap.getHeight());
                Bitmap scaleBmp = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(),
                        mat, true);
                float degree = ((PasterEditorView) editorController.getCurrentEditor()).getPasterRotation();

                // postRotate appends the rotation to the same scale matrix, so rotateBmp is scaled
                // and rotated from the original in one pass. Its bounding box differs from the
                // unrotated one, and the offset keeps the centres aligned. Example: a 100x50
                // sticker rotated 90° becomes 50x100, so left moves by (100-50)/2 = 25 and top by
                // (50-100)/2 = -25.
                if(degree != 0) {
                    mat.postRotate(degree);
                    Bitmap rotateBmp = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(),
                            oriBitmap.getHeight(), mat, true);
                    // if view has been rotated, add below line : add addtional rect size.
                    int layoutMarginLeft = posInfo.get(0) + (scaleBmp.getWidth() - rotateBmp.getWidth())/2;
                    int layoutMarginTop = posInfo.get(1) + (scaleBmp.getHeight() - rotateBmp.getHeight())/2;
                    processedBitmap = bmpUtils.overlayBitmap(getCurrentBitmap(), rotateBmp, layoutMarginLeft,
                            layoutMarginTop, false);
                    rotateBmp.recycle();
                } else {
                    processedBitmap = bmpUtils.overlayBitmap(getCurrentBitmap(), scaleBmp, posInfo.get(0),
                            posInfo.get(1),
                            false);
                }
                scaleBmp.recycle();
                pendingResId = -1;
            }
        }

        private void applyOverlayFromView() {
            // Same composition as applyResourceOverlay, applied to the text editor's rendered text
            // with its position, matrix and rotation. With empty text, processedBitmap is left as
            // it is.
            if (!((TextEditor) editorController.getCurrentEditor()).isTextEmpty()) {
                BitmapUtils bmpUtils = new BitmapUtils(PhotoEditorActivity.this);
                ArrayList<Integer> posInfo = ((TextEditor) editorController.getCurrentEditor()).getTextPosition();
                Bitmap oriBitmap = ((TextEditor) editorController.getCurrentEditor()).getTextBitmap();

                Matrix mat = ((TextEditor) editorController.getCurrentEditor()).getTextMatrix();
                Bitmap scaleBmp = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(),
                        mat, true);
                float degree = ((TextEditor) editorController.getCurrentEditor()).getTextRotation();

                if(degree != 0) {
                    mat.postRotate(degree);
                    Bitmap rotateBmp = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(), oriBitmap.getHeight(),
                            mat, true);
                    int layoutMarginLeft = posInfo.get(0) + (scaleBmp.getWidth() - rotateBmp.getWidth())/2;
                    int layoutMarginTop = posInfo.get(1) + (scaleBmp.getHeight() - rotateBmp.getHeight())/2;
                    processedBitmap = bmpUtils.overlayBitmap(getCurrentBitmap(), rotateBmp, layoutMarginLeft,
                            layoutMarginTop, false);
                    rotateBmp.recycle();// rotate bitmap is no longer useful
                } else {
                    processedBitmap = bmpUtils.overlayBitmap(getCurrentBitmap(), scaleBmp, posInfo.get(0), posInfo.get(1),
                            false);
                }
                scaleBmp.recycle(); // scale bitmap is no longer useful
            }
        }

        private void handleSelectScene(int arg1) {
            // For JPS pictures a scene runs as a SceneEffectProcessor task on the base. It is
            // skipped when the same scene is chosen again or a task is still processing. For 2D
            // pictures only hasEdits is set, because the view renders the scene and handleRevert
            // captures it.
            if (isJps) {
                if (sceneIndex == arg1) {
                    return;
                }

                sceneIndex = arg1;
                synchronized (MUTEX) {
                    if (processorTask != null && processorTask.isProcessing()) {
                        DebugLog.logDebug(TAG, "handleSelectSceneMsg, isProcessing ");
                        return;
                    }
                    editorController.showWaitingDialog();
                    processorTask = new ProcessorTask(new SceneEffectProcessor(PhotoEditorActivity.this,
                            getBaseBitmap(), arg1));
                }
            } else {
                hasEdits = true;
            }
        }

        private void handleSelectEffect(int arg1) {
            // JPS pictures play the effect in EditorEffectView2. Other pictures get a
            // SceneEffectProcessor task with the extra true flag, which is dropped if a task is
            // still processing.
            hasEdits = true;
            effectIndex = arg1;
            if (isJps) {
                ((EditorEffectView2) editorController.getCurrentEditor()).startEffect(effectIndex);
            } else {
                synchronized (MUTEX) {
                    if (processorTask != null && processorTask.isProcessing()) {
                        DebugLog.logDebug(TAG, "handleSelectEffectMsg, isProcessing ");
                        return;
                    }
                    editorController.showWaitingDialog();
                    processorTask = new ProcessorTask(new SceneEffectProcessor(PhotoEditorActivity.this,
                            getBaseBitmap(), arg1, true));
                }
            }
        }
        // maps the toolbar item index to an editor mode
        private void handleSetMode(int arg1) {
            // Indices 0..7 map to modes 0, 1, 2, 3, 4, 5, 8 and 9, so index 6 gives
            // MODE_SCENE_LITE and 7 the font editor. Any other index keeps the previous mode.
            switch (arg1) {
                case 0 :
                    editorMode = EDITOR_MODE_ONEKEY_BEAUTY;
                    break;
                case 1 :
                    editorMode = 1;
                    break;
                case 2 :
                    editorMode = EDITOR_MODE_SKIN_WHITING;
                    break;
                case 3 :
                    editorMode = EDITOR_MODE_SKIN_BUFFING;
                    break;
                case 4 :
                    editorMode = EDITOR_MODE_STICKER;
                    break;
                case 5 :
                    editorMode = MODE_SCENE;
                    break;
                case 6 :
                    editorMode = MODE_SCENE_LITE;
                    break;
                case 7 :
                    editorMode = EDITOR_MODE_FONT;
                    break;
            }
            editState.focusItem = arg1;
            editorController.switchEditor(editorMode, getBaseBitmap());
        }

        private void handleSetModeIndex(int arg1) {
            editState.focusItem = arg1;
            // Works like handleSetMode but for a list shifted by one, since arg1 + 1 is matched:
            // arg1 3 gives MODE_SCENE, 4 gives MODE_EFFECT_TWEEN, and -1 gives one-key beauty.
            switch (arg1 + 1) {
                case 0 :
                    editorMode = EDITOR_MODE_ONEKEY_BEAUTY;
                    break;
                case 1 :
                    editorMode = 1;
                    break;
                case 2 :
                    editorMode = EDITOR_MODE_SKIN_WHITING;
                    break;
                case 3 :
                    editorMode = EDITOR_MODE_SKIN_BUFFING;
                    break;
                case 4 :
                    editorMode = MODE_SCENE;
                    break;
                case 5 :
                    editorMode = MODE_EFFECT_TWEEN;
                    break;
            }
            editorController.switchEditor(editorMode, getBaseBitmap());
        }

        private void handleBeautyLevel(int level) {
            // level is scaled by 1/100, so 60 gives 0.6f, and one-key beauty passes that value for
            // both of its parameters. Level 0 drops the pending result and shows the base. Each
            // task starts from the base, so levels do not stack, and a request that arrives while
            // a task is processing is dropped. Other modes ignore the level.
            switch (editorMode) {
                case EDITOR_MODE_ONEKEY_BEAUTY : // ONE KEY BEAUTY
                    if (level == 0) {
                        clearProcessedBitmap();                        
                        editorController.applyResult(getBaseBitmap(), true);
                    } else {
                        synchronized (MUTEX) {
                            if (processorTask != null && processorTask.isProcessing()) {
                                DebugLog.logDebug(TAG, "EDITOR_MODE_ONEKEY_BEAUTY, isProcessing ");
                                return;
                            }
                            editorController.showWaitingDialog();
                            processorTask = new ProcessorTask(new SkinWhiteningProcessor(getBaseBitmap(), level / 100f,
                                    level / 100f));
                        }
                    }
                    break;
                case EDITOR_MODE_SKIN_BUFFING : // skin buffing
                    if (level == 0) {
                        clearProcessedBitmap();                        
                        editorController.applyResult(getBaseBitmap(), true);
                    } else {
                        synchronized (MUTEX) {
                            if (processorTask != null && processorTask.isProcessing()) {
                                DebugLog.logDebug(TAG, "EDITOR_MODE_SKIN_BUFFING, isProcessing ");
                                return;
                            }
                            editorController.showWaitingDialog();
                            processorTask = new ProcessorTask(new SkinBuffProcessor(getBaseBitmap(),
                                    level / 100f));
                        }
                    }

                    break;
                case EDITOR_MODE_SKIN_WHITING : // SKIN
                                                // WHITEN
                    if (level == 0) {
                        clearProcessedBitmap();                        
                        editorController.applyResult(getBaseBitmap(), true);
                    } else {
                        synchronized (MUTEX) {
                            if (processorTask != null && processorTask.isProcessing()) {
                                DebugLog.logDebug(TAG, "EDITOR_MODE_SKIN_WHITING, isProcessing ");
                                return;
                            }
                            editorController.showWaitingDialog();
                            processorTask = new ProcessorTask(new SkinWhitenProcessor(getBaseBitmap(),
                                    level / 100f));
                        }
                    }
                    break;
            }
        }

        private void handleRefreshPreview() {
            // Collects a finished ProcessorTask under MUTEX. While the task's result is still
            // null, the task is kept; the waiting dialog is hidden either way.
            synchronized (MUTEX) {
                if (processorTask != null) {
                    if (processorTask.getResult() != null) {
                        processedBitmap = processorTask.getResult();
                        editorController.applyResult(processedBitmap, true);
                        processorTask = null;
                    }
                }
            }
            editorController.hideWaitingDialog();
            DebugLog.logDebug(TAG, " handleProcessImageDoneMsg ");
            // In effect mode a pending export ends here: the share screen opens for videoPath, and
            // any committed result replaces sourceBitmap. Otherwise the effect animation restarts
            // with the current effect.
            if (editorMode == MODE_EFFECT_TWEEN) {
                if (isVideoPending) {
                    isVideoPending = false;
                    effectIndex = -1;
                    openShareScreen(videoPath);
                    if (previewBitmap != null) {
                        sourceBitmap = previewBitmap;
                        previewBitmap = null;
                    }
                } else {
                    ((EditorEffectView2) editorController.getCurrentEditor()).startEffect(effectIndex);
                }
            }
        }

        private void applyStateAfterProcess() {
            // Commits the pending result and resets hasEdits. In effect mode with an effectIndex
            // other than 0, the editor dialog is shown instead of saving. Otherwise the visible
            // bitmap, now the committed one, is saved.
            if (processedBitmap != null) {
                previewBitmap = processedBitmap;
                processedBitmap = null;
            }

            if (hasEdits) {
                if (editorMode == MODE_SCENE || editorMode != MODE_EFFECT_TWEEN) {
                }
                hasEdits = false;
            }
            if (editorMode == MODE_EFFECT_TWEEN && effectIndex != 0) {
                editorController.showEditorDialog();
            } else {
                savePicture(getCurrentBitmap(), isJps);
            }
        }
    }
}
