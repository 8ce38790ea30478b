/*
 * Shows the members of one group passed in the launching intent, and lets a logged-in owner remove
 * members or hand ownership to another member. Members are loaded from the local database on a
 * background task, filtered by the search box and sorted by pinyin initial, with the type-1 member
 * pinned at index 0. If the stored member count disagrees with the loaded list, the group is
 * fetched from the server and saved, and GetGroupInfoHandler then refreshes the list. Each list
 * position indexes groupMembers directly for the chat, pick, delete and transfer actions, and
 * broadcasts keep this screen and other group lists in step.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.GroupMembersAdapter;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.dialog.CustomListDialog;
import com.gartevo.dj.utils.view.CommonToast;
import com.gartevo.dj.utils.view.CustomDialog;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.utils.StringUtils;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenGroupMembers extends BaseActivity {

    private ImageButton back, addMember, deleteMember;
    private EditText searchEdit;
    private TextView delete, grouptitle;
	
	/**
	 * Starts as the intent copy and is replaced by the database copy inside getGroupMembers, so
	 * later member counts and owner names come from storage.
	 */
	private Group           	 		group = null;
	private GeneralContactsListView     groupMembersList;
	private GroupMembersAdapter 		groupMembersAdapter = null; 
    /**
     * The adapter is handed this exact list, so list position i is always groupMembers index i.
     * Click handlers rely on this and read members by position.
     */
    private List<GroupMember>           groupMembers = new ArrayList<GroupMember>(); 
	/**
	 * Created during construction on the main thread, so the no-argument Handler posts its
	 * messages back to that thread's looper.
	 */
	private GetGroupInfoHandler 		handler = new GetGroupInfoHandler();
	/**
	 * Holds the list dialog from showDeleteDialog so its choice listener can dismiss it.
	 */
	private Dialog  					dialog;	
		
    /**
     * Computed once in init from the owner name; cleared after a successful ownership transfer.
     */
    private boolean                     isGroupOwner = false;    
    private String                      willDeleteName = "";
    /**
     * Shared between the item or long-press handler that records a row and the dialog callbacks
     * that act on it later.
     */
    private int	 			            nowSelectedItemPosition;
    /**
     * Guards against starting a second server fetch while one is pending; cleared by any handler
     * message and by onResume.
     */
    private boolean                     isGetMemeberNetRunning = false;
    /**
     * Read from the "startFor" extra and 0 when absent; the value 6 turns a member tap into
     * returning that member's name to the caller.
     */
    private int                         startFor = 0;
    private BroadcastReceiver           broadCastReceiver;
    private boolean isTransferGroup;
    
    private String TAG = ScreenGroupMembers.class.getCanonicalName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_group_members);
		
		// Order matters: init reads group, isTransferGroup and startFor, and initListener attaches
		// to views that init looks up.
		initData(); 
		init(); 
		initListener();		

	}
	

	
	private void initData() {
		Intent intent = getIntent();
		group = (Group) intent.getParcelableExtra("group"); 
		isTransferGroup = intent.getBooleanExtra("isTransferGroup", false);
        startFor = getIntent().getIntExtra("startFor", 0);
	}

	public void init() {
		// Ownership is decided before the views are set up, because it controls which buttons are
		// shown.
		isGroupOwner = checkIsGroupOwner(group);
		
		groupMembersList = (GeneralContactsListView) findViewById(R.id.group_members_list);	
		groupMembersList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		back = (ImageButton) findViewById(R.id.back); 
		searchEdit = (EditText) findViewById(R.id.search_edit);
		grouptitle = (TextView) findViewById(R.id.title);
		addMember = (ImageButton) findViewById(R.id.add_member);
		deleteMember = (ImageButton) findViewById(R.id.delete_member);
		delete = (TextView) findViewById(R.id.delete);
		
		
		groupMembersAdapter = new GroupMembersAdapter(this, groupMembersList, group); 
		// The owner check only reveals the add and delete buttons; the startFor 6 check after it
		// hides them again, so it takes priority.
		if(isGroupOwner){
		    addMember.setVisibility(View.VISIBLE);
		    deleteMember.setVisibility(View.VISIBLE);
		}
		if(startFor==6){
		    addMember.setVisibility(View.INVISIBLE);
            deleteMember.setVisibility(View.INVISIBLE);
		}
		// Transfer mode also hides both buttons and repurposes the delete text view, overriding
		// both checks above.
		if(isTransferGroup){
			 initTransferGroup();
			 groupMembersAdapter.setTransferGroup(isTransferGroup);
		 }else{			
			 initShowGroupMember();
		 }
		// The adapter starts with the empty list; getGroupMembers fills it asynchronously
		// afterwards.
		groupMembersAdapter.setGroupMembers(groupMembers);
		groupMembersList.setAdapter(groupMembersAdapter);
		getGroupMembers();
		
		// Registered here and unregistered in onDestroy.
		onRegist();
	}
	
	/**
	 * Sets the title to a type-specific label followed by the count in brackets, so a discussion
	 * group with 8 members shows the discussion label and "(8)". The count comes from the group
	 * object at this point, which is still the intent copy.
	 */
	private void initShowGroupMember() {
		if(group!=null && group.getGroupType()==Group.TYPE_DISCUSSIONGROUP){
			grouptitle.setText(getResources().getString(R.string.diss_member) + " ("+group.getMemberCount()+")");
		}else if(group!=null && group.getGroupType()==Group.TYPE_MEETING_GROUP){
			grouptitle.setText(getResources().getString(R.string.participants) + " ("+group.getMemberCount()+")");
		}else {
			grouptitle.setText(getResources().getString(R.string.group_member) + " ("+group.getMemberCount()+")");
		}
	}


	
	private void initTransferGroup() {
		// In transfer mode the delete text view becomes the confirm button handled by
		// transferGroupListener.
		grouptitle.setText(getResources().getString(R.string.choose_owner_group));
		addMember.setVisibility(View.GONE);
		deleteMember.setVisibility(View.GONE);
		delete.setText(getResources().getString(R.string.determine));
		delete.setVisibility(View.VISIBLE);
	}


	private void initListener() {

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});	
		
		searchEdit.addTextChangedListener(new TextWatcher() {   //监听搜索框
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			    // Each text change reloads synchronously from the database with the current search
			    // text as the name filter, then redraws.
			    if(group!=null){				    
                    groupMembers = getGroupMembersFromDB(group.getId());
                    updateList(); 
			    }
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// A transfer-mode owner gets the pick-and-confirm listeners, an owner outside transfer
		// mode gets the edit controls, and everyone else only gets tap-to-chat.
		if(isGroupOwner && isTransferGroup){
			transferGroupListener();
		}else if(isGroupOwner){			
			addAndSubMemberListener();
			
		}else{
		    initEntetIMChatListListener();
		}
	
	}
	private void transferGroupListener() {
		
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In single-choice mode this returns -1 (ListView.INVALID_POSITION) when nothing
				// is checked. Position 0 is the member pinned first, so both cases just close the
				// screen.
				int position = groupMembersList.getCheckedItemPosition();
				// nothing chosen, or the owner itself
				if(position <= 0){
					finish();
				}else{
					// The screen closes right after the request is sent; the outcome is shown
					// later by the request callback.
					TransferGroupOwner(position);
					finish();
				}				
			}

	

		});
		groupMembersList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the adapter's highlight is updated here; the confirm button reads the list
				// view's checked position.
				groupMembersAdapter.setCusPosition(position);
				groupMembersAdapter.notifyDataSetChanged();
			}
		});
		
	}

	private void addAndSubMemberListener() {
		
		// Starts in normal mode: long press opens the owner options and a tap opens chat.
		initOnItemLongListener();
        initEntetIMChatListListener();

		deleteMember.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enters edit mode. Setting the adapter again redraws every row in the edit
				// layout, a tap now asks to remove the member, and long press is swallowed.
				deleteMember.setVisibility(View.GONE);
				addMember.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
				groupMembersAdapter.setEidt(true);
				groupMembersList.setAdapter(groupMembersAdapter);
				initDeleteListener();
				cancelOnItemLongListener();
			}
		});
		
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves edit mode by restoring the buttons, the normal rows, tap-to-chat and the
				// long-press options.
				delete.setVisibility(View.GONE);
				deleteMember.setVisibility(View.VISIBLE);
				addMember.setVisibility(View.VISIBLE);
				groupMembersAdapter.setEidt(false);
				groupMembersList.setAdapter(groupMembersAdapter);
				initEntetIMChatListListener();
				initOnItemLongListener();		
			}
		});
		
		addMember.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenGroupMembers.this,ScreenGroupMemberPicker.class);
				intent.putExtra("group", group);
				startActivity(intent);
			}
		});
	}
	
    /**
     * 进入聊天页
     */
    private void initEntetIMChatListListener() {
        groupMembersList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Log.w("setOnItemClickListener",position + "|||");
                // Position indexes groupMembers directly, which holds because the adapter shares
                // this list.
                GroupMember object = groupMembers.get(position);
                if(object!=null && object.getUid()!=null && MyApp.root_org!=null ){
                    // The member is resolved to a contact in the organization tree from
                    // MyApp.root_org; if no contact is found, the tap does nothing.
                    Contacts myfriend = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, object.getUid());
                    if(myfriend!=null && myfriend.getUid()!=null ){
                        // When startFor is 6 the contact's name is returned to the caller as
                        // RESULT_OK and the screen closes; otherwise a chat screen is opened with
                        // imType 0.
                        if( startFor == 6 ){
                            Intent intent = new Intent();
                            intent.putExtra("name", myfriend.getName());
                            setResult(Activity.RESULT_OK, intent);
                            Log.e("name", myfriend.getName()+"");
                            finish();
                        }else{
                            Intent intent = new Intent(ScreenGroupMembers.this,ScreenIMChat.class);
                            intent.putExtra("imType", 0); 
                            intent.putExtra("currentFriend", myfriend);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }
	private void initDeleteListener() {
		groupMembersList.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Ownership is checked again on each tap, and position 0, the pinned first member,
			    // can never be removed.
			    if(checkIsGroupOwner(group) && position!=0){	//and group owner can delete
				    nowSelectedItemPosition = position;			//点击哪个就将哪个位置的删除
					CustomDialog.Builder builder = new CustomDialog.Builder(ScreenGroupMembers.this); 
					builder.setTitle(getResources().getString(R.string.Group_membership_management));
					String content;
					if(group!=null && group.getGroupType()==Group.TYPE_DISCUSSIONGROUP){
					    content = getResources().getString(R.string.disscussion);
					}else{
					    content = getResources().getString(R.string.group);
					}
					// The confirmation text ends with the discussion label or the group label,
					// depending on the group type.
					builder.setMessage(getResources().getString(R.string.Determine_if_member_out)+ content+"?");
					builder.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 // Reads the shared field rather than the tapped position, so the row
							 // recorded when the dialog opened is the one removed.
							 forceLeaveGroup(nowSelectedItemPosition);
							 dialog.dismiss();
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									
								}
					});
					builder.show();
				}	
			}
		});
		
	}
	
	
	private void initOnItemLongListener() {
	    groupMembersList.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Always returns true so the long press is consumed. Only an owner pressing a row
                // other than 0 gets the options dialog.
                if( checkIsGroupOwner( group ) ){
                    if(position!=0){
                        nowSelectedItemPosition = position;
                        showDeleteDialog();
                    }
                }
                return true;
            }
            
        });
    }


    private void cancelOnItemLongListener() {
        groupMembersList.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Consumes long presses during edit mode so they do nothing and do not fall
                // through to a click.
                return true;
            }
            
        });
    }


    /**
	 * get group members from local
	 */
	private void getGroupMembers() {	
	    if(group!=null){
	        new AsyncTask<Object, Object, List<GroupMember> >(){

                @Override
                protected List<GroupMember> doInBackground(Object... params) {
                    // The id is captured before the group is replaced with its stored copy, and
                    // the same id is then used to load the members.
                    String gid = group.getId();
                    group = DatabaseControler.getInstance().getGroup(gid, MyApp.userInfo.getUid());
                    return getGroupMembersFromDB(gid);
                }
                
                @Override
                protected void onPostExecute(List<GroupMember> groupMembersTemp) {
                    if(groupMembersTemp!=null){    //如果不为null
                        groupMembers = groupMembersTemp; 
                        // For example, a stored count of 12 with 12 loaded rows refreshes the list
                        // directly, while 9 loaded rows starts a server fetch.
                        if(group.getMemberCount()==groupMembersTemp.size()){   //如果和数据库相等，直接刷新列表
                            Log.i(TAG, "size same");
                            updateList();
                        }else{  //和数据库不相等的话，拉取数据
                            Log.i(TAG, "size not same");
                            // Only one fetch runs at a time; GetGroupInfoHandler clears the flag
                            // when any result message arrives.
                            if(!isGetMemeberNetRunning){                            
                                isGetMemeberNetRunning = true;
                                getGroupDetailInfo(group.getId(), handler);
                            }
                        }
                    }else{              //如果为空，则直接拉取
                        if(!isGetMemeberNetRunning){                       
                            isGetMemeberNetRunning = true;
                            getGroupDetailInfo(group.getId(), handler);
                        }
                    }                
                }                
            }.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	    }	    	 
	}

	/**
	 * Returns null when not logged in, which getGroupMembers treats as needing a server fetch. The
	 * name filter is the current search text.
	 */
	private List<GroupMember> getGroupMembersFromDB(String groupId) {
		String name = searchEdit.getText().toString();
		List<GroupMember> list = null;
		if(LoginControler.checkIsElggLogin()){			
			list = DatabaseControler.getInstance().getGroupMembers(name, groupId, MyApp.userInfo.getUid());
		}
		
        // The member with type 1 is held aside; if several members have type 1, the last one wins.
        GroupMember groupOwn = null;
		if(list!=null){
			for(GroupMember groupMemeber:list){
			    setGroupMemeberInitial(groupMemeber);
			    if(groupMemeber.getType() == 1){
			        groupOwn = groupMemeber;
			    }
			}
            // Removing null is a no-op, so a list without a type-1 member is just sorted.
            list.remove(groupOwn);
			Collections.sort(list, new Comparator<GroupMember>(){
                @Override
                public int compare(GroupMember obj1, GroupMember obj2) {
                    // Only the first letter of each initial is compared, so "li" sorts before
                    // "zhang", and members with the same first letter keep their database order
                    // because Collections.sort is stable.
                    return obj1.getNamePyInitial().substring(0, 1).compareTo(obj2.getNamePyInitial().substring(0, 1));
                }
			});
			
			if(groupOwn!=null){
			    // The type-1 member is reinserted at index 0 after sorting, which is why position
			    // 0 is excluded from removal and transfer.
			    list.add(0,groupOwn);			    
			}
		}	
	    return list;
	}
	
	private void setGroupMemeberInitial(GroupMember groupMemeber) {
		// The first element of the pinyin result is used when it is non-empty; otherwise the
		// second element, lowercased, becomes the sort initial.
		String[] strings = StringUtils.getPinYinString(groupMemeber.getName());
		if(strings!=null && !"".equals(strings[0])){
			groupMemeber.setNamePyInitial(strings[0]);
		}else if("".equals(strings[0])){
			groupMemeber.setNamePyInitial(strings[1].toLowerCase());
		}
	}
	
	/**
	 * Result codes sent to the handler: 1 after a parsed response, even when parsing yields no
	 * group; 0 on a request error; the exception's status code when parsing throws; and -1000 when
	 * not logged in. Only 1 redraws the list.
	 */
	private void getGroupDetailInfo(final String gid, final Handler handler){
		if(group!=null){
			 if(LoginControler.checkIsElggLogin()){
				 	final String loginUid = MyApp.userInfo.getUid(); 		
		            MyApp.getIelggControler().asyncGetGroupInfo(gid, MyApp.userInfo.getAuthToken(), new RequestListener(){
		                @Override
		                public void onError(BaseException e) {
		                	handler.sendEmptyMessage(0);
		                }
		                @Override
		                public void onComplete(String response) {
		                    try {
		                    	Group _group = MyApp.getIelggResultHandle().analysisGetGroupInfo(response, gid);
		                    	if(_group!=null){
		                    	    Log.i(TAG, "new data save" + _group.getMemberCount());
		                    	    // Deleting before saving replaces the stored members for this
		                    	    // group with the server's set instead of merging into them.
		                    	    DatabaseControler.getInstance().deleteGroupMembers(_group.getId(), MyApp.userInfo.getUid());
		                    		DatabaseControler.getInstance().saveGroupMembers(_group.getMembers(), loginUid);
		                    		LDAPControler.getInvisibleUserInfoAndSave(_group.getMembers());
		                    		// The list is reloaded through the same filter and sort, using
		                    		// the current search text, before message 1 triggers the
		                    		// redraw.
		                    		groupMembers = getGroupMembersFromDB(_group.getId());
		                    	}
		                    	handler.sendEmptyMessage(1);
		                    } catch (BaseException e) {
		                        e.printStackTrace();
		                        handler.sendEmptyMessage(e.getStatusCode());
		                    }
		                }
		            });		 
		          	 
			  }else{
				  handler.sendEmptyMessage(-1000);
			  }
		}
	}

	/**
	 * update the group members list and UI
	 */
	private void updateList(){
	    // Guarded because this can be called before init has created the adapter.
	    if(groupMembersAdapter != null){
        	groupMembersAdapter.setGroupMembers(groupMembers);
        	groupMembersAdapter.notifyDataSetChanged(); 
	    }
	}
	
	/**
	 * 检查是否是自己创建者,权限变更设置
	 * @param group
	 * @return
	 */
	private boolean checkIsGroupOwner(Group group){
		// Ownership is decided by comparing the group's owner name with the logged-in user's name,
		// not by uid, and is false when not logged in.
		boolean result = false;
		if(LoginControler.checkIsElggLogin()){			
			if(group!=null){
				String ownerName = group.getOwnerName();
				if(ownerName!=null){
					if(ownerName.equals(MyApp.userInfo.getName())){  //your name == owner name
						result = true;
					}
				}
			}
		}
		return result;
	}	
		
	
	/**
	 * show dialog allow owner to delete
	 */
	private void showDeleteDialog(){
		// The order of the changeMember_dialog array drives the switch below: index 0 removes the
		// member, 1 transfers ownership and 2 only closes the dialog.
		List<Map<String, String>> choice =  new ArrayList<Map<String, String>>();
		String [] choices = getResources().getStringArray(R.array.changeMember_dialog);
        for (int i = 0; i < choices.length; i++) {
        	Map<String, String> map = new HashMap<String, String>();
            map.put("choice", choices[i]);
            choice.add(map);
        }	
        SimpleAdapter simAdapter = new SimpleAdapter(this, choice,
                R.layout.view_customlistdialog_item, new String[] { "choice" },
                new int[] { R.id.title});
        
        OnItemClickListener choiceClick = new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(position){
				case 0:
					dialog.dismiss();
					forceLeaveGroup(nowSelectedItemPosition); 
					break;				
				case 1:
					dialog.dismiss();
					TransferGroupOwner(nowSelectedItemPosition);
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			}	
        };
        
		// The member's name is read at the stored position and appended to the dialog title.
		willDeleteName = groupMembers.get(nowSelectedItemPosition).getName();
        // Stored in the field so the choice listener above can dismiss it.
        dialog = this.onCreateDialog(this, simAdapter ,choiceClick,R.style.CustomListDialog
        		,getResources().getString(R.string.option)+willDeleteName);
       	
	}
	
	public Dialog onCreateDialog(Context context,SimpleAdapter c,OnItemClickListener l,int themeid,String title) {
		CustomListDialog.Builder customBuilder = new CustomListDialog.Builder(context);
		customBuilder.setTitle(title).setAdapter(c, l);

		// The dialog is shown before it is returned, so callers get a visible dialog.
		Dialog dialog = customBuilder.create(themeid);
		dialog.show();
		return dialog;
	}

	/**
	 * delete the group members
	 */
	private void forceLeaveGroup(int postion) {
		// Results go to forceLeaveGroupResultHandle: -1000 when not logged in; 0 for a missing
		// group or id, a position out of range, a request error or a failed or unparsable
		// response; and 1 with the ids on success.
		if(LoginControler.checkIsElggLogin()){
			String authToken = MyApp.userInfo.getAuthToken();
		    if(group!=null){
		        if(group.getId()!=null && groupMembers!=null && groupMembers.size()>postion && groupMembers.get(postion)!=null){
		            final String gid = group.getId();
		            // The uid is captured when the request starts, so later changes to the list do
		            // not change which member is removed.
		            final String uid = groupMembers.get(postion).getUid();
		        	MyApp.getIelggControler().asyncForceLeaveGroup(gid, uid, authToken, new RequestListener() {
		        	    @Override
		        	    public void onError(BaseException e) {
		        	    	forceLeaveGroupResultHandle(0, null, null);
		        	    }
		        	    @Override
		        	    public void onComplete(String response) {
		        	        try {
		        	            boolean rst = MyApp.getIelggResultHandle().analysisForceLeaveGroup(response);
		        	            if(rst) 
		        	            	forceLeaveGroupResultHandle(1, gid, uid);		        	            
		        	            else
		        	            	forceLeaveGroupResultHandle(0, null, null);
		        	        } catch (BaseException e) {
		        	            e.printStackTrace();
		        	        	forceLeaveGroupResultHandle(0, null, null);
		        	        }
		        	    }});        
		        }else{
		            forceLeaveGroupResultHandle(0, null, null); 
		        }	
		    }else{
		    	forceLeaveGroupResultHandle(0, null, null);      
		    }
		}else{
			forceLeaveGroupResultHandle(-1000, null, null);      
		}
	}
	
	private void forceLeaveGroupResultHandle(int resultcode, String gid, String uid){
		// Code -1000 asks the user to log in, 1 updates storage and the list, and every other code
		// shows a failure toast naming the group type.
		switch(resultcode){
		case -1000:
			new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), 
					getResources().getString(R.string.please_login)).show();			
			break;
		case 1:
			updateDataAndUI(gid, uid);			
			break;
		default:		
			String content;
			if(group!=null && group.getGroupType() ==Group.TYPE_DISCUSSIONGROUP){
			   content = getResources().getString(R.string.disscussion);
			}else{
			   content = getResources().getString(R.string.group);
			}
			new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_fail), 
					getResources().getString(R.string.Members_please_out) + content + getResources().getString(R.string.fail)).show();
			break;
		}
	}
	/***
	 * update database list and UI
	 * @param gid	
	 * @param uid
	 */
	private void updateDataAndUI(final String gid, final String uid) {
        new AsyncTask<Object, Object,Object >(){
            @Override
            protected Object doInBackground(Object... params) {
            	if(LoginControler.checkIsElggLogin()){
            		// The stored member is deleted only while still logged in, but the list update
            		// below runs either way.
            		DatabaseControler.getInstance().deleteGroupMemeber(gid, uid, MyApp.userInfo.getUid());
            	}
                return null;
            }
            @Override
            protected void onPostExecute(Object aVoid) { 
                // The member is found by uid, because the list may have been reloaded or
                // filtered since the item was picked.
                for(int i = 0; i < groupMembers.size(); i++){
                	if(groupMembers.get(i) != null && TextUtils.equals(groupMembers.get(i).getUid(), uid)){
                		groupMembers.remove(i);
                		break;
                	}
                }
                updateList();
                // This broadcast carries no gid, so this screen's own receiver ignores it; other
                // listeners for the action can still refresh.
                Intent intent = new Intent(MyApp.ACTION_UPDATE_GROUP_LIST);
                sendBroadcast(intent);   //广播更新消息
                String content;
                if(group!=null && group.getGroupType() ==Group.TYPE_DISCUSSIONGROUP){
                   content = getResources().getString(R.string.disscussion);
                }else{
                   content = getResources().getString(R.string.group);
                }
                new CommonToast(ScreenGroupMembers.this, getResources().getDrawable(R.drawable.toasticon_success), 
                	getResources().getString(R.string.Members_please_out) + content + getResources().getString(R.string.success)).show();
            }
        }.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);

    }
	
	
	
 /**
  *  transfer group
  */
