/*
 * Builds the editor's header and selection bar on top of EditorModeView, which takes either the
 * landscape or the portrait pair of layouts, chosen by isPhotoEditor. After the base constructor
 * runs, bindViews wires the previous, next, back and save buttons to listeners. It also tints each
 * arrow grey unless an EditorState marks it enabled. setupSelectionBar then fills the bar with one
 * item when isEditing is set, or with eight tool items otherwise. It attaches the listener that
 * matches the bar's type and restores the saved focus. Taps only forward fixed codes to
 * EditorActionReporter; the header itself keeps just the optional EditorState.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.SelectionBarAdapter;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PhotoEditorHeader extends EditorModeView {

    /**
     * Optional restored state; it is null after the bitmap constructor or after clearViews, and
     * then both arrows start tinted as disabled.
     */
    private EditorState state;
    private ImageView previousButton;
    private ImageView nextButton;
    private View backButton;
    private View saveButton;

    /**
     * No state is set here, so bindViews tints both arrows as disabled and setupSelectionBar skips
     * the focus restore.
     */
    public PhotoEditorHeader(Activity act, boolean isPhotoEditor, ViewGroup fillupView, Bitmap bm) {
        super(act, isPhotoEditor,
                fillupView,
                isPhotoEditor ? R.layout.editor_header_land : R.layout.editor_header,
                isPhotoEditor ? R.layout.editor_selection_bar_land : R.layout.editor_selection_bar,
                bm);
        // Both steps look up views through rootView and read inherited fields, so they can only
        // run after the super constructor has returned.
        this.bindViews();
        this.setupSelectionBar();
    }
    
    /**
     * A null state hands a null bitmap to the base class and then behaves exactly like the bitmap
     * constructor's no-state case.
     */
    public PhotoEditorHeader(Activity act, boolean isPhotoEditor, ViewGroup fillupView, EditorState state) {
        super(act, isPhotoEditor,
                fillupView,
                isPhotoEditor ? R.layout.editor_header_land : R.layout.editor_header,
                isPhotoEditor ? R.layout.editor_selection_bar_land : R.layout.editor_selection_bar,
                (state != null) ? state.image : null);
        // This must be assigned before bindViews, which reads it to decide each arrow's starting
        // tint.
        this.state = state;
        this.bindViews();
        this.setupSelectionBar();
    }
    
    /**
     * Each arrow follows the same rule: it keeps its tint unless a non-null state marks it
     * enabled, so a missing state disables both arrows.
     */
    private void bindViews() {
        previousButton = (ImageView) rootView.findViewById(R.id.previous);
        if (state != null) {
            if (state.previousEnabled) {
                previousButton.clearColorFilter();
            } else {
                previousButton.setColorFilter(0xff666666);
            }
        } else {
            previousButton.setColorFilter(0xff666666);
        }
        previousButton.setOnClickListener(new PreviousClickListener(this));
        nextButton = (ImageView) rootView.findViewById(R.id.next);
        if (state != null) {
            if (state.nextEnabled) {
                nextButton.clearColorFilter();
            } else {
                nextButton.setColorFilter(0xff666666);
            }
        } else {
            nextButton.setColorFilter(0xff666666);
        }
        nextButton.setOnClickListener(new NextClickListener(this));
        backButton = rootView.findViewById(R.id.textview_back);
        backButton.setOnClickListener(new BackClickListener2(this));
        saveButton = rootView.findViewById(R.id.textview_save);
        saveButton.setOnClickListener(new SaveClickListener2(this));
    }

    /**
     * The list order fixes the index that the click listeners report. With isEditing, index 0 is
     * the 3D filter; otherwise index 0 is one-key beauty and index 7 is text.
     */
    private void setupSelectionBar() {
        if (isEditing) {
            items = new ArrayList<SelectionBarAdapter.SelectionBarItem>(Arrays
                            .asList(new SelectionBarAdapter.SelectionBarItem(
                                    R.drawable.ic_editor_filter_3d,
                                    activity.getString(R.string.photoeditor_filter))));
        } else {
            items = new ArrayList<SelectionBarAdapter.SelectionBarItem>(Arrays
                    .asList(new SelectionBarAdapter.SelectionBarItem(
                            R.drawable.ic_beauty,
                            activity.getString(R.string.photoeditor_onekey)),
                            new SelectionBarAdapter.SelectionBarItem(
                            		R.drawable.ic_editor_filter,
                                    activity.getString(R.string.photoeditor_filter)),
                            new SelectionBarAdapter.SelectionBarItem(
                            		R.drawable.ic_skinwhite,
                            		activity.getString(R.string.photoeditor_skinwhite)),
                            new SelectionBarAdapter.SelectionBarItem(
                            		R.drawable.ic_buffing,
                                    activity.getString(R.string.photoeditor_buffing)),
                            new SelectionBarAdapter.SelectionBarItem(
                            		R.drawable.ic_paster,
                                    activity.getString(R.string.photoeditor_paster)),
                            new SelectionBarAdapter.SelectionBarItem(
                            		R.drawable.ic_scene,
                            		activity.getString(R.string.photoeditor_scene)),
                            new SelectionBarAdapter.SelectionBarItem(
                            		R.drawable.ic_editor_frame,
                                    activity.getString(R.string.photoeditor_frame)),
                            new SelectionBarAdapter.SelectionBarItem(
                            		R.drawable.ic_editor_text,
                            		activity.getString(R.string.photoeditor_text))));
        }
        itemAdapter = new SelectionBarAdapter(this.activity, this.items, false, R.layout.editor_main_view_item, true);

        // The bar's runtime type picks the listener, and with it the report code, 11 or 10; any
        // bar that is not an S3dScrollView is cast to S3dHorizontalScrollView.
        if ( selectionBar instanceof S3dScrollView ) {
            ((S3dScrollView)selectionBar).setOnItemClickListener( new BarItemClickListener( this ) );
            ((S3dScrollView)selectionBar).setAdapter(itemAdapter);
            // A focusItem of 0 skips setFocusItem, leaving whatever focus the bar gives by
            // default.
            if (this.state != null && this.state.focusItem != 0) {
                ((S3dScrollView)selectionBar).setFocusItem(this.state.focusItem);
            }
        } else {
            // Only the horizontal bar gets this background on its container layout.
            rootView.findViewById(R.id.id_selectionbar_layout).setBackgroundResource(R.drawable.ic_mainbar_bg);
            ((S3dHorizontalScrollView)selectionBar).setOnItemClickListener(new HorizontalBarItemClickListener(this));
            ((S3dHorizontalScrollView)selectionBar).setAdapter(itemAdapter);
            if (this.state != null && this.state.focusItem != 0) {
                ((S3dHorizontalScrollView)selectionBar).setFocusItem(this.state.focusItem);
            }
        }
        // Forces the footer to redraw once the adapter and listener are in place.
        rootView.findViewById(R.id.footer_layout).invalidate();

    }

    /**
     * Applies the same tint rule that bindViews uses at startup, with true clearing the tint and
     * false applying grey. It changes only the two views, not the stored EditorState.
     */
    public void setArrowsEnabled(boolean pre, boolean next) {
        if (pre) {
            previousButton.clearColorFilter();
        } else {
            previousButton.setColorFilter(0xff666666);
        }
        if (next) {
            nextButton.clearColorFilter();
        } else {
            nextButton.setColorFilter(0xff666666);
        }
    }

    /**
     * Same tint rule as setArrowsEnabled, for the "previous" arrow only.
     */
    @Override
    public void setUndoEnabled(boolean enabled) {
        if (enabled) {
            previousButton.clearColorFilter();
        } else {
            previousButton.setColorFilter(0xff666666);
        }
    }

    @Override
    public void clearViews() {
        // The base class clears its views first, then the state reference is dropped, so this
        // header no longer holds the saved bitmap.
        super.clearViews();
        state = null;
    }
}
