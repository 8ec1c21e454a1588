/*
 * Runs a file scan on the AsyncTask background thread and passes the items, plus the position of
 * one chosen path, to a listener on the UI thread. loadAllItems builds a FileScanner over the
 * default directory and takes its newest-first, one-level jps list. It turns each file into an
 * item and records the index whose absolute path equals the first argument. deliverResult shows a
 * toast when the list is null and then always calls the listener.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads all files found by FileScanner and reports the position
 * of the given path among them.
 */
public class LoadAllItemsTask extends AsyncTask<String, Void, List<StereoImageItem>> {

	private FileScanner scanner;

	@Override
	protected List<StereoImageItem> doInBackground(String... selection) {
		return loadAllItems(selection);
	}

	@Override
	protected void onPostExecute(List<StereoImageItem> items) {
		deliverResult(items);
	}

	public LoadAllItemsTask(Context context, AllItemsLoadListener listener) {
		this.context = context;
		this.listener = listener;
		// -1 means the chosen path was not found among the scanned files.
		this.position = -1;
	}

	public interface AllItemsLoadListener {
		void onItemsLoaded(List<StereoImageItem> items, int position);
	}

	protected List<StereoImageItem> loadAllItems(String... selection) {
		// The path must be the first execute argument. A missing argument throws. A null argument
		// throws at equals as soon as any file is found.
		String fullPicturePath = selection[0];

		scanner = new FileScanner();
		List<File> scannedFiles = scanner.scanMediaFiles();

		List<StereoImageItem> items = new ArrayList<StereoImageItem>();
		for (int i = 0; i < scannedFiles.size(); i++) {
			final String itemPath = scannedFiles.get(i).getAbsolutePath();
			if (fullPicturePath.equals(itemPath)) {
				// The index is the same in files and items because exactly one item is added per
				// file. If a path matched twice, the later index would win.
				this.position = i;
			}

			StereoImageItem stereoImageItem = new StereoImageItem();
			stereoImageItem.imagePath = itemPath;
			if (FileUtils.getFileExtension(itemPath).equals("mp4")) {
				stereoImageItem.checked = true;
				// The scanner itself has no context, but the thumbnail lookup uses the task's own
				// context.
				stereoImageItem.thumbPath = BitmapUtil.getVideoThumbnailPath(context, Uri.parse(itemPath));
				stereoImageItem.name = null;
			}
			items.add(stereoImageItem);
		}
		return items;
	}

	protected void deliverResult(List<StereoImageItem> items) {
		if (items == null) {
			Toast toast = Toast.makeText(context, "load fail", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// Called even when items is null; in that case position is still -1.
		listener.onItemsLoaded(items, position);
	}

	private final AllItemsLoadListener listener;
	private final Context context;
	private int position;
}
