package com.gartevo.dj.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.gartevo.dj.R;
import com.galrazo.library.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像/群图标：拍照或从相册选图，再裁剪成outputX*outputY的正方形。
 * 调用方把请求码3、4的结果交给onActivityResult，裁剪结果通过ResultCallback返回
 */
public class CropPhoto {

	/** 裁剪后图片的宽高 */
	public static final int outputX = com.galrazo.library.utils.CropPhoto.outputX;
	public static final int outputY = com.galrazo.library.utils.CropPhoto.outputY;

	/** 拍照与相册选图的请求码；随后的裁剪沿用同一个请求码 */
	private static final int TAKE_PHOTO = 3;
	private static final int PICK_PHOTO = 4;

	private Activity activity;
	private File photoFile;
	/** 已发出裁剪请求，下一个结果是裁剪后的图片 */
	private boolean isCropping;
	private ChoosePhotoPopWindow popWindow;

	public CropPhoto(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 弹出“拍照/相册/取消”选择框
	 */
	public void photoAndCrop() {
		popWindow = new ChoosePhotoPopWindow(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				if (v.getId() == R.id.take_photos) {
					takePhoto();
				} else if (v.getId() == R.id.album) {
					pickPhoto();
				}
			}
		});
		popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void takePhoto() {
		isCropping = false;
		File folder = new File(FileUtils.getTemporaryFolderPath());
		folder.mkdirs();
		photoFile = new File(folder, "crop_photo.jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		activity.startActivityForResult(intent, TAKE_PHOTO);
	}

	public void pickPhoto() {
		isCropping = false;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, PICK_PHOTO);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback callback) {
		if (requestCode != TAKE_PHOTO && requestCode != PICK_PHOTO) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			isCropping = false;
			return;
		}
		if (isCropping) {
			isCropping = false;
			Bitmap bitmap = null;
			if (data != null) {
				bitmap = data.getParcelableExtra("data");
				if (bitmap == null && data.getData() != null) {
					bitmap = decodeSquare(data.getData());
				}
			}
			callback.handleResult(bitmap);
			return;
		}
		Uri source = null;
		if (requestCode == TAKE_PHOTO) {
			if (photoFile != null) {
				source = Uri.fromFile(photoFile);
			}
		} else if (data != null) {
			source = data.getData();
		}
		if (source == null) {
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		try {
			isCropping = true;
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// 没有裁剪程序时直接取图片中间的正方形
			isCropping = false;
			callback.handleResult(decodeSquare(source));
		}
	}

	/**
	 * 读取图片并取中间的正方形，缩放到outputX*outputY；读取失败返回null
	 */
	private Bitmap decodeSquare(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / (sample * 2) >= outputX && options.outHeight / (sample * 2) >= outputY) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}
			return ThumbnailUtils.extractThumbnail(bitmap, outputX, outputY, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ResultCallback {
		void handleResult(Bitmap bitmap);
	}
}
