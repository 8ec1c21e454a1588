/*
 * Base editor screen that wires a shared root layout to its tools. It fills the header and footer
 * containers from layout ids, finds optional views by id (seek bar, photo view, selection bar,
 * ok/cancel, compare button, title) and registers itself or helpers as their listeners. The bitmap
 * being edited is held here and shown either through a GL PhotoView, by queuing an ApplyPhotoTask
 * onto its render thread, or directly in a plain ImageView. User actions are forwarded as numbered
 * events to EditorActionReporter. Callers drive onResume, onPause2 and onStop, and call
 * releaseListeners to drop listeners and free the texture holder.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.SelectionBarAdapter;
import com.valrador.camera3d.widget.VerticalSeekBar;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A view displaying image on the screen with tools for image editing.
 *
 */
public class EditorModeView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PhotoView.PhotoViewListener {

   // UI views
  protected final int screenWidth, screenHeight;
  protected LayoutInflater inflater;
  /**
   * Allocated only when the photo view is a PhotoView, sized from that view at bind time;
   * releaseListeners releases it and sets it to null.
   */
  protected TextureHolder photo;
  protected Activity activity;

   /**
    * All views are looked up in this root; the constructors fill its header_layout and
    * footer_layout, and clearViews empties them.
    */
   protected View rootView;
   /**
    * Either a PhotoView or an ImageView; setBitmap and the lifecycle methods branch on which.
    */
   protected View photoView;
   /**
    * Either an S3dScrollView or an S3dHorizontalScrollView; fillSelectionBar casts according to
    * that.
    */
   protected View selectionBar;
   protected List<SelectionBarAdapter.SelectionBarItem> items;
   protected SelectionBarAdapter itemAdapter;
   protected View okButton, cancelButton, compareView;

   /** The menu text displayed at top. */
   protected TextView titleText;

   /** Indicates whether the compare button is being pressed. */
   boolean compareActive;

   // The bitmap currently being edited.
   protected Bitmap bitmap;
   /**
    * Either a SeekBar or a VerticalSeekBar, or null when the footer has none.
    */
   protected View seekBar;
   /**
    * Last value set by the user's drag, kept until onStopTrackingTouch reads it.
    */
   protected int progress;
   protected boolean isEditing;
   protected ArrayList<Integer> values, selectedValues;
   protected String[] labels;

   /**
    * Footer-only variant: it always hides the header, and unlike the other constructor it does not
    * test the footer id for zero.
    */
   public EditorModeView(Activity activity, boolean isEditing, ViewGroup root, int footerLayoutId, Bitmap bitmap) {
     this.activity = activity;
     this.isEditing = isEditing;
     this.inflater = this.activity.getLayoutInflater();

     // Inflate UI
     rootView = root;
     root.findViewById(R.id.header_layout).setVisibility(View.GONE);
     // With a non-null parent this inflate overload attaches the footer to footer_layout.
     inflater.inflate(footerLayoutId, (ViewGroup)root.findViewById(R.id.footer_layout));

     // Compute screen size.
     final DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
     // Display size in pixels is read once; the fields are final, so later configuration changes
     // do not update them.
     this.screenWidth = dm.widthPixels;
     this.screenHeight = dm.heightPixels;

     // Must follow inflation so the footer's views can be found by id.
     bindViews(bitmap);
   }

   /**
    * A header id of 0 hides header_layout, and a footer id of 0 skips footer inflation, so either
    * part may be left out.
    */
   public EditorModeView(Activity activity, boolean isEditing, ViewGroup root, int headerLayoutId, int footerLayoutId,
       Bitmap bitmap) {
     this.activity = activity;
     this.isEditing = isEditing;
     this.inflater = this.activity.getLayoutInflater();

     // Inflate UI
     rootView = root;
     if(headerLayoutId != 0) {
       root.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
       inflater.inflate(headerLayoutId, (ViewGroup)root.findViewById(R.id.header_layout), true);
     } else {
       root.findViewById(R.id.header_layout).setVisibility(View.GONE);
     }

     if(footerLayoutId != 0) {
       inflater.inflate(footerLayoutId, (ViewGroup)root.findViewById(R.id.footer_layout), true);
     }

     // Compute screen size.
     final DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
     this.screenWidth = dm.widthPixels;
     this.screenHeight = dm.heightPixels;

     bindViews(bitmap);
   }

