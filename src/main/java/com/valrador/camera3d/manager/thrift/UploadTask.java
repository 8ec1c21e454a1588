package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.model.ItemInfo;
import com.valrador.camera3d.util.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends local pictures into the cloud folder of the app, one file per call. Executed with one
 * ItemInfo (single upload: 100 when it went up, 106 when not) or with a list of them (batch
 * upload: 104 when all went up, 105 when some failed; the uploaded ones are taken out of the
 * list, so it keeps only the failed files). 292 goes to the handler before, 293 after.
 */
public class UploadTask extends AsyncTask<Object, Void, Integer> {

	private FileAPIService.Client fileService;
	private UserEntity user;
	private int appId;
	private Handler handler;
	private int total;
	private boolean batch;
	Logger2 log = new Logger2(UploadTask.class);

	public UploadTask(Context context, FileAPIService.Client fileService, UserDataEntity userData, UserEntity user,
			int appId, Handler handler) {
		this(context, fileService, userData, user, appId, handler, 1);
		// Set after the delegated constructor, which marks every task as a batch.
		this.batch = false;
	}

	public UploadTask(Context context, FileAPIService.Client fileService, UserDataEntity userData, UserEntity user,
			int appId, Handler handler, int total) {
		this.fileService = fileService;
		this.user = user;
		this.appId = appId;
		this.handler = handler;
		this.total = total;
		this.batch = true;
	}

	@Override
	protected void onPreExecute() {
		if (handler != null) {
			// 292 is sent on the main thread before any upload starts.
			handler.sendEmptyMessage(292);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Integer doInBackground(Object... params) {
		List<ItemInfo> items;
		// A single List is worked on in place, so the caller sees the failed items left in it.
		// Other arguments go into a new list.
		if (params.length == 1 && params[0] instanceof List) {
			items = (List<ItemInfo>) params[0];
		} else {
			items = new ArrayList<ItemInfo>();
			for (Object param : params) {
				items.add((ItemInfo) param);
			}
		}

		int uploaded = 0;
		Iterator<ItemInfo> iter = items.iterator();
		while (iter.hasNext()) {
			ItemInfo info = iter.next();
			if (upload(info)) {
				uploaded++;
				// Removing through the iterator keeps the loop valid while the list shrinks.
				iter.remove();
			}
		}
		return uploaded;
	}

	private boolean upload(ItemInfo info) {
		try {
			byte[] content = readFile(new File(info.getPath()));
			// Success is a return code of 0; any exception counts as a failure and is logged.
			return fileService.uploadFile(appId, "3dBox", info.getUrl(), ByteBuffer.wrap(content),
					user).getRtn() == 0;
		} catch (Exception e) {
			log.log("upload failed: " + info.getPath() + " " + e);
			return false;
		}
	}

	private static byte[] readFile(File file) throws IOException {
		byte[] content = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < content.length) {
				// read may return fewer bytes than asked, so it repeats until the array is full or
				// the file ends.
				int n = in.read(content, read, content.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return content;
	}

	@Override
	protected void onPostExecute(Integer uploaded) {
		if (handler == null) {
			return;
		}
		handler.sendEmptyMessage(293);
		if (batch) {
			// Compared with the total given to the constructor, not with the list size: a total of
			// 5 with 4 uploaded gives 105.
			handler.sendEmptyMessage(uploaded == total ? 104 : 105);
		} else {
			// A single upload: 1 gives 100, 0 gives 106.
			handler.sendEmptyMessage(uploaded == 1 ? 100 : 106);
		}
	}
}
