/*
 * Turns one received MQTT message, a topic string plus a raw byte payload, into one of several
 * model objects. decodeTopicStart must run first. It matches the topic against prefixes built from
 * the logged-in user's eid and stores a numeric type code and the trailing id in fields.
 * decodePayloadStart then switches on that code and runs the matching payload parser. Each parser
 * reads fixed-width binary headers, UTF-8 text or JSON, and stores its result in the one field
 * that fits the code. Callers read getMessageType and then the matching getter.
 */
package com.galrazo.library.mqtt;

import android.text.TextUtils;
import android.util.Log;

import com.galrazo.library.LibApplication;
import com.galrazo.library.login.LoginBase;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LightAppMessage;
import com.galrazo.library.model.MessageContent;
import com.galrazo.library.model.NormalMessage;
import com.galrazo.library.model.NotifyMessage;
import com.galrazo.library.model.PresenceMessage;
import com.galrazo.library.model.PresencePackage;
import com.galrazo.library.model.SignMessage;
import com.galrazo.library.utils.TypeCastUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************
 * 解码MQTT接收到的消息的类
 * 一个MessageDecode实例对应着一条消息,根据不同的主题解析出不同的消息类型，
 * 根据消息的类型解析出不同的消息内容
 * MessageDecode 单纯的解析
 *
 */
public class MessageDecode {	
	
	/**
	 * Topic given at construction; only decodeTopicStart reads it.
	 */
	private String topic;
	/**
	 * Raw message bytes; every payload parser reads its length first, so it must not be null.
	 */
	public byte[] payload;
	
	/**
	 * 用于解析后的消息,分开定义便于查找
	 */
	private PresenceMessage presenceMessage;
	/**
	 * Each decoding run writes at most one of these result fields, chosen by messageDetailType;
	 * the others are left as they were.
	 */
	private NotifyMessage notifyMessage;
	private NormalMessage normalMessage;
	private LightAppMessage lightAppMessage;	
	private IM im;
	private SignMessage signMessage ;
	private PresencePackage presencePackage;
	
	/**
	 * 消息主题相关信息
	 */
	//代表id这个消息是从哪个用户来的 也可以代表这条trap的专属标识，比如某条im的id来自哪个用户、那个群
	private String id; 
	/**
	 * Type code chosen by decodeTopic: 100-103 IM, 112 light app, 200 presence, 201 sign-in,
	 * 301-309 notices, 310 custom. It is -1 when a logged-in user's topic matches no prefix, and
	 * stays 0 when matching was skipped. Both of these values fall to the default normal-message
	 * parser.
	 */
	private int messageDetailType;
	
	/////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////一些定义//////////////////////////////////////	
	
	//主题头前缀 /e/
	public static final String TOPIC_HEAD_ID = "/e/";
	
	//私聊：/im/u/
	public  static final String U_IM_TOPIC = "/im/u/";
	
	//群聊/im/g/
	public  static final String G_IM_TOPIC = "/im/g/";
	
	//公众号消息/im/p/
	public  static final String P_IM_TOPIC = "/im/p/";	
	
	//消息主题头
	private String TOPIC_HEAD;
	
	//PCIM用户上下线的主题
	private static final String PRESENCE_TOPIC = "/pres/"; // imessage	
	//LIPS用户上下线的主题  后面 须加上用户的号码
	private static final String PRESENCE_TOPIC2 = "/pres_/";// lips	
	
	//私聊PCIM/atim/
	public  static final String ATIM_TOPIC = "/atim/";
	//私聊PCIM /pcim/
	public  static final String PCIM_TOPIC = "/pcim/";
	
	//签到主题/sig/ TOPIC_HEAD
	private static final String SIGN_TOPIC = "/sig/";

	//接收 延时消息的主题
	private static final String S_NOTIFY_TOPIC = "/delay/notice";	
	
	//个人消息通知 /notice后面需要加上用户标识
	private static final String E_NOTIFY_TOPIC = "/notice";

	//个人通知 /u/notice/ TOPIC_HEAD
	public static final String U_NOTIFY_TOPIC = "/u/notice/";
	
	//自定消息
	private static final String V_TOPIC = "/v/";
	
	//群消息通知/g/notice/  TOPIC_HEAD
	private static final String G_NOTIFY_TOPIC = "/g/notice/";
	
	//群管理推送/g/manage/ TOPIC_HEAD
	private static final String G_MANAGE_NOTIFY_TOPIC = "/g/manage/";
	
	//会议通知/conf/id/status
	public static final String MEETING_NOTIFY_TOPIC_HEAD = "/conf/";
	/**
	 * Only the head part is used in matching; a meeting topic is recognised by its /conf/ prefix
	 * alone.
	 */
	public static final String MEETING_NOTIFY_TOPIC_END = "/status";
	
	//预约通知/book/       /book/notice
	private static final String BOOK_TOPIC = "/book/";
	/**
	 * Checked inside the /book/ branch, because any /book/notice topic also starts with /book/.
	 */
	private static final String BOOK_NOTIFY_TOPIC = "/book/notice";
	
	
	//轻应用推送主题/u/lapp/  TOPIC_HEAD
	public static final String LIGHT_APP_TO_SINGLE_APP = "/u/lapp/";
	/**
	 * Joined straight onto TOPIC_HEAD, giving a form like /e/<eid>/lapp; this form yields no id.
	 */
	public static final String LIGHT_APP_TO_APP = "/lapp";
	
