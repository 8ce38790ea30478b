package com.gartevo.dj.database;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.PublicAccount;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DataBaseBuilder {
	
	private static SQLiteDatabase db;
	
	/**
	 * 根据名称获得contact
	 * @param name
	 * @return
	 */
	synchronized public  Contacts getContactsByName(String name ,String loginUid) {
		Contacts contact = null;
		String [] columns = new String[] { "uid", "oid",
				"name", "iconPath", "mobileNum",
				"address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business",
				"sipNum", "shortNum","sign","contacstSortLevel"
				,"iconUrl","version"};
		String selection = "loginUid= ? AND name= ?";
		String [] args={String.valueOf(loginUid),String.valueOf(name)};
		Cursor cur = db.query("contacts", columns, selection, args, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				int count = cur.getCount();
				if (count > 0) {
					if (cur != null && cur.moveToNext()) {
						contact = new Contacts(cur.getString(0),cur.getString(1),
						cur.getString(2),cur.getString(3),cur.getString(4),
								cur.getString(5),cur.getString(6),cur.getString(7),cur.getString(8),
								cur.getString(9),cur.getString(10),cur.getString(11),cur.getString(12),
								cur.getString(13),cur.getString(14),cur.getString(15),cur.getString(16),cur.getString(17),cur.getString(18));
					}
				}
			}
			cur.close();
		}
		return contact;
	}
	
	/**
	 * 根据uid获得contact
	 * @param uid
	 * @return
	 */
	synchronized public  Contacts getContactsByUid(String uid,String loginUid) {
		Contacts contact = null;
		String [] columns = new String[] { "uid", "oid",
				"name", "iconPath", "mobileNum",
				"address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business",
				"sipNum", "shortNum","sign","contacstSortLevel","contactsCentrexSHortNum"
				,"wxflag","iconUrl","version"};
		String selection = "loginUid= ? AND uid= ?";
		String [] args={loginUid,uid};
		Cursor cur = db.query("contacts", columns, selection, args, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				int count = cur.getCount();
				if (count > 0) {
					if (cur != null && cur.moveToNext()) {
						contact = new Contacts(cur.getString(0),cur.getString(1),
						cur.getString(2),cur.getString(3),cur.getString(4),
								cur.getString(5),cur.getString(6),cur.getString(7),cur.getString(8),
								cur.getString(9),cur.getString(10),cur.getString(11),cur.getString(12),
								cur.getString(13),cur.getString(14),cur.getString(15),cur.getString(16),cur.getString(17),cur.getInt(18),cur.getString(19),cur.getString(20));
					}
				}
			}
			cur.close();
		}
		return contact;
	}
	
	/**
	 * 根据uid获得contact
	 * @param uid
	 * @return
	 */
	synchronized public  Contacts getContactsByUid(String uid) {
		Contacts contact = null;
		String [] columns = new String[] { "uid", "oid",
				"name", "iconPath", "mobileNum",
				"address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business",
				"sipNum", "shortNum","sign","contacstSortLevel","contactsCentrexSHortNum"
				,"wxflag","iconUrl","version"};
		String selection = "uid= ?";
		String [] args={uid};
		Cursor cur = db.query("contacts", columns, selection, args, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				int count = cur.getCount();
				if (count > 0) {
					if (cur != null && cur.moveToNext()) {
						contact = new Contacts(cur.getString(0),cur.getString(1),
						cur.getString(2),cur.getString(3),cur.getString(4),
								cur.getString(5),cur.getString(6),cur.getString(7),cur.getString(8),
								cur.getString(9),cur.getString(10),cur.getString(11),cur.getString(12),
								cur.getString(13),cur.getString(14),cur.getString(15),cur.getString(16),cur.getString(17),cur.getInt(18),cur.getString(19),cur.getString(20));
					}
				}
			}
			cur.close();
		}
		return contact;
	}

	/**
	 * 检索一条group记录
	 * @param groupId
	 * @return
	 */
	synchronized public Group getGroup(String groupId,String loginUid){
		Group group = null;
		Cursor cursor = selectGroup(groupId,loginUid);
		if(cursor != null){
			if(cursor.moveToNext()){
				group=new Group(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3),cursor.getInt(4),cursor.getInt(5),
						cursor.getString(6), null,cursor.getInt(7));
				group.setExpandProperty(cursor.getString(8));
			}
			if(cursor != null){
				cursor.close();
			}
		}
		return group;
	}
	
	/**
	 * 检索一条publicaccount记录
	 * @param pid
	 * @return
	 */
	synchronized public PublicAccount getPublicAccpunt(String pid,String loginUid){
		PublicAccount group = null;
		Cursor cursor = selectPublicAccount(pid,loginUid);
		if(cursor != null){
			if(cursor.moveToNext()){
				group=new PublicAccount(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3));
			}
			cursor.close();
		}
		return group;
	}
	
	/**
	 * 检索所一普通用户所有的公共账户
	 */
	synchronized public List<PublicAccount> getPublicAccpuntArr(String loginUid){
		ArrayList<PublicAccount> group = null;
		String selection = "loginUid = ?";
		String [] args={loginUid};
		Cursor cursor = db.query("publicaccount", new String[]{"pid","name","iconPath","description"}, selection, args, null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				if(group==null){
					group=new ArrayList<PublicAccount>();
				}
				group.add(new PublicAccount(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3)));
			}
			cursor.close();
			if(group != null){
				group.trimToSize();
			}
		}
		return group;
	}
	
	/**
	 * 获取所有未读消息的总个数
	 * @return
	 */
	synchronized public int getAllNotReadCount(String loginUid) {
		int num = 0;
		String selection = "loginUid = ? AND count != 0";
		String[] args={loginUid};
		Cursor cursor = db.query("latestchat", new String[]{"count" }, selection, args, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				num += cursor.getInt(0);
			}
			cursor.close();
		}
		return num;
	}
		
	/**
	 * 获取所有未读消息的总个数
	 * @return
	 */
	synchronized public int getIMAllNotRead(String loginUid) {
		int num = 0;
		String selection = "loginUid = ? AND isread = " + IM.booleanToInt(false);
		String[] args={loginUid};
		Cursor cursor = db.query("IM", new String[]{"id"}, selection, args, null, null, null);
		if (cursor != null) {
			num = cursor.getCount();
			cursor.close();
		}
		return num;
	}
	
	
	/**
	 * 获取所有App未读消息的总个数
	 * @return
	 */
	synchronized public int getAllappNotRead(String loginUid) {
		int num = 0;
		String selection = "loginUid = ? AND count != 0 AND type >1000";
		String[] args={loginUid};
		Cursor cursor = db.query("latestchat", new String[]{"count" }, selection, args, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				num += cursor.getInt(0);
			}
			cursor.close();
		}
		return num;
	}
	
	/**
	 * 获取app消息通知的总个数
	 * @param loginUid
	 * @return
	 */
	synchronized public int getAllappNotRead(String loginUid,int dj_appID) {
		int num = 0;
		String selection = "loginUid = ? AND count != 0 AND type = "+dj_appID;
		String[] args={loginUid};
		Cursor cursor = db.query("latestchat", new String[]{"count" }, selection, args, null, null, null);
		if (cursor != null) {
			if(cursor.moveToNext()) {
				num += cursor.getInt(0);
			}
			cursor.close();
		}
		return num;
	}
	
	/**
	 * 获取所有未读消息的总个数和发送者的总个数,如果是工作圈则只返回正常消息
	 * @param isOnlyNormalType 是否只返回正常消息
	 * @return 返回后，int[0]=发送者数量，int[1]=消息条数
	 */
	synchronized public int[] getAllNotReadAndSenderCount(String loginUid ,boolean isOnlyNormalType){
		int num = 0;
		int senderNum=0;
		String selection = "loginUid = ? AND count != 0";
		String[] args={loginUid};
		Cursor cursor = db.query("latestchat", new String[]{"cid","type","count" }, selection, args, null, null, null);
		if (cursor != null) {
			int LATEST_CHAT_TYPE_INDEX=cursor.getColumnIndex("type");
			int LATEST_CHAT_COUNT_INDEX=cursor.getColumnIndex("count");
			while(cursor.moveToNext()) {
				
				if(isOnlyNormalType){
					int type=cursor.getInt(LATEST_CHAT_TYPE_INDEX);
					if(type==0||type==1||type==2){
						num += cursor.getInt(LATEST_CHAT_COUNT_INDEX);
						senderNum++;
					}
				}else{
					num += cursor.getInt(LATEST_CHAT_COUNT_INDEX);
					senderNum++;
				}
			}
			cursor.close();
		}
		return new int[]{senderNum,num};
	}
	
	/**
	 * 获取当前登陆用户的和某个发送者之间的所有未读消息
	 * @return
	 */
	synchronized public int getFriendNotRead(String loginUser,String receiver) {
		if (loginUser == null || receiver == null) {
			return 0;
		}
		int num = 0;
		String selection = "loginUid = ? AND receiver = ? AND isread = " + IM.booleanToInt(false);
		String[] args={loginUser,receiver};
		Cursor cursor = db.query("IM", null, selection, args, null, null, null);
		if (cursor != null) {
			num = cursor.getCount();
			cursor.close();
		}
		return num;
	}
	
	/**
	 * 获取sender发送给loginUser的未读消息个数
	 * @return
	 */
	synchronized public int getFriendNotRead(String loginUser, String sender,String receiver) {
		if (loginUser == null || sender == null || receiver == null) {
			return 0;
		}
		int num = 0;
		String selection = "loginUid = ? AND sender = ? AND receiver = ? AND isread = " + IM.booleanToInt(false);
		String[] args={loginUser,sender,receiver };
		Cursor cursor = db.query("IM", null, selection, args, null, null, null);
		if (cursor != null) {
			num = cursor.getCount();
			cursor.close();
		}
		return num;
	}
	
	
	/**
	 * 获取与用户用户相关的标签
	 * @param uid
	 * @param loginUser
	 * @return
	 */
	synchronized public List<String> getLabelByUser(String uid, String loginUser) {
		if (uid == null || loginUser == null) {
			return null;
		}
		List<String> result = null;
		Cursor cur = getLabelByReceiver(uid, loginUser);
		if (cur != null) {
			result = new ArrayList<String>();
			while(cur.moveToNext()) {
				String label = cur.getString(0);
				if (!TextUtils.isEmpty(label)) {
					result.add("#"+label+"#");
				}
			}
			cur.close();
		}
		return result;
	}
	
	/**
	 * 根据id获取特定的消息
	 * @param id
	 * @return
	 */
	synchronized public IM getIMByPPID(String id, String loginUser,long ppid) {
		int initial = 0;
		IM newim = null;
		Cursor cur = getIMCurByPPID(id, loginUser, ppid);
		if (cur != null ) {
			if (cur.moveToFirst()) {
				int im_id = cur.getInt(0);
				if (initial == 0 || im_id != newim.getId()) {
					newim = new IM(im_id, cur.getString(1),
							cur.getString(2), cur.getLong(4),
							IM.intToBoolean(cur.getInt(5)), cur.getInt(6),
							IM.intToBoolean(cur.getInt(7)), cur.getInt(8),
							cur.getString(9), cur.getString(10),
							cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
					List<IMContent> cons = new ArrayList<IMContent>();
					cons.add(new IMContent(cur.getInt(15),cur.getInt(16),
							cur.getInt(17),cur.getString(18),cur.getString(19),
							cur.getString(20),cur.getString(21),cur.getLong(22),cur.getString(23),cur.getLong(24),cur.getInt(25),cur.getString(26),cur.getString(27),cur.getString(28)));
					newim.setContent(cons);
				}
			}
		}
		if (cur != null) {
			cur.close();
		}
		return newim;
	}

	/**
	 * 每次取指定数量的消息
	 * 
	 * @param contacts
	 * @param loginUser
	 * @param beginnum起始位置
	 * @return
	 */
	synchronized public List<ChatEntity> getIM2(String contacts, String loginUser,
			int beginnum, int pagesize) {

		ArrayList<ChatEntity> list = new ArrayList<ChatEntity>();

		Cursor cur = getIMByReceiver2(contacts, loginUser, beginnum, pagesize);
		if (cur != null) {

			ChatEntity cEn = null;
			IM newim = null;
			List<IMContent> cons = null;
			boolean isInLauncher=isInLauncher();
			while (cur.moveToNext()) {
				int id = cur.getInt(0);
				if (newim == null || id != newim.getId()) {
					if (newim != null) {
						cEn = ChatEntity.IMToChatEnitity(newim, loginUser);
						if (newim.getPpid() != 0) {// 是回复消息
							IM tempIM = getIMByPPID(contacts, loginUser,
									newim.getPpid());
							if (tempIM != null) {
								cEn.setReplayIM(tempIM);
							}
						}
						list.add(cEn);
						if (!newim.isPlay()) {
							if(isInLauncher){//在首页才能更新音频未读状态
								updateIMIsReadById(newim.getId(),
										true);
							}
						}
					}
					newim = new IM(id, cur.getString(1), cur.getString(2),
							cur.getLong(4), IM.intToBoolean(cur.getInt(5)),
							cur.getInt(6), IM.intToBoolean(cur.getInt(7)),
							cur.getInt(8), cur.getString(9), cur.getString(10),
							cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
					cons = new ArrayList<IMContent>();
					cons.add(new IMContent(cur.getInt(15), cur.getInt(16), cur
							.getInt(17), cur.getString(18), cur.getString(19),
							cur.getString(20), cur.getString(21),
							cur.getLong(22), cur.getString(23), cur
							.getLong(24), cur.getInt(25), cur.getString(26), cur.getString(27), cur.getString(28)));
					newim.setContent(cons);
				} else {
					if (cons == null) {
						cons = new ArrayList<IMContent>();
					}
					cons.add(new IMContent(cur.getInt(15), cur.getInt(16), cur
							.getInt(17), cur.getString(18), cur.getString(19),
							cur.getString(20), cur.getString(21),
							cur.getLong(22), cur.getString(23), cur
							.getLong(24), cur.getInt(25), cur.getString(26), cur.getString(27), cur.getString(28)));
				}
			}
			if (newim != null) {
				cEn = ChatEntity.IMToChatEnitity(newim, loginUser);
				if (newim.getPpid() != 0) {// 是回复消息
					IM tempIM = getIMByPPID(contacts, loginUser,
							newim.getPpid());
					if (tempIM != null) {
						cEn.setReplayIM(tempIM);
					}
				}
				list.add(cEn);
				if (!newim.isPlay()) {
					if(isInLauncher){//在首页才能更新音频未读状态
						updateIMIsReadById(newim.getId(), true);
					}
				}
			}
			if (list.size() > 0) {
				list.trimToSize();
			}
			cur.close();
		}
		return list;
	}
	
	private boolean isInLauncher() {
		return false;
	}
	
	
	/**
	 * 获取当前登录用户和指定群的聊天记录个数
	 * @param id
	 * @param loginUser
	 * @param pagesize
	 * @return
	 * @throws SQLException 
	 */
	synchronized public long getSumGroupIM(String id, String loginUser,
			int pagesize) throws SQLException {
		long sum = 0;
		String a = "A.";// IM表
		String b = "B.";// content表
		String c = "C.";// contacts表
		String d = "D.";// groupmember表
		String tables = "IM as A left join content as B on " + a
				+ "id = " + b
				+ "imid left join contacts as C on "+a
				+"sender = "+c+"uid left join groupmember as D on "+a
				+"sender = "+d+"uid";
				String [] columns=new String[]{a+"id",a+"sender", a+"receiver",
						a+"loginUid", a+"creattime",
						a+"isread", a+"sendtype",
						a+"isplay", b+"contenttype",
						b+"text", b+"link",
						b+"path", b+"format",
						b+"length", b+"contentname",b+"contentSize",b+"progress",b+"checksum",b+"thumurl",b+"oriurl",c+"iconPath",c+"name",d+"userName"};
				
				
		String sql = "select count( distinct " + a+"id" + ") from "
				+ tables;

		String selection = a+"loginUid"
		+" = ?"+" AND "+a+"receiver"+" = ?";
		String[] args= {loginUser,id};
		Cursor cur = db.rawQuery(sql+" where "+selection, args);
		if (cur != null) {
			if (cur.moveToFirst()) {
				sum = cur.getLong(0);
			}
			cur.close();
		}
		return sum;
	}
	
	
	/**
	 * 获取当前登录用户和指定id的聊天记录个数
	 * @param id
	 * @param loginUser
	 * @param pagesize
	 * @return
	 * @throws SQLException 
	 */
	synchronized public long getSumIM(String id, String loginUser,
			int pagesize) throws SQLException {
		long sum = 0;
		String tables = "IM as A left join content as B on A.id=B.imid";
				
				
		String sql = "select count(*) from "
				+ tables;

		String selection = "loginUid = ? AND ((sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?))";
		String[] args= {loginUser,id,loginUser,loginUser,id};
		Cursor cur = db.rawQuery(sql+" where "+selection, args);
		if (cur != null) {
			if (cur.moveToFirst()) {
				sum = cur.getLong(0);
			}
			cur.close();
		}
		return sum;
	}
	
	/**
	 * 根据发送时间段获取消息内容
	 *
	 * @param contactObjectType
	 * @param loginUser  登录用户UID
	 * @param chatObjectId  聊天人UID或者群ID
	 * @param tscMin 开始时间
	 * @param tscMax 结束时间
	 * @return
	 */
	public List<IM> getIMListByTsc(int contactObjectType,String loginUser,String chatObjectId,long tscMin,long tscMax) {

		Cursor cur =null;
		if(contactObjectType == 1){
			cur=getGroupIMByTsc(loginUser, chatObjectId, tscMin, tscMax);
		}else{
			cur=getIMByTsc(loginUser, chatObjectId, tscMin, tscMax);
		}
		if (cur != null) {
			List<IM> imlist=new ArrayList<IM>();
			while (cur.moveToNext()) {
				int id=cur.getInt(0);
				IM newim=new IM(id,cur.getString(1), cur.getString(2),
						cur.getLong(4), IM.intToBoolean(cur.getInt(5)), cur.getInt(6),IM.intToBoolean(cur.getInt(7)), cur.getInt(8), cur.getString(9), cur.getString(10), cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
				List<IMContent> cons=new ArrayList<IMContent>();
				cons.add(new IMContent(cur.getInt(15),cur.getInt(16),
						cur.getInt(17),cur.getString(18),cur.getString(19),
						cur.getString(20),cur.getString(21),cur.getLong(22),cur.getString(23),cur.getLong(24),cur.getInt(25),cur.getString(26),cur.getString(27),cur.getString(28)));
				newim.setContent(cons);
				imlist.add(newim);
			}
			cur.close();
			return imlist;
		}
		return null;
	}

	
	
	/**
	 * 获取登录用户和某个好友的聊天内容，最后一条聊天记录
	 * @param contacts获取聊天记录的用户UID
	 * @param loginUser当前登录用户UID
	 * @return
	 */
	public IM getIMByUser(String contacts, String loginUser,int beginnum, int pagesize) {
		Cursor cur = getIMByReceiver2(contacts, loginUser,beginnum, pagesize);
		int initial = 0;
		IM newim = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				int id = cur.getInt(0);
				if (initial == 0 || id != newim.getId()) {
					newim = new IM(id, cur.getString(1), cur.getString(2),
							cur.getLong(4), IM.intToBoolean(cur.getInt(5)),
							cur.getInt(6), IM.intToBoolean(cur.getInt(7)),
							cur.getInt(8), cur.getString(9), cur.getString(10),
							cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
					List<IMContent> cons = new ArrayList<IMContent>();
					cons.add(new IMContent(cur.getInt(15), cur.getInt(16), cur
							.getInt(17), cur.getString(18), cur.getString(19),
							cur.getString(20), cur.getString(21),
							cur.getLong(22), cur.getString(23), cur
									.getLong(24),cur.getInt(25),cur.getString(26), cur.getString(27), cur.getString(28)));
					newim.setContent(cons);

				}
			}
			cur.close();
		}
		return newim;
	}
		
	/**
	 * 获取登录用户和某个好友的聊天内容，最后一条聊天记录
	 * @param contacts获取聊天记录的用户UID
	 * @param loginUser当前登录用户UID
	 * @return
	 */
	public IM getIMByUser2(String contacts, String loginUser,int beginnum, int pagesize) {
		Cursor cur = getIMByReceiver2(contacts, loginUser,beginnum, pagesize);
		int initial = 0;
		IM newim = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				int id = cur.getInt(0);
				if (initial == 0 || id != newim.getId()) {
					newim = new IM(id, cur.getString(1), cur.getString(2),
							cur.getLong(4), IM.intToBoolean(cur.getInt(5)),
							cur.getInt(6), IM.intToBoolean(cur.getInt(7)),
							cur.getInt(8), cur.getString(9), cur.getString(10),
							cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
					List<IMContent> cons = new ArrayList<IMContent>();
					cons.add(new IMContent(cur.getInt(15), cur.getInt(16), cur
							.getInt(17), cur.getString(18), cur.getString(19),
							cur.getString(20), cur.getString(21),
							cur.getLong(22), cur.getString(23), cur
									.getLong(24),cur.getInt(25),cur.getString(26), cur.getString(27), cur.getString(28)));
					newim.setContent(cons);

				}
			}
			cur.close();
		}
		return newim;
	}
		
}
