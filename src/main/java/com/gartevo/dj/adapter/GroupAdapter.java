/*
 * Adapts a list of groups to rows showing the group icon, name and member count and, unless in
 * discussion mode, a section header that separates groups owned by the current user from groups
 * they joined. The list comes from setListData, and the icon display options are built once in the
 * constructor and reused for every row through Universal Image Loader.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.model.Group;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private boolean isDiscussion = false;
	private List<Group> groupArr;
	private DisplayImageOptions displayImageOptions;
	/**
	 * The display options are built once here because they depend on a resource dimension and are
	 * identical for every row.
	 */
	public GroupAdapter(Context context) {		
		this.inflater = LayoutInflater.from(context);
		this.context  = context;
		displayImageOptions =  this.setImageOptions();
	}

	public void setDiscussion(boolean discussion)
	{
		this.isDiscussion = discussion;
	}

	@Override
	public int getCount() {
		return groupArr == null ? 0 : groupArr.size();
	}

	@Override
	public Object getItem(int position) {
		return groupArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Group group = groupArr.get(position);
		Log.w("LatestContactAdapter getView", position + "|||");
		ObjectHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.screen_group_item, null);
			holder = new ObjectHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.screenName = (TextView) convertView
					.findViewById(R.id.screen_name);
			holder.count = (TextView) convertView
					.findViewById(R.id.member_count);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			convertView.setTag(holder);
		} else {
			holder = (ObjectHolder) convertView.getTag();
		}
		holder.screenName.setText(group.getName());
		// 群组描述
		group.getDescription();
		int memberCount = group.getMemberCount();
		// 人员数量
		holder.count.setText(memberCount + "");
		
		// 讨论组不显示分组标题
		if (!isDiscussion) {
			// Header text depends only on this row's owner, but whether it shows depends on the
			// previous row, so headers form sections only when groups of one owner sit next to
			// each other.
			String nowGroupOwnerName = group.getOwnerName();
			// 群组拥有者
			if (nowGroupOwnerName.equals(MyApp.userInfo.getName())) {
				holder.alpha.setText(MyApp.getStringResources(R.string.the_created_groups));
			} else {
				holder.alpha.setText(MyApp.getStringResources(R.string.the_joined_groups));
			}
			String groupOwnerName = "";
			if (position - 1 >= 0) {
				Group preGroup = groupArr.get(position - 1);
				groupOwnerName = preGroup.getOwnerName();
			}
			// The header shows where the owner changes and either this owner or the previous one
			// is the current user. Example with owners me, me, A, B: row 0 shows the created
			// header, row 1 hides it, row 2 shows the joined header because the previous owner was
			// me, row 3 hides it since neither A nor B is me.
			if (!nowGroupOwnerName.equals(groupOwnerName)) {
				// 如果新群组群组主人是自己
				if (nowGroupOwnerName.equals(MyApp.userInfo.getName())) {
					holder.alpha.setVisibility(View.VISIBLE);
				}
				// 如果群组主人不是自己, 而上一个群组的主人是MyApp.userInfo.getName()
				else if (groupOwnerName.equals(MyApp.userInfo.getName())
						|| groupOwnerName == "") {
					holder.alpha.setVisibility(View.VISIBLE);
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		}

		String iconPath = group.getIconPath();
		// Rows without an icon path get the default drawable explicitly, so a recycled view never
		// keeps another group's icon.
		if (iconPath != null && !TextUtils.isEmpty(iconPath)) {
			ImageLoader.getInstance().displayImage(iconPath, holder.icon, displayImageOptions);
		} else {
			holder.icon.setImageResource(R.drawable.default_group_icon);
		}

		return convertView;
	}
	
	public void setListData(List<Group> list) {
		this.groupArr = list;
	}
	
	private class ObjectHolder {
		ImageView icon;
		TextView screenName;
		TextView count;
		TextView alpha;
	}
	
	/**
	 * 设置图片显示属性
	 */
	private DisplayImageOptions setImageOptions(){
		final int STUB_IMAGE = R.drawable.default_group_icon;
		// Radius is half the icon dimension in pixels, truncated to int, so a square icon is drawn
		// as a circle; a 96px icon gives radius 48.
		float iconR = (context.getResources().getDimension(R.dimen.group_list_item_icon) / 2);
		int dp = (int) iconR;
		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
			.showStubImage(STUB_IMAGE) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(STUB_IMAGE) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(STUB_IMAGE) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.displayer(new RoundedBitmapDisplayer(dp))// 设置成圆角图片
			.build(); // 创建配置过得DisplayImageOption对象
		return mDisplayImageOptions;
	}
}
