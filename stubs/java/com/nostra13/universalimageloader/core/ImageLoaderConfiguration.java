/* Stand-in for Universal Image Loader's ImageLoaderConfiguration: thread pool, queue order, memory-cache
 * policy and disc-cache naming and size limit for ImageLoader.init. */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class ImageLoaderConfiguration {

	final Context context;
	final int threadPriority;
	final int threadPoolSize;
	final boolean denyCacheImageMultipleSizesInMemory;
	final Md5FileNameGenerator discCacheFileNameGenerator;
	final QueueProcessingType tasksProcessingOrder;
	final long discCacheSize;

	private ImageLoaderConfiguration(Builder b) {
		context = b.context;
		threadPriority = b.threadPriority;
		threadPoolSize = b.threadPoolSize;
		denyCacheImageMultipleSizesInMemory = b.denyCacheImageMultipleSizesInMemory;
		discCacheFileNameGenerator = b.discCacheFileNameGenerator;
		tasksProcessingOrder = b.tasksProcessingOrder;
		discCacheSize = b.discCacheSize;
	}

	public static class Builder {
		private final Context context;
		private int threadPriority = Thread.NORM_PRIORITY - 2;
		private int threadPoolSize = 3;
		private boolean denyCacheImageMultipleSizesInMemory;
		private Md5FileNameGenerator discCacheFileNameGenerator = new Md5FileNameGenerator();
		private QueueProcessingType tasksProcessingOrder = QueueProcessingType.FIFO;
		private long discCacheSize; // 0: unlimited

		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public Builder threadPriority(int threadPriority) {
			this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
			return this;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = Math.max(1, threadPoolSize);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			denyCacheImageMultipleSizesInMemory = true;
			return this;
		}

		public Builder discCacheFileNameGenerator(Md5FileNameGenerator generator) {
			discCacheFileNameGenerator = generator;
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType type) {
			tasksProcessingOrder = type;
			return this;
		}

		public Builder discCacheSize(int maxCacheSizeBytes) {
			discCacheSize = maxCacheSizeBytes;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
