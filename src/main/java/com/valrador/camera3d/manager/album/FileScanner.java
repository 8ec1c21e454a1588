/*
 * Finds stereo photo files ending in jps or JPS directly inside a list of search directories and
 * turns them into media items, or into groups keyed by each file's modification day. The list of
 * directories starts with the default directory. scanMediaFiles refills the shared scannedFiles
 * list and sorts it newest first. buildDateGroups takes either that list or a newly collected one,
 * wraps each file through toMediaItem, and sorts the resulting groups by day, newest first. The
 * context is read only in the mp4 branches, where it is passed to BitmapUtil.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.net.Uri;

import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.model.AlbumGroup;
import com.valrador.camera3d.model.ImageList;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.Logger2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans media files from configured directories.
 */
public class FileScanner implements AlbumSource {

	@Override
	public void clearCache() {
		
	}
	
	/**
	 * Logger.
	 */
	static Logger2 log = new Logger2(FileScanner.class);

	/**
	 * Supported media file extensions.
	 */
	private final String[] supportedExtensions = { "jps", "JPS", "mp4" };
	/**
	 * Read only by listFilePaths through isVideoFile. The match is exact and case-sensitive, so a
	 * name ending in .MP4 is not treated as video.
	 */
	private final String[] videoExtensions = {"mp4"};
	/**
	 * Matched exactly. A name ending in .Jps matches neither entry and is never collected.
	 */
	private final String[] photoExtensions = { "jps", "JPS" };
	
	/**
	 * List of all scanned files.
	 */
	private List<File> scannedFiles = null;

	/**
	 * List of all paths to search.
	 */
	private List<String> searchDirs;
	/**
	 * Set only by the Context constructor and left null by the no-argument one. Code that reaches
	 * the mp4 branches hands this value to BitmapUtil.
	 */
	private Context context;

	/**
	 * Construct a new file scanner.
	 */
	public FileScanner() {
		// Every scanner starts with the default directory. addDirectory can append more, and the
		// scan methods walk the list in insertion order.
		this.searchDirs = new ArrayList<String>();
		this.addDirectory(FileUtils.DEFAULT_DIR);
	}
	
	public FileScanner(Context ctx){
		this.searchDirs = new ArrayList<String>();
		this.addDirectory(FileUtils.DEFAULT_DIR);
		this.context = ctx;
	}

	/**
	 * Add a directory to the list of directories to search.
	 * 
	 * @param dir
	 *            Directory to be searched.
	 */
	public void addDirectory(String dir) {
	
		// A null directory is ignored. Duplicates are kept, so a directory added twice is scanned
		// twice and its files appear twice in the results.
		if (dir != null) {
			
			this.searchDirs.add(dir);
			
		}
		
	}
	
	/*
	 * 列出全部视频文件路径
	 */
	public List<String> listFilePaths() {
		// Keeps the absolute paths of readable regular mp4 files lying directly in each search
		// directory. It does not descend into subdirectories.
		List<String> result = new ArrayList<String>();
		
		for (int i = 0; i < searchDirs.size(); ++i) {
			
			String currentPath = searchDirs.get(i);
			File currentFolder = new File(currentPath);
			
			if(!currentFolder.exists()) {
				
				// A missing or unlistable directory ends the whole loop, not just this iteration,
				// so directories listed after it are not visited.
				break;
			}
			
			File[] list = currentFolder.listFiles();
			
			if(list == null) {
				
				break;
			}
			
			for (int j = 0; j < list.length; ++j) {
				
				File iteratorFile = list[j];
				
				if (iteratorFile != null &&
					iteratorFile.isFile() &&
					iteratorFile.canRead() &&
					this.isVideoFile(iteratorFile)) {
					
					result.add(iteratorFile.getAbsolutePath());
				}
			}
		}
		return result;
	}
	