private void TransferGroupOwner(int postion) {
// Same checks and result codes as forceLeaveGroup, reported to TransferOwnerGroupResultHandle.
if(LoginControler.checkIsElggLogin()){
	String authToken = MyApp.userInfo.getAuthToken();
	    if(group!=null){	
	        if(group.getId()!=null && groupMembers!=null && groupMembers.size()>postion && groupMembers.get(postion) !=null){
	            final String gid = group.getId();
	            final String uid = groupMembers.get(postion).getUid();
	        	MyApp.getIelggControler().asyncTransferGroupOwner(gid, uid, authToken, new RequestListener() {
	        	    @Override
	        	    public void onError(BaseException e) {
	        	    	TransferOwnerGroupResultHandle(0, null, null);
	        	    }
	        	    @Override
	        	    public void onComplete(String response) {
	        	        try {
	        	            boolean rst = MyApp.getIelggResultHandle().analysisTransferOwnerGroup(response);
	        	            if(rst) 
	        	            	TransferOwnerGroupResultHandle(1, gid, uid);		        	            
	        	            else
	        	            	TransferOwnerGroupResultHandle(0, null, null);
	        	        } catch (BaseException e) {
	        	            e.printStackTrace();
	        	        	TransferOwnerGroupResultHandle(0, null, null);
	        	        }
	        	    }});       
	        } else{
	           TransferOwnerGroupResultHandle(0, null, null); 
	        }     
	}else{
		TransferOwnerGroupResultHandle(0, null, null);      
	}
}else{
	TransferOwnerGroupResultHandle(-1000, null, null);      
}

}

