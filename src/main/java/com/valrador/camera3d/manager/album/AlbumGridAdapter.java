/*
 * Binds a grid of media albums for an Android AdapterView. Depending on DisplayMode, it shows one
 * stereo (3D) cell built from the first entry of stereoAlbums, the ordinary album cells from
 * albums, or both with the stereo cell first. Each cell shows the first item of its group: a
 * cached thumbnail file is displayed through Universal Image Loader when it exists, otherwise a
 * background thumbnail task is started once per item (tracked in loadMarks) and an interim picture
 * is shown meanwhile. Tasks are registered in shared Vector lists, and cancelTasks walks the video
 * list. Selection-mode state is read from the hosting ImageAlbumActivity on every bind.
 */
package com.valrador.camera3d.manager.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.model.AlbumGroup;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.Logger2;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Adapter positions map straight to rows: getItem and getItemId both return the position itself,
 * so the album behind a cell is found by indexing albums, allowing for the stereo cell offset in
 * START_3D_AND_2D mode.
 */
public class AlbumGridAdapter extends BaseAdapter {
	Logger2                               logger           = new Logger2(AlbumGridAdapter.class);

	/**
	 * Video thumbnail tasks are handed this list through setTaskList, and cancelTasks cancels
	 * everything in it. Vector makes each list operation synchronized.
	 */
	private Vector<LoadVideoThumbnailTask> runningVideoTasks = new Vector<LoadVideoThumbnailTask>();
	/**
	 * Receives image thumbnail tasks through setTaskList, the same way the video list does.
	 */
	private Vector<BuildImageThumbNailTask> runningImageTasks = new Vector<BuildImageThumbNailTask>();

	/**
	 * getCount reads the size of this list directly, so it must be non-null before the grid asks
	 * for a count.
	 */
	private List<AlbumGroup>                                   albums;
	/**
	 * Only the first group, and that group's first item, is shown. A null or empty list makes the
	 * stereo cell show the blank 3D image with a count of 0.
	 */
	private List<AlbumGroup>                                   stereoAlbums;
	private Activity                                      activity;
	private DisplayMode                                   displayMode;
	private MediaAlbumLoader                              albumScanner;

	private ImageLoader                                   imageLoader;

	/**
	 * Marks each item for which a thumbnail task has already been started; any non-null value
	 * counts as a mark. Nothing in this class removes a mark, so repeated binds of items that are
	 * equal as HashMap keys start at most one task per adapter.
	 */
	HashMap<StereoImageItem, String>                              loadMarks        = new HashMap<StereoImageItem, String>();

	/**
	 * display option is used for normal image grid display
	 */
	private DisplayImageOptions                           displayOptions;

	private ImageLoadingListener                          loadingListener;

	/**
	 * Acts only when loading completes, showing or hiding its ImageView according to the visible
	 * flag given at construction. A failure is only logged.
	 */
	public static class ThumbnailLoadingListener implements ImageLoadingListener {

		private final ProgressBar progressBar;
		private final ImageView   imageView;
		private boolean           visible;
		private Context           context;

