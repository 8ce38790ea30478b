/*
 * Masks a picture with a second bitmap and returns a new ARGB_8888 bitmap of the mask's size.
 */
package com.gartevo.dj.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtils {

	/**
	 * Returns the source when either argument is null. Otherwise the picture is scaled to the mask
	 * and handled per pixel: a black mask pixel makes it transparent, a transparent one keeps it
	 * unchanged, and any other keeps its colour with the mask's alpha inverted.
	 */
	public static Bitmap createFrontPicture(Bitmap sourBitmap, Bitmap mBackBitmap){

		Bitmap mBitmapFront = null;
		if (sourBitmap == null  || mBackBitmap == null){
			return sourBitmap;
		}


		mBitmapFront = Bitmap.createScaledBitmap(sourBitmap, mBackBitmap.getWidth(), mBackBitmap.getHeight(), false);
		int width = mBackBitmap.getWidth();
		int height = mBackBitmap.getHeight();

		mBackBitmap.getPixel(1, 1);

		mBackBitmap.getPixel(width / 2, height / 2);

		Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int front[] = new int[width * height];
		int back[] = new int[width * height];

	
		mBitmapFront.getPixels(front, 0, width, 0, 0, width, height);
	
		mBackBitmap.getPixels(back, 0, width, 0, 0, width, height);

		for (int i = 0; i < back.length; i++) {
			if (back[i] == Color.BLACK) {
				front[i] = Color.TRANSPARENT;
			} else if (back[i] != Color.TRANSPARENT) {

				// invert the mask's alpha
				back[i] &= 0xFF000000;
				// Example: mask alpha 0x40 gives 0xFF000000 - 0x40000000 = 0xBF000000, so alpha
				// 0xBF. An opaque non-black mask gives alpha 0.
				back[i] = Color.BLACK - back[i];

				// use the inverted alpha for the picture pixel
				front[i] &= 0x00FFFFFF;
				front[i] |= back[i];
			} 
		}

		tempBitmap.setPixels(front, 0, width, 0, 0, width, height);
		mBitmapFront = tempBitmap;

		return mBitmapFront;
	}
}//ImageUtils
