/*
 * Models one chat message: its sender and receiver addresses, send state, message type, a list of
 * IMContent parts and, optionally, the IM it replies to. The setters keep three timestamps in
 * step. creattime accepts only positive values, a tss of 16 or more digits always rewrites
 * creattime as tss/1000, and tsc does the same only while creattime is still 0. Constructors call
 * setCreattime before setTss and setTsc, so a long tss overrides the given creattime and tsc only
 * fills a gap. Static helpers derive a message id from the timestamps and a session id from the
 * two addresses, and they can split a session id back into its addresses.
 */
package com.galrazo.library.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class IM implements Parcelable {
	private long id;
	private String sender;
	private String receiver;
	private long creattime;
	private boolean isread = false;
	private List<IMContent> content;
	/**
	 * 1:发送失败
	 */
	public static final  int SendFailed = 1;
	/**
	 * 0:发送成功
	 */
	public static final int SendSuccess = 0;
	/**
	 * 2:正在发送或未发送
	 */
	public static final int Sending = 2;
	/**
	 * 消息类型:IM
	 */
	public static final int TYPE_IM = 0;
	/**
	 * 消息类型:群组
	 */
	public static final int TYPE_GROUP = 1;
	/**
	 * 消息类型:公众号
	 */
	public static final int TYPE_PUBLIC_ACCOUNT = 2;
	/**
	 * Holds one of SendSuccess, SendFailed or Sending; the default 0 is the same value as
	 * SendSuccess.
	 */
	private int sendtype =0;
	private boolean isplay = false;
	/**
	 * Defaults to TYPE_IM, so constructors that take no message type produce one-to-one messages.
	 */
	private int messagetype=TYPE_IM;
	//发送人名称
	private String senderName;
	
			/**
			 * 消息发布号
			 */
			private String messageId;
			
			/**
			 * 会话ID
			 */
			private String seid;
			
			/**
			 * 消息时间戳收
			 */
			private long tss;
			
			/**
			 * 消息时间戳发
			 */
			private long tsc;
			
			/**
			 * 消息来自公众号时的公众号ID
			 */
			private long ppid;
	
			/**
			 *群组聊天,成员头像地址
			 */
			private String surl;
			
			//这个对象包含回复IM信息的详细信息
			private IM replayIM;
	public IM() {
		super();
	}
	
	public IM(int id, String sender, String receiver, long creattime,
			boolean isread, int sendtype, boolean isplay) {
		super();
		this.id = id;
		this.sender = sender;
		this.receiver = receiver;
		// Goes through the setter, so a creattime of 0 or below leaves the field at 0 instead of
		// storing it.
		setCreattime(creattime);
		this.isread = isread;
		this.sendtype = sendtype;
		this.isplay = isplay;
	
	}
	
	public IM(int id, String sender, String receiver, long creattime,
			boolean isread, int sendtype, boolean isplay,
			int messagetype,
			String messageId,
			String seid,
			long tss,
			long tsc,
			String tpc,
			long ppid) {
		super();
		this.id = id;
		this.sender = sender;
		this.receiver = receiver;
		setCreattime(creattime);
		this.isread = isread;
		this.sendtype = sendtype;
		this.isplay = isplay;
	
		this.messagetype=messagetype;

		this.messageId=messageId;
        this.seid=seid;
        // Order matters: setTss may overwrite creattime, and setTsc, called after it, writes
        // creattime only while it is still 0.
        setTss(tss);
        setTsc(tsc);
        this.tpc = tpc;
        this.ppid = ppid;
	}
	
	/**
	 * messageType is stored as given; nothing checks it against TYPE_IM, TYPE_GROUP or
	 * TYPE_PUBLIC_ACCOUNT.
	 */
	public IM(String sender, String receiver, long creattime,int messageType) {
		super();
		
		this.sender = sender;
		this.receiver = receiver;
		setCreattime(creattime);
		setMessagetype(messageType);
	
	}
	
	public IM(String sender, String receiver, long creattime,boolean isread) {
		super();
		
		this.sender = sender;
		this.receiver = receiver;
		setCreattime( creattime);
		this.isread = isread;
	
	}

	public IM(String sender, String receiver, long creattime,
			boolean isread, int sendtype,boolean isplay) {
		super();
		
		this.sender = sender;
		this.receiver = receiver;
		setCreattime(creattime);
		this.isread = isread;
		this.sendtype = sendtype;
		this.isplay=isplay;
	
	}
	
	public IM(String sender, String receiver, long creattime,
			boolean isread, int sendtype,boolean isplay,
			int messagetype,
			String messageId,
			String seid,
			long tss,
			long tsc) {
		super();
	
		this.sender = sender;
		this.receiver = receiver;
		setCreattime(creattime);
		this.isread = isread;
		this.sendtype = sendtype;
		this.isplay=isplay;
		
		this.messagetype=messagetype;

		this.messageId=messageId;
        this.seid=seid;
        setTss(tss);
        setTsc(tsc);
	}
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	/**
	 * @return been returned is time(in milliseconds).
	 */
	public long getCreattime() {
		return creattime;
	}
	public void setCreattime(long creattime) {
		// Zero and negative values are ignored, so the previous value stays (0 for a new object).
		if( creattime > 0 )
			this.creattime = creattime;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public void setContent(List<IMContent> content) {
		this.content = content;
	}

	public  List<IMContent> getContent() {
		return this.content;
	}
	
	public void setSendtype(int sendtype) {
		this.sendtype =sendtype;
	}
	
	/**
	 * 1:发送失败 0:发送成功 2:正在发送或未发送
	 */
	public int getSendtype() {
		return this.sendtype;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	public void setIsplay(boolean isplay) {
		this.isplay = isplay;
	}
	public boolean isPlay() {
		return this.isplay;
	}
	public void setMessagetype(int messagetype){
		this.messagetype=messagetype;
	}
	
	public int getMessagetype(){
		return this.messagetype;
	}

	public static int booleanToInt(boolean b){
		return b?1:0;
	}
	/**
	 * Any non-zero value, negative included, maps to true, while booleanToInt only ever produces 1
	 * or 0.
	 */
	public static boolean intToBoolean(int i){
		return (i!=0)?true:false;
	}
	
	
	public void setSurl(String surl) {
		this.surl=surl;
	}

	public String getSurl() {
		return surl;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSeid() {
		return seid;
	}

	public void setSeid(String seid) {
		this.seid = seid;
	}

	/**
	 * @return the tss
	 */
	public long getTss() {
		// Falls back in order: tss if positive, else tsc if positive, else creattime if positive,
		// else 0. With tss 0 and tsc 1234567890123456, the result is that tsc value.
		long returnTime = 0;
		if( tss > 0 ){
			returnTime = tss;
		}else if( tsc > 0 ){
			returnTime = tsc;
		}else if( creattime > 0){
			returnTime = creattime;
		}
		return returnTime;
	}

	/**
	 * @param tss the tss to set
	 */
	public void setTss(long tss) {
		this.tss = tss;
		// A 16-digit tss such as 1234567890123456 sets creattime to 1234567890123 and replaces any
		// value set earlier; shorter values leave creattime untouched.
		if( checkTimeIsMicrosecond(tss) )
			this.creattime = tss/1000;
	}

	/**
	 * @return the tsc
	 */
	public long getTsc() {
		return this.tsc;
	}

	/**
	 * @param tsc the tsc to set
	 */
	public void setTsc(long tsc) {
		this.tsc = tsc;
		// Unlike setTss, this only fills creattime when it is unset, so a creattime that was
		// already given is kept.
		if( this.creattime == 0 && checkTimeIsMicrosecond(tsc))
			this.creattime = tsc/1000;
	}
	
	/**
	 * create creattime base on timestamp
	 * @param tsc : the timestamp
	 * @return the creattime(ms).
	 */
	public static long buildCreatetime(long tsc){
		long createtime = 0;
		// Values under 16 digits give 0: 123456789012345 (15 digits) returns 0, and
		// 1234567890123456 returns 1234567890123.
		if( checkTimeIsMicrosecond(tsc) )
			createtime = tsc/1000;
		return createtime;
	}
	
	/**
	 * create tsc base on creattime
	 * @param createtime 
	 * @return tsc
	 */
	public static long buildTsc(long createtime){
		long tsc =0;
		// Works as the inverse of buildCreatetime for positive input: 1234567890123 gives
		// 1234567890123000. Zero or negative input gives 0.
		if( createtime > 0){
			tsc = createtime * 1000;
		}
		return tsc;
	}

	public long getPpid() {
		return ppid;
	}

	public void setPpid(long ppid) {
		this.ppid = ppid;
	}

	public String getTpc() {
		return tpc;
	}

	public void setTpc(String tpc) {
		this.tpc = tpc;
	}
	
	/**
	 * 公众号IM信息属性
	 */
	private String tpc;

	public IM getReplayIM() {
		return replayIM;
	}

	public void setReplayIM(IM replayIM) {
		this.replayIM = replayIM;
	}
    
	/**
	 * 根据消息外部类型(IM,群组,公众号)返回内部消息类型
	 * @param sType 外部类型
	 * @return
	 */
	public static int getMessageDetialType(int sType){
		// Maps TYPE_IM to 100, TYPE_GROUP to 101 and TYPE_PUBLIC_ACCOUNT to 102. Any unknown type
		// falls to the default 100, the same as TYPE_IM.
		int dType = 100;
		if( sType == IM.TYPE_IM)
			dType = 100;
		else if(sType == IM.TYPE_GROUP)
			dType = 101;
		else if(sType == IM.TYPE_PUBLIC_ACCOUNT)
			dType = 102;
		return dType;
	}
	
	/**
	 * 根据收发时戳创建消息发布号
	 * @param tsc
	 * @param tss
	 * @return
	 */
	public static String createMessageId(long tsc,long tss){
		String md = "";
		// tss takes priority and is written as plain decimal digits. When both timestamps are 0 or
		// negative, the id is the empty string.
		if( tss > 0 )
			md = String.valueOf(tss);
		else if( tsc > 0 )
			md = String.valueOf(tsc);
		return md;
	}
	
	/**
	 * 创建会话ID.
	 * 一对一单聊,群组聊天,公众号聊天
	 * @param sType :内部消息类型
	 * @param sender: 发送者
	 * @param receiver: 接收者
	 * @return 会话ID
	 */
	public static String createSessionId(int sType,String sender,String receiver){
		// A group type (101) uses the receiver unchanged as the session id. Other types need both
		// addresses to be non-empty and to contain '@'; otherwise the result stays empty.
		String sessionId = "";
		// 101:群组消息
		if( sType == 101 )
			sessionId = receiver;
		else{
			//IM或公众号消息
			if(!TextUtils.isEmpty(sender) && !TextUtils.isEmpty(receiver)&&sender.contains("@") && receiver.contains("@")){
				// Splits at the first '@', and the part before it is parsed as a number for
				// ordering. A non-numeric part logs the error and counts as 0, so "abc@d" paired
				// with "7@d" gives "abc-7@d" in either direction.
				int p = sender.indexOf("@");
				String senderID = sender.substring(0,p);
				String senderDomain = sender.substring(p + 1,sender.length());
				long senderID_value = 0;
				if(!TextUtils.isEmpty(senderID)){
					try{
						senderID_value = Long.parseLong(senderID);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				 p = receiver.indexOf("@");
				String receiverID = receiver.substring(0,p);
				String receiverDomain = receiver.substring(p + 1,receiver.length());
				long receiverID_value = 0;
				if(!TextUtils.isEmpty(receiverID)){
					try{
						receiverID_value = Long.parseLong(receiverID);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Domains are compared exactly, case included; differing domains leave the session
				// id empty.
				if( senderDomain != null && senderDomain.equals(receiverDomain)){
					// Puts the smaller numeric ID first, so both directions give the same id.
					// "20@d" to "5@d" and "5@d" to "20@d" both give "5-20@d". On a tie the ID
					// string that sorts first comes first.
					if(senderID_value < receiverID_value || (senderID_value == receiverID_value && senderID.compareTo(receiverID) <= 0)){
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append(senderID).append("-").append(receiverID).append("@").append(senderDomain);
						sessionId = strBuilder.toString();
					}else{
						StringBuilder strBuilder = new StringBuilder();
						strBuilder.append(receiverID).append("-").append(senderID).append("@").append(senderDomain);
						sessionId = strBuilder.toString();
					}
				}
			}
		}
		return sessionId;
	}
	
	/**
	 * 根据会话ID重建群组及消息收发人
	 * @param sessionID :会话ID
	 * @return sessionID为null时返回null；不含"-"和"@"时代表群组聊天，返回1个数据；否则代表IM或公众号聊天，返回2个数据(收发双方)
	 */
	public static String[] getSessionIDInfo(String sessionID){
		// Null input returns null. A '-' followed later by '@' marks a two-party id, so "5-20@d"
		// gives {"5@d", "20@d"} in the order createSessionId wrote them. Anything else, such as a
		// group id, comes back as a one-element array holding the input.
		String[] result = null;
		if(sessionID!=null){
			if(sessionID.contains("-") && sessionID.indexOf("@", sessionID.indexOf("-")) > 0){
				// Only the first '-' splits the id: for "1-2-3@d" the first part is "1" and the
				// second is "2-3".
				String id = sessionID.substring(0, sessionID.indexOf("-"));
				String name = sessionID.substring(sessionID.indexOf("-") + 1, sessionID.indexOf("@", sessionID.indexOf("-")));
				String domain = sessionID.substring(sessionID.indexOf("@", sessionID.indexOf("-")) + 1);
				
				String first ,second;
				first = id + "@" +domain;
				second = name + "@" +domain;
				result = new String[]{first,second};
			}else
				result = new String[]{sessionID};
		}
		return result;
	}
	
	private static boolean checkTimeIsMicrosecond(long time){
		// Detects microseconds by digit count alone: the value must be positive with at least 16
		// decimal digits, so 999999999999999 counts as not microseconds.
		boolean isM = false;
		if( time > 0 ){
			String str = String.valueOf(time);
			if( str != null && str.length() >= 16)
				isM = true;
		}
		return isM;
	}
}
