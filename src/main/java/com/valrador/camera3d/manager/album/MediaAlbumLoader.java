/*
 * Reads images and videos from the Android MediaStore and shapes them into albums per bucket, one
 * bucket's item list, and groups per calendar day. Each list builder first fills an
 * _ID-to-thumbnail-path map from the thumbnail tables. It then queries the media table sorted by
 * modification time and walks the cursor from the last row back, so items arrive newest first and
 * take their thumbPath from the map. Images ending in .jps and videos from a bucket named "3D" are
 * left out. Images and videos that share a bucket ID or a day are merged into one group and
 * re-sorted newest first. The thumbnail and group maps are instance state shared across calls, and
 * getAlbums, queryBucketItems and getDateGroups clear the thumbnail maps when they finish.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.valrador.camera3d.model.AlbumGroup;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements AlbumSource by answering getAlbums, getDateGroups and getMediaItems from MediaStore
 * queries, with the intermediate results held in the maps below.
 */
public class MediaAlbumLoader implements AlbumSource {
	/**
	 * Simple class name, used as the log tag by every DebugLog call in this class.
	 */
	final String tag = this.getClass().getSimpleName();
	ContentResolver contentResolver;
	Context context;
	/**
	 * Maps an image's MediaStore _ID, as a string, to its thumbnail file path; filled by
	 * loadImageThumbnails and cleared at the end of getAlbums, queryBucketItems and getDateGroups.
	 */
	HashMap<String, String> imageThumbnails = new HashMap<String, String>();
	/**
	 * Same as imageThumbnails, but keyed by video _ID and filled by loadVideoThumbnails.
	 */
	HashMap<String, String> videoThumbnails = new HashMap<String, String>();
	/**
	 * Image albums keyed by BUCKET_ID, rebuilt from scratch by loadImageBuckets; getAlbums also
	 * grows these groups in place when it merges videos into them.
	 */
	HashMap<String, AlbumGroup> imageBuckets = new HashMap<String, AlbumGroup>();
	/**
	 * Video albums keyed by BUCKET_ID; getAlbums removes every entry whose key matches an image
	 * album.
	 */
	HashMap<String, AlbumGroup> videoBuckets = new HashMap<String, AlbumGroup>();
	HashMap<String, AlbumGroup> bucketCache = new HashMap<String, AlbumGroup>();
	/**
	 * Target map of getDateGroups, keyed by the SQLite YYYY-MM-DD day string; after a call it
	 * holds both image and video items.
	 */
	HashMap<String, ImageList> imageDateGroups = new HashMap<String, ImageList>();
	HashMap<String, ImageList> videoDateGroups = new HashMap<String, ImageList>();

	public MediaAlbumLoader(Context ctx) {
		if (context == null) {
			this.context = ctx;
			// This resolver serves every MediaStore query in the class.
			this.contentResolver = context.getContentResolver();
		}
	}

	/**
	 * Empties the thumbnail and album maps; imageDateGroups is left as it is here and is cleared
	 * instead at the start of the next getDateGroups.
	 */
	@Override
	public void clearCache() {
		imageThumbnails.clear();
		videoThumbnails.clear();
		imageBuckets.clear();
		videoBuckets.clear();
		bucketCache.clear();
	}

