/*
 * Loads bitmaps by url on two thread pools: one puts each image into a file (a fresh disk copy or
 * an HTTP download), the other decodes it into an access-ordered memory cache, and the result is
 * then posted to the main thread. pending holds the url each view last asked for, so deliver
 * reports a result that arrives late as cancelled. When unregister removes the last tag, the
 * memory cache and pending are emptied. The thread counts are read only when the pools are first
 * made, and fetch needs a context when the disk cache is off or has no folder.
 */
package com.valrador.camera3d.manager.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by url for a view that shows them itself: the listener gets each result on the
 * main thread. Images are kept in memory (up to memSize MB) until removed, and, when the disk
 * cache is on, in files under the cache folder (up to diskSize MB).
 */
public class ImageLoaderHelper {

	public interface ImageLoadingListener2 extends ImageLoadListeners.ImageLoadingListener2 {
	}

	private static final long MB = 1024 * 1024;

	private final long memLimit;
	private final long diskLimit;
	/**
	 * Access order is on, so each get and put moves the entry to the end; iteration then starts at
	 * the least recently used image, which trimMemory drops first.
	 */
	private final LinkedHashMap<String, Bitmap> memCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	// the url each view waits for
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	/**
	 * One activity per tag; registering the same tag again replaces the earlier activity.
	 */
	private final Map<String, Activity> users = new HashMap<String, Activity>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context;
	private String cacheDir;
	private int loadThreadCount = 1;
	private int decodeThreadCount = 1;
	private ImageLoadListeners.ImageLoadingListener2 listener;
	private ImageLoadOption loadOption = new ImageLoadOption();
	private int timeout = 10000;
	private boolean diskCacheEnabled;
	// milliseconds a disk copy stays valid; negative for ever
	private long cacheExpiry = -1;
	private ExecutorService loadExecutor;
	private ExecutorService decodeExecutor;

	/**
	 * Sizes in MB become bytes, e.g. memSize 8 gives 8 × 1048576 = 8388608; the product is a long
	 * because MB is.
	 */
	public ImageLoaderHelper(int memSize, int diskSize) {
		this.memLimit = memSize * MB;
		this.diskLimit = diskSize * MB;
	}

	public synchronized void register(Activity activity, String tag) {
		users.put(tag, activity);
	}

