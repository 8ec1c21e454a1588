/*
 * Keeps MainActivity's two page-indicator dots in step with the ViewPager: page 0 lights the first
 * dot, and any other page lights the second.
 */
package com.valrador.camera3d;

import android.support.v4.view.ViewPager;

import com.valrador.uo.vn.vrcamera.R;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll progress is not tracked; only a settled page selection changes the dots.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        if (arg0 == 0) {
            activity.dot1.setImageResource(R.drawable.white_dot);
            activity.dot2.setImageResource(R.drawable.black_dot);
        } else {
            activity.dot1.setImageResource(R.drawable.black_dot);
            activity.dot2.setImageResource(R.drawable.white_dot);
        }
    }
}
