package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.meet.ScreenMeetMain;
import com.gartevo.dj.app.meet.ScreenMeeting;
import com.gartevo.dj.app.webbrowser.fiveplus.FivePlusWebViewActivity;
import com.gartevo.dj.core.AppConfig;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.lapp.LappUpdateManager;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.URLUtils;
import com.gartevo.dj.utils.net.DjControler;
import com.gartevo.dj.utils.net.DjResultHandle;
import com.gartevo.dj.utils.view.CommonToast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lorlatix.circleicon.CircleIcon;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.model.LightAppTabModel;
import com.galrazo.library.utils.net.RequestListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class LappFragment extends BaseTabFragment {

	private static final String TAG = LappFragment.class.getCanonicalName();

	private View rootView;
	private Activity mContext;
	private LinearLayout llTableLayout;
	/** 首页栏目id */
	private int fid;
	/** 首页column数 */
	private int columnsNum;
	private TextView title;
	private String titleText;
	private ImageView meButton;
	private List<LAppModel> dataList;
	private TableViewLayout tableViewLayout;
	
	/**
	 * Field initializers run when the fragment is constructed, so MyApp.userInfo must already be
	 * non-null at that point.
	 */
	private String uid = MyApp.userInfo.getUid();
	String iconPath = LDAPControler.createUserIconPath(uid);

	public static LappFragment newInstance(Activity context, int tabIndex, int id,
			String titleText, int defaultColumnsNum) {
		LappFragment fragment = new LappFragment();

		fragment.setContext(context);
		fragment.setFid(id);
		fragment.setTitleText(titleText);
		fragment.setColumnsNum(defaultColumnsNum);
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
		// The list is loaded only once. Column settings for this tab are read before init so the
		// table starts with them.
		if(dataList == null) {
			dataList = AppConfig.getLightList();
			//根据栏目id获取显示设置
			updateShowSettings();
		}
		
		// The view is built once and reused. It is detached from any earlier parent because a view
		// that already has a parent cannot be added again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.lapp_main, null);
			init(rootView);
		}
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		return rootView;
	}

	private Handler tempHandler;

	/**
	 * 初始化标题、个人中心按钮和轻应用表格
	 */
	private void init(View rootView) {
		title = (TextView) rootView.findViewById(R.id.title);
		// Created on the main thread. The network callback sends message 0 here so the title is
		// set on the UI thread.
		tempHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if(titleText != null && title != null) {
						title.setText(titleText);
					}
					break;
				default:
					break;
				}
			}

		};
		// Two chained requests: user info first, then org info. The org name becomes the title and
		// is cached per uid in SharedPreferences.
		DjControler.asyncElggUserInfo(new RequestListener() {

			@Override
			public void onError(BaseException e) {
				e.printStackTrace();
			}

			@Override
			public void onComplete(String response) {
				Log.w("Get ElggUserInfo", response + "");
				Bundle b;
				try {
					b = DjResultHandle.analysisElggUserInfoResult(response);
					if (b != null) {
						String workaddress = b.getString("workaddress");
						MyApp.djuserworkaddress = workaddress;
						DjControler.asynGetOrginfo(new RequestListener() {

							@Override
							public void onError(BaseException e) {
								e.printStackTrace();
							}

							@Override
							public void onComplete(String response) {
								Log.w("Get asynGetOrginfo", response + "");
								Bundle b;
								try {
									b = DjResultHandle
											.analysisGetOrginfoResult(response);
									if (b != null) {
										String name = b.getString("name");
										titleText = name;
										SharedPreferences sp = MyApp.getContext().getSharedPreferences("djuserworkaddress", Context.MODE_PRIVATE);  
								        SharedPreferences.Editor editor = sp.edit();  
								        editor.putString(MyApp.userInfo.getUid(), name);  
								        editor.commit();
										tempHandler.sendEmptyMessage(0);
									}
								} catch (BaseException e) {
									e.printStackTrace();
								}

							}
						});
					}

				} catch (BaseException e) {
					e.printStackTrace();
				}

			}

		});
		// Shows the cached org name at once, or "首页" if none is stored, until the requests finish.
		titleText = "首页";
		if(MyApp.userInfo!=null && MyApp.userInfo!=null) {
			SharedPreferences sp = MyApp.getContext().getSharedPreferences("djuserworkaddress",Context.MODE_PRIVATE);
			titleText = sp.getString(MyApp.userInfo.getUid(), "首页");
		}
		title.setText(titleText);
		
		//个人中心按钮
		meButton = (ImageView) rootView.findViewById(R.id.me_button);
		meButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示个人中心
				SlidingFragmentActivity parent = (SlidingFragmentActivity) getActivity();
				parent.getSlidingMenu().showMenu();
			}
		});
		
		//显示表格的layout
		llTableLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_table_layout);
		//获取图表适配器类
		tableViewLayout = new TableViewLayout(getActivity(), llTableLayout);
		//设置轻应用列表数据
		tableViewLayout.setDataList(dataList);
		//设置表格横向个数
		tableViewLayout.setColumnsNum(columnsNum);
		//监听列表项点击
		tableViewLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 列表项点击监听
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				handleItemClick(parent, view, position, id);
			}
			
		});
		tableViewLayout.show();
	}
	
	/**
	 * 处理列表项点击
	 * 
	 * @param view
	 * @param position
	 */
	private void handleItemClick(final AdapterView<?> parent, final View view, int position,
			long id) {
		// The position is checked against the current list. If the list is too short or Elgg is
		// not logged in, the list is reloaded and nothing opens.
		if(dataList!=null && dataList.size()>position && LoginControler.checkIsElggLogin()) {//判断elgg已经登录
			String loginUid = MyApp.userInfo.getUid();
			final LAppModel model = dataList.get(position);
			if(model!=null) {
				// Web types 1 and 2 run from a local package. Every other type is dispatched by
				// its call type.
				if (model.getWebType() == 1 ||
						model.getWebType() == 2) {
					handleClickLocalWebLApp(parent, view, model, loginUid);
				} else {
					//处理非部署包应用点击
					handleClickLApp(model);
				}
			}
		} else {
			//重新获取轻应用列表数据
			dataList = AppConfig.getLightList();
		}
	}

	private void handleClickLocalWebLApp(final AdapterView<?> parent, final View view, final LAppModel model,
			final String loginUid) {
		//检查是否在更新
		//如果在更新，则不再次执行
		if(LappUpdateManager.getInstance().checkIsUpdating(model, loginUid)) {
			if (view != null) {
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
				progressBar.setVisibility(View.VISIBLE);
			}
		} else {
			if(LappUpdateManager.getInstance().checkLAppRepositoryUpdate(model)) {
				//更新本地部署包，先更新，然后进入页面
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
				progressBar.setVisibility(View.VISIBLE);
				LappUpdateManager.getInstance().asyncTaskUpdateRepository(model, new LappUpdateManager.UpdateCallBack() {
					
					@Override
					public void onSuccess() {
						hideProgressBar(parent, model);
						enterLocalWebLApp(model, loginUid);
					}
					
					@Override
					public void onFailed() {
						hideProgressBar(parent, model);
						new CommonToast(
								MyApp.getContext(),
								MyApp.getContext().getResources()
										.getDrawable(R.drawable.toasticon_warn),
								MyApp.getStringResources(
										R.string.update_failed)).show();
						
					}
					
					private void hideProgressBar(final AdapterView<?> parent, final LAppModel model) {
						if(parent!=null && model!=null) {
							// The bar is found by its buildKey tag inside the list, not through
							// the clicked view.
							String tag = LappUpdateManager.buildKey(model.getLAppID(), loginUid);
							View progressBar = parent.findViewWithTag(tag);
							if(progressBar!=null) {
								progressBar.setVisibility(View.GONE);
							}
						}
						
					}
				});
			} else {
				enterLocalWebLApp(model, loginUid);
			}
		}
	}
	
	private void enterLocalWebLApp(LAppModel model, String loginUid) {
		Intent ii = new Intent(getActivity(), FivePlusWebViewActivity.class);
		String url = URLUtils.changeURL(constructLAppLocalUrl(model, loginUid), MyApp.userInfo.getUid(),
				MyApp.userInfo.getEguid(), MyApp.userInfo.getAuthToken(), "", "",false);
		ii.putExtra("url", url);
		ii.putExtra("lappID", model.getLAppID() + "");
		ii.putExtra("title", "");
		startActivity(ii);
	}
	
	/**
	 * 构建本地应用入口
	 * @param model
	 * @param loginUid
	 * @return
	 */
	private String constructLAppLocalUrl(LAppModel model, String loginUid) {
		String lAppLocalUrl = "";
		String localPath = LappUpdateManager.buildRepositoryLocalPath(model, loginUid);
		String lAppUrl = model.getLAppURL();
		if(!TextUtils.isEmpty(lAppUrl)&&URLUtils.checkUrl(lAppUrl)) {
			try {
				URL url = new URL(lAppUrl);
				if(!TextUtils.isEmpty(url.getPath())) {
					lAppLocalUrl = "file://" + localPath + url.getFile();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return lAppLocalUrl;
	}

	private void handleClickLApp(LAppModel model) {
		switch (model.getLApp_Call_Type()) {
		case 0:// 会议
			// ScreenMeeting opens when a global meeting exists, otherwise ScreenMeetMain.
			if (MyApp.globalmeet == null) {
				Intent s = new Intent(getActivity(), ScreenMeetMain.class);
				startActivity(s);
			} else {
				Intent s = new Intent(getActivity(), ScreenMeeting.class);
				startActivity(s);
			}

			break;
		case 1:// 正常网页
			if (model.getLAppURL().contains("qfh://")) {
				Intent ii = new Intent(Intent.ACTION_VIEW, Uri.parse(model
						.getLAppURL()));
				startActivity(ii);
			} else {
				Intent ii = new Intent(getActivity(), ScreenWebBrowser.class);
				String url = URLUtils.changeURL(model.getLAppURL(), MyApp.userInfo.getUid(),
						MyApp.userInfo.getEguid(), MyApp.userInfo.getAuthToken(), "", "",false);
				ii.putExtra("url", url);
				ii.putExtra("lappID", model.getLAppID() + "");
				ii.putExtra("title", "");
				startActivity(ii);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retries the load here in case onCreateView found no list yet.
		if(dataList == null) {
			dataList = AppConfig.getLightList();
			if(dataList != null) {
				updateShowSettings();
				updateTable();
			}
		}
		// A reload from the database is requested when the list is null, empty, or starts with an
		// item whose id is "9999".
		if(dataList==null) {
			AppConfig.asyncGetLightAppListFromDB();//获取轻应用列表
		} else if(dataList.size() == 0) {
			AppConfig.asyncGetLightAppListFromDB();//获取轻应用列表
		} else if("9999".equals(dataList.get(0).getLAppID())) {
			AppConfig.asyncGetLightAppListFromDB();//获取轻应用列表
		}
		
		updateUserIcon(meButton);
	}

	/**
	 * 更新列数显示设置并刷新栏目
	 */
	private void updateShowSettings() {
		LightAppTabModel lightAppTabModel = AppConfig.getLightAppTabFromMap(fid);
		if(lightAppTabModel!=null) {
			columnsNum = lightAppTabModel.getShowColumn();
			// Only a ScreenMain host gets its tab refreshed.
			if(mContext!=null && (mContext instanceof ScreenMain)) {
				ScreenMain context = (ScreenMain) mContext;
				if(context!=null) {
					context.updateAndRefreshLappTab(fid);
				}
			}
		}
	}

	/**
	 * 更新表格
	 */
	private void updateTable() {
		if (tableViewLayout != null) {
			tableViewLayout.notifyDataSetChanged(dataList);
		}
	}

	/**
	 * Each listed action refreshes the table. ACTION_UPDATE_USERICON also reloads the avatar.
	 */
	@Override
	public void handleBroadCast(Intent intent) {
		String action = intent.getAction();
		Log.w(TAG + " handleBroadCast", action);
		if (MyApp.ACTION_USERLOGINSUCCESS.equals(action)) {
			updateList();

		} else if (MyApp.ACTION_RECEIVEWEIXIN.equals(action)) {
			updateList();

		} else if (MyApp.ACTION_UPDATE_IM_TAG.equals(action)) {
			updateList();

		} else if (MyApp.ACTION_GROUP_DELETED.equals(action)) {// 群组删除通知
			updateList();

		} else if (MyApp.ACTION_UPDATE_CONTACTS.equals(action)) {
			updateList();

		} else if (MyApp.ACTION_NEW_GROUP_NOTIFY.equals(action)) {
			updateList();

		} else if (MyApp.ACTION_NET_CONNECTED.equals(action)) {
			updateList();
		} else if (MyApp.ACTION_NET_DISCONNECTED.equals(action)) {
			updateList();
		} else if (MyApp.ACTION_UPDATE_LAPP.equals(action)) {
			updateList();
		} else if (MyApp.ACTION_UPDATE_USERICON.equals(action)) {
			updateUserIcon(meButton);
			updateList();
		}
	}
	
	/**
	 * 更新首页表格列表数据
	 */
	private void updateList() {
		// Unread counts are refreshed only after an Elgg login.
		if(LoginControler.checkIsElggLogin()) {
			getLatestChat();
		}
	}

	/**
	 * 从数据库中获取轻应用未读数并刷新表格
	 */
	private void getLatestChat() {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPostExecute(Object result) {
				updateShowSettings();
				updateTable();
			}

			@Override
			protected Object doInBackground(Object... params) {
				DatabaseControler dbControl = DatabaseControler.getInstance();
				if (dbControl == null) {
					dbControl = DatabaseControler.getInstance();
				}
				// The list is reloaded when it is null, empty, its first item has id "-1", or a newer one is cached.
				if(dataList==null || dataList.size()==0 || (dataList.size()>0 && "-1".equals(dataList.get(0).getLAppID())) || (AppConfig.getLightList()!=null && dataList!=AppConfig.getLightList())) {
					dataList = AppConfig.getLightList();
				}
				if(dataList!=null) {
					for(int i=0; i<dataList.size(); i++) {
						if(!"9999".equals(dataList.get(i).getLAppID())) {
							// Unread counts are keyed by app id plus 1000, so id "12" is queried
							// as 1012. Every id other than "9999" must be numeric, or parseInt
							// throws.
							dataList.get(i).setUnreadNum(DatabaseControler.getInstance().getAllAppNotRead(MyApp.userInfo.getUid(), (Integer.parseInt(dataList.get(i).getLAppID()) + 1000)));
						}
					}
					return true;
				} else {
					return null;
				}
			}

		}.execute();
	}
	
	/**
	 * Static so other screens can reuse it. It accepts an ImageView or a CircleIcon and ignores
	 * any other type. A missing icon path is built from the uid first.
	 */
	public static void updateUserIcon(Object user_Icon) {
		if(MyApp.userInfo != null) {
			Contacts contacts = MyApp.userInfo.getUser();
			if(contacts != null && contacts.getUid() != null) {
				if(TextUtils.isEmpty(contacts.getIconPath())) {
					contacts.setIconPath(LDAPControler.createUserIconPath(contacts.getUid()));
				}
				if(user_Icon instanceof ImageView) {
					LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(), contacts.getIconPath(), (ImageView)user_Icon);
				} else if(user_Icon instanceof CircleIcon) {
					LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(), contacts.getIconPath(), (CircleIcon) user_Icon);
				}
			}
		}
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getColumnsNum() {
		return columnsNum;
	}

	public void setColumnsNum(int columnsNum) {
		this.columnsNum = columnsNum;
	}

	public Activity getContext() {
		return mContext;
	}

	public void setContext(Activity mContext) {
		this.mContext = mContext;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

}
