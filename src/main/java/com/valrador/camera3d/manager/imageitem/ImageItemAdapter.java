/*
 * Grid adapter that shows thumbnails of StereoImageItems, four to a row, and tracks which ones the
 * user selects. getView resolves a thumbnail path for each item and caches it on the item; items
 * whose checked flag is set take the video route. When no thumbnail file exists, it starts one
 * background task per item, guarded by loadingMarks, and shows the original image or a decoded
 * video frame meanwhile. getCount stays capped at maxCount until setLimited(false).
 * toggleSelection keeps the item flag, the static count and path map in BitmapUtil, selectedImages
 * and the selection listener in step. clearTasks cancels pending tasks and resets the marks so
 * thumbnails are requested again.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.album.BuildImageThumbNailTask;
import com.valrador.camera3d.manager.album.LoadVideoThumbnailTask;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DeviceUtil;
import com.valrador.camera3d.util.Logger2;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ImageItemAdapter extends BaseAdapter {
    /**
     * Backing list; getView indexes it directly with the grid position, so positions must stay
     * below getCount.
     */
    List<StereoImageItem> images;
    Activity activity;
    /**
     * Chooses the stereo thumbnail path from FileUtils and the stereo build task here;
     * ImageItemClickListener also reads it to open a stereo preview.
     */
    boolean stereoMode;
    String albumName;

    Logger2 logger = new Logger2(ImageItemAdapter.class);
    /**
     * Screen width in pixels; each grid cell is a quarter of it.
     */
    private int itemSize;
    /**
     * When set and a thumbnail path is known, the path goes to the image loader as is, without
     * checking that the file exists.
     */
    private boolean thumbOnly = false;
    /**
     * Item cap while limited, for example on a 1080x1920 screen the cell is 1080/4 = 270, 1920/270
     * = 7 rows, so 7*4+4 = 32 items.
     */
    private int maxCount;
    // when true, getCount() is capped at maxCount
    private boolean limited;

    // items whose thumbnail task has already been started
    HashMap<StereoImageItem, String> loadingMarks = new HashMap<StereoImageItem, String>();
    /**
     * Handed to each video thumbnail task through setTaskList; clearTasks cancels whatever it
     * holds. The next field does the same for image thumbnail tasks.
     */
    private Vector<LoadVideoThumbnailTask> imageTasks = new Vector<LoadVideoThumbnailTask>();
    private Vector<BuildImageThumbNailTask> thumbTasks = new Vector<BuildImageThumbNailTask>();
    /**
     * Copies of the selected items that hold only path and name; deselection removes entries by
     * matching path.
     */
    public ArrayList<StereoImageItem> selectedImages = new ArrayList<StereoImageItem>();
    /**
     * Told the new BitmapUtil.count after every toggle; may stay null.
     */
    private OnSelectionCountListener selectionListener = null;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    /**
     * Null until setSelectionBar; ImageItemClickListener adds tapped images to it in the
     * special-effect and movie_maker modes.
     */
    ImageSelectionBar selectionBar;
    /**
     * Mode string that ImageItemClickListener compares to decide what a tap on a cell does.
     */
    String activityInfo;

    public ImageItemAdapter(Activity activity, List<StereoImageItem> images, String albumName,
            boolean stereoMode, DisplayImageOptions displayOptions) {
        super();
        this.displayOptions = displayOptions;

        this.images = images;
        this.activity = activity;
        this.stereoMode = stereoMode;
        this.albumName = albumName;
        itemSize = DeviceUtil.getScreenWidth(activity);
        // rows of four items that fit on the screen, plus one extra row
        maxCount = ((DeviceUtil.getScreenHeight(activity) / (itemSize / 4)) * 4 + 4);
        // Starts capped so the first layout binds only about one screen of cells; the scroll
        // listener lifts the cap.
        setLimited(true);
        selectionBar = null;
    }

    /**
     * Same setup as the other constructor, plus the thumbOnly flag.
     */
    public ImageItemAdapter(Activity activity, List<StereoImageItem> images, String albumName,
                            boolean stereoMode, DisplayImageOptions displayOptions, boolean thumbOnly) {
        super();
        this.displayOptions = displayOptions;

        this.images = images;
        this.activity = activity;
        this.stereoMode = stereoMode;
        this.albumName = albumName;
        itemSize = DeviceUtil.getScreenWidth(activity);
        maxCount = ((DeviceUtil.getScreenHeight(activity) / (itemSize / 4)) * 4 + 4);
        setLimited(true);
        selectionBar = null;
        this.thumbOnly = thumbOnly;
    }

    /**
     * True only when the host is an ImageItemActivity in select mode; any other host never enters
     * selection.
     */
    final boolean isSelectable() {
        return (activity instanceof ImageItemActivity) ? ((ImageItemActivity)activity).isSelectMode() : false;
    }

    /**
     * Only replaces the reference; no data-set-changed notification is sent from here.
     */
    public void setImages(List<StereoImageItem> images) {
        this.images = images;
    }

    public void setSelectionBar(ImageSelectionBar selectionBar) {
        this.selectionBar = selectionBar;
    }

    /**
     * Cancels with interruption allowed, then empties both task vectors and loadingMarks, so the
     * next getView starts fresh tasks for items still lacking a thumbnail.
     */
    public void clearTasks() {
        for (LoadVideoThumbnailTask task : imageTasks) {
            task.cancel(true);
        }
        imageTasks.clear();
        for (BuildImageThumbNailTask task : thumbTasks) {
            task.cancel(true);
        }
        thumbTasks.clear();
        loadingMarks.clear();
    }

    @Override
    public int getCount() {

        int size = 0;
        if (images != null) {
            size = images.size();
        }

        if (limited && size > maxCount)
            return maxCount;
        return size;
    }

    public void setLimited(boolean limited1) {
        limited = limited1;
    }

    /**
     * Returns the boxed position, not the item; code that needs the item reads images directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return (long) (position);
    }

    public void onDataChanged() {
    }

    /**
     * Views of one cell, stored as the view's tag so a recycled cell skips the findViewById
     * lookups.
     */
    class ViewHolder {
        FrameLayout itemLayout;
        private ImageView imageView;

        private ImageView videoIcon;
        private ProgressBar progressBar;
    }

    /**
     * Binds one cell in three cases: no thumbnail path, a path whose file is missing, and an
     * existing file. The first two start a task at most once per item and show a placeholder; the
     * third shows the thumbnail.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(activity, R.layout.gallery_grid_image_item, null);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_image_album);
            holder.itemLayout = (FrameLayout) view.findViewById(R.id.item_grid_layout);
            holder.videoIcon = (ImageView) view.findViewById(R.id.iv_video_paly);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.loading);
            // Square cell of itemSize >> 2 pixels, so a width of 1080 gives 270 by 270.
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize >> 2, itemSize >> 2));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final StereoImageItem item = images.get(position);
        // A recycled cell may still carry the EXIF rotation set for an earlier item, so it is
        // reset before binding.
        holder.imageView.setRotation(0);
        String thumbPath = item.thumbPath;
        // Derives the path once and caches it on the item. Videos and normal images look up the
        // media id by path and then the thumbnail by id; stereo images take a path computed from
        // the image path.
        if (thumbPath == null) {
            if (item.checked) {
                if (item.name == null) {
                    item.name = BitmapUtil.getVideoIdByPath(activity, item.imagePath);
                }
                thumbPath = BitmapUtil.getLastVideoThumbnailPath(activity, item.name);
                item.thumbPath = thumbPath;
            } else {
                if (!stereoMode) {
                    if (item.name == null) {
                        item.name = BitmapUtil.getImageIdByPath(activity, item.imagePath);
                    }
                    thumbPath = BitmapUtil.getLastImageThumbnailPath(activity, item.name);
                    item.thumbPath = thumbPath;
                } else {
                    thumbPath = FileUtils.getThumbnailPath(item.imagePath);
                    item.thumbPath = thumbPath;
                }
            }
        }

        File f;
        if (thumbPath == null) {

            if (item.checked) {
                // The mark stops rebinding the same item while scrolling from starting duplicate
                // tasks; the stored string is only a marker.
                if (loadingMarks.get(item) == null) {
                    loadingMarks.put(item, "aaa");
                    if (item.name == null) {
                        item.name = BitmapUtil.getVideoIdByPath(activity, item.imagePath);
                    }
                    LoadVideoThumbnailTask loadImageTask = new LoadVideoThumbnailTask(activity, item.name, this);
                    loadImageTask.setTaskList(imageTasks);
                    loadImageTask.setViews(holder.imageView, holder.progressBar, holder.videoIcon);
                    loadImageTask.execute();
                }
                // Decodes a micro-size frame from the video on the calling thread as a placeholder
                // while the task runs.
                holder.imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.imagePath,
                        Images.Thumbnails.MICRO_KIND));
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                if (loadingMarks.get(item) == null) {
                    loadingMarks.put(item, "aaa");
                    // Normal images give the task the image view to fill; stereo images pass a
                    // null view and true for the last flag.
                    if (stereoMode == false) {// need to build this thumbnail
                        if (item.name == null) {
                            item.name = BitmapUtil.getImageIdByPath(activity, item.imagePath);
                        }
                        BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity, holder.imageView,
                                item.imagePath, this, item.name, false);
                        task.setTaskList(thumbTasks);
                        task.execute();
                    } else {// no need to build thumbnail
                        BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity, null,
                                item.imagePath, this, item.name, true);
                        task.setTaskList(thumbTasks);
                        task.execute();
                    }
                    // Shows the full image through a file URI while the thumbnail is being built,
                    // and again on later binds.
                    imageLoader.displayImage("file://" + item.imagePath, holder.imageView, displayOptions);

                } else {
                    imageLoader.displayImage("file://" + item.imagePath, holder.imageView, displayOptions);
                }
                holder.videoIcon.setVisibility(View.GONE);
            }

        } else {

            if (thumbOnly) {
                imageLoader.displayImage(thumbPath, holder.imageView, displayOptions);
            } else {

                f = new File(thumbPath);
                // A path is known but its file is gone. Videos have their stale thumbnail entries
                // deleted and regenerated, and images are rebuilt.
                if (!f.exists()) {

                    if (item.checked) {
                        if (loadingMarks.get(item) == null) {
                            loadingMarks.put(item, "aaa");
                            holder.imageView.setImageResource(R.drawable.blank_2d);
                            if (item.name == null) {
                                item.name = BitmapUtil.getVideoIdByPath(activity, item.imagePath);
                            }
                            // Old thumbnail records for this video id are removed before the new
                            // load task runs.
                            BitmapUtil.deleteVideoThumbnails(activity, item.name);
                            LoadVideoThumbnailTask loadImageTask = new LoadVideoThumbnailTask(activity,
                                    item.name, this);
                            loadImageTask.setTaskList(imageTasks);
                            loadImageTask.setViews(holder.imageView, holder.progressBar, holder.videoIcon);
                            loadImageTask.execute();
                        }
                        holder.imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.imagePath,
                                Images.Thumbnails.MICRO_KIND));
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (loadingMarks.get(item) == null) {
                            loadingMarks.put(item, "aaa");

                            if (stereoMode == false) {// need to build this thumbnail
                                if (item.name == null) {
                                    item.name = BitmapUtil.getImageIdByPath(activity, item.imagePath);
                                }
                                BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity, null,
                                        item.imagePath, this, item.name, false);
                                task.setTaskList(thumbTasks);
                                task.execute();
                            } else {// no need to build thumbnail
                                // Re-derives the stereo thumbnail path on the item before
                                // rebuilding.
                                item.thumbPath = FileUtils.getThumbnailPath(item.imagePath);
                                BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity, null,
                                        item.imagePath, this, item.name, true);
                                task.setTaskList(thumbTasks);
                                task.execute();

                            }
                            imageLoader.displayImage("file://" + item.imagePath, holder.imageView,
                                    displayOptions);
                        } else {

                            imageLoader.displayImage("file://" + item.imagePath, holder.imageView,
                                    displayOptions);
                        }
                        holder.videoIcon.setVisibility(View.GONE);
                    }

                } else {
                    if (item.checked) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        // Rotates the view by the original image's EXIF rotation; videos keep
                        // rotation 0 from the reset above.
                        holder.imageView.setRotation(BitmapUtil.getExifRotation(item.imagePath));
                        holder.videoIcon.setVisibility(View.GONE);
                    }
                    imageLoader.displayImage("file://" + item.thumbPath, holder.imageView, displayOptions);
                }
            }
        }
        // highlight selected item
        if (item.selected) {
            holder.itemLayout.setBackgroundResource(R.drawable.shape_galley_imageview);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.shape_blank);
        }
        // A new listener on each bind captures the current position, item and holder, so a tap
        // acts on what this cell shows now.
        holder.itemLayout.setOnClickListener(new ImageItemClickListener(this, item, position, holder));
        return view;
    }

    /**
     * Flips item.selected but reads path and name from images.get(position). On select, it bumps
     * the shared count, records path to name, and stores a copy; on deselect, it reverses all
     * three. For example, selecting two items and deselecting one leaves the count at 1.
     */
    final void toggleSelection(int position, StereoImageItem item, ViewHolder holder) {
        StereoImageItem image = images.get(position);
        item.selected = !item.selected;

        if (item.selected) {
            holder.itemLayout.setBackgroundResource(R.drawable.shape_galley_imageview);
            BitmapUtil.count++;
            // Shared map keyed by image path; the value is the item's name, which may still be
            // null.
            BitmapUtil.fileTypes.put(image.imagePath, image.name);

            final StereoImageItem sitem = new StereoImageItem();
            sitem.imagePath = image.imagePath;
            sitem.name = image.name;
            if (selectedImages == null)
                selectedImages = new ArrayList<StereoImageItem>();
            selectedImages.add(sitem);

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(BitmapUtil.count);
            }
        } else if (!item.selected) {
            holder.itemLayout.setBackgroundResource(R.drawable.shape_blank);
            BitmapUtil.count--;
            BitmapUtil.fileTypes.remove(image.imagePath);

            // Removes every copy whose path equals this item's path.
            if (selectedImages != null) {
                for (int i = 0; i < selectedImages.size(); ++i) {
                    if (selectedImages.get(i).imagePath.equals(image.imagePath)) {
                        selectedImages.remove(i);
                    }
                }
            }

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(BitmapUtil.count);
            }
        }
    }

    public void setSelectionListener(OnSelectionCountListener listener) {
        this.selectionListener = listener;
    }

    public interface OnSelectionCountListener {
        public void onSelectionChanged(int count);
    }

    public void setActivityInfo(String info) {
        activityInfo = info;
    }

    /**
     * Rounds half up: 9 dp at density 1.5 gives 13.5 + 0.5 = 14 px.
     */
    private int dpToPx(float dpValue) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return (int) (dpValue * dm.density + 0.5f);
    }

    /**
     * 100 px at density 3 gives 33.3 + 0.5, truncated to 33 dp.
     */
    private int pxToDp(float pxValue) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return (int) (pxValue / dm.density + 0.5f);
    }
}
