/*
 * Loads the root organization either from the local database or from a network directory search,
 * and tracks loads in progress with two volatile flags. A database load builds the global tree
 * through GlobalOrganizationManager, binds the logged-in user's contact, starts the MQTT login and
 * reports through Callback. A network load requests a fixed set of attributes, saves the result to
 * the database and may clear icon caches. It then tells a Handler: what 1 with the Organization
 * under "org", 0 for an empty result, an error status code, or -1000 when not logged in.
 */
package com.gartevo.dj.ldap;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class RootOrgControler {
	private static final String TAG = RootOrgControler.class.getCanonicalName();
	private static RootOrgControler rootOrgControler = null;
	/**
	 * isLoadingRootOrgFromNet covers network loads only, while isLoadingRootOrg covers both kinds
	 * because setLoadingRootOrgFromNet writes it too.
	 */
	private volatile boolean isLoadingRootOrgFromNet = false;
	private volatile boolean isLoadingRootOrg = false;
	
	private RootOrgControler(){}
	public static RootOrgControler getInstance(){
		if(rootOrgControler == null)
			rootOrgControler = new RootOrgControler();
		return rootOrgControler;
	}
	
	/**
	 * Prefers the in-memory MyApp.root_org, otherwise reads the database for the logged-in uid,
	 * and returns null when not logged in.
	 */
	public synchronized Organization getOrganizationFromDB(){
		Organization org;
		if(MyApp.root_org == null){
			if(LoginControler.checkIsElggLogin()){
				String loginUid = MyApp.userInfo.getUid();
				org = DatabaseControler.getInstance().getOrganization(loginUid);
			}else{
				org = null;
			}
		}else
			org = MyApp.root_org;
		return org;
	}

	public interface Callback {
		public void onCallback(boolean isSuccess);
	}

	public void asyncGetOrganizationFromDB(final Callback callback) {
		Log.d(TAG, "asyncGetOrganizationFromDB");
		if(LoginControler.checkIsElggLogin()){
			// The flag is set before the task starts and cleared in onPostExecute on both
			// outcomes; if not logged in, no flag changes and the callback gets false at once.
			setLoadingRootOrg(true);
			new AsyncTask<Object, Object, Object>(){

				@Override
				protected Organization doInBackground(Object... params) {
					return getOrganizationFromDB();
				}
				
				@Override
				protected void onPostExecute(Object result) {
					Organization org = (Organization) result;
					if(org != null){
						LogUtils.w(TAG, "getOrganizationFromDB  org get success");
						GlobalOrganizationManager.constructRootOrg(org);
						// Login is checked again because the session may have ended while the
						// database read ran in the background.
						if(LoginControler.checkIsElggLogin()){
							//after construct RootOrg success,put userInfo.
							MyApp.userInfo.setUser(GlobalOrganizationManager.searchContactsByUid(MyApp.userInfo.getUid()));
						}
						LoginControler.getInstance().loginMqtt();
						if(callback != null)
							callback.onCallback(true);
					}else{
						if(callback != null)
							callback.onCallback(false);
					}
					setLoadingRootOrg(false);
				}
			}.execute();
		}else if(callback != null){
			callback.onCallback(false);
		}
	}

	public void asyncGetOrganizationFromNet( final Handler handler, List<String> ldapAttr ,final boolean isDeleteIconCache){
		asyncGetOrganizationFromNet(handler, ldapAttr, isDeleteIconCache, false);
	}

	public void asyncGetOrganizationFromNet( final Handler handler, List<String> ldapAttr ,final boolean isDeleteIconCache, final boolean isOnlyRefreshOrg){
		final List<String> attrs;
		LogUtils.w(TAG, "getLdapContacts");
		// A refresh-only request asks for department and employee type instead of member names,
		// and both attribute sets include uid and sortlevel.
		if(isOnlyRefreshOrg){
			attrs = new ArrayList<String>();
			attrs.add("uid");
			attrs.add("departmentnumber");
			attrs.add("employeetype");
			attrs.add("sortlevel");
		}else{
			attrs = new ArrayList<String>();
			attrs.add("uid");
			attrs.add("membername");
			attrs.add("sortlevel");
		}
		
		if(LoginControler.checkIsElggLogin()){
			setLoadingRootOrgFromNet(true);
			final String loginUid = MyApp.userInfo.getUid();
			MyApp.getIelggControler().search(loginUid, MyApp.userInfo.getAuthToken(), null, attrs, new RequestListener() {
				
				@Override
				public void onError(BaseException e) {
					e.printStackTrace();
					setLoadingRootOrgFromNet(false);
					handler.sendEmptyMessage(0);
				}
				
				@Override
				public void onComplete(String response) {
					// The response is used only if the same user is still logged in; otherwise the
					// handler gets no message, but the loading flag is still cleared below.
					if(LoginControler.checkIsElggLogin() && loginUid != null && loginUid.equals(MyApp.userInfo.getUid())){
						try {
							Organization org = (Organization) MyApp.getIldapResultHandle().getLdapSearchResult(response);
							if(org != null){
								// Only a refresh-only request rebuilds the live tree here; in
								// every success case the organization also reaches the handler in
								// the message.
								if(isOnlyRefreshOrg)
									StepwiseHandleOrgManager.getInstance().reConstructNewRootOrg(org);

								if(MyApp.presenceManager == null)
									MyApp.presenceManager = new Hashtable<>();
								if(LoginControler.checkIsElggLogin())
									DatabaseControler.getInstance().saveOrganizationToDB(org, MyApp.userInfo.getUid());
								if(isDeleteIconCache)
									LDAPControler.getInstance().deleteCacheAndLocalStorage();
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putSerializable("org", org);
								msg.setData(b);
								msg.what = 1;
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(0);
							}
						} catch (BaseException e1) {
							e1.printStackTrace();
							// The exception's status code becomes the message's what, so callers
							// tell it apart from 1, 0 and -1000 only by its value.
							handler.sendEmptyMessage(e1.getStatusCode());
						} 
					}
					setLoadingRootOrgFromNet(false);
				}
			});
		}else{
			// not logged in
			handler.sendEmptyMessage(-1000);
		}
	}
	
	/** LoadingRootOrgFromNet
	 * setLoadingRootOrgFromNet also updates isLoadingRootOrg
	 * @return
	 */
	public boolean isLoadingRootOrgFromNet(){
		return isLoadingRootOrgFromNet;
	}
	/**
	 * Writes both flags together, so isLoadingRootOrg also reports a network load.
	 */
	private void setLoadingRootOrgFromNet(boolean isLoadingRootOrgFromNet){
		this.isLoadingRootOrgFromNet = isLoadingRootOrgFromNet;
		setLoadingRootOrg(isLoadingRootOrgFromNet);
	}
	
	public boolean isLoadingRootOrg(){
		return isLoadingRootOrg;
	}
	private void setLoadingRootOrg(boolean isLoadingRootOrg){
		this.isLoadingRootOrg = isLoadingRootOrg;
	}
}
