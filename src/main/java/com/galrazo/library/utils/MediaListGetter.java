/*
 * Reads the Android MediaStore through a ContentResolver to build lists of folders and of the
 * items inside them, for images, audio and video. getAlbums picks an album query by showType (0
 * images, 1 audio, 2 video). Each album query makes one MediaFolderEntity per cursor row, and
 * getSumAndFirstFile then runs a second query per folder to fill its count and, for images and
 * video, the id and path of its first item. The storageType number set on a folder (0/1 image, 2/3
 * video, 4/5 audio, internal then external) picks the content URI for those follow-up queries and
 * for getImage, getVideo and getAudioByAlbum, so the two numberings must stay in step.
 */
package com.galrazo.library.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.galrazo.library.model.MediaEntity;
import com.galrazo.library.model.MediaFolderEntity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Contains all the helpers related to getting the media lists.
 */
public class MediaListGetter {

	/**
	 * The three placeholders are filled by position from ACCEPTABLE_IMAGE_TYPES, so that array
	 * must keep exactly three entries.
	 */
	private static final String WHERE_CLAUSE = "(mime_type in (?, ?, ?))";

	/**
	 * Adds a fourth placeholder; whereClauseArgs appends the bucket id after the three MIME types
	 * so the positions line up.
	 */
	private static final String WHERE_CLAUSE_WITH_BUCKET_ID = WHERE_CLAUSE
			+ " AND bucket_id = ?";

	public static final Uri EXTERNAL_STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	public static final Uri INTERNAL_STORAGE_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

	/** Gives the list of thumbnails that exist in external storage. */
	public static final Uri THUMBNAILS_EXTERNAL_STORAGE_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

	/** Gives the list of thumbnails that exist in internal storage. */
	public static final Uri THUMBNAILS_INTERNAL_STORAGE_URI = MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI;

	// MediaStore.Video.Media.
	public static final Uri VIDEO_STORAGE_URI = Uri.parse(
			"content://media/external/video/media");

	public static final Uri VIDEO_EXTERNAL_STORAGE_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	public static final Uri VIDEO_INTERNAL_STORAGE_URI = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

	public static final Uri AUDIO_EXTERNAL_STORAGE_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

	public static final Uri AUDIO_INTERNAL_STORAGE_URI = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;

	private static final String[] ACCEPTABLE_IMAGE_TYPES = new String[] {
			"image/jpeg", "image/png", "image/gif" };

	/**
	 * Computed once, when the class loads, from the external storage directory path.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment
			.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	/**
	 * The decimal text of the lower-cased path's int hash code; a negative hash gives a string
	 * that starts with "-".
	 */
	public static final String CAMERA_IMAGE_BUCKET_ID = String
			.valueOf(CAMERA_IMAGE_BUCKET_NAME.toLowerCase().hashCode());

	String TAG = MediaListGetter.class.getCanonicalName();

	/**
	 * Every query in this class goes through this resolver.
	 */
	private final ContentResolver mContentResolver;

	public MediaListGetter(ContentResolver contentResolver) {
		mContentResolver = contentResolver;
	}

	/**
	 * A null bucketId gives the MIME-type filter alone; any other value also restricts rows to
	 * that bucket_id.
	 */
	protected String whereClause(String bucketId) {
		return bucketId == null ? WHERE_CLAUSE : WHERE_CLAUSE_WITH_BUCKET_ID;
	}

	/**
	 * With a bucket id this returns a new four-element array, for example {"image/jpeg",
	 * "image/png", "image/gif", id}. Without one it returns the shared static array itself, so
	 * callers must not write into it.
	 */
	private String[] whereClauseArgs(String bucketId) {
		final String[] whereClauseArgs;
		if (bucketId != null) {
			int n = ACCEPTABLE_IMAGE_TYPES.length;
			whereClauseArgs = new String[n + 1];
			System.arraycopy(ACCEPTABLE_IMAGE_TYPES, 0, whereClauseArgs, 0, n);
			whereClauseArgs[n] = bucketId;
		} else {
			whereClauseArgs = ACCEPTABLE_IMAGE_TYPES;
		}
		return whereClauseArgs;
	}

	/**
	 * Any showType other than 0, 1 or 2 returns null rather than an empty list.
	 */
	public ArrayList<MediaFolderEntity> getAlbums(int showType) {
		ArrayList<MediaFolderEntity> folderList = null;
		if (showType == 0) {// 图片
			folderList = getAllImageAlbums();
		} else if (showType == 1) {// 音频
			folderList = getAudioAlbums();
		} else if (showType == 2) {// 视频
			folderList = getVideoAlbums();
		}
		return folderList;
	}

