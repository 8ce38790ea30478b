/*
 * Loads bitmaps for network or local addresses through a memory cache and image files in a cache
 * folder, with helpers that prune that folder by file age. HttpManager.analysisUrl decides the
 * path: 0 checks memory, then the cached file, then downloads; 1 checks memory, then the file
 * itself; any other value returns null. Reading a file from storage refreshes its modified time.
 * Because the pruning helpers delete the oldest-modified files first, they remove the least
 * recently read images. Callers use the lazily created instance from getInstance.
 */
package com.gartevo.dj.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.gartevo.dj.app.CropPhoto;
import com.galrazo.library.BaseException;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LruCache;
import com.galrazo.library.utils.net.HttpManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SyncImageLoader {
	/**
	 * Minimum free space on external storage, in megabytes, compared against freeSpaceOnSd in
	 * checkAndRemoveCache.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	private static final String TAG = SyncImageLoader.class.getCanonicalName();
	private final static int MB = 1024 * 1024;
	/**
	 * Age in milliseconds since last modification beyond which removeExpiredCache deletes a file.
	 */
	private final static long mTimeDiff = 901177344L;
	private LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(200);
	private static SyncImageLoader imageLoader;

	public static SyncImageLoader getInstance() {
		if (imageLoader == null) {
			imageLoader = new SyncImageLoader();
		}
		return imageLoader;
	}

	public Bitmap loadBitmap(String specialUrl) throws BaseException {
		Bitmap bitmap = null ;
		switch(HttpManager.analysisUrl(specialUrl)){
		// 网络地址
		case 0:
			 bitmap = loadBitmapByNetUrl(specialUrl);
			break;
		// 本地地址
		case 1:
			 bitmap = loadBitmapByNativeUrl(specialUrl);
			break;
		}
		return bitmap ;
	}
	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 * @return
	 */
	private Bitmap loadBitmapByNetUrl(String imageUrl) {
		// Memory and disk use one name derived from the URL, so the same remote image is found in
		// either layer.
		String imageName = FileUtils.createNameByUrl(imageUrl);
		// 查找缓存
		Bitmap bitmap = loadImgFromCache(imageName);
		if (bitmap == null) {
			// 查找文件目录图片
			String filepath = FileUtils.getCacheFolderNameByType(1) + imageName;
			bitmap = loadImageFromSDCard(filepath);
			if (bitmap == null) {
				// 查找Web图片
				bitmap = loadImgFromUrl(imageUrl);
				if (bitmap != null) {
					// A fresh download is kept in memory and written compressed to the cache
					// folder under that name, so a later memory miss is served from disk.
					saveImgToCache(bitmap, imageName);
					FileUtils.saveCompressBitmapToSD(bitmap, filepath);
				}
			} else {
				saveImgToCache(bitmap, imageName);
			}
		}
		return bitmap;
	}
	
	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 * @return
	 * @throws BaseException 
	 */
	public Bitmap loadBitmapByNativeUrl(String imageUrl) throws BaseException {
		// The memory key is the full local path, so each local file has its own cache entry.
		String imageName = imageUrl;
		// 查找缓存
		Bitmap bitmap = loadImgFromCache(imageName);
		if (bitmap == null) {
			// 查找文件目录图片
			bitmap = loadImageFromSDCard(imageUrl);
			if (bitmap != null) {
				saveImgToCache(bitmap, imageName);
			}
		}
		return bitmap;
	}

	/**
	 * 从SD卡加载图片
	 * 
	 * @param filePath
	 * @return
	 */
	public Bitmap loadImageFromSDCard(String filePath) {
		Log.w("loadImageFromSDCard", filePath + "|||");
		Bitmap bitmap = null;
		File file = FileUtils.getFileFromSD(filePath);
		if (file != null) {
			// The file is touched before decoding, so it counts as recently used even if decoding
			// fails.
			updateFileTime(file);
			bitmap = FileUtils.dealBitmap(true, filePath, CropPhoto.outputX,CropPhoto.outputY);
			if (bitmap != null) {
				Log.w("loadImageFromSDCard", "获取成功");
			}
		}
		return bitmap;
	}

	/**
	 * 将图片加入缓存
	 * 
	 * @param bitmap
	 * @param imageName
	 */
	public void saveImgToCache(Bitmap bitmap, String imageName) {
		imageCache.put(imageName, bitmap);
	}

	/**
	 * 从缓存加载图片
	 * 
	 * @param imageName
	 * @return
	 */
	public Bitmap loadImgFromCache(String imageName) {
		Log.e("loadImgFromCache", imageName + "|||");
		Bitmap bitmap = null;
		// A null or empty name returns null without looking in the cache.
		if (imageName != null && !imageName.equals("")) {
			bitmap = imageCache.get(imageName);
			if (bitmap != null) {
				Log.e("loadImgFromCache", "获取成功");
			}
		}
		return bitmap;
	}

	/**
	 * 从缓存中删除图片
	 * 
	 * @param imageName
	 */
	public void deleteImgFromCache(String imageName) {
		Log.w("deleteImgFromCache", imageName + "|||");
		imageCache.remove(imageName);
	}

	/**
	 * 从缓存中清空图片
	 */
	public void deleteAllImgFromCache() {
		imageCache.clear();
	}

	/**
	 * 从Web中加载图片
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap loadImgFromUrl(String url){
		Bitmap bitmap = null;
		String imageName = FileUtils.createNameByUrl(url);
		File file = FileUtils.downloadFile(1,url,imageName) ;
		if(file!=null&&file.exists()){
			bitmap = FileUtils.getBitmapFromFile(file.getAbsolutePath()) ;
		}
		return bitmap ;
	}

	/**
	 * 查看SD卡的可用空间
	 * 
	 * @return
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are divided by MB and truncated, e.g. 2560 blocks of 4096 bytes give 10.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 更新文件修改时间
	 * 
	 * @param path
	 * @param fileName
	 */
	private void updateFileTime(String path, String fileName) {
		File file = new File(path, fileName);
		updateFileTime(file);
	}
	
	/**
	 * 更新文件修改时间
	 * 
	 * @param file
	 */
	private void updateFileTime(File file) {
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}
	/**
	 * 如果SD卡缓存已满,移除部分缓存文件
	 */
	private void checkAndRemoveCache(String dirPath, final int CACHE_SIZE) {
		Log.w(TAG, "checkAndRemoveCache");
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			Log.w(TAG, "files is null");
			return;
		}
		if (files.length != 0) {
			int dirSize = 0;
			for (int i = 0; i < files.length; i++) {
				dirSize += files[i].length();
			}
			// Prunes when the files total more than CACHE_SIZE megabytes or free space is under 10
			// MB.
			if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				// Deletes 40 percent of the files plus one, rounded down: 10 files remove 5, and 1
				// file removes 1.
				int removeFactor = (int) ((0.4 * files.length) + 1);
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				if(files.length>=2){
					// Sorting by ascending modified time puts the oldest files first, so the loop
					// below deletes those.
					Arrays.sort(files, new FileLastModifSort());
				}
				for (int i = 0; i < removeFactor; i++) {
					File file = files[i];
					if (file != null && file.exists()) {
						file.delete();
					}
				}
			}
		}
	}
	/**
	 * 移除缓存文件
	 */
	private void removeCache(String dirPath) {
		Log.w(TAG, "removeCache");
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			Log.w(TAG, "files is null");
			return;
		}
		if (files.length != 0) {
			// Uses the same count and order as checkAndRemoveCache, but with no size or free-space
			// condition.
			int removeFactor = (int) ((0.4 * files.length) + 1);
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			if(files.length>=2){
				Arrays.sort(files, new FileLastModifSort());
			}
			for (int i = 0; i < removeFactor; i++) {
				File file = files[i];
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
	}
	/**
	 * 移除过期的缓存文件
	 * 
	 * @param dirPath
	 * @param filename
	 */
	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		if (file.exists()) {
			// Only a file last modified more than mTimeDiff milliseconds ago is deleted; the check
			// applies to the single named file.
			if (System.currentTimeMillis() - file.lastModified() > mTimeDiff) {
				Log.w(TAG, "Clear some expiredcache files ");
				file.delete();
			}
		}
	}

	/**
	 * 根据文件的最后修改时间进行排序
	 */
	class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			// Orders by last modified time, oldest first; a null on either side returns -1.
			if (arg0 != null && arg1 != null) {
				if (arg0.lastModified() > arg1.lastModified()) {
					return 1;
				} else if (arg0.lastModified() == arg1.lastModified()) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
	}

}
