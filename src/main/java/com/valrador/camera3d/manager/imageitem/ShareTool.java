/*
 * Builds a share panel inside the caller's layout: show inflates a grid into a LinearLayout and
 * starts ShareQueryTask, which asks PackageManager for activities that accept a SEND or
 * SEND_MULTIPLE intent of the chosen MIME type. Results arrive one at a time, and the grid shows
 * the first seven plus a "more" placeholder; tapping the placeholder swaps in the full list.
 * Tapping a real entry builds an explicit intent with the stored URIs through applyShareExtras,
 * starts it, then reports onShared or hides the panel. The panel becomes visible only when the
 * query finishes.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class ShareTool {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_ALL = 2;
    private static final String MIME_IMAGE = "image/*";
    private static final String MIME_VIDEO = "video/*";
    private static final String MIME_ALL = "*/*";
    private static final String LOG_TAG = "ShareTool";

    private Context context;
    /**
     * Optional; when null, sharing or going back hides the container instead of calling out.
     */
    ShareListener listener;
    private String title = "";
    /**
     * More than one URI selects SEND_MULTIPLE, both when querying apps and when building the share
     * intent.
     */
    private ArrayList<Uri> imageUris = null;
    private String extraText = null;
    int mediaType = -1;
    /**
     * The running query, cancelled and cleared by the back button.
     */
    ShareQueryTask queryTask;

    /**
     * container is the layout passed to show; shareLayout ends up as the inflated share_layout
     * inside it.
     */
    LinearLayout container = null;
    LinearLayout shareLayout = null;
    private TextView backButton;

    public ShareTool(Context context, String title, int type,
                     ArrayList<Uri> imageUris, String extraText) {
        this.context = context;
        this.title = title;
        this.mediaType = type;
        this.imageUris = imageUris;
        this.extraText = extraText;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * A null layout does nothing. Existing children are removed before the dialog layout is
     * inflated, so calling show again replaces the old panel and starts a fresh query.
     */
    public void show(LinearLayout layout) {
        container = layout;

        shareLayout = container;
        if (shareLayout != null) {
            shareLayout.removeAllViews();
            LayoutInflater.from(context).inflate(R.layout.gallery_share_dialog,
                    shareLayout);

            shareLayout = (LinearLayout) shareLayout
                    .findViewById(R.id.share_layout);
            GridView shareList = (GridView) shareLayout
                    .findViewById(R.id.share_list);
            backButton = (TextView) shareLayout.findViewById(R.id.back);
            backButton.setOnClickListener(new ShareBackClickListener(this));
            ShareAdapter adapter = new ShareAdapter(context);
            shareList.setAdapter(adapter);
            // Each show creates a new task because an AsyncTask can be executed only once.
            queryTask = new ShareQueryTask(adapter);

            queryTask.execute();
        }
    }

    /**
     * Queries with the same action and type that applyShareExtras later sets, so the listed apps
     * can handle what is sent; one URI or none gives SEND.
     */
    private List<ResolveInfo> queryShareActivities(Context context) {
		/* 使用PackageManager,来查询可以挂接Intent的Activity列表 */
        List<ResolveInfo> resolves = new ArrayList<ResolveInfo>();
        Intent intent;
        if (this.imageUris.size() > 1)
            intent = new Intent("android.intent.action.SEND_MULTIPLE", null);
        else
            intent = new Intent("android.intent.action.SEND", null);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType(getMimeType(mediaType));

        PackageManager pm = context.getPackageManager();
        resolves = pm.queryIntentActivities(intent, 0);

        return resolves;
    }

    /**
     * One share target: the icon and label shown in the grid, plus the package and class used to
     * start it.
     */
    class ShareItem {
        Drawable icon;
        String label;
        String packageName;
        String className;

        private ShareItem() {
        }

        public void setPackageName(String name) {
            this.packageName = name;
        }

        public void setClassName(String name) {
            this.className = name;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public String getClassName() {
            return this.className;
        }
    }

    class ShareQueryTask extends AsyncTask<Void, ShareItem, Void> {

        ShareAdapter adapter;
        /**
         * Number of grid cells before the list is cut off: seven apps and the placeholder.
         */
        final int maxCount = 8;
        int count = 0;
        /**
         * Every target that passed the filter, in query order; it later becomes the adapter's full
         * list.
         */
        List<ShareItem> items = new ArrayList<ShareItem>();

        public ShareQueryTask(ShareAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the query, so a reused adapter starts empty.
            adapter.clearItems();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, so loading labels and icons here does not block the UI.
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = queryShareActivities(context);
            if (apps != null) {
                ShareItem item = null;
                for (ResolveInfo app : apps) {
                    item = new ShareItem();
                    item.setPackageName(app.activityInfo.packageName);
                    item.setClassName(app.activityInfo.name);
                    item.setLabel(app.loadLabel(pm).toString());
                    item.setIcon(app.loadIcon(pm));
                    DebugLog.logDebug(LOG_TAG, "the app name is " + item.getLabel()
                            + "the launcher class name is " + item.getClassName()
                            + "the app package name is " + item.getPackageName());
                    // Three hard-coded package names are left out of the panel; every other target
                    // is published.
                    if (!item.getPackageName().equalsIgnoreCase("com.mt.mttt")
                            && !item.getPackageName().equalsIgnoreCase("com.mt.mtxx.mtxx")
                            && !item.getPackageName().equalsIgnoreCase("com.meitu.meiyancamera")) {
                        // publishProgress hands each item to onProgressUpdate on the UI thread.
                        this.publishProgress(item);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ShareTool.ShareItem... values) {
            // count is the item's 1-based arrival number. With 10 targets, items 1 to 7 go to the
            // grid, item 8 adds the placeholder instead of itself, and items 9 and 10 are kept
            // only in items. With 5 targets all five show and no placeholder is added.
            count++;
            items.add(values[0]);
            if (this.count < maxCount) {
                this.adapter.addItem(values[0]);
            }
            if (this.count == maxCount) {
                this.adapter.addMoreItem();
            }

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The panel becomes visible only now that all targets are known, and the full list is
            // attached so the placeholder can expand it.
            ShareTool.this.container.setVisibility(View.VISIBLE);
            this.adapter.setFullItems(this.items);
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

    }

    /**
     * items is what the grid shows; fullItems is set when the query ends and replaces items when
     * the placeholder is tapped.
     */
    class ShareAdapter extends BaseAdapter {
        List<ShareItem> items = new ArrayList<ShareItem>();
        List<ShareItem> fullItems = null;
        Context context;

        public ShareAdapter(Context context) {
            this.context = context;
        }

        void addItem(ShareItem item) {
            this.items.add(item);
        }

        void clearItems() {
            this.items.clear();
        }

        void setFullItems(List<ShareItem> items) {
            this.fullItems = items;
        }

        /**
         * The placeholder has the extend icon and an empty label, package and class; the click
         * listener's package-name check sends it to the expand branch.
         */
        void addMoreItem() {
            ShareItem item = new ShareItem();
            item.icon = context.getResources().getDrawable(R.drawable.extend);
            item.label = "";
            item.packageName = "";
            item.className = "";
            this.addItem(item);
        }

        public void removeItem(int index) {
            this.items.remove(index);
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int index) {
            return this.items.get(index);
        }

        public long getItemId(int index) {
            return 0;
        }

        /**
         * A new view is inflated on every call and the recycled one is ignored; the cell's index
         * is stored in its tag for the click listener.
         */
        public View getView(int index, View view, ViewGroup parentView) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View convertView = mInflater.inflate(
                    R.layout.gallery_popup_share_item, null);
            PressedImageView iconView = (PressedImageView) convertView
                    .findViewById(R.id.share_item_icon);
            TextView nameView = (TextView) convertView
                    .findViewById(R.id.share_item_name);
            iconView.setImageDrawable(this.items.get(index).icon);
            nameView.setText(this.items.get(index).label);
            convertView.setTag(index);
            convertView.setOnClickListener(new ShareItemClickListener(this));
            return convertView;
        }

    }

    class ShareItemClickListener implements View.OnClickListener {
        final ShareAdapter adapter;

        ShareItemClickListener(ShareAdapter adapter) {
            this.adapter = adapter;
        }

        public void onClick(View v) {
            // Reads back the index that getView stored in the tag.
            int index = Integer.parseInt(String.valueOf(v.getTag()));
            Intent shareIntent = new Intent();
            ShareItem selectedItem = this.adapter.items.get(index);
            // Real targets carry a package name; the placeholder built by addMoreItem takes the
            // else branch.
            if (selectedItem.packageName != "") {
                shareIntent.setComponent(new ComponentName(selectedItem
                        .getPackageName(), selectedItem.getClassName()));
                // Sets the action, type and stream extras from this tool's URIs and media type.
                ShareTool.this.applyShareExtras(shareIntent,
                        ShareTool.this.mediaType);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.adapter.context.startActivity(shareIntent);

                // Once the share activity is started, the listener is told; without a listener the
                // panel just hides.
                if (ShareTool.this.listener != null) {
                    ShareTool.this.listener.onShared();
                } else {
                    ShareTool.this.container.setVisibility(View.GONE);
                }
            } else {
                // the "more" entry expands the list to all share targets
                if (this.adapter.fullItems != null) {
                    // The full list does not contain the placeholder, so no "more" cell remains
                    // after expanding.
                    this.adapter.items.clear();
                    this.adapter.items.addAll(this.adapter.fullItems);
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private String getMimeType(int type) {
        String result = MIME_ALL;
        switch (type) {
            case TYPE_IMAGE:
                result = MIME_IMAGE;
                break;
            case TYPE_VIDEO:
                result = MIME_VIDEO;
                break;
            default:
                break;
        }
        return result;
    }

    public interface ShareListener {
        void onShared();

        void onCancelled();
    }

    /**
     * With null or empty URIs the intent gets no action, type or stream. Two or more URIs go as a
     * parcelable ArrayList under EXTRA_STREAM with SEND_MULTIPLE, and one goes as a single
     * parcelable with SEND. The type is taken from the mediaType field.
     */
    final void applyShareExtras(Intent intent, int shareMediaType) {
        if (this.imageUris != null) {
            int size = this.imageUris.size();
            if (size > 1) {
                intent.setAction("android.intent.action.SEND_MULTIPLE").setType(
                        getMimeType(this.mediaType));
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM",
                        this.imageUris);
            } else if (size != 0) {
                intent.setAction("android.intent.action.SEND").setType(
                        getMimeType(this.mediaType));
                intent.putExtra("android.intent.extra.STREAM", imageUris
                        .get(0));
            }
        }
    }
}
