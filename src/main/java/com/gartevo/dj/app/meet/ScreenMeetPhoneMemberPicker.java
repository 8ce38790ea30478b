/*
 * Lets the user pick meeting members from the phone's local address book. onCreate runs initView,
 * initData, initListener and onRegist in that order, because initData needs the found views to set
 * the OK text and adapter. Contacts come from MyApp.contactBeans. When that cache is empty they
 * are loaded through GetLocalContacts and a Handler, and a broadcast receiver rebuilds the adapter
 * whenever the local contacts change. Tapping a row turns the ContactBean into Contacts and goes
 * through CommonUtils.handleItemClick, which calls back into an IHandleItem built over
 * meetMemberList, selectedMeetMemberListUid and the two image-view maps. The OK, search and back
 * buttons either hand off to CommonUtils or set the activity result.
 */
package com.gartevo.dj.app.meet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.PhoneMemberPickerAdapter;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.GetLocalContacts;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.IndexableListView;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录选择会议成员类
 *
 */
public class ScreenMeetPhoneMemberPicker extends PickerActivity {
	private IndexableListView contactListView;
	ImageButton back;
	PhoneMemberPickerAdapter adapter;
	private LinearLayout selectedImageLayout;
	private Button okButton;
	/**
	 * Set once in initData and passed to handleItemClick as the count before this screen's edits.
	 */
	private int meetMembersNumber;// 更新之前的
	private ArrayList<MeetMemberModel> existMeetMemberList;// 创建之前的
	private ArrayList<MeetMemberModel> meetMemberList;// 创建之后的 会议成员
	// 底部显示已选入选中的联系人
	private HorizontalScrollView scrollview;
	/**
	 * Both maps are filled and emptied only through CommonUtils, which also receives the layout
	 * that shows them.
	 */
	private Map<String, ImageView> selectedImageViewMap = new HashMap<String, ImageView>();
	private Map<String, CircleView> selectedCircleView = new HashMap<String, CircleView>();
	BroadcastReceiver broadcastReceiver;// 注册广播
	ImageView search;
	private String theme;
	/**
	 * initListener attaches the search click listener only while this is true and then clears it.
	 * reGetLContacts sets it back to true.
	 */
	private boolean isAbleToSearch = true;
	private final int max_pick_num = MyApp.MAX_MEET_PICK_NUM;

	/**
	 * Counts the working list directly, whereas the organization picker asks CommonUtils for the
	 * count.
	 */
	private int setMeetMemberNum() {
		return meetMemberList.size();
	}

	private ArrayList<String> selectedMeetMemberListUid;// 选中的会议成员uid列表
	private Handler tempHandler;

