/*
 * Shows a popup menu whose rows have a text label and an optional icon, and reports which row was
 * tapped. The popup and its inner adapter share the same two lists, so changeData only needs to
 * append and notify. A row tap closes the popup first and then passes the row position to the
 * registered listener, if there is one.
 */
package com.gartevo.dj.utils.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.dj.R;

import java.util.ArrayList;
import java.util.List;

import org.linphone.mediastream.Log;

/**
 * 下拉列表弹出的选择菜单popupWindow
 */
@SuppressWarnings("deprecation")
public class PopMenu extends PopupWindow{
	/**
	 * Labels and icons are matched by index. The adapter holds these same list objects, not copies
	 * of them.
	 */
	private List<String> list;
	private List<Integer> iconList;
	private OnPopupWindowClickListener listener;
	private Context mContext;
	private PopAdapter adapter;
	
	/***
	 * 对外接口，点击返回选择的位置
	 */
	public interface OnPopupWindowClickListener {
		void onPopupWindowItemClick(int position);
	}
	
	public PopMenu(Context context){
		super(context);
		list = new ArrayList<String>();
		iconList = new ArrayList<Integer>();
		this.mContext = context;
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.title_popupwindow, null);
		setContentView(view);

		RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.popupwindowry);
		
		//设置view等属性
		float pxwidth = mContext.getResources().getDimension(R.dimen.pop_window_width);
		Log.w("pxwidth", pxwidth+"");
		// The width dimension is truncated to whole pixels.
		setWidth((int) pxwidth);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Focusable and outside-touchable are set together with a background drawable, so a touch
		// outside the window can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		
		//配置listView
		ListView listView = (ListView)view.findViewById(R.id.popupwindow);
		adapter = new PopAdapter(mContext);
		adapter.setListData(list,iconList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position passed on is the row index, which is the same index used for the
				// label and icon lists.
				dismiss();
				if(listener!=null)
					listener.onPopupWindowItemClick(position);
				
			}
		});
		
	}
	
	/**
	 * 设置选中对应的回调事件
	 * @param l
	 */
	public void setOnPopupWindowClickListener(OnPopupWindowClickListener l){
		this.listener = l;
	}
	
	/**
	 * 	为弹窗列表添加数据
	 */
	public void changeData(List<String> mList,List<Integer> mIconList){
		// New entries are appended after the existing ones, never replacing them. A null argument
		// leaves that list as it is.
		if(mList!=null)
			list.addAll(mList);
		if(mIconList!=null)
			iconList.addAll(mIconList);
		adapter.notifyDataSetChanged();
	}
	
	/***
	 * 弹出选择区域的adapter内部类
	 */
	private class PopAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<String> list;
		private List<Integer> iconList;

		public PopAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return (list == null?0:list.size());
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ObjectHolder holder = null;
			String str = list.get(position);
			Integer iconRes = null;
			// When the icon list is shorter than the label list, the extra rows show no icon.
			if(iconList != null&&iconList.size()>position){
				iconRes = iconList.get(position);
			}
			if(convertView==null){
				convertView = inflater.inflate(R.layout.popupwindow_item, null);
				holder = new ObjectHolder();
				holder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_popup_item_icon);
				holder.tvText = (TextView)convertView.findViewById(R.id.tv_popup_item_text);
				convertView.setTag(holder);
			}else{
				holder = (ObjectHolder) convertView.getTag();
			}
			holder.tvText.setText(str);
			// Visibility is set in both branches because a recycled row would otherwise keep the
			// previous row's icon state.
			if(iconRes != null){
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(iconRes);
			}
			else holder.ivIcon.setVisibility(View.GONE);
			
			return convertView;
		}
		/**
		 * 为列表设置数据
		 * @param list
		 * @param iconList
		 */
		public void setListData(List<String> list,List<Integer> iconList){
			this.list = list;
			this.iconList = iconList;
		}
		
		private class ObjectHolder
		{
			ImageView ivIcon;
			TextView tvText;
		}
	}
}
