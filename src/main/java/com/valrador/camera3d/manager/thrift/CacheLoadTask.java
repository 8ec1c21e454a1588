/*
 * Prunes the stored cloud item list in the background and posts the survivors to the handler as
 * message 114 on the main thread. An item survives only if its thumbnail has a file in the image
 * loader's disk cache; otherwise it leaves the list and its row is deleted. A loading dialog is
 * shown before the work and dismissed after it.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.widget.LoadingDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class CacheLoadTask extends AsyncTask<Void, Void, List<CloudItem>> {

	private Context context;
	private Handler handler;

	public CacheLoadTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {

		LoadingDialog.show(context, null, false);
	}

	@Override
	protected List<CloudItem> doInBackground(Void... params) {
		List<CloudItem> items = ImageCloudDao.getInstance(context).getAllItems();
		Iterator<CloudItem> iter = items.iterator();
		while (iter.hasNext()) {
			CloudItem item = iter.next();
			// Only the thumbnail path is looked up, and a null or missing file from the disk cache
			// counts as invalid.
			if (!isCachedFileValid(item.imagePath, item.thumbPath)) {
				// Removing through the iterator keeps the loop valid while the list shrinks.
				iter.remove();
				ImageCloudDao.getInstance(context).deleteByCloudId(item.cloudId);
			}
		}
		ImageCloudDao.getInstance(context).close();
		return items;
	}

	@Override
	protected void onPostExecute(List<CloudItem> result) {

		LoadingDialog.dismiss();
		if (handler != null) {

			Message msg = new Message();
			msg.what = 114;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	private boolean isCachedFileValid(String path, String thumbPath) {
		File cachedFile = ImageLoader.getInstance().getDiskCache().get(thumbPath);
		return cachedFile != null && cachedFile.exists();
	}
}