	/**
	 * Created in the constructor so the list exists before any lifecycle callback or click uses
	 * it.
	 */
	public ScreenMeetPhoneMemberPicker() {
		selectedMeetMemberListUid = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_phone_member_picker);
		SysApplication.getInstance().addActivity(this);
		initView();
		initData();
		initListener();
		onRegist();
	}

	private void initView() {
		contactListView = (IndexableListView) findViewById(R.id.contact_list);
		back = (ImageButton) findViewById(R.id.back);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_img_layout);
		okButton = (Button) findViewById(R.id.ok_button);
		scrollview = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);
		search = (ImageView) findViewById(R.id.search);
	}

	/** 注册广播 **/
	public void onRegist() {
		// Each update rebuilds the whole adapter from MyApp.contactBeans, which also reruns
		// initSelected and initImageView.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (MyApp.ACTION_UPDATE_LOCALCONTACT.equals(action)) {
					setNormalAdapter(MyApp.contactBeans); // 联系人内容发生变化的时候
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_LOCALCONTACT);
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after unregistering prevents a second unregister, which Android
		// rejects with IllegalArgumentException.
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		Intent intent = this.getIntent();

		existMeetMemberList = new ArrayList<MeetMemberModel>();// 保存原始会议成员
		meetMemberList = new ArrayList<MeetMemberModel>();// 保存更新的会议成员
		// The empty lists above are replaced at once by the factory's lists.
		meetMemberList = MeetMembersFactory.getMeetMemberList();
		existMeetMemberList = MeetMembersFactory.getExistMeetMemberList();

		theme = intent.getStringExtra("theme");

		isMeeting = intent.getBooleanExtra("isMeeting", false);
		isAdding = intent.getBooleanExtra("isAdding", false);

		// Example: with three members already in meetMemberList, the button reads the finish
		// string followed by "3".
		meetMembersNumber = meetMemberList.size();
		okButton.setText(MyApp.getStringResources(R.string.finish)
				+ meetMembersNumber);
		// If the cache is null or empty, loading happens asynchronously and no adapter exists
		// until the handler fires. That is why onActivityResult null-checks adapter.
		if (MyApp.contactBeans == null || MyApp.contactBeans.size() == 0) {
			reGetLContacts();
		} else {
			setNormalAdapter(MyApp.contactBeans); // 设置adapter
		}
	}

	@SuppressLint("HandlerLeak")
	private void reGetLContacts() {
		// Only what == 0 is handled; any other message code is ignored.
		tempHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:// 获取本地通讯录
						setNormalAdapter(MyApp.contactBeans); // 设置adapter
						break;
				}
			}
		};
		// The handler is registered before getContacts so that the completion message has a
		// receiver.
		GetLocalContacts.setHandler(tempHandler);
		GetLocalContacts.getInstance(this);
		GetLocalContacts.getContacts();// 获取本地通讯录
		// This runs before initListener, so the search listener is attached whether or not the
		// cache was empty.
		isAbleToSearch = true;
	}

	private void initListener() {
		// search module
		if (isAbleToSearch) {
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					search();
				}
			});
			isAbleToSearch = false;
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				enter();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToSummary();
			}
		});
		contactListView.setFastScrollEnabled(true);
	}

	protected void search() {
		CommonUtils.search(this, "ismPicker",max_pick_num);
	}

	/**
	 * Puts the current list in a RESULT_CANCELED result. onBackPressed may then replace it with
	 * RESULT_OK and an empty intent.
	 */
	private void backToSummary() {
		Intent intent = new Intent();
		intent.putExtra("meetMemberList", meetMemberList);
		setResult(RESULT_CANCELED, intent);
		onBackPressed();
	}

	private void setNormalAdapter(final List<ContactBean> list) {
		adapter = new PhoneMemberPickerAdapter(this, list);
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the list captured when this adapter was built, not a later
				// MyApp.contactBeans.
				ContactBean contactBean = list.get(position);
				Contacts contacts = CommonUtils.contactBeanToContacts(contactBean);
				// Taps on pre-existing members, current meeting members or the user's own uid are
				// ignored, so those rows can't be toggled.
				if(!checkIsExisted(contacts.getUid())&&!checkIsMeeting(contacts.getUid())&&!checkIsMyself(contacts.getUid())){
					handleItemClick(contacts);
				}
			}
		});
		// These run after setAdapter because initImageView passes the new adapter to CommonUtils.
		initSelected();// 初始化selected和各自的list
		initImageView();// 初始化选择图片
	}

	protected void initImageView() {
		CommonUtils.initImageView(meetMemberList, this, selectedImageViewMap, selectedCircleView, selectedImageLayout, scrollview, adapter, okButton,max_pick_num);
	}

	protected void initSelected() {
		selectedMeetMemberListUid.clear();
		// The organization list is null because this screen has no organizations;
		// LOCATION_PHONE_PICKER selects the phone-book handling.
		CommonUtils.initSelected(null, meetMemberList, CommonUtils.LOCATION_PHONE_PICKER, selectedMeetMemberListUid);
	}

	/**
	 * The callbacks edit both meetMemberList and the uid list together: add() adds to each, and
	 * remove() ignores oid and removes from each.
	 */
	public void handleItemClick(final Contacts contacts) {
		CommonUtils.handleItemClick(contacts, new CommonUtils.IHandleItem() {
			@Override
			public void setOkButton() {
				CommonUtils.setOkButtonText(okButton, setMeetMemberNum(), max_pick_num);
			}
			@Override
			public int setNumber() {
				return setMeetMemberNum();
			}
			@Override
			public void removeImageView(String uid) {
				CommonUtils.removeImageView(uid,selectedImageViewMap,selectedCircleView,selectedImageLayout);
			}
			@Override
			public void remove(String uid,String oid) {
				removeObject(uid);
				removeSelected(uid);
			}
			@Override
			public boolean isSelected(String uid) {
				return checkIsSelected(uid);
			}
			@Override
			public void handleGenerateImageView(Contacts contact) {
				CommonUtils.generateImageViewMap(contact, 2, ScreenMeetPhoneMemberPicker.this, selectedImageViewMap, selectedCircleView, selectedImageLayout, scrollview, adapter, okButton, max_pick_num);
			}
			@Override
			public void add() {
				addObject(contacts);
				addSelected(contacts);
			}
			@Override
			public void removeAll() {
				removeAllSelected();
			}
		}, meetMembersNumber, max_pick_num, adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean checkIsMyself(String uid) {
		return CommonUtils.checkIsMyself(uid);
	};

	@Override
	public int checkIsOrgSelect(String oid, int sum) {
		// Always NONE, because address-book entries belong to no organization.
		return CommonUtils.NONE;
	}

	@Override
	public boolean checkIsSelected(String uid) {
		return CommonUtils.checkIsSelected(uid, selectedMeetMemberListUid);
	};

	@Override
	public boolean checkMaxMember(Organization org) {
		return false;
	}

	@Override
	public void removeSelected(String key) {
		// Passes null for the org map; here the two-argument overload is the empty one, the
		// reverse of the organization picker.
		CommonUtils.removeSelected(key, selectedMeetMemberListUid, null);
	}

	@Override
	public boolean checkIsMeeting(String uid) {
		return CommonUtils.checkIsMeeting(uid, meetMemberList);
	};

	@Override
	public void removeSelected(String key, String oidkey) {
	}

	@Override
	public void removeObject(String uid) {
		CommonUtils.removeObject(uid, meetMemberList);
	};

	@Override
	public void addObject(Contacts contacts) {
		CommonUtils.addObject(contacts, meetMemberList, null, 2);
	};

	@Override
	public void addSelected(Contacts contacts) {
		CommonUtils.addSelected(contacts.getUid(), selectedMeetMemberListUid, null);
	};

	@Override
	public boolean checkIsExisted(String uid) {
		return CommonUtils.checkIsExisted(uid, existMeetMemberList);
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// When neither flag is set, or isBacking is true, no result is set here, so the
		// RESULT_CANCELED from backToSummary stays in effect when that path set it.
		if (isAdding || isMeeting) {
			if (!isBacking) {
				setResult(RESULT_OK, intent);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void removeImageView(String uid) {
		CommonUtils.removeImageView(uid, selectedImageViewMap, selectedCircleView, selectedImageLayout);
	}

	@Override
	public void setOkButton() {
		CommonUtils.setOkButtonText(okButton, setMeetMemberNum(), max_pick_num);
	}

	@Override
	public void generateImageView(Contacts contacts) {
		CommonUtils.generateImageViewMap(contacts, 2, this, selectedImageViewMap, selectedCircleView, selectedImageLayout, scrollview, adapter, okButton, max_pick_num);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// adapter may still be null while the contacts load. Unlike the organization picker, this
		// screen does not finish after enter().
		if (requestCode == 3 && resultCode == RESULT_OK) {
			initSelected();
			initImageView();
			setOkButton();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			Boolean isEntering = data.getBooleanExtra("isEntering", false);
			if (isEntering) {
				enter();
			}
		}
	}

	protected void enter() {
		CommonUtils.enter(meetMemberList, this, theme);
	}

	@Override
	public void removeAllSelected() {
		CommonUtils.removeAll(selectedMeetMemberListUid, null, meetMemberList, selectedImageViewMap, selectedCircleView, selectedImageLayout);
	}

	@SuppressLint("HandlerLeak")
	private class InviteJoinMeetHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errCode;
			switch (msg.what) {
				case 1:
					Bundle bundle = msg.getData();
					if (bundle == null)
						break;
					errCode = bundle.getString("errCode");
					Toast.makeText(ScreenMeetPhoneMemberPicker.this, errCode, Toast.LENGTH_SHORT).show();
					break;
				default:
					errCode = msg.getData().getString("errCode");
					if (errCode != null && errCode.equals("-2"))
						Toast.makeText(ScreenMeetPhoneMemberPicker.this, "网络连接异常，请检查或重试",
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ScreenMeetPhoneMemberPicker.this, "会议成员登记失败," + errCode, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
}
