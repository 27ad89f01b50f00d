/*
 * Loads remote images as Drawables in three tiers: an in-memory map of soft references shared by
 * all loaders, then a file cache reached through ImageFileCacheService, then a network fetch on a
 * fixed thread pool. loadDrawable answers cache hits at once through the callback and also returns
 * the drawable. On a miss it returns null and later delivers the result, possibly null, through a
 * Handler on the calling thread. The fetch first tries loadImageFromUrl; if that yields null, it
 * waits half a second and tries loadImageFromUrlAgain. Successful downloads go into the memory map
 * and are queued for the file cache.
 */
package com.solroto.feidan.tools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solroto.feidan.service.ImageFileCacheService;
import com.solroto.feidan.utils.LogUtils;
import com.solroto.feidan.utils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	
	/**
	 * Static, so every loader instance shares it, and Hashtable synchronises puts from pool
	 * threads. The collector may clear a soft reference under memory pressure, and a cleared entry
	 * is then treated as a miss.
	 */
	private static Map<String, SoftReference<Drawable>> imageCache = new Hashtable<String, SoftReference<Drawable>>();
	private ExecutorService executorService = null;

	/**
	 * Each instance owns its own pool of threadNum workers; the no-argument constructor uses 5.
	 */
	public AsyncImageLoader(int threadNum) {
		executorService = Executors.newFixedThreadPool(threadNum);
	}

	public AsyncImageLoader() {
		this(5);
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || !imageUrl.startsWith("http://")) {
			LogUtils.d(AsyncImageLoader.class, "imageUrl is not Valid:" + imageUrl);
			callback.imageLoaded(null, imageUrl);
			return null;
		}
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// The key can remain after its referent is cleared; the lookup then falls through to
			// the file cache.
			if (softReference.get() != null) {
				LogUtils.d(AsyncImageLoader.class, "imageCache has this image,use cache. the url:" + imageUrl);
				callback.imageLoaded(softReference.get(), imageUrl);
				return softReference.get();
			}
		}
		Drawable cachedDrawable = ImageFileCacheService.getImageFromCache(imageUrl);
		if(cachedDrawable!=null){
			callback.imageLoaded(cachedDrawable, imageUrl);
			return cachedDrawable;
		}
		// A Handler built without a Looper argument binds to the calling thread's Looper.
		// loadDrawable therefore needs a thread that has one, and the callback for a network load
		// runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callback.imageLoaded((Drawable) msg.obj, imageUrl);
			}
		};
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				if(drawable==null){
					ThreadUtils.sleep(500);
					drawable = loadImageFromUrlAgain(imageUrl);
				}
				if(drawable!=null){
					LogUtils.d(AsyncImageLoader.class, "end loadImage success:" + imageUrl);
				}else{
					LogUtils.w(AsyncImageLoader.class, "end loadImage fail:" + imageUrl);
				}
				if(drawable!=null){
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					ImageFileCacheService.setImageToCacheQueue(imageUrl);
				}
				// Sent on failure too, with a null msg.obj, so the caller always gets exactly one
				// callback per load.
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		});
		return null;
	}
	public void loadImageToFileCache(final String imageUrl){
		if (imageUrl == null || !imageUrl.startsWith("http://")) {
			LogUtils.d(AsyncImageLoader.class, "imageUrl is not Valid:" + imageUrl);
			return;
		}
		ImageFileCacheService.addNewCacheImage(imageUrl);
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Decodes straight from the first stream Tools.execute returns; any exception from the request
	 * or the decode yields null.
	 */
	public Drawable loadImageFromUrl(String imageUrl) {
		LogUtils.d(getClass(), "start loadImage:(" + imageUrl + ") ");
		InputStream is[] = null;
		try {
			is = Tools.execute(imageUrl, null,null, "GET");
			if (is[0] == null) {
				return null;
			}
			return Drawable.createFromStream(is[0], "src");
		} catch (Exception e) {
			LogUtils.ex(this.getClass(), e);
			return null;
		}
	}
	
	public Drawable loadImageFromUrlAgain(String imageUrl) {
		Log.w(AsyncImageLoader.class.getName(), "again,start loadImage:(" + imageUrl + ") ");
		InputStream is[] = null;
		Drawable d = null;
		final int BUFFER_SIZE = 1024 * 16;
		try {
			is = Tools.execute(imageUrl, null,null, "GET");
			if (is[0] == null) {
				return null;
			}
			// Reads the whole response into memory in 16 KB chunks before decoding, so the decode
			// works on complete bytes rather than a live network stream.
			BufferedInputStream bis = new BufferedInputStream(is[0], BUFFER_SIZE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
			byte[] buffer = new byte[BUFFER_SIZE];
			int read = bis.read(buffer);
			while (read != -1) {
				baos.write(buffer, 0, read);
				read = bis.read(buffer);
			}
			bis.close();
			d = Drawable.createFromStream(new ByteArrayInputStream(baos.toByteArray()), "src");
		} catch (Exception e) {
			LogUtils.ex(this.getClass(), e);
		}
		return d;
	}
}
