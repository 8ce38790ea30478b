package com.gartevo.dj.FileManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件选择：从存储卡根目录开始浏览，点击目录进入，点击文件时把它的Uri（file://）作为结果返回
 */
public class FileExplorerTabActivity extends Activity {

	private File root;
	private File currentDir;
	private File[] currentFiles;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = Environment.getExternalStorageDirectory();
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = currentFiles[position];
				if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent data = new Intent();
					data.setData(Uri.fromFile(file));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		setContentView(listView);
		showDir(root);
	}

	/**
	 * 列出目录内容，目录在前，各自按名称排序；隐藏文件不列出
	 */
	private void showDir(File dir) {
		currentDir = dir;
		setTitle(dir.getAbsolutePath());
		List<File> dirs = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isHidden()) {
					continue;
				}
				if (child.isDirectory()) {
					dirs.add(child);
				} else {
					files.add(child);
				}
			}
		}
		dirs.addAll(files);
		currentFiles = dirs.toArray(new File[dirs.size()]);
		adapter.clear();
		for (File file : currentFiles) {
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// 在子目录中返回上一级，在根目录时取消选择
		if (!currentDir.equals(root) && currentDir.getParentFile() != null) {
			showDir(currentDir.getParentFile());
		} else {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}
}
