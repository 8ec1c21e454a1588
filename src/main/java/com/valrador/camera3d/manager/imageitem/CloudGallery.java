/*
 * A Gallery that turns each fling into a single D-pad key press, so a swipe moves the selection by
 * exactly one item instead of scrolling freely. The direction of the swipe comes only from the x
 * coordinates of the start and end touch events.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * @Title: CloudGallery.java
 * @Package com.valrador.camera3d.manager.imageitem
 * @Description: 云端相册的画廊控件
 */
public class CloudGallery extends Gallery {

    public CloudGallery(Context context) {
        super(context);
    }

    public CloudGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 拦截Gallery的滑动事件，通过模拟按键的方式执行，否则将无法精准的记录gallery选中的那个图片的状态
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward swipe becomes DPAD_LEFT (step back one item) and any other swipe becomes
        // DPAD_RIGHT; returning true consumes the fling, so Gallery's own momentum scroll never
        // runs.
        onKeyDown(isFlingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    /**
     * Gallery相册的滑动方向判断规则：判断滑动结束点的x坐标是否大于起始点x坐标，大于则为向右滑，否则向左滑
     * 
     * @param e1
     * @param e2
     * @return true 向右滑
     */
    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        // Equal x values count as a leftward swipe.
        return (e2.getX() > e1.getX());
    }

}
