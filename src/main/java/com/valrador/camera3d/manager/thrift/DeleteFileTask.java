/*
 * Deletes a batch of cloud files off the main thread while a loading dialog is shown, then reports
 * to the handler. A server return code of 0 gives message 113. Anything else gives message 200
 * carrying the localized delete-failure text. Any exception, including a non-numeric ID, also ends
 * in the failure message because the result stays null.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteFileTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private FileAPIService.Client client;
	private Handler handler;
	private UserEntity user;
	private List<String> fileIds;

	public DeleteFileTask(Context context, List<String> fileIds, FileAPIService.Client client, UserEntity user, Handler handler) {
		this.context = context;
		this.fileIds = fileIds;
		this.client = client;
		this.user = user;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {

		LoadingDialog.show(context, null, false);
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		try {
			result = deleteFiles(fileIds, client, user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		LoadingDialog.dismiss();
		// Null covers both a non-zero server code and an exception caught in doInBackground.
		if (result == null) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 200;
				msg.obj = context.getResources().getString(R.string.del_fail);
				handler.sendMessage(msg);
			}
		} else {

			if (handler != null) {
				Message msg = new Message();
				msg.what = 113;
				handler.sendMessage(msg);
			}
		}
	}

	private String deleteFiles(List<String> fileIds, FileAPIService.Client client, UserEntity user) throws Exception {
		List<Integer> files = new ArrayList<Integer>();
		// IDs arrive as strings but the batch call takes integers, e.g. ["12", "7"] becomes [12,
		// 7]. One non-numeric entry throws and aborts the whole batch.
		for (int i = 0; i < fileIds.size(); i++) {
			files.add(Integer.parseInt(fileIds.get(i)));
		}
		// The string "0" is only a non-null success marker for onPostExecute.
		return client.deleteFileBatch(files, user).getRtn() == 0 ? "0" : null;
	}
}
