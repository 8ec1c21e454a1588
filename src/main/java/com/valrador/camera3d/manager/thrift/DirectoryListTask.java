/*
 * Fetches the file list of one fixed cloud directory off the main thread and makes the local item
 * table match it. The task first reads the directory detail and stores its sign in preferences. It
 * then searches the directory newest first and turns each image entry that has a thumbnail into a
 * CloudItem. That list is merged into the local table and handed to the handler. A null result,
 * from a non-zero return code or any exception, becomes message 107; otherwise the list goes out
 * as 108 or 112 depending on isUpdate.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.gartalia.superdcloud.entity.thrift.DirectoryDetail;
import com.gartalia.superdcloud.entity.thrift.FileDetail;
import com.gartalia.superdcloud.entity.thrift.OrderType;
import com.gartalia.superdcloud.entity.thrift.ResMsg;
import com.gartalia.superdcloud.entity.thrift.Thumbnail;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.valrador.camera3d.util.Logger2;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.camera3d.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirectoryListTask extends AsyncTask<Void, Void, List<CloudItem>> {

	private Context context;
	private Handler handler;
	private DirAPIService.Client dirClient;
	private UserEntity user;
	private final String tag = "UpLoadFileTask";
	/**
	 * Picks the message for a successful result: 108 when true, 112 when false; it is reset before
	 * each run.
	 */
	private boolean isUpdate;
	Logger2 log = new Logger2(DirectoryListTask.class);

	public DirectoryListTask(Context context, DirAPIService.Client dirClient, UserEntity user, Handler handler) {
		this.context = context;
		this.user = user;
		this.dirClient = dirClient;
		this.handler = handler;
		this.isUpdate = false;
	}

	@Override
	protected void onPreExecute() {

		LoadingDialog.show(context, null, false);
		this.isUpdate = false;
	}

	@Override
	protected List<CloudItem> doInBackground(Void... params) {
		List<CloudItem> items = null;
		try {
			items = fetchDirectory(dirClient, user);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<CloudItem> result) {

		LoadingDialog.dismiss();
		if (result == null) {
			if (handler != null) {
				handler.sendEmptyMessage(107);
			}

		} else {

			if (handler != null) {
				if (isUpdate) {
					Message msg = new Message();
					msg.what = 108;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 112;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		}

		log.log("result: " + result);
	}

	@Override
	protected void onCancelled() {
		Log.d(tag, "cancle");
	}

	private List<CloudItem> fetchDirectory(DirAPIService.Client dirClient, UserEntity user) throws Exception {

		List<CloudItem> items = null;
		ResMsg msg = dirClient.findDirectoryDetail("", "3dBox", user);
		if (msg.getRtn() == 0) {
			DirectoryDetail dirDetail = JSONObject.parseObject(msg.getMsg(), DirectoryDetail.class);

			PrefsHelper.getString(context, "cloud_dir_sign");
			isUpdate = false;
			// The old sign is removed before the new one is written, so preferences keep only the
			// latest one.
			PrefsHelper.removeKey(context, "cloud_dir_sign");
			PrefsHelper.putString(context, "cloud_dir_sign", dirDetail.getSign());

			List<FileDetail> searchs = JSONObject.parseArray(
					dirClient.searchDirectory("", OrderType.TIME_DESC, "3dBox", user).getMsg(), FileDetail.class);

			List<CloudItem> temps = new ArrayList<CloudItem>();
			for (FileDetail detail : searchs) {
				CloudItem item;
				log.log("=====SearchDirectory===== :" + detail);
				// Only file type 1 entries with at least one thumbnail are kept, and the first
				// thumbnail supplies thumbPath. List order follows the server's newest-first
				// order.
				if (detail.getFileType() == 1 && detail.getThumbnails().size() > 0) {
					item = new CloudItem();
					item.video = false;
					item.imagePath = detail.getFilePath();
					item.cloudId = detail.getId();
					item.uploadTime = (detail.getUpdatetime());
					item.thumbPath = ((Thumbnail) detail.getThumbnails().get(0)).getFilePath();
					temps.add(item);
				}
			}

			items = mergeWithLocal((ArrayList<CloudItem>) temps);
		}
		return items;
	}

	/**
	 * Local rows absent from the cloud list are deleted, cloud items absent locally are saved, and
	 * items in both are left as they are. Membership is decided by CloudItem's equals. The cloud
	 * list itself is returned, so callers see server order rather than table order.
	 */
	private List<CloudItem> mergeWithLocal(ArrayList<CloudItem> cloudItems) {
		List<CloudItem> localItems = ImageCloudDao.getInstance(context).getAllItems();
		Iterator<CloudItem> iter = localItems.iterator();
		while (iter.hasNext()) {
			CloudItem item = iter.next();
			if (!cloudItems.contains(item)) {
				iter.remove();
				ImageCloudDao.getInstance(context).deleteByCloudId(item.cloudId);
			}
		}
		for (CloudItem cloudItem : cloudItems) {
			if (!localItems.contains(cloudItem)) {
				ImageCloudDao.getInstance(context).saveItem(cloudItem);
			}
		}
		// Closed only after both passes have finished with it.
		ImageCloudDao.getInstance(context).close();
		return cloudItems;
	}

}
