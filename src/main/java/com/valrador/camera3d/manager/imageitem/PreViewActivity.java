/*
 * Shows a swipeable full-screen preview of local images and videos taken from the intent, or from
 * BitmapUtil.items when the intent has none. In StereoImageItem, checked marks a video: videos get
 * thumbnails, a play button and MediaStore video deletion, while images are loaded whole. Tapping
 * a page toggles the controls, which offer back, delete (after a ConfirmDialog), share and, for
 * images only, edit. In album mode a page listener also keeps each item's selected flag in step
 * with BitmapUtil.count and BitmapUtil.fileTypes. Page listeners keep currentPosition up to date,
 * and the buttons act on it. returningFromExternal and pendingFinish decide whether onResume
 * finishes the activity.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.album.EmptyView;
import com.valrador.camera3d.manager.album.LoadVideoThumbnailTask;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class PreViewActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Built with a FlagHandler in onCreate; its observers are unregistered in onPause only when
	 * the activity is finishing.
	 */
	private MediaObserver serviceBinder;
	/**
	 * Reset to false in onCreate. When it is true, the next resume that is not a return from
	 * another screen finishes the activity.
	 */
	boolean pendingFinish;
	PreviewPagerAdapter pagerAdapter;
	private boolean fromAlbum;
	private String albumName;
	private ViewPager viewPager;
	private List<View> pageViews = null;
	public static final int DEFAULT_FLAG = 0;
	/**
	 * Written by the page listeners' onPageScrolled. Read by share, edit, play and the file check
	 * in onResume.
	 */
	int currentPosition = 0;
	/**
	 * Set when another activity is launched or the screen turns off or locks. The next onResume
	 * consumes it once, so a pending finish waits until a later resume.
	 */
	private boolean returningFromExternal = false;
	/**
	 * Lets onResume skip the call that follows onCreate, since the pager was just set up there.
	 */
	private boolean firstResume = true;
	private ImageView backButton, selectedIcon, unselectedIcon, deleteButton,
			shareButton, editButton;
	private EmptyView emptyView;
	private FrameLayout selectContainer;
	/**
	 * A key's presence means a thumbnail task has already started for that item; the stored value
	 * is never read. The map is cleared in onPause, so pages rebuilt after a resume can start
	 * tasks again.
	 */
	HashMap<StereoImageItem, String> loadingMarks = new HashMap<StereoImageItem, String>();
	/**
	 * Given to each LoadVideoThumbnailTask through setTaskList, and every task in it is cancelled
	 * in onPause.
	 */
	private Vector<LoadVideoThumbnailTask> runningTasks = new Vector<LoadVideoThumbnailTask>();

	ArrayList<StereoImageItem> mediaList = null;
	private LinearLayout shareContainer = null;
	private LinearLayout optionContainer = null;
	private boolean controlsHidden = true;

	Handler handler = new FullToastHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content view is set, or the window rejects the feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_preview);

		// An unchecked cast of the serializable extra. When it is absent, the shared static
		// BitmapUtil.items list is previewed instead.
		mediaList = (ArrayList<StereoImageItem>) getIntent().getSerializableExtra("imagelist");
		if (mediaList == null) {
			mediaList = BitmapUtil.items;
		}
		albumName = getIntent().getStringExtra("albume_name");
		int position = getIntent().getIntExtra("position", 0);
		boolean isSelected = getIntent().getBooleanExtra("selected", false);
		fromAlbum = getIntent().getBooleanExtra("album", false);

		emptyView = (EmptyView) findViewById(R.id.rl_empty_tip);
		emptyView.setEmptyText(R.string.no_info).setEmptyIconResource(
				R.drawable.ic_failed);
		// Shows the loading state until the adapter is bound. It then switches to Gone, or to
		// Empty when there is no list.
		emptyView.setViewState(EmptyView.ViewState.Loading);
		emptyView.setEmptyIconTopMargin(this, 110f);
		
		shareContainer = (LinearLayout) findViewById(R.id.share_container);
		shareContainer.setVisibility(View.GONE);

		optionContainer = (LinearLayout) findViewById(R.id.option_container);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		backButton = (ImageView) findViewById(R.id.iv_preview_back);
		backButton.setOnClickListener(this);
		selectContainer = (FrameLayout) findViewById(R.id.fly_choose_select);
		selectedIcon = (ImageView) findViewById(R.id.iv_preview_isselect);
		unselectedIcon = (ImageView) findViewById(R.id.iv_preview_noselect);
		deleteButton = (ImageView) findViewById(R.id.single_delete);
		deleteButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.single_share);
		shareButton.setOnClickListener(this);
		editButton = (ImageView) findViewById(R.id.single_editor);
		editButton.setOnClickListener(this);

		// Controls start hidden; the first tap on an image shows them.
		hideControls();
		// The selection widgets only make sense in album mode, so they are hidden otherwise.
		if (!fromAlbum) {
			selectContainer.setVisibility(View.GONE);
			selectedIcon.setVisibility(View.GONE);
			unselectedIcon.setVisibility(View.GONE);
		}

		if (mediaList != null) {
			setSelectedIcon(isSelected);
			pagerAdapter = new PreviewPagerAdapter(mediaList);
			viewPager.setAdapter(pagerAdapter);
			// Album mode uses the listener that also tracks selection; other modes only track
			// position and the edit button.
			if (fromAlbum) {
				viewPager.setOnPageChangeListener(new SelectPageListener());
			} else {
				viewPager.setOnPageChangeListener(new VideoPageListener());
			}
			viewPager.setCurrentItem(position);
			emptyView.setViewState(EmptyView.ViewState.Gone);
		} else {
			emptyView.setViewState(EmptyView.ViewState.Empty);
		}
		serviceBinder = new MediaObserver(this, new FlagHandler(this));
		pendingFinish = false;
	}

	protected void onPause() {
		super.onPause();
		// Cancels thumbnail work that would otherwise write into views the pager may tear down on
		// resume.
		for (LoadVideoThumbnailTask loadTask : runningTasks) {
			loadTask.cancel(true);
		}
		runningTasks.clear();
		loadingMarks.clear();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeyguardLock = km.inKeyguardRestrictedInputMode();
		// 判断屏幕是否关闭
		if (!pm.isScreenOn() || isKeyguardLock) {
			returningFromExternal = true;
		}
		// Global cleanup runs only when leaving for good, not on every pause.
		if (isFinishing()) {
			serviceBinder.unregisterObservers();
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void destroyActivity() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the resume right after onCreate, where the pager was just bound.
		if (firstResume) {
			firstResume = false;
			return;
		}
		if (pagerAdapter != null) {
			// Since getItemPosition returns POSITION_NONE, this rebuilds every page and reloads
			// images that may have changed elsewhere.
			pagerAdapter.notifyDataSetChanged();
		}
		// If the file for the current page was removed while the activity was away, the preview
		// closes.
		if (mediaList != null && !new File(mediaList.get(currentPosition).imagePath).exists()) {
			finish();
		}
		// Consumes the flag once, so only a resume that is not a return from another screen can
		// honour pendingFinish.
		if (returningFromExternal) {
			returningFromExternal = false;
		} else if (pendingFinish) {
			finish();
		}
	}

	private void setSelectedIcon(boolean isSelected) {
		if (isSelected) {
			selectedIcon.setVisibility(View.VISIBLE);
			unselectedIcon.setVisibility(View.GONE);
		} else {
			selectedIcon.setVisibility(View.GONE);
			unselectedIcon.setVisibility(View.VISIBLE);
		}
	}

	private void exitPreview() {
		finish();
	}

	
	private void hideControls() {
		controlsHidden = true;
		// INVISIBLE rather than GONE keeps the layout's space, so the pages do not shift when the
		// controls appear.
		optionContainer.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.INVISIBLE);
	}

	private void toggleControls() {
		if (controlsHidden) {
			optionContainer.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			controlsHidden = false;
		} else {
			hideControls();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_preview_back:
			if (fromAlbum) {
				exitPreview();
			} else {
				finish();
			}
			break;
		case R.id.single_delete:
			ConfirmDialog deleteDialog = new ConfirmDialog(this);
			deleteDialog.show(new PreViewDialogCancel(this, deleteDialog),
					new PreViewDialogConfirm(this, deleteDialog));
			break;
		case R.id.single_share:
			// Sends a one-element list of file URIs to the share screen. mediatype is 0 for images
			// and 1 for videos, following the checked flag.
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			String picpath = mediaList.get(currentPosition).imagePath;
			Uri shareUri = Uri.fromFile(new File(picpath));
			uriList.add(shareUri);
			if (!uriList.isEmpty()) {
				Intent intent = new Intent(this, GalleryShareActivity.class);
				intent.putExtra("urilist", uriList);
				if (!mediaList.get(currentPosition).checked) {
					intent.putExtra("mediatype", 0);
				} else {
					intent.putExtra("mediatype", 1);
				}
				this.startActivity(intent);
				returningFromExternal = true;
			}
			break;
		case R.id.single_editor:
			// Editing is offered only for images; for videos the tap does nothing.
			if (!mediaList.get(currentPosition).checked) {
				String path = mediaList.get(currentPosition).imagePath;
				Intent intent = new Intent(this, PhotoEditorActivity.class);
				intent.putExtra("PIC_PATH", path);
				returningFromExternal = true;
				this.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Resolves the item's MediaStore _id from its path when name is empty. It deletes the row from
	 * the image or video table depending on checked, and for videos also removes the cached
	 * thumbnail file. The file itself is deleted last if it still exists. mediaList and the pager
	 * are not changed here.
	 */
	void deleteItem(StereoImageItem stItem) {
		File file = new File(stItem.imagePath);
		Uri fileUri = Uri.fromFile(file);

		if (!stItem.checked) {
			if (stItem.name == null) {
				stItem.name = BitmapUtil.getImageIdByPath(this, stItem.imagePath);
			}
			if (stItem.name != null) {
				Uri deleteFileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				this.getContentResolver().delete(deleteFileUri, "_id=?", new String[] { stItem.name });
			}
		} else {
			if (stItem.name == null) {
				stItem.name = BitmapUtil.getVideoIdByPath(this, stItem.imagePath);
			}
			if (stItem.name != null) {
				Uri deleteFileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				this.getContentResolver().delete(deleteFileUri, "_id=?", new String[] { stItem.name });
				BitmapUtil.deleteVideoThumbnailFile(this, stItem.name);
			}
		}

		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Reads only the first row at uri. It returns an item holding _id as name, DATE_TAKEN as
	 * timestamp and DATA as path only when that row's bucket name equals albumName. Otherwise, and
	 * when albumName is null, it returns null. For example, albumName "Camera" against a row in
	 * bucket "Camera" yields an item, and a row in "Screenshots" yields null. The finally block
	 * closes the cursor on every return path.
	 */
	public static StereoImageItem queryItem(Context context, Uri uri, String
	albumName) {
		
		StereoImageItem stItem = null;
		if (albumName == null) return stItem;
		Cursor cursor = null;
		try {
			String[] projection = new String[] { ImageColumns._ID,
					ImageColumns.DATA, ImageColumns.BUCKET_DISPLAY_NAME,ImageColumns.DATE_TAKEN };

			cursor = context.getContentResolver().query(uri, projection,
					null, null, null);

			if (cursor == null || cursor.getCount() == 0) {
				return stItem;
			}
			cursor.moveToFirst();
			int id_index = cursor.getColumnIndexOrThrow(ImageColumns._ID);
			int data_index = cursor.getColumnIndexOrThrow(ImageColumns.DATA);
			int time_index = cursor.getColumnIndexOrThrow(ImageColumns.DATE_TAKEN);
			int album_index = cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);

			String id = cursor.getString(id_index);
			String data = cursor.getString(data_index);
			long time = cursor.getLong(time_index);
			String album = cursor.getString(album_index);

			String album_name = albumName;
			// A null bucket name in the row simply does not match.
			if (album_name.equals(album)) {
				stItem = new StereoImageItem();
				stItem.name = id;
				stItem.timestamp = time;
				stItem.imagePath = data;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stItem;
	}
	class PreviewPagerAdapter extends PagerAdapter implements View.OnClickListener {
		private ImageLoader imageLoader;
		private DisplayImageOptions displayOptions;
		List<StereoImageItem> items;

		public PreviewPagerAdapter(List<StereoImageItem> items) {
			super();
			this.items = items;
			imageLoader = ImageLoader.getInstance();
			// Unlike the cloud adapter, no loading placeholder is set, so resetViewBeforeLoading
			// leaves the view blank until the image arrives.
			displayOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_game_image)
					.showImageOnFail(R.drawable.default_game_image)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.cacheInMemory(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent, then added to the container at the end of this method.
			View view = LayoutInflater.from(
					PreViewActivity.this.getApplicationContext()).inflate(
					R.layout.viewpager_item, null);

			ImageView iv_viewpager_item = (ImageView) view
					.findViewById(R.id.iv_viewpager_item);
			ImageView iv_video_paly = (ImageView) view
					.findViewById(R.id.iv_video_paly);
			ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
			StereoImageItem item = mediaList.get(position);
			// A video with an existing thumbnail file shows that thumbnail with the play icon. A
			// video whose thumbnail file is gone clears stale thumbnails and starts a task once. A
			// video with no known thumbnail tries MediaStore and then falls back to a task. Images
			// always load their full file.
			if (item.thumbPath != null) {
				if (new File(item.thumbPath).exists()) {
					if (item.checked) {
						imageLoader.displayImage("file://"
								+ mediaList.get(position).thumbPath,
								iv_viewpager_item, displayOptions);
						iv_video_paly.setVisibility(View.VISIBLE);
					} else {
						imageLoader.displayImage(
								"file://" + mediaList.get(position).imagePath,
								iv_viewpager_item, displayOptions);
						iv_video_paly.setVisibility(View.GONE);
					}
				} else {
					if (item.checked) {
						String mark = loadingMarks.get(item);
						if (mark == null) {
							// The mark is set before the task starts, so rebuilding this page
							// before the task ends does not start a second one.
							loadingMarks.put(item, "aaa");
							iv_viewpager_item.setImageResource(R.drawable.blank_2d);							
							BitmapUtil.deleteVideoThumbnails(PreViewActivity.this, item.name);
							LoadVideoThumbnailTask loadTask = new LoadVideoThumbnailTask(
									PreViewActivity.this, item.name, null);
							loadTask.setViews(iv_viewpager_item, loading, iv_video_paly);
							loadTask.setTaskList(runningTasks);
							loadTask.execute();
						}
					} else {
						imageLoader.displayImage(
								"file://" + mediaList.get(position).imagePath,
								iv_viewpager_item, displayOptions);
						iv_video_paly.setVisibility(View.GONE);
					}
				}
			} else {
				if (mediaList.get(position).checked) {
					if (item.name == null) {
						item.name = BitmapUtil.getVideoIdByPath(PreViewActivity.this, item.imagePath);
					}
					// Looks up the latest MediaStore thumbnail for the video's _id, which is
					// resolved from the path if needed, and stores the path on the item for later
					// rebuilds.
					item.thumbPath = BitmapUtil.getLastVideoThumbnailPath(
							PreViewActivity.this, item.name);
					if (item.thumbPath != null) {
						imageLoader.displayImage(
								"file://" + mediaList.get(position).thumbPath,
								iv_viewpager_item, displayOptions);
						iv_video_paly.setVisibility(View.VISIBLE);
					} else {
						String mark = loadingMarks.get(item);
						// Decodes a micro thumbnail on the calling thread so that something shows
						// at once, while the task produces the full thumbnail.
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
								item.imagePath, MediaStore.Video.Thumbnails.MICRO_KIND);
						iv_viewpager_item.setImageBitmap(bitmap);
						if (mark == null) {
							loadingMarks.put(item, "aaa");
							LoadVideoThumbnailTask loadTask = new LoadVideoThumbnailTask(
									PreViewActivity.this, item.name, null);
							loadTask.setViews(iv_viewpager_item, loading, iv_video_paly);
							loadTask.setTaskList(runningTasks);
							loadTask.execute();
							iv_video_paly.setVisibility(View.VISIBLE);
						}
					}
				} else {
					imageLoader.displayImage(
							"file://" + mediaList.get(position).imagePath,
							iv_viewpager_item, displayOptions);
					iv_video_paly.setVisibility(View.GONE);
				}
			}

			iv_video_paly.setOnClickListener(this);
			iv_viewpager_item.setOnClickListener(this);

			// Index 0 places the new page first among the container's children; isViewFromObject
			// matches pages by identity, not by child order.
			container.addView(view, 0);
			return view;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged call destroy and recreate
			// all live pages.
			return POSITION_NONE;
		}

		@Override
		public void onClick(View v) {
			// Uses currentPosition rather than the tapped page, so it relies on the page listeners
			// having updated it.
			final String path = mediaList.get(currentPosition).imagePath;
			switch (v.getId()) {
			case R.id.iv_video_paly:
				File file = new File(path);
				Uri uri = null;
				if (file.exists()) {
					uri = Uri.fromFile(file);
				}
				// If the file no longer exists, the intent carries a null data URI with the
				// video/mp4 type.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				returningFromExternal = true;
				PreViewActivity.this.startActivity(intent);
				break;
			case R.id.iv_viewpager_item:
				toggleControls();
			default:
				break;
			}
		}
	}

	class SelectPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// During a drag, arg0 is the left page of the pair, so currentPosition tracks it and
			// switches once the scroll passes into the next page.
			currentPosition = arg0;
			if (mediaList.get(arg0).checked) {
				editButton.setVisibility(View.INVISIBLE);
			} else {
				editButton.setVisibility(View.VISIBLE);
			}
			// An offset of 0 means the page has come to rest, and only then is the select button
			// bound to that page's item.
			if (arg1 == 0) {
				StereoImageItem item = mediaList.get(arg0);
				selectContainer.setOnClickListener(new PreviewItemClickListener(this, item));

			}
		}

		@Override
		public void onPageSelected(int arg0) {
			if (mediaList != null) {
				// The icon follows the item's stored selected flag, so selections survive paging
				// back and forth.
				if (mediaList.get(arg0).selected) {
					setSelectedIcon(true);
				} else {
					setSelectedIcon(false);
				}
			}
		}

		/**
		 * Flips selected and keeps the shared state in step. Selecting an unselected item when
		 * BitmapUtil.count is 2 sets the icon, makes the count 3 and maps its path to its name.
		 * Toggling it again undoes all three.
		 */
		final void toggleSelection(StereoImageItem selectItem) {
			selectItem.selected = !selectItem.selected;
			if (selectItem.selected) {
				selectItem.selected = true;
				setSelectedIcon(true);
				BitmapUtil.count++;
				BitmapUtil.fileTypes.put(selectItem.imagePath, selectItem.name);
			} else if (!selectItem.selected) {
				selectItem.selected = false;
				setSelectedIcon(false);
				BitmapUtil.count--;
				BitmapUtil.fileTypes.remove(selectItem.imagePath);
			}
		}
	}
	private class VideoPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			currentPosition = arg0;
			if (mediaList.get(arg0).checked) {
				editButton.setVisibility(View.INVISIBLE);
			} else {
				editButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}
}
