/*
 * Loads the phone's contact numbers asynchronously and keeps them in a static list for lookups.
 * getContacts starts a query on the phone-number table. onQueryComplete then runs on the thread
 * that created the query handler, rebuilds contactBeans from the cursor with pinyin and T9 keys,
 * publishes the list to MyApp.contactBeans and sends message 0 to the current handler. The lookup
 * methods scan that list in order and return the first match or null, so they find nothing until a
 * query has completed.
 */
package com.gartevo.dj.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.galrazo.library.utils.StringToNumT9Util;
import com.galrazo.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主要用来从手机中获取联系人以及相关信息
 */
public class GetLocalContacts {
	
	private static MyAsyncQueryHandler myAsyncQueryHandler;
	private static Uri uri = Phone.CONTENT_URI;
	/**
	 * onQueryComplete reads the cursor by position, so the order here must match indexes 0 to 6
	 * there.
	 */
	private static String[] columns = new String[] { 
			Phone._ID,
			Phone.DISPLAY_NAME,
			Phone.NUMBER,
			Phone.SORT_KEY_PRIMARY,
			Phone.CONTACT_ID,
			Phone.PHOTO_ID,
			Phone.LOOKUP_KEY,
	};
	private static List<ContactBean> contactBeans = new ArrayList<ContactBean>();
	private static final String TAG = GetLocalContacts.class.getCanonicalName();
    private static Handler defaultHandler = new Handler();
    /**
     * setHandler swaps the receiver of the completion message and resetHandler restores the
     * default; a null handler means no message is sent.
     */
    private static Handler handler = defaultHandler;
    
    private static GetLocalContacts getLocalContacts;
	
	private GetLocalContacts(Context context){
		// Assigns the static query handler, so every instance and getContacts share it.
		this.myAsyncQueryHandler = new MyAsyncQueryHandler(context.getContentResolver());
	}
	
	public static GetLocalContacts getInstance(Context context){
		if(getLocalContacts == null){
			getLocalContacts = new GetLocalContacts(context);
		}
		return getLocalContacts;
	}
	
	public static void setHandler(Handler tempHandler){
		handler = tempHandler;
	}
	
	public static void resetHandler(){
		handler = defaultHandler;
	}
    
	/**
	 * 开始解析通讯录
	 */
    public static void getContacts(){
    	
        //为了兼容4.4以下版本，对小米手机4.4系统要处理兼容
    	String manu = Build.MANUFACTURER;
 	    // On API 19 and up, except on devices reporting manufacturer "Xiaomi", the sort-key column
 	    // is replaced in the shared array, and the change stays for later queries.
 	    if (Build.VERSION.SDK_INT >= 19 && !manu.equals("Xiaomi") ) {
 	        columns[3] = "phonebook_label";
 	    }
 	    if(myAsyncQueryHandler == null){
 	    	myAsyncQueryHandler = new MyAsyncQueryHandler(MyApp.getContext().getContentResolver());
		}
		// Token 0, no cookie, no selection; rows come back ordered by sort_key with locale-aware
		// collation.
		myAsyncQueryHandler.startQuery(0, null, uri, columns, null, null, "sort_key COLLATE LOCALIZED asc");
    }
    
    /**
     * 通过联系人ID获得本地联系人信息
     * @param id
     * @return
     */
    public static ContactBean getLocalContactByID(int id){
    	if(contactBeans != null){
    		for(ContactBean contactBean : contactBeans){
    			if(contactBean.getContactId() == id){
    				return contactBean;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * 通过手机号获得本地联系人信息
     * @param phoneNum
     * @return
     */
    public static ContactBean getLocalContactByNum(String phoneNum){
    	if(contactBeans != null){
    		for(ContactBean contactBean : contactBeans){
    			//必需注意传入的电话号码格式
    			if(PhoneUtils.getRegularNumber(contactBean.getPhoneNum()).equals(PhoneUtils.getRegularNumber(phoneNum))){
    				return contactBean;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * 通过显示名称获得本地联系人信息
     * @param displayName
     * @return
     */
    public static ContactBean getLocalContactByDisplayName(String displayName){
    	if(contactBeans != null && !TextUtils.isEmpty(displayName)){
    		for(ContactBean contactBean : contactBeans){
    			if(displayName.equals(contactBean.getDisplayName())){
    				return contactBean;
    			}
    		}
    	}
    	return null;
    }
	
    private static class MyAsyncQueryHandler extends AsyncQueryHandler{
 
        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }
         
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	// The list is cleared in place, and MyApp.contactBeans points at this same list, so it
        	// changes along with it.
        	if(contactBeans != null && !contactBeans.isEmpty())
        		contactBeans.clear();
        	if (cursor != null && cursor.getCount() > 0) {
        		for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
 
                    Log.d(TAG, "cursor get name: " + name);
                 
                    String number = cursor.getString(2);
                    // Spaces are stripped so number comparisons are not affected by formatting.
                    if(number != null)
                    	number = number.replace(" ", "");
                   
                    String sortKey = cursor.getString(3);
                    Log.d(TAG, "cursor get sortkey: " + sortKey);
                    
                    int contactsID = cursor.getInt(4);
                    Log.d(TAG, "cursor get contactsID: " + contactsID);
                    
                    Long photoid = cursor.getLong(5);
                    Log.d(TAG, "cursor get phonotID: " + photoid);
                    
                    String lookUpKey = cursor.getString(6);
                 
                    ContactBean contactBean = new ContactBean();
                    contactBean.setContactId(contactsID);
                    contactBean.setSortKey(sortKey);
                    contactBean.setDisplayName(name);
                    contactBean.setPhoneNum(number);
                    contactBean.setLookUpKey(lookUpKey);
                    contactBean.setPhotoId(photoid);
                    // Index 0 goes to the initial field and its T9 digits, index 1 to the pinyin
                    // field, and every index from 2 on is copied into the split array, so at least
                    // two entries are expected.
                    String[] pinyin = StringUtils.getPinYinString(name);
                    if(pinyin != null){
    	                contactBean.setPinyin(pinyin[1]);
    	                contactBean.setPinyinInitial(pinyin[0]);
    	                contactBean.setNumNamePyInitial(StringToNumT9Util.getNumString(pinyin[0]));
    	                String[] pinyinSpl = new String[pinyin.length-2];
    	                for(int k = 0; k < pinyin.length-2 ;k++){
    	                	pinyinSpl[k] = pinyin[k+2];
    	                }
    	                contactBean.setPinyinSplit(pinyinSpl);
                    }

                    contactBeans.add(contactBean);
                }
        	}
			MyApp.contactBeans = contactBeans ;

			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
            // The cursor is closed after the message is posted; receivers read the built list, not
            // the cursor.
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
            	cursor.close();
            }
        }
        
     }
 
}
