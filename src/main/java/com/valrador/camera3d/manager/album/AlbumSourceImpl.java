/*
 * Turns a scan of the default directory into day groups. Each getDateGroups call builds a new
 * FileScanner over that directory and calls buildDateGroups with false, so the groups come from a
 * newly collected list of jps files, newest first.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;

import com.valrador.camera3d.model.AlbumGroup;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;

import java.util.HashMap;
import java.util.List;

/**
 * Only getDateGroups returns data. The other loaders return null, so callers must handle null.
 */
public class AlbumSourceImpl implements AlbumSource{
	
	private FileScanner scanner;
	private Context context;
	
	public AlbumSourceImpl(Context ctx){
		// Stored so each new FileScanner in getDateGroups can receive it.
		context = ctx;
	}
	
	@Override
	public List<AlbumGroup> getAlbums(boolean excludeVideos) {
		return null;
	}

	@Override
	public List<StereoImageItem> getMediaItems(
			String excludeDirectoryPath,
			HashMap<String, String> selectedPaths) {
		return null;
	}

	@Override
	public List<ImageList> getDateGroups() {
		// A new scanner is made on every call, so no scan result carries over from one call to the
		// next.
		scanner = new FileScanner(context);
		return scanner.buildDateGroups(false);
	}

	@Override
	public void clearCache() {
		
	}

	

}
