package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;

/**
 * Lists the apps that can take the files in "urilist" (a Serializable ArrayList of Uri) for the
 * "mediatype" (ShareTool.TYPE_IMAGE, TYPE_VIDEO or TYPE_ALL). Picking one sends the files there
 * and returns RESULT_OK; going back returns RESULT_CANCELED.
 */
public class GalleryShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_share_activity);
        showShareTargets(this, new GalleryShareResultListener(this));
    }

    /**
     * Shared with the landscape screen: reads the extras and fills share_container.
     */
    static void showShareTargets(Activity activity, ShareTool.ShareListener listener) {
        // The cast is unchecked. An extra of another Serializable type fails here with
        // ClassCastException.
        ArrayList<Uri> uris = (ArrayList<Uri>) activity.getIntent().getSerializableExtra("urilist");
        // A missing extra gives an empty list, not null.
        if (uris == null) {
            uris = new ArrayList<Uri>();
        }
        // When "mediatype" is absent, every kind of app is listed.
        int mediaType = activity.getIntent().getIntExtra("mediatype", ShareTool.TYPE_ALL);
        ShareTool tool = new ShareTool(activity, "", mediaType, uris, null);
        tool.setListener(listener);
        // Both share screens use gallery_share_activity, which must contain share_container.
        tool.show((LinearLayout) activity.findViewById(R.id.share_container));
    }
}