	public ArrayList<MediaFolderEntity> getVideoAlbums() {
		final Uri uri = VIDEO_EXTERNAL_STORAGE_URI.buildUpon()
				.appendQueryParameter("distinct", "true").build();

		// The image column constants are used against the video URI, and there is no selection, so
		// no MIME filter applies. Column 0 is the bucket name and column 1 is the bucket id.
		final Cursor imageBucketCursor = Images.Media.query(mContentResolver,
				uri, new String[] { Images.Media.BUCKET_DISPLAY_NAME,
						Images.Media.BUCKET_ID }, null, null, null);

		try {
			final ArrayList<MediaFolderEntity> folderList = new ArrayList<MediaFolderEntity>();
			while (imageBucketCursor.moveToNext()) {
				Log.w("VIDEO_EXTERNAL_STORAGE_URI camera", imageBucketCursor.getString(0)+"|"+imageBucketCursor.getString(1));
				// Type 3 marks external video, which makes getSumAndFirstVideoFile query
				// VIDEO_EXTERNAL_STORAGE_URI.
				MediaFolderEntity imgFolder = new MediaFolderEntity(
						3,	imageBucketCursor
										.getString(0), imageBucketCursor
										.getString(1));
				getSumAndFirstFile(imgFolder, 2);
				folderList.add(imgFolder);
			}
			return folderList;
		} finally {
			// The finally block closes the cursor even when a per-folder query throws.
			imageBucketCursor.close();
		}
	}
	
