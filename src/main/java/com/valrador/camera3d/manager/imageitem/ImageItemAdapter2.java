/*
 * Grid adapter over a list of stereo image items, used for both cloud and local albums. Each cell
 * is a square a quarter of the screen wide and shows the item's thumbnail through Universal Image
 * Loader, with a play icon for videos and EXIF rotation for photos. Every bound cell gets a click
 * listener that either toggles selection or opens the item. Selection lives in each item's
 * selected flag and is mirrored into static counters in BitmapUtil, whose total goes to an
 * optional count listener. Taps select only when the host is a CloudImageItemActivity in edit
 * mode.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.manager.album.BuildImageThumbNailTask;
import com.valrador.camera3d.manager.album.LoadVideoThumbnailTask;
import com.valrador.camera3d.manager.thrift.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DeviceUtil;
import com.valrador.camera3d.util.Logger2;
import com.valrador.uo.vn.vrcamera.R;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ImageItemAdapter2 extends BaseAdapter {
	/**
	 * The list is stored as given, not copied; setItems swaps it, and a null list makes the
	 * adapter report no items.
	 */
	List<StereoImageItem> items;
	private ImageLoader imageLoader;
	/**
	 * Options shared by every cell: the blank 2D placeholder while loading, for an empty URI and
	 * on failure; memory and disk caching; EXIF-aware decoding into RGB_565.
	 */
	private DisplayImageOptions displayOptions;
	Logger2 logger = new Logger2(ImageItemAdapter2.class);
	/**
	 * In browse mode, true routes taps to the cloud preview screens and false routes them to the
	 * local preview screen.
	 */
	boolean cloudMode;
	HashMap<StereoImageItem, String> selectedItems = new HashMap<StereoImageItem, String>();
	/**
	 * cancelTasks cancels every task in this list and in the next one, with interruption, and then
	 * empties both lists.
	 */
	private Vector<LoadVideoThumbnailTask> loadTasks = new Vector<LoadVideoThumbnailTask>();
	private Vector<BuildImageThumbNailTask> thumbTasks = new Vector<BuildImageThumbNailTask>();
	/**
	 * Screen width in pixels, read once in the constructor; a quarter of it sets each cell's width
	 * and height.
	 */
	private int screenWidth;
	private SelectedCountListener selectionListener = null;
	Activity activity;
	/**
	 * Set through setMode; "SpecialEffect" or "PhotoBeauty" make taps open an editor instead of a
	 * preview.
	 */
	String mode;
	String albumName;

	/**
	 * Cloud-mode constructor: it builds the same display options as the four-argument one, with
	 * cloudMode forced to true and an empty album name.
	 */
	public ImageItemAdapter2(Activity activity, List<StereoImageItem> items) {
	    
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blank_2d)
				.showImageForEmptyUri(R.drawable.blank_2d)
				.showImageOnFail(R.drawable.blank_2d)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		this.items = items;
		this.activity = activity;
		this.cloudMode = true;
		this.albumName = "";
		screenWidth = DeviceUtil.getScreenWidth(this.activity);
		int screenHeight = DeviceUtil.getScreenHeight(this.activity);
		int rowCount = screenHeight / (screenWidth / 4);
	}
	/**
	 * General constructor; cloudMode chooses which preview screens a browse tap opens, and
	 * albumName is passed on to the local preview.
	 */
	public ImageItemAdapter2(Activity activity, List<StereoImageItem> items,String albumName,boolean cloudMode) {
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blank_2d)
				.showImageForEmptyUri(R.drawable.blank_2d)
				.showImageOnFail(R.drawable.blank_2d)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		this.items = items;
		this.activity = activity;
		this.cloudMode = cloudMode;
		this.albumName = albumName;
		screenWidth = DeviceUtil.getScreenWidth(this.activity);
		int screenHeight = DeviceUtil.getScreenHeight(this.activity);
		int rowCount = screenHeight / (screenWidth / 4);
	}

	/**
	 * Select mode exists only on the cloud item page; any other host activity always gets browse
	 * behaviour.
	 */
	final boolean isSelectMode() {
		if (activity instanceof CloudImageItemActivity) {
			return ((CloudImageItemActivity) activity).isEditMode();
		} else {
			return false;
		}
	}

	public void setItems(List<StereoImageItem> items) {
		this.items = items;
	}

	/**
	 * Cancels all pending video and image thumbnail tasks, empties both task lists and clears the
	 * selected-item map.
	 */
	public void cancelTasks() {
		for (LoadVideoThumbnailTask task : loadTasks) {
			task.cancel(true);
		}
		loadTasks.clear();

		for (BuildImageThumbNailTask task : thumbTasks) {
			task.cancel(true);
		}
		thumbTasks.clear();
		selectedItems.clear();
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return null !=items?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the StereoImageItem; the item itself is read from items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup root) {
		ViewHolder holder;
		// Cells are recycled: a new cell is inflated, and its children are cached in a ViewHolder
		// tag, only when no convert view is supplied.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.gallery_grid_image_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image_album);
			holder.layout = (FrameLayout) convertView.findViewById(R.id.item_grid_layout);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video_paly);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading);
			// screenWidth >> 2 is a quarter of the width; on a 1080-pixel-wide screen each cell is
			// 270 by 270 pixels.
			convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth >> 2, screenWidth >> 2));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        final StereoImageItem item = items.get(position);

		// Without a thumbnail path, the cell gets the blank 3D image and no loader request is
		// made.
		if (item.thumbPath != null) {
            if(item.video){
                holder.imageView.setRotation(0);
                holder.videoIcon.setVisibility(View.VISIBLE);
            }else{
                // Only photos are rotated by EXIF; videos are shown unrotated.
                holder.imageView.setRotation(BitmapUtil.getExifRotation(item.imagePath));
                holder.videoIcon.setVisibility(View.GONE);
            }
            // The loader fills the view asynchronously and shows the blank 2D placeholder until
            // the thumbnail is ready.
            imageLoader.displayImage(item.thumbPath, holder.imageView, displayOptions);
        } else {
            holder.imageView.setImageResource(R.drawable.blank_3d);
        }

        // The border follows the item's own selected flag, so a recycled cell shows the selection
        // of the item it now holds.
        if(item.selected) {
            holder.layout.setBackgroundResource(R.drawable.shape_galley_imageview);
        } else {
            holder.layout.setBackgroundResource(R.drawable.shape_blank);
        }

        // A new listener is bound on every call so that it captures this cell's current item,
        // position and holder.
        holder.layout.setOnClickListener(new ImageItemClickListener2(this, item, position, holder));
		return convertView;
	}

	/**
	 * Child views of one grid cell, kept as the cell's tag so recycled cells skip findViewById.
	 */
	class ViewHolder {
		private ImageView imageView;
		private ImageView videoIcon;
        private ProgressBar progressBar;
        FrameLayout layout;
	}

    /**
     * 单击项，切换此项的选中状态
     */
    final void toggleSelection(final int position, final StereoImageItem item,
			final ViewHolder holder) {
		// Flips the item's selected flag, repaints the cell border, and keeps the static
		// BitmapUtil count and id map in step; the new total goes to the listener if one is set.
		// The map key is read from the list entry at this position, while the flag is flipped on
		// the item passed in.
		StereoImageItem tempItem = items.get(position);
		item.selected = !item.selected;

		if (item.selected) {
			holder.layout.setBackgroundResource(R.drawable.shape_galley_imageview);
			BitmapUtil.count++;
			// Ids are stored as strings mapped to themselves, so a key's presence marks that cloud
			// id as selected; for example, cloud id 42 adds "42" to "42".
			BitmapUtil.fileTypes.put(tempItem.cloudId + "",
					tempItem.cloudId + "");
			if(selectionListener != null) selectionListener.onCountChanged(BitmapUtil.count);
		} else if(!item.selected) {
			holder.layout.setBackgroundResource(R.drawable.shape_blank);
			// The count is a static field on BitmapUtil, so the value passed to the listener is
			// that shared total, not a count kept by this adapter.
			BitmapUtil.count--;
			BitmapUtil.fileTypes.remove(tempItem.cloudId + "");
			if(selectionListener != null) selectionListener.onCountChanged(BitmapUtil.count);
		}
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null turns notification off.
	 */
	public void setSelectionListener(SelectedCountListener selectionListener) {
		this.selectionListener = selectionListener;
	}
	
	/**
	 * Receives the total selection count after each toggle.
	 */
	public interface SelectedCountListener {
	    public void onCountChanged(int count);
	}

    /**
     * A null mode leaves taps with only the select or browse behaviour.
     */
    public void setMode(String m) {
        this.mode = m;
    }
}
