/*
 * Runs the paster editing mode, with a category bar of five groups and a selection bar of
 * thumbnails. PasterGroupClickListener reloads the thumbnail bar through loadPasters when a group
 * is tapped. PasterClickListener places the matching full-size image into the image_layout
 * container as pasterView. The group and item fields are shared with both listeners and decide
 * whether a group shown again gets its picked item focused. getPasterPosition converts the
 * paster's position into bitmap pixels and stores the scale ratio that getPasterScaleMatrix
 * reuses, so it must be called first; getPasterRotation supplies the rotation separately, and
 * PasterTouchListener drags a view within the screen.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.SelectionBarAdapter;
import com.valrador.camera3d.widget.SelectionBarAdapter.SelectionBarItem;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PasterEditorView extends EditorModeView {
    private static final String TAG = "EditorPasterView";

    /**
     * Paster container inflated into image_layout by PasterClickListener; null while no paster is
     * placed.
     */
    View pasterView;
    /**
     * Image inside pasterView whose size and position the conversion methods below read, so they
     * need a placed paster.
     */
    ImageView pasterImage;
    /**
     * Bitmap pixels per layout pixel, written by getPasterPosition and read by
     * getPasterScaleMatrix; it stays 0 until the first getPasterPosition call.
     */
    private float imageScaleRatio;
    /**
     * Group the placed paster was picked from; -1 means none.
     */
    int appliedGroup = -1;
    /**
     * Group currently shown in the thumbnail bar, set by PasterGroupClickListener; -1 until a
     * group is tapped.
     */
    int selectedGroup = -1;
    /**
     * Index of the picked paster within the list of appliedGroup; -1 means none.
     */
    int selectedItem = -1;

    protected SelectionBarAdapter categoryAdapter;
    protected List<SelectionBarItem> categories;
    protected View categoryBar;

    public PasterEditorView(Activity activity, boolean isLandscape,
            ViewGroup targetImageLayout, Bitmap bitmap) {
        // The footer layout is chosen by orientation before the title, the category bar and the
        // thumbnails of category 0 are filled in.
        super(activity, isLandscape, targetImageLayout, isLandscape? R.layout.editor_footer_scroll_land: R.layout.editor_footer_double_scroll, bitmap);

        initTitle();
        initCategoryBar();
        loadPasters(0);
    }

    private void initTitle() {
        if(titleText!=null){
            titleText.setText(R.string.photoeditor_paster);
        }
    }

    /**
     * Builds five icon-only categories with blank labels. Their order must match the case numbers
     * in loadPasters, because the group listener passes the tapped index straight through.
     */
    private void initCategoryBar() {
        categoryBar = activity.findViewById(R.id.selectionbar_category);
        categories = new ArrayList<SelectionBarItem>(Arrays.asList(
                new SelectionBarItem(R.drawable.ic_paster_category1, " "),
                new SelectionBarItem(R.drawable.ic_paster_category2, " "),
                new SelectionBarItem(R.drawable.ic_paster_category3, " "),
                new SelectionBarItem(R.drawable.ic_paster_category4, " "),
                new SelectionBarItem(R.drawable.ic_paster_category5, " ")
                ));

        categoryAdapter = new SelectionBarAdapter(activity, categories, true, R.layout.editor_paster_group_item, true);
        // Listener, adapter and highlight are set only when the bar is the custom scroll view; any
        // other view is left as it is.
        if(categoryBar instanceof S3dHorizontalScrollView){
            ((S3dHorizontalScrollView)categoryBar).setOnItemClickListener(new PasterGroupClickListener(this));
            ((S3dHorizontalScrollView)categoryBar).setAdapter(categoryAdapter);
            // The first group gets the highlight background, matching the category 0 that the
            // constructor loads.
            View fistPasterGroup = ((S3dHorizontalScrollView)categoryBar).getItemView(0);
            if(fistPasterGroup!=null){
                fistPasterGroup.setBackgroundResource(R.drawable.ic_paster_group_bg);
            }
        }
    }

    /**
     * Rebuilds the thumbnail bar for one category. values holds the thumbnails shown in the bar
     * and selectedValues the full-size images placed on the photo. Both lists must keep the same
     * length and order, since PasterClickListener looks up selectedValues by the tapped
     * thumbnail's index. Nothing happens when selectionBar is null, and a category outside 0 to 4
     * keeps the previous lists.
     */
    void loadPasters(int category){
        if(selectionBar!=null){
            switch(category){
            case 0:
                // Category 0 pairs 18 thumbnails with 18 full images, index by index.
                values = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.ic_paster_merry1,
                        R.drawable.ic_paster_merry2,
                        R.drawable.ic_paster_anniversary,
                        R.drawable.ic_paster_beach,
                        R.drawable.ic_paster_summertime,
                        R.drawable.ic_paster_summer,
                        R.drawable.ic_paster_anniversary,
                        R.drawable.ic_paster_iloveu1,
                        R.drawable.ic_paster_iloveu2,
                        R.drawable.ic_paster_holiday1,
                        R.drawable.ic_paster_holiday2,
                        R.drawable.ic_paster_travel1,
                        R.drawable.ic_paster_travel2,
                        R.drawable.ic_paster_travel3,
                        R.drawable.ic_paster_girl1,
                        R.drawable.ic_paster_birthday1,
                        R.drawable.ic_paster_birthday2,
                        R.drawable.ic_paster_birthday3
                        ));
                selectedValues = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.image_paster_merry1,
                        R.drawable.image_paster_merry2,
                        R.drawable.image_paster_anniversary,
                        R.drawable.image_paster_beach,
                        R.drawable.image_paster_summertime,
                        R.drawable.image_paster_summer,
                        R.drawable.image_paster_anniversary,
                        R.drawable.image_paster_iloveu1,
                        R.drawable.image_paster_iloveu2,
                        R.drawable.image_paster_holiday1,
                        R.drawable.image_paster_holiday2,
                        R.drawable.image_paster_travel1,
                        R.drawable.image_paster_travel2,
                        R.drawable.image_paster_travel3,
                        R.drawable.image_paster_girl1,
                        R.drawable.image_paster_birthday1,
                        R.drawable.image_paster_birthday2,
                        R.drawable.image_paster_birthday3
                        ));
                break;
            case 1:
                // Category 1 holds 32 pairs; an entry added to one list needs its partner at the
                // same index in the other.
                values = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.ic_paster_spirit1,
                        R.drawable.ic_paster_spirit2,
                        R.drawable.ic_paster_spirit3,
                        R.drawable.ic_paster_spirit4,
                        R.drawable.ic_paster_heart3,
                        R.drawable.ic_paster_heart4,
                        R.drawable.ic_paster_heart5,
                        R.drawable.ic_paster_star1,
                        R.drawable.ic_paster_moon1,
                        R.drawable.ic_paster_moon2,
                        R.drawable.ic_paster_moon3,
                        R.drawable.ic_paster_bikini1,
                        R.drawable.ic_paster_cake1,
                        R.drawable.ic_paster_shoe1,
                        R.drawable.ic_paster_mustacke1,
                        R.drawable.ic_paster_flower1,
                        R.drawable.ic_paster_flower2,
                        R.drawable.ic_paster_crown1,
                        R.drawable.ic_paster_antler1,
                        R.drawable.ic_paster_bird1,
                        R.drawable.ic_paster_glove1,
                        R.drawable.ic_paster_tree1,
                        R.drawable.ic_paster_lock1,
                        R.drawable.ic_paster_sun1,
                        R.drawable.ic_paster_angle1,
                        R.drawable.ic_paster_tower1,
                        R.drawable.ic_paster_rabbit1,
                        R.drawable.ic_paster_bear1,
                        R.drawable.ic_paster_snow1,
                        R.drawable.ic_paster_snowman1,
                        R.drawable.ic_paster_glass1,
                        R.drawable.ic_paster_glass2
                        ));
                selectedValues = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.image_paster_spirit1,
                        R.drawable.image_paster_spirit2,
                        R.drawable.image_paster_spirit3,
                        R.drawable.image_paster_spirit4,
                        R.drawable.image_paster_heart3,
                        R.drawable.image_paster_heart4,
                        R.drawable.image_paster_heart5,
                        R.drawable.image_paster_star1,
                        R.drawable.image_paster_moon1,
                        R.drawable.image_paster_moon2,
                        R.drawable.image_paster_moon3,
                        R.drawable.image_paster_bikini1,
                        R.drawable.image_paster_cake1,
                        R.drawable.image_paster_shoe1,
                        R.drawable.image_paster_mustacke1,
                        R.drawable.image_paster_flower1,
                        R.drawable.image_paster_flower2,
                        R.drawable.image_paster_crown1,
                        R.drawable.image_paster_antler1,
                        R.drawable.image_paster_bird1,
                        R.drawable.image_paster_glove1,
                        R.drawable.image_paster_tree1,
                        R.drawable.image_paster_lock1,
                        R.drawable.image_paster_sun1,
                        R.drawable.image_paster_angel1,
                        R.drawable.image_paster_tower1,
                        R.drawable.image_paster_rabbit1,
                        R.drawable.image_paster_bear1,
                        R.drawable.image_paster_snow1,
                        R.drawable.image_paster_snowman1,
                        R.drawable.image_paster_glass1,
                        R.drawable.image_paster_glass2
                        ));
                break;
            case 2:
                // Categories 2, 3 and 4 hold 9, 10 and 16 pairs, built the same way.
                values = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.ic_paster_group31,
                        R.drawable.ic_paster_group32,
                        R.drawable.ic_paster_group33,
                        R.drawable.ic_paster_group34,
                        R.drawable.ic_paster_group35,
                        R.drawable.ic_paster_group36,
                        R.drawable.ic_paster_group37,
                        R.drawable.ic_paster_group38,
                        R.drawable.ic_paster_group39
                        ));
                selectedValues = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.paster_group31,
                        R.drawable.paster_group32,
                        R.drawable.paster_group33,
                        R.drawable.paster_group34,
                        R.drawable.paster_group35,
                        R.drawable.paster_group36,
                        R.drawable.paster_group37,
                        R.drawable.paster_group38,
                        R.drawable.paster_group39
                        ));
                break;
            case 3:
                values = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.ic_paster_group41,
                        R.drawable.ic_paster_group42,
                        R.drawable.ic_paster_group43,
                        R.drawable.ic_paster_group44,
                        R.drawable.ic_paster_group45,
                        R.drawable.ic_paster_group46,
                        R.drawable.ic_paster_group47,
                        R.drawable.ic_paster_group48,
                        R.drawable.ic_paster_group49,
                        R.drawable.ic_paster_group410
                        ));
                selectedValues = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.paster_group41,
                        R.drawable.paster_group42,
                        R.drawable.paster_group43,
                        R.drawable.paster_group44,
                        R.drawable.paster_group45,
                        R.drawable.paster_group46,
                        R.drawable.paster_group47,
                        R.drawable.paster_group48,
                        R.drawable.paster_group49,
                        R.drawable.paster_group410
                        ));
                break;
            case 4:
                values = new ArrayList<Integer>(Arrays.asList(
            R.drawable.ic_paster_group51,
            R.drawable.ic_paster_group52,
            R.drawable.ic_paster_group53,
            R.drawable.ic_paster_group54,
            R.drawable.ic_paster_group55,
            R.drawable.ic_paster_group56,
            R.drawable.ic_paster_group57,
            R.drawable.ic_paster_group58,
            R.drawable.ic_paster_group59,
            R.drawable.ic_paster_group510,
            R.drawable.ic_paster_group511,
            R.drawable.ic_paster_group512,
            R.drawable.ic_paster_group513,
            R.drawable.ic_paster_group514,
            R.drawable.ic_paster_group515,
            R.drawable.ic_paster_group516
                ));
                selectedValues = new ArrayList<Integer>(Arrays.asList(
                        R.drawable.paster_group51,
                        R.drawable.paster_group52,
                        R.drawable.paster_group53,
                        R.drawable.paster_group54,
                        R.drawable.paster_group55,
                        R.drawable.paster_group56,
                        R.drawable.paster_group57,
                        R.drawable.paster_group58,
                        R.drawable.paster_group59,
                        R.drawable.paster_group510,
                        R.drawable.paster_group511,
                        R.drawable.paster_group512,
                        R.drawable.paster_group513,
                        R.drawable.paster_group514,
                        R.drawable.paster_group515,
                        R.drawable.paster_group516
                        ));
               break;
            }

            // Each thumbnail becomes a bar item with a blank label, so a bar position equals the
            // list index.
            items = new ArrayList<SelectionBarItem>();
            for(int i=0; i<values.size();i++)
                items.add(new SelectionBarItem(values.get(i), " "));
            // A new adapter and a new click listener are installed on each load, replacing those
            // of the previous category.
            itemAdapter = new SelectionBarAdapter(activity, items, true, R.layout.editor_selection_bar_item_new, true);
            if(selectionBar instanceof S3dHorizontalScrollView){
                ((S3dHorizontalScrollView)selectionBar).setOnItemClickListener(new PasterClickListener(this));
                ((S3dHorizontalScrollView)selectionBar).setAdapter(itemAdapter);
                ((S3dHorizontalScrollView)selectionBar).clearFocusItem();
                // Restore the focused paster only when returning to the group it was picked from
                if((selectedItem != -1) && (appliedGroup == selectedGroup)) {
                    ((S3dHorizontalScrollView)selectionBar).setFocusItem(selectedItem);
                }
            }
        }
    }

    /**
     * Converts the paster image's left and top from layout pixels to bitmap pixels and returns
     * them as a two-element list, left first. The photo is fitted to the layout along its limiting
     * axis, so the centring margin on the other axis is taken off before scaling. As a side effect
     * it sets imageScaleRatio for getPasterScaleMatrix.
     */
    public ArrayList<Integer> getPasterPosition(float savedLeft, float savedTop) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        float pasterW = pasterImage.getWidth();
        float pasterH = pasterImage.getHeight();
        ArrayList<Integer> position = new ArrayList<Integer>();
        float left, top;

        // Height-limited case: the photo fills the layout height and is centred across
        // screenWidth. Example: a 1000x2000 bitmap, layout height 1000 and screenWidth 1080 give
        // ratio 2.0, shown width 500 and margin 290, so a left of 390 becomes (390-290)*2 = 200.
        if (isImageHeightLimited()) {
            FrameLayout imageLayout = (FrameLayout) activity.findViewById(R.id.image_layout);
            int currentImageLayoutHeight = imageLayout.getHeight();
            imageScaleRatio = bitmapHeight/currentImageLayoutHeight;

            top = pasterImage.getTop();
            left = pasterImage.getLeft() - (screenWidth - (currentImageLayoutHeight / (bitmapHeight/bitmapWidth))) /2;
        } else {
            FrameLayout imageLayout = (FrameLayout) activity.findViewById(R.id.image_layout);
            int currentImageLayoutWidth = imageLayout.getWidth();
            imageScaleRatio = bitmapWidth/currentImageLayoutWidth;

            top = pasterImage.getTop() - (((FrameLayout) activity.findViewById(R.id.image_layout)).getHeight() - (currentImageLayoutWidth / (bitmapWidth/bitmapHeight))) /2;
            left = pasterImage.getLeft();
        }
        // Scaling comes after the margin is removed, because the margin is also measured in layout
        // pixels.
        top *= imageScaleRatio;

        // The int cast truncates toward zero, so 200.9 becomes 200.
        position.add((int) (left *= imageScaleRatio));
        position.add((int) top);

        return position;
    }

    /**
     * Tells whether height is the axis that limits the fitted photo. Each ratio is bitmap pixels
     * per view pixel, and the axis that needs the larger shrink wins. Example: a 1000x2000 bitmap,
     * a 1080-wide screen and a 1000-tall layout give 0.93 against 2.0, so true. A layout height of
     * 0 makes the height ratio infinite, so the result is true for any non-zero bitmap height.
     */
    private boolean isImageHeightLimited() {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        float viewWidth = screenWidth;
        float ratioWidth = bitmapWidth/viewWidth;
        FrameLayout imageLayout = (FrameLayout) activity.findViewById(R.id.image_layout);
        float ratioHeight = bitmapHeight/imageLayout.getHeight();
        return (ratioHeight > ratioWidth);
    }

    /**
     * Builds a scale-only matrix that maps an image of newW by newH pixels to the paster's
     * on-screen size, expressed in bitmap pixels. It relies on imageScaleRatio from
     * getPasterPosition; before that call the ratio is 0 and so is the scale. Example: a 200x100
     * paster with ratio 2.0 is 400x200 bitmap pixels, so newW 800 and newH 400 give 0.5 on both
     * axes. Rotation is only logged here.
     */
    public Matrix getPasterScaleMatrix(float newW, float newH) {
        float w = pasterImage.getWidth() * imageScaleRatio;
        float h = pasterImage.getHeight() * imageScaleRatio;
        float x = w / newW;
        float y = h / newH;
        DebugLog.logVerbose(TAG, "getPasterScaleMatrix mPasterImage.getWidth(): " + pasterImage.getWidth() +
                " pasterWidth: " + newW + " mImageScaleRatio: " + imageScaleRatio);
        DebugLog.logVerbose(TAG, "getPasterScaleMatrix mPasterImage.getHeight(): " + pasterImage.getHeight() +
                " pasterHeigth: " + newH + " mImageScaleRatio: " + imageScaleRatio);

        Matrix matrix = new Matrix();
        matrix.postScale(x, y);

        DebugLog.logDebug(TAG, "getPasterScaleMatrix mPasterImage.getRotation(): " + pasterImage.getRotation());

        return matrix;
    }

    /**
     * Rotation of the paster image in degrees, as View.getRotation reports it; it is kept apart
     * from the scale matrix.
     */
    public float getPasterRotation() {
        return pasterImage.getRotation();
    }

    /**
     * Detaches the placed paster and resets the group and item state to -1, so a later loadPasters
     * restores no focus.
     */
    public void removePasterView() {
        if(pasterView != null) {
            ViewGroup imageLayout = (ViewGroup) activity.findViewById(R.id.image_layout);
            imageLayout.removeView(pasterView);
            pasterView = null;
        }
        appliedGroup = -1;
        selectedGroup = -1;
        selectedItem = -1;
    }

    @Override
    public void clearViews() {
        // Superclass cleanup runs first, then the paster and its selection state are removed.
        super.clearViews();
        removePasterView();
    }

    /**
     * Moves a view by the finger's travel in raw screen coordinates, which do not shift when the
     * view itself moves, unlike coordinates relative to the view.
     */
    public class PasterTouchListener implements View.OnTouchListener {
        /**
         * Raw screen position of the previous event; each move is measured from here.
         */
        int lastRawX = 0;
        int lastRawY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            DebugLog.logVerbose(TAG, "layout ontouch pointer %p " + v);
            switch (action) {
            // The start point must be stored on down, or the first move would jump by the whole
            // distance from 0,0.
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag the view, keeping it inside the screen bounds
                int dx = (int) event.getRawX() - lastRawX;
                int dy = (int) event.getRawY() - lastRawY;

                // The new bounds are the old ones shifted by the delta, so width and height are
                // kept.
                int left = v.getLeft() + dx;
                int top  = v.getTop() + dy;
                int right = v.getRight() + dx;
                int bottom = v.getBottom() + dy;
                // Each clamp pins one edge and recomputes the opposite edge from the view's size.
                // Example: with screenWidth 1080, a 200-wide view at left 900 and dx 50 gives
                // right 1150, so right becomes 1080 and left 880.
                if(left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }
                if(right > screenWidth) {
                    right = screenWidth;
                    left = right - v.getWidth();
                }
                if(top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                }
                if(bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - v.getHeight();
                }
                v.layout(left, top, right, bottom);

                // Storing the position after every move keeps each delta incremental rather than
                // measured from the touch-down point.
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            }
            // Returning true consumes each event, which is needed to go on receiving move events
            // after the down.
            return true;
        }
    }

}
