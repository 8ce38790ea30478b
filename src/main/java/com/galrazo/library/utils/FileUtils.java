package com.galrazo.library.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.utils.net.HttpManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Files of the app under sdCardDir + LibApplication.SdPath, one folder per content type:
 * 1 image, 2 audio, 3 video, 4 text, 5 file (downloads); temp/ for scratch files.
 */
public class FileUtils {
	public static String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String cacheImgFolder = sdCardDir + LibApplication.SdPath + "image/";

	private static final String[] WORD = { ".doc", ".docx", ".wps", ".rtf" };
	private static final String[] EXCEL = { ".xls", ".xlsx", ".et", ".csv" };
	private static final String[] POWERPOINT = { ".ppt", ".pptx", ".pps", ".dps" };
	private static final String[] IMAGE = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };
	private static final String[] AUDIO = { ".mp3", ".amr", ".wav", ".aac", ".m4a", ".ogg", ".wma", ".flac" };
	private static final String[] VIDEO = { ".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".rmvb", ".rm" };
	private static final String[] TEXT = { ".txt", ".pdf", ".log", ".xml", ".json", ".html", ".htm" };

	public static boolean checkSDAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free space on the sd card in MB. */
	public static int freeSpaceOnSd() {
		try {
			StatFs stat = new StatFs(sdCardDir);
			return (int) ((double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024));
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/** The folder (created if needed, ending with '/') for a content type. */
	public static String getCacheFolderNameByType(int type) {
		String sub;
		switch (type) {
		case 1:
			sub = "image/";
			break;
		case 2:
			sub = "audio/";
			break;
		case 3:
			sub = "video/";
			break;
		case 4:
			sub = "text/";
			break;
		case 5:
			sub = "file/";
			break;
		default:
			sub = "other/";
			break;
		}
		return makeFolder(sdCardDir + LibApplication.SdPath + sub);
	}

	public static String getTemporaryFolderPath() {
		return makeFolder(sdCardDir + LibApplication.SdPath + "temp/");
	}

	private static String makeFolder(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** A file name for a url (or any key): its MD5 in hex, so the same url gives the same name. */
	public static String createNameByUrl(String url) {
		return MD5Util.getDigest(url);
	}

	/**
	 * A local name for a downloaded file: fileName when given (suffix added if missing), otherwise
	 * the time with the suffix.
	 */
	public static String createNameByUrlAndSuffix(int type, String fileName, String suffix) {
		String ext = suffix == null ? "" : suffix;
		if (TextUtils.isEmpty(fileName)) {
			return System.currentTimeMillis() + ext;
		}
		String name = new File(fileName).getName();
		if (ext.length() > 0 && !name.toLowerCase(Locale.US).endsWith(ext.toLowerCase(Locale.US))) {
			name = name + ext;
		}
		return name;
	}

	/** The path a downloaded file of that name is stored at. */
	public static String getFilePathByFileName(String fileName) {
		return getCacheFolderNameByType(5) + fileName;
	}

	/** The last path segment of a url or path, without any query. */
	public static String getFileNameByUrl(String url) throws BaseException {
		if (TextUtils.isEmpty(url)) {
			throw new BaseException(404);
		}
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The suffix of the url's file name without the dot ("doc"), or "" if it has none. */
	public static String getSuffixByUrl(String url) throws BaseException {
		String suffix = getSuffixByUrlContainPoint(url);
		return suffix.length() > 0 ? suffix.substring(1) : suffix;
	}

	/** The suffix of the url's file name with the dot (".doc"), or "" if it has none. */
	public static String getSuffixByUrlContainPoint(String url) throws BaseException {
		String name = getFileNameByUrl(url);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot) : "";
	}

	/**
	 * Reads up to buffer.length bytes of the file from offset into buffer. Returns the count read
	 * (0 at the end of the file), -1 when the file cannot be read.
	 */
	public static int getBytesFromFile(byte[] buffer, String path, int offset) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");
			raf.seek(offset);
			int total = 0;
			while (total < buffer.length) {
				int len = raf.read(buffer, total, buffer.length - total);
				if (len < 0) {
					break;
				}
				total += len;
			}
			return total;
		} catch (IOException e) {
			return -1;
		} finally {
			closeQuietly(raf);
		}
	}

	/** Size in bytes, 0 when there is no such file. */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	/** Downloads url (HTTP GET) into the type's folder as name; null on failure. */
	public static File downloadFile(int type, String url, String name) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
			return null;
		}
		String encoded = HttpManager.encodeUri(url);
		HttpClient client = HttpManager.createHttpClient(encoded);
		if (client == null) {
			return null;
		}
		File file = new File(getCacheFolderNameByType(type) + name);
		File part = new File(file.getPath() + ".part");
		try {
			HttpResponse response = client.execute(new HttpGet(encoded));
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
				return null;
			}
			InputStream in = response.getEntity().getContent();
			try {
				copy(in, part);
			} finally {
				in.close();
			}
			if (file.exists()) {
				file.delete();
			}
			return part.renameTo(file) ? file : null;
		} catch (IOException e) {
			part.delete();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** The file at path if it exists. */
	public static File getFileFromSD(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		return file.isFile() ? file : null;
	}

	/** Writes data to the type's folder as name; null on failure. */
	public static File getFileFromBytes(int type, byte[] data, String name) {
		File file = new File(getCacheFolderNameByType(type) + name);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(out);
		}
	}

	/** A new empty file in the type's folder, named by the time (".amr" for audio). */
	public static File createNewFileByType(int type) {
		String suffix = type == 2 ? ".amr" : type == 1 ? ".jpg" : "";
		File file = new File(getCacheFolderNameByType(type) + System.currentTimeMillis() + suffix);
		try {
			file.createNewFile();
		} catch (IOException e) {
			LogUtils.w("FileUtils", "createNewFileByType: " + e);
		}
		return file;
	}

	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFileOrFolder(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFileOrFolder(child);
				}
			}
		}
		file.delete();
	}

	/** 0 when the sd card is mounted and the file exists, 1 without sd card, 2 without the file. */
	public static int checkSDcardAndFile(String path) {
		if (!checkSDAvailable()) {
			return 1;
		}
		return getFileFromSD(path) != null ? 0 : 2;
	}

	/** Opens the file in an app that views its type. */
	public static void openFile(File file, Context context) {
		startView(file, context, false);
	}

	/** Like openFile, but lets the user choose the app. */
	public static void openFile2(File file, Context context) {
		startView(file, context, true);
	}

	private static void startView(File file, Context context, boolean chooser) {
		if (file == null || !file.exists()) {
			Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(chooser ? Intent.createChooser(intent, file.getName())
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "No app can open this file", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			Toast.makeText(context, "Cannot open this file", Toast.LENGTH_SHORT).show();
		}
	}

	private static String getMimeType(String name) {
		int dot = name.lastIndexOf('.');
		String type = dot < 0 ? null : MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
		return type == null ? "*/*" : type;
	}

	/**
	 * A local path for a picked uri: the file path of a file uri or of a media store item;
	 * other content is copied into the temporary folder. null when it cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		String name = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
					return cursor.getString(data);
				}
				int display = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
				if (display >= 0) {
					name = cursor.getString(display);
				}
			}
		} catch (RuntimeException e) {
			LogUtils.w("FileUtils", "getPath query: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (TextUtils.isEmpty(name)) {
			name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis())
					: new File(uri.getLastPathSegment()).getName();
		}
		File copy = new File(getTemporaryFolderPath() + name);
		try {
			InputStream in = resolver.openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				copy(in, copy);
			} finally {
				in.close();
			}
			return copy.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static Bitmap getBitmapFromFile(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes the image at path. With isZoom it is subsampled (by powers of two) to about
	 * width x height; without, at full size. null when it cannot be decoded.
	 */
	public static Bitmap dealBitmap(boolean isZoom, String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (isZoom && width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** A copy of the bitmap with corners rounded by roundPx pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Saves the bitmap as JPEG (quality 80) at path; null on failure. */
	public static File saveCompressBitmapToSD(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return null;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(out);
		}
	}

	public static Drawable bitmapToDrawble(Bitmap bitmap, Context context) {
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public static boolean cheakIsWordFile(String suffix) {
		return matches(suffix, WORD);
	}

	public static boolean cheakIsExcelFile(String suffix) {
		return matches(suffix, EXCEL);
	}

	public static boolean cheakIsPowerPointFile(String suffix) {
		return matches(suffix, POWERPOINT);
	}

	public static boolean cheakIsImageFile(String suffix) {
		return matches(suffix, IMAGE);
	}

	public static boolean cheakIsAudioFile(String suffix) {
		return matches(suffix, AUDIO);
	}

	public static boolean cheakIsVedioFile(String suffix) {
		return matches(suffix, VIDEO);
	}

	/** Documents: text, pdf and office files. */
	public static boolean checkIsTextFile(String suffix) {
		return matches(suffix, TEXT) || cheakIsWordFile(suffix) || cheakIsExcelFile(suffix)
				|| cheakIsPowerPointFile(suffix);
	}

	/** suffix (with its dot, any case) is one of the list. */
	private static boolean matches(String suffix, String[] list) {
		if (suffix == null) {
			return false;
		}
		String s = suffix.toLowerCase(Locale.US);
		for (String item : list) {
			if (item.equals(s)) {
				return true;
			}
		}
		return false;
	}
}
