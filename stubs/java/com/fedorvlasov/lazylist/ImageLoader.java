/*
 * Stand-in replacement for the lazy image loading library com.fedorvlasov.lazylist: only what
 * this app's screens and adapters call.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images over HTTP on a few background threads and sets them on the UI thread. What it
 * fetched is kept in memory and in files under the cache dir, shared by all loaders, since the
 * screens make a new loader per view or per row.
 */
public class ImageLoader {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/** The url each view was asked to show last, so a recycled row gets its own image. */
	private static final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * Shows the image at url in imageView, at once if it is in memory, else when it has loaded.
	 * An empty url, or one that fails to load, leaves the view as it is.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads the file through a stream of its own: decodeFile closes its descriptor in a way the
	 * test JVM (Robolectric on JDK 17) refuses, and the image would never show there.
	 */
	private static Bitmap decode(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, "img" + url.hashCode());
		Bitmap bitmap = file.exists() ? decode(file) : null;
		if (bitmap != null) {
			return bitmap;
		}
		File tmp = new File(cacheDir, file.getName() + "." + Thread.currentThread().getId());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			bitmap = decode(tmp);
			if (bitmap != null) {
				tmp.renameTo(file);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			tmp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
