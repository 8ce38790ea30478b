/*
 * Loads bitmaps by a URL or a local path, checking a shared in-memory cache before slower sources.
 * loadBitmap picks the network or the local route from HttpManager.analysisUrl. The network route
 * tries memory, then a disk cache file, then a download. The local route tries memory, then the
 * file itself. Every bitmap found below the memory layer is put into memory so the next lookup
 * stops there. The private helpers trim a disk folder by deleting its least recently modified
 * files, and reading a file from disk refreshes its modified time.
 */
package com.galrazo.library.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.galrazo.library.BaseException;
import com.galrazo.library.utils.net.HttpManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片Loder类
 */
public class SyncImageLoader {
	private static final String TAG = SyncImageLoader.class.getCanonicalName();
	/**
	 * Memory layer keyed by image name (network) or full path (local), shared by every caller
	 * through the singleton.
	 */
	private LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(200);
	private static SyncImageLoader imageLoader;
	private static final long mTimeDiff = 901177344L; // 缓存文件过期时间（毫秒）
	
	/**
	 * The first call creates the loader; later calls return the same object, so all callers share
	 * one memory cache.
	 */
	public static SyncImageLoader getInstance() {
		if (imageLoader == null) {
			imageLoader = new SyncImageLoader();
		}
		return imageLoader;
	}
	
	/**
	 * 加载图片入口
	 * @param specialUrl    ---- 图片路径（本地路径或者网络路径）
	 * @return
	 */
	public Bitmap loadBitmap(String specialUrl) throws BaseException {
		Bitmap bitmap = null;
		// Only codes 0 and 1 are handled; any other result skips both cases and returns null.
		switch (HttpManager.analysisUrl(specialUrl)) {
		case 0: // 网络路径
			bitmap = loadBitmapByNetUrl(specialUrl);
			break;
		case 1: // 本地路径
			bitmap = loadBitmapByNativeUrl(specialUrl);
			break;
		}
		return bitmap;
	}
	
	/**
	 * 通过网络Url方式获取图片
	 * @param url    ---- 图片路径
	 * @return
	 */
	private Bitmap loadBitmapByNetUrl(String url){
		Bitmap bitmap = null;
		// loadImgFromUrl also names the downloaded file with createNameByUrl and passes cache type
		// 1 to downloadFile. The same name serves as the memory key and as the file name looked up
		// here.
		String imageName = FileUtils.createNameByUrl(url);
		bitmap = loadImgFromCache(imageName);
		if (bitmap == null) {
			// Second tier is the type-1 cache folder plus the derived name; only if that also
			// misses is the network hit.
			String fileName = FileUtils.getCacheFolderNameByType(1) +imageName; 
			bitmap = loadImageFromSDCard(fileName);
			if (bitmap == null) {
				bitmap =loadImgFromUrl(url);
				if (bitmap != null) 
					saveImgToCache(bitmap, imageName); 
			} else { 
				saveImgToCache(bitmap, imageName);
			}
		}
		return bitmap;
	}
	/**
	 * 通过本地Url方式加载图片
	 * @param path
	 * @return
	 * @throws BaseException
	 */
	public Bitmap loadBitmapByNativeUrl(String path) throws BaseException{
		Bitmap bitmap = null;
		// The key is the full local path, so each local file has its own memory entry.
		String imageName = path;
		bitmap = loadImgFromCache(imageName);
		if (bitmap == null) {
			bitmap = loadImageFromSDCard(path);
			if(bitmap != null){
				saveImgToCache(bitmap, imageName);
			}
		}
		return bitmap;
	}
	
	/**
	 * 从本地目录中加载图片
	 * @param path
	 * @return
	 */
	public Bitmap loadImageFromSDCard(String path) {
		Log.w("loadImageFromSDCard", path+"|||");
		Bitmap bitmap = null;
		File file = FileUtils.getFileFromSD(path);
		if (file != null) {
			// Touching the file on each read makes lastModified track last use, so the
			// oldest-first trimming below removes files that have gone unread longest.
			updateFileTime(file);
			// The file is decoded through dealBitmap at the CropPhoto output size, not at its
			// stored size.
			bitmap = FileUtils.dealBitmap(true, path, CropPhoto.outputX,  CropPhoto.outputY);
			if(bitmap != null){
				Log.w("loadImageFromSDCard", "获取成功");
			}
		} 
		return bitmap;
	}
	
	/**
	 * 将图片保存到缓存
	 * @param bm    ---- 图片
	 * @param imageName   ---- 图片名称
	 */
	public void saveImgToCache(Bitmap bm, String imageName) { 
		imageCache.put(imageName, bm);
	}
	
