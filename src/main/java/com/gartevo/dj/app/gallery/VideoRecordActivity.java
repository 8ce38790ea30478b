/*
 * Records one MP4 video with the device camera into a cache folder and returns its path to the
 * calling activity. The preview surface drives the camera's life: surfaceCreated opens the default
 * camera, surfaceChanged starts the preview, and surfaceDestroyed releases the recorder and
 * camera. The record button toggles startRecord and stopRecord, which hand the camera to
 * MediaRecorder and take it back. stopRecord registers the file in MediaStore and sets finish, and
 * that flag unlocks the next button and the discard dialog. The flip button swaps between camera
 * indices 0 and 1 only while not recording.
 */
package com.gartevo.dj.app.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.galrazo.library.model.MediaEntity;
import com.galrazo.library.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback {
	private ImageButton next;
	private ImageButton cancel;
	private ImageButton record;
	private ImageButton flip;

	private Chronometer chronometer = null;
	private SurfaceView sview;
	private SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder recorder;

	private File recordFile;
	private File cacheDir;

	List<Camera.Size> supportedPreviewSizes;
	Camera.Parameters parameters;
	/**
	 * Passed to setMaxDuration in milliseconds: 1800000 ms is 30 minutes.
	 */
	private int duration = 1800000;
	private int numOfCam;
	private int camIdx = 0;
	/**
	 * Used for both the preview display orientation and the recorder's orientation hint;
	 * startRecord overrides the hint with 270 when camIdx is 1.
	 */
	private int rotated_angle = 90;
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes, passed to setMaxFileSize.
	 */
	private long maxbytes = 20 * 1024 * 1024;


	/**
	 * Set true only after recorder.start succeeds and false in stopRecord; the flip listener and
	 * surfaceDestroyed read it to decide whether the camera is owned by the recorder.
	 */
	private volatile boolean isRecord = false;

	/**
	 * Becomes true once stopRecord has written the file; the next and cancel listeners check it.
	 * It is unrelated to the finish() method.
	 */
	private boolean finish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_video_record);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		next = (ImageButton) findViewById(R.id.next);
		cancel = (ImageButton) findViewById(R.id.cancel);
		record = (ImageButton) findViewById(R.id.record);
		flip = (ImageButton) findViewById(R.id.flip);
		numOfCam = Camera.getNumberOfCameras();
		next.setBackgroundResource(R.drawable.next_unable);
		record.setBackgroundResource(R.drawable.start);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		chronometer.setFormat("%s");
		// Must run before any recording, because startRecord builds the output path from cacheDir.
		FileCache();
		sview = (SurfaceView) findViewById(R.id.surfaceView);
		holder = sview.getHolder();
		holder.addCallback(this);
		// Push buffers are required for camera preview surfaces on older platforms.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Camera.open(int) needs API 9, so flip is hidden below that or when fewer than two
		// cameras exist.
		if (VideoRecordActivity.version() < 9) {
			flip.setVisibility(View.GONE);
		} else if (numOfCam < 2) {
			flip.setVisibility(View.GONE);
		}
		flip.setOnClickListener(new OnClickListener() {
			@TargetApi(9)
			@Override
			public void onClick(View v) {
				// Each branch releases the current camera before opening the other index. Taps are
				// ignored while recording or when no camera is open, which includes the time after
				// stopRecord has released it.
				if (camIdx == 0) {
					if (camera != null && !isRecord) {
						camera.stopPreview();
						camera.release();
						camera = null;
						camIdx = 1;
						camera = Camera.open(camIdx);
						parameters = camera.getParameters();
						supportedPreviewSizes = parameters.getSupportedPreviewSizes();
						camera.setDisplayOrientation(rotated_angle);
						try {
							camera.setPreviewDisplay(holder);
							camera.startPreview();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else if (camIdx == 1) {
					if (camera != null && !isRecord) {
						camera.stopPreview();
						camera.release();
						camera = null;
						camIdx = 0;
						camera = Camera.open(camIdx);
						parameters = camera.getParameters();
						supportedPreviewSizes = parameters.getSupportedPreviewSizes();
						camera.setDisplayOrientation(rotated_angle);
						try {
							camera.setPreviewDisplay(holder);
							camera.startPreview();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		record.setOnClickListener(new OnClickListener() {
			// Debounces the button: after each handled tap, further taps are ignored until the
			// Handler clears the flag 1500 ms later.
			private boolean isClickRuning = false;

			@Override
			public void onClick(View v) {
				if (!isClickRuning) {
					isClickRuning = true;
					if (!isRecord) {
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						record.setBackgroundResource(R.drawable.stop);
						// startRecord returns false when prepare fails, so the chronometer and
						// icon are put back to the idle state.
						if (!startRecord()) {
							chronometer.stop();
							record.setBackgroundResource(R.drawable.start);
						}
					}
					else {
						chronometer.stop();
						stopRecord();
						record.setBackgroundResource(R.drawable.start_unable);
						// stopRecord sets finish, so after one stop the record button stops
						// accepting taps and only one clip is recorded per activity instance.
						if (finish) {
							record.setClickable(false);
						}
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isClickRuning = false;
						}
					}, 1500l);
				}
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (finish) {
					// The result carries a MediaEntity whose only field set is originalPath, under
					// the "video" extra with RESULT_OK.
					MediaEntity video = constrcutVideoEntity(recordFile
							.getAbsolutePath());
					Intent intent = new Intent();
					intent.putExtra("video", video);
					VideoRecordActivity.this.setResult(Activity.RESULT_OK,
							intent);
					finish();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Once a clip exists, cancel asks for confirmation and the positive button deletes
				// the file before closing. Before that, cancel just closes. startRecord disables
				// cancel while recording.
				if (finish) {
					AlertDialog ad = new AlertDialog.Builder(
							VideoRecordActivity.this)
							.setTitle("放弃视频")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											recordFile.delete();
											VideoRecordActivity.this.finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					ad.show();
				} else {
					finish();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Adds keep-on, show-when-locked, turn-screen-on and dismiss-keyguard flags to the window
		// before the superclass teardown.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onDestroy();
	}

	/**
	 * Parses the Build.VERSION.SDK string; a non-numeric value yields 0, which hides the flip
	 * button in onCreate.
	 */
	public static int version() {
		int sv;
		try {
			sv = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			sv = 0;
		}
		return sv;
	}

	/**
	 * Uses a "VRP" folder on external storage when it is mounted, otherwise the app's internal
	 * cache directory. It creates that folder and a "cards" subfolder if they are missing.
	 */
	private void FileCache() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			cacheDir = new File(sdDir, "VRP");
		} else {
			cacheDir = this.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		File card_folder = new File(cacheDir, "cards");
		if (!card_folder.exists()) {
			card_folder.mkdirs();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {

		try {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// if there is none, hence the null check below.
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (camera == null) {
			Toast.makeText(this, "摄像头打开失败！", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			parameters = camera.getParameters();
			supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		}

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs on every surface format or size change, re-applying orientation and restarting the
		// preview.
		try {
			if (camera != null) {
				camera.setDisplayOrientation(rotated_angle);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stopping a recording also releases the camera and nulls it, so the camera release below
		// only runs when nothing was recording.
		if (isRecord) {
			stopRecord();
		} else {
			if (camera != null) {
				camera.stopPreview();
			}
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private boolean startRecord() {
		// While recording, flip is hidden for the front camera and made unclickable for the back
		// one; the failure path below reverses exactly this.
		if (camIdx == 1) {
			flip.setVisibility(View.GONE);
		} else if (camIdx == 0) {
			flip.setClickable(false);
		}
		cancel.setClickable(false);
		recorder = new MediaRecorder();
		// The camera must be unlocked before setCamera so MediaRecorder can use it; stopRecord or
		// the failure path relocks it. Sources are set before the output format, and encoders
		// after it, as MediaRecorder requires.
		camera.stopPreview();
		camera.unlock();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOrientationHint(rotated_angle);
		if (camIdx == 1) {
			recorder.setOrientationHint(270);
		}
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setMaxDuration(duration);
		recorder.setMaxFileSize(maxbytes);
		// Output goes directly into cacheDir, not the cards subfolder, named by the current time
		// in milliseconds plus ".mp4".
		recordFile = new File(cacheDir.getAbsolutePath() + "/"
				+ String.valueOf(System.currentTimeMillis()) + ".mp4");
		LogUtils.w("startRecord", "path " + recordFile.getPath());
		recorder.setOutputFile(recordFile.getPath());
		for (int j = 0; j < supportedPreviewSizes.size(); j++) {
			Log.w("previewSizes", supportedPreviewSizes.get(j).height + "XXX"
					+ supportedPreviewSizes.get(j).width);
		}

		// Prefer the first preview size with a height between 240 and 360,
		// otherwise fall back to the last supported size.
		int width = 0;
		int height = 0;
		for (int i = 0; i < supportedPreviewSizes.size(); i++) {
			if (supportedPreviewSizes.get(i).height >= 240
					&& supportedPreviewSizes.get(i).height < 360) {
				width = supportedPreviewSizes.get(i).width;
				height = supportedPreviewSizes.get(i).height;
				break;
			}
		}

		// Neither dimension is set when no size had a height in [240, 360), so the last listed
		// size is used. For example, with 640x480, 320x240 and 176x144 the loop picks 320x240.
		// With 1280x720 and 640x480 only, the fallback picks 640x480.
		if (width == 0 || height == 0) {
			width = supportedPreviewSizes.get(supportedPreviewSizes.size() - 1).width;
			height = supportedPreviewSizes.get(
					supportedPreviewSizes.size() - 1).height;
		}

		recorder.setVideoSize(width, height);
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			// On an IOException from prepare or start, this undoes startRecord's setup: it
			// releases the recorder, relocks the camera, restarts the preview, and re-enables
			// cancel and flip.
			recorder.prepare();
			recorder.start();
			isRecord = true;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			camera.lock();
			camera.startPreview();
			cancel.setClickable(true);
			if (camIdx == 1) {
				flip.setVisibility(View.VISIBLE);
			} else {
				flip.setClickable(true);
			}
			return false;
		}
		return true;
	}

	private void stopRecord() {
		// After stopping, the camera is relocked and fully released, so no preview runs again
		// until the surface is recreated.
		recorder.stop();
		recorder.reset();
		recorder.release();
		cancel.setClickable(true);
		isRecord = false;
		camera.lock();
		camera.stopPreview();
		camera.release();
		camera = null;

		Date dt = new Date();
		// Inserts a row into the external video table so gallery apps can list the file. BUCKET_ID
		// here holds the lowercased parent path string, and DATA holds the absolute file path.
		ContentValues values = new ContentValues(10);
		values.put(MediaStore.MediaColumns.TITLE, recordFile.getName());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, recordFile.getName());
		values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dt.getTime());
		values.put(MediaStore.MediaColumns.DATE_ADDED, dt.getTime());
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, dt.getTime());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
		if (recordFile.getParentFile() != null
				&& recordFile.getParentFile().getName() != null) {
			values.put(MediaStore.Video.VideoColumns.BUCKET_ID, recordFile
					.getParentFile().toString().toLowerCase());
			values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, recordFile
					.getParentFile().getName().toLowerCase());
		}
		long size = recordFile.length();
		values.put(MediaStore.MediaColumns.SIZE, size);
		values.put(MediaStore.MediaColumns.DATA, recordFile.getAbsolutePath());
		ContentResolver contentResolver = getApplicationContext()
				.getContentResolver();
		Uri uri = contentResolver.insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		if (uri != null) {
			Log.i("ContentResolver---cemara", uri.toString());
		}

		// Switching the next icon to its enabled drawable matches the finish check in the next
		// listener.
		finish = true;
		next.setBackgroundResource(R.drawable.next);
	}

	private MediaEntity constrcutVideoEntity(String path) {
		MediaEntity media = new MediaEntity();
		media.originalPath = path;
		return media;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Passes a "video" parcelable from a child result with request code 2 back as this
		// activity's own OK result, then closes.
		if (resultCode == RESULT_OK && requestCode == 2) {
			Intent data = new Intent();
			data.putExtra("video", (Parcelable) intent
					.getParcelableExtra("video"));
			VideoRecordActivity.this.setResult(RESULT_OK, data);
			finish();
		}

	}
}
