/*
 * Lists file transfers in a ListView, one row per TransferModel, with a type icon chosen from the
 * file name's extension, a size label, a progress bar and one action button. setProgressAndPrompt
 * decides each row's state from the local file check, the stored progress and any live
 * HttpTransfer registered with MyApp.fileUploadManager. It then wires the button to a
 * TransOnClickListener carrying the matching action code. Live transfers report back through two
 * Handlers: a progress handler updates the model and, if the row still shows that model, the bar;
 * a result handler redraws the whole list when the transfer ends.
 */
package com.gartevo.dj.adapter.webbrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.webbrowser.CommonTransferUtils;
import com.gartevo.dj.core.MyApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.model.TransferModel;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.net.HttpTransfer;

import java.util.List;

public class DownloadManagerAdapter extends BaseAdapter
{
	private List<TransferModel> listData;
	private LayoutInflater inflater;
	private DisplayImageOptions displayImageOptions;
	private Context context;

	public DownloadManagerAdapter(Context context)
	{
		// context must be assigned before setImageOptions runs, since that method reads resources
		// through it.
		inflater = LayoutInflater.from(context);
		this.context = context;
		displayImageOptions = setImageOptions();
	}

	@Override
	public int getCount()
	{
		// listData stays null until setListData is called, so the list reports zero rows rather
		// than failing.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final TransferModel transferModel = listData.get(position);
		
		Log.w("LatestContactAdapter getView", position+"|||");
		ObjectHolder holder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.screen_download_manager_item, null);
			holder = new ObjectHolder();
			
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvSize = (TextView) convertView.findViewById(R.id.size);
			holder.btnFileTransButton = (Button)convertView.findViewById(R.id.file_trans_button);
			holder.pbProgress = (ProgressBar) convertView.findViewById(R.id.file_progressbar);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ObjectHolder) convertView.getTag();
		}
		holder.tvName.setText(transferModel.getFileName());
		String size = CommonFunction.ByteConversionGBMBKB((int)transferModel.getContentSize());
		holder.tvSize.setText(size);
		String fileName = transferModel.getFileName();
		if (fileName!=null&&fileName.contains(".")) {
			// The suffix keeps its dot and starts at the last one, so report.final.docx yields
			// .docx, which the FileUtils checks are tried against in order; names with no dot get
			// the generic file icon.
			String suffix = fileName.substring(fileName.lastIndexOf("."), fileName.length());
			if (FileUtils.cheakIsWordFile(suffix)) {
				holder.ivIcon.setImageResource(R.drawable.word);
			}else if (FileUtils.cheakIsExcelFile(suffix)) {
				holder.ivIcon.setImageResource(R.drawable.excel);
			}else if(FileUtils.cheakIsPowerPointFile(suffix)){
				holder.ivIcon.setImageResource(R.drawable.powerpoint);
			}else if(FileUtils.cheakIsImageFile(suffix)){
				holder.ivIcon.setImageResource(R.drawable.picture);
			}else if(FileUtils.cheakIsAudioFile(suffix)){
				holder.ivIcon.setImageResource(R.drawable.music);
			}else if(FileUtils.cheakIsVedioFile(suffix)){
				holder.ivIcon.setImageResource(R.drawable.im_vedio);
			}else{
				holder.ivIcon.setImageResource(R.drawable.normalfile);
			}
		}else {
			holder.ivIcon.setImageResource(R.drawable.normalfile);
		}
		setProgressAndPrompt(transferModel,holder.pbProgress, holder.btnFileTransButton);
		return convertView;
	}
	
	/* Sets the progress bar and the button action (view, cancel or download) from the file and transfer state */
	@SuppressLint("HandlerLeak")
	private void setProgressAndPrompt(final TransferModel transferModel,final ProgressBar fileProgressBar, 
			Button fileTransButton) {
		int progress = transferModel.getProgress();
		// The bar is tagged with the model it currently shows, so the progress handler below can
		// tell whether a recycled row has moved on to a different transfer.
		fileProgressBar.setTag(transferModel);
		HttpTransfer httpTransfer = null;
		String localPath = transferModel.getLocalPath();
		Thread transferThread = null;
		// Finished state: a non-empty local path whose check returns 0, with progress at or beyond
		// the content size, shows the view label and wires action 2 to open the file.
		if (!TextUtils.isEmpty(localPath) && FileUtils.checkSDcardAndFile(localPath)==0 && progress >= transferModel.getContentSize()) {
			fileProgressBar.setVisibility(View.GONE);
			fileTransButton.setText("查看");
			fileTransButton.setOnClickListener(new TransOnClickListener(2, transferModel));
		}
		else{
			if(MyApp.fileUploadManager != null)
			{
				httpTransfer = MyApp.fileUploadManager.getHttpTransfer(transferModel.getId());
			}
			// the file was fully transferred but is missing locally: reset so it can be downloaded again
			if (!TextUtils.isEmpty(localPath) && FileUtils.checkSDcardAndFile(localPath)!=0) {
				// The reset applies only when progress equals the content size exactly. Dropping
				// httpTransfer sends the row to the idle branch below, which sets the download
				// action.
				if (progress==transferModel.getContentSize()) {
					fileProgressBar.setProgress(0);
					fileProgressBar.setVisibility(View.GONE);
					fileTransButton.setText("下载");	
					transferModel.setProgress(0);
					httpTransfer = null;
				}
			}
			if( httpTransfer != null)
			{
				// transfer type 0 is an upload
				if(httpTransfer.getTransferType() == 0)
				{
					transferThread = httpTransfer.getUploadThread();
				}
				else 
				{
					transferThread = httpTransfer.getDownloadThread();
				}
			}

			// A transfer counts as active only if its upload or download thread exists; otherwise
			// the row falls back to the idle download state even when a transfer object is
			// registered.
			if(httpTransfer != null && transferThread != null )
			{
				progress = httpTransfer.getProgress();
				transferModel.setProgress(progress);
				final long totalProgress = transferModel.getContentSize();
				int progressTemp = 0;
				// Percent is progress divided by one hundredth of the total, e.g. 1250 of 5000
				// gives 1250 / 50 = 25. Totals under 100 make that divisor 0, so the bar stays at
				// 0 instead of dividing by zero.
				if(totalProgress != 0 && totalProgress/100!= 0)
				{
					progressTemp = (int) (progress /(totalProgress/100));               
				}
				fileProgressBar.setProgress(progressTemp);
				fileProgressBar.setVisibility(View.VISIBLE);
				fileTransButton.setText("取消");
				fileTransButton.setOnClickListener(new TransOnClickListener(1, transferModel));
				// A new Handler is attached on each bind and replaces the one stored on the model
				// and the transfer, so updates go to the latest binding. It reads progress and
				// checkSum from the message's Bundle.
				transferModel.setProgressHandler(new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						Bundle bundle = msg.getData();
						if(bundle != null)
						{
							int progress = bundle.getInt("progress");
							String checkSum =  bundle.getString("checkSum");
							if(transferModel != null)
							{
								transferModel.setProgress(progress);
							 
								transferModel.setCheckSum(checkSum);
							}
							int progressTemp = 0;
							if(totalProgress != 0 && totalProgress/100!= 0)
							{
								progressTemp = (int) (progress / (totalProgress/100));               
							}
							// The reference comparison skips the update when recycling has rebound
							// the bar to another model.
							if(fileProgressBar != null && fileProgressBar.getTag() == transferModel)
							{
								fileProgressBar.setProgress(progressTemp);
							}
						}
					}});
					httpTransfer.setProgressHandler(transferModel.getProgressHandler());

					// On completion the result handler redraws the list, so the row is evaluated
					// again and can switch to the view state.
					Handler resultHandler = new CommonTransferUtils.DownloadResultHandler(transferModel, new CommonTransferUtils.ResultCallback() {
						@Override
						public void onResult() {
							notifyDataSetChanged();
						}
					});
					httpTransfer.setResultHandler(resultHandler);
			}else {
				final long totalProgress = transferModel.getContentSize();
				int progressTemp = 0;
				if(totalProgress != 0 && totalProgress/100!= 0)
				{
					progressTemp = (int) (progress / (totalProgress/100));         
				}
				fileProgressBar.setProgress(progressTemp);
				fileProgressBar.setVisibility(View.GONE);
				// In the idle state the bar is visible only for a local file that passes the check
				// and has positive progress.
				if (!TextUtils.isEmpty(transferModel.getLocalPath()) && FileUtils.checkSDcardAndFile(transferModel.getLocalPath())==0) {
						if (progress>0) {
							fileProgressBar.setVisibility(View.VISIBLE);
						}else {
							fileProgressBar.setVisibility(View.GONE);
						}
				}else if (progress == transferModel.getContentSize()) {
					fileProgressBar.setVisibility(View.GONE);
				}
				fileTransButton.setText("下载");
				fileTransButton.setOnClickListener(new TransOnClickListener(0, transferModel));
			}
		} 
	}

	/* Starts the transfer and refreshes the list when it finishes */
	@SuppressLint("HandlerLeak")
	private void downloadFile(TransferModel transferModel) {
		// The list is redrawn right after starting the transfer so the row is rebuilt at once, and
		// again by the result handler when the transfer ends.
		Handler resultHandler = new CommonTransferUtils.DownloadResultHandler(transferModel, new CommonTransferUtils.ResultCallback() {
			@Override
			public void onResult() {
				notifyDataSetChanged();
			}
		});
		CommonTransferUtils.transferFile(context, transferModel, resultHandler);
		notifyDataSetChanged();
	}

	/* tag 0: download, 1: cancel, 2: open */
	private class TransOnClickListener implements View.OnClickListener{

		private int tag;
		private TransferModel transferModel;

		TransOnClickListener(int tag,TransferModel transferModel)
		{
			this.tag = tag;
			this.transferModel = transferModel;
		}

		@Override
		public void onClick(View v) {
			// Codes come from setProgressAndPrompt: 0 on idle rows, 1 on active rows and 2 on
			// finished rows. After a cancel the list is redrawn to pick up the new state.
			switch (tag) {
			case 0:
				downloadFile(transferModel);
				break;

			case 1:
				CommonTransferUtils.cancelTransfer(context, transferModel);
				notifyDataSetChanged();
				break;
			case 2:
				CommonTransferUtils.openFile(context, transferModel);
				break;
			default:
				break;
			}
		} 
	}

	public void setListData(List<TransferModel> list)
	{
		this.listData = list;
	}
	private DisplayImageOptions setImageOptions()
	{
		int del = R.drawable.default_group_icon;
		float px = context.getResources().getDimension(
		        R.dimen.group_list_item_icon);
		// The corner radius is half the icon dimension, which is in pixels.
		float dpi = px / 2;
		// The cast truncates, so a 45.5-pixel dimension gives a radius of 22.
		int dip = (int) dpi;
		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(del).showImageForEmptyUri(del)
				.showImageOnFail(del).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(dip)).build();

		return mDisplayImageOptions;
	}

	private class ObjectHolder
	{
		TextView tvName;
		ImageView ivIcon;
		TextView tvSize;
		Button btnFileTransButton;
		ProgressBar pbProgress;
	}
}
