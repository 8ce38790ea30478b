package com.gartevo.dj.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.LatestContactAdapter;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.URLUtils;
import com.gartevo.dj.utils.dialog.CustomListDialog;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.PublicAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseTabFragment {
	private final static String TAG = MessageFragment.class.getCanonicalName();
	private GeneralContactsListView latestContactListView;
	private ImageButton ibtnSearch;
	private static LinearLayout latest_contact_list_view_null;
	private static LatestContactAdapter listAdapter;
	private RelativeLayout notifyViewWhenNetDisconnected;
	private TextView textNotify;
	private View rootView;

	private static List<LatestContactObject> latestContactObjectList;
    private static volatile boolean isGetLatestChat = false;

    private ImageView meButton;
    private DatabaseControler databaseControler;
	private int imType = 0;
	private String objectId;
	private String currentUser;
	private Dialog dialog;
	
	private Group group;
	private PublicAccount publicAccount;

	private String uid = MyApp.userInfo.getUid();
    String iconPath = LDAPControler.createUserIconPath(uid);
    
    private int[] itemsIdArray = {
    		R.array.latestcontact_untop_menu,
    		R.array.latestcontact_top_menu
    	  };
	public static MessageFragment newInstance(int tabIndex) {
		MessageFragment fragment = new MessageFragment();
		fragment.setTabIndex(tabIndex);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.w(TAG, "onCreateView");
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.message_main, null);
			init(rootView);
			initListener();
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(uid == null && LoginControler.checkIsElggLogin()) {
			uid = LibApplication.userInfo.getUid();
		}
		if (TextUtils.isEmpty(iconPath)) {
			iconPath = LDAPControler.createUserIconPath(uid);
		}
		LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath, meButton);
		updateList();
	}
	
	public void init(View rootView) {
        meButton = (ImageView) rootView.findViewById(R.id.me_button);
		latestContactListView = (GeneralContactsListView) rootView.findViewById(R.id.latest_contact_list_view);
		ibtnSearch = (ImageButton) rootView.findViewById(R.id.ibtn_search);
		
		latest_contact_list_view_null = (LinearLayout) rootView.findViewById(R.id.latest_contact_list_view_null);
		listAdapter = new LatestContactAdapter(getActivity(), latestContactListView);
        listAdapter.setListData(latestContactObjectList);
        notifyViewWhenNetDisconnected = (RelativeLayout) rootView.findViewById(R.id.relativelayout);
        textNotify = (TextView) rootView.findViewById(R.id.text_notify);
        initNotifyView();
        latestContactListView.setAdapter(listAdapter);
        checkHideMeButton();
        meButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SlidingFragmentActivity parent = (SlidingFragmentActivity) getActivity();
				parent.getSlidingMenu().showMenu();
			}
		});
        notifyViewWhenNetDisconnected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 设置网络
				if(Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
        
        ibtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				MessageFragment.this.startActivity(intent);
			}
		});
	}
	
	private void checkHideMeButton() {
		if(meButton != null && getTabIndex() != 0) {
			meButton.setVisibility(View.GONE);
		}
	}
	
	private void initNotifyView(){
		if (isNetConnected()) {
			hideNotifyView();
		}else{
			showNotifyView();
		}
		
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                showNotifyDetial();
            }
        }, 3*1000);
	}
	
	private boolean isNetConnected(){
		FragmentActivity context = MessageFragment.this.getActivity();
		if (context != null) {
		    ConnectivityManager conMan = (ConnectivityManager) context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (conMan == null) 
		    	return false;
		    
		    NetworkInfo.State mobile = null;
		    NetworkInfo.State wifi = null;
		    if(conMan.getNetworkInfo(0) != null) {
		        mobile = conMan.getNetworkInfo(0).getState(); // 获取网络状态
		    }
		    if(conMan.getNetworkInfo(1) != null) {
		        wifi =  conMan.getNetworkInfo(1).getState();  //获取wifi网络状态
		    }
		    if ((mobile != null && wifi != null) && (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED)) {
		        return true;
		    }
		}
		return false;
	}
	
	private void hideNotifyView(){
		if (notifyViewWhenNetDisconnected != null) {
			notifyViewWhenNetDisconnected.setVisibility(View.GONE);
		}
	}
	
	
	private void showNotifyView(){
		if (textNotify != null && MessageFragment.this.getActivity() != null) {
			textNotify.setText(MessageFragment.this.getActivity().getResources().getString(
				R.string.notify_when_net_disconnected));
		}
		if (notifyViewWhenNetDisconnected != null) {
			notifyViewWhenNetDisconnected.setClickable(true);
			notifyViewWhenNetDisconnected.setVisibility(View.VISIBLE);
		}
	}
	
    private void showNotifyDetial(){
		if (isNetConnected()) {
			hideNotifyView();
		}else{
			showNotifyView();
		}
	}
    
   
	
	private static void getLatestChat() {
	    if (!isGetLatestChat) {
	        isGetLatestChat = true;
	        new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    latestContactObjectList = DatabaseControler.getInstance().getAllLatestChat("", LibApplication.userInfo.getUid());
                    return latestContactObjectList;
                }
	            
                @Override
                protected void onPostExecute(Object result) {
                    isGetLatestChat = false;
                    updateListDisplay();
                }
	            
	        }.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	    }
	}
	
	@Override
	public void handleBroadCast(Intent intent) {
		String action = intent.getAction();
		if (MyApp.ACTION_USERLOGINSUCCESS.equals(action)) {
			updateList();
		} else if (MyApp.ACTION_RECEIVEWEIXIN.equals(action)) {
			updateList();
		} else if (MyApp.ACTION_UPDATE_IM_TAG.equals(action)) {
			updateList();
		} else if(MyApp.ACTION_GROUP_DELETED.equals(action)) {
			updateList();
		} else if(MyApp.ACTION_NEW_GROUP_NOTIFY.equals(action)) {
			updateList();
		} else if (MyApp.ACTION_UPDATE_GROUP_LIST.equals(action)) {
			updateList();
		} else if (MyApp.ACTION_NET_CONNECTED.equals(action)) {
		    showNotifyDetial();
		} else if (MyApp.ACTION_NET_DISCONNECTED.equals(action)) {
		    showNotifyDetial();
		} else if (MyApp.ACTION_UPDATE_CONTACTS.equals(action)) {
		    if (listAdapter != null) {
        		listAdapter.notifyDataSetChanged();
        		
        	}
		} else if (MyApp.ACTION_UPDATE_USERICON.equals(action)) {
			Contacts contacts = MyApp.userInfo.getUser();
    		if (contacts != null && contacts.getUid() != null) {
    			if (TextUtils.isEmpty(contacts.getIconPath())) {
    				contacts.setIconPath(LDAPControler.createUserIconPath(contacts.getUid()));
                }
                LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(),
                        contacts.getIconPath(), meButton);
    		}
			updateList();
		} else if (MyApp.ACTION_MQTT_CONNECT_EVENT.equals(action)) {
		    if (LoginControler.checkIsElggLogin()) {
		        showNotifyDetial();
		    }
		} else if(MyApp.ACTION_UPDATE_USERICON.equals(action)) {
			updateUserinfo();
		}
	}
	
	private void initListener() {
		
		latestContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w("setOnItemClickListener", position + "|||");
				LatestContactObject object = latestContactObjectList.get(position);
				if (object != null) {
					if (object.getType() == LatestContactObject.TYPE_GROUP) {
						Intent intent = new Intent(getActivity(), ScreenIMChat.class);
						intent.putExtra("imType",1);
						intent.putExtra("group", new Group(object.getCid(), object.getName(), object.getUserIcon()));
						MessageFragment.this.startActivity(intent);
					} else if (object.getType() == LatestContactObject.TYPE_CONTACTS) {
						Intent intent = new Intent(getActivity(), ScreenIMChat.class);
						intent.putExtra("imType",0);
						Contacts currentFriend=new Contacts(object.getCid(), object.getName(), object.getUserIcon());
						currentFriend.setCentrexShortNum(object.getSipUri());
						intent.putExtra("currentFriend", currentFriend);
						MessageFragment.this.startActivity(intent);
					} else if (object.getType() == LatestContactObject.TYPE_PA) {
						Intent intent = new Intent(getActivity(), ScreenIMChat.class);
						intent.putExtra("imType",2);
						intent.putExtra("publicAccount", new PublicAccount(object.getCid(), object.getName(),
								object.getUserIcon(), ""));
						MessageFragment.this.startActivity(intent);
					} else if (object.getType() == LatestContactObject.TYPE_GROUP_NOTIFY) {
					    Intent intent = new Intent(getActivity(), ScreenGroupNotify.class);
					    intent.putExtra("unreadCount", object.getChatCount());
					    MessageFragment.this.startActivity(intent);
					} else if(LatestContactObject.checkIsLAppType(object.getType())) {
						if(object.getChatCount() > 1) {
							Intent i = new Intent(getActivity(), ScreenWebBrowser.class);
							i.putExtra("url", URLUtils.changeURL(object.getLappUrl(),
									MyApp.userInfo.getUid(), MyApp.userInfo.getEguid(), MyApp.userInfo.getAuthToken(), 
									"","",false));
							i.putExtra("title", "");
							i.putExtra("lappID", (object.getCid()) +"");
							MessageFragment.this.startActivity(i);
						} else {
							Intent i = new Intent(getActivity(), ScreenWebBrowser.class);
							i.putExtra("url", URLUtils.changeURL(object.getTargetURL(),
									MyApp.userInfo.getUid(), MyApp.userInfo.getEguid(), MyApp.userInfo.getAuthToken(), 
									"","",false));
							i.putExtra("title", "");
							i.putExtra("lappID", (object.getCid()) +"");
							MessageFragment.this.startActivity(i);
						}
						
                        GlobalNotificationControler.getInstance().cancelLAppNotification();
					}
				}
			}
		});

		latestContactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final LatestContactObject object = latestContactObjectList.get(position);
				int menuIndex;
		    	if(object.getIstop()==0){
		    		menuIndex = 0;
		    	}else {
		    		menuIndex = 1;
		    	}
				
		    	List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
		    	String[] menu= getResources().getStringArray(itemsIdArray[menuIndex]);
		    	
				for (int i = 0; i < menu.length; i++) {
					Map<String, String> m = new HashMap<String, String>();
					m.put("id", menu[i]);
					filemenu.add(m);
				}
				
		    	SimpleAdapter adapter = new SimpleAdapter(getActivity(), filemenu,
		    			R.layout.view_customlistdialog_item, new String[] { "id" }, new int[] { R.id.title });
		    	
		    	
		    	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
		    		@Override
		    		public void onItemClick(AdapterView<?> parent, View view, int position,
		    				long id) {
		    			switch (position) {
		    			case 0:
		    				// 置顶或取消置顶事件
		    				updateTopOrUntopLatestChat(object.getCid(),object.getIstop());
		    				dialog.dismiss();
		    				break;
		    			case 1:
		    				// 删除
		    				if (object != null) {
		    					if (object.getType() == LatestContactObject.TYPE_GROUP) {
		    						imType = 1;
		    						group = new Group(object.getCid(), object.getName(),object.getUserIcon());
		    					} else if (object.getType() == LatestContactObject.TYPE_CONTACTS) {
		    						imType = 0;
		    					} else if (object.getType() == LatestContactObject.TYPE_PA) {
		    						imType = 2;
		    						publicAccount = new PublicAccount(object.getCid(),object.getName(), object.getUserIcon(), "");
		    					} else if (object.getType() == LatestContactObject.TYPE_GROUP_NOTIFY) {
		    					    int unreadCount = object.getChatCount();
		    					    updateUnreadTag(unreadCount );
		    					}
		    					objectId = object.getCid();
		    				}
		    				if (LoginControler.checkIsElggLogin()) {
		    					currentUser = LibApplication.userInfo.getUid();
		    				}
		    				databaseControler = DatabaseControler.getInstance();
		    				if (!MyApp.isAlreadyInitChatWeixin) {
		    					MyApp.isAlreadyInitChatWeixin = true;
		    					databaseControler.updateDatabaseForSendType();
		    				}
		    				updateUnreadTag();
		    				deleteLatestChat(object.getCid());
		    				dialog.dismiss();
		    				break;
		    				
		    			default:
		    				break;
		    			}
		    		}
		    	};
				
				dialog = onCreateDialog(getActivity(), adapter, listener , R.style.CustomListDialog, object.getName());
				return true;
			}
		});
	}
	
	private static void updateList() {
	    if (LoginControler.checkIsElggLogin()) {
	        getLatestChat();
	    } else {
	        updateListDisplay();
	    }
	}
	
	private void updateUserinfo(){
		if (uid == null && LoginControler.checkIsElggLogin()) {
			uid = LibApplication.userInfo.getUid();
		}
		
		if (TextUtils.isEmpty(iconPath)) {
			iconPath = LDAPControler.createUserIconPath(uid);
		}
		LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath, meButton);
	}
	
	private static void updateListDisplay() {
	    if (latest_contact_list_view_null != null) {
            if (latestContactObjectList == null || latestContactObjectList.isEmpty()) {
                latest_contact_list_view_null.setVisibility(View.VISIBLE);
            } else {
                latest_contact_list_view_null.setVisibility(View.INVISIBLE);
            }
        }
        
        if (listAdapter != null) {
            listAdapter.setListData(latestContactObjectList);
            listAdapter.notifyDataSetChanged();
            
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}

    private void updateUnreadTag() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (databaseControler == null) {
                    databaseControler = DatabaseControler.getInstance();
                }
                int unreadCount = 0;
                if (imType == 0) {
                    unreadCount = databaseControler.getIMNotRead(objectId, currentUser, currentUser);
                } else if (imType == 1) {
                	String receiver = null;
                	if(group != null) {
                		receiver = group.getId();
                	}
                    unreadCount = databaseControler.getIMNotRead(currentUser, receiver);
                } else if (imType == 2) {
                    unreadCount = databaseControler.getIMNotRead(currentUser, objectId, currentUser);
                }
                if (unreadCount > 0) {
                    if(imType == 1) {
                    	databaseControler.updateGroupIMIsRead(currentUser,objectId,true);
                    }else {
                    	databaseControler.updateIMIsRead(objectId, currentUser, true);
                    }
                    
                    // 消掉notif
                    GlobalNotificationControler.getInstance().cancelIMNotification();
                    databaseControler.updateLatestChatCount(objectId,currentUser, 0);
                    getActivity().sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
                }
            }
        }).start();
    }
    
    private void updateUnreadTag(final int num) {

        if (num > 0 || num == -1) {
            if (LoginControler.checkIsElggLogin()) {
                new AsyncTask<Object, Object, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Object... params) {
                        return DatabaseControler.getInstance().updateSumGroupNotify(LibApplication.userInfo.getUid());
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            // 消掉notif
                            GlobalNotificationControler.getInstance().cancelGroupNotification();
                            getActivity().sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
                        }
                    }
                }.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
            }
        }
    }
    
    public static void deleteLatestChat(final String cid) {
        if (LoginControler.checkIsElggLogin()) {
            final String loginUid = LibApplication.userInfo.getUid();
            Log.d(TAG, "loginUid的值为：" + loginUid);
            new AsyncTask<Object, Object , Integer>(){
                
                @Override
                protected Integer doInBackground(Object... params) {
                    int PreDeleteUnreadCount = DatabaseControler.getInstance().getIMNotRead(loginUid,cid);
                    DatabaseControler.getInstance().deleteLatestChatById(cid,loginUid);
                    return DatabaseControler.getInstance().getIMAllNotRead(loginUid)  - PreDeleteUnreadCount;
                }

                @Override
                protected void onPostExecute(Integer deleteUnreadCount) {
                    updateList();
                }
            }.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
        }
    }
    
    public void updateTopOrUntopLatestChat(final String cid, final long tempistop) {
    	if (LoginControler.checkIsElggLogin()) {
    		new AsyncTask<Object, Object , Void>(){
    			
    			@Override
    			protected Void doInBackground(Object... params) {
    				long istop = 0;
    				if(tempistop == 0){
    					istop = System.currentTimeMillis();
    				}
    				DatabaseControler.getInstance().updateTopOrUntopLatestChat(cid,LibApplication.userInfo.getUid(),istop);
    				return null;
    			}
    			
    			@Override
    			protected void onPostExecute(Void s) {
    				updateList();
    			}
    		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
    	}
    	
    }
    
    // 向上或向下查找没有读的message
    public void moveToNextUnreadCountPosition() {
        if (latestContactListView != null) {
            int currentPosition = latestContactListView
                    .getFirstVisiblePosition();
            
            int nextPosition = -1;
            List<LatestContactObject> list = latestContactObjectList;
            
            if (list != null) {
                synchronized (list) {
                    if (list != null && list.size() > 0 && list.size() > currentPosition) {
                        int i = 0;
                        if (currentPosition >= 0) {
                            i = currentPosition + 1;
                        }
                        
                        for(; i < list.size(); i++) {
                            LatestContactObject object = list.get(i);
                            if (object != null && object.getChatCount() > 0) {
                                nextPosition = i;
                                break;
                            }
                        }
                        
                        if (nextPosition == -1) {
                            for (i = 0; i <= currentPosition; i++) {
                                LatestContactObject object = list.get(i);
                                if (object != null && object.getChatCount() > 0) {
                                    nextPosition = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            } 
            
            if (nextPosition > -1 && latestContactListView != null 
            	&& listAdapter != null && latestContactObjectList != null 
            	&& latestContactObjectList.size() > nextPosition) {
            	latestContactListView.setSelectionFromTop(nextPosition, 0);
            }
        }
    }
    
    public Dialog onCreateDialog(Context context, SimpleAdapter adapter, AdapterView.OnItemClickListener listener, int themeid, String title) {
    	CustomListDialog.Builder customBuilder = new CustomListDialog.Builder(context);
    	customBuilder.setTitle(title).setAdapter(adapter, listener);
    	Dialog dialog = customBuilder.create(themeid);
    	dialog.show();
    	return dialog;
    }
}
