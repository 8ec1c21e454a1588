/*
 * Lists the media files under the directory that holds a chosen file, newest first, on the
 * AsyncTask background thread. It passes them, with the chosen file's index, to a listener on the
 * UI thread. loadSiblings validates the path, and collectDirectoryFiles fills the files field
 * through scanDirectory and collectRecursively and then sorts it. deliverResult shows a toast when
 * the list is null before calling the listener. File matching relies on this class's own extension
 * list rather than FileScanner's.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

		/**
		 * Loads the media files of the directory holding the given file,
		 * newest first, and reports the position of the given file.
		 */
		public class SiblingsLoadTask extends AsyncTask<String, Void, List<StereoImageItem>> {
	
			/**
			 * Exact, case-sensitive matches, so a .jps or .Jpg file is not listed.
			 */
			private static final String[] mediaExtensions = { "JPG", "jpg", "mp4" };

			private FileScanner scanner;

			@Override
			protected List<StereoImageItem> doInBackground(String... selection) {
				return loadSiblings(selection);
			}

			@Override
			protected void onPostExecute(List<StereoImageItem> items) {
				deliverResult(items);
			}

			public SiblingsLoadTask(Context context,
					SiblingsLoadListener listener) {
				this.context = context;
				this.listener = listener;
				// Stays -1 when the chosen file is not among the listed files, for example when
				// its extension is not in mediaExtensions.
				this.position = -1;
			}

			public interface SiblingsLoadListener {
				void onItemsLoaded(List<StereoImageItem> items, int position);
			}

			protected List<StereoImageItem> loadSiblings(String... selection) {
				String fullPicturePath = selection[0];
				// Each null return makes deliverResult show the failure toast and pass null with
				// position -1.
				if (fullPicturePath == null)
					return null;

				final File imageFile = new File(fullPicturePath);
				if (!imageFile.exists() || imageFile.isDirectory())
					return null;
				// getParent returns null for a bare name with no directory part, such as 'a.jpg'.
				final String directoryPath = imageFile.getParent();
				if (directoryPath == null)
					return null;
				// Includes files in nested subdirectories, so the chosen file's index counts
				// across the whole tree.
				final List<File> siblings = collectDirectoryFiles(directoryPath);

				final List<StereoImageItem> items = new ArrayList<StereoImageItem>();
				for (int i = 0; i < siblings.size(); i++) {
					final String itemPath = siblings.get(i).getAbsolutePath();
					// Compared against getAbsolutePath, so a relative input path never matches and
					// position stays -1.
					if (fullPicturePath.equals(itemPath)) {
						this.position = i;
					}

					StereoImageItem stereoImageItem = new StereoImageItem();
					stereoImageItem.imagePath = itemPath;
					// Both branches add the item; only mp4 items are marked checked. No thumbnail
					// path is set here.
					if(FileUtils.getFileExtension(itemPath).equals("mp4")){
						stereoImageItem.checked = true;
						stereoImageItem.name = null;
						items.add(stereoImageItem);
					}else{
						stereoImageItem.name = null;
						items.add(stereoImageItem);
					}
				}
				return items;
			}

			protected void deliverResult(List<StereoImageItem> items) {
				if (items == null) {
					Toast toast = Toast.makeText(context, "load fail",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				listener.onItemsLoaded(items, position);
			}

			private List<File> collectDirectoryFiles(String directoryPath) {
				scanDirectory(new File(directoryPath));

				// files is an instance field that only grows. An AsyncTask executes once, so each
				// task fills it once.
				Collections.sort(files, new SiblingFileComparator(this));

				return files;
			}
			
			private int position;
			/**
			 * Shared by scanDirectory and collectRecursively, which append to it, and returned
			 * after sorting.
			 */
			private List<File> files = new ArrayList<File>();

			private void scanDirectory(File direcroty) {
				if (direcroty == null || !direcroty.exists()) {

					return;
				}

				File[] list = direcroty.listFiles();

				if (list == null) {

					return;
				}

				for (int j = 0; j < list.length; ++j) {

					File iteratorFile = list[j];

					if (iteratorFile == null) {
						continue;
					}

					if (iteratorFile.isDirectory() && iteratorFile.canRead()) {

						// Readable top-level subdirectories are walked by collectRecursively,
						// which checks neither canRead nor isFile.
						collectRecursively(iteratorFile);

					} else if (iteratorFile.isFile() && iteratorFile.canRead()
							&& isMediaFile(iteratorFile)) {

						files.add(iteratorFile);

					}
				}
			}

			/**
			 * Recurses depth-first. A directory whose name ends in a listed extension is added as
			 * well as descended into. Any exception silently stops this level and keeps the files
			 * already added.
			 */
			private void collectRecursively(File dir) {

				try {

					File[] list = dir.listFiles();

					for (int i = 0; i < list.length; i++) {

						if (list[i].isDirectory()) {

							collectRecursively(list[i]);

						}

						if (isMediaFile(list[i])) {

							files.add(list[i]);

						}
					}
				} catch (Exception e) {

				}
			}

			private boolean isMediaFile(File file) {

				int point = file.getName().lastIndexOf(".");

				int length = file.getName().length();

				String extension = "";

				if (point != -1) {

					// Uses the text after the last dot. Example: 'clip.final.mp4' yields 'mp4'.
					extension = file.getName().substring(point + 1, length);

					if (isMediaExtension(extension)) {

						return true;

					}
				}
				return false;
			}

			private boolean isMediaExtension(String extension) {
				boolean result = false;

				for (String supportedExtension : mediaExtensions) {
					if (extension.equals(supportedExtension)) {
						result = true;
						break;
					}
				}

				return result;
			}

			private final SiblingsLoadListener listener;
			private final Context context;

		}
