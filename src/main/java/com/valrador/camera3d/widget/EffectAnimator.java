/*
 * Plays a frame-by-frame image animation on one ImageView, or mirrored on two, through a single
 * shared instance. create() builds that instance or re-inits it when the first view changes;
 * callers then fill the frame list and call start(), which posts a FrameRunnable on a Handler.
 * Each tick picks the next frame in a loop, loads its drawable in a DrawableLoadTask off the main
 * thread, applies it in onPostExecute, and reposts itself after that frame's duration. The running
 * flag asks the loop to continue, ticking marks a loop in progress, and views are held softly so a
 * cleared view ends the loop.
 */
package com.valrador.camera3d.widget;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.valrador.camera3d.util.DebugLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EffectAnimator {

	private ArrayList<Frame> frames;
	/**
	 * Starts at -1 so that the first nextFrame() call returns index 0.
	 */
	private int currentIndex;
	/**
	 * ticking is set inside FrameRunnable while a tick chain is live; running is the caller's
	 * request set by start() and stop().
	 */
	private boolean ticking;
	private boolean running;
	private Handler handler;
    /**
     * Shared by every create() caller, so a second create() with a new view rebinds and clears the
     * animation for the first caller too.
     */
    private static EffectAnimator instance;
	private SoftReference<ImageView> view;
    private SoftReference<ImageView> secondView;
	private OnAnimationEndListener endListener;
    private AnimationListener frameListener;

    /**
     * just use one image view
     */
	private EffectAnimator(ImageView imageView){
		init(imageView);
	}

    /**
     * use two image views
     * @param imageView  the first image view
     * @param imageView2 the second image view
     */
    private EffectAnimator(ImageView imageView,ImageView imageView2){
        init(imageView,imageView2);
    }

    public static EffectAnimator create(ImageView imageView){
        if (instance == null){
            instance = new EffectAnimator(imageView);
        } else {
            ImageView oldImageView = instance.view.get();
            // The frame list and listeners survive only when the same first view is passed again;
            // any other view, or a cleared reference, triggers init() and empties the frames.
            if ((oldImageView == null) || (oldImageView != imageView)) {
                DebugLog.logDebug("Effect", "init FasterAnimationsContainer");
                instance.init(imageView);
            }
        }
        return instance;
    }

    public static EffectAnimator create(ImageView imageView,ImageView imageView2){
        if (instance == null){
            instance = new EffectAnimator(imageView,imageView2);
        } else {
            // Only the first view decides whether to re-init; the second view is not compared.
            ImageView oldImageView = instance.view.get();
            if ((oldImageView == null) || (oldImageView != imageView)) {
                DebugLog.logDebug("Effect", "init FasterAnimationsContainer");
                instance.init(imageView,imageView2);
            }
        }
        return instance;
    }

    public void init(ImageView imageView,ImageView imageView2){
        frames = new ArrayList<>();

        view = new SoftReference<>(imageView);
        secondView = new SoftReference<>(imageView2);
        // Stopping before the Handler is replaced removes callbacks still queued on the old one,
        // so an old loop cannot keep ticking.
        if (ticking) {//already running ,so stop it first
            stop();
        }
        handler = new Handler();
        running = false;
        ticking = false;
        currentIndex = -1;
    }

	public void init(ImageView imageView){
		frames = new ArrayList<>();
		
		view = new SoftReference<>(imageView);
        if (ticking) {//already running ,so stop it first
            stop();
        }
		handler = new Handler();
        running = false;
		ticking = false;
		currentIndex = -1;
	}
	
	/**
	 * Uses ArrayList index rules: index must be in 0..size, otherwise IndexOutOfBoundsException.
	 */
	public void addFrame(int index,int resId, int durationMillis){
		frames.add(index,new Frame(resId, durationMillis));
	}
	
	public void addFrame(int resId, int durationMillis){
		frames.add(new Frame(resId, durationMillis));
	}
	
	public void setFrames(int[] resIds, int durationPerFrameMillis){
		for (int resId : resIds){
			frames.add(new Frame(resId, durationPerFrameMillis));
		}
	}

	public void removeFrame(int position){
		frames.remove(position);
	}

    public void reset() {
        frames.clear();
    }

	public void setFrame(int position,int resId, int durationPerFrameMillis){
		frames.set(position,new Frame(resId, durationPerFrameMillis));
	}

    private Frame nextFrame() {
        currentIndex++;
        // Wraps to the start. With 3 frames, successive calls return 0, 1, 2, 0, 1 and so on. With
        // no frames, frames.get(0) throws IndexOutOfBoundsException, so frames must be added
        // before start().
        if (currentIndex >=frames.size()) {
            currentIndex = 0;
        }
        return frames.get(currentIndex);
    }

	public void setEndListener(OnAnimationEndListener onAnimationEndListener){
		this.endListener = onAnimationEndListener;
	}


    public void setListener(AnimationListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * start the animation
     */
	public synchronized void start(){
        running = true;
		// A tick is posted only when no loop is active, so start() during a running loop just
		// keeps running true.
		if (!ticking){
			handler.post(new FrameRunnable());
		}
	}
	
	public synchronized void stop(){
		running = false;
        // Removes every pending tick on this Handler, so after stop() FrameRunnable does not run
        // again until start().
        handler.removeCallbacksAndMessages(null);
		ticking = false;
	}


	private class Frame {
		private int resId;
		private int duration;
        
		Frame(int resId, int duration) {
			this.resId = resId;
			this.duration = duration;
		}
        
		public int getResId() {
			return resId;
		}
        
		public int getDuration() {
			return duration;
		}
    }
  
    /**
     * Loads a frame's drawable in doInBackground and sets it on the view(s) in onPostExecute,
     * keeping resource decoding off the thread that runs the ticks.
     */
    private class DrawableLoadTask extends AsyncTask{
        private ImageView imageView;
        private ImageView secondaryView;
        

        public DrawableLoadTask(ImageView imageView ) {
            this.imageView = imageView;
        }

        public DrawableLoadTask(ImageView imageView , ImageView secondaryView) {
            this.imageView = imageView;
            this.secondaryView = secondaryView;
	 }


        protected Drawable loadDrawable(Integer... resIds) {
            return imageView.getContext().getResources().getDrawable(resIds[0]);
        }
        protected void applyDrawable(Drawable drawable) {
            super.onPostExecute(drawable);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                if (secondaryView != null) {
                    secondaryView.setImageDrawable(drawable);
                }
            }


            if (frameListener != null) {
                // Reports currentIndex as read when the drawable is applied. A later tick may
                // already have advanced it if loading took longer than the frame duration.
                frameListener.onFrameChanged(currentIndex);
            }
        }
        

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDrawable((Integer[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyDrawable((Drawable)o);
        }
    }
  
	private class FrameRunnable implements Runnable{
		@Override
		public void run() {
			ImageView imageView = view.get();
            ImageView secondaryView = null;
            if (secondView != null) {
                secondaryView = secondView.get();
            }
			// A stop request or a view reclaimed through the soft reference ends the chain:
			// nothing is reposted and the end listener is told.
			if (!running || imageView == null)
			{
				ticking = false;
				if (endListener != null){
					endListener.onAnimationEnd();
				}
				
				return;
			}
			ticking = true;
			// While the view is not shown, this tick neither loads a frame nor posts a new one.
			if (imageView.isShown()){
                Frame frame =nextFrame();
                DrawableLoadTask taak;
                if (secondaryView != null) {
                    taak = new DrawableLoadTask(imageView,secondaryView);
                } else {
                    taak = new DrawableLoadTask(imageView);
                }
                taak.execute(new Integer[]{frame.getResId()});
                // The delay is counted from when the load starts, not from when the drawable
                // appears, so a slow load shortens the time the frame is visible.
                handler.postDelayed(this, frame.getDuration());
			}
		}
    }

	public interface OnAnimationEndListener {
		void onAnimationEnd();
    }
    
    public interface AnimationListener {
        /**
         * Receives the index of the frame just applied.
         */
        void onFrameChanged(int frameIndex);
    }

}
