/*
 * Activity that shows one file transfer: an icon chosen by file extension, the name, the size, a
 * progress bar, a status text and one action button. onCreate binds the views, reads the intent
 * extras and looks up the shared TransferModel in FileTransferManager, then builds a result
 * handler and can start the transfer at once. setProgressAndPrompt runs on resume and from the
 * result callback. It picks the view state from the model, the local file and whether a live
 * HttpTransfer thread exists, and wires the button through TransOnClickListener. While a transfer
 * runs, this screen's progress Handler is installed on both the model and the HttpTransfer, and
 * onDestroy swaps it out.
 */
package com.gartevo.dj.app.webbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.TransferModel;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.net.HttpTransfer;

import java.util.ArrayList;

public class ScreenTransferDetail extends Activity {
	private final static String TAG = ScreenTransferDetail.class.getCanonicalName();
	private ImageButton back;
	private TextView blank1;
	private TextView blank2;
	private ImageButton ibtnDownloadList;
	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvSize;
	private ProgressBar pbProgress;

	private TextView btnFileTransButton;
	private TextView tvStatus;
	private TransferModel transferModel;

	private ArrayList<TransferModel> transferList;

	private String sendFileToID = "";
	private String sendFileFromID = "";
	private String fileOwner = "";
	/**
	 * Read from the "fileType" extra, with 2 as the default both here and there, and passed
	 * unchanged to every transferFile call.
	 */
	private int fileType = 2;

	/**
	 * Set once the finished file has been opened, so isAutoOpen opens it at most once per activity
	 * instance, however often the view is refreshed.
	 */
	private boolean hasOpen = false;
	private boolean isAutoOpen = false;
	private boolean isStart;

