/*
 * Click handler that starts deleting the cloud image currently shown in the preview, using the
 * cloud item page's static file service and current user.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

import com.valrador.camera3d.manager.thrift.DeleteFileTask;

import java.util.ArrayList;
import java.util.List;

class CloudPreviewItemClickListener implements View.OnClickListener {

    final CloudPreviewActivity activity;

    CloudPreviewItemClickListener(CloudPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List<String> list = new ArrayList<String>();
        // The delete task takes a list of string ids, so the numeric cloud id at the preview's
        // current index is turned into a string and wrapped in a one-element list; the preview's
        // handler is passed along to the task.
        list.add(CloudImageItemActivity.cloudImages.get(activity.currentIndex).cloudId + "");
        new DeleteFileTask(activity.context, list, CloudImageItemActivity.fileService, CloudImageItemActivity.currentUser, activity.handler).execute();
    }
}