	/**
	 * The topic suffix after this prefix becomes the id for type 309, which is decoded as a plain
	 * notice.
	 */
	private static final String R_NOTIFY_TOPIC = "/r/notice/";
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////

	//上线获取历史上线用户的主题
	public static final String PRES_GET_TOPIC = "/pres_get";	
	//下线发送自己的状态的主题		
	public static final String PRES_STATE_TOPIC = "/pres_state";	
	


	
	
	/**
	 * Only stores the arguments; no decoding happens until decodeTopicStart and decodePayloadStart
	 * are called, in that order.
	 */
	public MessageDecode(String topic, byte[] payload) {
		this.payload = payload;
		this.topic = topic;
	}
	
	//进行topic的解码  以判断消息类型
	public void decodeTopicStart() {
		decodeTopic(topic);
	}
	
	/**
	 * Depends on the messageDetailType and id left by decodeTopicStart. Called on its own, it sees
	 * type 0 and a null id and decodes the payload as a normal message.
	 */
	public void decodePayloadStart() {
		decodePayload(messageDetailType);
	}
	
	//解码主题，根据用户id 和应用的主题关键字，判断消息的具体类型
	private void decodeTopic(String topic) {
		//获取用户的eid，根据主题来判断消息类型
		if(LoginBase.checkIsElggLogin()) {
		    // The eid builds every user-specific prefix; for example, eid 7 gives TOPIC_HEAD /e/7.
		    String eid = LibApplication.userInfo.getEid();
		    TOPIC_HEAD = TOPIC_HEAD_ID+eid;
		    
		    // Reset so that a topic matching no prefix leaves -1, which decodePayload sends to its
		    // default branch.
		    messageDetailType = -1;
		    
			String topicMessage = topic;
			if(topicMessage != null) {
				// /e/userid/im/u/ id  普通消息
				if (topicMessage.startsWith(TOPIC_HEAD + U_IM_TOPIC)) {
					messageDetailType = 100;
					// Example: topic /e/7/im/u/42 with prefix /e/7/im/u/ (10 characters) gives id
					// 42.
					id = getIDFromTopic(topicMessage, TOPIC_HEAD + U_IM_TOPIC);
				} 
				// /e/userid/im/g/ gid 群消息
				else if (topicMessage.startsWith(TOPIC_HEAD + G_IM_TOPIC)) {
					messageDetailType = 101;
					id = getIDFromTopic(topicMessage, TOPIC_HEAD + G_IM_TOPIC);
				}
				//  /e/userid/im/p/ feedid
				else if (topicMessage.startsWith(TOPIC_HEAD + P_IM_TOPIC)) {
					messageDetailType = 102;
					id = getIDFromTopic(topicMessage, TOPIC_HEAD + P_IM_TOPIC);
				}
				// /e/userid/atim/ friendid 普通消息
				else if (topicMessage.startsWith(TOPIC_HEAD + ATIM_TOPIC)) {
					messageDetailType = 103;
					id = getIDFromTopic(topicMessage, TOPIC_HEAD + ATIM_TOPIC);
				}
				//  /e/uid/pres/feid 好友状态
				else if (topicMessage.startsWith(TOPIC_HEAD + PRESENCE_TOPIC)| topicMessage.startsWith(TOPIC_HEAD + PRESENCE_TOPIC2)) {
					// The presence payload is decoded by decodePresencePayload2, which does not
					// read this id.
					messageDetailType = 200;
					id = getIDFromTopic(topicMessage, TOPIC_HEAD + PRESENCE_TOPIC);
				}
				// /e/userid/sig/   toke
				else if (topicMessage.startsWith(TOPIC_HEAD + SIGN_TOPIC)) {
					messageDetailType = 201;
					id =getIDFromTopic(topicMessage, TOPIC_HEAD + SIGN_TOPIC);					
				}		
				else if (topicMessage.startsWith(S_NOTIFY_TOPIC)) {
					messageDetailType = 301;
				} 				
				// /e/userid/notice 	
				else if (topicMessage.startsWith(TOPIC_HEAD + E_NOTIFY_TOPIC)) {
					// No id is taken here, so the NotifyMessage gets whatever id holds, which is
					// null on a fresh instance.
					messageDetailType = 302;	
				}
				// /e/userid/u/notice/ facilitator
				else if (topicMessage.startsWith(TOPIC_HEAD + U_NOTIFY_TOPIC)) {
					messageDetailType = 303;
					id =getIDFromTopic(topicMessage, TOPIC_HEAD + U_NOTIFY_TOPIC);						
				}			
				// /e/userid/g/notice/ group				
				else if (topicMessage.startsWith(TOPIC_HEAD + G_NOTIFY_TOPIC)) {
					messageDetailType = 304;
					id =getIDFromTopic(topicMessage, TOPIC_HEAD + G_NOTIFY_TOPIC);						
				}
				// /e/userid/g/manage/ group				
				else if (topicMessage.startsWith(TOPIC_HEAD + G_MANAGE_NOTIFY_TOPIC)) {
					messageDetailType = 305;
					id =getIDFromTopic(topicMessage, TOPIC_HEAD + G_MANAGE_NOTIFY_TOPIC);	
				}
				//  /e/userid/book/   //预约通知的主题
				else if (topicMessage.startsWith(TOPIC_HEAD + BOOK_TOPIC)) {
					//  /e/userid/book/notice 个人接收到的预约通知消息主题					
					if(topicMessage.startsWith(TOPIC_HEAD + BOOK_NOTIFY_TOPIC)) {
						// Tested before the general booking case. Without this nesting,
						// /book/notice would become type 307 with id notice.
						messageDetailType = 308;		
					} else {
						//  /e/userid/book/id 预约消息							
						messageDetailType = 307;					
						id =getIDFromTopic(topicMessage, TOPIC_HEAD + BOOK_TOPIC);
					}						
				}
				//  /e/userid/r/notice/re_id    软文推送
				else if (topicMessage.startsWith(TOPIC_HEAD + R_NOTIFY_TOPIC)) {
					messageDetailType = 309;	
					id = getIDFromTopic(topicMessage, TOPIC_HEAD + R_NOTIFY_TOPIC);
				}
				//   /e/user/lapp  轻应用推送主题头
				else if (topicMessage.startsWith(TOPIC_HEAD + LIGHT_APP_TO_APP)) {
					// Both light-app topics share code 112; only the /u/lapp/ form sets an id.
					messageDetailType = 112;
				}
				// /e/user/u/lapp/ 轻应用推送某个用户
				else if (topicMessage.startsWith(TOPIC_HEAD + LIGHT_APP_TO_SINGLE_APP)) {
					messageDetailType = 112;	
					id =getIDFromTopic(topicMessage, TOPIC_HEAD + LIGHT_APP_TO_SINGLE_APP);
				}
				//  /e/userid/v/   自定消息
				else if (topicMessage.startsWith(TOPIC_HEAD + V_TOPIC)) {
					// Custom messages are only classified here; decodePayload skips them, so
					// callers get just the type and id.
					messageDetailType = 310; 
					
					id =getIDFromTopic(topicMessage, TOPIC_HEAD + V_TOPIC);						
				}
				//  /conf/id/status  会议通知的主题
				else if (topicMessage.startsWith(MEETING_NOTIFY_TOPIC_HEAD)) {
					// Matched last and without TOPIC_HEAD, so any topic starting with /conf/
					// counts as a meeting notice, whatever its middle part or suffix.
					messageDetailType = 306;								
				}

			}
		}
    }
	
