package com.gartevo.dj.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gartevo.dj.utils.emotionInfo;
import com.galrazo.library.utils.DisplayUtils;

/**
 * One page of the emoticon grid: each cell shows its emoticon's image; filler cells (id 0) are
 * blank.
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private List<emotionInfo> data;
	private int size;

	public FaceAdapter(Context context, List<emotionInfo> data) {
		this.context = context;
		this.data = data;
		this.size = DisplayUtils.dip2px(context, 30);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		int id = data.get(position).getId();
		if (id != 0) {
			imageView.setImageResource(id);
		} else {
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
