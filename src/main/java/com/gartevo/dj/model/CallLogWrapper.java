/*
 * Groups the call logs of one remote party into one object. It holds the full list, the latest
 * log, a call count, the contact that PhoneUtils resolves from the latest log, a display number
 * and a number type. Wrappers sort newest first, and getWrapperByDisplayName finds one in a list
 * by its display number.
 */
package com.gartevo.dj.model;

import android.text.TextUtils;

import com.gartevo.dj.utils.phone.PhoneUtils;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

//具体的说应该是一个根据联系电话分组的记录，因为完成同一个联系电话的界面，使用
//用户头像等相关信息是完全一样的，直接将其通过分组放在一个对象里面方便管理
public class CallLogWrapper implements Serializable, Comparable<CallLogWrapper> {

	private static final long serialVersionUID = 1L;
	
	// 同一个电话号码的所有历史记录
	private ArrayList<CallLog> allHistoryEvents= new ArrayList<CallLog>();
	// 最后一条记录
	private CallLog lastLog;
	// 同一电话被拨打的次数
	private int callTimes = 0;
	/**
	 * A blank contact until setWrapperInfo replaces it with the PhoneUtils result, which
	 * getContactsName allows to be null.
	 */
	private Contacts contacts = new Contacts();
	//从通话记录中提取出的用于显示的名字
	private String displayNum;
	//临时显示名字，为空时取displayNum
	private String tempName;
	//号码类型
    private WrapperType wrapperType;
    
    public CallLogWrapper(){
	}


	public CallLogWrapper(ArrayList<CallLog> allHistoryEvents){
		this();
		setWrapperInfo(allHistoryEvents);
	}
	public void setWrapperInfo(ArrayList<CallLog> allHistoryEvents){
        // A null or empty list leaves the wrapper untouched: no last log, a count of 0 and the
        // blank contact.
        if(allHistoryEvents!=null&&!allHistoryEvents.isEmpty()){
		this.allHistoryEvents=allHistoryEvents;
		callTimes = allHistoryEvents.size();
		// Element 0 is taken as the last log, so the list is expected newest first. The count is
		// the list size.
		lastLog = this.allHistoryEvents.get(0);
		
		this.contacts = PhoneUtils.getRemotePartyByCallLog(lastLog,this);
		this.displayNum = lastLog.getRemoteDisplayName();


        }
	}

	public String getContactsName() {
		return contacts == null ? null  : contacts.getName();
	}
	public String getTempsName()
	{
		// Falls back to the display number on first read and keeps it. A later setDisplayNum does
		// not change the result unless setTempsName(null) is called first.
		if(tempName==null){
			tempName=displayNum;
		}
		return tempName;
	}

	public void setTempsName(String name)
	{
		this.tempName=name;
	}
	public ArrayList<CallLog> getAllHistoryEvents() {
		return allHistoryEvents;
	}

	public CallLog getLastLog() {
		return lastLog;
	}
	
	public int getCallTimes() {
		return callTimes;
	}
	
	public void setCallTimes(int callTimes) {
		this.callTimes = callTimes;
	}
	
	public Contacts getContacts() {
		return contacts;
	}

	public String getDisplayNum() {
		return displayNum;
	}

	public void setDisplayNum(String displayNum) {
		this.displayNum = displayNum;
	}

 	public WrapperType getWrapperType() {
		return wrapperType;
	}


	public void setWrapperType(WrapperType wrapperType) {
		this.wrapperType = wrapperType;
	}


	/**
	 * Appends only. Neither the count nor the last log changes; addCallTimes updates the count
	 * separately.
	 */
	public void addToList(CallLog linphoneCallLog) {
		allHistoryEvents.add(linphoneCallLog);
	}
	
	public void addCallTimes(){
		callTimes ++;
	}

    /**
     * Linear search that returns the first wrapper whose display number equals the name. It
     * returns null for a null list, an empty name or no match.
     */
    public static CallLogWrapper getWrapperByDisplayName(ArrayList<CallLogWrapper> wrapperList,String displayName){
        CallLogWrapper wrapper = null;
        if(wrapperList !=null && !TextUtils.isEmpty(displayName)){
            Iterator<CallLogWrapper> iterator = wrapperList.iterator();
            while(iterator.hasNext()){
                CallLogWrapper item = iterator.next();
                if(TextUtils.equals(item.getDisplayNum(),displayName)){
                    wrapper = item;
                    break;
                }
            }
        }

        return wrapper;
    }


	/**
	 * The arguments are reversed, so newer calls sort first. A wrapper without a last log counts
	 * as timestamp 0 and sorts last, on either side of the comparison.
	 */
	@Override
	public int compareTo(CallLogWrapper another) {
		long lastHistoryStartTime = 0;
		if(lastLog!=null){
			lastHistoryStartTime = lastLog.getCallTimestamp();
		}
		return Long.compare(another.getLastLog() == null ? 0 : another.getLastLog().getCallTimestamp(), lastHistoryStartTime);
	}

    /**
     * Each type carries a fixed int, read through getValue, separate from the ordinal.
     */
    public enum WrapperType{

        UNKNOWN_NUM(0),
        SHORT_NUM(1),
        PHONE_NUM(2),
        MOBILE_NUM(3),
        LOCAL_MOBILE_NUM(4),
        EXTERNAL_NUM_UNKOWN(5),//外呼号码，未知号码类型
        EXTERNAL_NUM_SHORT(6),//外呼电话，但是为短号类型的电话
        EXTERNAL_NUM_PHONE(7),//外呼电话，普通电话
        EXTERNAL_NUM_MOBILE(8),//外呼电话，本地手机号码
        EXTERNAL_NUM_LOCAL(9);

        private int value;

        private WrapperType(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }

    }

}
