/*
 * Reads images from the Android MediaStore and turns them into album groups and item lists.
 * loadBuckets walks every image row newest first and groups rows by BUCKET_ID into the buckets
 * map, while getMediaItems builds the full item list of one bucket. Both first refresh
 * thumbnailPaths, the map from image id to thumbnail file, and fill each item's thumbPath from it.
 * Date groups are built by MediaAlbumLoader and only sorted here. The maps and lists held in
 * fields persist across calls until clearCache or the next reload.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valrador.camera3d.model.AlbumGroup;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Use MediaStore to load photos.
 *
 */
public class MediaStoreLoader implements AlbumSource {

	final String						logTag			= getClass().getSimpleName();
	Context								context;
	ContentResolver						contentResolver;
	/**
	 * Maps an image id, as a decimal string, to its thumbnail file path; for example, image 42 is
	 * stored under "42". The keys match the Media._ID strings read for items, so lookups by item
	 * id hit.
	 */
	HashMap<String, String>				thumbnailPaths	= new HashMap<String, String>();
	/**
	 * Holds one map per audio album row. loadAlbumRows appends to it, and only clearCache empties
	 * it.
	 */
	List<HashMap<String,String>>        albumRows       = new ArrayList<HashMap<String, String>>();

	/**
	 * Maps a bucket id to its group and is rebuilt by every loadBuckets call.
	 */
	HashMap<String, AlbumGroup>			buckets			= new HashMap<String, AlbumGroup>();
	boolean								imagesLoaded	= false;

	public MediaStoreLoader(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
	}

	/**
	 * Empties the three caches; imagesLoaded is left unchanged.
	 */
	@Override
	public void clearCache() {
		thumbnailPaths.clear();
		albumRows.clear();
		buckets.clear();
	}

	/**
	 * Loads the image groups, sorts them and sorts the items of each group.
	 */
	@Override
	public List<ImageList> getDateGroups() {
		List<ImageList> albumList = new ArrayList<ImageList>();
		HashMap<String, ImageList> imageMap = new HashMap<String, ImageList>();
		// Each call builds a new MediaAlbumLoader, which fills imageMap.
		MediaAlbumLoader albumLoader = new MediaAlbumLoader(context);
		
		albumLoader.loadImageDateGroups(imageMap);
		
		Iterator it = imageMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ImageList> entry = (Map.Entry<String, ImageList>)it.next();
			albumList.add(entry.getValue());
		}
		// HashMap order is arbitrary, so this sort fixes the group order. Each group's images are
		// then sorted in place.
		Collections.sort(albumList, new DateGroupNameComparator(this));

		for(ImageList list : albumList){
			sortItems(list.images);
		}
		