private void TransferOwnerGroupResultHandle(int resultcode, String gid, String uid){
	// Code -1000 asks the user to log in, 1 records the new owner, and every other code shows a
	// transfer failure toast.
	switch(resultcode){
	case -1000:
		new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), 
				getResources().getString(R.string.please_login)).show();			
		break;
	case 1:
		TransferOwnerupdateDataAndUI(gid, uid);
		// Only the flag is cleared here; listeners already attached keep running, but the
		// per-click owner checks read the group's owner name instead.
		isGroupOwner = false;
		break;
	default:	
		new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_fail), 
				getResources().getString(R.string.group_transfer_failed)).show();
		break;
	}
	}

/**
 * update the group profile, and update UI
 * @param gid
 * @param uid
 */
private void TransferOwnerupdateDataAndUI(final String gid, final String uid) {
	final String loginuid = MyApp.userInfo.getUid();
	new AsyncTask<Object, Object,Object >(){
        @Override
        protected Object doInBackground(Object... params) {
            // Writes the new owner uid for this group under the logged-in user's data.
            DatabaseControler.getInstance().updateGroupOwner(gid, uid, loginuid);
            return null;
        }
        @Override
        protected void onPostExecute(Object aVoid) { 
            Intent intent = new Intent(MyApp.ACTION_UPDATE_GROUP_LIST);
            sendBroadcast(intent);   //广播更新消息
            // The list is redrawn from the same in-memory members; their order is not recomputed.
            updateList();
            new CommonToast(ScreenGroupMembers.this, getResources().getDrawable(R.drawable.toasticon_success), 
            		getResources().getString(R.string.group_transfer_success)).show();
        }
    }.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);

}

	/**
	 * Receives the fetch results from getGroupDetailInfo.
	 */
	@SuppressLint("HandlerLeak")
	private class GetGroupInfoHandler extends Handler{
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);	
			switch(msg.what){
			case 1:
				updateList();
				break;
			}	
			// Any message, success or failure, clears the flag so a later load can fetch again.
			isGetMemeberNetRunning = false;
		}
	}
	
	private void onRegist(){
		broadCastReceiver = new BroadcastReceiver() { 
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				    // A deletion broadcast for this group closes the screen; deletions of other
				    // groups, or broadcasts without a gid, are ignored.
				    if(action.equals(MyApp.ACTION_GROUP_DELETED)){
                        String gid = intent.getStringExtra("gid");
                        if(gid!=null && group!=null 
                                && TextUtils.equals(gid,group.getId())){
                            finish();
                        }
                    }else if(action.equals(MyApp.ACTION_UPDATE_GROUP_LIST)){
                        // An update broadcast reloads from the database only when its gid extra
                        // matches this group; a missing gid never matches.
                        if(group!=null && group.getId()!=null
                                && TextUtils.equals(intent.getStringExtra("gid"), group.getId())){
                            getGroupMembers();
                        } 
                    }						

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_GROUP_LIST);
		filter.addAction(MyApp.ACTION_GROUP_DELETED);
		this.registerReceiver(broadCastReceiver, filter);				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded so the receiver is only unregistered if it was registered.
		if(broadCastReceiver != null){
			unregisterReceiver(broadCastReceiver);
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the fetch flag on every resume, so a fetch still pending when the screen returns
        // does not block a new one.
        isGetMemeberNetRunning = false;
    }

     

}
