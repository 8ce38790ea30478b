/*
 * Activity that lists the TransferModel entries from FileTransferManager's shared list through
 * DownloadManagerAdapter. The back button and two blank areas close it. A long press asks for
 * confirmation, then deletes the record through CommonTransferUtils and refreshes the list.
 * listData is the same reference the manager returns, so the refresh after deletion reflects
 * removal from that list.
 */
package com.gartevo.dj.app.webbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.webbrowser.DownloadManagerAdapter;
import com.galrazo.library.model.TransferModel;

import java.util.ArrayList;
import java.util.List;

public class ScreenDownloadManager extends Activity {
	private final static String TAG = ScreenDownloadManager.class.getCanonicalName();

	private ImageButton back;
	private TextView blank1;
	private TextView blank2;
	private ListView lvList;

	private List<TransferModel> listData;

	private DownloadManagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_download_manager);
		initView();
		// initView must run first because initData binds the adapter to lvList, and the listeners
		// in initControl use the adapter and listData.
		initData();
		initControl();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		blank1 = (TextView) findViewById(R.id.blank1);
		blank2 = (TextView) findViewById(R.id.blank2);
		lvList = (ListView) findViewById(R.id.lv_list);
	}

	private void initData() {
		getListData();
		adapter = new DownloadManagerAdapter(this);
		adapter.setListData(listData);
		lvList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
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
		lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// The bounds check guards against a position beyond the current list.
				if (listData != null && listData.size() > position) {
					TransferModel tm = listData.get(position);
					if (tm != null)
						deleteTransferRecord(ScreenDownloadManager.this,tm);
				}
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}
	
	/**
	 * 删除文件
	 */
	private void deleteTransferRecord(final Context context,final TransferModel transferModel){
    	AlertDialog.Builder deldialog = new AlertDialog.Builder(context);
		deldialog.setTitle("删除信息");
		deldialog.setIcon(android.R.drawable.ic_dialog_info);
		// The neutral button serves as the confirm action; cancelling does nothing.
		deldialog.setNeutralButton(R.string.determine, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletion happens only on confirmation, and the adapter is then told to redraw.
				CommonTransferUtils.deleteTransferRecord(context,transferModel);
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
		deldialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		deldialog.show();
	}

	private void getListData() {
		// May be null if the manager's list was never set; the adapter then receives null.
		listData = FileTransferManager.getInstance().getTransferList();
	}

	private void addData(TransferModel tm) {
		if (listData == null) {
			listData = new ArrayList<TransferModel>();
		}
		listData.add(tm);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		super.onDestroy();
	}

}
