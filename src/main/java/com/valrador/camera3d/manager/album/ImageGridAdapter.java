/*
 * Backs a grid of square thumbnail cells for a list of StereoImageItem entries, working out a
 * thumbnail path per item and starting background tasks to build any that are missing. setData
 * must run before the grid asks for views, because getView relies on the context, screen width and
 * image loader it stores. Each bound cell gets an ImageItemClickListener, which either opens a
 * preview or calls toggleSelection back here. Selection is kept in the static BitmapUtil.albums
 * groups and the BitmapUtil.index counter. loadingMarks limits each item to one started task until
 * cancelLoading cancels the tasks and clears it.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DeviceUtil;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ImageGridAdapter extends BaseAdapter {
	Context context;
	private List<StereoImageItem> items;
	boolean isStereo;
	private List<StereoImageItem> previewList;
	String albumType;
	private DisplayImageOptions displayOptions;
	/**
	 * A key here means a thumbnail task was already started for that item; only presence is
	 * tested, never the value.
	 */
	HashMap<StereoImageItem, String> loadingMarks = new HashMap<StereoImageItem, String>();
	/**
	 * Tasks receive these vectors through setTaskList so that cancelLoading can reach every
	 * running task.
	 */
	private Vector<LoadVideoThumbnailTask> thumbTasks = new Vector<LoadVideoThumbnailTask>();
	private Vector<BuildImageThumbNailTask> imageTasks = new Vector<BuildImageThumbNailTask>();
	private OnSelectionChangedListener selectionListener;
	private String groupName;
	private ImageLoader imageLoader;
	private int screenWidth;
	/**
	 * Added to a cell's position to form the "position" extra sent to the preview screens.
	 */
	int positionOffset;
	private boolean sourceFlag;

	/**
	 * Replaces all adapter state and resets selectionListener to null, so setSelectionListener has
	 * to be called after this, not before.
	 */
	public void setData(Context context, List<StereoImageItem> mDatas, String groupName, boolean isStereo,
			List<StereoImageItem> previewList, int positionOffset, boolean sourceFlag, DisplayImageOptions options) {
		this.context = context;
		this.items = mDatas;
		screenWidth = DeviceUtil.getScreenWidth(context);
		imageLoader = ImageLoader.getInstance();
		this.isStereo = isStereo;
		selectionListener = null;
		this.previewList = previewList;
		this.positionOffset = positionOffset;
		this.groupName = groupName;
		this.sourceFlag = sourceFlag;
		this.displayOptions = options;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	public void setSelectionListener(OnSelectionChangedListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildItemView(position, convertView, items);
	}

	public void setAlbumType(String albumType) {
		this.albumType = albumType;
	}

	/**
	 * Cancels with interruption, then clears loadingMarks so later binds may start fresh tasks for
	 * the same items.
	 */
	public void cancelLoading() {
		for (LoadVideoThumbnailTask task : thumbTasks) {
			task.cancel(true);
		}
		thumbTasks.clear();
		for (BuildImageThumbNailTask task : imageTasks) {
			task.cancel(true);
		}
		imageTasks.clear();
		loadingMarks.clear();
	}

	/**
	 * Only an ImageTimeAlbumActivity host can put the grid into select mode; any other context
	 * always opens previews on click.
	 */
	final boolean isSelectMode() {
		if (context instanceof ImageTimeAlbumActivity) {
			return ((ImageTimeAlbumActivity) context).isSelectMode();
		} else {
			return false;
		}
	}

	private View buildItemView(final int position, View convertView, final List<StereoImageItem> list) {
		View view = null;
		final StereoImageItem item = list.get(position);
		final ViewHolder holder;

		// A recycled convertView keeps its ViewHolder in the tag, so inflating and lookups happen
		// once per cell.
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.gallery_time_grid_item, null);
			holder.thumbnail = (ImageView) view.findViewById(R.id.grid_image_item);
			holder.videoPlayIcon = (ImageView) view.findViewById(R.id.iv_video_paly);
			holder.loadingBar = (ProgressBar) view.findViewById(R.id.loading);
			holder.gridLayout = (FrameLayout) view.findViewById(R.id.time_grid_layout);
			// Cells are square at a quarter of the screen width, e.g. 1080 px gives 270 by 270.
			view.setLayoutParams(new AbsListView.LayoutParams(screenWidth >> 2, screenWidth >> 2));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Resets rotation because a recycled cell may still hold the EXIF rotation of the item it
		// showed before.
		holder.thumbnail.setRotation(0);
		if (item != null) {
			String path = item.imagePath;
			boolean isVideo = item.checked;
			// Items with checked set are handled as videos, other items as stills. Stills resolve
			// their thumbnail through the media id when not stereo, or from the image path when
			// stereo.
			if (item.thumbPath == null) {
				if (item.checked) {
					if (item.name == null)
						item.name = BitmapUtil.getVideoIdByPath(context, item.imagePath);
					item.thumbPath = BitmapUtil.getLastVideoThumbnailPath(context, item.name);
				} else if (!isStereo) {
					if (item.name == null)
						item.name = BitmapUtil.getImageIdByPath(context, item.imagePath);
					item.thumbPath = BitmapUtil.getLastImageThumbnailPath(context, item.name);
				} else {
					item.thumbPath = FileUtils.getThumbnailPath(item.imagePath);
				}
			}

			// No thumbnail path was found, so one is built in the background.
			if (item.thumbPath == null) {
				if (isVideo) {
					// Only the first bind of an item starts a task; later binds of the same item
					// just show an image again.
					if (loadingMarks.get(item) == null) {
						loadingMarks.put(item, "aaa");
						// set loading bg
						holder.thumbnail.setImageResource(R.drawable.blank_2d);

						if (item.name == null)
							item.name = BitmapUtil.getVideoIdByPath(context, item.imagePath);
						LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(context, item.name, this);
						task.setTaskList(thumbTasks);
						task.setViews(holder.thumbnail, holder.loadingBar, holder.videoPlayIcon);
						task.execute();
					}
					// Independently of the task, a micro-kind video frame is decoded here and
					// shown at once.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.imagePath,
							MediaStore.Images.Thumbnails.MICRO_KIND);
					holder.thumbnail.setImageBitmap(bitmap);
					holder.videoPlayIcon.setVisibility(View.VISIBLE);
				} else {
					if (loadingMarks.get(item) == null) {
						loadingMarks.put(item, "aaa");
						if (!isStereo) {
							if (item.name == null)
								item.name = BitmapUtil.getImageIdByPath(context, item.imagePath);
							BuildImageThumbNailTask task = new BuildImageThumbNailTask(context, holder.thumbnail,
									item.imagePath, this, item.name, false);
							task.setTaskList(imageTasks);
							task.execute();
						} else {
							BuildImageThumbNailTask task = new BuildImageThumbNailTask(context, holder.thumbnail,
									item.imagePath, this, item.name, true);
							task.setTaskList(imageTasks);
							task.execute();
						}
						// While the task runs, the full image is displayed through the loader.
						imageLoader.displayImage("file://" + item.imagePath, holder.thumbnail, displayOptions);
					} else {
						imageLoader.displayImage("file://" + item.imagePath, holder.thumbnail, displayOptions);
					}
					holder.videoPlayIcon.setVisibility(View.GONE);
				}
			} else if (!(new File(item.thumbPath).exists())) {
				if (isVideo) {
					if (loadingMarks.get(item) == null) {
						loadingMarks.put(item, "aaa");

						// set loading bg
						holder.thumbnail.setImageResource(R.drawable.blank_2d);

						if (item.name == null)
							item.name = BitmapUtil.getVideoIdByPath(context, item.imagePath);
						// The old thumbnail records for this video are deleted before a new one is
						// built.
						BitmapUtil.deleteVideoThumbnails(context, item.name);
						LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(context, item.name, this);
						task.setTaskList(thumbTasks);
						task.setViews(holder.thumbnail, holder.loadingBar, holder.videoPlayIcon);
						task.execute();
					}
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.imagePath,
							MediaStore.Images.Thumbnails.MICRO_KIND);
					holder.thumbnail.setImageBitmap(bitmap);
					holder.videoPlayIcon.setVisibility(View.VISIBLE);
				} else {
					if (loadingMarks.get(item) == null) {
						loadingMarks.put(item, "aaa");
						if (!isStereo) {
							if (item.name == null)
								item.name = BitmapUtil.getImageIdByPath(context, item.imagePath);
							BuildImageThumbNailTask task = new BuildImageThumbNailTask(context, holder.thumbnail,
									item.imagePath, this, item.name, false);
							task.setTaskList(imageTasks);
							task.execute();
						} else {
							item.thumbPath = FileUtils.getThumbnailPath(item.imagePath);
							BuildImageThumbNailTask task = new BuildImageThumbNailTask(context, holder.thumbnail,
									item.imagePath, this, item.name, true);
							task.setTaskList(imageTasks);
							task.execute();
						}
						imageLoader.displayImage("file://" + item.imagePath, holder.thumbnail, displayOptions);
					} else {
						imageLoader.displayImage("file://" + item.imagePath, holder.thumbnail, displayOptions);
					}
					holder.videoPlayIcon.setVisibility(View.GONE);
				}
			} else {
				// A ready thumbnail file exists, so the progress bar is hidden and the loader
				// shows the thumbnail file instead of the source.
				holder.loadingBar.setVisibility(View.GONE);
				if (item.checked) {
					holder.videoPlayIcon.setVisibility(View.VISIBLE);
				} else {
					// read the rotation.
					holder.thumbnail.setRotation(BitmapUtil.getExifRotation(path));
					holder.videoPlayIcon.setVisibility(View.GONE);
				}
				imageLoader.displayImage("file://" + item.thumbPath, holder.thumbnail, displayOptions);
			}
		} else {
			holder.thumbnail.setImageResource(R.drawable.blank_2d);
			holder.videoPlayIcon.setVisibility(View.GONE);
		}

		// A null entry in the list is shown as unselected, like the earlier branch that tolerates
		// it.
		if (item != null && item.selected) {
			holder.gridLayout.setBackgroundResource(R.drawable.shape_galley_imageview);
		} else {
			holder.gridLayout.setBackgroundResource(R.drawable.shape_blank);
		}
		if (item != null && item.selected) {
		}
		// Rebound on every bind because a recycled holder moves to a different position and item.
		bindClickListener(position, holder, list, previewList);
		return view;
	}

	/**
	 * The click listener captures the item, position and holder current at bind time.
	 */
	private void bindClickListener(final int mPosition, final ViewHolder holder, final List list, List imageList) {
		StereoImageItem item = (StereoImageItem) list.get(mPosition);
		holder.gridLayout.setOnClickListener(new ImageItemClickListener(ImageGridAdapter.this, item, imageList,
				mPosition, holder, list));
	}

	/**
	 * Flips item.selected and mirrors the change in BitmapUtil. Selecting appends the item to the
	 * group titled groupName, creating that group if needed, and raises index. Deselecting removes
	 * the item by imagePath, drops emptied groups and lowers index. For example, with two items
	 * selected in group "A", deselecting one leaves "A" with one item and index at 1. Deselecting
	 * the last one removes "A" entirely.
	 */
	void toggleSelection(int position, ViewHolder holder, List<StereoImageItem> list) {
		StereoImageItem item = (StereoImageItem) list.get(position);
		item.selected = !item.selected;
		if (item.selected) {
			holder.gridLayout.setBackgroundResource(R.drawable.shape_galley_imageview);
			boolean existGroup = false;
			for (ImageList group : BitmapUtil.albums) {
				if (group.title.equals(groupName)) {
					existGroup = true;
					group.images.add(item);
					break;
				}
			}
			if (!existGroup) {
				ImageList newGroup = new ImageList();
				newGroup.title = groupName;
				newGroup.images = new ArrayList<StereoImageItem>();
				newGroup.images.add(item);
				BitmapUtil.albums.add(newGroup);
			}
			BitmapUtil.index++;
			if (selectionListener != null) {
				selectionListener.onSelectionChanged(BitmapUtil.index);
			}
		} else if (!item.selected) {
			holder.gridLayout.setBackgroundResource(R.drawable.shape_blank);
			// remove the item from the corresponding album
			for (ImageList group : BitmapUtil.albums) {
				// Items match by imagePath, not identity, and the break removes at most one match
				// per group.
				for (Iterator<StereoImageItem> it = group.images.iterator(); it.hasNext();) {
					StereoImageItem image = it.next();
					if (image.imagePath.equals(item.imagePath)) {
						it.remove();
						break;
					}
				}
			}
			// Iterator.remove lets empty groups be dropped during the loop without a
			// ConcurrentModificationException.
			for (Iterator<ImageList> it = BitmapUtil.albums.iterator(); it.hasNext();) {
				ImageList group = it.next();
				if (group.images.size() == 0) {
					it.remove();
				}
			}
			BitmapUtil.index--;
			if (selectionListener != null) {
				selectionListener.onSelectionChanged(BitmapUtil.index);
			}
		}

	}

	class ViewHolder {
		ImageView thumbnail;
		ImageView videoPlayIcon;
		ProgressBar loadingBar;
		FrameLayout gridLayout;

		private ViewHolder() {
		}
	}

	/**
	 * Receives BitmapUtil.index after each change, which is the running count of selected items.
	 */
	public interface OnSelectionChangedListener {
		void onSelectionChanged(int count);
	}

}
