/*
 * Loads user avatar bitmaps in three steps and delivers them to an ImageView, a CircleIcon or a
 * Handler. The steps are the in-memory cache in SyncImageLoader, then the SD card, then a
 * directory request whose base64 "jpegphoto" attribute is decoded and written to disk. The public
 * asyncGetUserIcon overloads check the cache on the calling thread and fall back to
 * asyncGetUserIconFromSDOrNet. That method runs on a shared five-thread pool and delivers its
 * result in onPostExecute or through sendMessageToHandler. The class also fetches users missing
 * from the root organization, stores them in InvisibleContactsManager and the database, and runs
 * synchronized node-info queries.
 */
package com.gartevo.dj.ldap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.gartevo.dj.app.CropPhoto;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.SyncImageLoader;
import com.lorlatix.circleicon.CircleIcon;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.Base64Utils;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LDAPControler {
	private static final String TAG=LDAPControler.class.getCanonicalName();
	private static LDAPControler ldapControler = null;
	//control of iconImage
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(5);
	
	/**
	 * Bundle keys used by sendMessageToHandler: a message whose what equals RESULT_OK carries the
	 * uid string under UID and the Bitmap parcelable under BITMAP.
	 */
	public final static String UID = "com.galrazo.chat.ldap.LDAPControler.uid";
	public final static String BITMAP = "com.galrazo.chat.ldap.LDAPControler.bitmap";
	public final static int RESULT_OK = 1;
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static LDAPControler getInstance(){
		if(ldapControler==null)
			ldapControler = new LDAPControler();
		return ldapControler;
	}
	private LDAPControler(){}
	/**
	 * Called on the UI thread by asyncGetInvisibleUserInfoAndSave: onSuccess receives the fetched
	 * Contacts, and onFailed runs when the lookup returned null.
	 */
	public interface Callback{
		public void onSuccess(Object obj);
		public void onFailed();
	}
	
	
	/**
	 * Shorthand for the overload below, with the rounded-corner transform always applied.
	 */
	public void asyncGetUserIcon(String uid , String iconPath, ImageView imageView){
		this.asyncGetUserIcon(uid, iconPath, imageView, true);
	}
	
	/**
	 * to get image from cache, sd or net and show it in the image view
	 * @param uid
	 * @param iconPath
	 * @param imageView
	 * @param isRoundedCorner
	 */
	public void asyncGetUserIcon(String uid , String iconPath, ImageView imageView, boolean isRoundedCorner){
		Bitmap bitmap = null;
		String fileName = null;
		// The default avatar is shown first so the view has an image while the cached or
		// background result is pending, and it stays when uid or iconPath is missing.
		imageView.setImageBitmap(MyApp.defaultOnlineBitmap);
		if(uid == null || iconPath == null || TextUtils.isEmpty(iconPath)){//if url or id are null will cache the default image.
			if( imageView != null){
				SyncImageLoader.getInstance().saveImgToCache(MyApp.defaultOnlineBitmap, fileName);
			}
		}else{
			try {
				// The cache key is derived from the icon URL, and the same fileName is passed on
				// for the background cache write and the downloaded file's name.
				fileName = FileUtils.getFileNameByUrl(iconPath);
				bitmap = SyncImageLoader.getInstance().loadImgFromCache(fileName);
			} catch (BaseException e) {
				e.printStackTrace();
			}
			// A cache miss, or a BaseException while deriving the name, leaves bitmap null, so the
			// background task fetches the image and sets the view itself.
			if(bitmap == null){
				if( imageView != null ){
					asyncGetUserIconFromSDOrNet(uid, iconPath, fileName, imageView, isRoundedCorner);
				}
			}else{
				LogUtils.d(TAG, "Get image from cache");
				if(imageView != null){
					if(isRoundedCorner){
						// Rounding with radius 2f is applied at display time only, so the cache
						// keeps the unrounded bitmap and each display reapplies the transform.
						imageView.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2f));
					}else{
						imageView.setImageBitmap(bitmap);
					}
					
				}
			}
		}
	}

	/**
	 * to get image from cache, sd or net and show it in the circle icon
	 * @param uid
	 * @param iconPath
	 * @param circleIcon
	 */
	public void asyncGetUserIcon(String uid , String iconPath,
			CircleIcon circleIcon){
		Bitmap bitmap = null;
		String fileName = null;

		// Same flow as the ImageView variant, except that the inner image is always rounded.
		circleIcon.setInnerImgBitmap(MyApp.defaultOnlineBitmap);

		if(uid == null || iconPath == null ||TextUtils.isEmpty(iconPath)){//if url or id are null will cache the default image.
			if( circleIcon != null){
				SyncImageLoader.getInstance().saveImgToCache(MyApp.defaultOnlineBitmap, fileName);
			}
		}else{
			try {
				fileName = FileUtils.getFileNameByUrl(iconPath);
				bitmap = SyncImageLoader.getInstance().loadImgFromCache(fileName);
			} catch (BaseException e) {
				e.printStackTrace();
			}
			if(bitmap == null){
				if( circleIcon != null ){
					asyncGetUserIconFromSDOrNet(uid, iconPath, fileName, circleIcon);
				}
			}else{
				LogUtils.d(TAG, "Get image from cache");
				if(circleIcon != null){
					circleIcon.setInnerImgBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2f));
				}
			}
		}
	}
	
	/** to get image from cache, sd or net, delivered using handler
	 * 
	 * @param uid
	 * @param iconPath
	 * @param handler
	 */
	public void asyncGetUserIcon(String uid , String iconPath, Handler handler){
		Bitmap bitmap = null;
		String fileName = null;
		
		// With a null uid or an empty iconPath nothing happens, and the handler receives no
		// message at all.
		if(uid != null && iconPath != null && !TextUtils.isEmpty(iconPath)){
			try {
				fileName = FileUtils.getFileNameByUrl(iconPath);
				bitmap = SyncImageLoader.getInstance().loadImgFromCache(fileName);
				// A cache hit is sent straight from the calling thread, and the Handler dispatches
				// it on its own looper.
				if(bitmap != null){
					sendMessageToHandler(handler, uid, bitmap);
				}
			} catch (BaseException e) {
				e.printStackTrace();
			}
			if(bitmap == null){
				// Runs after a cache miss or a failed name derivation; the handler is then
				// messaged only if the SD card or the network yields a bitmap.
				asyncGetUserIconFromSDOrNet(uid, iconPath, fileName, handler);
			}
		}
	}
	
	/**
	 * create untreated icon path according to uid
	 * @param uid
	 * @return
	 */
	public static String createUserIconPath(String uid){
		// The path is the type-1 cache folder name followed by the name built from uid, and a null
		// uid returns null.
		String iconPath = null;
		if(uid != null){
			String folderName = FileUtils.getCacheFolderNameByType(1);
			String fileName = FileUtils.createNameByUrl(uid);
			iconPath = folderName + fileName;
		}
		return iconPath;
		
	}
	
	/**
	 * delete all image cache in memory and sd card
	 */
	public void deleteCacheAndLocalStorage(){
		// Both tiers are cleared, so a later asyncGetUserIcon call finds neither a cached nor a
		// stored file and must go to the network.
		SyncImageLoader.getInstance().deleteAllImgFromCache();
		FileUtils.deleteFileOrFolder(new File(FileUtils.cacheImgFolder));
	}
	
	/**
	 * Removes a single icon: first its cache entry, keyed by the name derived from iconPath, then
	 * the file at iconPath, which is deleted even if name derivation threw.
	 */
	public void deleteCacheAndLocalStorage(String iconPath){
		try {
			String fileName = FileUtils.getFileNameByUrl(iconPath);
			SyncImageLoader.getInstance().deleteImgFromCache(fileName);
		} catch (BaseException e) {
			e.printStackTrace();
		}
		FileUtils.deleteFile(iconPath);
	}
	
	/**
	 * Gets the info of an invisible user, keeps it in memory and saves it to the database.
	 * @param uid
	 * @param callBack
	 */
	public void asyncGetInvisibleUserInfoAndSave(final String uid, final Callback callBack){
		LogUtils.w("insertasyncGetInvisibleUserInfoAndSave", uid+"");
		// The lookup, the insert into the invisible map and the database save all run on the
		// shared pool, and the callback runs on the UI thread.
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				Contacts contacts = MyApp.getIelggControler().getInvisibleUserInfo(uid);
				// Contacts are stored only while logged in, because the database save is keyed by
				// the login uid; the contacts are still passed to the callback when not logged in.
				if(contacts != null && LoginControler.checkIsElggLogin()){
					String loginUid = MyApp.userInfo.getUid();
					InvisibleContactsManager.addContactsToInvisibleMap(contacts);
					DatabaseControler.getInstance().saveContacts(true, contacts, loginUid);
				}
				return contacts;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result != null) {
					Contacts contacts = (Contacts) result;
					callBack.onSuccess(contacts);
				} else
					callBack.onFailed();
			}
		}.executeOnExecutor(LIMITED_TASK_EXECUTOR);
	}

	@SuppressWarnings (value ={"unchecked"})    
	public void asyncGetUserIconFromSDOrNet(final String uid, final String iconPath, final String fileName, final ImageView imageView, final boolean isRoundedCorner){
		// The background step tries the SD card, then the network, and caches any bitmap it finds
		// under fileName so the next asyncGetUserIcon call hits the cache.
		new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                //check the sd card image
            	Bitmap bitmap = SyncImageLoader.getInstance().loadImageFromSDCard(iconPath);
    			//if sd card do not have this image,will get image from net
    			if(bitmap == null){
    				bitmap = getUserIconFromNet(uid, iconPath, fileName);
    			}
    			if(bitmap != null){
    				LogUtils.d(TAG, "Get image from sd");
    				SyncImageLoader.getInstance().saveImgToCache(bitmap, fileName);
    			}
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object result) {
            	if(imageView != null){
            		Bitmap bitmap = (Bitmap) result;
            		if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						if(isRoundedCorner)
							imageView.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2f));
					}else{
						// When both sources fail, the default avatar is cached under fileName, so
						// later cache lookups for this URL return the default and skip the
						// network.
						imageView.setImageBitmap(MyApp.defaultOnlineBitmap);
						SyncImageLoader.getInstance().saveImgToCache(MyApp.defaultOnlineBitmap, fileName);
					}
            	}else{
            		LogUtils.w("asyncGetUserIconFromSDOrNet", "image null");
            	}
            	
            }
	    }.executeOnExecutor(LIMITED_TASK_EXECUTOR);
	}

	@SuppressWarnings (value ={"unchecked"})    
	public void asyncGetUserIconFromSDOrNet(final String uid, final String iconPath, final String fileName, final CircleIcon circleIcon){
		new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                //check the sd card image
            	Bitmap bitmap = SyncImageLoader.getInstance().loadImageFromSDCard(iconPath);
    			//if sd card do not have this image,will get image from net
    			if(bitmap == null){
    				bitmap = getUserIconFromNet(uid, iconPath, fileName);
    			}
    			if(bitmap != null){
    				LogUtils.d(TAG, "Get image from sd");
    				SyncImageLoader.getInstance().saveImgToCache(bitmap, fileName);
    			}
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object result) {
            	if(circleIcon != null){
            		Bitmap bitmap = (Bitmap) result;
            		if (bitmap != null) {
						circleIcon.setInnerImgBitmap(bitmap);
						circleIcon.setInnerImgBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2f));
					}else{
						// Same failure handling as the ImageView variant: show the default avatar
						// and cache it under fileName.
						circleIcon.setInnerImgBitmap(MyApp.defaultOnlineBitmap);
						SyncImageLoader.getInstance().saveImgToCache(MyApp.defaultOnlineBitmap, fileName);
					}
            	}else{
            		LogUtils.w("asyncGetUserIconFromSDOrNet", "image null");
            	}
            	
            }
	    }.executeOnExecutor(LIMITED_TASK_EXECUTOR);
	}
	
	@SuppressWarnings (value ={"unchecked"})    
	public void asyncGetUserIconFromSDOrNet(final String uid, final String iconPath, final String fileName, final Handler handler){
		new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... params) {
                //check the sd card image
            	Bitmap bitmap = SyncImageLoader.getInstance().loadImageFromSDCard(iconPath);
    			//if sd card do not have this image,will get image from net
    			if(bitmap == null){
    				bitmap = getUserIconFromNet(uid, iconPath, fileName);
    			}
    			if(bitmap != null){
    				LogUtils.d(TAG, "Get image from sd");
    				SyncImageLoader.getInstance().saveImgToCache(bitmap, fileName);
    				// The handler is messaged from the background thread right after caching;
    				// Handler message sending is thread-safe and delivers on the handler's looper.
    				sendMessageToHandler(handler, uid, bitmap);
    			}
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object result) {
            	Bitmap bitmap = (Bitmap) result;
            	if(bitmap == null){
            		// On failure nothing is sent to the handler, and only the default avatar is
            		// cached for fileName.
            		SyncImageLoader.getInstance().saveImgToCache(MyApp.defaultOnlineBitmap, fileName);
            	}
            }
	    }.executeOnExecutor(LIMITED_TASK_EXECUTOR);
	}
	
	/**
	 * Packs uid and bitmap into a message taken from the handler's pool, with what set to
	 * RESULT_OK.
	 */
	private void sendMessageToHandler(Handler handler, String uid, Bitmap bitmap){
		Message m = handler.obtainMessage();
		m.what = RESULT_OK;
		Bundle b = new Bundle();
		b.putString(UID, uid);
		b.putParcelable(BITMAP, bitmap);
		m.setData(b);
		m.sendToTarget();
		LogUtils.d(TAG, "sendMessage!");
	}

	
	/**
	 * get image from net
	 * @param uid the uid of user
	 * @param iconPath the path of icon (urlPath)
	 * @param fileName the name of icon according to the urlPath
	 * @return
	 */
	public Bitmap getUserIconFromNet(String uid, String iconPath, String fileName){
		LogUtils.w(TAG, "Get image from Net");
		LogUtils.d(TAG, "iconPath = "+iconPath);
		LogUtils.d(TAG, "fileName = "+fileName);
		Bitmap bitmap = null;
		if(iconPath!=null && LoginControler.checkIsElggLogin()==false){
			
		}else{
			// Requests only the jpegphoto attribute for this single uid, authenticated with the
			// logged-in user's uid and token.
			List<String> idArr = new ArrayList<String>();
			idArr.add(uid);
			List<String> attrList = new ArrayList<String>();
			attrList.add("jpegphoto");
			String json = MyApp.getIelggControler().getNodeInfo(MyApp.userInfo.getUid(), MyApp.userInfo.getAuthToken(), idArr, attrList, false);
			try {
				// The result handler pulls the base64 photo string out of the JSON, and a null or
				// empty string leaves bitmap null.
				String userIcon = MyApp.getIldapResultHandle().getUserIconResult(json);
				if(userIcon != null && !TextUtils.isEmpty(userIcon)){
					byte[] data = Base64Utils.decode(userIcon);
					if(data != null){
						// The decoded bytes are written as a type-1 file named fileName, then the
						// bitmap is read back from iconPath scaled to CropPhoto's output width and
						// height.
						FileUtils.getFileFromBytes(1, data, fileName);
						bitmap = FileUtils.dealBitmap(true, iconPath, CropPhoto.outputX, CropPhoto.outputY);
					}
				}
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Gets the info of group members missing from the organization and from the invisible map, then saves it.
	 * @param contactsList
	 */
	public static void getInvisibleUserInfoAndSave(List<GroupMember> contactsList){
		// Collects uids to fetch, skipping members that are null, have no uid, are found in the
		// root organization or are already in the invisible map.
		ArrayList<String> uids = new ArrayList<>();
		// get user are invisible from local root Organization
		if (LoginControler.checkIsElggLogin() && GlobalOrganizationManager.checkIsAlreadyGetRootOrg()
				&& contactsList != null) {
			for (GroupMember groupMember : contactsList) {
				if (groupMember == null || TextUtils.isEmpty(groupMember.getUid())) {
					continue;
				}
				Contacts contacts = GlobalOrganizationManager.searchContactsByUid(groupMember.getUid());
				if (contacts == null) {
					Contacts invisibleContacts = InvisibleContactsManager.getContactsFromInvisibleMap(groupMember.getUid());
					if (invisibleContacts == null)
						uids.add(groupMember.getUid());
				}
			}
		}

		// Called with the list as built, which is empty when the guard above failed or every
		// member was already known.
		List<Contacts> invisibleContactsList = MyApp.getIelggControler().getInvisibleUserInfoList(uids);
		if (invisibleContactsList != null) {
			InvisibleContactsManager.addContactsToInvisibleMap(invisibleContactsList);
			if (LoginControler.checkIsElggLogin()) {
				// Saved only while logged in, keyed by the login uid; the invisible map is updated
				// either way.
				DatabaseControler.getInstance().saveContactsList(true, invisibleContactsList, MyApp.userInfo.getUid());
			}
		}
	}

	/**
	 * Synchronized on the singleton, so node queries through this method and syncGetOnlyNodeInfo
	 * run one at a time; returns null when not logged in or when parsing throws.
	 */
	public synchronized List<Organization> syncGetNodeInfo(List<String> uidArr, List<List<String>> pidArrList, boolean isGetOrg) {
		List<Organization> org = null;
		if (LoginControler.checkIsElggLogin()) {
			String json = MyApp.getIelggControler().getNodeInfo(MyApp.userInfo.getUid(),
					MyApp.userInfo.getAuthToken(), uidArr, null, isGetOrg, pidArrList);
			Log.i("LDAPControler:syncGetNodeInfo", json + "");
			try {
				org = MyApp.getIldapResultHandle().analysisGetNodeInfo(json);
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		return org;
	}

	/**
	 * Requests only the nodeversion attribute for the given uids, and passes uidArr to the parser
	 * together with the JSON.
	 */
	public synchronized List<Organization> syncGetOnlyNodeInfo(List<String> uidArr) {
		List<Organization> org = null;
		if (LoginControler.checkIsElggLogin()) {
			List<String> attrArr = new ArrayList<>();
			attrArr.add("nodeversion");
			String json = MyApp.getIelggControler().getOnlyNodeInfo(MyApp.userInfo.getUid(),
					MyApp.userInfo.getAuthToken(), uidArr, attrArr);
			try {
				org = MyApp.getIldapResultHandle().analysisGetOnlyNodeInfo(uidArr, json);
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		return org;
	}
}
