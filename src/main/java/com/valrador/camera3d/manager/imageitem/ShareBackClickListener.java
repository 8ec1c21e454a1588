/*
 * Back button of the share panel: it cancels a running app query, then lets the ShareListener
 * handle the cancel or, with no listener, hides the panel itself.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

class ShareBackClickListener implements View.OnClickListener {

    final ShareTool tool;

    ShareBackClickListener(ShareTool tool) {
        this.tool = tool;
    }

    public void onClick(View v) {
        if (this.tool.queryTask != null) {
            this.tool.queryTask.cancel(true);
            // Cleared so the tool no longer refers to the cancelled task.
            this.tool.queryTask = null;
        }
        if (this.tool.listener != null) {
            this.tool.listener.onCancelled();
        } else {
            this.tool.container.setVisibility(View.GONE);
        }
    }
}
