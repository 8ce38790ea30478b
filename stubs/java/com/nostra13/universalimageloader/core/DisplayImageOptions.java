/* Stand-in for Universal Image Loader's DisplayImageOptions: stub/empty/fail images, caching, scaling,
 * decoding config and displayer for one kind of image. */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public final class DisplayImageOptions {

	final int imageOnLoading;
	final int imageForEmptyUri;
	final int imageOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisc;
	final ImageScaleType imageScaleType;
	final Bitmap.Config bitmapConfig;
	final BitmapDisplayer displayer;

	private DisplayImageOptions(Builder b) {
		imageOnLoading = b.imageOnLoading;
		imageForEmptyUri = b.imageForEmptyUri;
		imageOnFail = b.imageOnFail;
		cacheInMemory = b.cacheInMemory;
		cacheOnDisc = b.cacheOnDisc;
		imageScaleType = b.imageScaleType;
		bitmapConfig = b.bitmapConfig;
		displayer = b.displayer;
	}

	public static class Builder {
		private int imageOnLoading;
		private int imageForEmptyUri;
		private int imageOnFail;
		private boolean cacheInMemory;
		private boolean cacheOnDisc;
		private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private BitmapDisplayer displayer = new SimpleBitmapDisplayer();

		/** Same as {@link #showImageOnLoading(int)}. */
		public Builder showStubImage(int imageRes) {
			return showImageOnLoading(imageRes);
		}

		public Builder showImageOnLoading(int imageRes) {
			imageOnLoading = imageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			imageForEmptyUri = imageRes;
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			imageOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisc() {
			return cacheOnDisk(true);
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			cacheOnDisc = cacheOnDisk;
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public Builder displayer(BitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
