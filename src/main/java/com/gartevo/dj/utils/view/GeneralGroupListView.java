/*
 * Shows an organization tree as an expandable list, with a strip of breadcrumbs for the
 * organizations opened so far, and fills in contact icons lazily. setTempRootOrg and setAdapter
 * must be called before updateDataAndUI, which returns early without a root org and uses the
 * adapter directly. updateDataAndUI rebuilds orgData from the chosen org's contacts and sub-orgs
 * and hands it to the adapter. It then either shows the root header or extends or trims the
 * breadcrumbs, keeping selectedOrg and the children of selectedLayout in step index by index. The
 * scroll listener sets isScrolling; on idle, visible contact icons are reloaded from cache, and
 * ShowIconHandler applies delivered bitmaps only while the list is not scrolling.
 */
package com.gartevo.dj.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.PosExpandableListAdapter;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.ContactsUpdateManager;
import com.gartevo.dj.utils.SyncImageLoader;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GeneralGroupListView extends LinearLayout {

	private static final String TAG = GeneralGroupListView.class.getCanonicalName();

	private boolean isOrg = false;

	/**
	 * 手动划动list的标志位
	 */
	public volatile boolean isScrolling = false;

	/**
	 * 用于处理显示用户图标的handler
	 * 
	 */
	protected ShowIconHandler showIconHandler;

	protected LayoutInflater inflater;
	protected Context context;
	private int[] phoneSize;

	// layout part
	protected HorizontalScrollView selectedScrollLayout;
	protected LinearLayout selectedLayout;
	protected ExpandableListView groupList;

	// data part
	protected Organization temp_root_org;
	/**
	 * Group positions in the list index straight into this list: contacts come first, then
	 * sub-organizations, as built in updateDataAndUI.
	 */
	protected List<Organization> orgData = new ArrayList<Organization>();

	/**
	 * 记录当前选择的组织机构
	 */
	protected List<Organization> selectedOrg = new ArrayList<Organization>();

	/**
	 * adapter
	 */
	protected PosExpandableListAdapter adapter;

	/**
	 * 当前的组织机构
	 */
	protected Organization currentOrg = null;

	// constructor
	public GeneralGroupListView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public GeneralGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		showIconHandler = new ShowIconHandler();

		// The first element is used in addSelectedView as the horizontal limit beyond which the
		// breadcrumb strip scrolls.
		phoneSize = CommonFunction.getPhone(context);

		inflater.inflate(R.layout.contact_grouplist_layout, this, true);
		selectedScrollLayout = (HorizontalScrollView) findViewById(R.id.selected_scroll_layout);
		selectedLayout = (LinearLayout) findViewById(R.id.selected_layout);

		groupList = (ExpandableListView) findViewById(R.id.group_list);

		// disable over-scroll
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			groupList.setOverScrollMode(OVER_SCROLL_NEVER);
		}

		Log.d(TAG, "groupList is : " + groupList);

		initListener();
	}

	public GeneralGroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	public ShowIconHandler getShowIconHandler() {
		return showIconHandler;
	}

	/**
	 * Must be called before updateDataAndUI or the first ShowIconHandler message, both of which
	 * use the adapter without a null check.
	 */
	public void setAdapter(PosExpandableListAdapter adapter) {
		this.adapter = adapter;
		groupList.setAdapter(adapter);
	}

	public LinearLayout getSelectedLayout() {
		return selectedLayout;
	}

	public ExpandableListView getGroupList() {
		return groupList;
	}

	/**
	 * Without a root org, updateDataAndUI returns at once and nothing is shown.
	 */
	public void setTempRootOrg(Organization org) {
		this.temp_root_org = org;
	}

	public boolean getIsOrg() {
		return isOrg;
	}

	/**
	 * Read only in setRootView, so it takes effect only if set before the root is first displayed.
	 */
	public void setIsOrg(boolean isOrg) {
		this.isOrg = isOrg;
	}

	/**
	 * 为组件添加事件监听器
	 * 
	 */
	protected void initListener() {

		groupList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// 停止滑动,可以刷新图标
					isScrolling = false;
					Log.d(TAG, "isScrolling" + isScrolling);

					showVisableContactsIcon();

				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// 正在滑动,不用刷新图标
					isScrolling = true;
					Log.d(TAG, "isScrolling" + isScrolling);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}

		});

	}

	public void loadUserIcon(String uid, String iconPath, String fileName) {
		if (uid != null) {
			// The icon is found by its tag, so a contact whose row is not attached to the list
			// yields null and is skipped; only a bitmap already in the cache is drawn.
			ImageView user_icon = (ImageView) groupList.findViewWithTag(PosExpandableListAdapter.getIconTag(uid));
			if (user_icon != null) {

				Bitmap bitmap = SyncImageLoader.getInstance().loadImgFromCache(fileName);
				if (bitmap != null) {
					user_icon.setImageBitmap(FileUtils
							.getRoundedCornerBitmap(bitmap, 2.0F));
				}
			}
		}
	}

	/**
	 * 刷新当前可见范围的联系人图标
	 * 
	 */
	protected void showVisableContactsIcon() {

		// Walks the flat list rows now visible in this list. The end is exclusive:
		// first visible row 5 with 4 visible rows gives rows 5 to 8.
		int first = groupList.getFirstVisiblePosition();
		int last = first + groupList.getChildCount();
		for (int i = first; i < last; i++) {
			Contacts contact = null;
			// Converts the flat row index into a packed group/child position; rows that are not
			// groups or children give group -1.
			long visableExpandPos = groupList.getExpandableListPosition(i);
			int visableGroupPackPos = ExpandableListView.getPackedPositionGroup(visableExpandPos);
			int visableChildPackPos = ExpandableListView.getPackedPositionChild(visableExpandPos);

			// 不可用时,跳过
			if (visableGroupPackPos == -1) {
				continue;
			}

			// 如果是顶级条目,只有联系人才更新图标
			if (visableChildPackPos == -1) {
				Organization org = orgData.get(visableGroupPackPos);
				if (org != null) {
					// Exact class equality, so a row holding a subclass of Contacts gets no icon
					// here.
					if (org.getClass().equals(Contacts.class)) {
						contact = (Contacts) org;
					}
				}
			}
			// 如果是子条目
			else if (visableChildPackPos != -1) {
				Organization org = orgData.get(visableGroupPackPos);
				// Child rows always come from the group's contacts list and are cast to Contacts
				// without a check.
				contact = (Contacts) org.getContactsList().get(visableChildPackPos);
			}

			// 将其图标更新进UI
			if (contact != null) {
				String uid = contact.getUid();
				String iconPath = contact.getIconPath();
				if (iconPath != null) {
					try {
						String fileName = FileUtils.getFileNameByUrl(iconPath);
						loadUserIcon(uid, iconPath, fileName);
					} catch (BaseException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 显示子组织机构成员</br> *所有图标,变量都由该函数进行更新
	 * 
	 * @param org
	 */
	public void updateDataAndUI(Organization org) {
		Log.d(TAG, "updateDataAndUI adapter is:" + adapter);

		Organization root_org = temp_root_org;
		if (groupList == null)
			return;

		// 如果根为空或目标也为空
		if (root_org == null || org == null || org.getOid() == null) {
			return;
		}

		// 不需要更新
		if (currentOrg != null && org.getOid().equals(currentOrg.getOid())) {
			return;
		}

		// 记录当前的组织机构
		currentOrg = org;

		// 将可见地址簿存储在manager中
		ContactsUpdateManager contactsUpdateManager = ContactsUpdateManager.getInstance();
		// Only an org that directly holds contacts is registered as visible; one with only
		// sub-orgs leaves the manager empty.
		contactsUpdateManager.clearVisibleOrg();
		if (currentOrg != null && currentOrg.getContactsList() != null
				&& currentOrg.getContactsList().size() > 0) {
			contactsUpdateManager.addVisibleOrg(currentOrg);
		}

		// 改变数据源
		ArrayList<Organization> itemOrgs = (ArrayList<Organization>) currentOrg.getItemOrgs();
		ArrayList<Organization> contactsList = (ArrayList<Organization>) currentOrg.getContactsList();
		// Example: 3 contacts and 2 sub-orgs give orgData of 5 entries, positions 0 to 2 contacts
		// and 3 to 4 sub-orgs, and updateContactCount(3). With no contacts, orgData is itemOrgs as
		// is and the contact count is not updated.
		if (contactsList != null && !contactsList.isEmpty()) {
			if (itemOrgs != null) {
				List<Organization> data = new ArrayList<Organization>();
				data.addAll(contactsList);
				data.addAll(itemOrgs);
				orgData = data;
			} else {
				orgData = contactsList;
			}
			adapter.updateContactCount(contactsList.size());
		} else {
			orgData = itemOrgs;
		}

		adapter.updateDataSet(orgData);
		// 刷新
		adapter.notifyDataSetChanged();

		// Comparison is by oid, so a different object with the root's oid also counts as the root.
		if (org.getOid().equals(root_org.getOid())) {
			// 如果是根
			if (rootView == null) {
				setRootView(org);
			} else {
				rootView.setVisibility(View.VISIBLE);
				selectedScrollLayout.setVisibility(View.GONE);
			}

			// 如果当前选择的组织机构为空
			if (selectedOrg.isEmpty()) {
				selectedOrg.add(org);
				addSelectedView(org);
			}
			// 选择的不是第一个,需要删除后面的
			else if (selectedOrg.size() > 1) {
				// Removes from the end down to index 1 so the root breadcrumb at index 0 stays and
				// the remaining indexes stay valid; size 3 removes index 2, then index 1.
				for (int i = selectedOrg.size() - 1; i > 0; i--) {
					selectedOrg.remove(i);
					selectedLayout.removeViewAt(i);
				}
				updateSelectedViewStyle();
			}
		}
		// 如果不是根,即子组织
		else {
			// 去掉root_view
			// 添加selectedScrollLayout
			selectedScrollLayout.setVisibility(View.VISIBLE);
			// rootView is assigned only in setRootView, which runs the first time the root org is
			// shown, so a sub-org can only be opened after that.
			rootView.setVisibility(View.GONE);

			// 如果选择的组织机构大于0,且目标组织是上一个组织的子组织
			if (selectedOrg.size() > 0
					&& org.getPid().equals(selectedOrg.get(selectedOrg.size() - 1).getOid())) {
				// The target is appended when its pid equals the last breadcrumb's oid, that is
				// when it is exactly one level deeper.
				selectedOrg.add(org);
				addSelectedView(org);
			}
			// 去掉起目标组织下的子组织
			else {
				// Otherwise the code walks back from the end, removing breadcrumbs until it meets
				// the target's oid. With A, B, C, D and target B, it removes D and C and stops at
				// B. If the oid is not found, both lists end empty.
				for (int i = selectedOrg.size() - 1; i >= 0; i--) {
					if (org.getOid().equals(selectedOrg.get(i).getOid()))
						break;
					selectedOrg.remove(i);
					selectedLayout.removeViewAt(i);
				}
				updateSelectedViewStyle();
			}
		}
	}

	/**
	 * 更新已选择组织样式
	 * 
	 */
	private void updateSelectedViewStyle() {
		// Both branches style the last breadcrumb, which is index 0 when only one is left, as the
		// current one: main text color and the image hidden.
		if (selectedLayout.getChildCount() == 1) {

			LinearLayout layout = (LinearLayout) selectedLayout.getChildAt(0);

			TextView text = (TextView) layout.findViewById(R.id.text);

			ImageView image = (ImageView) layout.findViewById(R.id.image);

			text.setTextColor(getResources().getColor(R.color.text_main));
			image.setVisibility(View.GONE);

		} else if (selectedLayout.getChildCount() > 1) {
			LinearLayout layout = (LinearLayout) selectedLayout.getChildAt(selectedLayout.getChildCount() - 1);

			TextView text = (TextView) layout.findViewById(R.id.text);

			ImageView image = (ImageView) layout.findViewById(R.id.image);

			text.setTextColor(getResources().getColor(R.color.text_main));
			image.setVisibility(View.GONE);
		}
	}

	/**
	 * 清空已选择的列表,其显示的图标也会随之消失
	 */
	public void clearSelectedLayout() {
		currentOrg = null;

		if (selectedLayout != null && selectedLayout.getChildCount() > 0) {
			selectedLayout.removeAllViews();
		}

		if (selectedOrg != null && selectedOrg.size() > 0) {
			selectedOrg.clear();
		}

	}

	// **************************************
	// 以下为组件
	// **************************************

	// view part
	private RelativeLayout rootView;

	/**
	 * 设置根视图
	 * 
	 * @param org
	 */
	private void setRootView(final Organization org) {

		// Looks up the root_view already present in the inflated layout; isOrg decides between
		// showing a member count with a chat icon and hiding the count.
		if (org == null) {
			return;
		}

		selectedScrollLayout.setVisibility(View.GONE);

		rootView = (RelativeLayout) findViewById(R.id.root_view);
		rootView.setVisibility(View.VISIBLE);

		TextView name = (TextView) rootView.findViewById(R.id.text);
		TextView count = (TextView) rootView.findViewById(R.id.count);
		ImageView image = (ImageView) rootView.findViewById(R.id.image);

		if (isOrg) {
			name.setText(org.getName());

			count.setText(String.valueOf(GlobalOrganizationManager.getMemberCount(org)));
			image.setImageResource(R.drawable.icon_o_chat);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			// 不显示人数
			name.setText(org.getName());

			count.setVisibility(View.GONE);
			image.setImageResource(R.drawable.btn_info_nor);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * 添加已选择的组织机构视图
	 * 
	 * @param org
	 */
	private void addSelectedView(Organization org) {
		// The org is stored as the view's tag so that a click reopens it through updateDataAndUI.
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.contact_select_item, null);

		final TextView textView = (TextView) layout.findViewById(R.id.text);

		ImageView image = (ImageView) layout.findViewById(R.id.image);

		if (org != null) {
			textView.setText(org.getName());
			image.setVisibility(View.GONE);
			layout.setTag(org);
		}

		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layout.getTag() != null) {

					Organization organization = (Organization) layout.getTag();

					textView.setText(organization.getName());
					updateDataAndUI(organization);
				}
			}
		});

		// 将其他Item改变样式
		if (selectedLayout.getChildCount() != 0) {
			// The breadcrumb that was last becomes a link: blue text with its image shown.
			LinearLayout lastItemLayout = getLastItemOfSelectedLayout();
			TextView lastItemText = (TextView) lastItemLayout.findViewById(R.id.text);
			lastItemText.setTextColor(getResources().getColor(R.color.blue_color));
			ImageView lastItemImage = (ImageView) lastItemLayout.findViewById(R.id.image);
			lastItemImage.setVisibility(View.VISIBLE);

			String text = ((TextView) lastItemLayout.findViewById(R.id.text)).getText().toString();

			// Names over 6 characters are shortened with subOrgName and the old view is swapped
			// for a new one with the same tag. Clicking the new view restores the full name and
			// hides the image before reloading that org.
			if (text.length() > 6) {
				text = CommonFunction.subOrgName(text, 6);

				final LinearLayout newLastItemLayout = (LinearLayout) inflater.inflate(
						R.layout.contact_select_item, null);

				final TextView newLastItemText = (TextView) newLastItemLayout
						.findViewById(R.id.text);

				final ImageView newLastItemImage = (ImageView) newLastItemLayout.findViewById(R.id.image);

				newLastItemText.setText(text);
				newLastItemText.setTextColor(getResources().getColor(R.color.blue_color));
				newLastItemImage.setVisibility(View.VISIBLE);
				newLastItemLayout.setTag(lastItemLayout.getTag());

				// 设置fill_parent属性
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				newLastItemLayout.setLayoutParams(lp);

				newLastItemLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Organization org = (Organization) newLastItemLayout.getTag();

						newLastItemText.setText(org.getName());
						newLastItemImage.setVisibility(View.GONE);
						updateDataAndUI(org);
					}
				});

				selectedLayout.removeView(lastItemLayout);
				selectedLayout.addView(newLastItemLayout);
			}
		}

		// 设置fill_parent属性
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		layout.setLayoutParams(lp);
		selectedLayout.addView(layout);

		// 超出屏幕则移屏
		if (selectedLayout.getChildCount() > 1) {
			// Posting defers the measurement until after the new child is laid out, so getRight
			// includes it; the strip scrolls only when its right edge passes phoneSize[0].
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					int moveTo = selectedLayout.getRight();

					if (moveTo > phoneSize[0]) {
						selectedScrollLayout.smoothScrollTo(moveTo, 0);
					}
				}

			});
		}
	}

	private LinearLayout getLastItemOfSelectedLayout() {
		return (LinearLayout) selectedLayout.getChildAt(selectedLayout.getChildCount() - 1);
	}

	/**
	 * 更新已选地址簿区,用于切换标题
	 */
	public void updateSelectedLayout() {
		// The strip is rebuilt from selectedOrg, first refreshing each name from the org with the
		// same oid under MyApp.root_org. Each call to addSelectedView restyles the previous
		// breadcrumb, so all but the last end up as links.
		selectedLayout.removeAllViews();
		for (Organization org : selectedOrg) {

			Organization tempOrg = GlobalOrganizationManager.searchOrganizationByOid(MyApp.root_org,
					org.getOid());
			if (tempOrg != null) {
				org.setName(tempOrg.getName());
			}
			addSelectedView(org);
		}
	}

	/**
	 * 隐藏地址簿区
	 */
	public void setSelectLayoutGone() {
		if (selectedScrollLayout.getVisibility() != View.GONE)
			selectedScrollLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示地址簿区
	 */
	public void setSelectLayoutVisible() {
		if (selectedScrollLayout.getVisibility() != View.VISIBLE)
			selectedScrollLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 用于处理显示用户图标的Handler
	 * 
	 */
	public class ShowIconHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries the uid and the bitmap in its bundle under the two keys read
			// below; other message codes are ignored.
			switch (msg.what) {
			case 1:
				Log.d(TAG, "handleMessage");
				Bundle bundle = msg.getData();
				String uid = bundle.getString("com.galrazo.chat.ldap.LDAPControler.uid");

				// 根据UID标记该图标请求已结束
				adapter.iconRequstMap.put(uid, false);

				Bitmap bitmap = (Bitmap) bundle.getParcelable("com.galrazo.chat.ldap.LDAPControler.bitmap");

				// 当其处在非滚动状态时
				if (uid != null && bitmap != null && !isScrolling) {
					// The icon is found by tag; if the row has been recycled away, no view matches
					// and the bitmap is not used.
					ImageView user_icon = (ImageView) groupList.findViewWithTag(PosExpandableListAdapter
							.getIconTag(uid));

					Log.d(TAG, "user_icon is:" + user_icon);

					if (user_icon != null) {
						user_icon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap,
								2.0F));
					}
				}
				break;

			default:
				break;
			}
		}

	}
}
