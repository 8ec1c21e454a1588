/*
 * Loads album groups from MediaStoreLoader on a background thread and passes the list to a
 * LoadListener on the UI thread. A null result shows a centred "load fail" toast, and the listener
 * is still called with null, so each listener must accept null.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.valrador.camera3d.model.AlbumGroup;

import java.util.List;

public class LoadAlbumTask extends AsyncTask<Void, Void, List<AlbumGroup>> {
    public interface LoadListener {
        public void onLoaded(List<AlbumGroup> result);
    }

    private final Context context;
    private final LoadAlbumTask.LoadListener listener;
    private MediaStoreLoader loader;
    
    public LoadAlbumTask(Context context, LoadAlbumTask.LoadListener listener) {
        this.context = context;
        this.listener = listener;
    }
    
    @Override
    protected List<AlbumGroup>  doInBackground(Void... params) {
       List<AlbumGroup> loadedAlbum =  loadAlbums();
       return loadedAlbum;
    }
    
    /**
     * Protected so a subclass can change the source; each call builds a new loader.
     */
    protected List<AlbumGroup> loadAlbums() {
        loader = new MediaStoreLoader(context);
        // false is passed straight to MediaStoreLoader.getAlbums.
        return loader.getAlbums(false);
    }
    
    @Override
    protected void onPostExecute(List<AlbumGroup> result) {
        deliverResult(result);
    }
    
    /**
     * Reached from onPostExecute, so it runs on the UI thread, which the Toast needs.
     */
    protected void deliverResult(List<AlbumGroup> result) {
        if (result == null) {
            Toast toast = Toast.makeText(context, "load fail", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0); 
            toast.show(); 
        }
        listener.onLoaded(result);
    }
}
