/*
 * Fills the shared BitmapManager pool with a video thumbnail for a MediaStore video id. The
 * background step requests thumbnails from MediaStore and reuses a pooled 96x96 bitmap as the
 * decode target when one exists. doInBackground returns null on every path, so the pooled bitmap
 * is the task's only result. Like the image task, it registers in an optional shared task list and
 * cancels itself when its image view is not visible at start.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valrador.camera3d.manager.bitmap.BitmapManager;

import java.util.Vector;

public class LoadVideoThumbnailTask extends AsyncTask<Void, Void, Bitmap>{
    private Context context;
    private ImageView imageView = null;
    private ProgressBar progressBar = null;
    private ImageView thumbnailView = null;
    private ViewGroup container = null;
    private BaseAdapter adapter;
    private String id;

    // records all the tasks created
    private Vector<LoadVideoThumbnailTask> taskList = null;
    /**
     * uri is a MediaStore video row id in decimal, parsed later with Long.valueOf.
     */
    public LoadVideoThumbnailTask(Context context, String uri,
                                  BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.id = uri;
    }

    /**
     * Of these views, this code reads only imageView, for the visibility check in onPreExecute.
     */
    public void setViews(ImageView view, ProgressBar bar,ImageView thumbnailView) {
        this.imageView = view;
        this.progressBar = bar;
        this.thumbnailView = thumbnailView;
    }

    public void setTaskList(Vector<LoadVideoThumbnailTask> list) {
        this.taskList = list;
    }
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    protected void onPreExecute() {
        if (this.taskList != null)
            this.taskList.addElement(this);
        if (this.imageView != null && (this.imageView.getVisibility() != View.VISIBLE)) {
            this.cancel(true);
        }
    }

    // thumbnails are only put into the bitmap pool; the task delivers no bitmap
    @Override
    protected Bitmap doInBackground(Void... none) {
        ContentResolver contentResolver = this.context.getContentResolver();
        if(id == null)
            return null;
        Long fileId = Long.valueOf(id);
        // A cancellation after start asks MediaStore to drop any pending thumbnail request for
        // this id, then returns.
        if (isCancelled()) {
            MediaStore.Video.Thumbnails.cancelThumbnailRequest(contentResolver, fileId);
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver,
                    fileId, MediaStore.Video.Thumbnails.MINI_KIND, null);
            Bitmap destCache = BitmapManager.getInstance().getBitmap(96, 96);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if(destCache != null){
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Offers the pooled bitmap as the decode target, with ARGB_8888 to match its
                // format.
                options.inBitmap = destCache;
                try{
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver,
                            fileId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
                    // A different bitmap came back, so the unused offered one is returned to the
                    // pool.
                    if((options.inBitmap != null) && (options.inBitmap != bitmap)){
                        BitmapManager.getInstance().putBitmap(options.inBitmap);
                        options.inBitmap = null;
                    }
                }catch(IllegalArgumentException ex){
                    //the bitmap can not be used to decode
                    if(options.inBitmap != null){
                        // The pooled bitmap is returned and inBitmap cleared, so the retry with
                        // the same options allocates a new bitmap.
                        BitmapManager.getInstance().putBitmap(options.inBitmap);
                        options.inBitmap = null;
                    }
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver,
                            fileId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
                }

            }else{
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver,
                        fileId, MediaStore.Video.Thumbnails.MICRO_KIND, options);
            }

            // Without a thumbnail, nothing is added to the pool.
            if (bitmap == null) {
                return null;
            }

            BitmapManager.getInstance().putBitmap(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
            // A bitmap obtained before the failure still goes back to the pool.
            if(bitmap != null){
                BitmapManager.getInstance().putBitmap(bitmap);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onThumbnailReady(result);
    }

    protected void onThumbnailReady(Bitmap bitmap) {
        // Removal happens only for a non-null bitmap.
        if (taskList != null && bitmap != null)
            taskList.removeElement(this);
    }

}