		public ThumbnailLoadingListener(Context context, ProgressBar progressBar, ImageView iv, boolean visible) {
			this.progressBar = progressBar;
			this.imageView = iv;
			this.visible = visible;
			this.context = context;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.d("ImageLoader", "onLoadingFailed imageUri is" + imageUri);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (imageView != null) {
				if (visible) {
					imageView.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

	}

	public AlbumGridAdapter(Activity act, List<AlbumGroup> imageList, DisplayMode dispMode) {

		this.activity = act;
		this.albums = imageList;
		this.displayMode = dispMode;
		albumScanner = new MediaAlbumLoader(act);
		imageLoader = ImageLoader.getInstance();
		// These options are shared by every displayImage call in the adapter. The same placeholder
		// covers loading, an empty URI and failure. Bitmaps are cached in memory only, EXIF
		// orientation is applied, and RGB_565 stores 2 bytes per pixel instead of 4.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_game_image)
				.showImageForEmptyUri(R.drawable.default_game_image).showImageOnFail(R.drawable.default_game_image)
				.cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Replaces only the list reference; the grid redraws from it once the adapter reports a data
	 * change.
	 */
	public void setAlbums(List<AlbumGroup> albumList) {
		this.albums = albumList;
	}

	public void setStereoAlbums(List<AlbumGroup> stereoList) {
		this.stereoAlbums = stereoList;
	}

	public List<AlbumGroup> getStereoAlbums() {
		return stereoAlbums;
	}

	/**
	 * Cancels each running video thumbnail task with interruption allowed, then empties the list.
	 * loadMarks is left as it is, so items that are already marked do not get a new task on a
	 * later bind.
	 */
	public void cancelTasks() {
		for (LoadVideoThumbnailTask task : runningVideoTasks) {
			task.cancel(true);
		}
		runningVideoTasks.clear();
	}

	/**
	 * Example with 4 albums: START_2D gives 4, START_3D_AND_2D gives 5 (the stereo cell plus the
	 * albums), and START_3D gives 1 whatever the album count. A null mode falls to the last branch
	 * and gives 0.
	 */
	@Override
	public int getCount() {

		int count = 0;
		if (albums.size() != 0) {
			count = albums.size();
		}

		if (displayMode == DisplayMode.START_2D) {
			// do nothing
		} else if (displayMode == DisplayMode.START_3D_AND_2D) {
			count += 1;
		} else if (displayMode == DisplayMode.START_3D) {
			count = 1;
		} else {
			count = 0;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * In START_3D_AND_2D the stereo cell takes position 0 and album cells shift down by one, so
	 * position 3 binds albums.get(2). Stereo cells are inflated fresh on every call and carry no
	 * tag, which is why bindAlbumView rejects a recycled view that has no ViewHolder tag. A null
	 * mode returns null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		if (displayMode == DisplayMode.START_2D) {
			view = bindAlbumView(position, convertView);
		} else if (displayMode == DisplayMode.START_3D_AND_2D) {
			if (position == 0) {
				view = createStereoView();
			} else {
				view = bindAlbumView(position - 1, convertView);
			}
		} else if (displayMode == DisplayMode.START_3D) {
			view = createStereoView();
		}

		return view;
	}

	/**
	 * Fills the stereo cell from the first item of the first stereo group. The code treats a
	 * checked item as a video and any other item as an image. A missing thumbPath is resolved
	 * first and stored back on the item, so later binds skip the lookup.
	 */
	public void bindStereoAlbumCover(ImageView coverView, TextView countText, ImageView videoView,
			ProgressBar loadingBar) {
		AlbumGroup ig;
		StereoImageItem item;
		if (stereoAlbums != null && stereoAlbums.size() != 0) {
			ig = stereoAlbums.get(0);
			item = ig.items.get(0);
			
			countText.setText(ig.selectedIndex + "");

			if (item.thumbPath == null) {
				if (!item.checked) {
					item.thumbPath = FileUtils.getThumbnailPath(item.imagePath);
				} else {
					// The video id is resolved from the path once and kept in item.name, because
					// both the thumbnail lookup and the video task take that id.
					if(item.name ==null){
						item.name = BitmapUtil.getVideoIdByPath(activity, item.imagePath);
				    }
					item.thumbPath = BitmapUtil.getLastVideoThumbnailPath(activity, item.name);
				}
			}
			
			// There is still no thumbnail, so a background task is started once per item, and an
			// interim picture is shown meanwhile so the cell is not left empty.
			if (item.thumbPath == null) {
				if (item.checked) {
			
					if (loadMarks.get(item) == null) {
						loadMarks.put(item, "aaa");
						videoView.setVisibility(View.VISIBLE);
						LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(activity, item.name, this);
						task.setTaskList(runningVideoTasks);
						task.setViews(coverView, loadingBar, videoView);
						task.execute();
					}
					// Decodes a micro video thumbnail synchronously on every bind, whether or not
					// the task was just started.
					coverView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.imagePath,
							MediaStore.Images.Thumbnails.MICRO_KIND));
					videoView.setVisibility(View.VISIBLE);
				} else {// not video
					if (loadMarks.get(item) == null) {
						loadMarks.put(item, "aaa");
						BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity, coverView, item.imagePath, this, item.name,true);
						task.setTaskList(runningImageTasks);
						task.execute();
						// The full image is shown through the image loader until a thumbnail
						// exists. Both branches display it; only starting the task depends on the
						// mark.
						String url = "file://" + item.imagePath;
						imageLoader.displayImage(url, coverView, displayOptions);
					} else {
						String url = "file://" + item.imagePath;
						imageLoader.displayImage(url, coverView, displayOptions);
					}
					videoView.setVisibility(View.GONE);
				}
			} else {
				// A stored path can name a file that no longer exists. In that case the thumbnail
				// is rebuilt as in the missing-path case, except that the image branch shows no
				// interim picture.
				File thumb = new File(item.thumbPath);
				if (thumb.exists()) {
					String url = "file://" + item.thumbPath;
					imageLoader.displayImage(url, coverView, displayOptions);
				} else {
					if (item.checked) {
						if (loadMarks.get(item) == null) {
							loadMarks.put(item, "aaa");
							videoView.setVisibility(View.VISIBLE);
							LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(activity, item.name, this);
							task.setTaskList(runningVideoTasks);
							task.setViews(coverView, loadingBar, videoView);
							task.execute();
						}
						coverView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.imagePath, MediaStore.Images.Thumbnails.MICRO_KIND));
						videoView.setVisibility(View.VISIBLE);
						coverView.invalidate();

					} else {// not video
						if (loadMarks.get(item) == null) {
							loadMarks.put(item, "aaa");
							BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity, coverView, item.imagePath, this, item.name,true);
							task.setTaskList(runningImageTasks);
							task.execute();
						}
						videoView.setVisibility(View.GONE);
					}
				}

				// Runs after both branches and sets the video icon from checked, overriding any
				// visibility set above.
				if (item.checked) {
					videoView.setVisibility(View.VISIBLE);
				} else {
					videoView.setVisibility(View.GONE);
				}
			}
		} else {
			coverView.setImageResource(R.drawable.blank_3d);
			countText.setText("0");
			videoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new stereo cell each time, with no view recycling. In selection mode the arrow is
	 * hidden, and the selection circle is filled when the activity's current path is the literal
	 * "__3D__". Outside selection mode the circle layout is hidden and the arrow is shown. Hosts
	 * other than ImageAlbumActivity leave these views as inflated.
	 */
	private View createStereoView() {
		View view = View.inflate(activity, R.layout.gallery_list_stereo_album_item, null);
		TextView countText = (TextView) view.findViewById(R.id.tv_image_stereo_count);
		ImageView coverImage = (ImageView) view.findViewById(R.id.iv_image_stereo_album);
		ImageView videoIcon = (ImageView) view.findViewById(R.id.iv_video_paly);
		ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.loading);
		ImageView selimage = (ImageView) view.findViewById(R.id.album_rt);
		ImageView arrowImage = (ImageView)view.findViewById(R.id.iv_arrow);
		LinearLayout selectLayout = (LinearLayout )view.findViewById(R.id.album_rt_ly);
		
		if(this.activity instanceof ImageAlbumActivity){
			ImageAlbumActivity imageAlbum = (ImageAlbumActivity)this.activity;
			if(imageAlbum.isSelectionMode()){
				selectLayout.setVisibility(View.VISIBLE);
				arrowImage.setVisibility(View.GONE);
				if(((ImageAlbumActivity)this.activity).getCurrentPath() != null
						&&((ImageAlbumActivity)this.activity).getCurrentPath().equals("__3D__")){
					selimage.setImageResource(R.drawable.icon_circle_slelected);
				}else{
					selimage.setImageResource(R.drawable.icon_circle_empty);
				}
			}else{
				selectLayout.setVisibility(View.GONE);
				arrowImage.setVisibility(View.VISIBLE);
			}
		}
		
		bindStereoAlbumCover(coverImage, countText, videoIcon, loadingBar);

		return view;
	}

