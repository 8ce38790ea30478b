package com.gartevo.dj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.BadgeView;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.lapp.LappUpdateManager;
import com.gartevo.dj.login.LoginControler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.model.LAppModel;

import java.util.List;

/**
 * List of light apps. The list stays empty until setDataList is called.
 */
public class TableListAdapter extends BaseAdapter{
	
	private List<LAppModel> dataList;
	
	private LayoutInflater myInflater;
	private Context context;
	private ImageLoader imageLoader;
	public TableListAdapter(Context context){
		myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}
	
	
	public void setDataList(List<LAppModel> dataList) {
		this.dataList = dataList;
	}
	@Override
	public int getCount() {
		return dataList !=null ? dataList.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return dataList !=null ? dataList.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.lapp_list_item, null);
			viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.appName = (TextView) convertView.findViewById(R.id.title);
			viewHolder.count_badge = (BadgeView) convertView.findViewById(R.id.count_badge);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.appName.setText(dataList.get(position).getLAppName());
		
		// resource type 0: the icon "url" holds a local drawable resource id
		if(dataList.get(position).getLApp_Res_Type() == 0){

			// The value must parse as an int resource id, otherwise NumberFormatException is
			// thrown.
			viewHolder.appIcon.setImageResource(Integer.parseInt(dataList.get(position).getLAppIconUrl()));
		}else{
			imageLoader.displayImage(dataList.get(position).getLAppIconUrl(), viewHolder.appIcon,
					setPaImageOptions());
		}
		// App id "-1" never shows a badge, whatever its unread count.
		if(!dataList.get(position).getLAppID().equals("-1")){
			if(dataList.get(position).getUnreadNum() !=0 ){
				viewHolder.count_badge.setVisibility(View.VISIBLE);
			}else{
				viewHolder.count_badge.setVisibility(View.INVISIBLE);
			}
		}else{
			viewHolder.count_badge.setVisibility(View.INVISIBLE);
		}
		
		// The progress bar is tagged with the app/user key from LappUpdateManager.buildKey. When
		// that login check fails the tag is not reset, so a recycled row keeps the tag of its
		// earlier app.
		if(LoginControler.checkIsElggLogin()){
			String loginUid = MyApp.userInfo.getUid();
			String key = LappUpdateManager.buildKey(dataList.get(position).getLAppID(), loginUid);
			viewHolder.progressBar.setTag(key);
		}
		return convertView;
	}

	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}


	/**
	 * The corner radius is half the group_list_item_icon dimension in pixels, e.g. a
	 * dimension of 40 gives 20. A placeholder is shown while loading, on an empty url and on
	 * failure.
	 */
	private DisplayImageOptions setPaImageOptions() {
		int resId = R.drawable.default_group_icon;
		float dimen = context.getResources().getDimension(
				R.dimen.group_list_item_icon) / 2;
		int ptPx = (int) dimen;
		return new DisplayImageOptions.Builder()
				.showStubImage(resId) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(resId) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(resId) // 设置图片不存在或者url为空显示的图片
				.cacheInMemory(true) // 是否将图片缓存在内存中
				.cacheOnDisk(true) // 是否将图片缓存器SD卡中
				.displayer(new RoundedBitmapDisplayer(ptPx))
				.build();
	}

	private class ViewHolder{
		private ImageView appIcon;
		private TextView appName;
		private BadgeView count_badge;
		private ProgressBar progressBar;
	}
}
