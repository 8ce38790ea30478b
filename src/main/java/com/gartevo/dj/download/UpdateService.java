/*
 * Downloads a file from the URL passed in the start intent's "url" extra, shows its progress in a
 * custom status-bar notification, and then opens the package installer on the saved file.
 * onStartCommand builds the notification and a Handler on the calling thread's looper, then
 * downFile runs the HTTP GET on a worker thread that writes to external storage and posts coded
 * messages back to that handler: 3 redraws progress, 2 means done, and 4 means failed. The fields
 * download_state and download_precent are shared between the two threads. Tapping the notification
 * starts this service again, which retries the download once no download is running.
 */
package com.gartevo.dj.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.net.HttpManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class UpdateService extends Service {

	private Notification notification;// 状态栏通知
	private NotificationManager nm;
	private RemoteViews views; // 状态栏显示的自定义视图

	private MyHandler myHandler; // 异步消息对象
	private String url = null; // 下载地址
	private File tempFile = null; // 临时文件
	private boolean cancelUpdate = false; // 是否取消下载
	/**
	 * Last whole percentage reported. The worker thread writes it and the handler thread reads it,
	 * which is why it is volatile.
	 */
	private volatile int download_precent = 0; // 下载进度
	/**
	 * 0 means idle and 1 means downloading. It is set to 1 in downFile and back to 0 when the
	 * worker finishes, whether it succeeds or fails.
	 */
	private volatile int download_state = 0; // 下载状态

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.w("UpdateSerVice", "onStart");
		super.onStart(intent, startId);
	}

	/**
	 * One id is used for every notify and cancel call, so each update replaces the same
	 * notification instead of adding a new one.
	 */
	private int notificationId = 1234;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w("UpdateSerVice", "onStartCommand");
		// A repeated start while a download runs, such as a tap on the notification, does nothing
		// here.
		if (download_state == 0) {

			// 创建状态栏通知
			nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.tickerText = getString(R.string.app_name) + "更新";
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			views = new RemoteViews(this.getPackageName(),
					R.layout.download_progress);
			notification.contentView = views;
			// 为notification.contentIntent字段赋一个PendingIntent对象
			// 当用户点击了状态栏的通知时，系统就会执行PendingIntent中的Intent
			PendingIntent contentIntent = PendingIntent.getService(this, 0,
					new Intent(getApplicationContext(), UpdateService.class), 0);
			// 为notification对象的contentIntent字段赋值
			com.gartevo.dj.core.GlobalNotificationControler.setLatestEventInfo(notification, this, "", "", contentIntent);
			// 把通知显示到状态栏
			nm.notify(this.notificationId, notification);
			// The handler is bound to the looper of the thread calling onStartCommand (the main
			// thread). Messages from the worker therefore run where the views and notification can
			// be updated.
			myHandler = new MyHandler(Looper.myLooper(), this);

			// Draws the initial progress text. On a fresh start download_precent is 0, so it shows
			// "0%".
			Message message = myHandler.obtainMessage(3, Integer.valueOf(0));
			myHandler.sendMessage(message);

			// The URL is read only once. A later start from the notification's PendingIntent
			// carries no extra, so a retry reuses the stored URL.
			if (url == null && intent != null) {
				url = intent.getStringExtra("url");
			}

			downFile(this.url);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 下载文件
	private void downFile(final String url) {
		// Marked busy before the thread starts, so a second start arriving immediately is ignored.
		download_state = 1;
		new Thread() {
			@Override
			public void run() {
				try {
					Log.w("downFile", "start");
					HttpClient client = HttpManager.createHttpClient(url);
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					int statusCode = response.getStatusLine().getStatusCode();
					// A non-2xx status is turned into an IOException so that it takes the shared
					// failure path.
					if (statusCode < 200 || statusCode >= 300) {
						throw new IOException("HTTP " + statusCode);
					}
					HttpEntity entity = response.getEntity();

					// HttpEntity reports a negative length when the size is unknown. The computed
					// percentages then go negative and no progress messages are sent.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File rootFile = new File(Environment
								.getExternalStorageDirectory(), MyApp.SdPath
								+ "download/");
						// mkdir creates only the final "download" folder, not any missing parents.
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							rootFile.mkdir();
						}
						// The file name is the URL text after the last slash, so
						// ".../files/app-2.apk" is saved as app-2.apk.
						tempFile = new File(Environment
								.getExternalStorageDirectory(), MyApp.SdPath
								+ "download/"
								+ url.substring(url.lastIndexOf("/") + 1));
						// 删除以前同名的临时文件
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						try {
							fos = new FileOutputStream(tempFile);
							bos = new BufferedOutputStream(fos);
							long count = 0;
							byte[] buffer = new byte[1024];
							while (true) {
								int read = bis.read(buffer);
								// The loop stops at end of stream or as soon as cancelUpdate is
								// true.
								if (read != -1 && !cancelUpdate) {
									bos.write(buffer, 0, read);
									count += read;
									// For example, 5,120 of 204,800 bytes gives 2.5, which is
									// truncated to 2.
									int precent = (int) (count / (double) length * 100);
									// 每下载1%时,通知应用程序
									if ((precent - download_precent) >= 1) {
										download_precent = precent;
										Message message = myHandler.obtainMessage(
												3, Integer.valueOf(precent));
										myHandler.sendMessage(message);
									}
								} else {
									break;
								}
							}
							// These closes run only on the normal path. The finally block closes
							// again so that an exception mid-copy still releases the streams.
							bos.flush();
							bos.close();
							fos.flush();
							fos.close();
							is.close();
							bis.close();
						} finally {
							closeQuietly(bos);
							closeQuietly(fos);
							closeQuietly(bis);
						}
					}
					// Reset before the result is posted so that a retry from the notification can
					// start a new download.
					download_state = 0;
					if (!cancelUpdate) {
						Message message = myHandler.obtainMessage(2, tempFile);
						myHandler.sendMessage(message);
					} else {
						// The cancelled path removes the partial file and reports it like a
						// failure.
						tempFile.delete();
						Message message = myHandler.obtainMessage(4, "下载更新文件失败");
						myHandler.sendMessage(message);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					download_state = 0;
					Message message = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					download_state = 0;
					Message message = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					download_state = 0;
					Message message = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Closes and logs any IOException instead of throwing, so cleanup in finally cannot hide the
	 * original error.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 安装应用
	private void Instanll(final File file, final Context context) {
		// The file: Uri is typed as an APK so the system installer opens it.
		// FLAG_ACTIVITY_NEW_TASK is needed because the context is a service, not an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 在新的任务栈中启动
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	// 卸载程序
	@SuppressWarnings("unused")
	private void deleteOldApp(Context context, String newPackageName) {
		// Asks the system to uninstall the package only if it is installed.
		if (CommonFunction.isAppInstalled(MyApp.getContext(), newPackageName)) {
			// 已安装时发起卸载
			Intent uninstallIntent = new Intent();
			uninstallIntent.setAction("android.intent.action.DELETE");
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			uninstallIntent.setData(Uri.parse("package:" + newPackageName));
			context.startActivity(uninstallIntent);
		}
	}

	// 异步消息
	class MyHandler extends Handler {

		/**
		 * The service itself, used for toasts and for starting the installer.
		 */
		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				Log.w("Message", new StringBuilder().append(msg.what).toString());
				switch (msg.what) {
				// Shows msg.obj as a short toast.
				case 0:
					Toast.makeText(context, msg.obj.toString(),Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:// 下载完成
					// On completion: reset progress, remove the notification, open the installer,
					// then stop the service.
					download_precent = 0;
					nm.cancel(notificationId);// 取消通知
					Instanll((File) msg.obj, this.context);
					stopSelf();
					break;
				case 3:// 更新状态栏
					// Reads the shared download_precent field rather than msg.obj.
					views.setTextViewText(R.id.update_id_tvProcess, "已下载"
							+ download_precent + "%");
					views.setProgressBar(R.id.update_id_pbDownload, 100,
							download_precent, false);
					notification.contentView = views;
					nm.notify(notificationId, notification);

					break;
				case 4:// 下载失败
					// Hides the bar and prompts a tap. onStartCommand builds fresh views on retry,
					// so the bar appears again.
					views.setTextViewText(R.id.update_id_tvProcess,
							"更新文件失败,点击重新下载");
					views.setViewVisibility(R.id.update_id_pbDownload,
							View.GONE);
					notification.contentView = views;
					nm.notify(notificationId, notification);

					break;
				default:
					break;
				}
			}
		}
	}
}
