/*
 * Fills a scrolling selection bar with the camera filters listed in resources, pairing the i-th
 * icon with the i-th name. attachTo must run before the adapter or items fields hold anything. A
 * private helper can load per-frame images for a movie template into an EffectAnimator.
 */
package com.valrador.camera3d.movie.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.valrador.camera3d.widget.EffectAnimator;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.SelectionBarAdapter;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class FilterSelector {

    protected String[] filterNames;
    protected ArrayList<Integer> iconResIds;
    protected ArrayList<Integer> thumbResIds;
    private List<String> nameList = new ArrayList<String>();
    private List<Integer> idList = new ArrayList<Integer>();
    protected SelectionBarAdapter adapter;
    protected List<SelectionBarAdapter.SelectionBarItem> items;
    private final int pageSize = 12;
    private Context context;

    public FilterSelector(Context context){
        this.context = context;
    }

    public void attachTo(View view) {

        // Add items from this selector
        filterNames = context.getResources().getStringArray(
                R.array.camera_filter_names);

        TypedArray typedArray = context.getResources().obtainTypedArray(
                R.array.camera_filter_icons);
        items = new ArrayList<SelectionBarAdapter.SelectionBarItem>();

        // The icon array is read by the same index, so it needs an entry for every name. An entry
        // that is not a resource reference yields id 0.
        for (int i = 0; i < filterNames.length; i++) {
            items.add(new SelectionBarAdapter.SelectionBarItem(
                    Integer.valueOf(typedArray.getResourceId(i, 0)),
                    filterNames[i]));
        }

        adapter = new SelectionBarAdapter(context, items, true,
                R.layout.editor_filter_item);

        // Any view that is not an S3dScrollView is cast to S3dHorizontalScrollView, so other view
        // types throw ClassCastException.
        if (view instanceof S3dScrollView) {
            ((S3dScrollView) view).setAdapter(adapter);
        } else {
            ((S3dHorizontalScrollView) view).setAdapter(adapter);

        }

        // Safe to recycle here, since the ids were already copied into the items as Integers.
        typedArray.recycle();
    }

    private void addTemplateItems(final int id,
            final EffectAnimator widget) {
        TypedArray typedArray = null;

        // Only id 0 has a template; any other id adds no frames.
        if (id == 0) {
            typedArray = context.getResources().obtainTypedArray(
                    R.array.movie_template_1);
        }

        if (typedArray != null) {
            for (int i = 0; i < typedArray.length(); i++) {
                // Frames keep their array order as indices, and each gets the same duration value.
                widget.addFrame(i, typedArray.getResourceId(i, 0),
                        83333);
            }
            typedArray.recycle();
        }
    }
}