   /**
    * Each view is optional, and a listener is attached only where the view exists. The photo
    * holder is allocated before setBitmap so that the queued ApplyPhotoTask finds it.
    */
   private void bindViews(Bitmap bitmap) {

      selectionBar = rootView.findViewById(R.id.id_selectionbar);

      // Bind to seek bar
      seekBar = rootView.findViewById(R.id.id_seekbar);
      if(seekBar != null) {
        if( seekBar instanceof SeekBar) {
          ((SeekBar)seekBar).setOnSeekBarChangeListener(this);
        } else {
          ((VerticalSeekBar)seekBar).setOnSeekBarChangeListener(this);
        }
      }

      // 给 photoview 设置默认图的View
      photoView = rootView.findViewById(R.id.photo_view);
      if (photoView != null) {
        // Holder size comes from the view's current width and height, which are still 0 if the
        // view has not been laid out yet.
        if( photoView instanceof PhotoView) {
          ((PhotoView) photoView).setPhotoViewListener(this);
          // Allocate [[photo]]
          photo = TextureHolder.allocate(photoView.getWidth(), photoView.getHeight());
        }
        // Load image.
        setBitmap(bitmap, true);
      }

      // Listen to ok/cancel button.
      okButton = rootView.findViewById(R.id.ok);
      if(okButton != null)
        okButton.setOnClickListener(this);
      cancelButton = rootView.findViewById(R.id.cancel);
      if(cancelButton != null)
        cancelButton.setOnClickListener(this);

      // Listen to the "Compare" button.
      compareView = rootView.findViewById(R.id.textview_cmp);
      if(compareView != null)
        compareView.setOnTouchListener(new CompareTouchListener(this));

      // Text view for current choosen menu item.
      titleText = (TextView)rootView.findViewById(R.id.tile);
   }


   /**
    * Fills the selection bar (vertical in landscape, horizontal otherwise) with one checkable icon
    * item per icon, reporting taps to the listener.
    */
   protected void fillSelectionBar(int[] icons, S3dHorizontalScrollView.OnItemClickListener listener) {
     // Each icon becomes one item with a one-space label; every call rebuilds the list and
     // adapter, replacing earlier ones.
     items = new ArrayList<SelectionBarAdapter.SelectionBarItem>();
     for (int icon : icons) {
       items.add(new SelectionBarAdapter.SelectionBarItem(icon, " "));
     }
     itemAdapter = new SelectionBarAdapter(activity, items, true, R.layout.editor_selection_bar_item_new, true);
     // Anything that is not an S3dScrollView is cast to S3dHorizontalScrollView, so the layout
     // must contain a selection bar of one of these two types.
     if (selectionBar instanceof S3dScrollView) {
       ((S3dScrollView) selectionBar).setOnItemClickListener(listener);
       ((S3dScrollView) selectionBar).setAdapter(itemAdapter);
     } else {
       ((S3dHorizontalScrollView) selectionBar).setOnItemClickListener(listener);
       ((S3dHorizontalScrollView) selectionBar).setAdapter(itemAdapter);
     }
   }

   /**
    * Redraws the root view.
    */
   protected void invalidateView() {
       rootView.invalidate();
   }

  @Override
  public void onPhotoReady() {
    EditorActionReporter.report(19, 0);
  }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
     // Programmatic changes are ignored, so only user drags update progress.
     if (!fromUser)
       return;

