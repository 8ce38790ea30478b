/*
 * Shows the media folders found for the launching showType and, on a tap, reopens
 * GalleryPickerActivity on the chosen folder. The list view, its adapter and the background loader
 * all share one dataList object, which is refilled in place when the query returns. The cancel
 * button closes this screen and also the picker instance that is currently registered.
 */
package com.gartevo.dj.app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.gallery.AlbumListAdapter;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.MediaFolderEntity;
import com.galrazo.library.utils.MediaListGetter;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumActivity extends Activity  {
	
	private ArrayList<MediaFolderEntity> dataList;
	private ListView albumList;
	private AlbumListAdapter albumListAdapter;
	private MediaListGetter getter;
	private ImageButton cancelButton;
	private int showType = 0;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//使用RequestFeature,必须写在setContentView之前

		setContentView(R.layout.screen_album);
		dataList = new ArrayList<MediaFolderEntity>();
		init();
		
		Log.e("AlbumActivity", "AlbumActivityStart");
	}
	
	
	/**
	 * showType comes from the launching intent and is 0 when absent; 0 gets the first title and
	 * any other value gets the second.
	 */
	private void init() {
		
		Intent intent = getIntent();
		showType = intent.getIntExtra("showType", 0);
		title= (TextView)findViewById(R.id.title);
		if(showType == 0){
			title.setText("相册");
		}else{
			title.setText("媒体库");
		}

		cancelButton = (ImageButton)findViewById(R.id.cancel_button);
		
		
		albumList = (ListView) findViewById(R.id.album_list);
		// The adapter holds the same dataList that refreshData later clears and refills, so
		// onCreate must create the list before init runs.
		albumListAdapter = new AlbumListAdapter(this, albumList, dataList, getContentResolver(), showType);
		albumList.setAdapter(albumListAdapter);
		
		refreshData();
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// instance is the static picker reference that is set in
				// GalleryPickerActivity.onCreate and cleared in its onDestroy, so it is null when
				// no picker is alive.
				if (GalleryPickerActivity.instance != null) {
					GalleryPickerActivity.instance.finish();
				}
				finish();
				
			}
		});

		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check guards a tap that arrives after the list has shrunk; with
				// showType 1 a tap does nothing.
				if (dataList != null && dataList.size() > position
						&& showType!=1) {
					Intent intent = new Intent(AlbumActivity.this,
							GalleryPickerActivity.class);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
					// The folder travels as a Serializable extra under "imgFolder", the key the
					// picker reads in initData and onNewIntent.
					intent.putExtra("imgFolder", (Serializable) dataList.get(position));
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// This screen finishes before starting the picker, so it is not left on the
					// back stack.
					finish();
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Loads the folders off the main thread on the shared app executor, then swaps them into
	 * dataList and redraws, unless the activity is already finishing.
	 */
	private void refreshData() {
		AsyncTask<Void, Void, ArrayList<MediaFolderEntity>> task = new AsyncTask<Void, Void, ArrayList<MediaFolderEntity>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<MediaFolderEntity> doInBackground(Void... params) {
				getter = new MediaListGetter(getContentResolver());
				return getter.getAlbums(showType);
			}

			@Override
			protected void onPostExecute(ArrayList<MediaFolderEntity> tmpList) {
				if (AlbumActivity.this == null || isFinishing())
					return;
				dataList.clear();
				dataList.addAll(tmpList);
				albumListAdapter.notifyDataSetChanged();
			}
		};

		task.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}

    public void onBackPressed() {
        finish();
    }

    public void finish() {
    	super.finish();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