	/**
	 * Returns everything after the given prefix. Callers pass a prefix they already matched with
	 * startsWith, so the start index never exceeds the topic length. A topic equal to its prefix
	 * gives an empty id.
	 */
	private String getIDFromTopic(String topic, String string) {
		int startIndex = string.length();
		int endIndex = topic.length();
		return topic.substring(startIndex,endIndex);
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////

	//根据消息主题类型 解析出不同类型的消息，在其中分点处理
	private void decodePayload(int messageDetailType) {
		// Each branch writes one result field. Codes without a case, including -1 and 0, are
		// decoded as a normal message.
		switch (messageDetailType) {
					
		case 100:									
		case 101:		
		case 102:	
		case 103:		
			// All four IM topic kinds share one parser, which tells the old and new wire formats
			// apart by the first byte.
			im = decodeIMPayload(payload); //普通IM消息
			break;
		case 112:
			lightAppMessage = decodeLightApp(payload);//轻应用消息	
			break;
		case 200:								
			presencePackage = decodePresencePayload2(payload);//用户上下线消息
			break;			
		case 201:										
			setSignMessage(decodeSignPayload(payload));//用户签到消息
			break;
			
		//通知消息
		case 301:
		case 302:
		case 303:
		case 304:
		case 305:		
		case 309:
			// These notice topics share one layout: a 4-byte seconds value, 1 type byte, then
			// UTF-8 text.
			notifyMessage = decodeNotifyPayload(payload);
			break;
		
		case 306:
			notifyMessage = decodeMeetingNotifyPayload(payload);
			break;
		//预约通知
		case 307:
			// Booking messages reuse the plain notice layout; only the /book/notice topic gets the
			// extra MessageContent parsing.
			notifyMessage = decodeNotifyPayload(payload);			
			break;
		case 308:
			notifyMessage = decodeBookNotifyPayload(payload);			
			break;
		case 310:
			// 不用处理
			break;
		default:
			normalMessage = decodeNormalPayload(payload);
			break;
		}

	}
	
	
	private LightAppMessage decodeLightApp(byte[] payload) {
		 LightAppMessage lam = null;
		 String content = null;
		 // Needs at least 5 bytes: 4 for the timestamp and 1 for the type. A payload of exactly 5
		 // bytes gives empty content, and a shorter one returns null.
		 if (payload.length - 5 >= 0) {
			  //获取时间值
			  byte[] tsArray = new byte[4];
			  System.arraycopy(payload, 0, tsArray, 0, 4);	  
			  // The seconds are cast to long before multiplying by 1000. For example, 3,000,000
			  // seconds gives 3,000,000,000 ms, which is past the int maximum of 2,147,483,647.
			  long ts = (long)TypeCastUtils.bytesToInt(tsArray)*1000;
			  //获取类型
			  byte[] typeArray = new byte[1];
			  System.arraycopy(payload, 4, typeArray, 0, 1);	
			  int type = TypeCastUtils.byteToInt(typeArray[0]);
			  //获取string类型的内容
			  byte[] contentArray = new byte[payload.length - 5];
			  System.arraycopy(payload, 5, contentArray, 0, contentArray.length);
			  try {
				content = new String(contentArray, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			  // Returns null unless the text is JSON with id, url and title.
			  lam = getLightAppMessageByContent(content,ts,type);
		 }
		 return lam;
	}
	/**
	 * 判断是否是新版本
	 * @param versionBinary  IM消息开始的首部
	 */
	private boolean checkIsNewVersion(String versionBinary) {
		// Compares the first two characters of the byte's binary string, its top two bits, with
		// 11. For example, 11000000 counts as new and 01000000 as old. An empty or null string
		// counts as old.
		boolean res = false;
		if(!TextUtils.isEmpty(versionBinary)) {
			//获取版本标志
			String versionHead = versionBinary.substring(0, 2);
			if("11".equals(versionHead)){
				res = true;
			}
		}	
		return res;
	}
	
	/**
	 * 解析IM内容 老版本与新版本
	 * @param payload
	 * @return
	 */
	private IM decodeIMPayload(byte[] payload) {
		IM im = null;
		 // An empty payload gives null; only the first byte is inspected to pick the format.
		 if (payload.length > 0) {
			  //获取版本标志
			  byte[] versionByteArr = new byte[1];
			  System.arraycopy(payload, 0, versionByteArr, 0, 1);	
			  String version = TypeCastUtils.getBinaryStrFromByteArr(versionByteArr);
			  if(checkIsNewVersion(version)) { //解析新版本
				  im = decodeNewIMPayload(payload);
			  } else {//解析老版本
				  im = decodeOldIMPayload(payload);
			  }
		 }
		return im;
	}
	
	/**
	 * 解析IM消息主体
	 * @param payload
	 * @return
	 */	
	private IM decodeNewIMPayload(byte[] payload){
		 IM im = null;  
		 // Layout: byte 0 is the version, byte 1 the head length n, then n head bytes, a 4-byte
		 // body length and the body. Returns null when the head length is out of range, or when
		 // the body length bytes or the body run past the array.
		 if (payload.length >= 2) {
			 int startIndex = 0;
			 //获取版本号
			 byte[] versionByteArr = new byte[1];
			 System.arraycopy(payload, startIndex, versionByteArr, 0, versionByteArr.length);
			 TypeCastUtils.getBinaryStrFromByteArr(versionByteArr);
			 startIndex += versionByteArr.length; //增加到下一个起始点
			 //获取头部长度
			 byte[] headLenArray = new byte[1];
			 System.arraycopy(payload, startIndex, headLenArray, 0, headLenArray.length);
			 // The head length must be from 1 up to the bytes left; for example, a 30-byte payload
			 // allows at most 28.
			 int headLen = TypeCastUtils.byteToInt(headLenArray[0]);
			 startIndex += headLenArray.length;
			 if(headLen > 0 && headLen <= payload.length - startIndex) {
				//获取头部内容
				byte[] headArray = new byte[headLen];
				System.arraycopy(payload, startIndex, headArray, 0, headArray.length);
				startIndex += headArray.length;
				//对头部内容进行解析 ----------- 0-7 tss  8-15 tsc  16 flag
				if(headLen >= 17) {
					im = new IM();
					//设置消息类型
					im.setMessagetype(messageDetailType);
					byte[] tssArray = new byte[8];
					System.arraycopy(headArray, 0, tssArray, 0, tssArray.length);
					long tss = TypeCastUtils.bytesToLong(tssArray);		//0-7								
					
					byte[] tscArray = new byte[8];
					System.arraycopy(headArray, 8, tscArray, 0, tscArray.length);
					long tsc = TypeCastUtils.bytesToLong(tscArray);		//8-15
					
					byte[] flagArray = new byte[1];
					System.arraycopy(headArray, 16, flagArray, 0, flagArray.length);
					int flag = TypeCastUtils.byteToInt(flagArray[0]);  //16 格式标志 0为json							
					
					//获取正文长度
					byte[] contentLenArray = new byte[4];					
					// Guards the 4-byte body length; returning here drops the partly built IM.
					if(payload.length - startIndex < contentLenArray.length) {
						return null;
					}
					System.arraycopy(payload, startIndex, contentLenArray, 0, contentLenArray.length);	
					int contentLen = TypeCastUtils.bytesToInt(contentLenArray);	
					startIndex += contentLenArray.length;
					// Example: with a 40-byte payload and a 17-byte head, the index after the
					// length is 2+17+4=23, so a body length up to 17 is accepted. A negative
					// length passes this test but is skipped by the contentLen > 0 check, giving
					// an IM with timestamps only.
					if(contentLen > payload.length - startIndex) {
						return null;
					}
					
					im.setTss(tss);
					im.setTsc(tsc);
					
					if(contentLen > 0) {
						String content = "";
						byte[] contentArray = new byte[contentLen];
						System.arraycopy(payload, startIndex, contentArray, 0, contentArray.length);
						
						try {
							content = new String(contentArray, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						//中转json然后获取解析正文内容
						if(flag == 0){
							getIMContentFromJson(im,content);
						} 
					}				
				}							
			 }		
		 }	
		 return im;
	}
	
	/**
	 * 从json中获取正文内容
	 * @param im
	 * @param json
	 */
	private void getIMContentFromJson(IM im, String json){
		// Fills im from the JSON body. A JSONException stops parsing but keeps every field set
		// before it.
		if(im != null && !TextUtils.isEmpty(json)) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(json);			
				//发送者
				if(!jsonObj.isNull("seid")){
					String seid = jsonObj.getString("seid");
					im.setSeid(seid);
				}
				//发送者
				if(!jsonObj.isNull("suid")){
					String suid = jsonObj.getString("suid");
					im.setSender(suid);
				}
				//接收者
				if(!jsonObj.isNull("reuid")){
					String reuid = jsonObj.getString("reuid");
					im.setReceiver(reuid);
				}
				//ppid
				if(!jsonObj.isNull("ppid")){
					// ppid is read as a number; a non-numeric value throws and ends parsing at
					// this point.
					long ppid = jsonObj.getLong("ppid");
					im.setPpid(ppid);
				}
				//tpc
				if(!jsonObj.isNull("tpc")){
					String tpc = jsonObj.getString("tpc");
					im.setTpc(tpc);
				}
				//获取内容
				if(!jsonObj.isNull("con")){	
					// The list is created at the first element, so an empty con array leaves the
					// IM's content unset.
					List<IMContent> contents = null;
					//存在内容信息时
					JSONArray contentJArr = jsonObj.getJSONArray("con");
					if(contentJArr != null) {
						int size = contentJArr.length();
						for(int i = 0; i < size; i++) {
							JSONObject contentJObj = contentJArr.getJSONObject(i);
							if(contentJObj != null) {
								if(contents == null) {
									contents = new ArrayList<IMContent>();
								}
								int contentType = 0;
								String co = null;
								String fn = null;
								String si  = null;
								String from  = null;
								if(!contentJObj.isNull("ty")){	
									// Wire ty codes are remapped before the switch; for example,
									// ty 6 becomes 9 and ty 14 becomes 7. An unknown ty and a
									// missing ty both give 0, text.
									contentType = getContentTypeByTy(contentJObj.getInt("ty"));
								}
								if(!contentJObj.isNull("co")){	
									co = contentJObj.getString("co");
								}
								if(!contentJObj.isNull("fn")){	
									fn = contentJObj.getString("fn");
								}
								if(!contentJObj.isNull("si")){	
									si = contentJObj.getString("si");
								}
								//发送终端
								if(!contentJObj.isNull("from")){	
									from = contentJObj.getString("from");
								}
								IMContent imContent = new IMContent();
								//根据不同类型进行解析content文件
								imContent.setContentType(contentType);
								switch(contentType) {
								case 0: //文字
									imContent.setText(co);	//内容就是文字自身;
									break;
								case 1://图片		
									imContent.setLink(co);
									if(!contentJObj.isNull("th")){		
										imContent.setThumUrl(contentJObj.getString("th"));
									}
									if(!contentJObj.isNull("or")){			
										imContent.setOriUrl(contentJObj.getString("or"));
									}
									break;
								case 2://音频
									imContent.setLink(co);	
									if(!TextUtils.isEmpty(si)){
										try {
											// The duration is parsed as an int. A non-numeric si
											// leaves the length unset, and the item is still
											// added.
											imContent.setLength(Integer.parseInt(si));
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
									break;
								case 3://文件
								case 4:
								case 5:
									imContent.setLink(co);	
									imContent.setContentName(fn);
									if(!TextUtils.isEmpty(si)){
										try {
											imContent.setContentSize(Long.parseLong(si));
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
									break;
								case 7://第三方内容
									imContent.setText(co);
									break;
								case 9://视频
									// Video items keep the whole element's JSON as their text, not
									// just co.
									imContent.setText(contentJObj.toString());
									break;
								case 10:
									imContent.setText(co);	
									imContent.setFileReceiveFromTerminal(from);//发送终端
									break;								
								default:
									imContent.setText(co);	
									break;
								}
								contents.add(imContent);									
								// Reassigns the same list on each pass; the IM gets content only
								// if at least one element was read.
								im.setContent(contents);
							}
						}
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps wire ty codes to the content types used by IMContent. Codes 0-5 pass through, 6 becomes
	 * 9, 7 becomes 10 and 14 becomes 7. Every other value, for example 8, falls back to 0.
	 */
	public static int getContentTypeByTy(int ty){
		int contentType = 0;
		switch(ty){
		case 0:
			contentType = 0;	//文字
			break;
		case 1:
			contentType = 1;	//图片
			break;
		case 2:
			contentType = 2;	//音频
			break;
		case 3:
			contentType = 3;	//文本
			break;
		case 4:
			contentType = 4;	//ppts
			break;
		case 5:
			contentType = 5;	//pdf
			break;
		case 6:
			contentType = 9;	    //视频
			break;
		case 7:
			contentType = 10;	//带发送终端的文件
			break;
		case 14:
			contentType = 7;	//第三方json字符串
			break;
		}
		return contentType;
	}
	
	/**
	 * 解析老版本cims IM消息主体
	 * @param payload
	 * @return
	 */	
	private IM decodeOldIMPayload(byte[] payload) {
		 IM im = null; 
	
		 String senderName = null;
		 List<IMContent> contents = null;
		 
		 // Old layout: 4-byte seconds, then one byte whose low four bits give the item count. Each
		 // item is one type byte, a 4-byte length and the body. The bytes left after the last item
		 // are the sender name.
		 if (payload.length >= 5) {
			  //获取时间值
			  byte[] tsArray = new byte[4];
			  System.arraycopy(payload, 0, tsArray, 0, 4);	
			  // Logs the raw seconds, and below it the millisecond value, at warning level.
			  Log.w("decodeIMPayload time",TypeCastUtils.bytesToInt(tsArray)+"");
			  //同步服务器这里需要*1000转换成毫秒
			  long ts = (long)TypeCastUtils.bytesToInt(tsArray)*1000;//时间戳
			  Log.w("decodeIMPayload time 毫秒",ts+"");			  

			  //获取正面消息+内容个数
			  byte[] typeArray = new byte[1];
			  System.arraycopy(payload, 4, typeArray, 0, 1);	
			  String binary = TypeCastUtils.getBinaryStrFromByteArr(typeArray);
			  
			  //低4位为内容个数
			  int count = 0;
			  // Characters 4-7 of the binary string are the low four bits; for example, 00100011
			  // gives 0011, a count of 3. The chain covers all sixteen patterns, so count is
			  // always 0-15.
			  String imCount = binary.substring(4, 8);			  
			  if(imCount.equals("0000")){
				  count = 0;
			  }else if(imCount.equals("0001")){
				  count = 1;
			  }else if(imCount.equals("0010")){
				  count = 2;
			  }else if(imCount.equals("0011")){
				  count = 3;
			  }else if(imCount.equals("0100")){
				  count = 4;
			  }else if(imCount.equals("0101")){
				  count = 5;
			  }else if(imCount.equals("0110")){
				  count = 6;
			  }else if(imCount.equals("0111")){
				  count = 7;
			  }else if(imCount.equals("1000")){
				  count = 8;
			  }else if(imCount.equals("1001")){
				  count = 9;
			  }else if(imCount.equals("1010")){
				  count = 10;
			  }else if(imCount.equals("1011")){
				  count = 11;
			  }else if(imCount.equals("1100")){
				  count = 12;
			  }else if(imCount.equals("1101")){
				  count = 13;
			  }else if(imCount.equals("1110")){
				  count = 14;
			  }else if(imCount.equals("1111")){
				  count = 15;
			  }
			  
			  int contentStartIndex = 5;//内容的起始下标
			  
			  //如果有内容
			  if(count > 0){
				  contents = new ArrayList<IMContent>();
			  }

			  for(int i = 0;i<count;i++){ //循环输出内容元素
				  //获取单个内容+内容类型值
				  int contentType = -1;
				  String content = null;
				  byte[] contentTypeArray = new byte[1];//内容+内容类型
				  System.arraycopy(payload, contentStartIndex, contentTypeArray, 0, 1);
				  String typeBinary = TypeCastUtils.getBinaryStrFromByteArr(contentTypeArray);
				  //低4位为内容类型标识
				  String typeStr = typeBinary.substring(4, 8);
				  if(typeStr.equals("0000")){
					  contentType = 0;	//文字类型
				  }else if(typeStr.equals("0001")){
					  contentType = 1;	//图片类型
				  }else if(typeStr.equals("0010")){
					  contentType = 2;	//语音类型
				  }else if(typeStr.equals("0011")){
					  contentType = 3;
				  }else if(typeStr.equals("0100")){
					  contentType = 4;
				  }else if(typeStr.equals("0101")){
					  contentType = 5;
				  }else if(typeStr.equals("0110")){
					  contentType = 9;//视频
				  }else if(typeStr.equals("1110")){
					  contentType = 7;//第三方内容
				  }
				  contentStartIndex +=contentTypeArray.length;//5+1
				  
				  //获取内容正文的长度+内容正文
				  int contentLength = 0;
				  //获取正文的长度
				  byte[] lengthArray = new byte[4];
				  System.arraycopy(payload, contentStartIndex, lengthArray, 0, lengthArray.length);
				  contentLength = TypeCastUtils.bytesToInt(lengthArray);
				  contentStartIndex +=lengthArray.length;
				  
				  // A negative or overrunning length rejects the whole message, not just this
				  // item.
				  if(contentLength < 0 || contentLength > payload.length - contentStartIndex){ 
					  return null;
				  }
				  //获取正文内容
				  byte[] contentArray = new byte[contentLength];
				  System.arraycopy(payload, contentStartIndex, contentArray, 0, contentLength);
				  contentStartIndex +=contentArray.length;
				  
				  try {
					content = new String(contentArray, "utf-8");
				  } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				  }
				  //解析完content初始化
				  IMContent imContent = new IMContent(contentType,content);
				  //从json中取出内容字段，如图片下载地址
			      getContentFromJson(imContent);//如果是文字的话直接text赋值		
				  //最后添加
				  contents.add(imContent);
			  }  
			  //获取发送者名称  先获取长度
        	  int senderArrLength = payload.length-contentStartIndex;		  
    		  // Whatever follows the last item is the sender name; with no trailing bytes the name
    		  // is empty. For example, in a 20-byte payload with one 6-byte item, the item ends at
    		  // 5+1+4+6=16, leaving bytes 16-19 as the name.
    		  byte[] senderArr = new byte[senderArrLength];
    		  System.arraycopy(payload, contentStartIndex, senderArr, 0, senderArrLength);  		  
    		  try {
    			senderName = new String(senderArr, "utf-8").trim();
    		  } catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		  }
    		  
    		  String receiver = null;
    		  
    		  /////////////////////////////////////////////	    		
    		  if (messageDetailType == 102) {// 公众号全员推送
	    			// For public-account pushes the receiver is the logged-in user; if no login is
	    			// detected it stays null.
	    			if(LoginBase.checkIsElggLogin()){
	    				receiver = LibApplication.userInfo.getUid();
	    			}
    			} else {
    				// For the other IM topics the receiver is the topic id: a user for 100 and
    				// 103, and a group for 101.
    				receiver = id; //私信与群消息同用一个接口   这个属性在群信息和私信下的含义不一样	
    			}
    		  im = new IM(senderName,receiver,ts,messageDetailType);
			  //设置消息标识tsc
			  im.setTsc(IM.buildTsc(ts));//tsc为统一的格式
			  // tss and tsc both get the value built from ts, whereas the new format reads them
			  // separately.
			  im.setTss(im.getTsc());
			  //设置im的消息内容
			  im.setContent(contents);
		 }	
		 return im;
	}
	
	//针对文本这种需要存在内容字段中value的类型的消息内容做json解析取内容
	private void getContentFromJson(IMContent imContent){
		// The old format's body text is itself JSON. It is parsed, and the fields for the item's
		// type replace the raw text. Text that is not valid JSON becomes an empty string.
		if(imContent != null) {
			int type = imContent.getContentType();
			String content = imContent.getText();
			//首先尝试解析成json对象
			try {
				JSONObject contentObject = new JSONObject(content);
				switch(type){
				case 0:
					if(!contentObject.isNull("co")) {
						String text = contentObject.getString("co");
						imContent.setText(text);
					}
					break;
				case 1:
					if(!contentObject.isNull("co")){
						imContent.setLink(contentObject.getString("co"));
					}
					if(!contentObject.isNull("th")){
						imContent.setThumUrl(contentObject.getString("th"));
					}
					if(!contentObject.isNull("or")){
						imContent.setOriUrl(contentObject.getString("or"));
					}
					break;
				case 2: //语音
					if(!contentObject.isNull("co")){
						imContent.setLink(contentObject.getString("co"));
					}
					if(!contentObject.isNull("si")){
						// A non-numeric si throws NumberFormatException, which is caught below;
						// the link set just above is kept.
						imContent.setLength(Long.parseLong(contentObject.getString("si")));
					}
					break;
				case 3: //文档类型
				case 4:
				case 5:
					if(!contentObject.isNull("co")){
						imContent.setLink(contentObject.getString("co"));
					}
					if(!contentObject.isNull("fn")){
						imContent.setContentName(contentObject.getString("fn"));
					}
					if(!contentObject.isNull("si")){
						imContent.setContentSize(Long.parseLong(contentObject.getString("si")));
					}
					break;
					//第三方推送的消息	
				case 7:
					if(!contentObject.isNull("co")){
						imContent.setText(contentObject.getString("co"));
					}
					break;
				// Types -1 and 9 keep the raw text, but only once the JSON parse above has
				// succeeded.
				default:	
					break;
				
				}
				
			} catch (JSONException e) { //解析不成功
				e.printStackTrace();
				imContent.setText("");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	//解析Presence消息主体 上下线消息
	private PresenceMessage decodePresencePayload(byte[] payload) {
		PresenceMessage toPrecence = null;
		
		int type = 0; 

		int flag = 0;
		
		// Reads one status byte: 0x00 means online (status 0), and any other value means offline
		// (status 1). type and flag are always 0, and the topic id identifies the user.
		if (payload.length >= 1) {
			byte[] array = new byte[1];
			System.arraycopy(payload, 0, array, 0, 1);
			int status = 0;
			if (array[0] == 0x00) { //上线
				status = 0;
			} else {//掉线
				status = 1;
			}				
			toPrecence = new PresenceMessage(id, type, flag);
			toPrecence.setPhoneStatus(status);//状态 区分上下线
		}
		return toPrecence;
	}
	
	//解析Presence消息主体 上下线消息
	private PresencePackage decodePresencePayload2(byte[] payload) {
		PresencePackage presencePackageObj = null;
		try {
			// The whole payload is one UTF-8 text. It is trimmed and parsed together with the
			// user's eid by the analysis object, and userInfo is read here without a login check.
			String content = new String(payload,"utf-8");
			String eid = LibApplication.userInfo.getEid();
			if(content != null) {
				content = content.trim();
				presencePackageObj = LibApplication.getImessageAnalysis().analysisGetPresence(content,eid);
			}		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		return presencePackageObj;
	}
	
	//解析通知消息主体 延时消息 group  individual
	private NotifyMessage decodeNotifyPayload(byte[] payload) {
		 NotifyMessage notifyMessage = null;
		 String content = null;
		 // At least 5 bytes, with the same header as decodeLightApp; the topic id goes into the
		 // NotifyMessage.
		 if (payload.length  - 5>= 0) {
			  //获取时间值
			  byte[] tsArray = new byte[4];
			  System.arraycopy(payload, 0, tsArray, 0, 4);	  
			  long ts = (long)TypeCastUtils.bytesToInt(tsArray)*1000;
			  //获取类型
			  byte[] typeArray = new byte[1];
			  System.arraycopy(payload, 4, typeArray, 0, 1);	
			  int type = TypeCastUtils.byteToInt(typeArray[0]);
			  //获取string类型的内容
			  byte[] contentArray = new byte[payload.length - 5];
			  System.arraycopy(payload, 5, contentArray, 0, contentArray.length);
			  try {
				content = new String(contentArray, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			notifyMessage = new NotifyMessage(id, type, ts, content);
		 }
		 return notifyMessage;
	}
	
	//解析预约通知消息主体
	private NotifyMessage decodeBookNotifyPayload(byte[] payload) {
		 NotifyMessage notifyMessage = null;
		 MessageContent messageContent = null;
		 String content = null;
		 if (payload.length  - 5 >= 0) {
			  //获取时间值
			  byte[] tsArray = new byte[4];
			  System.arraycopy(payload, 0, tsArray, 0, 4);	  
			  long ts = (long)TypeCastUtils.bytesToInt(tsArray)*1000;
			  //获取类型
			  byte[] typeArray = new byte[1];
			  System.arraycopy(payload, 4, typeArray, 0, 1);	
			  int type = TypeCastUtils.byteToInt(typeArray[0]);
			  //获取string类型的内容
			  byte[] contentArray = new byte[payload.length - 5];
			  System.arraycopy(payload, 5, contentArray, 0, contentArray.length);
			  try {
				content = new String(contentArray, "utf-8");
				if(content != null) {
					//获取messageContent对象
					messageContent = LibApplication.getImessageAnalysis().analysisMessageContentBookNotify(content);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The raw text is always kept; the parsed MessageContent is attached only when the
			// analysis returns one.
			notifyMessage = new NotifyMessage(id, type, ts, content);
			if(messageContent != null) {
				notifyMessage.setMessageContent(messageContent);
			}
		 }
		 return notifyMessage;
	}
	
	//解析会议通知消息主体 status 没有二进制协议 直接为json格式
	private NotifyMessage decodeMeetingNotifyPayload(byte[] payload) {
		 NotifyMessage notifyMessage = null;
		 if (payload.length > 0) {
			 try {
				// Meeting status has no binary header: the whole payload is the JSON text, and no
				// id or timestamp is set here.
				String content = new String(payload,"utf-8");
				notifyMessage = new NotifyMessage(content);
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
		 }
		 return notifyMessage;
	}
	
	//解析签到消息主体
	private SignMessage decodeSignPayload(byte[] payload) {
		SignMessage signMessage = null;
		if (payload.length > 0) {
			try {
				// The whole payload becomes UTF-8 text paired with the topic id; an empty payload
				// gives null.
				String content = new String(payload,"utf-8");
				signMessage = new SignMessage(id,content);	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
		}
		return signMessage;
	}
	
	//解析普通消息主体
	private NormalMessage decodeNormalPayload(byte[] payload) {
		NormalMessage normalMessage = null;
		if (payload.length > 0) {
			try {
				// Also the fallback for unmatched topics, where id is null on a fresh instance
				// because no prefix matched.
				String content = new String(payload,"utf-8");
				normalMessage = new NormalMessage(id,content);	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
		}
		return normalMessage;
	}
	
	//解析轻应用json串   获取LightAppMessage对象
	private LightAppMessage getLightAppMessageByContent(String content, long ts, int messageType){
		LightAppMessage lam = null;
		if(content != null) {
			content = content.trim();
			// Logs the trimmed text at error level before parsing.
			Log.e("MessageDecode:content", content);
			JSONObject jobj;
			try {
				jobj = new JSONObject(content);
				if (jobj != null) {
					// id, url and title are required, and a missing receiver becomes an empty
					// string. A non-integer id or any other failure is caught and yields null.
					if(!jobj.isNull("id") && !jobj.isNull("url") && !jobj.isNull("title")){
						if(!jobj.isNull("receiver")){
							lam = new LightAppMessage(jobj.getInt("id"), jobj.getString("title"), jobj.getString("url"), jobj.getString("receiver"), ts, messageType);
						}else {
							lam = new LightAppMessage(jobj.getInt("id"), jobj.getString("title"), jobj.getString("url"), "", ts, messageType);
						}		
					}						
				}	
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return lam;
	}
	
	public void setIm(IM im) {
		this.im = im;
	}

	public IM getIm() {
		return im;
	}
	
	/////////////////////////////////////////////////
	public PresenceMessage getPresenceMessage() {
		// Not written by the decoding path; only setPresenceMessage fills it.
		return presenceMessage;
	}
	
	public void setPresenceMessage(PresenceMessage tpcSpecialInfo) {
		this.presenceMessage = tpcSpecialInfo;
	}

	public NotifyMessage getNotifyMessage() {
		return notifyMessage;
	}
	
	public void setNotifyMessage(NotifyMessage notifyMessage) {
		this.notifyMessage = notifyMessage;
	}
	
	public NormalMessage getNormalMessage() {
		return normalMessage;
	}
	
	public void setNormalMessage(NormalMessage normalMessage) {
		this.normalMessage = normalMessage;
	}
	
	public LightAppMessage getLightAppMessage() {
		return lightAppMessage;
	}
	
	public void setLightAppMessage(LightAppMessage lightAppMessage) {
		this.lightAppMessage = lightAppMessage;
	}
	
	/////////////////////////////////////////////////
	public int getMessageType() {
		// Returns the code set by decodeTopicStart: -1 for an unmatched topic when logged in, and
		// 0 if matching never ran.
		return messageDetailType;
	}
	/////////////////////////////////////////////////
	public void setSignMessage(SignMessage signMessage) {
		this.signMessage = signMessage;
	}

	public SignMessage getSignMessage() {
		return signMessage;
	}

	public PresencePackage getPresencePackage() {
		return presencePackage;
	}

	public void setPresencePackage(PresencePackage presencePackage) {
		this.presencePackage = presencePackage;
	}
}
