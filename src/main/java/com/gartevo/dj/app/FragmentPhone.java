/*
 * Shows the user's call history in a list, lets the user type a number on an on-screen keypad, and
 * switches the same list to contact search results while the number field holds text. On creation
 * it registers a Linphone listener that only raises a flag on call state changes. onResume checks
 * that flag, reloads the history in a background task and clears the field. Each history load
 * groups the stored logs and merges groups that share a contact uid; the first completed load
 * configures the shared SearchContacts instance, whose callback installs the search adapter. Text
 * changes drive the switch between the two adapters, and broadcasts for login, network and
 * local-contact changes refresh the net-call button or reload the history.
 */
package com.gartevo.dj.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.CallHistoryAdapter;
import com.gartevo.dj.adapter.SearchResultAdapter;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.CallLogWrapper;
import com.gartevo.dj.model.ContactBeanSearchItem;
import com.gartevo.dj.model.ContactSearchItem;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.DialerUtils;
import com.gartevo.dj.utils.SearchContacts;
import com.gartevo.dj.utils.dialog.CustomListDialog;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CommonToast;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.StringUtils;
import com.galrazo.library.utils.net.CheckNetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Built through newInstance, so the tab index is set before the fragment is attached.
 */
public class FragmentPhone extends BaseTabFragment {
	/**
	 * Only Numbers is assigned here; in that mode the field is focusable only while it holds text.
	 */
	enum PhoneInputType {Numbers, Text}
	
	private static final String TAG = FragmentPhone.class.getCanonicalName();

	public static final int DIALER_TYPE = 0;
	public static final int CALL_RECORD_TYPE = 1;
	
	private static final boolean isAllowShowDialer = false;
	
	/**
	 * Set in onCreate and cleared after the first completed history load, so search parameters are
	 * set once per fragment instance.
	 */
	private boolean firstLoad = false;
	
	/**
	 * Written by the Linphone listener for any call state and reset in onResume, so several state
	 * changes during one call still cause a single reload.
	 */
	private boolean callStateChanged = false;
	
	private CallHistoryAdapter callRecordAdapter;
	private SearchResultAdapter phoneSearchAdapter;
	private EditText mEtNumber;
	private TextView title;
	private GeneralContactsListView callRecordList;
	private PhoneInputType mInputType;
	private ImageButton deleteAllTextButton;
	private RelativeLayout dialerLayout;
	private RelativeLayout edit_layout;
	/**
	 * Display mode handed to CallHistoryAdapter when it is built; it stays ALL_CALL in this class.
	 */
	private CallHistoryAdapter.ShowTypeEnum callRecordShowType = CallHistoryAdapter.ShowTypeEnum.ALL_CALL;
	/**
	 * Static, so it outlives a fragment instance: the first ACTION_UPDATE_LOCALCONTACT broadcast
	 * only clears it, and later ones reload the history.
	 */
	public static boolean isFirstCreateFragmentPhone = true;	
	public boolean isDialerShown = true;	
	/**
	 * Bound to the looper of the thread that builds the fragment; warning toasts for an empty
	 * number are posted through it.
	 */
	private Handler fhandler = new Handler();	
	/**
	 * Empty view while the history adapter is shown; ano_empty_layout takes its place while search
	 * results are shown.
	 */
	private RelativeLayout empty_layout;
	private RelativeLayout ano_empty_layout;	
	/**
	 * Sent to the contact detail screen as an extra; nothing here changes it.
	 */
	private boolean isEnterFromCallRecordList = true;
	/**
	 * Cached across onCreateView calls so the view tree and its listeners are built only once per
	 * fragment.
	 */
	private View rootView;
	
	/**
	 * Field text captured just before each change and passed to the search as the previous text.
	 */
	private String oriText;
    private String currentText;
    
    private LinphoneCoreListenerBase listener;
    private LinphoneCore lc;

    /**
     * Backing list of the history adapter; click and long-press handlers index it with the adapter
     * position, so both must hold the same order.
     */
    private ArrayList<CallLogWrapper> mLogWrappers;
    /**
     * Grouped history logs, written on the background thread of getmLogWrapper.
     */
    private SparseArray<List<CallLog>> mLogs;
    /**
     * Kept in a field so the menu item listener can dismiss the dialog it belongs to.
     */
    private Dialog dialog;
	