	/**
	 * When the last user leaves, the images kept in memory are dropped.
	 */
	public synchronized void unregister(Activity activity, String tag) {
		// A tag is removed only by the activity that holds it, so an activity already replaced
		// under that tag leaves it in place.
		if (users.get(tag) == activity) {
			users.remove(tag);
		}
		if (users.isEmpty()) {
			memCache.clear();
			pending.clear();
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void setLoadThreadCount(int count) {
		this.loadThreadCount = count;
	}

	public void setDecodeThreadCount(int count) {
		this.decodeThreadCount = count;
	}

	public void setLoadingListener(ImageLoadListeners.ImageLoadingListener2 listener) {
		this.listener = listener;
	}

	public void setLoadOption(ImageLoadOption option) {
		this.loadOption = option;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setDiskCacheEnabled(boolean enabled) {
		this.diskCacheEnabled = enabled;
	}

	public void setCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
	}

	/**
	 * Loads url for target; a later call for the same target cancels this one. allUrls are the
	 * urls the caller pages through.
	 */
	public void displayImage(final String url, List<String> allUrls, final View target) {
		Bitmap cached;
		synchronized (this) {
			// Recorded before the cache lookup, so even a cache hit passes deliver's check; a
			// later call for the same view overwrites this url.
			pending.put(target, url);
			cached = memCache.get(url);
		}
		if (listener != null) {
			listener.onImageLoadingStarted(url, target);
		}
		// A recycled bitmap is loaded again rather than delivered.
		if (cached != null && !cached.isRecycled()) {
			deliver(url, cached, target, true, null);
			return;
		}
		executors();
		loadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final File file = fetch(url);
					// Decoding goes to the second pool so the load threads can return to
					// downloading.
					decodeExecutor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								Bitmap bitmap = decode(url, file);
								deliver(url, bitmap, target, false, null);
							} catch (Exception e) {
								deliver(url, null, target, false, e);
							} catch (OutOfMemoryError e) {
								deliver(url, null, target, false, e);
							}
						}
					});
				} catch (Exception e) {
					deliver(url, null, target, false, e);
				}
			}
		});
	}

	public synchronized void removeFromCache(String url) {
		memCache.remove(url);
	}

	/**
	 * @return the number of images kept in memory
	 */
	public synchronized int getCacheSize() {
		return memCache.size();
	}

	private synchronized void executors() {
		if (loadExecutor == null) {
			loadExecutor = Executors.newFixedThreadPool(Math.max(1, loadThreadCount));
			decodeExecutor = Executors.newFixedThreadPool(Math.max(1, decodeThreadCount));
		}
	}

	/**
	 * Puts the image in a file: the disk copy when it is there and fresh, else a download.
	 */
	private File fetch(String url) throws IOException {
		File dir = diskCacheEnabled && cacheDir != null ? new File(cacheDir) : context.getCacheDir();
		dir.mkdirs();
		// Name from the url's hash in hex plus its length, e.g. hash 255 and length 30 give
		// "ff_30".
		File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		// With cacheExpiry 60000, a file last modified 90 seconds ago is downloaded again.
		if (diskCacheEnabled && file.isFile()
				&& (cacheExpiry < 0 || System.currentTimeMillis() - file.lastModified() < cacheExpiry)) {
			return file;
		}
		File temp;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			// The download is written to a temp file and renamed only once complete, so the cache
			// file never holds a partial image.
			temp = File.createTempFile(file.getName(), ".tmp", dir);
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		// Without the disk cache the temp file is returned as is, and decode deletes it after
		// reading.
		if (!diskCacheEnabled) {
			return temp;
		}
		if (!temp.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
		trimDisk(dir);
		return file;
	}

	private Bitmap decode(String url, File file) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), loadOption.decodeOptions());
		if (!diskCacheEnabled) {
			file.delete();
		}
		if (bitmap == null) {
			throw new IOException("cannot decode " + url);
		}
		synchronized (this) {
			memCache.put(url, bitmap);
			// Trimmed under the same lock as the put, so the summed size matches the map.
			trimMemory(url);
		}
		return bitmap;
	}

	// drops the least recently used images, never the one just loaded
	private void trimMemory(String keep) {
		long size = 0;
		for (Bitmap bitmap : memCache.values()) {
			size += bitmap.getByteCount();
		}
		// Stops as soon as the total fits: with an 8 MB limit and three 4 MB images (12 MB),
		// removing the first other entry leaves 8 MB and the loop ends.
		for (Iterator<Map.Entry<String, Bitmap>> it = memCache.entrySet().iterator(); size > memLimit && it.hasNext();) {
			Map.Entry<String, Bitmap> entry = it.next();
			if (!entry.getKey().equals(keep)) {
				size -= entry.getValue().getByteCount();
				it.remove();
			}
		}
	}

	// deletes the oldest files while the folder holds more than diskSize
	private void trimDisk(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		// Oldest modification first, so the oldest files go first; every file in the folder counts
		// toward the size.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && size > diskLimit; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	private void deliver(final String url, final Bitmap bitmap, final View target,
			final boolean fromCache, final Throwable error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String wanted;
				// Read and cleared under the lock because displayImage writes pending from other
				// threads.
				synchronized (ImageLoaderHelper.this) {
					wanted = pending.get(target);
					if (url.equals(wanted)) {
						pending.remove(target);
					}
				}
				if (listener == null) {
					return;
				}
				// A null or different url means the view has since asked for another image, or
				// pending was cleared by unregister.
				if (!url.equals(wanted)) {
					listener.onImageLoadCancelled(url, target);
				} else if (error != null) {
					listener.onImageLoadFailed(url, null, target, new LoadFailReason(error));
				} else {
					listener.onImageLoaded(url, bitmap, target, fromCache);
				}
			}
		});
	}
}