	@Override
	public List<AlbumGroup> getAlbums(boolean excludeExternalImage) {
		// The flag is passed on as block: when true each album keeps only its newest item, while
		// selectedIndex still counts every row of the bucket.
		loadImageBuckets(excludeExternalImage);
		loadVideoBuckets(excludeExternalImage);
		List<AlbumGroup> list = new ArrayList<AlbumGroup>();
		// An image album whose BUCKET_ID also has a video album absorbs that album's items and
		// count and is re-sorted newest first. The video entry is removed through the iterator so
		// the second loop cannot add it again.
		for (Map.Entry<String, AlbumGroup> e : imageBuckets.entrySet()) {
			Iterator<Entry<String, AlbumGroup>> vit =videoBuckets.entrySet().iterator();
			while (vit.hasNext()) {
				Entry<String, AlbumGroup> ve=vit.next();
				if (e.getKey().equals(ve.getKey())) {
					e.getValue().items.addAll(ve.getValue().items);
					// selectedIndex acts as the album's item count: an image album of 5 merged
					// with a video album of 3 reports 8.
					e.getValue().selectedIndex+=ve.getValue().selectedIndex;
					Collections.sort(e.getValue().items,
							new DateDescComparator(this));
					vit.remove();
				}
			}
			list.add(e.getValue());
		}

		// Only video albums whose bucket had no images are left in videoBuckets at this point.
		for (Map.Entry<String, AlbumGroup> e : videoBuckets.entrySet()) {
			list.add(e.getValue());
		}
		ArrayList<String> scanDir=(ArrayList<String>) new FileScanner().getSearchDirs();
		// Items have already copied their thumbPath strings, so the maps can be emptied once the
		// albums are built.
		videoThumbnails.clear();
		imageThumbnails.clear();
		// Sorts albums newest first by their first item. Each group was created together with its
		// first item, so items is never empty. That first item is the newest, because rows were
		// read in descending time or the group was re-sorted after a merge.
		Collections.sort(list, new Comparator<AlbumGroup>() {
			@Override
			public int compare(AlbumGroup lhs, AlbumGroup rhs) {
				return (int) (rhs.items.get(0).timestamp - lhs.items.get(0).timestamp);
			}
		});
		return list;
	}

