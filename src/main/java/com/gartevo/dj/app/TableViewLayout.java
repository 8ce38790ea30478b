package com.gartevo.dj.app;

import java.util.List;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartevo.dj.adapter.TableGridAdapter;
import com.gartevo.dj.adapter.TableListAdapter;
import com.galrazo.library.model.LAppModel;

/**
 * The light apps of a home tab inside the given container: a list (TableListAdapter) for one
 * column, a grid of columnsNum columns (TableGridAdapter) otherwise.
 */
public class TableViewLayout {
	private Activity activity;
	private LinearLayout container;
	private List<LAppModel> dataList;
	private int columnsNum = 1;
	private AdapterView.OnItemClickListener onItemClickListener;
	private BaseAdapter adapter;

	public TableViewLayout(Activity activity, LinearLayout container) {
		this.activity = activity;
		this.container = container;
	}

	public void setDataList(List<LAppModel> dataList) {
		this.dataList = dataList;
	}

	public void setColumnsNum(int columnsNum) {
		this.columnsNum = columnsNum;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Builds the list or grid for the current column count and puts it in the container in place
	 * of what was there.
	 */
	public void show() {
		AbsListView view;
		if (columnsNum <= 1) {
			TableListAdapter listAdapter = new TableListAdapter(activity);
			listAdapter.setDataList(dataList);
			adapter = listAdapter;
			view = new ListView(activity);
			((ListView) view).setAdapter(listAdapter);
		} else {
			adapter = new TableGridAdapter(activity, dataList);
			GridView grid = new GridView(activity);
			grid.setNumColumns(columnsNum);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setAdapter(adapter);
			view = grid;
		}
		view.setOnItemClickListener(onItemClickListener);
		container.removeAllViews();
		container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the new list in the current list or grid.
	 */
	public void notifyDataSetChanged(List<LAppModel> dataList) {
		this.dataList = dataList;
		if (adapter instanceof TableListAdapter) {
			((TableListAdapter) adapter).setDataList(dataList);
		} else if (adapter instanceof TableGridAdapter) {
			((TableGridAdapter) adapter).setDataList(dataList);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
