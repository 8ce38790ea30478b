/*
 * Shows one group handed in through the "group" intent extra: its name, description, member count,
 * icon and up to five member slots, plus actions to leave or remove the group, invite members,
 * edit details, open the group space and open the message record. On create, init reloads the
 * group from the local database, registers a broadcast receiver and starts an AsyncTask that reads
 * members from the database. If that list is missing or its size differs from the stored member
 * count, getGroupDetailInfo fetches the group from the server, saves it, and posts it to
 * GetGroupInfoHandler, which redraws through updateUI. All of these steps share and replace the
 * group field, and they read isGroupOwner, isinit, updateUid and isGetMemeberNetRunning.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.gartevo.dj.utils.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.utils.net.RequestListener;

import java.util.List;

public class ScreenGroupDetail extends BaseActivity {
    /**
     * Log tag used by the receiver's onReceive and by onDestroy.
     */
    private final static String TAG = ScreenGroupCreate.class.getCanonicalName();

    /**
     * Replaced by the database reload in showGroupInfo and by the server result in the handler.
     * init calls group.getGroupType() without a null check, so the starting intent must carry a
     * "group" extra.
     */
    private Group group;
    private ImageButton back;
    private TextView blank1;
    private TextView blank2;
    private Button button;
    private ImageView groupIcon;
    private RelativeLayout groupmember;
    private TextView groupName;
    private TextView groupDes;
    private TextView memberNum;
    private TextView groupMemberTitle;
    private ScrollView groupScrollView;
    private Button group_space = null;
    private TextView message_record;
    private TextView modify;

    /**
     * Set only in showGroupInfo, and only while logged in with a non-null group. It decides
     * whether four or five slots show members, the main button's label and action, and whether
     * taps on the name and description open editing.
     */
    private boolean isGroupOwner;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Created during field initialisation, which runs on the main thread in onCreate, so
     * handleMessage runs on the UI thread. The server callbacks in getGroupDetailInfo post their
     * results here.
     */
    private Handler handler = new GetGroupInfoHandler();

    /**
     * Slots that updateMemberInfo fills with member icons and names. It holds four views for a
     * discussion group or for the owner, because slot 4 is kept for the add button, and five views
     * otherwise. It stays null until a member count above zero is drawn.
     */
    private View[] itemImageViewArray = null;
    /**
     * Holds the gid from the last ACTION_UPDATE_GROUP_LIST broadcast. isNeedUpdateItem looks for a
     * member whose uid equals this value, and it starts empty.
     */
    private String updateUid = "";
    /**
     * Stays true until the first database member load completes. While it is true,
     * updateMemberInfo redraws without asking isNeedUpdateItem.
     */
    private boolean isinit = true;
    /**
     * Layout ids of the five member slots, in display order from index 0 to 4.
     */
    private int[] itemIdArray = { R.id.item_1, R.id.item_2, R.id.item_3,
            R.id.item_4, R.id.item_5 };
    /**
     * Stops a second server fetch from starting while one is pending. The handler clears it after
     * each reply, and onResume also clears it.
     */
    private boolean isGetMemeberNetRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.screen_group_detail);

        // init must run before initListener, because the listeners use the views it looks up and
        // the group it reads.
        init();
        initListener();

    }

    private void initData() {
        Intent intent = this.getIntent();
        // getParcelableExtra returns null when the extra is absent.
        group = intent.getParcelableExtra("group");
    }

    private void init() {
        // Reads the group first, because the receiver and the view setup below both read it.
        initData();
        onRegist();
        back = (ImageButton) findViewById(R.id.back);
        blank1 = (TextView) findViewById(R.id.blank1);
        blank2 = (TextView) findViewById(R.id.blank2);
        button = (Button) findViewById(R.id.button);
        groupIcon = (ImageView) findViewById(R.id.group_icon);
        groupmember = (RelativeLayout) findViewById(R.id.group_member_l);
        groupName = (TextView) findViewById(R.id.group_name);
        groupDes = (TextView) findViewById(R.id.group_des);
        memberNum = (TextView) findViewById(R.id.member_num);
        groupMemberTitle = (TextView) findViewById(R.id.group_member_title);
        groupScrollView = (ScrollView) findViewById(R.id.groupscrollview);
        group_space = (Button) findViewById(R.id.group_space);
        message_record = (TextView) findViewById(R.id.message_record);
        // A discussion group gets a different member section title. Other group types keep the
        // title from the layout.
        if (group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
            groupMemberTitle.setText(getResources().getString(
                    R.string.diss_member));
        }
        // Reloads the group from the database before getGroupMembers runs, so the member-count
        // comparison uses the stored count.
        showGroupInfo(true);
        getGroupMembers();
        // Build.VERSION.SDK is a string, so it is parsed. setOverScrollMode only exists from API
        // level 9 on.
        if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
            groupScrollView
                    .setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * The receiver registered here lives until onDestroy unregisters it. Its onReceive runs on the
     * main thread, so it can touch views directly.
     */
    public void onRegist() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "onReceive()");
                if (MyApp.ACTION_GROUP_DELETED.equals(action)) {
                    String gid = intent.getStringExtra("gid");
                    // The screen closes only when the deleted gid matches the group on show.
                    // Deletions of other groups are ignored.
                    if (gid != null && group != null && gid.equals(group.getId())) {
                        finish();
                    }
                } else if (MyApp.ACTION_UPDATE_GROUP_LIST.equals(action)) {
                    // updateUid is stored even when the gid does not match this group, and
                    // isNeedUpdateItem reads it later.
                    updateUid = intent.getStringExtra("gid");
                    if (group != null && group.getId() != null
                            && TextUtils.equals(updateUid, group.getId())) {
                        // Rereads the group from the database and reloads the members. isinit is
                        // false by now, so the slots redraw only when isNeedUpdateItem allows it.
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
     * Does nothing when the count is zero or negative, so the slots keep their layout state.
     * Otherwise it builds itemImageViewArray and lays out all five slots. For example, a regular
     * group with 3 members viewed by a non-owner gives member slots 0 to 2 and hides slots 3 and
     * 4.
     */
    private void initItemContent(int groupMemberNum) {
        if (groupMemberNum > 0) {
            final View item0 = findViewById(itemIdArray[0]);
            final View item1 = findViewById(itemIdArray[1]);
            final View item2 = findViewById(itemIdArray[2]);
            final View item3 = findViewById(itemIdArray[3]);
            final View item4 = findViewById(itemIdArray[4]);
            if (group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
                itemImageViewArray = new View[] { item0, item1, item2, item3 };
            } else if (isGroupOwner) {
                itemImageViewArray = new View[] { item0, item1, item2, item3 };
            } else {
                itemImageViewArray = new View[] { item0, item1, item2, item3,
                        item4 };
            }
            // All five slots are laid out even when the array holds only four. setItemContent then
            // turns slot 4 into the add button or a member slot, or hides it.
            setItemContent(item0, 0, groupMemberNum);
            setItemContent(item1, 1, groupMemberNum);
            setItemContent(item2, 2, groupMemberNum);
            setItemContent(item3, 3, groupMemberNum);
            setItemContent(item4, 4, groupMemberNum);
        }
    }

    /**
     * index is the slot position and sum is the member count. A slot below sum shows a member,
     * except that slot 4 becomes the add button in a discussion group or for the owner. The slot
     * equal to sum becomes the add button in a discussion group or for the owner, and is hidden
     * otherwise. Slots above sum are hidden. Example: a discussion group with 2 members shows
     * members in 0 and 1, the add button in 2, and hides 3 and 4. With 7 members it shows members
     * in 0 to 3 and the add button in 4.
     */
    private void setItemContent(View view, int index, int sum) {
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
     * Puts a placeholder icon and an empty name in the slot. updateMemberInfo later fills in the
     * real icon and name, and the slot is made unclickable.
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
     * The text is hidden rather than removed, so the slot keeps its size next to the member slots.
     */
    private void showAddImage(View view, int index) {
        view.setVisibility(View.VISIBLE);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);
        icon.setImageResource(R.drawable.icon_add_sel);
        text.setVisibility(View.INVISIBLE);
        view.setOnClickListener(new MyOnClickListener(index, true));
    }

    private boolean isDisscuss() {
        return group.getGroupType() == Group.TYPE_DISCUSSIONGROUP;
    }

    /**
     * When reGetGroup is true, the group is reloaded from the database by id for the current user,
     * and the old object is kept if no row comes back. isGroupOwner is recomputed only when logged
     * in, so otherwise it keeps its previous value. The button label picks one of four strings:
     * remove or leave, for a discussion group or any other type.
     */
    private void showGroupInfo(boolean reGetGroup) {
        if (group != null) {
            if (LoginControler.checkIsElggLogin()) {
                if (reGetGroup) {
                    Group tempGroup = DatabaseControler.getInstance().getGroup(
                            group.getId(), MyApp.userInfo.getUid());
                    if (tempGroup != null) {
                        group = tempGroup;
                    }
                }
                isGroupOwner = checkIsGroupOwner(group);
            }
        }
        if (isGroupOwner) {
            if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
                button.setText(getResources().getString(
                        R.string.diss_remove_diss));
            } else {
                button.setText(getResources().getString(
                        R.string.group_remove_group));
            }
        } else {
            if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
                button.setText(getResources().getString(
                        R.string.diss_leave_diss));
            } else {
                button.setText(getResources().getString(
                        R.string.group_leave_group));
            }
        }

        if (group != null) {
            if (groupName != null) {
                groupName.setText(group.getName());
            }
            if (groupDes != null) {
                groupDes.setText(group.getDescription());
            }
            if (memberNum != null) {
                memberNum.setText(group.getMemberCount() + "人");
            }
            String iconPath = group.getIconPath();
            // A non-empty path is loaded asynchronously with rounded options. A null or empty path
            // shows the default group icon straight away.
            if (iconPath != null && !TextUtils.isEmpty(iconPath)) {
                ImageLoader.getInstance().displayImage(iconPath, groupIcon,
                        setImageOptions(true));
            } else {
                if (groupIcon != null) {
                    groupIcon.setImageResource(R.drawable.default_group_icon);
                }
            }
        }
    }

    // The updated member only needs a redraw when it is among the visible items
    boolean isNeedUpdateItem() {
        // temp is the number of visible member slots: 5, or 4 for a discussion group or the owner.
        // i counts members from 1. The method returns false only when the matching member sits
        // past the visible slots. For example, with temp 4, a match at position 6 gives i = 6 > 4
        // and returns false. With no match or a null member list, it returns true.
        int temp = 5;
        if (group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
            temp = 4;
        } else {
            if (isGroupOwner) {
                temp = 4;
            }
        }
        int i = 0;
        if (group.getMembers() != null) {
            for (GroupMember tempMemeber : group.getMembers()) {
                i++;
                if (tempMemeber != null
                        && tempMemeber.getUid().equals(updateUid)) {
                    if (i > temp) {
                        return false;
                    }
                    break;
                }
            }
        }
        return true;
    }

    private void updateMemberInfo(int groupMemberNum) {
        // On the first load, or when isNeedUpdateItem says so, the slot layout is rebuilt and then
        // the names and icons are filled in.
        if (isinit || isNeedUpdateItem()) {
            initItemContent(group.getMemberCount());
            if (group != null && itemImageViewArray != null && groupMemberNum > 0) {
                List<GroupMember> groupMembers = group.getMembers();
                // showTotal mirrors the visible slot count from isNeedUpdateItem and
                // initItemContent.
                int showTotal = 5;
                if (isDisscuss()) {
                    showTotal = 4;
                } else {
                    if (isGroupOwner) {
                        showTotal = 4;
                    }
                }
                // sum is the number of slots to fill. Once the count reaches showTotal, it is
                // capped at the array length. Example: a non-owner in a regular group with 8
                // members gives showTotal 5 and sum 5; with 3 members, sum is 3.
                int sum = groupMemberNum;
                if (groupMemberNum >= showTotal) {
                    sum = itemImageViewArray.length;
                }
                for (int i = 0; i < sum; i++) {
                    ImageView icon = (ImageView) itemImageViewArray[i]
                            .findViewById(R.id.icon);
                    TextView text = (TextView) itemImageViewArray[i]
                            .findViewById(R.id.text);
                    // When the member list is shorter than sum, no slot gets a name or icon, and
                    // the placeholders from showMembers stay.
                    if (groupMembers != null
                            && groupMembers.size() >= sum) {
                        GroupMember groupMember = groupMembers.get(i);
                        if (groupMember != null) {
                            // Loads the member's icon asynchronously into the slot's ImageView,
                            // looked up by uid and icon path.
                            LDAPControler.getInstance().asyncGetUserIcon(
                                    groupMember.getUid(),
                                    groupMember.getIconPath(), icon);
                            // Shows the display name and falls back to the user name when the
                            // display name is empty.
                            if (!TextUtils.isEmpty(groupMember.getName())) {
                                text.setText(groupMember.getName());
                            } else {
                                text.setText(groupMember.getUserName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the members from the database on the shared executor, off the main thread.
     * onPostExecute runs on the main thread. Nothing happens when the group is null or the user is
     * not logged in.
     */
    private void getGroupMembers() {
        if (group != null && LoginControler.checkIsElggLogin()) {
            final String loginUid = MyApp.userInfo.getUid();
            new AsyncTask<Object, Object, List<GroupMember>>() {

                @Override
                protected List<GroupMember> doInBackground(Object... params) {
                    return DatabaseControler.getInstance().getGroupMembers(
                            null, group.getId(), loginUid);
                }

                @Override
                protected void onPostExecute(List<GroupMember> result) {
                    if (result != null) {
                        // The list is stored even when its size differs from the member count, so
                        // later screens that get the group see it.
                        group.setMembers(result);
                        // A matching size is taken as complete and drawn at once. A different
                        // size, or a null result, starts a single server fetch, and the handler
                        // draws its result instead.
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
                    // Cleared whatever the outcome. Because updateUid starts empty and no member
                    // normally matches it, isNeedUpdateItem returns true and the handler's server
                    // result is still drawn.
                    isinit = false;
                }
            }.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
        }
    }

    /**
     * Click handler attached to add slots. A tap opens the member picker only when isInvite is
     * set.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private int index;
        private boolean isInvite;

        MyOnClickListener(int index, boolean isInvite) {
            this.index = index;
            this.isInvite = isInvite;
        }

        @Override
        public void onClick(View arg0) {
            if (isInvite) {
                inviteGroupMember();
            }
        }

    }

    private void initListener() {
        // The back button and the two blank areas all act like the system back key.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        blank1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        blank2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Builds the group space address from the base URL, the user's uid, the auth token and the
        // group id, and opens it in the in-app browser. Nothing happens when not logged in.
        group_space.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LoginControler.checkIsElggLogin()) {
                    String loginUid = MyApp.userInfo.getUid();
                    String token = MyApp.userInfo.getAuthToken();
                    String url = MyApp.groupSpaceUrl + "&uid=" + loginUid
                            + "&token=" + token + "&group=" + group.getId();
                    Intent intent = new Intent(ScreenGroupDetail.this,
                            ScreenWebBrowser.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
        // A predefined group gets a disabled-looking button with no click listener, so it cannot
        // be left or removed from here.
        if (group.getGroupType() == Group.TYPE_PREDEFINE_GROUP) {
            button.setClickable(false);
            button.setBackgroundColor(getResources().getColor(
                    R.color.disable_group_btn));
            button.setTextColor(getResources().getColor(
                    R.color.disable_group_text));
        } else {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String title;
                    // isGroupOwner is read at click time, so the dialog reflects the latest
                    // showGroupInfo result.
                    if (isGroupOwner) {
                        title = getResources().getString(
                                R.string.group_confirm_remove);
                    } else {
                        title = getResources().getString(
                                R.string.group_confirm_leave);
                    }
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            ScreenGroupDetail.this);
                    builder.setTitle(title);
                    builder.setPositiveButton(
                            getResources()
                                    .getString(R.string.determine),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The owner removes the group and anyone else leaves it.
                                    // Cancel only closes the dialog.
                                    if (isGroupOwner) {
                                        removeGroup(group);
                                    } else {
                                        leaveGroup(group);
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            getResources().getString(R.string.soft_update_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            });
                    builder.create();
                    builder.show();
                }
            });
        }

        groupmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenGroupDetail.this,
                        ScreenGroupMembers.class);
                intent.putExtra("group", group);
                startActivity(intent);
            }
        });

        // A tap on the icon opens editing for any user, while taps on the name and description do
        // so only for the owner.
        groupIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                modifyGroupDetailInfo(group);
            }
        });

        groupName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isGroupOwner) {
                    modifyGroupDetailInfo(group);
                }
            }

        });

        groupDes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isGroupOwner) {
                    modifyGroupDetailInfo(group);
                }
            }

        });

        message_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScreenGroupDetail.this,
                        ScreenContactsMessageRecord.class);
                // imType 1 is passed together with the group to the message record screen.
                intent.putExtra("imType", 1);
                intent.putExtra("group", group);
                startActivity(intent);
            }
        });
    }

    private void inviteGroupMember() {
        // selectedType 0 is passed to the picker along with the current group.
        Intent intent = new Intent(this, ScreenGroupMemberPicker.class);
        intent.putExtra("group", group);
        intent.putExtra("selectedType", 0);
        startActivity(intent);
    }

    private void modifyGroupDetailInfo(Group group) {
        Intent intent = new Intent(this, ScreenGroupDetailModify.class);
        // currentType 0 is passed to the edit screen along with the group.
        intent.putExtra("currentType", 0);
        intent.putExtra("group", group);
        startActivity(intent);
    }

    /**
     * Result codes passed to handleLeaveGroupResult: -1000 when not logged in, 0 for a null group
     * or a negative server answer, 1 for success, and otherwise the status code of the exception.
     */
    private void leaveGroup(Group group) {
        if (LoginControler.checkIsElggLogin()) {
            String authToken = MyApp.userInfo.getAuthToken();
            if (group != null) {
                final String gid = group.getId();
                MyApp.getIelggControler().asyncLeaveGroup(group.getId(),
                        authToken, new RequestListener() {

                            @Override
                            public void onError(BaseException e) {
                                handleLeaveGroupResult(e.getStatusCode(), gid);
                            }

                            @Override
                            public void onComplete(String response) {
                                try {
                                    if (MyApp.getIelggResultHandle()
                                            .analysisLeaveGroup(response)) {
                                        handleLeaveGroupResult(1, gid);
                                    } else {
                                        handleLeaveGroupResult(0, gid);
                                    }
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                    handleLeaveGroupResult(e.getStatusCode(),
                                            gid);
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
     * -1000 shows nothing. 1 deletes the stored notification data for the gid, shows a success
     * toast, cancels the IM notification and broadcasts ACTION_UPDATE_IM_TAG. Every other code
     * shows a failure toast.
     */
    private void handleLeaveGroupResult(int what, String gid) {
        switch (what) {
        case -1000:

            break;
        case 1:
            if (gid != null) {
                NotifyMessageManager.deleteGroupInfo(gid);
            }
            Toast.makeText(ScreenGroupDetail.this,
                    getResources().getString(R.string.group_leave_success),
                    Toast.LENGTH_SHORT).show();
            GlobalNotificationControler.getInstance().cancelIMNotification();
            sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
            break;
        default:
            Toast.makeText(ScreenGroupDetail.this,
                    getResources().getString(R.string.group_leave_failed),
                    Toast.LENGTH_SHORT).show();
            break;
        }
    }

    /**
     * Follows the same code scheme as leaveGroup, and reports through handleRemoveGroupResult.
     */
    private void removeGroup(Group group) {
        if (LoginControler.checkIsElggLogin()) {
            String authToken = MyApp.userInfo.getAuthToken();
            if (group != null) {
                final String gid = group.getId();
                MyApp.getIelggControler().asyncRemoveGroup(gid, authToken,
                        new RequestListener() {

                            @Override
                            public void onError(BaseException e) {
                                handleRemoveGroupResult(e.getStatusCode(), gid);
                            }

                            @Override
                            public void onComplete(String response) {
                                try {
                                    if (MyApp.getIelggResultHandle()
                                            .analysisLeaveGroup(response)) {
                                        handleRemoveGroupResult(1, gid);
                                    } else {
                                        handleRemoveGroupResult(0, gid);
                                    }
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                    handleRemoveGroupResult(e.getStatusCode(),
                                            gid);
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
     * Handles the codes the same way as handleLeaveGroupResult, but with the group-removal success
     * and failure strings.
     */
    private void handleRemoveGroupResult(int what, String gid) {
        switch (what) {
        case -1000:

            break;
        case 1:
            if (gid != null) {
                NotifyMessageManager.deleteGroupInfo(gid);
            }
            Toast.makeText(ScreenGroupDetail.this,
                    getResources().getString(R.string.group_remove_success),
                    Toast.LENGTH_SHORT).show();
            GlobalNotificationControler.getInstance().cancelIMNotification();
            sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
            break;
        default:
            Toast.makeText(ScreenGroupDetail.this,
                    getResources().getString(R.string.group_remove_failed),
                    Toast.LENGTH_SHORT).show();
            break;
        }
    }

    /**
     * Static so other screens can call it with their own handler, or with null to just refresh the
     * database. The handler gets what = 1 with the group in the bundle, 0 on a request error, the
     * exception's status code on a parse failure, or -1000 when not logged in.
     */
    public static void getGroupDetailInfo(final String gid, final Handler handler) {
        if (LoginControler.checkIsElggLogin()) {
            final String loginUid = MyApp.userInfo.getUid();
            MyApp.getIelggControler().asyncGetGroupInfo(gid,
                    MyApp.userInfo.getAuthToken(), new RequestListener() {

                        @Override
                        public void onError(BaseException e) {
                            if (handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onComplete(String response) {
                            try {
                                Group group = MyApp.getIelggResultHandle()
                                        .analysisGetGroupInfo(response, gid);
                                if (group != null) {
                                    // The parsed group and its members are saved first. The
                                    // members then get a user-info lookup, and the list is reread
                                    // from the database so it matches what getGroupMembers would
                                    // load.
                                    DatabaseControler.getInstance()
                                            .saveGroupAndMembers(group,
                                                    loginUid);
                                    LDAPControler
                                            .getInvisibleUserInfoAndSave(group
                                                    .getMembers());
                                    List<GroupMember> groupMembers = DatabaseControler
                                            .getInstance().getGroupMembers(
                                                    null, group.getId(),
                                                    loginUid);
                                    group.setMembers(groupMembers);
                                }
                                // what = 1 is sent even when parsing returned null. The handler
                                // then keeps its current group and still redraws.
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
     * A reply with what = 1 replaces the group when it is non-null and redraws. Any other code is
     * ignored. Every reply clears the running flag, so a later member-count mismatch can trigger a
     * new fetch.
     */
    @SuppressLint("HandlerLeak")
    private class GetGroupInfoHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
     * Ownership is decided by comparing the owner name with the logged-in user's name. A null
     * owner name or being logged out gives false.
     */
    private boolean checkIsGroupOwner(Group group) {
        if (group != null && LoginControler.checkIsElggLogin()) {
            String ownerName = group.getOwnerName();
            if (ownerName != null && ownerName.equals(MyApp.userInfo.getName())) {
                return true;
            }
        }
        return false;
    }

    private void updateUI() {
        // Passes false so the group just set by the handler is shown as it is, rather than reread
        // from the database.
        showGroupInfo(false);
        if (group != null) {
            updateMemberInfo(group.getMemberCount());
        }
    }

    /**
     * Builds the same address as the group space button, but hands it to any app that handles a
     * VIEW intent instead of the in-app browser.
     */
    private void openGroupSpace(String groupId) {
        if (LoginControler.checkIsElggLogin()) {
            String loginUid = MyApp.userInfo.getUid();
            String token = MyApp.userInfo.getAuthToken();
            String url = MyApp.groupSpaceUrl + "&uid=" + loginUid + "&token="
                    + token + "&group=" + groupId;
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);

        }
    }

    private DisplayImageOptions setImageOptions(boolean isGroupICon) {
        int defaultImageId = R.drawable.default_group_icon;
        // The corner radius is half the icon dimension, which draws a square icon as a circle. For
        // example, a 60-pixel icon gets a radius of 30.
        float dipRound = getResources().getDimension(R.dimen.group_detail_icon) / 2;
        int round = (int) dipRound;
        // The default group icon is used as the placeholder while loading, for an empty URI and on
        // failure. Bitmaps are cached in memory.
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(defaultImageId)
                .showImageForEmptyUri(defaultImageId)
                .showImageOnFail(defaultImageId).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(round)).build();

        return mDisplayImageOptions;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "destroy");
        // Unregisters the receiver from onRegist. The null check covers a destroy before onRegist
        // ran.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag on every resume, so a server fetch whose reply never arrived does not
        // block later fetches.
        isGetMemeberNetRunning = false;
    }

}
