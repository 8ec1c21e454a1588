/*
 * Resizes the owning PosePaster's pose layout and paster view while a finger drags, growing or
 * shrinking both by the drag distance measured in screen coordinates. It reads poseLayout,
 * pasterView, screenWidth and screenHeight from the owner, so the owner must set these before
 * touches arrive. Each move measures and lays out both views directly, keeping their top-left
 * corners fixed. It then moves the reference point so the next move adds only its own increment.
 */
package com.valrador.camera3d.camera.pose;

import android.view.MotionEvent;
import android.view.View;

class ResizeTouchListener implements View.OnTouchListener {

    final PosePaster owner;

    ResizeTouchListener(PosePaster posePaster) {
        owner = posePaster;
    }

    /**
     * Raw screen position of the last handled DOWN or MOVE event.
     */
    int downX;
    int downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates stay tied to the screen even if the touched view moves during
                // the resize.
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();
                int dX = moveX - downX;
                int dY = moveY - downY;
                int newW = owner.poseLayout.getWidth() + dX;
                int newH = owner.poseLayout.getHeight() + dY;
                // Width is kept at least 1 and its right edge within screenWidth; for example left
                // 100, width 950, dX 50 gives 1000, and since 1100 exceeds a 1080 screen it
                // becomes 980.
                if (newW < 1) {
                    newW = 1;
                }
                if (newW + owner.poseLayout.getLeft() > owner.screenWidth) {
                    newW = owner.screenWidth - owner.poseLayout.getLeft();
                }
                if (newH < 1) {
                    newH = 1;
                }
                if (newH + owner.poseLayout.getTop() > owner.screenHeight) {
                    newH = owner.screenHeight - owner.poseLayout.getTop();
                }
                // EXACTLY makes measure accept the clamped size as-is.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newW,
                        View.MeasureSpec.EXACTLY);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newH,
                        View.MeasureSpec.EXACTLY);
                owner.poseLayout.measure(widthMeasureSpec, heightMeasureSpec);
                // Keeps left and top and sets right and bottom from the newly measured size.
                owner.poseLayout.layout(owner.poseLayout.getLeft(), owner.poseLayout.getTop(),
                        owner.poseLayout.getMeasuredWidth() + owner.poseLayout.getLeft(),
                        owner.poseLayout.getMeasuredHeight() + owner.poseLayout.getTop());
                // The same dX and dY are applied to pasterView separately, clamped against its own
                // position.
                newW = owner.pasterView.getWidth() + dX;
                newH = owner.pasterView.getHeight() + dY;
                if (newW < 1) {
                    newW = 1;
                }
                if (newW + owner.pasterView.getLeft() > owner.screenWidth) {
                    newW = owner.screenWidth - owner.pasterView.getLeft();
                }
                if (newH < 1) {
                    newH = 1;
                }
                if (newH + owner.pasterView.getTop() > owner.screenHeight) {
                    newH = owner.screenHeight - owner.pasterView.getTop();
                }
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newW,
                        View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newH,
                        View.MeasureSpec.EXACTLY);
                owner.pasterView.measure(widthMeasureSpec, heightMeasureSpec);
                owner.pasterView.layout(owner.pasterView.getLeft(), owner.pasterView.getTop(),
                        owner.pasterView.getMeasuredWidth() + owner.pasterView.getLeft(),
                        owner.pasterView.getMeasuredHeight() + owner.pasterView.getTop());
                // Resetting the reference makes each delta incremental; otherwise every move would
                // re-add the full distance since DOWN.
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
        }
        // Consuming every event, including DOWN, is what keeps later MOVE events coming to this
        // listener.
        return true;
    }
}