	/**
	 * resultHandler is created in initData and handed both to transferFile and to an already
	 * running HttpTransfer. progressHandler records the handler this screen installed, so
	 * onDestroy replaces only its own.
	 */
	private Handler resultHandler;
	private Handler progressHandler;
	private int uploadFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_transfer_detail);
		initView();
		initData();
		initControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every return to the screen, because the transfer may have progressed or the
		// local file may have been removed meanwhile.
		showProgress();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		blank1 = (TextView) findViewById(R.id.blank1);
		blank2 = (TextView) findViewById(R.id.blank2);
		ivIcon = (ImageView) findViewById(R.id.icon);
		tvName = (TextView) findViewById(R.id.name);
		tvSize = (TextView) findViewById(R.id.size);
		tvStatus = (TextView) findViewById(R.id.status);
		ibtnDownloadList = (ImageButton) findViewById(R.id.ibtn_download_list);
		btnFileTransButton = (TextView) findViewById(R.id.file_trans_button);
		pbProgress = (ProgressBar) findViewById(R.id.file_progressbar);
	}

	private void initData() {
		Intent intent = getIntent();
		TransferModel baseTransfelModel = intent.getParcelableExtra("transferModel");
		transferList = FileTransferManager.getInstance().getTransferList();
		sendFileFromID = intent.getStringExtra("sendFileFromID");
		sendFileToID = intent.getStringExtra("sendFileToID");
		fileOwner = intent.getStringExtra("fileOwner");
		fileType = intent.getIntExtra("fileType", 2);
		isStart = intent.getBooleanExtra("isStart", false);
		isAutoOpen = intent.getBooleanExtra("isAutoOpen", false);
		uploadFrom = intent.getIntExtra("uploadFrom", 2);

		// The parcelled model supplies only its type and id. Downloads are looked up by id in the
		// shared list, and anything else takes the manager's current upload. If no model is found,
		// transferModel stays null, the views keep their layout defaults and showProgress does
		// nothing.
		if (baseTransfelModel != null) {
			int type = baseTransfelModel.getType();
			if (type == 1) {
				transferModel = FileTransferManager.selectTransferModel(transferList, baseTransfelModel.getId());
			} else {
				transferModel = FileTransferManager.getInstance().getUploadTransfer();
			}

		}

		if (transferModel != null) {
			String fileName = transferModel.getFileName();
			if (fileName != null && fileName.contains(".")) {
				// The suffix keeps the dot, e.g. "report.final.docx" gives ".docx" via
				// lastIndexOf. A name without a dot falls through to the generic icon.
				String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
				if (FileUtils.cheakIsWordFile(suffix)) {
					ivIcon.setImageResource(R.drawable.word);
				} else if (FileUtils.cheakIsExcelFile(suffix)) {
					ivIcon.setImageResource(R.drawable.excel);
				} else if (FileUtils.cheakIsPowerPointFile(suffix)) {
					ivIcon.setImageResource(R.drawable.powerpoint);
				} else if (FileUtils.cheakIsImageFile(suffix)) {
					ivIcon.setImageResource(R.drawable.picture);
				} else if (FileUtils.cheakIsAudioFile(suffix)) {
					ivIcon.setImageResource(R.drawable.music);
				} else if (FileUtils.cheakIsVedioFile(suffix)) {
					ivIcon.setImageResource(R.drawable.im_vedio);
				} else {
					ivIcon.setImageResource(R.drawable.normalfile);
				}
			} else {
				ivIcon.setImageResource(R.drawable.normalfile);
			}

			tvName.setText(transferModel.getFileName());
			String size = CommonFunction.ByteConversionGBMBKB((int) transferModel.getContentSize());

			tvSize.setText(size);

			// Type 0 is handled as an upload: the download-list button is hidden and an
			// UploadResultHandler is used. Any other type gets a DownloadResultHandler. Both
			// callbacks only refresh the view.
			if (transferModel.getType() == 0) {
				ibtnDownloadList.setVisibility(View.GONE);
				resultHandler = new CommonTransferUtils.UploadResultHandler(this, transferModel,
						new CommonTransferUtils.ResultCallback() {
							@Override
							public void onResult() {
								showProgress();
							}

						});

			} else {
				resultHandler = new CommonTransferUtils.DownloadResultHandler( transferModel,
						new CommonTransferUtils.ResultCallback() {
							@Override
							public void onResult() {
								showProgress();
							}

						});
			}

			// 如果需要直接开始传输
			if (isStart) {
				// Started only after resultHandler exists, so the transfer is given a handler to
				// report its result to.
				CommonTransferUtils.transferFile(ScreenTransferDetail.this, transferModel,
						sendFileFromID, sendFileToID, fileOwner, fileType, resultHandler,uploadFrom);
			}
		}
	}

	private void initControl() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		blank1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		blank2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ibtnDownloadList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownloadManager();
			}
		});
		ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonTransferUtils.openFile(ScreenTransferDetail.this, transferModel);
			}
		});
	}

	private void showProgress() {
		if (transferModel != null) {
			setProgressAndPrompt(transferModel, pbProgress, btnFileTransButton, tvStatus);
		}
	}

	/**
	 * The tag picks the action: 0 starts the transfer, 1 cancels it, and 2 opens the file. Each
	 * refresh sets a new listener on the button, replacing the previous one.
	 */
	private class TransOnClickListener implements View.OnClickListener {

		private int tag;
		private TransferModel transferModel;

		TransOnClickListener(int tag, TransferModel transfelModel) {
			this.tag = tag;
			this.transferModel = transfelModel;
		}

		public void onClick(View v) {
			switch (tag) {
			case 0: {
				// For downloads, the model is put back into the shared transfer list if no entry
				// with its id is there. The id lookup prevents duplicates, and a null list is
				// skipped.
				if (transferModel.getType() == 1) {
					ArrayList<TransferModel> downLoadList = FileTransferManager.getInstance()
							.getTransferList();
					if (downLoadList != null) {
						TransferModel result = FileTransferManager.selectTransferModel(
								downLoadList, transferModel.getId());
						if (result == null) {
							downLoadList.add(transferModel);
						}
					}

				}
				CommonTransferUtils.transferFile(ScreenTransferDetail.this, transferModel,
						sendFileFromID, sendFileToID, fileOwner, fileType, resultHandler,uploadFrom);

				// Refreshing right after starting lets the button switch to cancel once a transfer
				// thread exists.
				showProgress();

				break;
			}
			case 1:
				CommonTransferUtils.cancelTransfer(ScreenTransferDetail.this, transferModel);
				showProgress();
				break;
			case 2:// 查看
				CommonTransferUtils.openFile(ScreenTransferDetail.this, transferModel);
				break;
			default:
				break;
			}

		}

	}

	private void startDownloadManager() {
		Intent intent = new Intent(ScreenTransferDetail.this, ScreenDownloadManager.class);
		// With CLEAR_TOP, an existing ScreenDownloadManager in the task is reused and the
		// activities above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	private void setProgressAndPrompt(final TransferModel transferModel,
			final ProgressBar fileProgressBar, final TextView fileTransButton, final TextView status) {
		if (transferModel == null) {
			return;
		}
		if (fileProgressBar == null || fileTransButton == null) {
			return;
		}
		// The states are checked in order: a finished download whose file is present, a finished
		// download whose file is gone (reset), no live thread (idle), and a live thread (running).
		// A checkSDcardAndFile result of 0 is the file-present case.
		final long contentSize = transferModel.getContentSize();
		int progress = transferModel.getProgress();
		String localPath = transferModel.getLocalPath();
		/*
		 * （进度= 传输大小） 1. 下载时,并文件确实在本地存在
		 */
		if (transferModel.getType() == 1 && !TextUtils.isEmpty(localPath)
				&& FileUtils.checkSDcardAndFile(localPath) == 0 && progress >= contentSize) {
			fileProgressBar.setVisibility(View.GONE);
			status.setVisibility(View.VISIBLE);
			status.setText("已下载");
			fileTransButton.setText("查看");
			fileTransButton.setOnClickListener(new TransOnClickListener(2, transferModel));

			// Only the finished-download branch can auto-open, and only when the isAutoOpen extra
			// was set.
			if (!hasOpen && isAutoOpen) {
				hasOpen = true;
				CommonTransferUtils.openFile(this, transferModel);
			}
			return;

		}

		// A missing fileUploadManager is treated the same as having no live transfer for this id.
		HttpTransfer httpTransfer = null;
		Thread transferThread = null;
		if (MyApp.fileUploadManager != null) {
			httpTransfer = MyApp.fileUploadManager.getHttpTransfer(transferModel.getId());
		}
		/*
		 * 下载已完成但文件在本地不存在时，重置为未下载状态
		 */
		if (transferModel.getType() == 1 && !TextUtils.isEmpty(localPath)
				&& FileUtils.checkSDcardAndFile(localPath) != 0 && progress >= contentSize) {
			// The model's progress is reset and httpTransfer is dropped, so the idle branch below
			// runs and offers a fresh download with tag 0.
			fileProgressBar.setProgress(0);
			fileProgressBar.setVisibility(View.GONE);
			status.setVisibility(View.VISIBLE);
			status.setText("未下载");
			fileTransButton.setText("下载");
			transferModel.setProgress(0);

			httpTransfer = null;

		}
		if (httpTransfer != null) {
			// Transfer type 0 reads the upload thread, and any other type reads the download
			// thread. A null thread also leads to the idle branch.
			if (httpTransfer.getTransferType() == 0) {
				transferThread = httpTransfer.getUploadThread();
			} else {
				transferThread = httpTransfer.getDownloadThread();
			}

		}
		if (httpTransfer == null || transferThread == null) {
			int showProgress = 0;
			// The percentage divides by contentSize/100 using integer math. For example, 250000
			// bytes with 125000 transferred gives 125000/2500 = 50. Sizes under 100 bytes give a
			// divisor of 0 and show 0.
			if (contentSize == 0 || (contentSize / 100L) == 0) {
				showProgress = 0;
			} else {
				showProgress = (int) (progress / (contentSize / 100L));
			}
			fileProgressBar.setProgress(showProgress);
			fileProgressBar.setVisibility(View.GONE);
			if (transferModel.getType() == 1) {
				status.setVisibility(View.VISIBLE);
				status.setText("未下载");
				fileTransButton.setText("下载");
				// For an unfinished download, the bar is shown only when a partial local file
				// exists and progress is above 0.
				if (!TextUtils.isEmpty(transferModel.getLocalPath())
						&& FileUtils.checkSDcardAndFile(transferModel.getLocalPath()) == 0) {

					if (progress > 0) {
						fileProgressBar.setVisibility(View.VISIBLE);
					} else {
						fileProgressBar.setVisibility(View.GONE);
					}

				} else if (progress == transferModel.getContentSize()) {
					fileProgressBar.setVisibility(View.GONE);
				}

			} else {
				// An upload counts as finished only when progress equals contentSize exactly. It
				// then gets the open action and returns early, so the start listener below is not
				// set.
				if (progress == transferModel.getContentSize()) {// 上传完毕
					fileProgressBar.setVisibility(View.GONE);
					fileTransButton.setText("查看");
					status.setVisibility(View.VISIBLE);
					status.setText("已上传");
					fileTransButton.setOnClickListener(new TransOnClickListener(2, transferModel));
					return;
				}

				if (progress > 0) {
					fileProgressBar.setVisibility(View.VISIBLE);
				} else {
					fileProgressBar.setVisibility(View.GONE);
				}
				status.setVisibility(View.VISIBLE);
				status.setText("未上传");
				fileTransButton.setText("上传");
			}

			// Every idle path that does not return early ends with the start action.
			fileTransButton.setOnClickListener(new TransOnClickListener(0, transferModel));
		} else {// 传输未完成，并且线程存在，为已开启的传输

			// The live progress comes from HttpTransfer and is written back to the model, so later
			// refreshes see the current value.
			progress = httpTransfer.getProgress();
			transferModel.setProgress(progress);
			int showProgress = 0;
			if (contentSize == 0 || (contentSize / 100L) == 0) {
				showProgress = 0;
			} else {
				showProgress = (int) (progress / (contentSize / 100L));
			}
			fileProgressBar.setProgress(showProgress);
			fileProgressBar.setVisibility(View.VISIBLE);
			status.setVisibility(View.GONE);
			fileTransButton.setText("取消");
			fileTransButton.setOnClickListener(new TransOnClickListener(1, transferModel));

			/* 进入该页面，要重新给它的改变进度的实例一个handler 以便它能够改变进度*/
			transferModel.setProgressHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Reads the "progress" and "checkSum" keys, stores them in the model and
					// redraws the bar with the same percentage formula. It uses the contentSize
					// captured when this handler was built.
					Bundle bundle = msg.getData();
					if (bundle != null) {
						int progress = bundle.getInt("progress");
						String checkSum = bundle.getString("checkSum");
						if (transferModel != null) {
							transferModel.setProgress(progress);
							transferModel.setCheckSum(checkSum);
						}
						int showProgress = 0;
						if (contentSize == 0 || (contentSize / 100L) == 0) {
							showProgress = 0;
						} else {
							showProgress = (int) (progress / (contentSize / 100L));
						}
						if (fileProgressBar != null) {
							fileProgressBar.setProgress(showProgress);
						}
					}
				}
			});

			// 重新设置handler 以便改变进度
			httpTransfer.setProgressHandler(transferModel.getProgressHandler());
			// Remembered so onDestroy can tell whether the model still holds this screen's
			// handler.
			progressHandler = transferModel.getProgressHandler();
			// Re-attaching resultHandler lets the running transfer's completion reach this
			// screen's callback and refresh the view.
			httpTransfer.setResultHandler(resultHandler);

		}

	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		// Swap this screen's progress handler for an idle one so the running transfer drops its views.
		if (transferModel != null && progressHandler != null
				&& transferModel.getProgressHandler() == progressHandler) {
			// The replacement Handler has no handleMessage override, so later progress messages
			// are received and ignored. The swap happens only while the model still holds this
			// screen's handler, so a handler set afterwards by other code is left in place.
			Handler idleHandler = new Handler();
			transferModel.setProgressHandler(idleHandler);
			if (MyApp.fileUploadManager != null) {
				HttpTransfer httpTransfer = MyApp.fileUploadManager.getHttpTransfer(transferModel.getId());
				if (httpTransfer != null) {
					httpTransfer.setProgressHandler(idleHandler);
				}
			}
			progressHandler = null;
		}
		super.onDestroy();
	}

}
