/* Stand-in for Universal Image Loader's ImageLoader (com.nostra13.universalimageloader), including
 * displayImageLoad(maxSize, ...) of the project's modified copy. Loads http(s), file://,
 * thumbnailfile://<image id> and videofile://<video id> (MediaStore thumbnails) on a small executor,
 * keeps a memory cache and a disc cache, decodes to the view's size (or at most maxSize square),
 * applies the stub/empty/fail images and the displayer, and answers on the main thread. */
package com.nostra13.universalimageloader.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

	private static ImageLoader instance;

	private ImageLoaderConfiguration config;
	private ThreadPoolExecutor executor;
	private LruCache<String, Bitmap> memoryCache;
	private File discCacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The load each view waits for; a recycled view's older load is dropped. */
	private final Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Map<String, Object> uriLocks = new ConcurrentHashMap<String, Object>();
	private final Object pauseLock = new Object();
	private boolean paused;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	protected ImageLoader() {
	}

	/** Only the first configuration counts, as in the library. */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
		}
		if (config != null) {
			return;
		}
		config = configuration;
		final int priority = configuration.threadPriority;
		BlockingQueue<Runnable> queue = configuration.tasksProcessingOrder == QueueProcessingType.LIFO
				? new LinkedBlockingDeque<Runnable>() {
					@Override
					public boolean offer(Runnable r) {
						return offerFirst(r);
					}
				} : new LinkedBlockingDeque<Runnable>();
		executor = new ThreadPoolExecutor(configuration.threadPoolSize, configuration.threadPoolSize, 0L,
				TimeUnit.MILLISECONDS, queue, r -> {
					Thread t = new Thread(r, "uil-pool");
					t.setPriority(priority);
					t.setDaemon(true);
					return t;
				});
		memoryCache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		File dir = configuration.context.getExternalCacheDir();
		if (dir == null) {
			dir = configuration.context.getCacheDir();
		}
		discCacheDir = new File(dir, "uil-images");
		discCacheDir.mkdirs();
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		checkConfiguration();
		display(uri, imageView, options, listener, targetWidth(imageView), targetHeight(imageView));
	}

	/** Shows the image decoded to at most maxSize x maxSize pixels (keeping its aspect ratio). */
	public void displayImageLoad(int maxSize, String uri, ImageView imageView, DisplayImageOptions options) {
		checkConfiguration();
		display(uri, imageView, options, null, Math.max(1, maxSize), Math.max(1, maxSize));
	}

	private void checkConfiguration() {
		if (config == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
	}

	/** Holds back loads not yet started until {@link #resume()}. */
	public void pause() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	private void display(final String uri, final ImageView view, DisplayImageOptions opts,
			final ImageLoadingListener listener, final int width, final int height) {
		final DisplayImageOptions options = opts != null ? opts : new DisplayImageOptions.Builder().build();
		if (uri == null || uri.length() == 0) {
			viewKeys.remove(view);
			if (listener != null) {
				listener.onLoadingStarted(uri, view);
			}
			if (options.imageForEmptyUri != 0) {
				view.setImageResource(options.imageForEmptyUri);
			} else {
				view.setImageDrawable(null);
			}
			if (listener != null) {
				listener.onLoadingComplete(uri, view, null);
			}
			return;
		}
		final String key = uri + "_" + width + "x" + height;
		viewKeys.put(view, key);
		Bitmap cached = options.cacheInMemory ? memoryCache.get(key) : null;
		if (cached != null && !cached.isRecycled()) {
			options.displayer.display(cached, view);
			if (listener != null) {
				listener.onLoadingComplete(uri, view, cached);
			}
			return;
		}
		if (listener != null) {
			listener.onLoadingStarted(uri, view);
		}
		if (options.imageOnLoading != 0) {
			view.setImageResource(options.imageOnLoading);
		}
		executor.execute(() -> {
			waitIfPaused();
			if (!key.equals(viewKeys.get(view))) {
				deliver(uri, view, key, listener, null, null, options);
				return;
			}
			Bitmap bitmap = null;
			FailReason fail = null;
			try {
				bitmap = load(uri, width, height, options);
				if (bitmap == null) {
					fail = new FailReason(FailType.DECODING_ERROR, null);
				} else if (options.cacheInMemory) {
					if (config.denyCacheImageMultipleSizesInMemory) {
						for (String k : memoryCache.snapshot().keySet()) {
							if (k.startsWith(uri + "_")) {
								memoryCache.remove(k);
							}
						}
					}
					memoryCache.put(key, bitmap);
				}
			} catch (IOException e) {
				fail = new FailReason(FailType.IO_ERROR, e);
			} catch (OutOfMemoryError e) {
				fail = new FailReason(FailType.OUT_OF_MEMORY, e);
			} catch (Throwable e) {
				fail = new FailReason(FailType.UNKNOWN, e);
			}
			deliver(uri, view, key, listener, bitmap, fail, options);
		});
	}

	/** On the main thread: shows the result if the view still waits for this load, else reports a cancel. */
	private void deliver(final String uri, final ImageView view, final String key, final ImageLoadingListener listener,
			final Bitmap bitmap, final FailReason fail, final DisplayImageOptions options) {
		mainHandler.post(() -> {
			if (!key.equals(viewKeys.get(view))) {
				if (listener != null) {
					listener.onLoadingCancelled(uri, view);
				}
			} else if (bitmap != null) {
				viewKeys.remove(view);
				options.displayer.display(bitmap, view);
				if (listener != null) {
					listener.onLoadingComplete(uri, view, bitmap);
				}
			} else if (fail != null) {
				viewKeys.remove(view);
				if (options.imageOnFail != 0) {
					view.setImageResource(options.imageOnFail);
				}
				if (listener != null) {
					listener.onLoadingFailed(uri, view, fail);
				}
			}
		});
	}

	private void waitIfPaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private Bitmap load(String uri, int width, int height, DisplayImageOptions options) throws IOException {
		ContentResolver resolver = config.context.getContentResolver();
		if (uri.startsWith("thumbnailfile://")) {
			long id = Long.parseLong(uri.substring("thumbnailfile://".length()));
			return scale(MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
					MediaStore.Images.Thumbnails.MINI_KIND, null), width, height, options);
		}
		if (uri.startsWith("videofile://")) {
			long id = Long.parseLong(uri.substring("videofile://".length()));
			return scale(MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
					MediaStore.Video.Thumbnails.MINI_KIND, null), width, height, options);
		}
		if (uri.startsWith("file://")) {
			File file = new File(uri.substring("file://".length()));
			if (!file.isFile()) {
				throw new IOException("No file " + file);
			}
			return decode(file, null, width, height, options);
		}
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			if (!options.cacheOnDisc) {
				return decode(null, download(uri, new ByteArrayOutputStream()).toByteArray(), width, height, options);
			}
			File file = new File(discCacheDir, config.discCacheFileNameGenerator.generate(uri));
			Object lock = uriLocks.computeIfAbsent(uri, k -> new Object());
			synchronized (lock) {
				if (!file.isFile()) {
					File tmp = new File(file.getPath() + ".tmp");
					try (OutputStream out = new FileOutputStream(tmp)) {
						download(uri, out);
					} catch (IOException e) {
						tmp.delete();
						throw e;
					}
					tmp.renameTo(file);
					trimDiscCache();
				}
			}
			file.setLastModified(System.currentTimeMillis());
			return decode(file, null, width, height, options);
		}
		throw new UnsupportedOperationException("UIL doesn't support scheme(protocol) by default [" + uri + "]");
	}

	private static <T extends OutputStream> T download(String uri, T out) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
			}
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
				}
			}
			return out;
		} finally {
			conn.disconnect();
		}
	}

	/** Deletes the least recently used files while the disc cache is over its limit. */
	private void trimDiscCache() {
		File[] files = discCacheDir.listFiles();
		if (config.discCacheSize <= 0 || files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		for (int i = 0; i < files.length && total > config.discCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	/** Decodes a file or bytes, subsampled by a power of two down towards the target size. */
	private static Bitmap decode(File file, byte[] data, int width, int height, DisplayImageOptions options) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decode(file, data, o);
		int sample = 1;
		if (o.outWidth > 0 && o.outHeight > 0) {
			while (o.outWidth / (sample * 2) >= width || o.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		o.inPreferredConfig = options.bitmapConfig;
		return scale(decode(file, data, o), width, height, options);
	}

	private static Bitmap decode(File file, byte[] data, BitmapFactory.Options o) {
		return file != null ? BitmapFactory.decodeFile(file.getPath(), o) : BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}

	/** EXACTLY: scales down to fit inside the target size, keeping the aspect ratio. */
	private static Bitmap scale(Bitmap bitmap, int width, int height, DisplayImageOptions options) {
		if (bitmap == null || options.imageScaleType != ImageScaleType.EXACTLY) {
			return bitmap;
		}
		float f = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (f >= 1f) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)),
				Math.max(1, Math.round(bitmap.getHeight() * f)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** The view's width if known (laid out, layout params, max width), else the screen width. */
	private int targetWidth(ImageView view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int w = view.getWidth() > 0 ? view.getWidth() : lp != null && lp.width > 0 ? lp.width : view.getMaxWidth();
		return w > 0 && w < Integer.MAX_VALUE ? w : config.context.getResources().getDisplayMetrics().widthPixels;
	}

	private int targetHeight(ImageView view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int h = view.getHeight() > 0 ? view.getHeight() : lp != null && lp.height > 0 ? lp.height : view.getMaxHeight();
		return h > 0 && h < Integer.MAX_VALUE ? h : config.context.getResources().getDisplayMetrics().heightPixels;
	}
}
