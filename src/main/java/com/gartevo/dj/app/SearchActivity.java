package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.SearchResultAdapter;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.model.ContactBeanSearchItem;
import com.gartevo.dj.model.ContactSearchItem;
import com.gartevo.dj.model.GroupSearchItem;
import com.gartevo.dj.model.OrganizationSearchItem;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.model.SearchType;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.GroupMembersFactory;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.SearchContacts;
import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 */
public class SearchActivity extends PickerActivity {

	// 背景提示类型
	private static final int SEARCH_HINT = 0;
	private static final int SEARCH_NO_RESULT = 1;

	private RelativeLayout BottomLayout;
	private EditText searchEdit;
	private ImageView cancelSearch;
	private ImageView back;
	private ImageView background;
	private GeneralContactsListView searchResultListView; // 显示搜索结果
	private Button okButton;
	private SearchResultAdapter adapter;
	private SearchContacts searchInstance;

	private String oriText;
	
	private boolean isEntering = false;

	// Picker选中联系人
	private boolean ismPicker, isgPicker;
	private int location = -1;// 判断点击位置来源

	private List<Organization> fContacts;
	private ArrayList<MeetMemberModel> meetMemberList = new ArrayList<MeetMemberModel>();// 会议人员
	private ArrayList<MeetMemberModel> existMeetMemberList = new ArrayList<MeetMemberModel>();// 已存在会议人员
	private ArrayList<GroupMember> groupMemberList = new ArrayList<GroupMember>();// 群组人员
	private ArrayList<GroupMember> existGroupMemberList = new ArrayList<GroupMember>();// 已存在群组人员
	public Map<String, String> selectedOrgMap = new HashMap<String, String>();// 已选择的组织
	protected ArrayList<String> selectedMemberListUid = new ArrayList<String>();// 已选择人员的uid
	private int max_pick_num = 0;
	// 动态产生的View
	protected Map<String, ImageView> selectedImageViewMap = new HashMap<String, ImageView>();
	protected Map<String, CircleView> selectedCircleView = new HashMap<String, CircleView>();
	private LinearLayout selectedImageLayout;
	protected HorizontalScrollView scrollview;

