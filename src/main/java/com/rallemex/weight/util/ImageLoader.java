/*
 * Loading follows DisplayImage. The stub or a bitmap from the memory cache is shown at once;
 * otherwise a pool thread reads the file cache or downloads into it and keeps the bitmap in
 * memory. The bitmap is then posted to the main thread and set only if the view still asks for
 * that url. The memory cache, the view-to-url map and the pool are static and shared by every
 * loader, while cacheDir belongs to each instance.
 */
package com.rallemex.weight.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.rallemex.weight.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络图片加载: pictures are fetched off the main thread and kept in a memory cache shared by all
 * loaders and in a file cache, then set on the view on the main thread.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	/** Shown while a picture loads, and when there is none or it cannot be loaded. */
	private static final int STUB_ID = R.drawable.portrait_bg;

	/**
	 * Measured in bytes, with one eighth of the heap limit as the budget, e.g. 32 MB of a 256 MB
	 * heap. The least recently used bitmaps are dropped first.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url each view should show last; a recycled row only takes its newest picture. */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, TAG);
					t.setDaemon(true);
					return t;
				}
			});

	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		// The result of mkdirs is ignored. If the folder cannot be made, later file writes fail
		// and getBitmap returns null.
		cacheDir.mkdirs();
	}

	/**
	 * Shows the picture at url in imageView, as its background if isBackground, else as its image.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean isBackground) {
		// Recorded before any load starts, so when a row is recycled for another url, the earlier
		// load's result skips this view. A null url is stored as empty text.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
		show(imageView, bitmap, isBackground);
		// A null or empty url leaves the stub showing and starts no load.
		if (bitmap != null || TextUtils.isEmpty(url)) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded != null) {
					memoryCache.put(url, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed load changes nothing and leaves the stub.
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							show(imageView, loaded, isBackground);
						}
					}
				});
			}
		});
	}

	private void show(ImageView imageView, Bitmap bitmap, boolean isBackground) {
		if (isBackground) {
			if (bitmap != null) {
				imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
			} else {
				imageView.setBackgroundResource(STUB_ID);
			}
		} else if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(STUB_ID);
		}
	}

	/** From the file cache, else downloaded into it. Null when it cannot be had. */
	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, fileName(url));
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) {
			return bitmap;
		}
		// The picture is downloaded into a .part file and renamed only when complete, so an
		// interrupted download never leaves a partial file under the cached name.
		File part = new File(cacheDir, file.getName() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!part.renameTo(file)) {
				return null;
			}
			// Decoding can still give null if the bytes are not an image; the file stays in the
			// cache.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			LogUtil.e(TAG, "load failed " + url + ": " + e);
			part.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String fileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The MD5 hex digest, 32 characters long, turns any url into a file name. If MD5
				// is unavailable, the url's hash code is used instead.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
