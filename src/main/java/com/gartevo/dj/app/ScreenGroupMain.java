/*
 * Shows the user's groups and discussion groups as two pages of a ViewPager and works in one of
 * two modes chosen by the intent. In browsing mode a popup menu offers to create a group or a
 * discussion. In picking mode (isGroupMemberPick) the menu button is hidden and a bottom bar shows
 * the selected members' avatars and an OK button. onCreate runs initData, which reads the intent
 * and loads the member lists, then init, which builds the views, pager, receiver and menu, then
 * initListener. The current tab is kept in currentFragmentTag and in
 * LoadingLayout.nowRefreshLocation (0 or 1), and group list broadcasts are passed to both
 * fragments until onDestroy unregisters the receiver.
 */
package com.gartevo.dj.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.GroupMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.PopMenu;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ScreenGroupMain extends FragmentActivity {
/*
 * 一个activity 包括若干个fragment类 例：ScreenGroupMain内包含ScreenGroupFragment
 */
	private static final int max_pick_num = 100;
	private static final String TAG = ScreenGroupMain.class.getCanonicalName();

	/**
	 * These two tags name the pages (page 0 and page 1) and are also sent as the "groupType" extra
	 * when the create screens are opened.
	 */
	public static String TYPE_NORMAL = "normal";
	public static String TYPE_DISCUSSION = "discussion";
	private Group group;// 该群对象定义在类的成员变量上，传值后可以在fragment内部访问

	private ImageButton back;
	private RelativeLayout contentLayout;
	private TextView myGroupText;
	private TextView discussionGroupText;
	private ImageButton moreButton;
	private ViewPager viewPager;
	private ImageView group_tab_bar;

	/**
	 * Starts as TYPE_NORMAL, so the first build of the pager opens on page 0.
	 */
	public String currentFragmentTag = TYPE_NORMAL;

	/**
	 * groupMemberList is the current selection in picking mode, since initSelected,
	 * getMemberNumber and enter all read it. existGroupMemberList holds the group's present
	 * members and is only used to fill existedGroupMemberUid.
	 */
	private ArrayList<GroupMember> groupMemberList, existGroupMemberList;
	private Button okbutton;
	private HorizontalScrollView scrollview;
	private LinearLayout selectedImageLayout;
	private RelativeLayout bottomLayout;

	private FragmentManager mFragMgr;

	private MyFragmentPagerAdapter pagerAdapter;
	private PopMenu popMenu;
	/**
	 * Parallel to iconItems; the menu listener maps position 0 to creating a group and position 1
	 * to creating a discussion.
	 */
	private String[] items = { MyApp.getStringResources(R.string.create_group),
			MyApp.getStringResources(R.string.create_discussion) };

	private Integer[] iconItems = { R.drawable.icon_creategrou,
			R.drawable.icon_createpanel };

	private boolean isGroupMemberPick = false;
	/** 存放的键值对（Uid和头像） 存放头像到LinearLayout内 */
	private Map<String, ImageView> selectedImageViewMap = new HashMap<String, ImageView>();
	/**
	 * Keyed by uid like selectedImageViewMap; both maps are only passed on to CommonUtils.
	 */
	private Map<String, CircleView> selectedCircleView = new HashMap<String, CircleView>();
	private ArrayList<String> existedGroupMemberUid = new ArrayList<String>();// 当前群内成员的Uid
	private ArrayList<String> selectedMemberListUid = new ArrayList<String>();// 已选成员的Uid
	private boolean isCreateDisGroup;
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "main on create");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏Activity的titlebar
		setContentView(R.layout.screen_group_main);
		// Set before anything else, so result code 2 is what the caller receives unless another
		// code is set later.
		this.setResult(2);// 给上一个请求结果码

		// Order matters: init reads isGroupMemberPick, group and groupMemberList, which initData
		// sets. initListener attaches to views and to the popMenu that init creates.
		initData();

		init();

		initListener();
	}

	/**
	 * 读取传入参数并获得成员列表
	 */
	private void initData() {
		Intent intent = getIntent();
		group = intent.getParcelableExtra("group");
		isGroupMemberPick = intent.getBooleanExtra("isGroupMemberPick",
				false);
		// Only picking mode registers the activity with SysApplication and reads isCreateDisGroup;
		// otherwise the flag stays false.
		if (isGroupMemberPick) {
			SysApplication.getInstance().addActivity(this);
			isCreateDisGroup = intent.getBooleanExtra(
					"isCreateDisGroup", false);
		}
		// The lists are fetched again on every onCreate; the uid cache that checkIsExisted reads
		// is then built from the existing-member list.
		groupMemberList = GroupMembersFactory.getGroupMemberList();
		existGroupMemberList = GroupMembersFactory.getExistGroupMemberList();
		setExistedGroupMemberUid();
	}

	/**
	 * 获得当前群内的人员的uid
	 */
	private void setExistedGroupMemberUid() {
		// Cleared first so that a repeat call does not add the same uids twice.
		existedGroupMemberUid.clear();

		for (GroupMember member : existGroupMemberList) {
			existedGroupMemberUid.add(member.getUid());
		}
	}

	private void init() {

		contentLayout = (RelativeLayout) this
				.findViewById(R.id.content_layout);
		back = (ImageButton) this.findViewById(R.id.back);
		myGroupText = (TextView) this.findViewById(R.id.my_group_text);
		discussionGroupText = (TextView) this
				.findViewById(R.id.discussion_group_text);
		moreButton = (ImageButton) this.findViewById(R.id.more_button);
		viewPager = (ViewPager) this.findViewById(R.id.view_pager);
		group_tab_bar = (ImageView) this.findViewById(R.id.group_tab_bar);
		okbutton = (Button) this.findViewById(R.id.ok_button);
		scrollview = (HorizontalScrollView) this
				.findViewById(R.id.horizontalscrollview);
		selectedImageLayout = (LinearLayout) this
				.findViewById(R.id.selected_img_layout);
		bottomLayout = (RelativeLayout) this.findViewById(R.id.bottom_layout);

		Display display = getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams lp = group_tab_bar.getLayoutParams();
		// The tab indicator takes half the screen width; on a 1080 px wide display it is 540 px,
		// the same distance changeButtonBackground slides it.
		lp.width = display.getWidth() / 2;
		group_tab_bar.setLayoutParams(lp);

		if (mFragMgr == null) {
			this.mFragMgr = getSupportFragmentManager();
		}
		// Picking mode sets a fixed content height in pixels, swaps the menu button for the bottom
		// bar, and fills the selection state, OK button text and avatars from groupMemberList.
		if (isGroupMemberPick) {
			ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
			params.height = 760;
			contentLayout.setLayoutParams(params);

			moreButton.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);

			initSelected();
			setOkButton();
			initImageView();
		}
		// The receiver is registered before the pager exists; onReceive copes with that by
		// checking pagerAdapter for null.
		onRegist();

		// Reset to 0 because the pager first opens on page 0 by default.
		LoadingLayout.nowRefreshLocation = 0;// 刷新位置初始化
		this.initViewPager();

		myGroupText.setOnClickListener(new MySettingOnClickListener(0));
		discussionGroupText.setOnClickListener(new MySettingOnClickListener(1));

		popMenu = new PopMenu(this);
		popMenu.changeData(Arrays.asList(items), Arrays.asList(iconItems));
		popMenu.setOnPopupWindowClickListener(new PopMenu.OnPopupWindowClickListener() {
			@Override
			public void onPopupWindowItemClick(int position) {
				// Both menu actions need a non-empty user uid and a loaded root_org. Without them
				// a toast is shown and nothing starts.
				if (MyApp.userInfo == null || MyApp.userInfo.getUid() == null
						|| MyApp.userInfo.getUid().equals("")) {
					Toast.makeText(
							ScreenGroupMain.this,
							ScreenGroupMain.this.getResources().getString(
									R.string.please_try_again_later),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (MyApp.root_org == null) {
					Toast.makeText(
							ScreenGroupMain.this,
							ScreenGroupMain.this.getResources().getString(
									R.string.contacts_no_please_try_again_later),
							Toast.LENGTH_SHORT).show();
					return;
				}

				switch (position) {
				case 0: {// 创建新的群组
					Intent intent = new Intent(ScreenGroupMain.this,
							ScreenGroupCreate.class);
					intent.putExtra("groupType", TYPE_NORMAL);
					ScreenGroupMain.this.startActivity(intent);
				}
					break;
				case 1: {// 创建新的讨论组
					// A discussion is created by first picking members, so this opens the member
					// picker with isCreateDisGroup set, not the create screen.
					Intent intent = new Intent(ScreenGroupMain.this,
							ScreenGroupMemberPicker.class);
					intent.putExtra("groupType", TYPE_DISCUSSION);
					intent.putExtra("isCreateDisGroup", true);// 创建讨论组
					ScreenGroupMain.this.startActivity(intent);
				}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 选择组员部分的view，添加头像
	 */
	private void initImageView() {
		CommonUtils.initImageView(groupMemberList, this, selectedImageViewMap,
				selectedCircleView, selectedImageLayout, scrollview, null,
				okbutton, max_pick_num);
	}

	/**
	 * 初始化ViewPager及其中的群组和讨论组fragment
	 */
	public void initViewPager() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			// pagerAdapter is null on the first call, which selects the first-build branch below.
			ArrayList<Fragment> fragmentList = pagerAdapter != null ? pagerAdapter
					.getFragmentsList() : null;
			ArrayList<Fragment> fragmentList2;
			// A non-null fragment list means an earlier call already built the pager's
			// fragments. They are removed and detached so the pager gets
			// only the two fresh fragments built below, not duplicates.
			if (fragmentList != null) {// 说明不是第一次创建该类的对象
				// The old fragments are removed and detached in one transaction before a new
				// adapter is set, so the manager does not keep both the old and the new pages.
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment fragment : fragmentList) {
					if (fragment != null) {
						ft.remove(fragment);
						ft.detach(fragment);
					}
				}
				ft.commit();

				// 实例化Fragment
				fragmentList2 = new ArrayList<Fragment>();
				ScreenGroupFragment groupFragment = new ScreenGroupFragment();
				ScreenGroupFragment disscussionFragment = new ScreenGroupFragment();

				groupFragment.changeSelectedType(ScreenGroupFragment.TYPE.TYPE_NORMAL);
				disscussionFragment.changeSelectedType(ScreenGroupFragment.TYPE.TYPE_DISCUSSION);

				fragmentList2.add(groupFragment);
				fragmentList2.add(disscussionFragment);
			} else {
				Log.i(TAG, "list is null");
				fragmentList2 = new ArrayList<Fragment>();
				ScreenGroupFragment groupFragment = new ScreenGroupFragment();
				// Only the first build passes the group and the picking flags to the fragments. A
				// rebuild gives its new fragments nothing but their type.
				if (group != null) {
					groupFragment.group = group;
				}
				ScreenGroupFragment disscussionFragment = new ScreenGroupFragment();
				if (group != null) {
					disscussionFragment.group = group;// 在传值这里
				}

				groupFragment.changeSelectedType(ScreenGroupFragment.TYPE.TYPE_NORMAL);
				groupFragment.setIsGroupMemberPick(isGroupMemberPick);
				if (isGroupMemberPick) {
					groupFragment.setIsCreateDisGroup(isCreateDisGroup);
				}

				disscussionFragment.changeSelectedType(ScreenGroupFragment.TYPE.TYPE_DISCUSSION);
				disscussionFragment.setIsGroupMemberPick(isGroupMemberPick);
				if (isGroupMemberPick) {
					disscussionFragment.setIsCreateDisGroup(isCreateDisGroup);
				}

				fragmentList2.add(groupFragment);
				fragmentList2.add(disscussionFragment);
			}
			// A new adapter is built on every call, so the receiver and later rebuilds always read
			// the current pair of fragments.
			pagerAdapter = new MyFragmentPagerAdapter(fm, fragmentList2);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			// Page 1 is selected when the tag holds TYPE_DISCUSSION, otherwise page 0, so a
			// rebuild stays on the tab the user had open.
			if (currentFragmentTag == TYPE_DISCUSSION)
				viewPager.setCurrentItem(1);
			else
				viewPager.setCurrentItem(0);
		} catch (Exception e) {
			// Any failure while building is only logged; the pager keeps whatever adapter it had
			// before.
			Log.i(TAG, "init pagerView error...");
		}

	}

	/**
	 * 设置监听功能 有返回功能
	 */
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ScreenGroupMain.this.onBackPressed();
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Moves the popup left by the width difference so its right edge lines up with the
				// button. For example, a 300 px menu and a 60 px button give an x offset of -240.
				int xoff = popMenu.getWidth() - arg0.getWidth();// 算出水平偏移
				popMenu.update();
				popMenu.showAsDropDown(arg0, -xoff, 0);
			}
		});

		// 选择确定按钮
		okbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();

			}
		});
	}

	/**
	 * 选择成员界面的确定按钮
	 */
	private void enter() {
		// Hands the current selection, the group and the create-discussion flag to CommonUtils,
		// which decides what confirming does.
		CommonUtils.GroupEnter(groupMemberList, this, group, isCreateDisGroup);
	}

	/**
	 * 注册消息。刷新
	 */
	public void onRegist() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "onReceive()");
				String action = intent.getAction();
				// The fragments are read from the adapter when the broadcast arrives, so fragments
				// from a rebuild are the ones reached. If the list does not hold exactly two
				// entries, both stay null and the broadcast is dropped.
				ArrayList<Fragment> fragmentArray = null;
				ScreenGroupFragment groupFragment = null;
				ScreenGroupFragment disscussionFragment = null;
				if(pagerAdapter != null) {
					fragmentArray = pagerAdapter.getFragmentsList();
				}
				if (fragmentArray != null && fragmentArray.size() == 2) {
					groupFragment = (ScreenGroupFragment) fragmentArray.get(0);
					disscussionFragment = (ScreenGroupFragment) fragmentArray
							.get(1);
				}
				if (MyApp.ACTION_UPDATE_GROUP_LIST.equals(action)
						|| MyApp.ACTION_GROUP_DELETED.equals(action)) {
					if(groupFragment!=null)
					{
						groupFragment.handleBroadCast(intent);
					}
					if(disscussionFragment!=null)
					{
						disscussionFragment.handleBroadCast(intent);
					}
					
				}
			};
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_GROUP_LIST);
		filter.addAction(MyApp.ACTION_GROUP_DELETED);
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 作点击效果 并实现动画效果
	 * 
	 * @param tag
	 */
	private void changeButtonBackground(String tag) {
		// A null tag is ignored. The bar only slides when the tag differs from currentFragmentTag,
		// so callers must call this before they update the tag, as both listeners do.
		if (tag != null) {
			if (!currentFragmentTag.equals(tag)) {
				// 获取屏幕宽度
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenW = dm.widthPixels;
				int offset = screenW / 2;

				Animation animation;
				if (tag.equals(TYPE_NORMAL)) {
					// With a 540 px offset, going back to TYPE_NORMAL slides the bar from x=540 to
					// 0 and any other tag slides it from 0 to 540. setFillAfter keeps the bar
					// drawn where the slide ends.
					animation = new TranslateAnimation(offset, 0, 0, 0);
				} else {
					animation = new TranslateAnimation(0, offset, 0, 0);
				}
				animation.setFillAfter(true);
				animation.setDuration(300);
				group_tab_bar.startAnimation(animation);

			}

			if (tag.equals(TYPE_NORMAL)) {
				myGroupText.setTextColor(this.getResources().getColor(
						R.color.line_color4));
				discussionGroupText.setTextColor(this.getResources().getColor(
						R.color.gray_color));
			} else if (tag.equals(TYPE_DISCUSSION)) {
				myGroupText.setTextColor(this.getResources().getColor(
						R.color.gray_color));
				discussionGroupText.setTextColor(this.getResources().getColor(
						R.color.line_color4));
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "main on destroy");
		// The receiver is unregistered only if onRegist ran, which avoids unregistering a receiver
		// that was never registered.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// This logs the tag from before the change, because it is updated only below.
			Log.i(TAG, "..........." + currentFragmentTag + "............");

			// Page index maps to tag and refresh location: 0 gives TYPE_NORMAL and 0, 1 gives
			// TYPE_DISCUSSION and 1. Other indexes change nothing.
			if (index == 0) {
				changeButtonBackground(TYPE_NORMAL);

				currentFragmentTag = TYPE_NORMAL;
				LoadingLayout.nowRefreshLocation = 0;// 记录刷新位置，标签定位
			}
			if (index == 1) {
				changeButtonBackground(TYPE_DISCUSSION);
				currentFragmentTag = TYPE_DISCUSSION;
				LoadingLayout.nowRefreshLocation = 1;

			}
		}
	}

	private class MySettingOnClickListener implements View.OnClickListener {
		/**
		 * Set to 0 or 1 by init; any other value makes onClick do nothing.
		 */
		private int index = 0;

		public MySettingOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			switch (index) {
			case 0:
				// The page listener makes the same tag, color and refresh-location updates when
				// the page really changes. Repeating them here keeps the tab state right even when
				// the tapped page is already showing.
				viewPager.setCurrentItem(0);
				changeButtonBackground(TYPE_NORMAL);
				currentFragmentTag = TYPE_NORMAL;
				LoadingLayout.nowRefreshLocation = 0;
				break;
			case 1:
				viewPager.setCurrentItem(1);
				changeButtonBackground(TYPE_DISCUSSION);
				currentFragmentTag = TYPE_DISCUSSION;
				LoadingLayout.nowRefreshLocation = 1;
				break;
			}
		}
	}

	/**
	 * Checks against the uids cached in initData, so later changes to existGroupMemberList are not
	 * seen here.
	 */
	public boolean checkIsExisted(String uid) {
		boolean existedBoolean;
		existedBoolean = existedGroupMemberUid.contains(uid);

		return existedBoolean;
	}

	/**
	 * Removes only the first member with a matching uid. The break is needed because removing
	 * inside a for-each and then going on would throw ConcurrentModificationException.
	 */
	public void removeObject(String uid) {
		for (GroupMember member : groupMemberList) {
			if (member.getUid().equals(uid)) {
				groupMemberList.remove(member);
				break;
			}
		}
	}

	/**
	 * 删除头像，移除键值对
	 * 
	 * @param uid
	 *            用于删除头像
	 */
	public void removeImageViewMap(String uid) {

		// Removes the avatar for this uid from both maps and from the layout through CommonUtils.
		CommonUtils.removeImageView(uid, selectedImageViewMap,
				selectedCircleView, selectedImageLayout);
	}

	/**
	 * 获得当前被选中的成员uid
	 */
	private void initSelected() {
		// Rebuilt from scratch on each call so that it always mirrors groupMemberList.
		selectedMemberListUid.clear();
		for (GroupMember member : groupMemberList) {
			selectedMemberListUid.add(member.getUid());
		}
	}

	/**
	 * 设置OK按钮上的字样
	 */
	private void setOkButton() {

		// The button text is built from the number of selected members and the 100-member limit.
		CommonUtils.setOkButtonText(okbutton, getMemberNumber(), max_pick_num);

	}

	private int getMemberNumber() {
		return groupMemberList.size();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Runs whatever the request or result code is: the selection uids, avatars and OK text are
		// refreshed from groupMemberList in case the activity that just returned changed it.
		initSelected();
		initImageView();
		setOkButton();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "main on resume");
		super.onResume();
	}
}