     this.progress = progress;

   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
     // Compare is offered only when the slider is off zero: releasing at 0 hides it, releasing at
     // 35 shows it, and either way the final value is reported.
     if(progress == 0) {
       setCompareVisible(false);
     } else {
       setCompareVisible(true);
     }
     EditorActionReporter.report(13, progress);
   }

   @Override
   public void onClick(View v) {

      // Ok and cancel report the same event code, with 0 for ok and 1 for cancel.
      switch(v.getId()) {
        case R.id.cancel:
          EditorActionReporter.report(20, 1);
          break;

        case R.id.ok:
          EditorActionReporter.report(20, 0);
          break;
      }
   }

   /**
    * Shows {@code b} in the photo view.
    *
    * @param b
    *          the new bitmap to be shown
    */
   public void setBitmap(Bitmap b, boolean resetScale) {
     // With no photo view or a null bitmap the call does nothing and the previous bitmap is kept.
     if (photoView == null || b == null)
       return;

     // ApplyPhotoTask reads this field when it later runs on the render thread, so the field must
     // be set before queuing.
     bitmap = b;

     if (photoView instanceof PhotoView) {
       // Load the new photo on the rendering thread.
       ((PhotoView) photoView).queueRunnable(new ApplyPhotoTask(this));
     } else {
       ((ImageView) photoView).setImageBitmap(bitmap);
     }
   }

   /**
    * Releases the listeners and the texture holder.
    */
   public void releaseListeners() {
     if(seekBar != null) {
       if(seekBar instanceof SeekBar) {
         ((SeekBar)seekBar).setOnSeekBarChangeListener(null);
       } else {
         ((VerticalSeekBar)seekBar).setOnSeekBarChangeListener(null);
       }
     }
     if (photoView instanceof PhotoView) {
       ((PhotoView)photoView).setPhotoViewListener(null);
     }

     // Nulling the holder makes any ApplyPhotoTask that runs afterwards skip its work.
     if(photo != null) {
       photo.release();
       photo = null;
     }
   }

   /**
    * Requeues the kept bitmap, since onStop dropped pending tasks and detached the photo, then
    * turns continuous rendering and 3D output back on and marks a scroll-view selection bar for
    * layout.
    */
   public void onResume() {
     if (photoView instanceof PhotoView) {
       setBitmap(bitmap,false);
       DebugLog.logDebug(" EditorModeView", " onResume enable3D ");
       ((PhotoView)photoView).setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
       ((PhotoView)photoView).enable3D();
     }

     if (selectionBar != null && selectionBar instanceof S3dScrollView) {
       ((S3dScrollView)selectionBar).markLayoutPending();
     }
   }

   /**
    * Clearing the device state lets the photo view's next landscape surface change create the 3D
    * display again.
    */
   public void onPause2() {
     if (photoView instanceof PhotoView) {
       ((PhotoView)photoView).setDeviceState(false);
     }
   }

   /**
    * Undoes onResume: switches to on-demand rendering, drops queued tasks, returns to 2D and
    * detaches the photo so nothing is drawn.
    */
   public void onStop() {
     if (photoView instanceof PhotoView) {
       ((PhotoView)photoView).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
       ((PhotoView)photoView).clearRunnables();
       ((PhotoView)photoView).disable3D();
       ((PhotoView)photoView).setPhoto(null, false);
       if (bitmap != null) {
         ((PhotoView)photoView).clearRunnables();
       }
     }
   }

   /**
    * Empties both header and footer containers and hides the compare button.
    */
   public void clearViews() {
     ((ViewGroup)rootView.findViewById(R.id.header_layout)).removeAllViews();
     ((ViewGroup)rootView.findViewById(R.id.footer_layout)).removeAllViews();
     setCompareVisible(false);
   }

  /**
   * Only the main header has an undo arrow; every other editor ignores this.
   */
  public void setUndoEnabled(boolean enabled) {
  }

  /**
   * INVISIBLE rather than GONE, so the button keeps its place in the layout.
   */
  public void setCompareVisible(boolean visible) {
    if (compareView != null) {
      if (visible) {
        compareView.setVisibility(View.VISIBLE);
      } else {
        compareView.setVisibility(View.INVISIBLE);
      }
    }
  }

   /**
    * The debounce state is static, so it is shared by every editor instance and a click in one can
    * suppress a press in another.
    */
   private final static int MIN_CLICK_DELAY_TIME = 500;
   private static long lastClickTime = 0;

   /**
    * Returns true if called again within {@link #MIN_CLICK_DELAY_TIME} ms of
    * the last accepted click; otherwise records this click and returns false.
    */
   public static synchronized boolean isFastClick() {
       long curClickTime = System.currentTimeMillis();

       // Example: with a last accepted click at 10,000 ms, a call at 10,300 returns true without
       // moving the mark; a call at 10,600 returns false and records 10,600.
       if ((curClickTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
           return true;
       }

       lastClickTime = curClickTime;
       return false;
   }
}
