/*
 * Lets the user pick contacts from an expandable organisation and contact list to add to an
 * enterprise group, up to a limit. Clicks on organisation rows reload that organisation's data on
 * a later pass of the main loop. Clicks on contact rows and children go through handleItemClick,
 * which toggles a selection after excluding existing members and the current user. A pick calls
 * addSelectedImageView, which adds a thumbnail to the bottom strip and records the pick in the
 * shared uid list, the thumbnail, contact and organisation maps and the pending member list;
 * removeSelected undoes that bookkeeping. The group, existing members, member list, bottom strip
 * and OK button must be set before any pick, and the OK label shows count/limit after each change.
 */
package com.gartevo.dj.utils.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择企业群成员view
 */
public class GroupEnterpriseMemberPickerListView extends GeneralGroupListView {
	/**
	 * Upper bound on the pending member list size; it defaults to 100 and setMaxNum replaces it.
	 */
	private int MAX_PICK_NUM = 100;
	public Handler updateHandler = new Handler();
	/**
	 * Uids of the currently picked contacts in pick order, read by checkIsSelected.
	 */
	private List<String> selectedGroupMemberList = new ArrayList<String>();
	/**
	 * Pending members supplied by the caller; a pick adds an entry unless its mobile number is the
	 * user's own or is already listed, and the list's size drives the count on the OK button.
	 */
	private List<GroupMember> groupMemberList;
	private Group group;
	private LinearLayout selectedImageLayout;
	private HorizontalScrollView scrollview;
	private int groupMembersNumber;
	private List<GroupMember> existGroupMemberList;
	private Button okButton;
	/**
	 * Per-organisation pick counts kept as decimal strings, e.g. picking two contacts of one
	 * organisation stores "2", and removing one brings it back to "1".
	 */
	private Map<String, String> selectedOrgMap = new HashMap<String, String>();
	/**
	 * Thumbnail per picked uid, so removeSelected can find the view to take out of the bottom
	 * strip.
	 */
	private Map<String, ImageView> selectedImageViewMap = new HashMap<String, ImageView>();
	/**
	 * Picked contacts by uid, read back when a thumbnail is tapped to find its organisation id.
	 */
	private Map<String, Contacts> contactsMap = new HashMap<String, Contacts>();


	public GroupEnterpriseMemberPickerListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public GroupEnterpriseMemberPickerListView(Context context) {
		super(context);
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Button getOkButton() {
		return okButton;
	}

	/**
	 * 设置群成员行
	 * @param selectedImageLayout
	 * @param scrollview
	 */
	public void setBottomLayout(LinearLayout selectedImageLayout, HorizontalScrollView scrollview) {
		this.selectedImageLayout = selectedImageLayout;
		this.scrollview = scrollview;
	}

	/**
	 * 设置群人数上限值
	 * @param size
	 */
	public void setMaxNum(int size) {
		MAX_PICK_NUM = size;
	}

	/**
	 * 群确定按钮
	 * @param okButton
	 */
	public void setOkButton(Button okButton) {
		this.okButton = okButton;
	}

	public HorizontalScrollView getScrollview() {
		return scrollview;
	}

	public void setScrollview(HorizontalScrollView scrollview) {
		this.scrollview = scrollview;
	}

	public int getGroupMembersNumber() {
		return groupMembersNumber;
	}

	public void setGroupMembersNumber(int groupMembersNumber) {
		this.groupMembersNumber = groupMembersNumber;
	}

	public List<GroupMember> getGroupMemberList() {
		return groupMemberList;
	}

	public void setGroupMemberList(List<GroupMember> groupMemberList) {
		this.groupMemberList = groupMemberList;
	}

	public List<GroupMember> getExistGroupMemberList() {
		return existGroupMemberList;
	}

	public void setExistGroupMemberList(List<GroupMember> existGroupMemberList) {
		this.existGroupMemberList = existGroupMemberList;
	}

	@Override
	protected void initListener() {
		super.initListener();
		// Group rows of type 0 are organisations, and types 2 and 3 are a contact or the current
		// user; returning false keeps the list's default expand and collapse handling.
		groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
				int type = adapter.getGroupType(groupPosition);
				if (type == 0) {// 单位
					// 异步加载左侧联系人视图
					if (updateHandler == null) {
						updateHandler = new Handler();
					}
					// Posted rather than run inline, so the collapse and the reload through
					// updateDataAndUI happen after the click has been handled.
					updateHandler.post(new Runnable() {
						public void run() {
							groupList.collapseGroup(groupPosition);
							updateDataAndUI(orgData.get(groupPosition));
						}
					});
				} else if (type == 2 || type == 3) {// 联系人或我自己
					Contacts contacts = (Contacts) orgData.get(groupPosition);
					if (!checkIsExisted(contacts.getUid()) && !checkIsMyself(contacts.getUid())) {
						handleItemClick(contacts);
					}
				}
				return false;
			}

		});
		// Returns true only when a selection was toggled, so clicks on existing members or on the
		// user fall through to default handling.
		groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Contacts contacts = (Contacts) orgData.get(groupPosition).getContactsList().get(childPosition);
				if (!checkIsMyself(contacts.getUid()) && !checkIsExisted(contacts.getUid())) {
					handleItemClick(contacts);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Toggles a contact: a picked uid is removed along with its cached contact; otherwise it is
	 * added if the limit allows. The row's ToggleButton, found by its uid tag, is kept in step,
	 * and the adapter is refreshed even for null input.
	 */
	public void handleItemClick(Contacts contacts) {
		if (contacts != null) {
			String uid = contacts.getUid();
			ToggleButton toggleButton = (ToggleButton) groupList.findViewWithTag(uid);
			if (checkIsSelected(uid)) {// 选中时，取消选中
				removeSelected(uid, contacts.getOid());
				contactsMap.remove(uid);
				if (toggleButton != null && toggleButton.isChecked()) {
					toggleButton.setChecked(false);
				}
			} else {// 未被选中时，选中
				// Counts the member about to be added: with a limit of 100, a list of 99 may grow
				// to 100, but a list of 100 is refused.
				groupMembersNumber = groupMemberList.size() + 1;
				if (groupMembersNumber <= MAX_PICK_NUM) {
					if (toggleButton != null && !toggleButton.isChecked()) {
						toggleButton.setChecked(true);
					}
					addSelectedImageView(contacts);
				} else {
					Toast.makeText(MyApp.getContext(), "达到最多人数限制", Toast.LENGTH_LONG).show();
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 选中被点击的成员
	 * @param contacts
	 */
	public void addSelectedImageView(Contacts contacts) {
		if (contacts != null && contacts.getUid() != null) {
			final String uid = contacts.getUid();
			// Inflated without attaching (false) so that the next line adds it to the bottom strip
			// exactly once.
			final ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.choose_imageview, selectedImageLayout, false);
			selectedImageLayout.addView(imageView);
			imageView.postDelayed(new Runnable() {// 用postDelayed方法处理滚动条延迟显示问题
				public void run() {
					// Offset to the end of the strip: a strip measured at 500 px in a 300 px
					// viewport gives off 200, so the newest thumbnail scrolls into view; a strip
					// that fits gives off <= 0 and no scroll.
					final int off = selectedImageLayout.getMeasuredWidth() - scrollview.getWidth();
					if (off > 0) {
						scrollview.smoothScrollTo(off, 0);
					}
				}
			}, 100);
			
			// The icon is fetched asynchronously into the thumbnail only when an adapter exists,
			// passing an empty path when the contact has none; otherwise the default icon is
			// shown.
			if (adapter != null) {
				String iconUrl = "";
				if (contacts.getIconPath() != null) {
					iconUrl = contacts.getIconPath();
				}
				LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(), iconUrl, imageView);
			} else {
				imageView.setImageResource(MyApp.defaultIconResId);
			}
			selectedImageViewMap.put(uid, imageView);// 将选中区域选中的那个ImageView的缓存起来
			selectedGroupMemberList.add(uid);// 将已选择的列表的id放入列表里
			contactsMap.put(uid, contacts);
			
			// 添加到需要向本地添加数据库的成员集合里
			if (!TextUtils.equals(contacts.getMobileNum(), MyApp.userInfo.getUser().getMobileNum())) {
				int i = 0;
				for (; i < groupMemberList.size(); i++) {
					if (contacts.getMobileNum() != null && contacts.getMobileNum().equals(groupMemberList.get(i).getMobileNum())) {
						break;
					}
				}
				if (i == groupMemberList.size()) {// 集合里还没有这个群成员
					// New entries carry the group's id and type, so group must be set before any
					// pick.
					GroupMember addGroupMember = new GroupMember(group.getId(), contacts.getUid(), group.getGroupType(), contacts.getMobileNum());
					addGroupMember.setName(contacts.getName());
					groupMemberList.add(addGroupMember);
				}
			}

			// 添加到需要向网络添加数据的单位集合里
			if (selectedOrgMap.containsKey(contacts.getOid())) {
				selectedOrgMap.put(contacts.getOid(), String.valueOf(Integer.parseInt(selectedOrgMap.get(contacts.getOid())) + 1));
			} else {
				selectedOrgMap.put(contacts.getOid(), "1");
			}
			
			// Thumbnails of contacts already in the group get no click handler; for the rest, a
			// tap unchecks the row's toggle and deselects the contact through removeSelected.
			if (!checkIsExisted(uid)) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToggleButton toggleButton = (ToggleButton) groupList.findViewWithTag(uid);
						if (toggleButton != null) {
							toggleButton.setChecked(false);
						}
						Contacts c = contactsMap.get(uid);
						removeSelected(uid, c.getOid());
					}
				});
			}
			// The count is taken after the add, e.g. 5 pending members with limit 100 puts 完成 over
			// 5/100 on the OK button.
			groupMembersNumber = groupMemberList.size();
			okButton.setText("完成" + "\n" + groupMembersNumber + "/" + MAX_PICK_NUM);
		}
	}

	/**
	 * 移除选择指定id或单位
	 * @param key
	 * @param oidkey
	 */
	public void removeSelected(String key, String oidkey) {
		// Each step checks its own collection first: it drops the uid, the first pending member
		// with that uid, one from the organisation's count and the thumbnail from the strip.
		if (selectedGroupMemberList.contains(key)) {
			selectedGroupMemberList.remove(key);
			for (GroupMember gm : groupMemberList) {
				if (gm.getUid().equals(key)) {
					groupMemberList.remove(gm);
					// Breaking right after the remove ends the for-each before its iterator can
					// see the list changed.
					break;
				}
			}
		}
		if (selectedOrgMap.containsKey(oidkey)) {
			// Counts are decremented but the key is kept, so a fully deselected organisation stays
			// in the map at "0".
			selectedOrgMap.put(oidkey, String.valueOf(Integer.parseInt(selectedOrgMap.get(oidkey)) - 1));
		}
		if (selectedImageViewMap.containsKey(key)) {
			ImageView imageView = selectedImageViewMap.get(key);
			selectedImageLayout.removeView(imageView);
			selectedGroupMemberList.remove(key);
		}
		groupMembersNumber = (groupMemberList.size());
		okButton.setText("完成" + "\n" + groupMembersNumber + "/" + MAX_PICK_NUM);
	}

	/**
	 * 检测成员是否已被选中
	 * @param currentId
	 */
	public boolean checkIsSelected(String currentId) {
		return selectedGroupMemberList.contains(currentId);
	}

	/**
	 * 判断成员是否已经在群里存在
	 * @param currentId
	 */
	public boolean checkIsExisted(String currentId) {
		// Linear scan by uid; existGroupMemberList must be set before any click is handled,
		// because it is iterated without a null check.
		for (GroupMember gm : existGroupMemberList) {
			if (gm.getUid().equals(currentId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测选中成员是否是自己
	 * @param currentId
	 */
	public boolean checkIsMyself(String currentId) {
		return TextUtils.equals(MyApp.userInfo.getUid(), currentId);
	}

	/**
	 * 添加选中人
	 * @param contacts
	 */
	public void addSelected(Contacts contacts) {
		if (contacts != null) {
			String uid = contacts.getUid();
			ToggleButton toggleButton = (ToggleButton) groupList.findViewWithTag(uid);
			// Only adds and never deselects; size < MAX_PICK_NUM is the same limit handleItemClick
			// applies, e.g. 99 members with limit 100 still admits one more.
			if (!checkIsSelected(uid)) {// 未被选中时，选中
				groupMembersNumber = groupMemberList.size();
				if (groupMembersNumber < MAX_PICK_NUM) {
					if (toggleButton != null && !toggleButton.isChecked()) {
						toggleButton.setChecked(true);
					}
					addSelectedImageView(contacts);
				} else {
					Toast.makeText(MyApp.getContext(), "达到最大人数限制", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