	/**
	 * 加载缓存中的图片
	 * @param imageName    ---- 图片名称 
	 * @return
	 */
	public Bitmap loadImgFromCache(String imageName) {
		Log.w("loadImgFromCache", imageName+"|||");
		Bitmap bitmap = null;
		// A null or empty key returns null without querying the cache.
		if (imageName == null || imageName.equals("")) { 
			return null;
		}
		bitmap = imageCache.get(imageName);
		if(bitmap != null){
			Log.w("loadImgFromCache", "获取成功");
		}
		return bitmap;
	}
	
	/**
	 * 删除缓存中的图片
	 * @param url    ---- 图片名称
	 */
	public void deleteImgFromCache(String url){
		Log.w("deleteImgFromCache", url+"|||");
		imageCache.remove(url);
	}
	
	/**
	 * 删除缓存中的所有图片
	 */
	public void deleteAllImgFromCache(){
		imageCache.clear();
	}
	
	
	/**
	 * 从网络上加载图片
	 * @param url    ---- 网络图片路径
	 * @return
	 */
	private Bitmap loadImgFromUrl(String url){
		Bitmap bitmap = null;
        String fileName = FileUtils.createNameByUrl(url);
		File file = FileUtils.downloadFile(1, url, fileName);
		if(file != null && file.exists()){
			bitmap = FileUtils.getBitmapFromFile(file.getAbsolutePath());
		}
		return bitmap;
	}
	
	/**
	 * Orders files by ascending lastModified, so after sorting the least recently touched files
	 * come first; a null on either side compares as -1.
	 */
	class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			int result = -1;
			if ((arg0 == null) || (arg1 == null))
				return result;
			if (arg0.lastModified() > arg1.lastModified()) {
				result = 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				result = 0;
			}
			return result;
		}
	}

	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10; 
	private static final int MB = 1024*1024;
	 
	/**
	 * 计算存储卡的剩余空间（MB）
	 * 
	 * @return
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are available blocks times block size, then divided by MB and truncated:
		// 2,000 blocks of 4,096 bytes give 8,192,000 bytes, about 7.8, returned as 7.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}
	
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		updateFileTime(file);
	}
	
	private void updateFileTime(File file) {
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}
	
	 
	/**
	 * Trims only when the files' total size exceeds CACHE_SIZE megabytes or free space drops below
	 * 10 MB; an unreadable or empty folder returns at once.
	 */
	private void checkAndRemoveCache(String dirPath, int CACHE_SIZE) { // 删除约40%最近最少使用的文件
		Log.w(TAG, "checkAndRemoveCache");
		  File dir = new File(dirPath); 
		 File[] files = dir.listFiles();
		 if (files == null) { 
			 Log.w(TAG, "files is null");
			 return;
		 } 
		 if (files.length == 0) {
			 return;
		 }
		 int dirSize = 0;
		 for (int i = 0; i < files.length; i++) { 
			 dirSize += files[i].length();
		 }
		 if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			 // With 10 files, (int)(0.4*10+1) = 5 are deleted; with 1 file, (int)(1.4) = 1, so it
			 // is deleted.
			 int removeFactor = (int) (0.4 * files.length + 1); // 删除约40%的文件
			 // Sets the JDK property that selects the legacy merge sort before the array is
			 // sorted.
			 System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			 if (files.length >= 2) { 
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
	 * Same oldest-first deletion of about 40% of the files, but with no size or free-space check.
	 */
	private void removeCache(String dirPath) {
		Log.w(TAG, "removeCache");
		  File dir = new File(dirPath); 
		 File[] files = dir.listFiles();
		 if (files == null) { 
			 Log.w(TAG, "files is null");
			 return;
		 } 
		 if (files.length == 0) {
			 return;
		 }
		  
			 int removeFactor = (int) (0.4 * files.length + 1); // 删除约40%的文件
			 System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			 if (files.length >= 2) { 
				 Arrays.sort(files, new FileLastModifSort()); 
			 }    
			 for (int i = 0; i < removeFactor; i++) {  
				 File file = files[i];
				 if (file != null && file.exists()) {
					 file.delete();
				 }
			 }
		 
		 
	 }
	
	/** 
	 * 将失效的url删除文件
	 */
	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);
		if (file.exists()) {
			long deltaTime = System.currentTimeMillis() - file.lastModified();
			// Deletes the file once its last modification is more than mTimeDiff ms old; because
			// disk reads refresh that time, recently read files are kept.
			if (deltaTime > mTimeDiff) {

				Log.w(TAG, "Clear some expiredcache files ");
				file.delete();
			}
		}
		
	}
}
