/*
 * Shows the details screen for one chat group passed in the launching intent and lets the user act
 * on it. The group is re-read from the local database and its members are loaded on a background
 * task. When the stored member list does not match the group's member count, one network fetch
 * runs, and its result comes back through GetGroupInfoHandler, which redraws the screen. A strip
 * of up to five slots shows member avatars plus an add button, placed by group type and ownership.
 * Flag-keyed click listeners open related screens, download recent messages, toggle pin and
 * do-not-disturb, replace the icon through CropPhoto and onActivityResult, or leave or dissolve
 * the group, with toasts reporting each outcome; a broadcast receiver closes or reloads the screen
 * when this group changes.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.group.CommonGroupUtils;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.gartevo.dj.utils.view.CommonToast;
import com.gartevo.dj.utils.view.CustomDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.net.RequestListener;

import java.io.File;
import java.util.List;

public class ScreenGroupDetail2 extends Activity {

	/**
	 * Log tag used by the broadcast receiver in onRegist.
	 */
	private String TAG = ScreenGroupDetail2.class.getCanonicalName();

	private Button button;

	private ImageView groupIcon;

	private TextView groupName;

	private TextView groupDes;

	private TextView memberNum;

	private RelativeLayout groupMemeberLayout;

	private View groupNotice;

	private View groupFiles;

	private View downLoadMeaasge;

	private View groupMassage;

	private ImageButton back;

	private TextView title;

	private TextView titleNumber;

	private Group group;

	private RelativeLayout rlGroupName;

	private RelativeLayout rlGroupIcon;

	private RelativeLayout rlGroupDes;

	private ProgressDialog myPD = null;

	private SwitchButton sbSetPriority;

	private SwitchButton sbSetUndisturb;

	private View transferGroup;

	/**
	 * Keeps more than one network fetch of group info from running at once. It is set just before
	 * getGroupDetailInfo is called, and GetGroupInfoHandler clears it for every message it
	 * receives, whether the fetch succeeded or failed.
	 */
	private boolean isGetMemeberNetRunning = false;

	/**
	 * View ids of the five member slots, in display order. Index 4 is the last slot, which
	 * setItemContent may turn into the add button.
	 */
	private int[] itemIdArray = { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5 };

	/**
	 * Slots that updateMemberInfo fills with member data: four for discussion groups and for
	 * owners, five otherwise. It stays null until initItemContent runs with a positive member
	 * count.
	 */
	private View[] itemImageViewArray = null;

	private ScrollView allScrollView;

	/**
	 * Set when initData finds an intent. Nothing in this class sets it back to false, so once true
	 * it lets updateMemberInfo redraw without consulting isNeedUpdateItem.
	 */
	private boolean isInit = false;

	/**
	 * Cached result of checkIsGroupOwner, refreshed by showGroupInfo only while logged in. It
	 * decides the bottom button text, the number of member slots, whether the add slot appears,
	 * and whether confirming the dialog dissolves or leaves the group.
	 */
	private boolean isGroupOwner = false;

	/**
	 * Last gid received with ACTION_UPDATE_GROUP_LIST, kept even when it belongs to another group;
	 * isNeedUpdateItem compares it against member uids.
	 */
	private String updateUid = "";

	/**
	 * Created by the field initializer on the main thread, so the no-argument Handler constructor
	 * binds it to the main looper and handleMessage may touch views.
	 */
	private Handler handler = new GetGroupInfoHandler();

	private BroadcastReceiver broadcastReceiver = null;

	/**
	 * Latest-chat row for this group and user, read in initView. The pin switch updates both this
	 * object and the database, so later toggles compare against the current state.
	 */
	private LatestContactObject latestobject;

	/**
	 * File name appended to the temporary folder path when the cropped icon is saved before
	 * upload; the same name is used for every upload.
	 */
	private String temporaryPhotoName = "temporary.jpg";

	/**
	 * Created on the first icon tap (flag 11) and reused after that; onActivityResult forwards
	 * results only when it exists.
	 */
	private CropPhoto cropPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to precede setContentView, as Android requires, and initData
		// runs before the layout is chosen because the group's type selects it.
		initData();

		if (group != null) {
			int type = group.getGroupType();
			if (type == 4) { // 会议组,显示不同的layout
				setContentView(R.layout.screen_group_detail2_meet);
			} else {
				setContentView(R.layout.screen_group_detail2);
			}
		} else {
			setContentView(R.layout.screen_group_detail2);
		}
		// Order matters: initView finds the views and loads data, initListener attaches handlers
		// to those views, and onRegist starts listening for group broadcasts.
		initView();
		initListener();
		onRegist();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// group stays null if the extra is missing; showGroupInfo and getGroupMembers then
			// skip their work.
			group = intent.getParcelableExtra("group");
			isInit = true;
		}
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		titleNumber = (TextView) findViewById(R.id.title_number);
		rlGroupName = (RelativeLayout) findViewById(R.id.rl_group_name);
		rlGroupIcon = (RelativeLayout) findViewById(R.id.rl_group_icon);
		rlGroupDes = (RelativeLayout) findViewById(R.id.rl_group_des);
		groupName = (TextView) findViewById(R.id.group_name);
		groupDes = (TextView) findViewById(R.id.group_des);
		groupIcon = (ImageView) findViewById(R.id.group_icon);
		memberNum = (TextView) findViewById(R.id.group_member_num);
		button = (Button) findViewById(R.id.button);
		groupMemeberLayout = (RelativeLayout) findViewById(R.id.group_member_l);
		groupNotice = findViewById(R.id.group_notice);
		groupFiles = findViewById(R.id.group_files);
		groupMassage = findViewById(R.id.search_group_massage);
		downLoadMeaasge = findViewById(R.id.download_group_message);
		transferGroup = findViewById(R.id.ll_transfer_group);
		sbSetUndisturb = (SwitchButton) findViewById(R.id.sb_set_undisturb);
		sbSetPriority = (SwitchButton) findViewById(R.id.sb_set_priority);

		// Only the owner sees the transfer entry. checkIsGroupOwner also returns false when nobody
		// is logged in.
		if (!checkIsGroupOwner(group)) {
			transferGroup.setVisibility(View.GONE);
		}

		allScrollView = (ScrollView) findViewById(R.id.scroll_view);

		// 设置item里面的文字显示
		TextView groupN = (TextView) groupNotice.findViewById(R.id.text);
		TextView groupF = (TextView) groupFiles.findViewById(R.id.text);
		TextView groupM = (TextView) groupMassage.findViewById(R.id.text);
		TextView groupD = (TextView) downLoadMeaasge.findViewById(R.id.text);
		TextView groupT = (TextView) transferGroup.findViewById(R.id.text);
		groupN.setText(getResources().getString(R.string.Group_announcement));
		groupF.setText(getResources().getString(R.string.Group_file));
		groupM.setText(getResources().getString(R.string.Search_chat_record));
		groupD.setText(getResources().getString(R.string.Download_seven_day_record));
		groupT.setText(getResources().getString(R.string.group_transfer));

		// 获取和显示群资料
		showGroupInfo(true);
		// Starts the background member load; its result arrives later and draws the member slots,
		// so the views above must already be found.
		getGroupMembers();

		// 若OS版本不小于9，则关闭ScrollView的OverScroll
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			// setOverScrollMode exists only from API level 9, which is why the call is guarded.
			allScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		if (group != null) {
			// 查询该群的置顶信息，并使界面显示相应信息
			latestobject = DatabaseControler.getInstance().selectLatestChatByCid(group.getId(), MyApp.userInfo.getUid());
			// Both switch states are restored here, before initListener attaches listeners, so
			// restoring them does not write back to the database or config.
			if (latestobject != null && latestobject.getIstop() == 1) {
				sbSetPriority.setChecked(true);
			}
			if (ConfigControler.getInstance().getUnDisturb(group.getId())) { // 开启免打扰
				sbSetUndisturb.setChecked(true);
			}
		}
	}

	private void initListener() {
		// 群公告
		groupNotice.setOnClickListener(new ItemClickListener(0));
		// Each view gets its own listener with a flag that ItemClickListener.onClick switches on:
		// 1 opens the group space, 2 searches chat records, 3 downloads recent messages, 4 goes
		// back, 5 lists members, 6 asks to leave or dissolve, and 10 edits the description.
		groupFiles.setOnClickListener(new ItemClickListener(1));
		groupMassage.setOnClickListener(new ItemClickListener(2));
		downLoadMeaasge.setOnClickListener(new ItemClickListener(3));
		back.setOnClickListener(new ItemClickListener(4));
		groupMemeberLayout.setOnClickListener(new ItemClickListener(5));
		button.setOnClickListener(new ItemClickListener(6));
		rlGroupDes.setOnClickListener(new ItemClickListener(10));
		if (checkIsGroupOwner(group)) { // 该用户为群主时,才开放修改图标名称权限
			rlGroupName.setOnClickListener(new ItemClickListener(8));
			rlGroupIcon.setOnClickListener(new ItemClickListener(11));
		}
		transferGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the member list in transfer mode so the owner can pick a new owner.
				Intent intent = new Intent(ScreenGroupDetail2.this, ScreenGroupMembers.class);
				intent.putExtra("group", group);
				intent.putExtra("isTransferGroup", true);
				startActivity(intent);
			}
		});

		// 置顶信息的变化
		sbSetPriority.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 此处做该群组置顶的功能， 若isChecked （true--打开群组置顶,false--关闭群组置顶）
				if (DatabaseControler.getInstance().selectIsLatestChatExistByCid(group.getId(), MyApp.userInfo.getUid())) {
					long change = isChecked ? 1 : 0;
					if (latestobject != null && latestobject.getIstop() != change) {
						latestobject.setIstop(change);
						DatabaseControler.getInstance().updateTopOrUntopLatestChat(group.getId(), MyApp.userInfo.getUid(), change);
					}
				} else {
					if (isChecked) {
						CommonToast commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_fail), getResources().getString(R.string.Top_failure_no_chat_information));
						commontoast.show();
						// Unchecking fires this listener again with isChecked false, which does
						// nothing in this branch, so the revert does not loop.
						buttonView.setChecked(false);
					}
				}
			}
		});

		// 免打扰的变化
		sbSetUndisturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored per group id and read back in initView the next time the screen opens.
				ConfigControler.getInstance().setUnDisturb(group.getId(), isChecked);
			}
		});
	}

	private void showGroupInfo(boolean reGetGroup) {
		// With reGetGroup true, the group is re-read from the local database, and the current
		// object is kept if no row is found. The owner flag is recomputed only while logged in;
		// otherwise it keeps its previous value.
		if (group != null && LoginControler.checkIsElggLogin()) {
			if (reGetGroup) {
				Group tempGroup = DatabaseControler.getInstance().getGroup(group.getId(), MyApp.userInfo.getUid());
				if (tempGroup != null) {
					group = tempGroup;
				}
			}

			isGroupOwner = checkIsGroupOwner(group);
		}
		if (group != null) {
			if (title != null) {
				title.setText(group.getName());
			}
			// Shows the member count in parentheses; for example, a count of 12 becomes "(12)".
			titleNumber.setText("(" + group.getMemberCount() + ")");
			if (groupName != null) {
				groupName.setText(group.getName());
			}
			if (groupDes != null) {
				groupDes.setText(group.getDescription());
			}
			if (memberNum != null) {
				memberNum.setText(group.getMemberCount() + "");
			}
			if (button != null) {
				if (isGroupOwner) {
					button.setText(getResources().getString(R.string.remove_group));
				} else {
					button.setText(getResources().getString(R.string.leave_group));
				}
			}
			if (group.getGroupType() == Group.TYPE_PREDEFINE_GROUP) { // 该类型群组隐藏解散/退出按钮
				button.setVisibility(View.GONE);
			}

			String iconPath = group.getIconPath();
			// An empty or null path shows the default icon directly. Otherwise ImageLoader shows
			// the same default while loading and on failure, through setImageOptions.
			if (iconPath != null && !TextUtils.isEmpty(iconPath)) {
				ImageLoader.getInstance().displayImage(iconPath, groupIcon, setImageOptions(true));
			} else {
				if (groupIcon != null) {
					groupIcon.setImageResource(R.drawable.default_group_icon);
				}
			}
		}
	}

	/**
	 * 加载头像时使用，圆角为群图标尺寸的一半
	 * 
	 * @param isGroupICon
	 *            当前未使用
	 * @return
	 */
	private DisplayImageOptions setImageOptions(boolean isGroupICon) {
		int defaultImageId = R.drawable.default_group_icon;
		// getDimension returns pixels, and half the icon size as the corner radius rounds the
		// square icon into a circle. For example, an 80 px icon gets radius 40; the int cast drops
		// any fraction.
		float dipRound = getResources().getDimension(R.dimen.group_detail_icon) / 2;
		int round = (int) dipRound;
		return new DisplayImageOptions.Builder().showStubImage(defaultImageId) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(defaultImageId) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(defaultImageId) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(round)).build();
	}

	/**
	 * 判断当前登录用户是否为群主
	 * 
	 * @param group
	 * @return
	 */
	private boolean checkIsGroupOwner(Group group) {
		// Ownership is decided by matching the owner name against the logged-in user's name, not
		// by uid. The result is false when not logged in, or when the group or its owner name is
		// null.
		if (group != null && LoginControler.checkIsElggLogin()) {
			String ownerName = group.getOwnerName();
			if (ownerName != null && ownerName.equals(MyApp.userInfo.getName())) {
				return true;
			}
		}
		return false;
	}

	private void getGroupMembers() {
		// The member list is read from the database off the main thread; onPostExecute runs on the
		// main thread and decides whether a network fetch is needed.
		if (group != null && LoginControler.checkIsElggLogin()) {
			final String loginUid = MyApp.userInfo.getUid();
			new AsyncTask<Object, Object, List<GroupMember>>() {

				@Override
				protected List<GroupMember> doInBackground(Object... params) {
					List<GroupMember> memebers = null;
					memebers = DatabaseControler.getInstance().getGroupMembers(null, group.getId(), loginUid);
					return memebers;
				}

				@Override
				protected void onPostExecute(List<GroupMember> result) {
					super.onPostExecute(result);
					if (result != null) {
						group.setMembers(result);
						// When the database count matches the group's member count, the local list
						// is treated as complete and drawn. For example, a count of 8 with 8 rows
						// draws at once, while 8 with 5 rows, or a null result, asks the server,
						// but only if no fetch is already running.
						if (group.getMemberCount() == result.size()) {
							updateMemberInfo(group.getMemberCount());
						} else {
							if (!isGetMemeberNetRunning) {
								isGetMemeberNetRunning = true;
								getGroupDetailInfo(group.getId(), handler);
							}
						}
					} else {
						if (!isGetMemeberNetRunning) {
							isGetMemeberNetRunning = true;
							getGroupDetailInfo(group.getId(), handler);
						}
					}
				}

			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		}
	}

	private void updateMemberInfo(int groupMemberNum) {
		// Redraws on first load, or when isNeedUpdateItem reports that the changed member sits in
		// a visible slot. initItemContent first resets every slot to a placeholder, the add button
		// or hidden; names and icons are filled in below.
		if (isInit || isNeedUpdateItem()) {
			initItemContent(group.getMemberCount());
			// With no members or no slots, nothing more is drawn and the slots stay as
			// initItemContent left them.
			if (group == null || itemImageViewArray == null || groupMemberNum <= 0) {
				return;
			}

			List<GroupMember> groupMembers = group.getMembers();
			int showTotal;
			// showTotal equals the slot array length chosen in initItemContent.
			if (isDisscuss()) {
				showTotal = 4;
			} else {
				if (isGroupOwner) {
					showTotal = 4;
				} else {
					showTotal = 5;
				}
			}
			int sum = groupMemberNum;
			// sum is the number of slots to fill: the member count when there are fewer members
			// than slots, otherwise all slots. For example, a non-owner of a normal group with 3
			// members gets showTotal 5 and sum 3, filling slots 0–2; with 12 members sum is 5; an
			// owner with 12 gets 4, and slot 4 holds the add button.
			if (groupMemberNum >= showTotal) {
				sum = itemImageViewArray.length;
			}

			for (int i = 0; i < sum; i++) {
				ImageView icon = (ImageView) itemImageViewArray[i].findViewById(R.id.icon);
				TextView text = (TextView) itemImageViewArray[i].findViewById(R.id.text);

				// Slots are filled only when the loaded list has at least sum entries; a shorter
				// list leaves them as placeholders with the default icon and empty text.
				if (groupMembers != null && groupMembers.size() >= sum) {
					GroupMember groupMember = groupMembers.get(i);
					if (groupMember != null) {
						final String uid = groupMember.getUid();
						String screenName = groupMember.getName();
						String iconPath = groupMember.getIconPath();
						Contacts contacts = GlobalOrganizationManager.searchContactsByUid(groupMember.getUid());
						// A missing name or icon is taken from the organization contact and
						// written back into the member object. Without a contact, the member's
						// user name is shown and the icon path is left as it was.
						if (TextUtils.isEmpty(screenName) || TextUtils.isEmpty(iconPath)) {
							if (contacts != null) {
								screenName = contacts.getName();
								groupMember.setName(screenName);
								iconPath = contacts.getIconPath();
								groupMember.setIconPath(iconPath);
							} else {
								screenName = groupMember.getUserName();
							}
						}
						// Loads the icon asynchronously by uid into this slot's ImageView.
						LDAPControler.getInstance().asyncGetUserIcon(groupMember.getUid(), iconPath, icon);
						text.setText(screenName);
						// Captured so the click handler can fall back to the contact found while
						// drawing.
						final Contacts c = contacts;
						icon.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (LoginControler.checkIsElggLogin()) {
									Intent intent = new Intent(ScreenGroupDetail2.this, ScreenContactDetail.class);
									// CLEAR_TOP with SINGLE_TOP reuses a contact detail screen
									// already on the back stack instead of stacking another one.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									String loginUid = MyApp.userInfo.getUid();
									Contacts friendUser;
									// The contact is looked up again at tap time, from the
									// organization tree if it is loaded, else from the database.
									// If neither finds it, the contact from drawing time is passed
									// instead, and that may be null.
									if (MyApp.root_org != null) {
										friendUser = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, uid);
									} else {
										friendUser = DatabaseControler.getInstance().getContactsInfo(uid, loginUid);
									}
									if (friendUser == null) {
										intent.putExtra(FragmentContactDetail.CONTACT, c);
									} else {
										intent.putExtra(FragmentContactDetail.CONTACT, friendUser);
									}
									startActivity(intent);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 对itemList 初始化
	 * 
	 * @param groupMemberNum
	 */
	private void initItemContent(int groupMemberNum) {
		// A count of zero or less leaves the slots untouched.
		if (groupMemberNum > 0) {
			View item0 = findViewById(itemIdArray[0]);
			View item1 = findViewById(itemIdArray[1]);
			View item2 = findViewById(itemIdArray[2]);
			View item3 = findViewById(itemIdArray[3]);
			View item4 = findViewById(itemIdArray[4]);

			// The array length here must match showTotal in updateMemberInfo and temp in
			// isNeedUpdateItem; all three follow the same type and owner rule.
			if (group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
				itemImageViewArray = new View[] { item0, item1, item2, item3 };
			} else {
				if (isGroupOwner) {
					itemImageViewArray = new View[] { item0, item1, item2, item3 };
				} else {
					itemImageViewArray = new View[] { item0, item1, item2, item3, item4 };
				}
			}

			// All five slots are laid out even when the array holds four, so slot 4 can still
			// become the add button or be hidden.
			setItemContent(item0, 0, groupMemberNum);
			setItemContent(item1, 1, groupMemberNum);
			setItemContent(item2, 2, groupMemberNum);
			setItemContent(item3, 3, groupMemberNum);
			setItemContent(item4, 4, groupMemberNum);
		}
	}

	/**
	 * 设置item的内容
	 * 
	 * @param view
	 * @param index
	 * @param sum
	 */
	private void setItemContent(View view, int index, int sum) {
		// In discussion groups, anyone sees the add button right after the last member, or in slot
		// 4 once members fill the strip. For example, sum 2 gives members in 0–1, add in 2, and
		// 3–4 hidden; sum 7 gives members in 0–3 and add in 4.
		if (isDisscuss()) {
			if (index == sum) {
				showAddImage(view, index);
			} else if (index < sum) {
				if (index == 4) {
					showAddImage(view, index);
				} else {
					showMembers(view, index);
				}
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		} else {
			// In other groups only the owner gets an add button. For example, a non-owner with sum
			// 2 sees members in 0–1 with slots 2–4 hidden; an owner with sum 7 sees members in 0–3
			// and add in 4.
			if (index == sum) {
				if (isGroupOwner) {
					showAddImage(view, index);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			} else if (index < sum) {
				if (index == 4) {
					if (isGroupOwner) {
						showAddImage(view, index);
					} else {
						showMembers(view, index);
					}
				} else {
					showMembers(view, index);
				}

			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Placeholder look for a member slot: default icon and empty text, later replaced by
	 * updateMemberInfo. Taps on members are handled by the icon listener set there, not by the
	 * slot itself.
	 */
	private void showMembers(View view, int index) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		icon.setImageResource(MyApp.defaultIconResId);
		text.setText("");
		text.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		view.setClickable(false);
	}

	/**
	 * The add slot hides its text and opens the member picker through flag 9.
	 */
	private void showAddImage(View view, int index) {
		view.setVisibility(View.VISIBLE);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		icon.setImageResource(R.drawable.btn_add60_sel);
		text.setVisibility(View.INVISIBLE);
		view.setOnClickListener(new ItemClickListener(9));
	}

	/**
	 * 判断该群组是不是讨论组
	 * 
	 * @return
	 */
	private boolean isDisscuss() {
		return group.getGroupType() == Group.TYPE_DISCUSSIONGROUP ? true : false;
	}

	/**
	 * Returns true unless the member whose uid equals updateUid sits beyond the visible slot
	 * count. For example, a non-owner in a normal group has temp 5, so a match at position 3 gives
	 * true and at 7 gives false. With no match, or no member list, it returns true; null members
	 * are skipped but still counted.
	 */
	boolean isNeedUpdateItem() {
		int temp;
		if (group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
			temp = 4;
		} else {
			if (isGroupOwner) {
				temp = 4;
			} else {
				temp = 5;
			}
		}

		if (group.getMembers() != null) {
			int i = 0;
			for (GroupMember tempMemeber : group.getMembers()) {
				i++;
				if (tempMemeber != null) {
					if (tempMemeber.getUid().equals(updateUid)) {
						if (i <= temp) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * One listener class serves many views; the flag set at construction picks the action, and
	 * flag 0 does nothing.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int flag;

		public ItemClickListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (flag) {
			case 0:
				break;

			case 1:
				CommonGroupUtils.openGroupSpace(ScreenGroupDetail2.this, group);
				break;

			case 2:
				intent = new Intent(ScreenGroupDetail2.this, ScreenContactsMessageRecord.class);
				// imType 1 together with the group selects group chat records on the search
				// screen.
				intent.putExtra("imType", 1);
				intent.putExtra("group", group);
				startActivity(intent);
				break;
			case 3:
				// The progress dialog stays until onPostExecute dismisses it. A back press closes
				// it earlier but does not stop the task.
				showProDialog(getResources().getString(R.string.onload_please_wait));
				new AsyncTask<Object, Object, Integer>() {

					@Override
					protected Integer doInBackground(Object... params) {
						Integer integer;
						// Result 1 means success and -1 means failure. A missing group or user, an
						// empty response, an unparsed bundle or any BaseException all map to -1.
						if (group == null || MyApp.userInfo == null) {
							integer = -1;
						} else {
							try {
								String result = MyApp.getIelggControler().syneGetSyncMessage(IM.createSessionId(101, MyApp.userInfo.getUid(), group.getId()),
										0, 0, 0, 0, 7);
								if (TextUtils.isEmpty(result)) {
									integer = -1;
								} else {
									Bundle bundle = MyApp.getIelggResultHandle().analysisGetSyncMessage(result);
									if (bundle == null) {
										integer = -1;
									} else {
										boolean isSuccess = bundle.getBoolean("isSuccess", false);
										bundle.getBoolean("isAll", true);
										bundle.getLong("lastmid_tss", 0L);
										bundle.getLong("lastmid_tsc", 0L);
										List<IM> imArr = bundle.getParcelableArrayList("imList");
										// Messages are saved only when the list is non-empty and a
										// user is still logged in; isSuccess alone decides the
										// result, even when the list is empty.
										if (imArr != null && imArr.size() > 0 && MyApp.userInfo != null) {
											DatabaseControler.getInstance().saveIMListToDB(imArr, MyApp.userInfo.getUid(), 1, group.getId());
										}
										integer = isSuccess ? 1 : -1;
									}
								}
							} catch (BaseException e) {
								e.printStackTrace();
								integer = -1;
							}
						}
						return integer;
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						dismissDialog();
						boolean res = result == 1 ? true : false;

						if (res) {
							Toast.makeText(getApplicationContext(), R.string.download_seven_days_chat_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.download_seven_days_chat_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
				break;
			case 4:
				onBackPressed();
				break;

			case 5:
				intent = new Intent(ScreenGroupDetail2.this, ScreenGroupMembers.class);
				intent.putExtra("group", group);
				startActivity(intent);
				break;

			case 6:
				String dialogTitle = "";
				String dialogContent = "";
				// The owner is asked to dissolve the group and everyone else to leave it. The
				// confirm handler checks isGroupOwner again when it is pressed.
				if (isGroupOwner) {
					dialogTitle = getResources().getString(R.string.remove_group);
					dialogContent = getResources().getString(R.string.all_messages_are_deleted);
				} else {
					dialogTitle = getResources().getString(R.string.Group_leave);
					dialogContent = getResources().getString(R.string.message_not_be_received);
				}
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(ScreenGroupDetail2.this);
				customBuilder.setTitle(dialogTitle);
				customBuilder.setMessage(dialogContent);
				customBuilder.setPositiveButton(getResources().getString(R.string.determine), new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isGroupOwner) {
							removeGroup(group);
						} else {
							leaveGroup(group);
						}
					}
				});
				// Cancel only closes the dialog.
				customBuilder.setNegativeButton(getResources().getString(R.string.soft_update_cancel), new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				customBuilder.create();
				customBuilder.show();
				break;
			case 7:
				CommonGroupUtils.modifyGroupDetailInfo(ScreenGroupDetail2.this, group);
				break;
			case 8:
				intent = new Intent(ScreenGroupDetail2.this, ScreenGroupEdit.class);
				// modifyType 0 comes from the name row and 1 from the description row; the edit
				// screen receives the owner flag in both cases.
				intent.putExtra("isGroupOwner", isGroupOwner);
				intent.putExtra("modifyType", 0);
				intent.putExtra("group", group);
				startActivity(intent);
				break;
			case 9:
				inviteGroupMember();
				break;
			case 10:
				intent = new Intent(ScreenGroupDetail2.this, ScreenGroupEdit.class);
				intent.putExtra("modifyType", 1);
				intent.putExtra("group", group);
				intent.putExtra("isGroupOwner", isGroupOwner);
				startActivity(intent);
				break;
			case 11:
				// Result images come back through onActivityResult, which forwards them to this
				// same cropPhoto.
				if (cropPhoto == null) {
					cropPhoto = new CropPhoto(ScreenGroupDetail2.this);
				}
				cropPhoto.photoAndCrop();
			default:
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class GetGroupInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 1 carries a group. The codes 0 (request error), -1000 (not logged in) and
			// exception status codes just clear the fetch flag below. A null group in a what 1
			// message keeps the current group but still redraws.
			switch (msg.what) {
			case 1:
				Group newGroup = msg.getData().getParcelable("group");
				if (newGroup != null) {
					group = newGroup;
				}
				updateUI();
				break;

			default:
				break;
			}
			isGetMemeberNetRunning = false;
		}
	}

	/**
	 * Static so that any caller can pass its own handler. It sends what 1 with "group" in the
	 * bundle on success, 0 on a request error, the exception's status code when parsing throws,
	 * and -1000 when not logged in; a null handler drops the result.
	 */
	public static void getGroupDetailInfo(final String gid, final Handler handler) {
		if (LoginControler.checkIsElggLogin()) {
			final String loginUid = MyApp.userInfo.getUid();
			MyApp.getIelggControler().asyncGetGroupInfo(gid, MyApp.userInfo.getAuthToken(), new RequestListener() {

				@Override
				public void onError(BaseException e) {
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onComplete(String response) {
					try {
						Group group = MyApp.getIelggResultHandle().analysisGetGroupInfo(response, gid);
						if (group != null) {
							// The group is saved to the database first, then LDAP details for its
							// members are fetched and saved, then the members are re-read. The
							// returned group therefore carries the enriched database rows.
							DatabaseControler.getInstance().saveGroupAndMembers(group, loginUid);
							// 从LDAP中获取群成员的详细信息（头像）
							LDAPControler.getInvisibleUserInfoAndSave(group.getMembers());
							List<GroupMember> groupMembers = DatabaseControler.getInstance().getGroupMembers(null, group.getId(), loginUid);
							group.setMembers(groupMembers);
						}

						Message message = new Message();
						Bundle bundle = new Bundle();
						// If parsing returns null, the message is still what 1 with a null group,
						// and the handler keeps its current group.
						bundle.putParcelable("group", group);
						message.setData(bundle);
						message.what = 1;
						if (handler != null) {
							handler.sendMessage(message);
						}
					} catch (BaseException e) {
						e.printStackTrace();
						if (handler != null) {
							handler.sendEmptyMessage(e.getStatusCode());
						}
					}
				}
			});
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(-1000);
			}
		}
	}

	private void updateUI() {
		// Passes false so the group just set by the handler is used rather than re-read from the
		// database.
		showGroupInfo(false);
		if (group != null) {
			updateMemberInfo(group.getMemberCount());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps the progress dialog from outliving its window; the receiver
		// registered by onRegist in onCreate is released here.
		dismissDialog();
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	public void onRegist() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "onReceive()");

				if (MyApp.ACTION_GROUP_DELETED.equals(action)) {
					String gid = intent.getStringExtra("gid");
					// Only a deletion of this group closes the screen.
					if (gid != null && group != null && gid.equals(group.getId())) {
						finish(); // 当退出或者群被删除时release
					}
				} else if (MyApp.ACTION_UPDATE_GROUP_LIST.equals(action)) {
					updateUid = intent.getStringExtra("gid");
					if (group != null && group.getId() != null && TextUtils.equals(updateUid, group.getId())) {
						// Full reload: re-reads the group from the database, then reloads members,
						// which may trigger a network fetch.
						showGroupInfo(true);
						getGroupMembers();
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_GROUP_DELETED);
		filter.addAction(MyApp.ACTION_UPDATE_GROUP_LIST);
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 处理activitiResult返回事件 主要是头像裁剪结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null cropPhoto means no crop was started from this screen, so the result is ignored.
		if (cropPhoto != null) {
			cropPhoto.onActivityResult(requestCode, resultCode, data, new CropPhoto.ResultCallback() {

				@Override
				public void handleResult(final Bitmap bitmap) {
					if (bitmap != null) {
						if (group != null) {
							// The cropped bitmap is shown at once with corner radius 2, before the
							// upload finishes.
							groupIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2));
							String folderPath = FileUtils.getTemporaryFolderPath();
							String filePath = folderPath + temporaryPhotoName;
							// Saved compressed to the temporary folder under the fixed name, then
							// uploaded for this group id.
							final File file = FileUtils.saveCompressBitmapToSD(bitmap, filePath);
							uploadGroupIcon(file, group.getId());
						}
					}
				}
			});
		}
	}

	/**
	 * Reports through handleUploadGroupAvator: 1 on success, 0 when the server declines or the
	 * group is null, -1000 when not logged in, or the exception's status code.
	 */
	private void uploadGroupIcon(final File file, final String guid) {
		if (LoginControler.checkIsElggLogin()) {
			final String authToken = MyApp.userInfo.getAuthToken();
			if (group != null) {
				MyApp.getIelggControler().asyncUploadGroupAvator(guid, authToken, file, new RequestListener() {

					@Override
					public void onError(BaseException e) {
						handleUploadGroupAvator(e.getStatusCode());
					}

					@Override
					public void onComplete(String response) {
						try {
							if (MyApp.getIelggResultHandle().analysisUploadGroupAvator(response)) {
								handleUploadGroupAvator(1);
							} else {
								handleUploadGroupAvator(0);
							}
						} catch (BaseException e) {
							e.printStackTrace();
							handleUploadGroupAvator(e.getStatusCode());
						}
					}
				});
			} else {
				handleUploadGroupAvator(0);
			}
		} else {
			handleUploadGroupAvator(-1000);
		}
	}

	/**
	 * 上传群图标结果处理
	 * 
	 * @param what
	 */
	private void handleUploadGroupAvator(int what) {
		CommonToast commontoast;
		// Any code other than 1 and -1000 is shown as a failure.
		switch (what) {
		case 1:
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_success), getResources().getString(R.string.Avatar_replacement_success));
			commontoast.show();
			break;
		case -1000:
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.please_login));
			commontoast.show();
			break;
		default:
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_fail), getResources().getString(R.string.Avatar_replacement_fail));
			commontoast.show();
			break;
		}
	}

	// ------------------- 群操作相关函数 ---------------------

	/**
	 * 退群
	 * 
	 * @param group
	 */
	private void leaveGroup(final Group group) {
		// Uses the same result codes as the upload; gid is captured before the request so the
		// result handler gets it even though the callback runs later.
		if (LoginControler.checkIsElggLogin()) {
			final String authToken = MyApp.userInfo.getAuthToken();
			if (group != null) {
				final String gid = group.getId();
				MyApp.getIelggControler().asyncLeaveGroup(group.getId(), authToken, new RequestListener() {

					@Override
					public void onError(BaseException e) {
						handleLeaveGroupResult(e.getStatusCode(), gid);
					}

					@Override
					public void onComplete(String response) {
						try {
							if (MyApp.getIelggResultHandle().analysisLeaveGroup(response)) {
								handleLeaveGroupResult(1, gid);
							} else {
								handleLeaveGroupResult(0, gid);
							}
						} catch (BaseException e) {
							e.printStackTrace();
							handleLeaveGroupResult(e.getStatusCode(), gid);
						}
					}
				});
			} else {
				handleLeaveGroupResult(0, null);
			}
		} else {
			handleLeaveGroupResult(-1000, null);
		}
	}

	/**
	 * On success, it clears stored info for gid, cancels IM notifications and broadcasts
	 * ACTION_UPDATE_IM_TAG so the message list refreshes. The screen itself is not finished here;
	 * it closes if an ACTION_GROUP_DELETED broadcast for this gid arrives.
	 */
	private void handleLeaveGroupResult(int resultCode, String gid) {
		CommonToast commontoast;
		switch (resultCode) {
		case -1000:
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.please_login));
			commontoast.show();
			break;
		case 1:
			if (gid != null) {
				NotifyMessageManager.deleteGroupInfo(gid);
			}
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_success), getResources().getString(R.string.Quit_group_success));
			commontoast.show();

			// 取消当前退出群的所有IM类型的通知
			GlobalNotificationControler.getInstance().cancelIMNotification();
			// 更新消息列表
			sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
			break;
		default:
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_fail), getResources().getString(R.string.Quit_group_fail));
			commontoast.show();
			break;
		}
	}

	/**
	 * 移除群
	 * 
	 * @param group
	 */
	private void removeGroup(final Group group) {
		// Mirrors leaveGroup but sends asyncRemoveGroup, with the same result codes.
		if (LoginControler.checkIsElggLogin()) {
			final String authToken = MyApp.userInfo.getAuthToken();
			if (group != null) {
				final String gid = group.getId();
				MyApp.getIelggControler().asyncRemoveGroup(gid, authToken, new RequestListener() {

					@Override
					public void onError(BaseException e) {
						handleRemoveGroupResult(e.getStatusCode(), gid);
					}

					@Override
					public void onComplete(String response) {
						try {
							if (MyApp.getIelggResultHandle().analysisLeaveGroup(response)) {
								handleRemoveGroupResult(1, gid);
							} else {
								handleRemoveGroupResult(0, gid);
							}
						} catch (BaseException e) {
							e.printStackTrace();
							handleRemoveGroupResult(e.getStatusCode(), gid);
						}
					}
				});
			} else {
				handleRemoveGroupResult(0, null);
			}
		} else {
			handleRemoveGroupResult(-1000, null);
		}
	}

	/**
	 * Same handling as handleLeaveGroupResult, but with the dissolution messages.
	 */
	private void handleRemoveGroupResult(int resultCode, String gid) {
		CommonToast commontoast;
		switch (resultCode) {
		case -1000:
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.please_login));
			commontoast.show();
			break;
		case 1:
			if (gid != null) {
				NotifyMessageManager.deleteGroupInfo(gid);
			}
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_success), getResources().getString(R.string.Group_dissolution_success));
			commontoast.show();

			// 取消当前退出群的所有IM类型的通知
			GlobalNotificationControler.getInstance().cancelIMNotification();
			// 更新消息列表
			sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
			break;
		default:
			commontoast = new CommonToast(ScreenGroupDetail2.this, getResources().getDrawable(R.drawable.toasticon_fail), getResources().getString(R.string.Group_dissolution_fail));
			commontoast.show();
			break;
		}
	}

	private void showProDialog(String text) {
		// Each call replaces myPD. The dialog can be cancelled with the back key but not by
		// touching outside it.
		myPD = new ProgressDialog(this);
		myPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myPD.setCanceledOnTouchOutside(false);
		myPD.setCancelable(true);
		myPD.setMessage(text + "");
		myPD.show();
	}

	private void dismissDialog() {
		if (myPD != null) {
			myPD.dismiss();
			// Clearing the field is how onBackPressed and onDestroy know that no dialog is
			// showing.
			myPD = null;
		}
	}

	private void inviteGroupMember() {
		Intent intent = new Intent(ScreenGroupDetail2.this, ScreenGroupMemberPicker.class);
		intent.putExtra("group", group);
		// selectedType 0 is passed along with the group to the picker.
		intent.putExtra("selectedType", 0);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// The first back press while the progress dialog shows only closes the dialog; a later
		// press leaves the screen.
		if (myPD != null) {
			dismissDialog();
		} else {
			super.onBackPressed();
			finish();
		}
	}
}
