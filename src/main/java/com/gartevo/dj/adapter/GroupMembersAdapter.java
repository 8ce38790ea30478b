/*
 * Renders group members as rows whose controls change with three flags. Picker mode shows a toggle
 * bound to the hosting PickerActivity's selection, edit mode shows a minus button, and transfer
 * mode shows radio images with the one at cusPosition marked. Members of type 1 get a role header,
 * and all others get letter headers from getAlpha. Missing names or icon paths are filled from
 * GlobalOrganizationManager and written back into the member. Avatars come from the
 * SyncImageLoader cache, or from one asynchronous LDAPControler request per uid gated by the
 * inherited iconRequstMap.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.SyncImageLoader;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupMembersAdapter extends PosListAdapter {
	/**
	 * Starts empty so getCount is 0 before setGroupMembers or setListData, which both replace it
	 * with the caller's list.
	 */
	private List<GroupMember> groupMembers = new ArrayList<GroupMember>();
	private boolean isEidt = false;
	// 是否转让群主
	private boolean isTransferGroup = false;
	// 当前项position
	private int cusPosition;
	private boolean isGroupMemberPick;
	private ArrayList<GroupMember> groupMemberList;
	private ArrayList<GroupMember> existGroupMemberList;
	/**
	 * May be null; only read to choose the role header text for type 1 rows.
	 */
	private  Group group;

	public GroupMembersAdapter(Context context,  GeneralContactsListView contactsListView,Group group) {
		super(context, contactsListView);
		this.group = group;
	}

	public void setGroupMemberPick(boolean isGroupMemberPick) {
		this.isGroupMemberPick = isGroupMemberPick;
	}

	public void setCusPosition(int cusPosition) {
		this.cusPosition = cusPosition;
	}

	public void setTransferGroup(boolean isTransferGroup) {
		this.isTransferGroup = isTransferGroup;
	}

	@Override
	public int getCount() {
		return groupMembers == null ? 0 : groupMembers.size();
	}

	@Override
	public GroupMember getItem(int position) {
		return groupMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ObjectHolder holder;
		GroupMember groupMember = groupMembers.get(position);
		String uid = groupMember.getUid();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.screen_group_member_item, null);
			holder = new ObjectHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.screenName = (TextView) convertView
					.findViewById(R.id.screen_name);
			holder.memberType = (TextView) convertView
					.findViewById(R.id.member_type);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.memberMinus = (ImageView) convertView.findViewById(R.id.btn_minus);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			convertView.setTag(holder);
		} else {
			holder = (ObjectHolder) convertView.getTag();
		}
		
		holder.toggleButton.setClickable(false);
		
		if (isGroupMemberPick) {
			holder.toggleButton.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
			holder.memberType.setVisibility(View.GONE);
			// The casts require a PickerActivity context whenever picker mode is on. Existing
			// members are checked and locked, while selected ones stay toggleable.
			if (((PickerActivity)context).checkIsExisted(uid)) {
				holder.toggleButton.setChecked(true);
				holder.toggleButton.setEnabled(false);
			} else if (((PickerActivity)context).checkIsSelected(uid)) {
				holder.toggleButton.setEnabled(true);
			    holder.toggleButton.setChecked(true);
			} else {
				holder.toggleButton.setEnabled(true);
			    holder.toggleButton.setChecked(false);
			}
			
		} else {
			holder.toggleButton.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.memberType.setVisibility(View.VISIBLE);
		}
		// 编辑模式
		if (isEidt) {
			holder.memberType.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);
			holder.memberMinus.setVisibility(View.VISIBLE);
		}
		// Transfer mode runs after edit mode and reuses the minus view as a radio, first resetting
		// it to radio1 so a recycled row does not keep the radio2 mark.
		if (isTransferGroup) {
			holder.memberType.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);
			holder.memberMinus.setBackgroundResource(R.drawable.radio1);
			holder.memberMinus.setVisibility(View.VISIBLE);
		}
		// 判断是否是当期选中项
		if (isTransferGroup && position == cusPosition) {
			holder.memberMinus.setBackgroundResource(R.drawable.radio2);
		}
		// Type 1 rows outside picker mode are handled after edit and transfer mode and hide the
		// minus view again, so those controls never appear on them. Their header reads
		// administrator for meeting groups and group host otherwise.
		if (groupMember.getType() == 1 && !isGroupMemberPick) {
			holder.memberType.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.memberMinus.setVisibility(View.GONE);
			// 内建群组
			if (group != null && group.getGroupType() == Group.TYPE_MEETING_GROUP ) {
				holder.alpha.setText(MyApp.getStringResources(R.string.administrator));
			} else {
				holder.alpha.setText(MyApp.getStringResources(R.string.group_host_xml));
			}
			holder.alpha.setVisibility(View.VISIBLE);
		} else {
			// Other rows show a letter header only where the letter differs from the previous
			// row's, or where the previous row is a host row. The first row compares against " ", which getAlpha never returns, so it
			// always gets a header. Example: initials "li", "liu", "wang", "3x" give headers L,
			// none, W, #.
			holder.memberType.setVisibility(View.INVISIBLE);
			String nowAlpha = getAlpha(groupMember.getNamePyInitial());
			String preAlpha = " ";
			if (position - 1 >= 0 && !(groupMembers.get(position - 1).getType() == 1 && !isGroupMemberPick)) {
				preAlpha = getAlpha(groupMembers.get(position - 1)
						.getNamePyInitial());
			}
			if (!preAlpha.equals(nowAlpha)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(nowAlpha);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		}

		String screenName = groupMember.getName();
		String iconPath = groupMember.getIconPath();
		// The lookup runs only when the name or the icon path is empty.
		if (!(TextUtils.isEmpty(screenName) || TextUtils.isEmpty(iconPath))) {
		} else {
			Contacts contacts = GlobalOrganizationManager
					.searchContactsByUid(groupMember.getUid());
			// Found values are written back into the member, so later binds of this row skip the
			// lookup.
			if (contacts != null) {
				screenName = contacts.getName();
				groupMember.setName(screenName);
	     		
	     		iconPath = contacts.getIconPath();
	     		groupMember.setIconPath(iconPath);
	     	} else {
	     		// Members not found fall back to their user name for display; that name is not
	     		// stored back.
	     		if (TextUtils.isEmpty(screenName)) {
	     			screenName = groupMember.getUserName();
	     		}
	     		// Both callbacks are empty, so this request never updates the row; it is sent only
	     		// while root_org is non-null.
	     		if (MyApp.root_org != null) {
	     			// 异步获取不可见人员信息
	         		LDAPControler.getInstance().asyncGetInvisibleUserInfoAndSave(groupMember.getUid(), new LDAPControler.Callback() {
						
						@Override
						public void onSuccess(Object object) {
							
						}
						
						@Override
						public void onFailed() {
						}
			     	});
	     		}
			}
		}
		
		holder.screenName.setText(screenName);
		
		// 如果图片已经被下载，直接从内存中取，否则从网络或者本地读取
		holder.userIcon.setTag(PosListAdapter.getIconTag(uid));
		// The default avatar is set first so recycled rows never keep another member's image.
		holder.userIcon.setImageBitmap(MyApp.defaultOnlineBitmap);
		
		if (!TextUtils.isEmpty(iconPath)) {
		    try {
				String fileName = FileUtils.getFileNameByUrl(iconPath);
				Bitmap bitmap = SyncImageLoader.getInstance().loadImgFromCache(fileName);
				if (bitmap == null) {
					// A fetch starts only when no true mark exists for this uid, and the mark is
					// set before the call, so repeated binds while scrolling don't duplicate it.
					if (!iconRequstMap.containsKey(uid) || (iconRequstMap.containsKey(uid) && (!iconRequstMap.get(uid)))) {
						iconRequstMap.put(uid, true);
						LDAPControler.getInstance().asyncGetUserIconFromSDOrNet(uid, iconPath, fileName, getContactsListView().getShowIconHandler());
					}
				} else {
					holder.userIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2));
				}	
			} catch (BaseException e) {
				// A BaseException leaves the default avatar shown.
				e.printStackTrace();
			}
		}

		return convertView;
	}

	public void setGroupMembers(List<GroupMember> groupMembers) {
		this.groupMembers = groupMembers;
	}
	
	public void setEidt(boolean isEidt) {
		this.isEidt = isEidt;
	}

	public void setListData(List<GroupMember> list) {
		this.groupMembers = list;
	}

	private class ObjectHolder {
		ImageView userIcon;
		TextView screenName;
		TextView memberType;
		TextView alpha;
		ImageView memberMinus;
		ImageView arrow;
		ToggleButton toggleButton;
	}

	/**
	 * Returns the header letter for a getNamePyInitial value: the first non-blank character
	 * uppercased if it is an ASCII letter, otherwise #. Null or blank input also gives #. Example:
	 * " liu" gives L, and "3x" gives #.
	 */
	private String getAlpha(String s) {
		String alpha = "#";
		if (s == null) {
			return alpha;
		}

		if (s.trim().length() == 0) {
			return alpha;
		}
		char[] str = s.trim().substring(0, 1).toCharArray();
		char ch = str[0];
		
		Pattern pattern = Pattern.compile("^[A-Za-z]+$"); 
		Matcher matcher = pattern.matcher(ch+"");
		if (matcher.matches()) {
		    alpha = (ch + "").toUpperCase();
		} else {
			alpha = "#";
		}

		return alpha;
	}

}
