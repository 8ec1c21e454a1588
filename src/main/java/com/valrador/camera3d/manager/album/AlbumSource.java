package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.model.AlbumGroup;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;

import java.util.HashMap;
import java.util.List;

/**
 * Where a gallery screen gets its media from: the albums, the items of one album with the
 * selected paths marked, and the items grouped by day. MediaStoreLoader and MediaAlbumLoader read
 * the MediaStore, FileScanner and AlbumSourceImpl read the 3D folder.
 */
public interface AlbumSource {

	/**
	 * The albums; the flag is passed on to the loader (MediaStoreLoader: include every item,
	 * MediaAlbumLoader: keep only the newest item of each album as its cover).
	 */
	List<AlbumGroup> getAlbums(boolean flag);

	/**
	 * The items of the album with this id; items whose path is a key of selectedPaths are marked
	 * selected. selectedPaths may be null.
	 */
	List<StereoImageItem> getMediaItems(String albumId, HashMap<String, String> selectedPaths);

	/**
	 * The items grouped by day, one ImageList per day titled "yyyy-MM-dd".
	 */
	List<ImageList> getDateGroups();

	void clearCache();
}
