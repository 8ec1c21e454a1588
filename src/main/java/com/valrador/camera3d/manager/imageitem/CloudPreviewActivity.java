/*
 * Pages through the shared cloud image list in a full-screen Gallery, opening at the index passed
 * as the "curSelect" extra. CloudGalleryAdapter and the listeners report back through
 * PreviewHandler: 292 shows the loading dialog, 112 and 293 hide it, 113 removes the current image
 * locally, and 200 shows one reused toast. deleteCurrent works on the static
 * CloudImageItemActivity.cloudImages, so the grid activity sees each removal when it resumes.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.thrift.ImageCloudDao;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

public class CloudPreviewActivity extends BaseActivity {

    Gallery gallery;
    PreviewHandler handler;
    private CloudGalleryAdapter adapter;
    private BackView backView;
    private ImageView deleteImage;
    TextView positionText;
    /**
     * Defaults to 0 when the extra is missing; deleteCurrent uses it as an index into the shared
     * list.
     */
    int currentIndex = 0;
    boolean loading = false;
    /**
     * Created once and reused, so repeated failures re-show the same toast instead of queueing new
     * ones.
     */
    private Toast toast;

    @Override
    public void onCreate(Bundle arg0) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        setContentView(R.layout.cloud_gallery_perview);
        currentIndex = getIntent().getIntExtra("curSelect", 0);
        initViews();
    }

    private void initViews() {
        gallery = (Gallery) findViewById(R.id.mGallery);
        positionText = (TextView) findViewById(R.id.selectPosition);
        backView = (BackView) findViewById(R.id.back_area);
        deleteImage = (ImageView) findViewById(R.id.delImg);

        handler = new PreviewHandler();
        adapter = new CloudGalleryAdapter(this, handler);
        adapter.setPositionListener(new CloudPreviewPageListener(this));
        gallery.setAdapter(adapter);
        // Called after setAdapter so the item at currentIndex exists.
        gallery.setSelection(currentIndex);
        backView.setOnClickListener(new CloudPreviewCloseClickListener(this));
        deleteImage.setOnClickListener(new CloudPreviewItemClickListener(this));
    }

    private void showLoading(Context context1) {
        // The loading flag blocks a second dialog; worker-thread calls are posted to the main
        // looper.
        if (!isFinishing() && !loading) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                LoadingDialog.showLoading(context1, EffectResources.LOADING_RES, false);
                loading = true;
            } else {
                new Handler(context1.getMainLooper()).post(new ShowCloudPreviewLoadingTask(this, context1));
            }
        }
    }

    private void hideLoading(Context context1) {
        if (!isFinishing() && loading) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                LoadingDialog.dismissLoading();
                loading = false;
            } else {
                new Handler(context1.getMainLooper()).post(new HideCloudPreviewLoadingTask(this));
            }
        }
    }

    /**
     * Reads the cloudId before removing the item, since the list is the only source of the id.
     * Example: 3 items, index 2 deleted → size 2 equals the index → index steps back to 1.
     */
    private void deleteCurrent() {
        ImageCloudDao.getInstance(this).deleteByCloudId(CloudImageItemActivity.cloudImages.get(currentIndex).cloudId);
        ImageCloudDao.getInstance(this).close();
        CloudImageItemActivity.cloudImages.remove(currentIndex);
        adapter.notifyDataSetChanged();
        if (CloudImageItemActivity.cloudImages.size() == 0) {
            // When the list becomes empty the counter is updated and the preview closes.
            positionText.setText(currentIndex + "/" + CloudImageItemActivity.cloudImages.size());
            finish();
        } else if (currentIndex == CloudImageItemActivity.cloudImages.size()) {
            currentIndex--;
            positionText.setText(currentIndex + "/" + CloudImageItemActivity.cloudImages.size());
        }
    }

    public class PreviewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 112:
                hideLoading(CloudPreviewActivity.this);
                break;
            case 113:
                deleteCurrent();
                break;
            case 292:
                showLoading(CloudPreviewActivity.this);
                break;
            case 293:
                hideLoading(CloudPreviewActivity.this);
                break;
            case 200:
                // The toast is built lazily on the first 200 code.
                if (toast == null) {
                    toast = Toast.makeText(CloudPreviewActivity.this, R.string.connect_network_fail,
                            Toast.LENGTH_SHORT);
                }
                toast.show();
                break;
            // msg.obj must be non-null, since its text is used as the toast message.
            default:
                hideLoading(CloudPreviewActivity.this);
                ToastUtils.makeText(context, msg.obj.toString(), R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
