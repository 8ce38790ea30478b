package com.galrazo.library.utils;

/**
 * Size (px) that user icons are cropped and decoded to.
 */
public class CropPhoto {
	public static int outputX = 200;
	public static int outputY = 200;
}
