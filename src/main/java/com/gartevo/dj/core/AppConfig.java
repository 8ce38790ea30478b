/*
 * Keeps process-wide light app state in static volatile fields: the light app list, the custom tab
 * map and the refetch flag. asyncGetLightAppListFromDB fills the list from the local database and
 * falls back to a server fetch through lapp_control when the database holds nothing.
 * findNameByLightAppID reads the list when a light app message is turned into a recent-contact
 * entry. The singleton instance is the lock that setLightList and the database loader share. Group
 * data takes a separate path: it is fetched from the server, saved to the database, and its
 * version is recorded in the user info.
 */
package com.gartevo.dj.core;

import android.content.Intent;

import com.gartevo.dj.R;
import com.gartevo.dj.lapp.lapp_control;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.URLUtils;
import com.galrazo.library.AppConstant;
import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.LightAppMessage;
import com.galrazo.library.model.LightAppTabModel;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppConfig {
	private static AppConfig appConfig;
	
	/**
	 * Holds the raw value last passed to setReGetString; canReGetLappList below is derived from
	 * it.
	 */
	private static volatile String reGetString = null;
	
	private static volatile boolean canReGetLappList = true;	//是否可以重新请求应用列表
	/**
	 * 此轻应用列表是用于轻应用列表列表显示和读写的
	 */
	private static volatile List<LAppModel> lightList = null;
	/**
	 * 自定义选项卡相关操作类
	 */
	private static volatile HashMap<String,LightAppTabModel> lightAppTabMap  = null;
	
	private AppConfig(){}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance, which matters because
	 * the instance also serves as a lock.
	 */
	public static synchronized AppConfig getInstance(){
		if(appConfig==null){
			appConfig = new AppConfig();
		}
		return appConfig;
	}
	
	/**
	 * When the given list is null, returns a new list holding just the two built-in entries with
	 * ids "-1" and "0". Otherwise it appends those two entries to the given list itself, unless
	 * some entry already has id "9999", in which case the list is returned unchanged. The meet
	 * label stays empty if no context is available.
	 */
	private static List<LAppModel> getFoundItem(List<LAppModel> ll){
		String meet = "";
		if(MyApp.getContext()!=null){
			meet = MyApp.getContext().getResources().getString(R.string.meet);
		}
		String sacan = MyApp.getStringResources(R.string.sacan);
		if(ll==null){
			ll = new ArrayList<LAppModel>();
			ll.add(new LAppModel("-1",meet,meet,0,"2130838150",0,"","",0,0));
			ll.add(new LAppModel("0",sacan,sacan,0,"2130838253",1,"qfh://qfh.app/openwith","",0,0));
		}else{
			// Locks on the passed list, so that callers which also lock this list never see it
			// half scanned or half extended.
			synchronized(ll){
				for(int i=0;i<ll.size();i++){
					if(ll.get(i).getLAppID().equals("9999")){
						return ll;
					}
				}
				ll.add(new LAppModel("-1",meet,meet,0,"2130838150",0,"","",0,0));
				ll.add(new LAppModel("0",sacan,sacan,0,"2130838253",1,"qfh://qfh.app/openwith","",0,0));
			}
		}
		return ll;
	}
	/**
	 * 给轻应用列表赋值
	 * @param ll
	 */
	public synchronized void setLightList(List<LAppModel> ll){
		// Instance-synchronized so it shares one lock with the database loader.
		lightList = getFoundItem(ll);
	}
	/**
	 * 获取轻应用列表
	 */
	public static List<LAppModel> getLightList(){
		return lightList;
	}
	/**
	 * 通过indexId在LightAppTabMap中获取相应LightAppTabModel
	 * @param indexId
	 */
	public static LightAppTabModel getLightAppTabFromMap(int indexId){
		LightAppTabModel lightAppTabModel = null;
		// Reads the field once into a local, so a concurrent clear cannot make it null between the
		// check and the lookup. Keys are the decimal string of indexId, e.g. 19001 becomes
		// "19001".
		HashMap<String,LightAppTabModel> tabMap = lightAppTabMap;
		if(tabMap!=null){
			synchronized (tabMap) {
				if(tabMap.containsKey(indexId+"")){
					lightAppTabModel = tabMap.get(indexId+"");
				}
			}
		}
		return lightAppTabModel;
	}
	
	/**
	 * 异步获取轻应用列表
	 */
	public static void asyncGetLAppList(){
		// Runs the server fetch on a new thread and discards its result; a BaseException is only
		// printed. MyApp.userInfo must be non-null here, since this path does not check it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					lapp_control lc = new lapp_control();
					lc.syncGetLightAppList(MyApp.userInfo.getUid(), MyApp.userInfo.getEguid(), MyApp.userInfo.getAuthToken());
				} catch (BaseException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 异步读取SQLite数据库中的轻应用列表
	 */
	public static void asyncGetLightAppListFromDB(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no user is loaded.
				if(MyApp.userInfo!=null){
					boolean localEmpty;
					// read and set under the lock lapp_control stores a fetched list with, so an older read cannot replace it
					synchronized (AppConfig.getInstance()) {
						List<LAppModel> lightList = DatabaseControler.getInstance().getAllLightApp(MyApp.userInfo.getUid());
						localEmpty = lightList==null||lightList.size()==0;
						AppConfig.setLightAppTabMap(DatabaseControler.getInstance().GetlightAppTabMap(MyApp.userInfo.getUid()));
						AppConfig.getInstance().setLightList(lightList);
					}
					List<LAppModel> appList = AppConfig.getLightList();
					// An empty or missing local list triggers a server fetch. Otherwise receivers
					// are told through ACTION_UPDATE_LAPP that the list is ready.
					if(localEmpty){
						AppConfig.asyncGetLAppList();
					}else{
						if(LibApplication.getContext()!=null) LibApplication.getContext().sendBroadcast(new Intent(MyApp.ACTION_UPDATE_LAPP));
					}
				}
			}
		}).start();
	}
	
	/**
	 * 异步获取E+全部组织
	 */
	public static void asyncGetAllGroup(){
		// 组织数据获取
		if (LoginControler.checkIsElggLogin()) {
			// The uid is captured before the request, so the result is stored under the user who
			// was logged in when it was sent.
			final String loginUid = MyApp.userInfo.getUid();
			MyApp.getIelggControler().asyncGetGroup(0, MyApp.userInfo.getAuthToken(), new RequestListener() {
				@Override
				public void onError(BaseException e) {
					e.printStackTrace();
				}
				
				@Override
				public void onComplete(String str) {
					try {
						@SuppressWarnings("unchecked")
						ArrayList<Group> groupArr = (ArrayList<Group>) MyApp.getIelggResultHandle().analysisGetGroupResult(str);
						DatabaseControler.getInstance().saveGroupList(groupArr,loginUid);
						// Runs only after parsing and saving succeed, so a parse failure leaves
						// the stored version unchanged.
						saveGroupListVer(AppConstant.GroupListVer.nativeGroupListVer);// 保存组版本更新状态 
					} catch (BaseException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 保存组版本更新状态 
	 */
	public static void saveGroupListVer(int version){
		// Updates both the user info and the in-memory copy, persists the user info, and stamps
		// the time of this update in milliseconds.
		MyApp.userInfo.setGroupListVersion(version);
		MyApp.nativeGroupListVer = version;
		LoginControler.getInstance().saveUserInfo(MyApp.userInfo);// 保存本地用户信息
		MyApp.lastUpdateGroupListTime = System.currentTimeMillis();//记录上次更新通信录时间戳
	}
	
	/**
	 * 将轻应用发送过来的消息转换成最新联系人对象
	 * @param lam
	 * @param unreadNum
	 */
	public static LatestContactObject lightAppMessageToLatertContactObject(LightAppMessage lam,int unreadNum){
		// The app is looked up in the in-memory list, then in the database, and on a second miss
		// by a synchronous server fetch, after which the in-memory list is searched again.
		LAppModel lamo = findNameByLightAppID(lam.getLight_app_id()+"");
		if(lamo==null){
			lamo = DatabaseControler.getInstance().getLightAppByID(lam.getLight_app_id()+"", MyApp.userInfo.getUid());
			List<LAppModel> appList = DatabaseControler.getInstance().getAllLightApp(MyApp.userInfo.getUid());
			// Reloads the in-memory list from the database so later lookups see the same data.
			AppConfig.getInstance().setLightList(appList);
			if(lamo==null){
				//本地没有时同步从服务端获取
				try {
					lapp_control lc2 = new lapp_control();
					List<LAppModel> lightList = lc2.syncGetLightAppList(MyApp.userInfo.getGuid(), MyApp.userInfo.getEguid(), MyApp.userInfo.getAuthToken());
					if(lightList!=null){
						lamo = findNameByLightAppID(lam.getLight_app_id()+"");
					}
				} catch (BaseException e) {
					e.printStackTrace();
				}
			}
		}
		LatestContactObject lco = null;
		if(lamo!=null){
			// The contact id is the numeric light app id plus 1000, e.g. id "25" gives 1025. A
			// non-numeric id throws NumberFormatException. Null is returned when no app is found.
			lco = new LatestContactObject(lam.getLight_app_id()+"",lamo.getLAppName(),Integer.parseInt(lamo.getLAppID())+1000,lam.getTs(),lam.getTitle(),unreadNum,lamo.getLAppIconUrl(),URLUtils.GenerateLAppUrl(lam.getUrl()),lamo.getLAppURL(),lamo.getLAppIconUrl() );
		}
		return lco;
	}
	
	private static LAppModel findNameByLightAppID(String lightAppID){
		LAppModel lam = null;
		List<LAppModel> lightList = getLightList();
		if(lightList!=null){
			for(int i=0;i<lightList.size();i++){
				// Compares ids by string equality, and the first match wins.
				if(lightList.get(i).getLAppID().equals(lightAppID)){
					lam = lightList.get(i);
					break;
				}
			}
		}
		return lam;
	}
	
	/**
	 * 清除 存在的轻应用列表
	 */
	public static void clearLightList(){
		if(lightList!=null){
			lightList = null;
		}
	}
	
	/**
	 * 获取获取全局变量 控制轻应用的重新获取
	 */
	public static String getReGetString() {
		return reGetString;
	}

	/**
	 * 设置获取全局变量 控制轻应用的重新获取
	 */
	public static void setReGetString(String reGetString) {
		// The flag is reset to true, then any non-null value of at least three characters sets it
		// from its first character: "1ab" allows a refetch and "0ab" does not. Shorter or null
		// values leave it true.
		AppConfig.reGetString = reGetString;
		canReGetLappList = true;
		if(AppConfig.reGetString!=null&&!AppConfig.reGetString.equals("")
				&&AppConfig.reGetString.length()>2
				){
			String res = reGetString.substring(0, 1);
			if(res!=null&&res.equals("1")){
				canReGetLappList = true;
			}else{
				canReGetLappList = false;
			}
		}
	}

	public static boolean isCanReGetLappList() {
		return canReGetLappList;
	}
	/**
	 * 获取自定义选项卡相关操作类
	 */
	public static HashMap<String, LightAppTabModel> getLightAppTabMap() {
		return lightAppTabMap;
	}

	/**
	 * <p>设置自定义选项卡相关操作类</p><br/>
	 * <p>  同时为两个自定义选项卡启动图标获取线程</p>
	 */
	public static void setLightAppTabMap(HashMap<String, LightAppTabModel> lightAppTabMap) {
		// Replaces the map, then starts the icon thread of each of the two fixed tabs found in it;
		// missing tabs are skipped.
		AppConfig.lightAppTabMap = lightAppTabMap;
		LightAppTabModel lightAppTabModel1 = getLightAppTabFromMap(AppConfig.TAB_LAPP1_ID);
		if(lightAppTabModel1!=null) lightAppTabModel1.startIconGetThread();
		LightAppTabModel lightAppTabModel2 = getLightAppTabFromMap(AppConfig.TAB_LAPP2_ID);
		if(lightAppTabModel2!=null) lightAppTabModel2.startIconGetThread();
	}

	public static void clearLightAppTabMap(){
		if(lightAppTabMap!=null) lightAppTabMap = null;
	}
	/**
	 * Looked up by getLightAppTabFromMap under the string keys "19001" and "19002".
	 */
	public final static int TAB_LAPP1_ID = 19001;
	public final static int TAB_LAPP2_ID = 19002;
}