	/**
	 * Returns one bucket's images and videos merged newest first; an item is marked selected when
	 * its path is a key of selectedMap, and a null map marks none.
	 */
	public ArrayList<StereoImageItem> queryBucketItems(String bucketId,HashMap<String, String> selectedMap) {
		String orderBy = android.provider.MediaStore.Images.Media.DATE_MODIFIED;
		ArrayList<StereoImageItem> list = new ArrayList<StereoImageItem>();
		StereoImageItem item = null;
		Cursor cursor;
		String columns[] = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATE_MODIFIED };
	    // The thumbnail map must be filled before the loop, since each item looks up its thumbPath
	    // by _ID in it.
	    loadImageThumbnails();
		cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { bucketId },orderBy);
		try {
			// Rows come in ascending DATE_MODIFIED, so walking back from the last row yields
			// newest first; an empty result skips the whole block.
			if (cursor.moveToLast()) {
				int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int bucketIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int timeIdx=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
				do {
					String id = cursor.getString(idIdx);
					String path = cursor.getString(dataIdx);
					// In a do-while, continue still evaluates moveToPrevious, so skipping a .jps
					// row moves on to the next row rather than ending the walk.
					if (path.endsWith(".jps"))
						continue;
					String bucketName = cursor.getString(bucketNameIdx);
					String bucketKey = cursor.getString(bucketIdIdx);
					long time=cursor.getLong(timeIdx);
					item = new StereoImageItem();
					item.name=id;
					item.imagePath= path;
					// checked is false for images here and true for videos below, which tells the
					// two kinds apart once they share one list.
					item.checked=false;
					item.timestamp=time;
					item.thumbPath=imageThumbnails.get(id);
					// Only the keys of selectedMap are compared against the path; its values are
					// never read.
					if(selectedMap!=null){
						Iterator<Entry<String, String>> it = selectedMap.entrySet()
								.iterator();
						while (it.hasNext()) {
							if (path.equals(it.next().getKey())) {
								item.selected=true;
								break;
							}
						}
					}
					list.add(item);
				} while (cursor.moveToPrevious());
			}
		} finally {
			cursor.close();
		}

		loadVideoThumbnails();
		columns = new String[] { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.DATE_MODIFIED };

		// The video query reuses orderBy built from the Images constant; both constants name the
		// shared date_modified column.
		cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,columns,
				MediaStore.Video.Media.BUCKET_ID + "=?", new String[] { bucketId },
				orderBy);
		try {
			if (cursor.moveToLast()) {
				int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				int bucketNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
				int bucketIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
				int timeIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
				do {
					String id = cursor.getString(idIdx);
					String path = cursor.getString(dataIdx);
					String bucketName = cursor.getString(bucketNameIdx);
					String bucketKey = cursor.getString(bucketIdIdx);
					long time = cursor.getLong(timeIdx);
					// Videos from a bucket named "3D" are excluded, the same rule loadVideoBuckets
					// and loadVideosOfDate apply.
					if (bucketName.equals("3D"))
						continue;
					item = new StereoImageItem();
					item.name = id;
					item.imagePath = path;
					item.checked=true;
					item.timestamp = time;
					item.thumbPath=videoThumbnails.get(id);
					if(selectedMap!=null){
						Iterator<Entry<String, String>> it = selectedMap.entrySet().iterator();
						while (it.hasNext()) {
							if (path.equals(it.next().getKey())) {
								item.selected=true;
								break;
							}
						}
					}
					list.add(item);
				} while (cursor.moveToPrevious());
			}
		} finally {
			cursor.close();
		}
		// Images and videos were each added newest first, but as two separate runs, so this sort
		// interleaves them; an image at 200 and a video at 300 end up with the video first.
		Collections.sort(list,
				new Comparator<StereoImageItem>() {
					public int compare(StereoImageItem i1, StereoImageItem i2) {
						return  (int) (i2.timestamp - i1.timestamp);
					}
				});
		for (int j = 0; j < list.size(); j++) {
			StereoImageItem i = list.get(j);
			DebugLog.logDebug(tag,
					"item list:----- " + i.name + ", " + i.imagePath + ", "
							+ i.thumbPath);
		}
		videoThumbnails.clear();
		imageThumbnails.clear();
		return list;
	}

	/**
	 * Fills imageThumbnails from the image thumbnail table in one query; the cursor is closed even
	 * if reading throws.
	 */
	private void loadImageThumbnails() {
		Cursor cursor;
		String columns[] = { MediaStore.Images.Media._ID,
				MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		cursor = contentResolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Thumbnails.IMAGE_ID + " ASC");
		try {
			readImageThumbnails(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Fills videoThumbnails from the video thumbnail table; the cursor is closed even if reading
	 * throws.
	 */
	private void loadVideoThumbnails() {
		Cursor cursor;
		String columns[] = {MediaStore.Video.Thumbnails._ID,
				MediaStore.Video.Thumbnails.VIDEO_ID,
				MediaStore.Video.Thumbnails.DATA };
		cursor = contentResolver.query(
				MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Video.Thumbnails.VIDEO_ID + " ASC");
		try {
			readVideoThumbnails(cursor);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Clears imageThumbnails and refills it with IMAGE_ID to path. Rows are walked from the last
	 * back, so when one image has several thumbnail rows, the one nearest the start of the cursor
	 * is put last and kept.
	 */
	private void readImageThumbnails(Cursor cursor) {
		imageThumbnails.clear();
		if (cursor.moveToLast()) {
			int idIdx = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
			int videoIdIdx = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataIdx = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

			do {
				int idid = cursor.getInt(idIdx);
				int imageId = cursor.getInt(videoIdIdx);
				String path = cursor.getString(dataIdx);
				// The int ID becomes a string key so it matches the _ID strings read with
				// getString in the media queries; image 42 is stored under "42".
				imageThumbnails.put(imageId + "", path);
			} while (cursor.moveToPrevious());
		}
	}

	/**
	 * Video counterpart of readImageThumbnails: clears videoThumbnails and refills it with
	 * VIDEO_ID to path, and on duplicate IDs the row nearest the start of the cursor wins.
	 */
	private void readVideoThumbnails(Cursor cursor) {
		videoThumbnails.clear();
		if (cursor.moveToLast()) {
			int idIdx = cursor.getColumnIndex(MediaStore.Video.Thumbnails._ID);
			int videoIdIdx = cursor
					.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);
			int dataIdx = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
			do {
				int idid = cursor.getInt(idIdx);
				int videoId = cursor.getInt(videoIdIdx);
				String path = cursor.getString(dataIdx);
				videoThumbnails.put(videoId + "", path);
			} while (cursor.moveToPrevious());
		}
	}

	/**
	 * Rebuilds imageBuckets with one AlbumGroup per BUCKET_ID, named by that ID, with cover set to
	 * the bucket's display name. Each group's selectedIndex counts its non-.jps images, and its
	 * items hold only the newest image when block is true, or all of them newest first when it is
	 * false.
	 */
	public void loadImageBuckets(boolean block) {
		imageBuckets.clear();
		loadImageThumbnails();
		String orderBy = MediaStore.Images.Media.DATE_MODIFIED;
		String columns[] = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.SIZE,MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED };

		boolean includeItem = true;
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, orderBy);
		try {
			if (cursor.moveToLast()) {
				int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int nameIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
				int tIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
				int sizeIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
				int bucketNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int bucketIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int timeIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

				do {
					AlbumGroup group;
					String id = cursor.getString(idIdx);
					String name = cursor.getString(nameIdx);
					String path = cursor.getString(dataIdx);
					if (path.endsWith(".jps"))
						continue;
					String t = cursor.getString(tIdx);
					String size = cursor.getString(sizeIdx);
					String bucketName = cursor.getString(bucketNameIdx);
					String bucketKey = cursor.getString(bucketIdIdx);
					long time = cursor.getLong(timeIdx);
					group = imageBuckets.get(bucketKey);
					if (group == null) {
						group = new AlbumGroup();
						imageBuckets.put(bucketKey, group);
						group.items = new ArrayList<StereoImageItem>();
						group.cover = bucketName;
						group.name = bucketKey;
						// A new album always takes its first row, which is its newest, so with
						// block set each album ends up with exactly one item.
						includeItem = true;
					}
					// Counts every non-.jps row of the bucket, whether or not an item is added for
					// it.
					group.selectedIndex++;
					if (includeItem) {
						StereoImageItem item = new StereoImageItem();
						item.name = id;
						item.timestamp = time;
						item.imagePath = path;
						item.thumbPath = imageThumbnails.get(id);
						group.items.add(item);
					}
					// Trace with block true: album A's first row is added and sets this to false.
					// A's later rows, and rows of other albums already seen, are then only counted
					// until a row opens a new album.
					includeItem = !block;

				} while (cursor.moveToPrevious());
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the text after the last '/', so "dir/a.jpg" gives "a.jpg"; a null path or one
	 * without '/' gives an empty string.
	 */
	private String getFileName(String path) {
		String ret = "";
		if (path != null) {
			int index = path.lastIndexOf("/");
			if (index != -1)
				ret = path.substring(index + 1);
		}
		return ret;
	}

	/**
	 * Video counterpart of loadImageBuckets: rows in a bucket named "3D" are skipped and each item
	 * gets checked set to true. Afterwards every album and its items are written to the debug log.
	 */
	public void loadVideoBuckets(boolean block) {
		videoBuckets.clear();
		loadVideoThumbnails();
		String orderBy = MediaStore.Video.Media.DATE_MODIFIED;
		String columns[] = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.DATE_MODIFIED };
		boolean includeItem = true;
		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, orderBy);
		try {
			if (cursor.moveToLast()) {
				int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				int nameIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
				int tIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
				int bucketNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
				int bucketIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
				int timeIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
				int count = cursor.getCount();
				do {
					String id = cursor.getString(idIdx);
					String name = cursor.getString(nameIdx);
					String path = cursor.getString(dataIdx);
					String t = cursor.getString(tIdx);
					String bucketName = cursor.getString(bucketNameIdx);
					String bucketKey = cursor.getString(bucketIdIdx);
					long time = cursor.getLong(timeIdx);
					// Comparing from the literal side lets a null display name through without an
					// exception.
					if ("3D".equals(bucketName))
						continue;
					AlbumGroup group = videoBuckets.get(bucketKey);
					if (group == null) {
						group = new AlbumGroup();
						videoBuckets.put(bucketKey, group);
						group.items = new ArrayList<StereoImageItem>();
						group.cover = bucketName;
						group.name = bucketKey;
						includeItem = true;
					}
					group.selectedIndex++;
					if (includeItem) {
						StereoImageItem item = new StereoImageItem();
						item.checked=true;
						item.name = id;
						item.timestamp = time;
						item.imagePath = path;
						item.thumbPath = videoThumbnails.get(id);
						group.items.add(item);
					}
					includeItem = !block;

				} while (cursor.moveToPrevious());
			}
		} finally {
			cursor.close();
		}
		Iterator<Entry<String, AlbumGroup>> it = videoBuckets.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, AlbumGroup> group = it.next();
			AlbumGroup g = group.getValue();
			DebugLog.logDebug(tag, group.getKey() + ", " + g.cover + ", "
					+ g.selectedIndex + " ---------- ");

			for (int j = 0; j < g.items.size(); j++) {
				StereoImageItem i = g.items.get(j);
				DebugLog.logDebug(tag, "video:----- " + i.name + ", " + i.imagePath
						+ ", " + i.thumbPath);
			}
		}
	}

	/**
	 * Looks up one image's DATA path by its _ID, or returns null when no row matches.
	 */
	String getImagePath(String id) {
		DebugLog.logVerbose(tag, "---(^o^)----" + id);
		String path = null;
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID,MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID
				+ "=?", new String[] { id }, MediaStore.Images.ImageColumns.DATE_TAKEN);
		try {
			// A null cursor from the resolver is tolerated; moveToFirst is false when no row has
			// this _ID.
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	@SuppressWarnings("unused")
	private Bitmap createImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		int hRatio = options.outHeight / height;
		int wRatio = options.outWidth / width;

		// The smaller ratio keeps both sides at or above the target: a 4000x2000 source for
		// 200x200 gives hRatio 10 and wRatio 20, so inSampleSize is 10. A source smaller than the
		// target gives 0, which is raised to 1 below.
		options.inSampleSize = hRatio < wRatio ? hRatio : wRatio;
		options.inSampleSize = options.inSampleSize > 0 ? options.inSampleSize
				: 1;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		// OPTIONS_RECYCLE_INPUT frees the downsampled bitmap once the centered crop has been made.
		bm = ThumbnailUtils.extractThumbnail(bm, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bm;
	}

	@SuppressWarnings("unused")
	private Bitmap createVideoThumbnail(String path, int width, int height,
			int type) {
		// type is the thumbnail kind handed to ThumbnailUtils; the frame is then cropped to width
		// by height with the intermediate bitmap recycled.
		Bitmap bm = ThumbnailUtils.createVideoThumbnail(path, type);
		bm = ThumbnailUtils.extractThumbnail(bm, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bm;
	}

	/**
	 * Fills map with one ImageList per calendar day that has at least one non-.jps image, titled
	 * with the day string. Days come from SQLite date() on the unixepoch seconds, so they are UTC
	 * days.
	 */
	public void loadImageDateGroups(HashMap<String, ImageList> map) {
		String columns[];
		Cursor cursor;
		if (map == null) {
			map = new HashMap<String, ImageList>();
		} else {
			map.clear();
		}
		loadImageThumbnails();
		columns = new String[] { 
				"count(" + MediaStore.Images.Media._ID + ")",
				"date(" + MediaStore.Images.Media.DATE_MODIFIED + ",'unixepoch')",
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED };
		// Closes the provider's WHERE clause early so a GROUP BY can be appended
		String group = 
				"1=1) GROUP BY " +"date(" + MediaStore.Images.Media.DATE_MODIFIED+ ",'unixepoch')" +
				" -- (";
		cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				columns, group, null,
                "date(" + MediaStore.Images.Media.DATE_MODIFIED + ",'unixepoch')");
		ImageList imageList = null;
		// Each cursor row is one day; a day already in map is left untouched, and a null day
		// string is skipped.
		if (cursor.moveToLast()) {
			int countIdx = cursor.getColumnIndexOrThrow("count("+ MediaStore.Images.Media._ID + ")");
			int dataIdx = cursor.getColumnIndexOrThrow("date("+ MediaStore.Images.Media.DATE_MODIFIED + ",'unixepoch')");
			int bucketNameIdx = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int timeIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
			do {
				String count = cursor.getString(countIdx);
				String dateStr = cursor.getString(dataIdx);
				String bucketName = cursor.getString(bucketNameIdx);
				String time = cursor.getString(timeIdx);
				imageList = map.get(dateStr);
				if (imageList == null && dateStr!=null) {
					imageList = new ImageList();
					map.put(dateStr, imageList);
					imageList.images=new ArrayList<StereoImageItem>();
					imageList.title = dateStr;
					// The grouped row only carries the day, so loadImagesOfDate fetches that day's
					// items with a separate query.
					loadImagesOfDate(dateStr, imageList.images);
					// a day whose rows are all .jps has no 2D picture to show
					if (imageList.images.isEmpty()) {
						map.remove(dateStr);
					}
				}
			} while (cursor.moveToPrevious());
		}
		cursor.close();
	}

	/**
	 * Returns day groups for images and videos together. Titles sort ascending by their YYYY-MM-DD
	 * text, which is also chronological, and each day's items are sorted newest first.
	 */
	@Override
	public List<ImageList> getDateGroups() {
		// Fills imageDateGroups with both kinds: loadVideoDateGroups runs loadImageDateGroups on
		// the map before adding videos.
		loadVideoDateGroups(imageDateGroups);
		List<ImageList> l = new ArrayList<ImageList>();
		for (Map.Entry<String, ImageList> e : imageDateGroups.entrySet()) {
			l.add(e.getValue());
		}
		videoThumbnails.clear();
		imageThumbnails.clear();
		Collections.sort(l, new Comparator<ImageList>() {
			public int compare(ImageList g1, ImageList g2) {
				return g1.title.compareToIgnoreCase(g2.title);
			}
		});
		for (ImageList group : l) {
			// Needed because a day holding both kinds has its images and then its videos appended
			// as two runs.
			sortByDate(group.images);
		}
		return l;
	}

	/**
	 * Clears map, has loadImageDateGroups fill it with image days, then adds each day's videos,
	 * creating a group for any day that has no images.
	 */
	private void loadVideoDateGroups(HashMap<String, ImageList> map) {
		String columns[];
		Cursor cursor;
		if (map == null) {
			map = new HashMap<String, ImageList>();
		} else {
			map.clear();
		}
		loadImageDateGroups(map);
		loadVideoThumbnails();
		columns = new String[] { 
				"count(" + MediaStore.Video.Media._ID + ")",
				"date(" + MediaStore.Video.Media.DATE_MODIFIED + ",'unixepoch')",
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
		String group = "1=1) GROUP BY " +"date(" + MediaStore.Video.Media.DATE_MODIFIED+ ",'unixepoch')" +
				" -- (";
		cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				columns, group, null,
				"date(" + MediaStore.Video.Media.DATE_MODIFIED + ",'unixepoch')");
		ImageList imageList = null;
		if (cursor.moveToLast()) {
			int countIdx = cursor.getColumnIndexOrThrow("count("
					+ MediaStore.Video.Media._ID + ")");

			int dataIdx = cursor.getColumnIndexOrThrow("date("
					+ MediaStore.Video.Media.DATE_MODIFIED + ",'unixepoch')");
			do {
				String count = cursor.getString(countIdx);
				String dateStr = cursor.getString(dataIdx);
				imageList = map.get(dateStr);
				// "3D" is filtered per item by loadVideosOfDate, since the row's bucket name is one
				// arbitrary bucket from the grouped rows.
				if (dateStr == null)
					continue;
				// A new day's group is kept only if some video passes the filter; for a day that
				// already has images, its videos are appended to that list, so 3 images and 2
				// videos give 5 items.
				if (imageList == null && dateStr!=null) {
					imageList = new ImageList();
					map.put(dateStr, imageList);
					imageList.images=new ArrayList<StereoImageItem>();
					imageList.title = dateStr;
					loadVideosOfDate(dateStr, imageList.images);
					if (imageList.images.isEmpty()) {
						map.remove(dateStr);
					}
				} else {
					int c = Integer.parseInt(count, 10);
					loadVideosOfDate(dateStr, imageList.images);
				}
			} while (cursor.moveToPrevious());
		}
		cursor.close();
	}

	/**
	 * Appends the day's images newest first, skipping .jps paths; date must use the same
	 * YYYY-MM-DD form that date() returns, because the selection compares them as text.
	 */
	private void loadImagesOfDate(String date, List<StereoImageItem> li) {
		Cursor cursor;
		String columns[] = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				"date(" + MediaStore.Images.Media.DATE_MODIFIED + ",'unixepoch')",
				MediaStore.Images.Media.DATE_MODIFIED };
		String select = "date(" + MediaStore.Images.Media.DATE_MODIFIED+ ",'unixepoch')" +"=?";
		String selectArgs[] = { date };
		cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, select,
				selectArgs, MediaStore.Images.Media.DATE_MODIFIED);
		if (cursor.moveToLast()) {
			int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int timeIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

			do {
				String id = cursor.getString(idIdx);
				long timestamp = cursor.getLong(timeIdx);
				String path = cursor.getString(dataIdx);
				if (path.endsWith(".jps"))
					continue;
				StereoImageItem item = new StereoImageItem();
				item.timestamp = timestamp;
				item.imagePath = path;
				item.thumbPath = imageThumbnails.get(id);
				li.add(item);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
	}

	/**
	 * Appends the day's videos newest first with checked set to true, skipping rows whose bucket
	 * name is null or "3D".
	 */
	private void loadVideosOfDate(String date, List<StereoImageItem> li) {
		Cursor cursor;
		String columns[] = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				"date(" + MediaStore.Video.Media.DATE_MODIFIED + ",'unixepoch')",
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
		String select = "date(" + MediaStore.Video.Media.DATE_MODIFIED+ ",'unixepoch')" + "=?";
		String selectArgs[] = { date };
		cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, select,
				selectArgs, MediaStore.Video.Media.DATE_MODIFIED);
		if (cursor.moveToLast()) {
			int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int timeIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
			int bucketNameIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			do {
				String id = cursor.getString(idIdx);
				long timestamp = cursor.getLong(timeIdx);
				String path = cursor.getString(dataIdx);
				String bucketName = cursor.getString(bucketNameIdx);
				if (bucketName == null
						|| bucketName.equals("3D")) {
					continue;
				}
				StereoImageItem item = new StereoImageItem();
				item.name = id;
				item.timestamp = timestamp;
				item.imagePath = path;
				item.checked=true;
				item.thumbPath = videoThumbnails.get(id);
				li.add(item);
			} while (cursor.moveToPrevious());
		}
		cursor.close();
	}

	/**
	 * Sorts in place, newest first: for timestamps 10 and 30, the item at 30 moves ahead.
	 */
	private void sortByDate(List<StereoImageItem> l) {
		Collections.sort(l, new Comparator<StereoImageItem>() {
			public int compare(StereoImageItem i1, StereoImageItem i2) {
				return (int) (i2.timestamp - i1.timestamp);
			}
		});
	}

	@Override
	public List getMediaItems(String bucketId,HashMap map) {
		 return queryBucketItems(bucketId,map);
	}

}
