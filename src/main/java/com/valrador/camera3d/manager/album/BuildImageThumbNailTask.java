/*
 * Builds a thumbnail bitmap off the UI thread for a grid item, by one of two routes. BitmapUtil
 * can write a 300x300 thumbnail from a file path, or MediaStore can supply a micro-kind image
 * thumbnail for a row id. Bitmaps come from and go back to the BitmapManager pool, so a decode can
 * reuse pooled memory through inBitmap. An optional shared task list records each task in
 * onPreExecute and drops it once a non-null bitmap arrives. A task whose view is not visible at
 * start is cancelled before background work runs.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.manager.bitmap.BitmapManager;
import com.valrador.camera3d.util.BitmapUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BuildImageThumbNailTask extends AsyncTask<Void, Void, Bitmap>{
    private Context context;
    private View view;
    private BaseAdapter adapter;

    private String path;
    private String id;
    /**
     * Chooses the route: true uses the file path, false uses the MediaStore id.
     */
    private boolean fromFile = false;
    private final String TAG = "BuildImageThumbNailTask";
    private ContentResolver contentResolver;

    // records all the tasks created
    private Vector<BuildImageThumbNailTask> taskList = null;

    /**
     * data is a file path and id is a MediaStore row id in decimal; preView is read for its
     * visibility.
     */
    public BuildImageThumbNailTask(Context context, View preView, String data, BaseAdapter adapter, String id, boolean fromFileSystem) {
        this.context = context;
        this.adapter = adapter;
        this.path = data;
        this.id = id;
        this.view = preView;
        this.fromFile = fromFileSystem;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

    public void setTaskList(Vector<BuildImageThumbNailTask> list) {
        this.taskList = list;
    }

    @Override
    protected void onPreExecute() {
        // Registration happens before the visibility check. A task cancelled here stays listed,
        // because AsyncTask then calls onCancelled instead of onPostExecute.
        if (this.taskList != null)
            this.taskList.addElement(this);
        if (this.view != null && (this.view.getVisibility() != View.VISIBLE)){
            this.cancel(true);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... none) {
        Bitmap bitmap = null;
        // A null path ends both routes with a null result, including the id route.
        if((path == null) || isCancelled()){
            return bitmap;
        }
        try {
            if (fromFile) {
                // A pooled 300x300 bitmap is offered as the destination, and any result goes back
                // into the pool.
                Bitmap destCache = BitmapManager.getInstance().getBitmap(300, 300);
                bitmap = BitmapUtil.saveThumbnailFile(path, 300, 300, destCache);
                if(bitmap != null){
                    BitmapManager.getInstance().putBitmap(bitmap);
                }
                return bitmap;
            }

            // A null or non-numeric id makes Long.valueOf throw NumberFormatException, which the
            // outer catch turns into a null result.
            long fileId = Long.valueOf(id);
            BitmapUtil.deleteImageThumbnail(this.context, id);
            Bitmap destCache = BitmapManager.getInstance().getBitmap(96, 96);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if(destCache != null){
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // ARGB_8888 is set together with inBitmap, so the decoder can write into the
                // pooled bitmap instead of allocating.
                options.inBitmap = destCache;
                try{
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.context.getContentResolver(), fileId,
                            MediaStore.Images.Thumbnails.MICRO_KIND, options);
                    // If the decoder returned a different bitmap than the one offered, the offered
                    // one goes back to the pool so it is not lost.
                    if((options.inBitmap != null) && (options.inBitmap != bitmap)){
                        BitmapManager.getInstance().putBitmap(options.inBitmap);
                        options.inBitmap = null;
                    }
                }catch(IllegalArgumentException ex){
                    //the bitmap can not be used to decode
                    Log.w(TAG, "decode fail with a given bitmap, try decode to a new bitmap");
                    // The pooled bitmap is returned and cleared before the retry, which passes
                    // null options so the decoder allocates a new bitmap.
                    if(options.inBitmap != null){
                        BitmapManager.getInstance().putBitmap(options.inBitmap);
                        options.inBitmap = null;
                    }
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.context.getContentResolver(),
                            fileId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                }
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.context.getContentResolver(), fileId,
                        MediaStore.Images.Thumbnails.MICRO_KIND, options);
                if(bitmap != null){
                    BitmapManager.getInstance().putBitmap(bitmap);
                }
            }else{

                // No pooled bitmap is available, so the decoder allocates a new one.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.context.getContentResolver(),
                        fileId, MediaStore.Images.Thumbnails.MICRO_KIND, options);
                if(bitmap != null){
                    BitmapManager.getInstance().putBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, and the method returns whatever bitmap it holds,
            // possibly null.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onThumbnailReady(result);
    }

    protected void onThumbnailReady(Bitmap bitmap) {
        // The task leaves the list only when a bitmap arrived; a null result keeps it listed.
        if (taskList != null && bitmap != null)
            taskList.removeElement(this);
        if ((view != null) && (bitmap != null)) {
        }
        if ((view == null) && (bitmap != null)) {
        }
        if ((view != null) && (bitmap == null) && fromFile) {
        }
    }

    /**
     * Decodes in two passes, bounds first and then pixels, writes the result as a quality-50 JPEG
     * to FileUtils.getThumbnailFile(filePath), and returns it. It returns null on an undecodable
     * file, an IOException or an OutOfMemoryError.
     */
    private Bitmap decodeAndCacheFile(String filePath, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        Bitmap cacheBitmap = BitmapManager.getInstance().getBitmap(maxWidth, maxHeight);

        try {
            inputStream = new FileInputStream(filePath);
            FileDescriptor fd = inputStream.getFD();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            if(cacheBitmap != null)
                options.inBitmap = cacheBitmap;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // The bounds pass reports -1 sizes when the file cannot be decoded, and in that case
            // null is returned before any pixels are read.
            if ((options.mCancel) || (options.outWidth == -1) || (options.outHeight == -1)) {
                return bitmap;
            }

            options.inSampleSize =  (options.outWidth < options.outHeight) ? (int) ((float) maxWidth / options.outWidth) : (int) ((float) maxHeight / options.outHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving the thumbnail's
            // memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
                if((options.inBitmap != null) && (options.inBitmap != bitmap)){
                    BitmapManager.getInstance().putBitmap(options.inBitmap);
                    options.inBitmap = null;
                }
            }catch (IllegalArgumentException ex) {
                Log.w(TAG, "decode fail with a given bitmap, try decode to a new bitmap");
                if(options.inBitmap != null){
                    BitmapManager.getInstance().putBitmap(options.inBitmap);
                    options.inBitmap = null;
                }
                // Retries into a new bitmap after the pooled one has been returned and cleared.
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            }
            File file = FileUtils.getThumbnailFile(filePath);
            FileOutputStream out =new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Unable to decode file " + filePath + ". OutOfMemoryError.", e);
        } finally {
            // The input stream is closed on every path, including the early return and the error
            // paths.
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        return bitmap;
    }
}