	/**
	 * Looks only in the default directory and tests only the path suffix. The test is
	 * case-sensitive and needs no dot, so 'JPS' does not count but any name ending in 'jps' does.
	 * Returns true at the first hit.
	 */
	public static boolean hasJpsInDefaultDir(){
		File dir = new File(FileUtils.DEFAULT_DIR);
		if(dir != null && dir.exists() && dir.isDirectory()){
			File[] files = dir.listFiles();
			for(int i=0;i<files.length;i++){
				if(files[i].getPath().endsWith("jps"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Collect all *.jps files directly under the search directories.
	 * 
	 * @return matched files
	 */
	private List<File> collectMatchingFiles() {
		// Follows the same walk as listFilePaths but keeps File objects and tests for the photo
		// suffixes. It returns a new list on each call, unlike scanMediaFiles.
		List<File> result = new ArrayList<File>();

		for (int i = 0; i < searchDirs.size(); ++i) {
			String currentPath = searchDirs.get(i);
			File currentFolder = new File(currentPath);

			if (!currentFolder.exists()) {
				
				break;
			}

			File[] list = currentFolder.listFiles();

			if (list == null) {
				
				break;
			}

			for (int j = 0; j < list.length; ++j) {
				
				File iteratorFile = list[j];
				
				if (iteratorFile != null &&
					iteratorFile.isFile() &&
					iteratorFile.canRead() &&
					this.isJpsFile(iteratorFile)) {
					
					result.add(iteratorFile);
				}
			}
		}
		return result;
	}
	
	/**
	 * Scan all *.jps files from search directories, combine, order by
	 * modification date (newest first), and return.
	 * 
	 * @return Ordered list of media files
	 */
	public List<File> listFilesNewestFirst() {

		List<File> result = collectMatchingFiles();

		// Sorted by lastModified, newest first. Files with equal times keep their collected order
		// because Collections.sort is stable.
		Collections.sort(result, new NewestFirstComparator(this));

		return result;
	}
	
	/**
	 * Scan *.jps files directly under each search directory,
	 * combine, order by modification date (newest first), and return.
	 *
	 * @return Ordered list of media files
	 */
	public List<File> scanMediaFiles() {
		// The same list object is cleared and refilled on every call and then returned. A list a
		// caller received earlier therefore changes when the scan runs again.
		if (scannedFiles == null) {

			scannedFiles = new ArrayList<File>();

		} else {

			scannedFiles.clear();
		}

		for (int i = 0; i < searchDirs.size(); ++i) {

			String currentPath = searchDirs.get(i);
			final File currentFolder = new File(currentPath);

			// Unlike collectMatchingFiles, a missing directory is skipped here and the loop moves
			// on to the next one.
			scanOneLevel(currentFolder);

		}

		// Applies the same newest-first ordering as listFilesNewestFirst, so both paths into
		// buildDateGroups yield files in the same order.
		Collections.sort(scannedFiles, new NewestFirstFileComparator(this));

		return scannedFiles;
	}

	/**
	 * Collect photo files under the directory, descending into readable
	 * subdirectories.
	 *
	 * @param direcroty Directory to scan
	 */
	private void scanDirectory(File direcroty){
		// Reached only through scanPath. It adds to scannedFiles, so scanMediaFiles must have
		// created that list first; otherwise the add throws and scanPath catches it.
		if (direcroty == null || !direcroty.exists()) {

			return;
		}

		File[] list = direcroty.listFiles();

		if (list == null) {

			return;
		}

		for (int j = 0; j < list.length; ++j) {

			File iteratorFile = list[j];

			if(iteratorFile == null){
				continue;
			}

			if (iteratorFile.isDirectory() && iteratorFile.canRead()) {

				// Readable subdirectories are handed to addNestedFiles, which descends without
				// checking canRead again.
				addNestedFiles(iteratorFile);

			} else if (iteratorFile.isFile() && iteratorFile.canRead()
					&& isPhotoFile(iteratorFile)) {

				scannedFiles.add(iteratorFile);

			}
		}
	}

	/**
	 * Scan files directly under the given directory (one level deep).
	 * Only top-level files are collected — subdirectories are ignored.
	 *
	 * @param folder Directory to scan
	 */
	private void scanOneLevel(File folder) {
		// Used by scanMediaFiles. A missing or unlistable folder adds nothing, and the scan of the
		// other search directories continues.
		if (folder == null || !folder.exists()) {
			return;
		}

		File[] list = folder.listFiles();

		if (list == null) {
			return;
		}

		for (int j = 0; j < list.length; ++j) {
			File iteratorFile = list[j];

			// Subdirectories fail isFile, so only top-level files are kept.
			if (iteratorFile != null && iteratorFile.isFile()
					&& iteratorFile.canRead() && isPhotoFile(iteratorFile)) {
				scannedFiles.add(iteratorFile);
			}
		}
	}

	/**
	 * Scan all nested media files.
	 * 
	 * @param filePath
	 *            File path
	 */
	public void scanPath(String filePath) {
		// Appends matching files from the whole tree under filePath to scannedFiles, without
		// clearing or sorting. Any exception is printed and swallowed, including the one new File
		// throws for a null path.
		try {
			File path = new File(filePath);

			if (path.exists()) {
				scanDirectory(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Retrieve list of all directories searched.
	 * 
	 * @return List of all directories.
	 */
	public List<String> getSearchDirs() {
		// Returns the live list, so directories a caller adds to it are used by later scans.
		return searchDirs;
	}
	

	/**
	 * Recurses depth-first. Each entry is both descended into (if it is a directory) and tested by
	 * name, so a directory whose name ends in .jps is added as well. Any exception, such as a null
	 * listing, silently ends this level and keeps whatever was added so far.
	 */
	private void addNestedFiles(File dir) {

		try {

			File[] list = dir.listFiles();

			for (int i = 0; i < list.length; i++) {

				if (list[i].isDirectory()) {

					addNestedFiles(list[i]);

				}

				if (this.isPhotoFile(list[i])) {

					this.scannedFiles.add(list[i]);

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Determine if file is a photo file.
	 * 
	 * @param file
	 *            File to test
	 * @return true if file is a photo file.
	 */
	private boolean isPhotoFile(File file) {

		// lastIndexOf takes the last dot. Example: 'a.b.jps' yields 'jps', while a trailing dot
		// yields an empty extension that matches nothing.
		int point = file.getName().lastIndexOf(".");

		int length = file.getName().length();

		String extension = "";

		if (point != -1) {

			extension = file.getName().substring(point + 1, length);

			if (this.isPhotoExtension(extension)) {

				return true;

			}
		}
		return false;
	}
	
	/**
	 * Determine if extension is a supported media extension.
	 * 
	 * @param extension
	 *            Extension
	 * @return true if supported
	 */
	private boolean isSupportedExtension(String extension) {
		boolean result = false;

		for (String supportedExtension : supportedExtensions) {
			if (extension.equals(supportedExtension)) {
				result = true;
				break;
			}
		}

		return result;
	}
	
	private boolean isVideoFile(File file) {
		
		int point = file.getName().lastIndexOf(".");
		
		int length = file.getName().length();
		
		String extension = "";
		
		if (point != -1) {

			extension = file.getName().substring(point + 1, length);

			if (this.isVideoExtension(extension)) {

				return true;

			}
		}
		
		return false;
	}
	
	/**
	 * Performs the same test as isPhotoFile. It is used by collectMatchingFiles.
	 */
	private boolean isJpsFile(File file) {
		
		int point = file.getName().lastIndexOf(".");
		
		int length = file.getName().length();
		
		if (point != -1) {
			
			String extension = file.getName().substring(point + 1,
					length);
			
			if (this.isPhotoExtension(extension)) {

				return true;

			}
		}
		
		return false;
	}
	
	private boolean isVideoExtension(String extension) {
		boolean result = false;
		
		for (String _extension : videoExtensions) {
			
			if (extension.equals(_extension)) {
				
				result = true;
				break;

			}
		}
		
		return result;
	}
	
	private boolean isPhotoExtension(String extension) {
		boolean result = false;
		
		for (String _extension : photoExtensions) {
			
			if (extension.equals(_extension)) {
				
				result = true;
				break;

			}
		}
		
		return result;
	}

	@Override
	public List<AlbumGroup> getAlbums(boolean excludeVideos) {
		return null;
	}

	@Override
	public List<StereoImageItem> getMediaItems(
			String excludeDirectoryPath,
			HashMap<String, String> orderPaths) {
		// Each call rescans, and the call also refreshes scannedFiles. orderPaths only marks
		// items: an item is selected when its absolute path equals a key of the map, and the map's
		// values are ignored.
		List<File> files = scanMediaFiles();
		List<StereoImageItem> items = new ArrayList<StereoImageItem>();
		for(int i=0;i<files.size();i++){
			String path = files.get(i).getAbsolutePath();
			StereoImageItem item = new StereoImageItem();
			item.imagePath = path;
			// Only mp4 paths get the thumbnail and name lookups. Photo items leave this method
			// with thumbPath and checked untouched, unlike in toMediaItem.
			if(com.valrador.camera3d.util.FileUtils.getFileExtension(path).equals("mp4")){
				item.checked = true;
				Uri uri = Uri.parse(item.imagePath);
				item.thumbPath = BitmapUtil.getVideoThumbnailPath(context, uri);
				item.name = BitmapUtil.getVideoIdByPath(context, item.imagePath);
			}
			if(orderPaths != null){
				for(Map.Entry<String,String> str : orderPaths.entrySet()){
					if(path.equals(str.getKey())){
						item.selected = true;
						break;
					}
				}
			}
			items.add(item);
		}
		return items;
	}
	
	/**
	 * mp4 items are marked checked and get their thumbnail and name through BitmapUtil with the
	 * context. Other items are marked unchecked and get their thumbnail path from the common
	 * FileUtils. The extension test itself uses the util FileUtils.
	 */
	private StereoImageItem toMediaItem(File file) {
		StereoImageItem item = new StereoImageItem();
		item.imagePath = file.getAbsolutePath();
		if(com.valrador.camera3d.util.FileUtils.getFileExtension(item.imagePath).equals("mp4")) {
			item.checked = true;
			Uri uri = Uri.parse(item.imagePath);
			item.thumbPath = BitmapUtil.getVideoThumbnailPath(context, uri);
			item.name = BitmapUtil.getVideoIdByPath(context, item.imagePath);
		} else {
			item.checked = false;
			item.thumbPath = FileUtils.getThumbnailPath(item.imagePath);
		}
		return item;
	}

	@Override
	public List<ImageList> getDateGroups() {
		// Passes true, so it reuses scanMediaFiles and its shared list. AlbumSourceImpl passes
		// false instead.
		return buildDateGroups(true);
	}
	
	/**
	 * Files are bucketed by day key in a HashMap, whose iteration order is undefined, so only the
	 * final sort orders the groups. Within a group, items keep the newest-first order of the file
	 * list. Example: three files from two days produce two groups, one holding two items in
	 * newest-first order.
	 */
	public List<ImageList> buildDateGroups(boolean sortByDate) {
		List<File> files;
		if (sortByDate) {
			files = scanMediaFiles();
		} else {
			files = listFilesNewestFirst();
		}
		
		HashMap<String, ImageList> groups = new HashMap<String, ImageList>();

		for (File f : files) {
			String date = formatDateKey(f);
			ImageList group = groups.get(date);
			// The first file seen for a day creates its group, with the title set to that day's
			// key.
			if (group == null) {
				group = new ImageList();
				groups.put(date, group);
				group.images = new ArrayList<StereoImageItem>();
				group.title = date;
				group.images.add(toMediaItem(f));
			} else {
				group.images.add(toMediaItem(f));
			}
		}

		List<ImageList> result = new ArrayList<ImageList>();
		for (Map.Entry<String, ImageList> e : groups.entrySet()) {
			result.add(e.getValue());
		}
		// Descending title order puts the newest day first.
		Collections.sort(result, new DateGroupComparator(this));
		return result;
	}

	private String formatDateKey(File file) {
		// Formats in the device's default time zone, so the same file can land on a different day
		// in another zone. A file whose lastModified is 0 maps to the epoch's day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(file.lastModified()));
	}

}
