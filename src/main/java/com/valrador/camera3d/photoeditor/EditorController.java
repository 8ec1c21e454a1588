package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.valrador.camera3d.photoeditor.ui.EditorDialog;
import com.valrador.camera3d.photoeditor.ui.ToolbarHelper;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

/**
 * The photo editor's screen: sets the content view (landscape for a 3D photo), holds the editor
 * that is shown and swaps it by mode, and owns the editor's dialogs. It starts on the main header.
 */
public class EditorController {
    private static final String TAG = "EditorController";

    private final PhotoEditorActivity activity;
    private final boolean isJps;
    private final ViewGroup rootView;
    private EditorModeView currentEditor;
    /** Restores the header's arrows, focused item and image whenever the header is rebuilt. */
    private EditorState state;
    private EditorDialog editorDialog;
    private boolean dialogShowing = false;

    public EditorController(PhotoEditorActivity activity, boolean isJps) {
        this.activity = activity;
        this.isJps = isJps;
        // Must run before findViewById below. A 3D photo uses the landscape layout.
        activity.setContentView(isJps ? R.layout.editor_root_land : R.layout.editor_root);
        rootView = (ViewGroup) activity.findViewById(R.id.editor_root);
        // No bitmap and no saved state yet. The first picture arrives later through applyResult or
        // switchEditor.
        currentEditor = new PhotoEditorHeader(activity, isJps, rootView, (Bitmap) null);
    }

    /**
     * The screen's long side in landscape and its short side in portrait.
     */
    public int getEditorWidth() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Independent of the current orientation. A 1080x1920 screen gives 1920 for a 3D photo and
        // 1080 otherwise.
        return isJps ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
    }

    public int getEditorHeight() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return isJps ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
    }

    public void applyResult(Bitmap bitmap, boolean resetScale) {
        currentEditor.setBitmap(bitmap, resetScale);
    }

    public void setEditorListener(EditorState state) {
        this.state = state;
    }

    public EditorModeView getCurrentEditor() {
        return currentEditor;
    }

    /**
     * Clears the shown editor and builds the one of the mode on the given bitmap: 0, 2 and 3 the
     * level editors, 1 and 6 effects, 4 pasters, 5 scenes, 8 frames, 9 text, any other the header.
     */
    public void switchEditor(int mode, Bitmap bitmap) {
        DebugLog.logDebug(TAG, "switchEditor " + mode);
        // All editors share rootView, so the old editor's views and listeners go before the new
        // one is built.
        currentEditor.clearViews();
        currentEditor.releaseListeners();
        switch (mode) {
            case 0:
            case 2:
            case 3:
                currentEditor = new OneKeyEditorView(activity, isJps, rootView, bitmap);
                // Mode 0 keeps the layout's own title.
                if (mode != 0 && currentEditor.titleText != null) {
                    currentEditor.titleText.setText(mode == 2 ? R.string.photoeditor_skinwhite : R.string.photoeditor_buffing);
                }
                break;
            case 1:
            case 6:
                currentEditor = new EditorEffectView2(activity, isJps, rootView, bitmap);
                break;
            case 4:
                currentEditor = new PasterEditorView(activity, isJps, rootView, bitmap);
                break;
            case 5:
                currentEditor = new SceneFooterEditor(activity, isJps, rootView, bitmap);
                break;
            case 8:
                currentEditor = new SceneFooterView(activity, isJps, rootView, bitmap);
                break;
            case 9:
                currentEditor = new TextEditor(activity, isJps, rootView, bitmap);
                break;
            default:
                // Built from the saved state, which brings back the arrows, focus and image.
                currentEditor = new PhotoEditorHeader(activity, isJps, rootView, state);
                // The bitmap is set only when it differs from the state's image, so returning with
                // the same picture keeps the restored view.
                if (state == null || state.image != bitmap) {
                    currentEditor.setBitmap(bitmap, true);
                }
                break;
        }
    }

    public void showWaitingDialog() {
        LoadingDialog.showDialog(activity, EffectResources.LOADING_RES, false);
        // Lets hideWaitingDialog leave alone a LoadingDialog that someone else opened.
        dialogShowing = true;
    }

    /**
     * Closes the dialog only if this controller showed it.
     */
    public void hideWaitingDialog() {
        if (dialogShowing) {
            LoadingDialog.closeDialog();
            dialogShowing = false;
        }
    }

    /**
     * The save-confirm dialog shown when leaving with unsaved edits.
     */
    public void showToolbar() {
        ToolbarHelper.show(activity);
    }

    public void hideToolbar() {
        ToolbarHelper.dismiss();
    }

    /**
     * The 2D/3D choice for exporting an effect video.
     */
    public void showEditorDialog() {
        editorDialog = new EditorDialog(activity, R.style.MyDialog);
        editorDialog.show();
    }

    public void dismissEditorDialog() {
        if (editorDialog != null) {
            editorDialog.dismiss();
            editorDialog = null;
        }
    }

    public void clearPhotoViewListener() {
        // findViewById may return null or another view type. instanceof is false for both.
        if (activity.findViewById(R.id.photo_view) instanceof PhotoView) {
            ((PhotoView) activity.findViewById(R.id.photo_view)).setPhotoViewListener(null);
        }
    }

    /** From the activity's onPause. */
    public void stop() {
        currentEditor.onStop();
    }

    /** From the activity's onStop. */
    public void pause() {
        currentEditor.onPause2();
    }

    /** From the activity's onResume. */
    public void resume() {
        currentEditor.onResume();
    }

    /**
     * Back from the share screen: shows the current editor's picture again.
     */
    public void onAttach() {
        // Sets the editor's own bitmap again with its scale reset.
        currentEditor.setBitmap(currentEditor.bitmap, true);
    }

    public void destroy() {
        // Listeners are cleared first, so nothing calls back into the activity while the dialogs
        // close.
        clearPhotoViewListener();
        hideWaitingDialog();
        dismissEditorDialog();
        currentEditor.releaseListeners();
    }
}