	/**
	 * Obtained only when a Linphone core exists in onCreate; onTextChanged skips searching while
	 * it is null.
	 */
	private SearchContacts searchInstance;
	
	public static FragmentPhone newInstance(int tabIndex) {
		FragmentPhone f = new FragmentPhone();
		f.setTabIndex(tabIndex);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		firstLoad = true;
        // Null when the Linphone manager is destroyed; then no listener is added and no initial
        // history load starts.
        lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
        	// Listen for call changes to relaunch database SQL request
        	listener = new LinphoneCoreListenerBase(){
	        	@Override
	        	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
	        		// The reload waits until onResume, which checks this flag.
	        		callStateChanged = true;
	        	}
	        	@Override
	        	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String smessage) {
	        	}
			};
			lc.addListener(listener);
			
			searchInstance = SearchContacts.getInstance();
			
			// Starts the first history load asynchronously; the list is filled in onPostExecute.
			getmLogWrapper(lc);
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Looks the core up again, so removal is skipped if the manager has been destroyed since
		// onCreate.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.removeListener(listener);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate and wire listeners only on the first call; later calls reuse the same view.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.phone_main, null);
			initView(rootView);
			initListener();
		}
		
		// A cached view may still be attached to the container of an earlier call, and a view can
		// have only one parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-evaluated on every resume because login state, SIP number or network may have changed
		// while paused.
		changeNetButtonUseful();
		
		// Reloads only after a call state change, and only once the history has been shown before.
		if (callStateChanged && callRecordAdapter != null && mLogWrappers != null) {
			
			lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			getmLogWrapper(lc);
			
            // Clearing the field triggers onTextChanged, which switches back to the history view
            // and empty view while the reload runs.
            mEtNumber.setText(StringUtils.emptyValue());
            edit_layout.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
			// Reset so the next reload waits for another call state change.
			callStateChanged = false;
		}
	}
	
	/**
	 * 载入通话记录并添加到Adapter中
	 */
	private void getmLogWrapper(LinphoneCore lc) {
		/*在后台线程中执行，通过异步加载的方法来查询通话记录并判断将
		 * 多个电话号码罗列在同一个通话记录中*/
		new AsyncTask<Object, Object, ArrayList<CallLogWrapper>>() {
			// With no logged-in user the list stays empty, and onPostExecute then shows an empty
			// history.
			protected ArrayList<CallLogWrapper> doInBackground(Object... args) {
				ArrayList<CallLogWrapper> logWrappers = new ArrayList<CallLogWrapper>();
				if(MyApp.userInfo != null)
				{
					/*获取历史通话记录列表*/
					List<CallLog> historyCallLogs = DatabaseControler.getInstance().getHistoryCallLogs(
							MyApp.userInfo.getUid());
					// SparseArray.get below looks up by key, so the loop reads groups keyed 0 to
					// size-1.
					mLogs = PhoneUtils.initLogsLists(historyCallLogs);
					
					for (int i = 0; i < mLogs.size(); i++) {
						boolean isCombine = false;
						ArrayList<CallLog> logList = (ArrayList<CallLog>) mLogs.get(i);
						CallLogWrapper wrapper = new CallLogWrapper(logList);
						
						/*同一联系人（uid相同）的通话记录合并，累加通话次数*/
						if (logWrappers.size() > 0) {
							for (CallLogWrapper mWrapper : logWrappers) {
								if (wrapper.getContacts() != null
										&& mWrapper.getContacts() != null
										&& wrapper.getContacts().getUid() != null
										&& mWrapper.getContacts().getUid() != null
										&& mWrapper.getContacts().getUid().equals(wrapper.getContacts().getUid())) {
									isCombine = true;
									mWrapper.setCallTimes(mWrapper.getCallTimes()+ wrapper.getCallTimes());
									// Only the first wrapper with the same uid takes the count.
									break;
								}
							}
						}

						if (!isCombine) {
							logWrappers.add(wrapper);
						}
					}
				}
				return logWrappers;
			};
			
			/*在doInBackground函数执行完后，onPostExecute函数会自动调用*/
			protected void onPostExecute(ArrayList<CallLogWrapper> logWrappers) {
				// Runs on the main thread, so the field is replaced where the adapter and click
				// handlers read it.
				mLogWrappers = logWrappers;
				updateCallRecordAdapter();
				// Search is configured once, with the history list passed in; its callback runs
				// for every later search.
				if (firstLoad) {
					/*首次加载时设置搜索参数，搜索结果回调后更新搜索列表*/
					searchInstance.setParams(true, true, false, false, true, mLogWrappers,
							false, true, false, false, true, new SearchContacts.CallBack() {
						
						@Override
						public void onError() {
						}
						
						@Override
						public void onComplete(
								ArrayList<SearchResultModel> result) {
							// Results that arrive after the field has been cleared are ignored, so
							// a late search cannot replace the history list.
							if(!TextUtils.isEmpty(mEtNumber.getText().toString())) {
								updateSearchAdapter(result);
							}
						}
					});
					firstLoad = false;
				}
			};
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}
	
	/**
	 * 初始化一些控件：拨号界面的按钮、title、输入框、输入框旁边的叉号、空布局，
	 * 为拨号的编辑框和叉号设置监听、重新部署拨号界面
	 * @param rootView
	 */
	private void initView(View rootView) {
		this.mEtNumber = ((EditText) rootView.findViewById(R.id.edit_number));
		this.deleteAllTextButton = ((ImageButton) rootView.findViewById(R.id.delete_all_text_button));
		this.dialerLayout = ((RelativeLayout) rootView.findViewById(R.id.dialer_layout));
		this.edit_layout = ((RelativeLayout) rootView.findViewById(R.id.edit_layout));
		this.title = ((TextView) rootView.findViewById(R.id.title));
		callRecordList = (GeneralContactsListView) rootView.findViewById(R.id.call_record_list);
		empty_layout = (RelativeLayout) rootView.findViewById(R.id.empty_element);
		ano_empty_layout = (RelativeLayout) rootView.findViewById(R.id.ano_empty_element);
		// The history list starts with the normal empty view; the search empty view stays hidden
		// until text is typed.
		callRecordList.setEmptyView(empty_layout);
		ano_empty_layout.setVisibility(View.GONE);
		
		// mOnDialerClick parses each button's tag and dispatches on the numbers passed here: 0 to
		// 9 for digits, 10 and 11 for star and sharp, 13 for a SIM call and 15 for delete. Only
		// the zero key has a long-click listener, which inserts "+".
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_0, "0", "+", 0, mOnDialerClick,
				mOnDialerLongClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_1, "1", "", 1, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_2, "2", "ABC", 2, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_3, "3", "DEF", 3, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_4, "4", "GHI", 4, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_5, "5", "JKL", 5, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_6, "6", "MNO", 6, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_7, "7", "PQRS", 7, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_8, "8", "TUV", 8, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_9, "9", "WXYZ", 9, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_star, "*", "", 10, mOnDialerClick);
		DialerUtils.setDialerTextButton(rootView, R.id.dialer_button_sharp, "#", "", 11, mOnDialerClick);
		
		DialerUtils.setDialerImageButton(rootView, R.id.dialer_button_phone, R.drawable.btn_dialer_simcall, 13,
				mOnDialerClick);
		DialerUtils.setDialerImageButton(rootView, R.id.dialer_button_delete_text, R.drawable.btn_dialer_deletenum,
				15, mOnDialerClick, new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						FragmentPhone.this.mEtNumber.setText(StringUtils.emptyValue());
						return true;
					}
				});
		this.deleteAllTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentPhone.this.mEtNumber.setText(StringUtils.emptyValue());
			}
		});
		
		// Field area hidden and title shown until the first key is pressed.
		this.edit_layout.setVisibility(View.GONE);
		this.title.setVisibility(View.VISIBLE);
		
		this.mInputType = PhoneInputType.Numbers;
		// Not focusable while empty; onTextChanged makes it focusable once it holds text and
		// unfocusable again when cleared.
		this.mEtNumber.setFocusable(false);
		this.mEtNumber.setFocusableInTouchMode(false);
		
		//重新部署拨号界面
		setDialer();
	}
	
	/**
	 * 部署通话记录界面
	 * 各项点击的监听器
	 */
	private void initCallRecordListListener() {
		// The same list alternates between history and search listeners, so the previous ones are
		// cleared first.
		callRecordList.setOnItemClickListener(null);
		callRecordList.setOnItemLongClickListener(null);
		callRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (FragmentPhone.this.getActivity() != null) {
					CallLogWrapper wrapper = mLogWrappers.get(position);
					Contacts contact = wrapper.getContacts();
					
					/*跳转到另一个界面：联系人详情页面*/
					Intent intent = new Intent(FragmentPhone.this.getActivity(), ScreenContactDetail.class);					
					// True when a centrex prefix is set and the entry is a mobile type; such an
					// entry opens as a stranger even when a contact is known.
					Boolean isNoMobilePhoneNum = LibApplication.centrexPrefix != null && !LibApplication.centrexPrefix.equals("") && (wrapper.getWrapperType().equals(CallLogWrapper.WrapperType.MOBILE_NUM) || wrapper.getWrapperType().equals(CallLogWrapper.WrapperType.LOCAL_MOBILE_NUM));

					intent.putExtra("isEnterFromCallRecordList", isEnterFromCallRecordList);
					if(contact != null && !isNoMobilePhoneNum){
						intent.putExtra(FragmentContactDetail.CONTACT, contact);
					} else {
						// Entries without a contact are handed to the detail screen through the
						// static field instead of an extra.
						ScreenContactDetail.strangerWrapper = wrapper;
					}
					
					FragmentPhone.this.startActivity(intent);
				}
			}
		});
		
		/*为通话记录列表上的删除事件设置监听器：长按*/
		callRecordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int clickPosition, long id) {
				CallLogWrapper wrapper = mLogWrappers.get(clickPosition);
				
				// Menu rows come from the string array; SimpleAdapter maps each row's "id" value
				// onto the title view.
				List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
				String[] menu = getResources().getStringArray(R.array.deleteHistoryCallRecord_dialog);
				for (int i = 0; i < menu.length; i++) {
					Map<String, String> m = new HashMap<String, String>();
					m.put("id", menu[i]);
					filemenu.add(m);
				}
				
				SimpleAdapter adapter = new SimpleAdapter(getActivity(), filemenu, R.layout.view_customlistdialog_item,
						new String[] { "id" }, new int[] { R.id.title });
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Only position 0, delete, has an action.
						switch (position) {
						case 0:
							String displayNum = mLogWrappers == null ? "" : mLogWrappers.get(clickPosition).getDisplayNum(); 
							/*外部号码在数据库中带有centrex前缀*/
							String deleteNum = mLogWrappers != null && LibApplication.centrexPrefix != null
									&& (mLogWrappers.get(clickPosition).getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_UNKOWN 
									|| mLogWrappers.get(clickPosition).getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_SHORT
									|| mLogWrappers.get(clickPosition).getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_PHONE
									|| mLogWrappers.get(clickPosition).getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_MOBILE
									|| mLogWrappers.get(clickPosition).getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_LOCAL)
									? 
											LibApplication.centrexPrefix + mLogWrappers.get(clickPosition).getDisplayNum() : displayNum;
							
							// Deletes the user's stored logs for that number.
							DatabaseControler.getInstance().deleteCallLogs(
									MyApp.userInfo.getUid(),deleteNum);
							
							// clickPosition was captured by the long press; removing the same
							// index keeps the list aligned with what the adapter shows.
							mLogWrappers.remove(clickPosition);

							callRecordAdapter.setLogWrappers(mLogWrappers);
							callRecordAdapter.notifyDataSetChanged();
							
							dialog.dismiss();
							
							break;
						}
					}
				};
				
				// Dialog title is the contact name, or the display number when no name exists.
				if (!TextUtils.isEmpty(wrapper.getContactsName())) {
					dialog = CustomListDialog.onCreateDialog(getActivity(), adapter, listener, R.style.CustomListDialog, wrapper.getContactsName());
				} else {
					dialog = CustomListDialog.onCreateDialog(getActivity(), adapter, listener, R.style.CustomListDialog, wrapper.getDisplayNum());
				}

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		callRecordList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change calls hideDialer while the keypad layout is on screen.
				if (FragmentPhone.this.dialerLayout.isShown()) {
					FragmentPhone.this.hideDialer();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	private void initSearchContactsListListener() {
		callRecordList.setOnItemClickListener(null);
		callRecordList.setOnItemLongClickListener(null);
		callRecordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Match type decides which item class the adapter holds at this position, and the
                // casts below depend on it.
                switch (phoneSearchAdapter.getMatchType(position)) {
                    case 0:
                        Intent intent = new Intent(getActivity(), ScreenContactDetail.class);
                        // An unknown number opens as a stranger with its own call record.
                        String unknownNum = ((ContactSearchItem) phoneSearchAdapter.getItem(position)).getContact().getName();
                        // The first history entry without a contact and with the same display
                        // number is handed over; if none matches, the static field is left
                        // unchanged.
                        if (mLogWrappers != null) {
                            for (CallLogWrapper wrapper : mLogWrappers) {
                                if (wrapper.getContacts() == null && TextUtils.equals(wrapper.getDisplayNum(), unknownNum)) {
                                    ScreenContactDetail.strangerWrapper = wrapper;
                                    break;
                                }
                            }
                        }
                        startActivity(intent);
						break;
					// Types 4 to 9 hold ContactBeanSearchItem entries, contacts imported from the
					// phone book.
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						/*从通讯录导入的联系人*/
						intent = new Intent(getActivity(), ScreenContactDetail.class);						
						ContactBean localContact = ((ContactBeanSearchItem)(phoneSearchAdapter.getItem(position))).getContactBean();						
						intent.putExtra(FragmentContactDetail.CONTACT, localContact);					
						startActivity(intent);
                        break;
                    /*输入一个字符后，显示数据库里的这些联系人*/
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
						intent = new Intent(getActivity(), ScreenContactDetail.class);
						intent.putExtra(FragmentContactDetail.CONTACT, ((ContactSearchItem)(phoneSearchAdapter.getItem(position))).getContact());
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		});
	}
	
	public void setDialer() {
		// 8 is the value of View.GONE, so the keypad starts hidden.
		this.dialerLayout.setVisibility(8);
	}
	
	public void hideDialer() {
	}
	
	public void showDialer() {
	}
	
	private void initListener() {
		this.mEtNumber.addTextChangedListener(new TextWatcher() {
			
			/*建立输入框内容变化的监听*/
			@Override
			public void afterTextChanged(Editable edit) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// Saved before the change so onTextChanged can pass both old and new text to the
				// search.
				oriText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String text = FragmentPhone.this.mEtNumber.getText().toString();
				
				// Enables touch focus once the field has text, so the user can place the cursor;
				// an empty field gives up focus again.
				if (mInputType == PhoneInputType.Numbers) {
					boolean focusable = text.length() > 0;
					FragmentPhone.this.mEtNumber.setFocusableInTouchMode(focusable);
					FragmentPhone.this.mEtNumber.setFocusable(focusable);
				}
				
		        // Empty text returns to the history view, reinstalling its adapter when history
		        // has loaded, and restores the normal empty view.
		        if(TextUtils.isEmpty(text)) {
		        	/*如果输入框内容为空，则更新电话记录*/
	        		if(!TextUtils.equals(text, currentText) && mLogWrappers != null) {	        			
		        		updateCallRecordAdapter();
		        	}
	        		
		        	FragmentPhone.this.edit_layout.setVisibility(View.GONE);
		    		FragmentPhone.this.title.setVisibility(View.VISIBLE);
		    		FragmentPhone.this.callRecordList.setEmptyView(FragmentPhone.this.empty_layout);
		    		FragmentPhone.this.ano_empty_layout.setVisibility(View.GONE);
		        }
                
		        /*如果输入框里有内容，搜索*/
                if(!TextUtils.isEmpty(text)) {
                	FragmentPhone.this.callRecordList.setEmptyView(FragmentPhone.this.ano_empty_layout);
                	FragmentPhone.this.empty_layout.setVisibility(View.GONE);
                	if (searchInstance != null) {
                		searchInstance.search(text, oriText);
                	}
                }
			}
		});
	}
	
	/**
	 * The adapter is built once and then given new data; it is set on the list every time because
	 * the history adapter may be installed, and the search listeners are bound again.
	 */
	private void updateSearchAdapter(ArrayList<SearchResultModel> searchResultList) {
		if (getActivity() != null) {
			if(phoneSearchAdapter==null) {
				phoneSearchAdapter = new SearchResultAdapter(getActivity(), callRecordList, searchResultList, false, false);
			} else {
				phoneSearchAdapter.setData(searchResultList);
			}
			callRecordList.setAdapter(phoneSearchAdapter);
			initSearchContactsListListener();
		}
	}
	
	/**
	 * 更新通话记录列表adapter，列表里的数据通过CallHistoryAdapter.setLogWrappers(mLogWrappers)方法来设置
	 * */
	private void updateCallRecordAdapter() {
		if (getActivity() != null) {
			if (this.callRecordAdapter == null) {
				this.callRecordAdapter = new CallHistoryAdapter(getActivity(), callRecordList, mLogWrappers, callRecordShowType);
			}
			
			callRecordList.setAdapter(this.callRecordAdapter);
			callRecordAdapter.setLogWrappers(mLogWrappers);
			callRecordAdapter.notifyDataSetChanged();
			// Rebinds the history listeners, replacing any search listeners on the same list.
			initCallRecordListListener();
		}
	}

	/*拨号键盘中，拨号按钮的监听事件*/
	private final View.OnClickListener mOnDialerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tag that is not an integer makes parseInt throw NumberFormatException.
			int id = Integer.parseInt(v.getTag().toString());
			String number = FragmentPhone.this.mEtNumber.getText().toString();
			
			//标签12不做处理
			if (id == 12) {
				return;
			}

			//删除光标前的一个字符
			if (id == 15) {
				// Deletes the character before the cursor: "1234" with the cursor at 2 becomes
				// "134" with the cursor at 1. At position 0 nothing changes.
				int start = FragmentPhone.this.mEtNumber.getSelectionStart();
				if (start > 0) {
					StringBuffer sb = new StringBuffer(number);
					sb.delete(start - 1, start);
					FragmentPhone.this.mEtNumber.setText(sb.toString());
					FragmentPhone.this.mEtNumber.setSelection(start - 1);
				}
				return;
			}
			
			/*收起拨号键盘*/
			if (id == 16) {
				FragmentPhone.this.dialerLayout.setVisibility(View.GONE);
				return;
			}
			
			//展示拨号键盘
			if (id == 17) {
				// Plays the appear animation as the keypad becomes visible.
				Animation animation = AnimationUtils.loadAnimation(FragmentPhone.this.getActivity(), R.anim.dialer_appear_anim);
				FragmentPhone.this.dialerLayout.startAnimation(animation);
				FragmentPhone.this.dialerLayout.setVisibility(View.VISIBLE);
				return;
			}
		
			//拨打Sim电话
			if (id == 13) {
				if (number != null && !number.equals("")) {
					// ACTION_CALL dials directly through the system dialer and needs the
					// CALL_PHONE permission; the field is cleared after the call starts.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
					startActivity(intent);
					FragmentPhone.this.mEtNumber.setText(StringUtils.emptyValue());
				} else {
					// An empty number only shows a warning toast, posted through the handler.
					fhandler.post(new Runnable() {
						public void run() {
							new CommonToast(FragmentPhone.this.getActivity(), FragmentPhone.this.getActivity().getResources().getDrawable(
									R.drawable.toasticon_warn),
									FragmentPhone.this.getResources().getString(R.string.enter_target_number)).show();
						}
					});
				}
				return;
			}
			
			//拨打ip电话
			if (id == 14) {
				// Reads the same text as number; the field is not cleared after a net call.
				String mAddress = FragmentPhone.this.mEtNumber.getText().toString();
				if (number != null && !number.equals("")) {				
					PhoneUtils.createNewOutgoingCall(FragmentPhone.this.getActivity(), mAddress, null);
				} else {
					fhandler.post(new Runnable() {
						public void run() {
							new CommonToast(FragmentPhone.this.getActivity(), FragmentPhone.this.getActivity().getResources().getDrawable(
									R.drawable.toasticon_warn),
									FragmentPhone.this.getResources().getString(R.string.enter_target_number)).show();
						}
					});
				}
				return;
			}
		
			/*拨号编辑框没有显示，编辑界面还没有显示*/
			if (!FragmentPhone.this.edit_layout.isShown()) {
				FragmentPhone.this.edit_layout.setVisibility(View.VISIBLE);
				FragmentPhone.this.title.setVisibility(View.GONE);
			}
			
			// Ids 0 to 9 stringify to their digit; 10 and 11 map to "*" and "#".
			String keyText = Integer.toString(id);
			if (id == 10) {
				keyText = "*";
			}
			if (id == 11) {
				keyText = "#";
			}
			appendText(keyText);
		}
	};

	private final View.OnLongClickListener mOnDialerLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Only the zero key carries this listener; id 0 inserts "+", and returning true stops
			// a click from also adding "0".
			int id = Integer.parseInt(v.getTag().toString());
			
			if (id == 0) {
				if (!FragmentPhone.this.edit_layout.isShown()) {
					FragmentPhone.this.edit_layout.setVisibility(View.VISIBLE);
					FragmentPhone.this.title.setVisibility(View.GONE);
				}
				appendText("+");
			}
			return true;
		}
	};

	/**
	 * Inserts at the cursor and moves it one place: "12" with the cursor at 1 plus "5" gives "152"
	 * with the cursor at 2. The +1 fits the single-character keys used here.
	 */
	private void appendText(String textToAppend) {
		int start = FragmentPhone.this.mEtNumber.getSelectionStart();
		StringBuffer sb = new StringBuffer(FragmentPhone.this.mEtNumber.getText().toString());
		sb.insert(start, textToAppend);
		FragmentPhone.this.mEtNumber.setText(sb.toString());
		FragmentPhone.this.mEtNumber.setSelection(start + 1);
	}
	
	@Override
	public void handleBroadCast(Intent intent) {
		String action = intent.getAction();
		
		if(MyApp.ACTION_USERLOGINSUCCESS.equals(action)){
			// Runs the login check again; the result is not used here.
			LoginControler.checkIsElggLogin();
		} 
		/*当网络重新连接上时，DialerUtils.setDialerImageButton
		 * 重新设置了的拨号界面上各个和网络相关的按钮的监听事件*/
		else if(MyApp.ACTION_NET_CONNECTED.equals(action)){
			// Connecting and disconnecting both re-evaluate the net-call button from current
			// state.
			changeNetButtonUseful();
		} 
		/*当网络断开连接时*/
		else if(MyApp.ACTION_NET_DISCONNECTED.equals(action)){
			changeNetButtonUseful();
		} 
		/*当更新本地联系人时*/
		else if(MyApp.ACTION_UPDATE_LOCALCONTACT.equals(action)){
			/*不是第一次创建Phone Fragment时，重新载入通话记录*/
			if (isFirstCreateFragmentPhone == false && callRecordList != null){
    			
    			/*获取LinphoneCore对象*/
    			lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
    			if(lc != null)
    			{
    				getmLogWrapper(lc);
    			}
    		}
			else
			{
				isFirstCreateFragmentPhone = false;
			}    
		}
	}
	
	/**
	 * 判断用户登录后，sip号有没有分配下来；
	 * 没有分配或者网络不可用时，禁用网络电话按钮
	 */
	private void changeNetButtonUseful(){
		// The net-call button is enabled only when logged in with a SIP number that is not empty,
		// "null" or "0", and the network is available; otherwise it gets the disabled icon and no
		// click listener.
		if(!(
				LoginControler.checkIsElggLogin() &&
				MyApp.userInfo != null && 
				MyApp.userInfo.getSipInfo() != null && 
				MyApp.userInfo.getSipInfo().getNumber() != null && 
				!MyApp.userInfo.getSipInfo().getNumber().equals("") && 
				!MyApp.userInfo.getSipInfo().getNumber().equals("null") && 
				!MyApp.userInfo.getSipInfo().getNumber().equals("") &&
				!MyApp.userInfo.getSipInfo().getNumber().equals("0") 
		)){
			// Skipped while the view has not been inflated, since broadcasts can arrive before
			// onCreateView.
			if(rootView != null)
				DialerUtils.setDialerImageButton(rootView, R.id.dialer_button_net, R.drawable.btn_ipcall_disable, 14, null);
			
			return;
		} 
		
		if(!CheckNetWork.isNetWorkAvailable(MyApp.getContext())){
			if(rootView != null)
				DialerUtils.setDialerImageButton(rootView, R.id.dialer_button_net, R.drawable.btn_ipcall_disable, 14, null);
		} else {
			if(rootView != null)
				DialerUtils.setDialerImageButton(rootView, R.id.dialer_button_net, R.drawable.btn_dialer_ipcall, 14, mOnDialerClick
			);
		}
	}
}