	public enum DisplayMode {
		START_3D, START_2D, START_3D_AND_2D,
	}

	/**
	 * Binds one album cell, reusing convertView only when it carries a ViewHolder tag. The cover
	 * comes from the group's first item and follows the same thumbnail rules as the stereo cell,
	 * except that thumbnail paths are looked up by id.
	 */
	private View bindAlbumView(int position, View convertView) {

		ViewHolder viewHolder;
		AlbumGroup imageList = albums.get(position);

		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.gallery_list_album_item, null);
			viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.iv_image_album);
			viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video_paly);
			viewHolder.bucketNameText = (TextView) convertView.findViewById(R.id.tv_bucket_name);
			viewHolder.imageCountText = (TextView) convertView.findViewById(R.id.tv_image_count);
			viewHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.loading);
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.album_rt);
			viewHolder.selectLayout = (LinearLayout )convertView.findViewById(R.id.album_rt_ly);
			viewHolder.arrowIcon = (ImageView)convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset first, because a recycled view may keep the EXIF rotation set for a previous
		// album's cover.
		viewHolder.coverImage.setRotation(0);
		if (imageList.items != null && imageList.items.size() > 0) {
			// The count shows selectedIndex, which loadBuckets increments once per non-.jps image
			// of the bucket. The title shows cover, which loadBuckets fills with the bucket
			// display name.
			viewHolder.imageCountText.setText(String.valueOf(imageList.selectedIndex));
			viewHolder.bucketNameText.setText(imageList.cover);
			
			if(activity instanceof ImageAlbumActivity){
				ImageAlbumActivity imageAlbum = (ImageAlbumActivity)activity;
					if(imageAlbum.isSelectionMode()){
						viewHolder.selectLayout.setVisibility(View.VISIBLE);
						// An album is marked selected when its name, which is the bucket id for
						// groups built by loadBuckets, equals the activity's current path.
						if(((ImageAlbumActivity)this.activity).getCurrentPath() != null
								&&imageList.name.equals(((ImageAlbumActivity)this.activity).getCurrentPath())){
							viewHolder.selectIcon.setImageResource(R.drawable.icon_circle_slelected);
						}else{
							viewHolder.selectIcon.setImageResource(R.drawable.icon_circle_empty);
						}
						viewHolder.arrowIcon.setVisibility(View.GONE);
					}else{
						viewHolder.selectLayout.setVisibility(View.GONE);
						viewHolder.arrowIcon.setVisibility(View.VISIBLE);
					}
			}
			String url = imageList.items.get(0).imagePath;

			boolean checked = imageList.items.get(0).checked;
			StereoImageItem item = imageList.items.get(0);

			if (imageList.items.get(0).thumbPath == null) {
				// Both lookups are keyed by item.name, which holds the MediaStore id when the item
				// came from loadBuckets.
				if (checked) {
					imageList.items.get(0).thumbPath = BitmapUtil.getLastVideoThumbnailPath(activity, item.name);
				} else {
					imageList.items.get(0).thumbPath = BitmapUtil.getLastImageThumbnailPath(activity, item.name);
				}
			}
			// The lookup left no path, so one task is started per item and an interim picture is
			// shown. For a video, the blank image is set first and the synchronous micro thumbnail
			// then replaces it.
			if (imageList.items.get(0).thumbPath == null) {
				if (checked) {
					if (loadMarks.get(item) == null) {
						loadMarks.put(item, "aaa");
						viewHolder.coverImage.setImageResource(R.drawable.blank_2d);
						LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(activity, item.name, this);
						task.setTaskList(runningVideoTasks);
						task.setViews(viewHolder.coverImage, viewHolder.loadingBar, viewHolder.videoIcon);
						task.execute();
					}
					viewHolder.coverImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(url,
							MediaStore.Images.Thumbnails.MICRO_KIND));
					viewHolder.videoIcon.setVisibility(View.VISIBLE);
				} else {// not video
					if (loadMarks.get(item) == null) {
						loadMarks.put(item, "aaa");
						// The image task needs the MediaStore id, so it is resolved from the path
						// when the item has no id yet.
						if(item.name == null){
							item.name = BitmapUtil.getImageIdByPath(activity, item.imagePath);
						}
						BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity, viewHolder.coverImage, item.imagePath, this, item.name,false);
						task.setTaskList(runningImageTasks);
						task.execute();
						String uri = "file://" + url;
						imageLoader.displayImage(uri, viewHolder.coverImage, displayOptions);
					} else {
						String uri = "file://" + url;
						imageLoader.displayImage(uri, viewHolder.coverImage, displayOptions);
					}
					viewHolder.videoIcon.setVisibility(View.GONE);
				}
			} else {
				File thumb = new File(imageList.items.get(0).thumbPath);
				// The thumbnail file is present, so the progress bar is hidden and the thumbnail
				// file is loaded instead of the full image.
				if (thumb.exists()) {
					viewHolder.loadingBar.setVisibility(View.GONE);
					if (imageList.items.get(0).checked) {
						viewHolder.videoIcon.setVisibility(View.VISIBLE);
					} else {
						// The rotation is read from the original image's EXIF data, not from the
						// thumbnail file.
						viewHolder.coverImage.setRotation(BitmapUtil.getExifRotation(url));
						viewHolder.videoIcon.setVisibility(View.GONE);
					}

					String uri = "file://" + imageList.items.get(0).thumbPath;

					imageLoader.displayImage(uri, viewHolder.coverImage, displayOptions);

				} else {
					if (imageList.items.get(0).checked) {
						if (loadMarks.get(item) == null) {
							loadMarks.put(item, "aaa");
							viewHolder.loadingBar.setVisibility(View.VISIBLE);
							viewHolder.coverImage.setImageResource(R.drawable.blank_2d);
							// Stale video thumbnail: the entries for this id are deleted before
							// the task rebuilds them. This happens only on the first attempt for
							// the item.
							BitmapUtil.deleteVideoThumbnails(activity, item.name);
							LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(activity, item.name, this);
							task.setTaskList(runningVideoTasks);
							task.setViews(viewHolder.coverImage, viewHolder.loadingBar, viewHolder.videoIcon);
							task.execute();
						}
						viewHolder.coverImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(url,
								MediaStore.Images.Thumbnails.MICRO_KIND));
						viewHolder.videoIcon.setVisibility(View.VISIBLE);

					} else {// not video

						if (loadMarks.get(item) == null) {
							loadMarks.put(item, "aaa");
							if(item.name == null){
								item.name = BitmapUtil.getImageIdByPath(activity, item.imagePath);
							}
							BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity, viewHolder.coverImage, item.imagePath, this, item.name,false);
							task.setTaskList(runningImageTasks);
							task.execute();
							String uri = "file://" + url;
							imageLoader.displayImage(uri, viewHolder.coverImage, displayOptions);
						} else {
							String uri = "file://" + url;
							imageLoader.displayImage(uri, viewHolder.coverImage, displayOptions);
						}

						viewHolder.videoIcon.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// An empty or null item list gets the blank 2D cover and no video icon.
			viewHolder.coverImage.setImageResource(R.drawable.blank_2d);
			viewHolder.videoIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one album cell. It is stored as the cell's tag, so
	 * recycled cells skip findViewById.
	 */
	class ViewHolder {
		private ImageView   coverImage;
		private ImageView   videoIcon;
		private TextView    bucketNameText;
		private TextView    imageCountText;
		private ProgressBar loadingBar;
		ImageView					selectIcon;
		private LinearLayout selectLayout;
		private ImageView arrowIcon;
	}

}
