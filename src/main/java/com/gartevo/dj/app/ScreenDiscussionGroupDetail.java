/*
 * Shows the detail screen for one group passed in as the "group" intent extra: a title with the
 * member count, up to five member slots, pin and do-not-disturb switches, shortcut rows, and a
 * button that dissolves the group for its owner or leaves it for anyone else. On creation the
 * group is reloaded from the local database, then its members are read on a background executor.
 * If no stored list comes back, or its size differs from the group's member count,
 * getGroupDetailInfo fetches the group from the network, and GetGroupInfoHandler redraws through
 * updateUI on the main thread. A broadcast receiver, registered in init and unregistered in
 * onDestroy, closes the screen when this group is deleted and reloads it on a group-list update
 * carrying its id. The myPD field, used by the seven-day download, makes back dismiss the spinner
 * before leaving the screen.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.group.CommonGroupUtils;
import com.gartevo.dj.app.group.CommonGroupUtils.CallBack;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.gartevo.dj.utils.view.CommonToast;
import com.kyleduo.switchbutton.SwitchButton;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.utils.net.RequestListener;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ScreenDiscussionGroupDetail extends BaseActivity {

	/**
	 * Set true in initData and never cleared in this class; updateMemberInfo tests it before
	 * isNeedUpdateItem, so while it is true every member refresh redraws the slots.
	 */
	private boolean isInit = false;
	private Group group;
	private ImageButton back;
	private Button button;
	private TextView title;
	private TextView groupName;
	private RelativeLayout groupMemeberLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout relativeScrollView;
	private RelativeLayout relativeSetPriority;
	private RelativeLayout relativeSetUndisturb;
	private RelativeLayout RelativeLayoutGroupName;
	private View llUpgradeToGroup;
	private SwitchButton sbSetPriority;
	private SwitchButton sbSetUndisturb;
	private RelativeLayout contactFragment;
	/**
	 * Slots that updateMemberInfo fills with member names and icons: four entries when slot five
	 * may become the add button, five for a non-owner of a non-discussion group. It stays null
	 * until initItemContent runs with a positive member count.
	 */
	private View[] itemImageViewArray = null;
	private LatestContactObject latestobject;

	private float x1 = 0;
	private float y1 = 0;

	private float x2 = 10;
	private float y2 = 10;

	/**
	 * View ids of the five member slots in display order; position i here matches the index
	 * argument of setItemContent.
	 */
	private int itemIdArray[] = { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5 };

	/**
	 * Computed by checkIsGroupOwner; it picks the button text, the dissolve-or-leave dialog and
	 * how many slots show members.
	 */
	private boolean isGroupOwner;// 是否为群主
	private BroadcastReceiver broadcastReceiver;

	private ProgressDialog myPD = null;
	private ScrollView allScrollView;
	/**
	 * Created with the activity on the main thread, so its handleMessage runs there even when
	 * getGroupDetailInfo's listener posts from another thread.
	 */
	private Handler handler = new GetGroupInfoHandler();
	private View groupNotice;// 群公告
	private View groupFiles;// 群文件
	private View groupMassage;// 搜群消息
	private View downLoadMeaasge;// 下载7天消息
	/**
	 * Holds the "gid" extra of the last ACTION_UPDATE_GROUP_LIST broadcast; isNeedUpdateItem
	 * compares member uids against this value.
	 */
	private String updateUid = "";
	private static final String TAG = ScreenGroupCreate.class.getCanonicalName();
	/**
	 * 是否有正在请求成员详细信息的网络请求还没返回
	 */
	private boolean isGetMemeberNetRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_discussion_group_detail);
		// init must run first, since the listeners read the views it finds and the group it loads.
		init();
		initListener();
	}

	private void initData() {
		// May be null when the extra is missing; showGroupInfo and getGroupMembers then skip their
		// work.
		group = this.getIntent().getParcelableExtra("group");
		isInit = true;
	}

	@SuppressLint("NewApi")
	private void init() {
		initData();

		// Paired with unregisterReceiver in onDestroy; onReceive runs on the main thread, so it
		// cannot interleave with the rest of init.
		onRegist();
		groupMemeberLayout = (RelativeLayout) findViewById(R.id.group_member_l);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		relativeScrollView = (RelativeLayout) findViewById(R.id.rl_scroll_view);
		relativeSetPriority = (RelativeLayout) findViewById(R.id.rl_set_priority);
		relativeSetUndisturb = (RelativeLayout) findViewById(R.id.rl_set_undisturb);
		RelativeLayoutGroupName = (RelativeLayout) findViewById(R.id.rl_group_name);
		contactFragment = (RelativeLayout) findViewById(R.id.contact_fragment);
		back = (ImageButton) findViewById(R.id.back);
		button = (Button) findViewById(R.id.button);
		title = (TextView) findViewById(R.id.title);
		groupName = (TextView) findViewById(R.id.group_name);
		groupNotice = findViewById(R.id.group_notice);
		groupFiles = findViewById(R.id.group_files);
		groupMassage = findViewById(R.id.search_group_massage);
		downLoadMeaasge = findViewById(R.id.download_group_message);
		llUpgradeToGroup = findViewById(R.id.ll_upgrade_to_group);
		allScrollView = (ScrollView) findViewById(R.id.scroll_view);
		TextView groupN = (TextView) groupNotice.findViewById(R.id.text);
		TextView groupF = (TextView) groupFiles.findViewById(R.id.text);
		TextView groupM = (TextView) groupMassage.findViewById(R.id.text);
		TextView groupD = (TextView) downLoadMeaasge.findViewById(R.id.text);
		TextView tvUpgradeToGroup = (TextView) llUpgradeToGroup.findViewById(R.id.text);
		// 设置值
		groupN.setText(getResources().getString(R.string.group_announcement));
		groupF.setText(getResources().getString(R.string.group_file));
		groupM.setText(getResources().getString(R.string.message_search_message_record));
		groupD.setText(getResources().getString(R.string.message_download_message_record));
		tvUpgradeToGroup.setText(getResources().getString(R.string.group_upgrade));
		sbSetUndisturb = (SwitchButton) findViewById(R.id.sb_set_undisturb);
		sbSetPriority = (SwitchButton) findViewById(R.id.sb_set_priority);
		// Runs after button and title are found, because it sets their text; it swaps in the
		// database copy of the group, so getGroupMembers and the lookups below use that copy's id.
		showGroupInfo(true);
		getGroupMembers();

		// setOverScrollMode is available from API level 9.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			allScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		if (group != null) {
			// The user's latest-chat row decides the pin switch, with istop 1 meaning pinned.
			// These switches are set before initListener attaches their listeners, so the starting
			// states do not write anything back.
			latestobject = DatabaseControler.getInstance().selectLatestChatByCid(group.getId(),
					MyApp.userInfo.getUid());
			if (latestobject != null && latestobject.getIstop() == 1) {
				sbSetPriority.setChecked(true);
			}
			if (ConfigControler.getInstance().getUnDisturb(group.getId())) {
				sbSetUndisturb.setChecked(true);
			}
		}

	}

	private void initListener() {

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Predefined groups get a greyed-out button with no click listener, so they can be neither
		// dissolved nor left from here.
		if (group.getGroupType() == Group.TYPE_PREDEFINE_GROUP) {
			button.setClickable(false);
			button.setBackgroundColor(getResources().getColor(R.color.disable_group_btn));
			button.setTextColor(getResources().getColor(R.color.disable_group_text));
		} else {
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String title;
					String content;
					// The owner's dialog confirms a dissolve (removeGroup); anyone else's confirms
					// leaving (leaveGroup). Both run the request only on the positive button.
					if (isGroupOwner) {
						title = getResources().getString(R.string.diss_remove_diss);
						content = getResources().getString(R.string.diss_remove_diss_and_delete);
					} else {
						title = getResources().getString(R.string.Leave_discussion_group);
						content = getResources().getString(R.string.Leave_discussion_group_and_no_recevice);
					}
					AlertDialog.Builder builder = new Builder(ScreenDiscussionGroupDetail.this);
					builder.setTitle(title);
					builder.setMessage(content);
					builder.setPositiveButton(getResources().getString(R.string.determine),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (isGroupOwner) {
										removeGroup(group);
									} else {
										leaveGroup(group);
									}
								}
							});
					builder.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					builder.create();
					builder.show();
				}
			});
		}

		groupMemeberLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(ScreenDiscussionGroupDetail.this, ScreenGroupMembers.class);
				intent2.putExtra("group", group);
				startActivity(intent2);
			}
		});

		// 群名称
		RelativeLayoutGroupName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String masterUid = "";

				// Keeps the last member whose type is 1. If there is none, masterUid stays empty,
				// the equality below fails for any logged-in uid, and the edit screen never opens.
				for (GroupMember member : group.getMembers()) {
					if (member.getType() == 1) {
						masterUid = member.getUid();
					}
				}

				// 只有群聊的管理员才有修改权限，和群主区别开
				if (MyApp.userInfo.getUid() != null && masterUid.equals(MyApp.userInfo.getUid())) {
					Intent intent = new Intent(ScreenDiscussionGroupDetail.this, ScreenGroupEdit.class);
					intent.putExtra("isGroupOwner", isGroupOwner);
					intent.putExtra("modifyType", 0);
					intent.putExtra("group", group);
					startActivityForResult(intent, 10);
				}
			}
		});
		groupMassage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 搜群消息
				Intent intent = new Intent(ScreenDiscussionGroupDetail.this, ScreenContactsMessageRecord.class);
				intent.putExtra("imType", 1);
				intent.putExtra("group", group);
				startActivity(intent);
			}
		});
		// Each flag selects a branch of ItemClickListener.onClick; a view keeps only its latest
		// click listener, so groupMassage ends up with the one set here.
		groupNotice.setOnClickListener(new ItemClickListener(0));
		groupFiles.setOnClickListener(new ItemClickListener(1));
		groupMassage.setOnClickListener(new ItemClickListener(2));
		downLoadMeaasge.setOnClickListener(new ItemClickListener(3));
		llUpgradeToGroup.setOnClickListener(new ItemClickListener(4));

		sbSetPriority.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Pinning needs a latest-chat row for this group and user. Without one, turning
				// the switch on shows a failure toast and resets it to off; that reset calls this
				// listener again with isChecked false, which does nothing in this branch.
				if (DatabaseControler.getInstance().selectIsLatestChatExistByCid(group.getId(),
						MyApp.userInfo.getUid())) {
					long change;
					if (isChecked) {
						change = 1;
					} else {
						change = 0;
					}

					// Writes only when the new state differs from the cached row, so the cache and
					// the database stay in step; if latestobject was not loaded in init, nothing
					// is written.
					if (latestobject != null && latestobject.getIstop() != change) {
						latestobject.setIstop(change);
						DatabaseControler.getInstance().updateTopOrUntopLatestChat(group.getId(),
								MyApp.userInfo.getUid(), change);
					}
				} else {
					if (isChecked) {
						CommonToast toast = new CommonToast(ScreenDiscussionGroupDetail.this,
								getResources().getDrawable(R.drawable.toasticon_fail),
								getResources().getString(R.string.Top_failure_no_chat_information));
						toast.show();
						buttonView.setChecked(false);
					}
				}
			}
		});

		sbSetUndisturb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved under the group id on every toggle, with no check that a chat exists.
				ConfigControler.getInstance().setUnDisturb(group.getId(), isChecked);
			}
		});
	}

	protected OnClickListener clickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	/**
	 * 根据成员数来设置显示
	 * 
	 * @param groupMemberNum
	 */
	private void initItemContent(int groupMemberNum) {
		// A count of zero or less leaves the slots as the layout defines them and leaves
		// itemImageViewArray unchanged, which is null on the first pass.
		if (groupMemberNum > 0) {
			View item_1 = findViewById(itemIdArray[0]);
			View item_2 = findViewById(itemIdArray[1]);
			View item_3 = findViewById(itemIdArray[2]);
			View item_4 = findViewById(itemIdArray[3]);
			View item_5 = findViewById(itemIdArray[4]);

			// The array holds only the slots that can show members: four when slot five may become
			// the add button (any discussion group, or an owner of another group) and five for a
			// non-owner. Slot five still passes through setItemContent below.
			if (group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
				itemImageViewArray = new View[] { item_1, item_2, item_3, item_4 };
			} else if (isGroupOwner) {
				itemImageViewArray = new View[] { item_1, item_2, item_3, item_4 };
			} else {
				itemImageViewArray = new View[] { item_1, item_2, item_3, item_4, item_5 };
			}

			setItemContent(item_1, 0, groupMemberNum);
			setItemContent(item_2, 1, groupMemberNum);
			setItemContent(item_3, 2, groupMemberNum);
			setItemContent(item_4, 3, groupMemberNum);
			setItemContent(item_5, 4, groupMemberNum);
		}
	}

	private boolean isDisscuss() {
		return group.getGroupType() == Group.TYPE_DISCUSSIONGROUP;
	}

	private void showAddImage(View view, int index) {
		view.setVisibility(View.VISIBLE);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);

		// INVISIBLE rather than GONE keeps the label's space, so the add icon lines up with the
		// member icons.
		icon.setImageResource(R.drawable.btn_add60_sel);
		text.setVisibility(View.INVISIBLE);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteGroupMember();
			}
		});
	}

	private void showMembers(View view, int index) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView text = (TextView) view.findViewById(R.id.text);
		// Shows a placeholder icon and an empty label; updateMemberInfo later writes the real name
		// and starts the icon load. The slot container is made unclickable, and member clicks go
		// to the icon listener set in updateMemberInfo.
		icon.setImageResource(MyApp.defaultIconResId);
		text.setText("");
		text.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		view.setClickable(false);
	}

	/**
	 * Fills slot index for a group with sum members. Discussion group (type 3): index below sum
	 * shows a member, except slot 4, which becomes the add button; index equal to sum shows the
	 * add button; anything above is hidden. For example, 2 members give member, member, add,
	 * hidden, hidden, and 9 members give four members then add. Other groups behave the same,
	 * except only the owner gets the add button; a non-owner's slot at index equal to sum is
	 * hidden.
	 */
	private void setItemContent(View view, int index, int sum) {
		if (isDisscuss()) {
			// 讨论组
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
			// 非讨论组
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

	public void onRegist() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				String action = i.getAction();
				Log.d("groupMember", "onReceive()");
				if (MyApp.ACTION_GROUP_DELETED.equals(action)) {
					// 收到删除群的广播，退出本页面，
					String gid = i.getStringExtra("gid");
					// Closes only when the deleted id matches this group; broadcasts for other
					// groups are ignored.
					if (gid != null && group != null && gid.equals(group.getId())) {
						ScreenDiscussionGroupDetail.this.finish();
					}
				} else if (MyApp.ACTION_UPDATE_GROUP_LIST.equals(action)) {
					updateUid = i.getStringExtra("gid");
					// TextUtils.equals accepts a null extra. On a match the group is reread from
					// the database and its members are reloaded, the same sequence init uses.
					if (group != null && group.getId() != null && TextUtils.equals(updateUid, group.getId())) {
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

	private void showGroupInfo(boolean reGetGroup) {
		// Without a login or a group, isGroupOwner keeps its previous value, which is false on the
		// first call. With reGetGroup false (from updateUI), the group just received from the
		// network is kept rather than replaced by the database row.
		if (group != null && LoginControler.checkIsElggLogin()) {
			if (reGetGroup) {
				Group tempGroup = DatabaseControler.getInstance().getGroup(group.getId(), MyApp.userInfo.getUid());
				if (tempGroup != null) {
					group = tempGroup;
				}
			}
			isGroupOwner = checkIsGroupOwner(group);
		}
		// Four labels: dissolve discussion, dissolve group, leave discussion, leave group, chosen
		// by ownership and group type.
		if (isGroupOwner) {
			if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
				button.setText(getResources().getString(R.string.diss_remove_diss));
			} else {
				button.setText(getResources().getString(R.string.dissolve_group_xml));
			}

		} else {
			if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
				button.setText(getResources().getString(R.string.diss_leave_diss));
			} else {
				button.setText(getResources().getString(R.string.group_leave_group));
			}
		}
		int memberCount = 0;
		if (group != null) {
			if (groupName != null) {
				groupName.setText(group.getName());
			}
			memberCount = group.getMemberCount();
		}
		// The count is shown only when positive; for example, 12 members give the detail title
		// followed by "(12)".
		if (memberCount > 0) {
			title.setText(getResources().getString(R.string.group_detail_info) + "(" + memberCount + ")");
		} else {
			title.setText(getResources().getString(R.string.group_detail_info));
		}

	}

	/**
	 * 只有在前X个成员有改变的情况下才需要更新界面，否则只请求详细数据并改存数据库，不改界面
	 * 
	 * @return 是否需要更新界面
	 */
	boolean isNeedUpdateItem() {
		// temp is the number of slots that can show members: 4 when slot five may hold the add
		// button, otherwise 5.
		int temp;
		if (isDisscuss()) {
			temp = 4;
		} else {
			if (isGroupOwner) {
				temp = 4;
			} else {
				temp = 5;
			}
		}
		int i = 0;
		if (group.getMembers() != null) {
			// i is the 1-based position of each member. A uid match past the visible slots returns
			// false; for example, with temp 4, a match at position 6 gives false and a match at
			// position 3 gives true. No match, or no member list, gives true.
			for (GroupMember tempMemeber : group.getMembers()) {
				i++;
				if (tempMemeber != null && tempMemeber.getUid().equals(updateUid)) {
					if (i > temp) {
						return false;
					} else {
						return true;
					}
				}
			}
			return true;
		} else {
			return true;
		}
	}

	private void updateMemberInfo(int groupMemberNum) {
		if (isInit || isNeedUpdateItem()) {
			// Lays out the slots from group.getMemberCount(); both callers pass that same value as
			// groupMemberNum.
			initItemContent(group.getMemberCount());
			if (group != null && itemImageViewArray != null && groupMemberNum > 0) {
				List<GroupMember> groupMembers = group.getMembers();
				int showTotal;
				if (isDisscuss()) {
					showTotal = 4;
				} else {
					if (isGroupOwner) {
						showTotal = 4;
					} else {
						showTotal = 5;
					}
				}
				int sum;
				// When groupMemberNum is at least showTotal, the array length equals showTotal (4,
				// 4 or 5), so sum is the smaller of the two. An owner of a 9-member group fills 4
				// slots; a non-owner of a 3-member group fills 3.
				if (groupMemberNum < showTotal) {
					sum = groupMemberNum;
				} else {
					sum = itemImageViewArray.length;
				}

				for (int i = 0; i < sum; i++) {
					final ImageView icon = (ImageView) itemImageViewArray[i].findViewById(R.id.icon);
					TextView text = (TextView) itemImageViewArray[i].findViewById(R.id.text);
					// Slots are filled only when the member list holds at least sum entries;
					// otherwise they keep the placeholders set by showMembers.
					if (groupMembers != null && groupMembers.size() >= sum) {
						GroupMember groupMember = groupMembers.get(i);
						if (groupMember != null) {
							final String uid = groupMember.getUid();
							String screenName = groupMember.getName();

							String iconPath = groupMember.getIconPath();

							Contacts contacts = GlobalOrganizationManager.searchContactsByUid(groupMember.getUid());
							// A missing name or icon path is taken from the organization contact
							// and written back into the member object. With no contact, only the
							// name falls back to the user name and the icon path stays as it was.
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

							// Starts an asynchronous icon load into this slot's ImageView.
							LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath, icon);
							text.setText(screenName);

							final Contacts listen_contacts = contacts;
							// The contact is looked up at click time, from the organization tree
							// when root_org is loaded or else from the database. If both miss, the
							// contact found at bind time is sent, and it may be null.
							icon.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (LoginControler.checkIsElggLogin()) {

										Intent intent = new Intent(ScreenDiscussionGroupDetail.this,
												ScreenContactDetail.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

										String loginUid = MyApp.userInfo.getUid();
										Contacts friendUser = null;

										if (MyApp.root_org != null) {
											friendUser = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org,
													uid);
										} else {
											friendUser = DatabaseControler.getInstance().getContactsInfo(uid,
													loginUid);
										}

										if (friendUser == null) {
											intent.putExtra(FragmentContactDetail.CONTACT, listen_contacts);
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
		
	}

	private void getGroupMembers() {
		if (group != null && LoginControler.checkIsElggLogin()) {
			final String loginUid = MyApp.userInfo.getUid();
			@SuppressLint("StaticFieldLeak")
			AsyncTask<Object, Object, List<GroupMember>> asyncTask = new AsyncTask<Object, Object, List<GroupMember>>() {
				@Override
				protected List<GroupMember> doInBackground(Object... objs) {
					Log.d("groupMember", "doInBackground");
					// Reads the stored members off the main thread; onPostExecute then runs on the
					// main thread, so the view updates below are made there.
					return DatabaseControler.getInstance().getGroupMembers(null, group.getId(),
							loginUid);
				}

				@Override
				protected void onPostExecute(List<GroupMember> result) {
					if (result != null) {
						Log.d("groupMember", "startSetMembers");
						group.setMembers(result);
						// Redraws directly only when the stored list size equals the group's
						// member count. For example, a count of 8 with 6 stored rows goes to the
						// network instead, and its result arrives through handler.
						if (group.getMemberCount() == result.size()) {
							Log.d("groupMember", "updateMemberInfo");
							updateMemberInfo(group.getMemberCount());// 数据库中的成员数与群组成员统计一致时，直接刷新界面
						} else {
							Log.d("groupMember", "isGetMemberNetRunning,getGroupDetailInfo");
							// The flag keeps a second request from starting while one is pending,
							// for example when an update broadcast arrives during a fetch.
							if (!isGetMemeberNetRunning) {
								isGetMemeberNetRunning = true;
								getGroupDetailInfo(group.getId(), handler);
							}
						}
					} else {
						Log.v("group", "result==null,getGroupDetailInfo");
						if (!isGetMemeberNetRunning) {
							isGetMemeberNetRunning = true;
							getGroupDetailInfo(group.getId(), handler);
						}
					}
				}
			};
			asyncTask.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		}
	}

	/**
	 * 邀请群成员
	 * 
	 */
	private void inviteGroupMember() {
		Intent intent = new Intent(this, ScreenGroupMemberPicker.class);
		intent.putExtra("group", group);
		startActivity(intent);
	}

	/**
	 * 昵称，组名修改
	 * 
	 * @param group
	 */
	private void modifyGroupDetailInfo(Group group) {
		Intent intent = new Intent(this, ScreenGroupDetailModify.class);
		intent.putExtra("currentType", 0);
		intent.putExtra("group", group);
		startActivity(intent);
	}

	/**
	 * 离开群
	 * 
	 */
	private void leaveGroup(final Group group) {
		if (LoginControler.checkIsElggLogin()) {
			final String authToken = MyApp.userInfo.getAuthToken();
			if (group != null) {
				final String gid = group.getId();
				// Results are routed through handleLeaveGroupResult codes: 1 for success, 0 for a
				// negative parse or a null group, -1000 for no login, and a server status code
				// from an exception otherwise.
				MyApp.getIelggControler().asyncLeaveGroup(group.getId(), authToken, new RequestListener() {
					@Override
					public void onError(BaseException exception) {
						handleLeaveGroupResult(exception.getStatusCode(), gid);
					}

					@Override
					public void onComplete(String result) {
						try {
							if (MyApp.getIelggResultHandle().analysisLeaveGroup(result)) {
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

	private void handleLeaveGroupResult(int WHAT_STATE, String gid) {
		// Only 1 and -1000 have cases; 0 and every status code show the failure toast.
		switch (WHAT_STATE) {
		case -1000:
			CommonToast toast = new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn),
					getResources().getString(R.string.please_login));
			toast.show();
			break;
		case 1:
			if (gid != null) {
				// This screen stays open here; it closes only through the ACTION_GROUP_DELETED
				// receiver registered in onRegist. ACTION_UPDATE_IM_TAG is broadcast so other
				// screens can refresh.
				NotifyMessageManager.deleteGroupInfo(gid);
			}

			CommonToast commonToast = new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_success),
					getResources().getString(R.string.Quit_discussion_group_success));
			commonToast.show();

			GlobalNotificationControler.getInstance().cancelIMNotification();

			Intent intent = new Intent(MyApp.ACTION_UPDATE_IM_TAG);
			sendBroadcast(intent);
			break;
		default:
			CommonToast commonToast1 = new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_fail),
					getResources().getString(R.string.Quit_discussion_group_faile));
			commonToast1.show();
			break;
		}
	}

	/**
	 * 解散群
	 * 
	 */
	private void removeGroup(Group group) {
		if (LoginControler.checkIsElggLogin()) {
			final String authToken = MyApp.userInfo.getAuthToken();
			if (group != null) {
				final String gid = group.getId();
				// Uses the same result-code scheme as leaveGroup, handled by
				// handleRemoveGroupResult.
				MyApp.getIelggControler().asyncRemoveGroup(gid, authToken, new RequestListener() {
					@Override
					public void onError(BaseException exception) {
						handleRemoveGroupResult(exception.getStatusCode(), gid);
					}

					@Override
					public void onComplete(String result) {
						try {
							if (MyApp.getIelggResultHandle().analysisLeaveGroup(result)) {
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

	private void handleRemoveGroupResult(int WHAT_STATE, String gid) {
		// Same mapping as handleLeaveGroupResult: 1 for success, -1000 for no login, and
		// everything else shows failure.
		switch (WHAT_STATE) {
		case -1000:
			CommonToast toast = new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), "请先登录");
			toast.show();
			break;
		case 1:
			if (gid != null) {
				NotifyMessageManager.deleteGroupInfo(gid);
			}

			CommonToast commonToast = new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_success),
					"解散讨论组成功");
			commonToast.show();

			GlobalNotificationControler.getInstance().cancelIMNotification();
			Intent intent = new Intent(MyApp.ACTION_UPDATE_IM_TAG);
			sendBroadcast(intent);
			break;
		default:
			CommonToast commonToast1 = new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_fail),
					"解散讨论组失败");
			commonToast1.show();
			break;
		}
	}

	/**
	 * 获取群组详细
	 * 
	 * @param gid
	 * @param handler
	 */
	public static void getGroupDetailInfo(final String gid, final Handler handler) {
		if (LoginControler.checkIsElggLogin()) {
			final String loginUid = MyApp.userInfo.getUid();
			MyApp.getIelggControler().asyncGetGroupInfo(gid, MyApp.userInfo.getAuthToken(), new RequestListener() {
				@Override
				public void onError(BaseException exception) {
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onComplete(String result) {
					try {
						Group group = MyApp.getIelggResultHandle().analysisGetGroupInfo(result, gid);

						if (group != null) {
							// Saves the group and its members, fills missing user info, then
							// rereads the members from the database, so the returned group carries
							// the stored member rows.
							DatabaseControler.getInstance().saveGroupAndMembers(group, loginUid);

							LDAPControler.getInvisibleUserInfoAndSave(group.getMembers());

							List<GroupMember> groupMembers = DatabaseControler.getInstance().getGroupMembers(null,
									group.getId(), loginUid);
							group.setMembers(groupMembers);
						}

						Message message = new Message();
						Bundle bundle = new Bundle();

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

	/**
	 * 检测是否为群主
	 * 
	 * @param group
	 * @return
	 */
	private boolean checkIsGroupOwner(Group group) {
		if (group != null && LoginControler.checkIsElggLogin()) {
			// Ownership is decided by comparing the owner name with the logged-in user's name, not
			// by uid; a null owner name means not the owner.
			String ownerName = group.getOwnerName();
			if (ownerName != null) {
				if (ownerName.equals(MyApp.userInfo.getName())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@SuppressLint("HandlerLeak")
	private class GetGroupInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A null group in the bundle keeps the current group, and the screen is still
				// redrawn from it.
				Group group = msg.getData().getParcelable("group");
				if (group != null) {
					ScreenDiscussionGroupDetail.this.group = group;
				}
				updateUI();
				break;
			}
			// Cleared for every message, errors included, so a later getGroupMembers call can
			// request again.
			ScreenDiscussionGroupDetail.this.isGetMemeberNetRunning = false;
		}
	}

	private void updateUI() {
		// Passes false so the group just stored by the handler is not swapped back for the
		// database row.
		showGroupInfo(false);
		if (group != null) {
			updateMemberInfo(group.getMemberCount());
		}
	}

	private void deleteGroupMember(String gid, GroupMember groupMember) {
		CommonGroupUtils.forceLeaveGroup(ScreenDiscussionGroupDetail.this, gid, groupMember, new CallBack() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		// A back press while the spinner is showing only dismisses it; the download task is not
		// cancelled, and its own dismissDialog call finds myPD null and does nothing.
		if (myPD != null) {
			dismissDialog();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		// Dismisses any spinner so it is not left attached to the finishing activity;
		// unregistering pairs with onRegist.
		dismissDialog();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets a reload started after returning to the screen reach the network even if an earlier
		// reply never arrived.
		isGetMemeberNetRunning = false;
	}

	private class ItemClickListener implements OnClickListener {

		private int flag;

		public ItemClickListener(int flag) {
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			switch (flag) {
			case 0:
				// 群公告
				break;
			case 1:
				// 群文件
				CommonGroupUtils.openGroupSpace(ScreenDiscussionGroupDetail.this, group);
				break;
			case 2:
				// 搜群消息（聊天记录）
				Intent intent = new Intent(ScreenDiscussionGroupDetail.this, ScreenContactsMessageRecord.class);
				intent.putExtra("imType", 1);
				intent.putExtra("group", group);
				startActivity(intent);
				break;
			case 3:
				// 下载7天消息
				showProDialog(getResources().getString(R.string.onload_please_wait));
				// Returns 1 only when the parsed bundle reports isSuccess. An empty response, a
				// null bundle, an exception, or a missing group or user all give -1. Messages that
				// were received are saved even when isSuccess is false.
				new AsyncTask<Object, Object, Integer>() {
					@Override
					protected Integer doInBackground(Object... params) {
						if (group != null && MyApp.userInfo != null) {
							try {
								String result = MyApp.getIelggControler().syneGetSyncMessage(
										IM.createSessionId(101, MyApp.userInfo.getUid(), group.getId()), 0, 0, 0, 0, 7);
								if (TextUtils.isEmpty(result)) {
									return -1;
								} else {
									Bundle bundle = MyApp.getIelggResultHandle().analysisGetSyncMessage(result);
									if (bundle == null) {
										return -1;
									} else {
										boolean isSuccess = bundle.getBoolean("isSuccess", false);
										boolean isAll = bundle.getBoolean("isAll", true);
										long lastmid_tss = bundle.getLong("lastmid_tss", 0);
										long lastmid_tsc = bundle.getLong("lastmid_tsc", 0);
										List<IM> imArr = bundle.getParcelableArrayList("imList");
										if (imArr != null && imArr.size() > 0) {
											if (MyApp.userInfo != null) {
												DatabaseControler.getInstance().saveIMListToDB(imArr,
														MyApp.userInfo.getUid(), 1, group.getId());
											}
										}

										return isSuccess ? 1 : -1;
									}
								}
							} catch (BaseException e) {
								e.printStackTrace();
							}
						}
						return -1;
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						dismissDialog();

						// The Integer from doInBackground is auto-unboxed for the comparison; only
						// 1 counts as success.
						boolean res = result == 1 ? true : false;
						if (res) {
							Toast.makeText(getApplicationContext(), R.string.download_seven_days_chat_success,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.download_seven_days_chat_fail,
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
				break;
			default:
				break;
			}
		}
	}

	private ProgressDialog showProDialog(String prompt) {
		// Replaces any earlier dialog reference; touching outside does not close it, but back
		// does.
		myPD = new ProgressDialog(this);
		myPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myPD.setCanceledOnTouchOutside(false);
		myPD.setCancelable(true);
		myPD.setMessage(prompt + "");
		myPD.show();
		return myPD;
	}

	private void dismissDialog() {
		if (myPD != null) {
			myPD.dismiss();
			// Nulling the field is how onBackPressed knows that no spinner is up.
			myPD = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
