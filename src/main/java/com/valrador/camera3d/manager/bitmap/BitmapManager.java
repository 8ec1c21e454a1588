package com.valrador.camera3d.manager.bitmap;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pool of spare bitmaps that thumbnail decoding can reuse (BitmapFactory.Options.inBitmap).
 * Only mutable bitmaps are kept, since only those can be decoded into; a bitmap handed out by
 * getBitmap leaves the pool.
 */
public class BitmapManager {

	private static BitmapManager instance;

	private final List<Bitmap> pool = new ArrayList<Bitmap>();

	/**
	 * Made on first use; synchronized so two threads cannot create two pools.
	 */
	public static synchronized BitmapManager getInstance() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	/**
	 * @return a pooled bitmap of exactly this size, or null if there is none
	 */
	public synchronized Bitmap getBitmap(int width, int height) {
		for (Iterator<Bitmap> it = pool.iterator(); it.hasNext();) {
			Bitmap bitmap = it.next();
			// Only an exact size match is handed out; the first match is taken.
			if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
				it.remove();
				return bitmap;
			}
		}
		return null;
	}

	public synchronized void putBitmap(Bitmap bitmap) {
		// Null, immutable, recycled and already-pooled bitmaps are ignored, so the same bitmap is
		// never handed out twice.
		if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled() && !pool.contains(bitmap)) {
			pool.add(bitmap);
		}
	}

	/**
	 * Frees the pooled bitmaps.
	 */
	public synchronized void clearCache() {
		for (Bitmap bitmap : pool) {
			// Pooled bitmaps are recycled. A caller must stop using a bitmap once it has been put
			// here.
			bitmap.recycle();
		}
		pool.clear();
	}

	/**
	 * Starts over with an empty pool.
	 */
	public synchronized void reset() {
		clearCache();
	}
}