		return albumList;
	}

	private void sortItems(List<StereoImageItem> itemList) {
		Collections.sort(itemList, new ItemComparator(this));
	}

	/**
	 * Re-queries all thumbnail rows ordered by image id ascending. The finally block closes the
	 * cursor even if reading throws.
	 */
	private void loadThumbnails() {
		String[] thumbColumns = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor thumbCur = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null,
				MediaStore.Images.Thumbnails.IMAGE_ID + " ASC");

		try {
			readThumbnails(thumbCur);
		} finally {
			thumbCur.close();
		}

	}

	/**
	 * Clears the map first so it holds only this query's rows. The walk runs from the last row
	 * back to the first, so when several rows share an image id, the one reached last (nearest the
	 * start of the cursor) overwrites the others.
	 */
	private void readThumbnails(Cursor thumbCur) {
		thumbnailPaths.clear();
		if (thumbCur.moveToLast()) {

			int imageIdColumn = thumbCur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataColumn = thumbCur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

			do {
				int nImageId = thumbCur.getInt(imageIdColumn);
				String data = thumbCur.getString(dataColumn);
				thumbnailPaths.put("" + nImageId, data);
			} while (thumbCur.moveToPrevious());
		}
	}

	/**
	 * Each audio album row becomes one map. The id and song count are stored as strings, and art,
	 * key and song count go under the plain keys albumArt, albumKey and numOfSongs.
	 */
	void loadAlbumRows(){
		String[] columns = new String[]{MediaStore.Audio.Albums._ID
		,MediaStore.Audio.Albums.ALBUM
		,MediaStore.Audio.Albums.ALBUM_ART
		,MediaStore.Audio.Albums.ALBUM_KEY
		,MediaStore.Audio.Albums.ARTIST
		,MediaStore.Audio.Albums.NUMBER_OF_SONGS};  
	Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,  
	                        columns,  
	                        null ,  
	                        null,  
	                        null);
	   readAlbumRows(cursor);
	  cursor.close();
	}
	private void readAlbumRows(Cursor cu){
		
		if(cu.moveToFirst()){
		 int id_Column 				=cu.getColumnIndex( MediaStore.Audio.Albums._ID );
		 int album_Column 			= cu.getColumnIndex( MediaStore.Audio.Albums.ALBUM );
		 int album_art_Column 		= cu.getColumnIndex( MediaStore.Audio.Albums.ALBUM_ART );
		 int album_key_Column 		= cu.getColumnIndex( MediaStore.Audio.Albums.ALBUM_KEY );
		 int artist_art_Column 		= cu.getColumnIndex( MediaStore.Audio.Albums.ARTIST );
		 int numOfSongs_Column 		= cu.getColumnIndex( MediaStore.Audio.Albums.NUMBER_OF_SONGS );
		     do
		    {
		         int _id = cu.getInt(id_Column);
		         String album = cu.getString(album_Column);
		         String albumArt = cu.getString(album_art_Column);
		         String albumKey = cu.getString(album_key_Column);
		         String artist = cu.getString(artist_art_Column);
		         int numOfSongs = cu.getInt(numOfSongs_Column);
		         DebugLog.logVerbose(logTag, _id+" album:"+album +" albumArt:" + albumArt+
		        		 		"albumKey: " + albumKey+ " artist: " + artist + " numOfSongs: "+numOfSongs+ "---");
		        HashMap<String,String> albumMap = new HashMap<String, String>();
		        albumMap.put(MediaStore.Audio.Albums._ID, _id+"");
		        albumMap.put(MediaStore.Audio.Albums.ALBUM, album);
		        albumMap.put("albumArt", albumArt);
		        albumMap.put("albumKey", albumKey);
		        albumMap.put(MediaStore.Audio.Albums.ARTIST, artist);
		        albumMap.put("numOfSongs", numOfSongs+"");
		        
		        this.albumRows.add(albumMap);
		    } while(cu.moveToNext());
		}
	}
	/**
	 * Rebuilds buckets from all images sorted by DATE_MODIFIED ascending and walks from the last
	 * row, so each group sees its newest image first. With the flag false every image is added;
	 * with it true each group keeps only its newest image. Example with the flag true and rows A1,
	 * A2, B1, A3, newest first: A gets [A1] with a count of 3, and B gets [B1] with a count of 1.
	 */
	void loadBuckets(boolean includeVidoes) {
		long t1 = System.currentTimeMillis();
		buckets.clear();
		loadThumbnails();
		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.SIZE,MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATE_MODIFIED };

		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media.DATE_MODIFIED);
		try {

			if (cursor.moveToLast()) {
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int displayNameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
				int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
				int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
				int timeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
				int bucketDisplayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int picasaColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);

				cursor.getCount();
				boolean inBucket = true;
				do {

					String id = cursor.getString(idColumn);
					String displayName = cursor.getString(displayNameCol);
					String path = cursor.getString(pathColumn);
					// A continue in a do-while still evaluates moveToPrevious, so the walk goes
					// on. A skipped row neither creates a group nor adds to selectedIndex, and it
					// leaves inBucket unchanged.
					if(path.endsWith(".jps")){
						continue;
					}
					String title = cursor.getString(titleColumn);
					String size = cursor.getString(sizeColumn);
					String bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
					String bucketId = cursor.getString(bucketIdColumn);
					String picasa = cursor.getString(picasaColumn);
					long timestamp = cursor.getLong(timeColumn);

					DebugLog.logVerbose(logTag, id + ", bucketId: " + bucketId + ", picasaId: " + picasa +" name:" + displayName +" path:" + path
							+ " title: " + title + " size: " + size + " bucket: " + bucketDisplayName + "---");
					AlbumGroup ig =  buckets.get(bucketId);

					if (ig == null) {
						ig = new AlbumGroup();
						buckets.put(bucketId, ig);
						ig.items = new ArrayList<StereoImageItem>();
						ig.cover = bucketDisplayName;
						ig.name = bucketId;
						// A new group always receives its first row, whatever the flag.
						inBucket = true;
					}
					// Counts every non-.jps image in the bucket, including those not added as
					// items.
					ig.selectedIndex ++;
					if (inBucket) {
						
						StereoImageItem item = new StereoImageItem();
						item.name = id;
						item.imagePath = path;
						item.timestamp = timestamp;
						item.thumbPath = thumbnailPaths.get(id);
						ig.items.add(item);
					}
					// with the flag set, only the first (newest) item of each bucket is added
					inBucket = !includeVidoes;

				} while (cursor.moveToPrevious());
			}
		} finally {
			cursor.close();
		}
		// Reached only when the walk ends without an exception.
		this.imagesLoaded = true;
		long t2 = System.currentTimeMillis();
		DebugLog.logDebug(logTag, "use time: " + (t2 - t1) + " ms");
	}

	@Override
	public List<AlbumGroup> getAlbums(boolean replace) {
		loadBuckets(replace);
		List<AlbumGroup> result = new ArrayList<AlbumGroup>();

		Iterator it = buckets.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, AlbumGroup> entry = (Map.Entry<String, AlbumGroup>) it.next();
			result.add(entry.getValue());
		}

		FileScanner scanner = new FileScanner();
		ArrayList<String> searchDirs = (ArrayList<String>) scanner.getSearchDirs();

		Collections.sort(result, new ItemGroupComparator(this));

		return result;
	}

	/**
	 * Uses the last segment of the folder path as a bucket display name and returns the newest
	 * matching image path. It returns null for a null path or when nothing matches. Example:
	 * "/sdcard/DCIM/Camera" queries display name "Camera", and buckets in different folders with
	 * that display name all match. Unlike the item walks, .jps files are not excluded here.
	 */
	public String getCoverPath(String path) {
		String ret = null;
		if (path != null) {
			String name = lastPathSegment(path);
			String[] proj = { MediaStore.Images.Media.DATA };
			String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
			String[] selectionArgs = { name };
			Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED);
			ret = null;
			if (cursor.moveToLast()) {
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				ret = cursor.getString(dataColumn);
			}
			cursor.close();

		}
		return ret;
	}
	/**
	 * Returns the text after the last slash. A path with no slash, a path ending in a slash, or
	 * null all yield an empty string.
	 */
	private String lastPathSegment(String path){
		if (path != null) {
			int pos = path.lastIndexOf("/");
			if (pos != -1) {
				return path.substring(pos+1);
			}
		}
		return "";
	}
	@Override
	public List<StereoImageItem> getMediaItems(String bucketId, HashMap<String,String> selectedDatas) {
		ArrayList<StereoImageItem> result = new ArrayList<StereoImageItem>();
		loadThumbnails();

		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_MODIFIED };

		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media.BUCKET_ID + "=" + bucketId, null,
				MediaStore.Images.Media.DATE_MODIFIED);
		try {

			if (cursor.moveToLast()) {
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketDisplayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int timeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

				do {

					String id = cursor.getString(idColumn);
					String path = cursor.getString(pathColumn);
					if(path.endsWith(".jps")){
						continue;
					}
					String bucketDisplayName = cursor.getString(bucketDisplayNameColumn);
					String imgBucketId = cursor.getString(bucketIdColumn);
					long timestamp = cursor.getLong(timeColumn);

					StereoImageItem item = new StereoImageItem();
					item.name = id;
					item.imagePath = path;
					item.checked = false;
					item.timestamp = timestamp;
					item.thumbPath = thumbnailPaths.get(id);
					
					// mark the item as selected when its path is among the selected data
					if(selectedDatas != null){
						for( Map.Entry<String, String> entry : selectedDatas.entrySet()){								
							if(path.equals(entry.getKey())){
								item.selected = true;
								break;
							}
						}
					}
					
					result.add(item);
				} while (cursor.moveToPrevious());
			}
		} finally {
			cursor.close();
		}

		return result;
	}

	/**
	 * This returns null when the query returns null or when no row has this id.
	 */
	String getImagePath(String id) {
		String ret = null;
		DebugLog.logVerbose(logTag, "---(^o^)----" + id);
		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		String selection = MediaStore.Images.Media._ID + "=" + id;
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, null, MediaStore.Images.Media.DATE_MODIFIED);
		if (cursor != null) {
			try {
				// Takes DATA from the first row whose _ID equals id.
				if (cursor.moveToFirst()) {
					int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					ret = cursor.getString(dataColumn);
				}
			}

			finally {
				cursor.close();
			}

		}
		
		return ret;
	}

}