	private int startFor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_search);
		initData();
		initView();
		initListener();
		searchEdit.requestFocus(); // 强制获取得到焦点
		showInput(searchEdit.isFocused());
	}

	protected void initData() {
		// PickerActivity
		ismPicker = getIntent().getBooleanExtra("ismPicker", false);
		isgPicker = getIntent().getBooleanExtra("isgPicker", false);
		max_pick_num = getIntent().getIntExtra("max_pick_num", 0);
		startFor = getIntent().getIntExtra("startFor", 0);
		if (ismPicker) {// 会议
			meetMemberList = MeetMembersFactory.getMeetMemberList();
			existMeetMemberList = MeetMembersFactory.getExistMeetMemberList();
			if (max_pick_num == 0)
				max_pick_num = MyApp.MAX_MEET_PICK_NUM;
		}
		if(isgPicker){
			groupMemberList = GroupMembersFactory.getGroupMemberList();
			existGroupMemberList = GroupMembersFactory.getExistGroupMemberList();
			if (max_pick_num == 0)
				max_pick_num = MyApp.MAX_GROUP_PICK_NUM;
		}
		
		searchInstance = SearchContacts.getInstance();

		SearchContacts.CallBack callBack = new SearchContacts.CallBack() {

			@Override
			public void onComplete(final ArrayList<SearchResultModel> result) {
				if (result == null || result.isEmpty()) {
					setBackgroundVisiable(SEARCH_NO_RESULT);
				} else {
					adapter.setData(result);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError() {
			}
		};

		if (ismPicker) {
			searchInstance.setParams(true, true, false, false, false, null,
					true, false, true, true, true, callBack);
		} else if(isgPicker) {
			searchInstance.setParams(true, false, false, false, false, null,
					true, false, true, true, true, callBack);
		}else {
			searchInstance.setParams(true, true, true, true, false, null, true,
					false, true, true, true, callBack);
		}
	};
	

	private void initView() {
		BottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		cancelSearch = (ImageView) findViewById(R.id.cancel_search);
		back = (ImageView) findViewById(R.id.back);
		background = (ImageView) findViewById(R.id.background);
		searchResultListView = (GeneralContactsListView) findViewById(R.id.list_view_search_result);
		okButton = (Button) findViewById(R.id.ok_button);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_img_layout);
		scrollview = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);

		adapter = new SearchResultAdapter(this, searchResultListView, null, true, (isgPicker || ismPicker));
		searchResultListView.setAdapter(adapter);

		if (ismPicker) {
			CommonUtils.initSelected(fContacts, meetMemberList,
					CommonUtils.LOCATION_COMBINE_PICKER, selectedMemberListUid);
			CommonUtils.initImageView(meetMemberList, this,
					selectedImageViewMap, selectedCircleView,
					selectedImageLayout, scrollview, adapter, okButton,
					max_pick_num);
		}else if(isgPicker){
			CommonUtils.initSelected(fContacts, groupMemberList,
					CommonUtils.LOCATION_ENTERPRISE_PICKER, selectedMemberListUid);
			CommonUtils.initImageView(groupMemberList, this,
					selectedImageViewMap, selectedCircleView,
					selectedImageLayout, scrollview, adapter, okButton,
					max_pick_num);
		}
		setBackgroundVisiable(SEARCH_HINT);
	}

	private void initListener() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				if (!TextUtils.isEmpty(text)) {
					setSearchResultVisiable();
					searchInstance.search(text, oriText);
				} else {
					setBackgroundVisiable(SEARCH_HINT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				oriText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		cancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText(StringUtils.emptyValue());
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				isBacking = false;
				isEntering = false;
				onBackPressed();
			}
		});

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final SearchResultModel item = adapter
						.getData().get(position);
				if(ismPicker || isgPicker){
					location = SearchType.getMatchType(item.getMatchType());
					Contacts contact = null;
					if(location == 0){// 系统联系人
						ContactSearchItem c = (ContactSearchItem) item;
						contact = c.getContact();
					}else{
						ContactBeanSearchItem c = (ContactBeanSearchItem) item;
						ContactBean contactBean = c.getContactBean();
						contact = CommonUtils.contactBeanToContacts(contactBean);
					}
					// 排除已存在、会议中的人员及自己
					if(!checkIsExisted(contact.getUid())
							&& !checkIsMeeting(contact.getUid())
							&& !checkIsMyself(contact.getUid())){
						handleItemClick(contact);
					}
				}else {
					switch (SearchType.getMatchType(item.getMatchType())) {
					case 0:// 系统联系人
						ContactSearchItem c = (ContactSearchItem) item;
						Contacts contact = c.getContact();
						if (contact != null) {
							Intent intent = new Intent(SearchActivity.this,
									ScreenContactDetail.class);
							intent.putExtra(FragmentContactDetail.CONTACT,
									contact);
							startActivity(intent);
						}
						break;
					case 1: {// 本地联系人
						ContactBeanSearchItem contactBeanItem = (ContactBeanSearchItem) item;
						ContactBean contactBean = contactBeanItem
								.getContactBean();
						if (contactBean != null) {
							Intent intent = new Intent(SearchActivity.this,
									ScreenContactDetail.class);
							intent.putExtra(FragmentContactDetail.CONTACT,
									contactBean);
							startActivity(intent);
						}
						break;
					}
					case 3:// 群组
						GroupSearchItem gsearchItem = (GroupSearchItem) item;
						Group group = gsearchItem.getGroup();
						if (group != null) {
							Intent intent1 = new Intent(SearchActivity.this,
									ScreenIMChat.class);
							intent1.putExtra("imType", 1);
							intent1.putExtra("group", group);
							startActivity(intent1);
						}
						break;
					case 4:// 组织
						OrganizationSearchItem osearchItem = (OrganizationSearchItem) item;
						Organization org = osearchItem.getOrganization();
						if (org != null) {
							Intent intent2 = new Intent(SearchActivity.this,
									ScreenOrg.class);
							intent2.putExtra("org", org);
							startActivity(intent2);
						}
						break;
					default:
						break;
					}
				}
			}

			
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}

	protected void enter() {
		isBacking = false;
		isEntering = true;
		onBackPressed();
	}

	protected void handleItemClick(final Contacts contact) {
		CommonUtils.handleItemClick(contact, new CommonUtils.IHandleItem() {

			@Override
			public int setNumber() {
				return setMembersNumber();
			}

			@Override
			public void remove(String uid, String oid) {
				removeSelected(uid, oid);// 删除map中数据
				removeObject(uid);
			}

			@Override
			public void handleGenerateImageView(Contacts contact) {
				if(location != 2)
					location = 1;
				CommonUtils.generateImageViewMap(contact, location,
						SearchActivity.this, selectedImageViewMap,
						selectedCircleView, selectedImageLayout, scrollview,
						adapter, okButton, max_pick_num);
			}

			@Override
			public boolean isSelected(String uid) {
				return checkIsSelected(uid);
			}

			@Override
			public void add() {
				addSelected(contact);
				addObject(contact);// 添加到已创建数组列表
			}

			@Override
			public void setOkButton() {
				CommonUtils.setOkButtonText(okButton, setMembersNumber(),
						max_pick_num);
			}

			@Override
			public void removeImageView(String uid) {
				CommonUtils.removeImageView(uid, selectedImageViewMap,
						selectedCircleView, selectedImageLayout);
			}

			@Override
			public void removeAll() {
				removeAllSelected();
			}
		}, setMembersNumber(), max_pick_num, adapter);

	}

	protected int setMembersNumber() {
		if (ismPicker) {
			return CommonUtils.setMembersNumber(meetMemberList);
		}else if(isgPicker){
			return groupMemberList.size();
		}
		return 0;
	}

	private void setSearchResultVisiable() {
		if (searchResultListView.getVisibility() != View.VISIBLE) {
			searchResultListView.setVisibility(View.VISIBLE);
			background.setVisibility(View.GONE);
			cancelSearch.setVisibility(View.VISIBLE);
			if (isgPicker || ismPicker) {
				BottomLayout.setVisibility(View.VISIBLE);
				setOkButton();// 设置Ok按钮数字
			}
		}
	}

	private void setBackgroundVisiable(int flag) {
		adapter.setData(null);
		adapter.notifyDataSetChanged();
		if (flag == SEARCH_HINT) {
			background.setImageResource(R.drawable.searchhint);
			cancelSearch.setVisibility(View.INVISIBLE);
		} else {
			background.setImageResource(R.drawable.noresulth);
			cancelSearch.setVisibility(View.VISIBLE);
		}
		if (background.getVisibility() != View.VISIBLE) {
			background.setVisibility(View.VISIBLE);
			searchResultListView.setVisibility(View.GONE);
		}
	}

	private void showInput(final boolean isFocus) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) searchEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (isFocus) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 显示
				} else {
					imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); // 隐藏
				}

			}
		}, 100);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private boolean isCancelCheckMyself(){
		if(startFor == 10001){
			return true;
		}
		return false;
	}

	@Override
	public boolean checkIsMyself(String uid) {
		if(isCancelCheckMyself())
			return false;
		else
			return CommonUtils.checkIsMyself(uid);
	}

	@Override
	public boolean checkIsMeeting(String uid) {
		if (ismPicker) {
			return CommonUtils.checkIsMeeting(uid, meetMemberList);
		}
		return false;
	}

	@Override
	public boolean checkIsExisted(String uid) {
		if (ismPicker) {
			return CommonUtils.checkIsExisted(uid, existMeetMemberList);
		}else if(isgPicker){
			return CommonUtils.checkIsExisted(uid, existGroupMemberList);
		}
		return false;
	}

	@Override
	public boolean checkIsSelected(String uid) {
		if (!ismPicker && !isgPicker) {
			return false;
		}
		return CommonUtils.checkIsSelected(uid, selectedMemberListUid);
	}

	@Override
	public int checkIsOrgSelect(String oid, int sum) {
		return CommonUtils.NONE;
	}

	@Override
	public boolean checkMaxMember(Organization org) {
		return false;
	}

	@Override
	public void addSelected(Contacts contacts) {
		if (ismPicker || isgPicker) {
			CommonUtils.addSelected(contacts.getUid(), selectedMemberListUid, selectedOrgMap);
		}
	}

	@Override
	public void removeSelected(String uid, String oid) {
		if (ismPicker || isgPicker) {
			if (oid == null) {
				removeSelected(uid);
			} else {
				CommonUtils.removeSelected(uid, selectedMemberListUid,
						selectedOrgMap);
			}
		}
	}

	@Override
	public void removeSelected(String uid) {
		if (ismPicker || isgPicker) {
			CommonUtils.removeSelected(uid, selectedMemberListUid, null);
		}
	}

	@Override
	public void removeObject(String uid) {
		if (ismPicker) {
			CommonUtils.removeObject(uid, meetMemberList);
		} else if(isgPicker){
			CommonUtils.removeObject(uid, groupMemberList);
		}
	}

	@Override
	public void addObject(Contacts contacts) {
		if(location == 1)
			location = 2;
		if(location == 0)
			location = 1;
		
		if (ismPicker) {
			CommonUtils.addObject(contacts, meetMemberList, null, location, isCancelCheckMyself());
		}else if(isgPicker){
			CommonUtils.addObject(contacts, null, groupMemberList, location, isCancelCheckMyself());
		}
	}

	@Override
	public void generateImageView(Contacts contacts) {
		
	}

	@Override
	public void removeImageView(String uid) {
		CommonUtils.removeImageView(uid, selectedImageViewMap,
				selectedCircleView, selectedImageLayout);
	}

	@Override
	public void setOkButton() {
		CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		setResult(Activity.RESULT_OK, data);
		data.putExtra("isEntering", isEntering);
		isBacking = true;
		super.onBackPressed();
	}

	@Override
	public void removeAllSelected() {
		if (ismPicker) {
			CommonUtils.removeAll(selectedMemberListUid, selectedOrgMap, meetMemberList, selectedImageViewMap,
					selectedCircleView, selectedImageLayout);
		}
		if(isgPicker){
			CommonUtils.removeAll(selectedMemberListUid, selectedOrgMap, groupMemberList, selectedImageViewMap,
					selectedCircleView, selectedImageLayout);
		}
	}
}