	public ArrayList<MediaFolderEntity> getAudioAlbums() {
		final Uri uri = AUDIO_EXTERNAL_STORAGE_URI;

		// The single projected column is prefixed with DISTINCT to ask for one row per album name,
		// sorted by album.
		final Cursor cursor = Images.Media.query(mContentResolver,uri, new String[] { "DISTINCT " + MediaStore.Audio.Albums.ALBUM },null,null,MediaStore.Audio.AudioColumns.ALBUM);
		try {
			final ArrayList<MediaFolderEntity> folderList = new ArrayList<MediaFolderEntity>();
			while (cursor.moveToNext()) {
				Log.w("AUDIO_EXTERNAL_STORAGE_URI", cursor.getString(0));
				// Type 5 marks external audio. Only the album name is passed, and getAudioSum
				// later matches tracks by that name.
				MediaFolderEntity imgFolder = new MediaFolderEntity(5,
						     cursor.getString(0));

				getSumAndFirstFile(imgFolder, 1);
				folderList.add(imgFolder);
			}
			return folderList;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Gets all the albums to choose pictures from.
	 * 
	 * @return List of {@link MediaFolderEntity} for each of the buckets.
	 */
	public ArrayList<MediaFolderEntity> getAllImageAlbums() {
		// Unlike the video and audio album queries, this one keeps only JPEG, PNG and GIF rows.
		final Uri uri = EXTERNAL_STORAGE_URI.buildUpon()
				.appendQueryParameter("distinct", "true").build();

		final Cursor imageBucketCursor = Images.Media.query(mContentResolver,
				uri, new String[] { Images.Media.BUCKET_DISPLAY_NAME,
						Images.Media.BUCKET_ID }, whereClause(null),
				whereClauseArgs(null), null);

		final ArrayList<MediaFolderEntity> folderList = new ArrayList<MediaFolderEntity>();
		// A null or empty cursor leaves folderList empty, so callers get an empty list and never
		// null.
		if (imageBucketCursor != null && imageBucketCursor.getCount() > 0) {
			while (imageBucketCursor.moveToNext()) {
				Log.d(TAG, "EXTERNAL_STORAGE_URI"+imageBucketCursor.getString(0)+"|"+imageBucketCursor.getString(1));
				MediaFolderEntity imgFolder = new MediaFolderEntity(
						1, imageBucketCursor
								.getString(0), imageBucketCursor
								.getString(1));
				// Each folder costs one more query, so N buckets mean N + 1 queries in all.
				getSumAndFirstFile(imgFolder, 0);
				folderList.add(imgFolder);
			}
		}

		if (imageBucketCursor != null) {
			imageBucketCursor.close();
		}
		return folderList;
	}

	/**
	 * 0 fills image data, 2 fills video data and 1 fills only the audio count; any other value
	 * leaves the folder unchanged.
	 */
	public void getSumAndFirstFile(MediaFolderEntity imgFolder, int showType) {
		if (showType == 0) {// 图片
			getSumAndFirstImageFile(imgFolder);
		} else if (showType == 2) {// 视频
			getSumAndFirstVideoFile(imgFolder);
		} else if (showType == 1) {
			getAudioSum(imgFolder);
		}
	}

	/**
	 * 获得指定文件夹下图片的总数 及 封面
	 * 
	 * @param imgFolder
	 */
	public void getSumAndFirstImageFile(MediaFolderEntity imgFolder) {
		
		// Only storage types 0 (internal) and 1 (external) are handled; any other value returns
		// without touching the folder.
		Uri imgUri = null;
		if (imgFolder.storageType == 0) {
			imgUri = INTERNAL_STORAGE_URI;
		} else if (imgFolder.storageType == 1) {
			imgUri = EXTERNAL_STORAGE_URI;
		} else {
			return;
		}
		
		final Uri uri = imgUri.buildUpon()
				.appendQueryParameter("distinct", "true").build();
		final String[] selectionArgs = new String[]{imgFolder.bucketId};

		// There is no MIME filter here, so the count covers every image row with this bucket_id,
		// not only the three accepted types. Rows come in ascending _ID order.
		final Cursor imagecursor = Images.Media.query(mContentResolver, uri,
				new String[] { Images.Media._ID, Images.Media.DATA }, "bucket_id = ?",
				selectionArgs, Images.Media._ID);

		if (imagecursor != null) {
			if (imgFolder != null) {
				imgFolder.count=	imagecursor.getCount();
			}
			// Because of the _ID sort, the cover is the row with the lowest id in the bucket.
			imagecursor.moveToFirst();
			if (imgFolder != null) {
				imgFolder.firstFileID = imagecursor.getString(0);
				imgFolder.firstFileData = imagecursor.getString(1);
			}
			imagecursor.close();
		}
	}
	
	/**
	 * Same steps as the image version, but keyed on storage types 2 (internal) and 3 (external
	 * video).
	 */
	public void getSumAndFirstVideoFile(MediaFolderEntity imgFolder) {

		Uri imgUri = null;
		if (imgFolder.storageType == 2) {
			imgUri = VIDEO_INTERNAL_STORAGE_URI;
		} else if (imgFolder.storageType == 3) {
			imgUri = VIDEO_EXTERNAL_STORAGE_URI;
		} else {
			return;
		}
		final Uri uri = imgUri.buildUpon()
				.appendQueryParameter("distinct", "true").build();
		final String[] selectionArgs = new String[]{imgFolder.bucketId};

		final Cursor imagecursor = Images.Media.query(mContentResolver, uri,
				new String[] { Images.Media._ID, Images.Media.DATA }, "bucket_id = ?",
				selectionArgs, Images.Media._ID);

		if (imagecursor != null) {
			if (imgFolder != null) {
				imgFolder.count=	imagecursor.getCount();
			}
			imagecursor.moveToFirst();
			if (imgFolder != null) {
				imgFolder.firstFileID = imagecursor.getString(0);
				imgFolder.firstFileData = imagecursor.getString(1);
			}
			imagecursor.close();
		}
	}
	
	/**
	 * Counts tracks whose album equals the folder's displayName, using a count(*) projection that
	 * returns a single row; storage types 4 and 5 pick internal or external audio.
	 */
	public void getAudioSum(MediaFolderEntity imgFolder){

		Uri  videoUri = null;
		 if(imgFolder.storageType==4){
			 videoUri =AUDIO_INTERNAL_STORAGE_URI;
		 }else if(imgFolder.storageType==5){
			 videoUri =AUDIO_EXTERNAL_STORAGE_URI;
		 }else{
			 return;
		 }
		final String selection = "album = ?";
		final String[] selectionArgs = new String[] { imgFolder.displayName };
		final String[] projection = new String[] { "count(*)" };
		final String sortOrder = Audio.Albums._ID;
		final Cursor cursor = Images.Media.query(mContentResolver, videoUri, projection,selection,selectionArgs,sortOrder);
		if (cursor != null) {
			cursor.moveToFirst();
			if (imgFolder != null) {
				imgFolder.count=	cursor.getInt(0);
			}
			cursor.close();
		}
	}

	/**
	 * Only images (0) and video (2) are handled here; any other showType, including audio, returns
	 * null, and audio lists come from getAudioByAlbum.
	 */
	public ArrayList<MediaEntity> getMediaByBucketID(int showType,
			int storageType, String bucketId) {
		ArrayList<MediaEntity> galleryList =null;
		 if(showType==0){//图片
			 galleryList =getImage(storageType, bucketId);
		 }else if(showType==2){//视频
			 galleryList=	getVideo(storageType, bucketId);
		 }
		return galleryList;
	}
	
	/**
	 * An unknown storageType returns null. An empty result returns an empty list, and an exception
	 * while reading returns the items gathered so far.
	 */
	public ArrayList<MediaEntity> getImage(int storageType, String bucketId) {
			Uri  imageUri = null;
			 if(storageType==0){
				 imageUri =INTERNAL_STORAGE_URI;
			 }else if(storageType==1){
				 imageUri =EXTERNAL_STORAGE_URI;
			 }else{
				 return null;
			 }
			final ArrayList<MediaEntity> galleryList = new ArrayList<MediaEntity>();

			final Uri uri = imageUri.buildUpon()
					.appendQueryParameter("distinct", "true").build();
			final Cursor originalImageCursor =Images.Media.query(mContentResolver, uri, new String[] { Images.Media._ID,Images.Media.DATA},"bucket_id = ?", new String[] {bucketId}, Images.Media._ID);
			try{
				if (originalImageCursor != null && originalImageCursor.getCount() >0) {

					while (originalImageCursor.moveToNext()) {
						final long originalImageId = originalImageCursor.getLong(0);
						Log.d(TAG, "originalImageId is : " + originalImageId);
						final String originalImagePath = originalImageCursor.getString(1);
						Log.d(TAG, "originalImagePath is : " + originalImagePath);
						// No thumbnail lookup is made, so each entity gets a null thumbnail path.
						final String thumbnailImagepath = null;

							final MediaEntity imageEntity = new MediaEntity(originalImageId, originalImagePath,thumbnailImagepath);
							galleryList.add(imageEntity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (originalImageCursor != null) {
					originalImageCursor.close();
				}
			}
			// Rows were read in ascending _ID order, so reversing puts the highest id first; ids
			// 3, 7, 9 become 9, 7, 3.
			Collections.reverse(galleryList);
			return galleryList;
		}
	
	/**
	 * Mirrors getImage for video, with storage types 2 (internal) and 3 (external).
	 */
	public ArrayList<MediaEntity> getVideo(int storageType, String bucketId) {
		Uri  videoUri = null;
		 if(storageType==2){
			 videoUri =VIDEO_INTERNAL_STORAGE_URI;
		 }else if(storageType==3){
			 videoUri =VIDEO_EXTERNAL_STORAGE_URI;
		 }else{
			 return null;
		 }

		final ArrayList<MediaEntity> galleryList = new ArrayList<MediaEntity>();
		final Uri uri = videoUri.buildUpon().appendQueryParameter("distinct","true").build();
		
		
		final Cursor originalImageCursor =Images.Media.query(mContentResolver, uri, new String[] { Images.Media._ID,Images.Media.DATA}, "bucket_id = ?", new String[] {bucketId}, Images.Media._ID);
		try{
			if (originalImageCursor != null && originalImageCursor.getCount() >0) {

				while (originalImageCursor.moveToNext()) {
					final long originalImageId = originalImageCursor.getLong(0);
					final String originalImagePath = originalImageCursor.getString(1);
					  final String thumbnailImagepath = null;

					final MediaEntity imageEntity = new MediaEntity(originalImageId, originalImagePath,thumbnailImagepath);
					galleryList.add(imageEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (originalImageCursor != null) {
				originalImageCursor.close();
			}
		}
		Collections.reverse(galleryList);
		return galleryList;
	}

	
	/**
	 * Selects tracks by exact album name for storage types 4 and 5 and returns null for any other
	 * type. Each entity takes the id read as an int, the title and the file path.
	 */
	public ArrayList<MediaEntity> getAudioByAlbum(int storageType, String album) {
		Log.w("getAudioByAlbum", storageType+"|"+album);
		 Uri  videoUri = null;
		 if(storageType==4){
			 videoUri =AUDIO_INTERNAL_STORAGE_URI;
		 }else if(storageType==5){
			 videoUri =AUDIO_EXTERNAL_STORAGE_URI;
		 }else{
			 return null;
		 }
		final ArrayList<MediaEntity> galleryList = new ArrayList<MediaEntity>();
		final Uri uri = videoUri.buildUpon().appendQueryParameter("distinct", "true").build();

		final Cursor originalImageCursor =Images.Media.query(mContentResolver, uri, new String[] { Audio.Media._ID,Audio.Media.TITLE,Audio.Media.DATA},"album = ?",new String[] { album },Audio.Media._ID);
		try{
			if (originalImageCursor!= null && originalImageCursor.getCount() > 0) {

				while (originalImageCursor.moveToNext()) {
					Log.w("MediaStore.Audio.Media._ID", originalImageCursor.getString(0));
					Log.w("MediaStore.Audio.Media._TITLE", originalImageCursor.getString(1));
					Log.w("MediaStore.Audio.Media._DATA", originalImageCursor.getString(2));
					final MediaEntity audioEntity = new MediaEntity(originalImageCursor.getInt(0), originalImageCursor.getString(1),originalImageCursor.getString(2), null);
					galleryList.add(audioEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (originalImageCursor != null) {
				originalImageCursor.close();
			}
		}
		// Reversal puts the highest _ID first, as in getImage.
		Collections.reverse(galleryList);
		return galleryList;
	}

}
