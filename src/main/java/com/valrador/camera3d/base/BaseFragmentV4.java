package com.valrador.camera3d.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

/**
 * Base of the home pages. Their buttons sit in a diamond around the screen centre: each button is
 * itemSize (iconSize) wide and itemOffset (iconOffset) away from the centre.
 */
public class BaseFragmentV4 extends Fragment {

    protected int screenWidth;
    protected int screenHeight;
    protected int itemSize;
    protected int itemOffset;
    protected int iconSize;
    protected int iconOffset;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The sizes are read once on attach. For a 1080 px wide screen, itemSize is 324 and
        // itemOffset is 270.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 0.3 of the width wide and 0.25 from the centre, so neighbours (0.35 apart) do not overlap
        itemSize = screenWidth * 3 / 10;
        itemOffset = screenWidth / 4;
        iconSize = itemSize;
        iconOffset = itemOffset;
    }
}
