/*
 * Downloads one URL into a file on external storage on a background thread and reports its status
 * to a callback through a Handler. executeDownload starts DownloadThread, which opens the URL
 * through HttpManager, trims the target folder with AsyncImageLoader, then streams the body into
 * the file in 1024-byte chunks. After each chunk it posts DOWNLOAD, then DOWNLOAD_FINISH at end of
 * stream or DOWNLOAD_FAILED on error, and the handler passes these to upDateUI. The shared static
 * MyApp.cancelUpdate is reset to false by both constructors and checked after every chunk; when it
 * is set, the partial file is deleted.
 */
package com.gartevo.dj.download;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.gartevo.dj.core.MyApp;
import com.galrazo.library.BaseException;
import com.galrazo.library.utils.AsyncImageLoader;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.net.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;

@SuppressLint("HandlerLeak")
public class DownloadManager {
	/**
	 * Passed with the download folder to checkAndRemoveCache before every download.
	 */
	private static final int CACHE_SIZE = 30;

	/**
	 * Message codes sent to mHandler, and the status values passed on to upDateUI.
	 */
	public static final int DOWNLOAD = 1;
	public static final int DOWNLOAD_FINISH = 2;
	public static final int DOWNLOAD_FAILED = 3;
	/**
	 * Percentage written by the download thread and read later by the handler, so a handled
	 * message may see a newer value than the one current when it was sent.
	 */
	private int progress;
	private String url;
	private String fileName;
	private static final String defalutPath = Environment
			.getExternalStorageDirectory().toString() + MyApp.SdPath+"download/";
	private String downloadPath;
	private DownloadCallback callback;
	private Handler mHandler = null;

	public interface DownloadCallback {
		void upDateUI(int status, int progress);
	}

	/**
	 * A null or empty downloadPath falls back to defalutPath. The no-argument Handler binds to the
	 * calling thread's Looper, so this constructor must run on a thread that has one, and upDateUI
	 * then runs on that thread.
	 */
	public DownloadManager(String url, String fileName, String downloadPath,
			DownloadCallback callback) {
		MyApp.cancelUpdate = false;
		this.callback = callback;
		this.url = url;
		this.fileName = fileName;
		if (TextUtils.isEmpty(downloadPath)) {
			this.downloadPath = defalutPath;
		} else {
			this.downloadPath = downloadPath;
		}

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD:
					DownloadManager.this.callback.upDateUI(DOWNLOAD, progress);
					break;
				case DOWNLOAD_FINISH:
					DownloadManager.this.callback.upDateUI(DOWNLOAD_FINISH, progress);
					break;
				case DOWNLOAD_FAILED:
					// Failure always reports progress 0.
					DownloadManager.this.callback.upDateUI(DOWNLOAD_FAILED, 0);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * No callback is set here, and the handler has no handleMessage override, so status messages
	 * reach no listener.
	 */
	public DownloadManager(String url, String fileName) {
		MyApp.cancelUpdate = false;
		this.url = url;
		this.fileName = fileName;
		this.downloadPath = defalutPath;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void executeDownload() {
		new DownloadThread().start();
	}

	private class DownloadThread extends Thread {

		@Override
		public void run() {
			File audiofile = null;
			try {
				if (FileUtils.checkSDAvailable()) {
					String mSavePath = downloadPath;
					HttpEntity entity = HttpManager.openUrl(url);
					if (entity != null) {
						long length = entity.getContentLength();
						InputStream is = entity.getContent();
						FileOutputStream fos = null;
						try {

						File file = new File(mSavePath);
						if (!file.exists()) {
							// mkdir creates only the last folder level.
							file.mkdir();
						}
						AsyncImageLoader.getInstance().checkAndRemoveCache(
								mSavePath, CACHE_SIZE);
						audiofile = new File(mSavePath, fileName);
						fos = new FileOutputStream(audiofile);
						int count = 0;
						// 缓存
						byte buf[] = new byte[1024];
						// Example: with length 2048, the first 1024-byte read gives count 1024 and
						// progress 50. DOWNLOAD is sent on every pass, including the final read.
						do {
							// 循环读取
							int numread = is.read(buf);
							count += numread;
							// 更新进度
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWNLOAD);
							// read returns -1 at end of stream, so progress is forced to 100
							// before DOWNLOAD_FINISH is sent.
							if (numread <= 0) {
								// 下载完成
								progress = 100;
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
						} while (!MyApp.cancelUpdate);// 点击取消就停止下载

						// Reached after a cancel with progress below 100: the partial file is
						// deleted and no status message is sent.
						if (progress != 100 && MyApp.cancelUpdate) {
							// 取消下载删除文件
							if (audiofile != null && audiofile.exists()) {
								audiofile.delete();
							}
							progress = 0;
						}
						} finally {
							// Streams are closed even if a write throws; an IOException from close
							// goes to the catch below.
							if (fos != null) {
								fos.close();
							}
							is.close();
						}
					} else {
						// A null entity counts as a failure; audiofile is still null here, so
						// there is nothing to delete.
						handleException(audiofile);
					}
				} else {
					handleException(audiofile);
				}
			} catch (BaseException e) {
				e.printStackTrace();
				handleException(audiofile);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handleException(audiofile);
			} catch (IOException e) {
				e.printStackTrace();
				handleException(audiofile);
			}
		}
	}

	/**
	 * Shared failure path: deletes any partial file, resets progress and posts DOWNLOAD_FAILED.
	 */
	private void handleException(File audiofile) {
		if (audiofile != null && audiofile.exists()) {
			audiofile.delete();
		}
		progress = 0;
		mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
	}

}
