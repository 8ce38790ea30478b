/*
 * Turns pushed notification messages into local state changes and announces them to the UI through
 * broadcasts. Contact and organization changes are fetched in batches with
 * LDAPControler.syncGetNodeInfo, written through DatabaseControler and mirrored into the in-memory
 * tree rooted at MyApp.root_org. Group events are parsed into GroupNotify objects, given prompt
 * text by getGroupNotifyPrompt, saved as group notices and as group chat records, then announced.
 * Meeting events change the shared MyApp.globalmeet, and SIP call messages refresh registration
 * and exchange acknowledgements. Most public handlers first require
 * LoginControler.checkIsElggLogin() and read the login uid from MyApp.userInfo, which therefore
 * must be set before they run.
 */
package com.gartevo.dj.mqtt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenGroupNotify;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.core.AppConfig;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.database.DataBaseBuilder;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.phone.PhoneCallHandler;
import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.MeetNotify;
import com.galrazo.library.model.MessageContent;
import com.galrazo.library.model.NotifyMessage;
import com.galrazo.library.model.Organization;
import com.galrazo.library.model.SipCallMessage;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;

/**
 * 推送消息处理中心
 * 
 */
public class NotifyMessageManager
{
	/**
	 * Log tag used by handleSipCall for both LogUtils.i and LogUtils.iRecord.
	 */
	private static String TAG = NotifyMessageManager.class.getCanonicalName();

	/**
	 * Fallback display name used in group prompt text whenever no name can be resolved from the
	 * notice, the contacts table or the group member table.
	 */
	private static String defaultUser = "陌生人";

	// 群组删除标识
	public final static String DELETE_MESSAGE = "delete";

	/**
	 * 更新头像缓存
	 *
	 * @param uid
	 */
	public static void deleteIconCache(String uid)
	{
		// Clears both the cache and the local copy of the icon, keyed by the path derived from
		// uid; these are the same two steps that handleIconUpdate performs before its optional
		// broadcast.
		String iconPath = LDAPControler.createUserIconPath(uid);
		LDAPControler.getInstance().deleteCacheAndLocalStorage(iconPath);
	}

	/**
	 * 处理头像更新
	 * 
	 */
	public static void handleIconUpdate(String uid, String loginUid)
	{
		// Both the cached and the stored icon are dropped for any uid, whether or not it is the
		// logged-in user.
		String iconPath = LDAPControler.createUserIconPath(uid);
		LDAPControler.getInstance().deleteCacheAndLocalStorage(iconPath);

		// Only a change to the logged-in user's own icon is broadcast as ACTION_UPDATE_USERICON;
		// icons of other users are only invalidated. uid must be non-null because equals is called
		// on it.
		if (uid.equals(MyApp.userInfo.getUid()))
		{
			Context context = MyApp.getContext();
			if (context != null)
			{
				Intent intent = new Intent(MyApp.ACTION_UPDATE_USERICON);
				context.sendBroadcast(intent);
			}

		}
	}

	/**
	 * 处理联系人信息更新
	 * 
	 * @param contacts
	 */
	public static void handleUpdateContactInfo(Contacts contacts,
			String loginUid)
	{
		// Updates the in-memory organization tree first and then the database, so the two stores
		// hold the same contact data once the method returns.
		if (contacts != null)
		{
			// 更新全局联系人信息中的这个联系人
			GlobalOrganizationManager.updateContactsInfo(MyApp.root_org,
					contacts);

			// 更新数据库该联系人信息
			if (contacts.getOid() != null)
			{
				// When the contact carries an oid, the database update is scoped to that
				// organization; otherwise the overload without an oid is used.
				DatabaseControler.getInstance().updateContactsInfo(contacts,
						contacts.getOid(), loginUid);
			} else
			{
				DatabaseControler.getInstance().updateContactsInfo(contacts,
						loginUid);
			}

			// If the updated contact is the logged-in user, the cached profile in MyApp.userInfo
			// is replaced so later reads of the user's own data see the new values.
			if (loginUid != null && contacts != null
					&& loginUid.equals(contacts.getUid()))
			{
				MyApp.userInfo.setUser(contacts);
			}
		}
	}

	/**
	 * 处理添加联系人
	 * 
	 * @param contactsArr
	 * @param oidArr
	 */
	public static void handleAddContact(List<Organization> contactsArr,
			List<List<String>> oidArr, String loginUid)
	{
		// oidArr is read in parallel with contactsArr by index, so it must be at least as long.
		// For example, contacts [c0, c1] with oid lists [[a], [b, c]] check c0 under a, and c1
		// under b and c.
		if (contactsArr != null && oidArr != null && contactsArr.size() > 0
				&& oidArr.size() > 0 && oidArr.size() >= contactsArr.size())
		{
			// 将新增的联系人添加
			for (int i = 0; i < contactsArr.size(); i++)
			{
				// The cast throws ClassCastException if syncGetNodeInfo returned an Organization
				// that is not a Contacts at this index.
				Contacts contacts = (Contacts) contactsArr.get(i);
				List<String> oidArrList = oidArr.get(i);
				if (contacts != null && oidArrList != null)
				{
					// One contact can belong to several organizations, so each oid is checked on
					// its own. A contact already stored under one oid is still saved again for any
					// new oid it is listed under.
					for (String oid : oidArrList)
					{
						// 判断数据库记录中登陆者是否存在这个联系人了
						// 不存在则添加到数据库
						if (DatabaseControler
								.getInstance()
								.selectedIsContactsExist(contacts.getUid(),
										oid, loginUid))
						{
						} else
						{
							// For a new membership: save to the database, insert into the global
							// tree, register the uid/oid pair with MessageManager's presence
							// bookkeeping, then recount presence for that organization. The last
							// argument is false here and true in handleAddOrg.
							DatabaseControler.getInstance().saveContacts(false,
									contacts, loginUid);

							// 更新到全局通讯录中
							GlobalOrganizationManager.saveContacts(
									MyApp.root_org, contacts);

							MessageManager.changeUserPresenceOids(true,
									contacts.getUid(), oid);
							MessageManager.countOrgPresence(
									MyApp.presenceManager, oid, false);
						}
					}
				}
			}
		}
	}

	/**
	 * 删除联系人（暂未实现）
	 * 
	 * @param uid
	 * @param oid
	 * @param loginUid
	 */
	private static void handleDeleteContact(String uid, String oid,
			String loginUid)
	{
	}

	/**
	 * 处理组织信息更新
	 * 
	 * @param org
	 */
	private static void handleUpdateOrgInfo(Organization org, String loginUid)
	{
		if (org != null)
		{
			// A parent id of "0" is rewritten to an empty string before both the database and the
			// tree are written, so both stores hold the same value. For example, an org with pid
			// "0" is stored with pid "".
			if (org != null && org.getPid() != null
					&& org.getPid().equals("0"))
			{
				org.setPid("");
			}
			// 更新数据库该联系人信息
			DatabaseControler.getInstance().updateOrgInfo(org, loginUid);
			// 更新全局信息中的该组织结构
			GlobalOrganizationManager.updateOrgInfo(MyApp.root_org, org);
		}
	}

	/**
	 * 新增组织
	 * 
	 * @param orgArr
	 * @param loginUid
	 */
	private static void handleAddOrg(List<Organization> orgArr, String loginUid)
	{
		// Null or empty input does nothing. Entries without a parent id are skipped.
		if (orgArr != null && orgArr.size() > 0)
		{
			for (Organization org : orgArr)
			{
				if (org != null && org.getPid() != null)
				{
					// An organization that is already stored is skipped. If the same oid appears
					// twice in one batch, the first copy is saved and the second one is then seen
					// as existing.
					if (DatabaseControler.getInstance().selectedIsOrgExist(
							org.getOid(), loginUid))
					{
					} else
					{
						// 更新数据库信息
						DatabaseControler.getInstance().saveOrganizationToDB(
								org, loginUid);
						// 更新全局信息
						GlobalOrganizationManager.saveOrganization(
								MyApp.root_org, org);
						// 将新增组织添加在线关系列表
						MessageManager.countOrgPresence(MyApp.presenceManager,
								org.getOid(), true);
					}
				}
			}
		}
	}

	/**
	 * 删除组织（暂未实现）
	 * 
	 * @param oid
	 * @param pid
	 * @param loginUid
	 */
	private static void handleDeleteOrg(String oid, String pid, String loginUid)
	{
	}

	/**
	 * 角色更新通知 mqtt推送
	 * 
	 */
	public static void handleContactsRoleInfoUpdate()
	{
		// A role change is treated as a full contact refresh, with both the background flag and
		// the force flag set to true.
		handleGlobalContactsUpdate();
	}

	/**
	 * 处理联系人增量更新 mqtt推送
	 * 
	 * @param messageList
	 */
	public static void handleContactsAddOrDelete(List<NotifyMessage> messageList)
	{
		// Becomes true only when an organization message (nt "0") carries deleted parents. It is
		// then sent as the "isUpdateOrg" extra on the final broadcast.
		boolean isUpdateOrg = false;

		// Whether or not this block runs, the ACTION_UPDATE_CONTACTS broadcast at the end is still
		// sent when a context exists, including for an empty list or a logged-out state.
		if (messageList != null && messageList.size() > 0
				&& LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			String[] uids;
			String nt;
			List<String> pida;
			List<String> pidd;

			// Two pairs of parallel lists are kept, one for contacts and one for organizations.
			// The uid at index i is paired with the add-parent list at the same index, which is
			// the pairing syncGetNodeInfo and handleAddContact rely on.
			List<String> udArrAddContacts = new ArrayList<String>();
			List<List<String>> pidaArrAddContacts = new ArrayList<List<String>>();
			List<String> udArrAddOrg = new ArrayList<String>();
			List<List<String>> pidaArrAddOrg = new ArrayList<List<String>>();

			NotifyMessage message = null;
			for (int z = 0, size = messageList.size(); z < size; z++)
			{

				// 初始化
				pida = null;
				// Per-message values are reset at the top of each pass, so a message without
				// content cannot reuse the uids or parent lists of the message before it.
				pidd = null;
				uids = null;
				nt = null;
				message = messageList.get(z);

				MessageContent messageContent = message.getMessageContent();
				if (messageContent != null)
				{
					uids = messageContent.getUids();
					// String concatenation turns nt into text for the "1" and "0" comparisons
					// below.
					nt = messageContent.getNt() + "";
					String[] pidaArr = messageContent.getPa();
					String[] piddArr = messageContent.getPd();
					if (pidaArr != null)
					{
						// Arrays.asList wraps the array without copying it, and the same list
						// instance is then added for every uid in this message.
						pida = Arrays.asList(pidaArr);
					}
					if (piddArr != null)
					{
						pidd = Arrays.asList(piddArr);
					}
				}

				// Messages without uids contribute nothing and are skipped.
				if (uids == null || uids.length <= 0)
				{
					continue;
				}

				for (String ud : uids)
				{
					if (ud == null)
					{
						continue;
					}

					// nt=1 代表联系人变更
					if (nt != null && nt.equals("1"))
					{

						// 增加
						if (pida != null)
						{
							if (udArrAddContacts == null)
							{
								udArrAddContacts = new ArrayList<String>();
							}
							if (pidaArrAddContacts == null)
							{
								pidaArrAddContacts = new ArrayList<List<String>>();
							}
							// Each uid gets its own entry paired with the message's full
							// add-parent list. For example, uids [u1, u2] with pa [p1] give udArr
							// [u1, u2] and pidaArr [[p1], [p1]].
							udArrAddContacts.add(ud);
							pidaArrAddContacts.add(pida);
						}

						if (pidd != null)
						{
							// Every pair of uid and deleted parent is passed to
							// handleDeleteContact.
							for (int i = 0; i < pidd.size(); i++)
							{
								// 删除
								handleDeleteContact(ud, pidd.get(i), loginUid);
							}
						}

					} else if (nt != null && nt.equals("0"))
					{
						// 增加
						if (pida != null)
						{
							if (udArrAddOrg == null)
							{
								udArrAddOrg = new ArrayList<String>();
							}
							if (pidaArrAddOrg == null)
							{
								pidaArrAddOrg = new ArrayList<List<String>>();
							}
							udArrAddOrg.add(ud);
							pidaArrAddOrg.add(pida);
						}

						if (pidd != null)
						{
							// 删除
							for (int i = 0; i < pidd.size(); i++)
							{
								// The flag is set once per pair of organization and deleted
								// parent. One such pair is enough to add the extra to the
								// broadcast.
								handleDeleteOrg(ud, pidd.get(i), loginUid);
								isUpdateOrg = true;
							}
						}

					} else
					{
						// nt values other than "1" and "0" are ignored for every uid in the
						// message.
						continue;
					}

				}

			}

			// 将新增的联系人数据存入列表

			if (udArrAddContacts != null && pidaArrAddContacts != null
					&& udArrAddContacts.size() > 0
					&& pidaArrAddContacts.size() > 0)
			{
				// All new contacts are fetched in one call. The result is then given to
				// handleAddContact together with the same pidaArrAddContacts, so result i has to
				// correspond to uid i.
				List<Organization> orgArr = LDAPControler.getInstance()
						.syncGetNodeInfo(udArrAddContacts, pidaArrAddContacts,
								false);
				if (orgArr != null && orgArr.size() > 0)
				{
					handleAddContact(orgArr, pidaArrAddContacts, loginUid);
				}
			}
			if (udArrAddOrg != null && pidaArrAddOrg != null
					&& udArrAddOrg.size() > 0 && pidaArrAddOrg.size() > 0)
			{
				// handleAddOrg accepts a null or empty result, so unlike the contact path no check
				// on the result is needed before the call.
				List<Organization> orgArr = LDAPControler.getInstance()
						.syncGetNodeInfo(udArrAddOrg, pidaArrAddOrg, true);
				handleAddOrg(orgArr, loginUid);
			}
		}

		// The broadcast tells contact screens to reload. isUpdateOrg is attached only when it is
		// true, so receivers see no extra in the other case.
		Context context = MyApp.getContext();
		if (context != null)
		{
			Intent intent = new Intent(MyApp.ACTION_UPDATE_CONTACTS);
			if (isUpdateOrg)
			{
				intent.putExtra("isUpdateOrg", isUpdateOrg);
			}
			context.sendBroadcast(intent);
		}
	};

	/**
	 * 处理联系人更新(大更新)
	 */
	public static void handleGlobalContactsUpdate(boolean isHandleOnBackground,
			boolean isForceUpdate)
	{
		Context context = MyApp.getContext();
		// The state of the current Linphone call decides the path. With no core, no current call
		// or no state, the big update is always broadcast.
		if (LinphoneManager.getLc() != null
				&& LinphoneManager.getLc().getCurrentCall() != null
				&& LinphoneManager.getLc().getCurrentCall().getState() != null)
		{
			LinphoneCall.State state = LinphoneManager.getLc().getCurrentCall()
					.getState();
			// 判断是否为空闲状态
			if (state == LinphoneCall.State.Idle)
			{
				if (context != null)
				{
					Intent intent = new Intent(
							MyApp.ACTION_BIG_UPDATE_CONTACTS);
					// 设置是否后台工作
					if (isHandleOnBackground)
					{
						// Flags are attached only when true. A receiver therefore has to treat a
						// missing extra as false.
						intent.putExtra("isHandleOnBackground",
								isHandleOnBackground);
					}
					// 设置是否是强制更新
					if (isForceUpdate)
					{
						intent.putExtra("isForceUpdate", isForceUpdate);
					}
					context.sendBroadcast(intent);
				}
			} else
			{
				if (context != null)
				{
					Intent intent = new Intent(MyApp.ACTION_OUTSYN_CONTACTS);
					context.sendBroadcast(intent);
				}
			}
		} else
		{
			if (context != null)
			{
				Intent intent = new Intent(MyApp.ACTION_BIG_UPDATE_CONTACTS);
				// 设置是否后台工作
				if (isHandleOnBackground)
				{
					intent.putExtra("isHandleOnBackground", isHandleOnBackground);
				}
				// 设置是否是强制更新
				if (isForceUpdate)
				{
					intent.putExtra("isForceUpdate", isForceUpdate);
				}
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 延迟处理联系人更新(大更新)
	 */
	public static void delayHandleGlobalContactsUpdate()
	{
		// Picks a whole number of seconds from 0 to 299. For example, Math.random() returning 0.5
		// gives 150, so the thread sleeps 150000 ms before refreshing.
		int random = (int) (Math.random() * 300);
		try
		{
			// Blocks the calling thread for the whole delay, so the caller decides which thread
			// waits.
			Thread.sleep(random * 1000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		} finally
		{
			// Because the call is in finally, the refresh still runs when the sleep is
			// interrupted.
			handleGlobalContactsUpdate();
		}
	}

	/**
	 * 处理联系人更新(大更新)
	 */
	public static void handleGlobalContactsUpdate()
	{
		// Shorthand that requests the big update as a forced background job.
		handleGlobalContactsUpdate(true, true);
	}

	/**
	 * 处理更新节点重要信息
	 * 
	 * @return void
	 */
	public static void handleNodeInfoUpdate(List<NotifyMessage> messageArr)
	{
		Log.e("增量更新：handleNodeInfoUpdate：", "handleNodeInfoUpdate方法执行");
		// loginUid is read before the login check, so MyApp.userInfo must already be set even when
		// the method goes on to return early.
		String loginUid = MyApp.userInfo.getUid();
		// Two sets of three parallel lists, one for contacts and one for organizations: the change
		// type (ct), a one-element parent list, and the uid. All three grow together so their
		// indexes stay aligned.
		List<String> ctArrContact = new ArrayList<String>();
		List<List<String>> pdArrContact = new ArrayList<List<String>>();
		List<String> uidArrContact = new ArrayList<String>();
		List<String> ctArrOrg = new ArrayList<String>();
		List<List<String>> pdArrOrg = new ArrayList<List<String>>();
		List<String> uidArrOrg = new ArrayList<String>();
		if (messageArr != null && messageArr.size() > 0
				&& LoginControler.checkIsElggLogin())
		{
			Log.e("增量更新：handleNodeInfoUpdate：", "messageArr.size()"
					+ messageArr.size());
			for (NotifyMessage message : messageArr)
			{
				if (message != null && LoginControler.checkIsElggLogin())
				{
					String nt = null;
					String ct = null;
					String pd = null;
					String[] uids = null;

					MessageContent messageContent = message.getMessageContent();
					if (messageContent != null)
					{
						// nt selects contact or organization handling, and ct is kept for each
						// uid. Later, a ct of "1" on a contact triggers an icon refresh.
						nt = messageContent.getNt() + "";
						ct = messageContent.getCt() + "";
						uids = messageContent.getUids();
						// nt=1 修改联系人信息 =0修改组织信息 oid为uid的数组
						if (uids != null && uids.length > 0)
						{
							// A parent id is looked up only for organization messages (nt "0"),
							// from the first uid's entry in the root org map. That single pid is
							// then used for every uid in the message.
							if (MyApp.root_org_map != null
									&& nt.equals("0"))
							{
								List<Object> orgList = GlobalOrganizationManager
										.searchContactsByUidFromRootOrgMap(uids[0]);
								if (orgList != null && orgList.size() > 0)
								{
									Organization org = (Organization) orgList
											.get(0);
									if(org!=null)
									{
										pd = org.getPid();	
									}
									
								}
							}
						}
					}

					// Each non-null uid is queued only when the raw message content is non-null.
					if (uids != null && uids.length > 0)
					{

						for (String uid : uids)
						{
							if (message.getContent() != null && uid != null)
							{
								// Only "1" takes the contact branch. Every other nt value,
								// including "0" and "null", takes the organization branch.
								if ("1".equals(nt))
								{
									if (ctArrContact == null)
									{
										ctArrContact = new ArrayList<String>();
									}
									ctArrContact.add(ct);

									if (pdArrContact == null)
									{
										pdArrContact = new ArrayList<List<String>>();
									}
									// The parent id is wrapped in a one-element list even when it
									// is null. Because pd is looked up only when nt is "0",
									// contact entries always carry [null].
									List<String> temp = new ArrayList<String>();
									temp.add(pd);
									pdArrContact.add(temp);

									if (uidArrContact == null)
									{
										uidArrContact = new ArrayList<String>();
									}
									uidArrContact.add(uid);

								} else
								{

									if (ctArrOrg == null)
									{
										ctArrOrg = new ArrayList<String>();
									}
									ctArrOrg.add(ct);
									if (pdArrOrg == null)
									{
										pdArrOrg = new ArrayList<List<String>>();
									}
									List<String> temp = new ArrayList<String>();
									temp.add(pd);
									pdArrOrg.add(temp);
									if (uidArrOrg == null)
									{
										uidArrOrg = new ArrayList<String>();
									}
									uidArrOrg.add(uid);
								}

							}
						}
					}
				}
			}
			List<Organization> orgArr;
			// All three contact lists must be non-empty and of equal length before the batch
			// fetch.
			if (ctArrContact != null && pdArrContact != null
					&& uidArrContact != null && ctArrContact.size() > 0
					&& pdArrContact.size() > 0 && uidArrContact.size() > 0
					&& ctArrContact.size() > 0
					&& ctArrContact.size() == pdArrContact.size()
					&& pdArrContact.size() == uidArrContact.size()
					&& uidArrContact.size() == ctArrContact.size())
			{
				// Contacts are fetched with the organization flag set to false, which matches the
				// branch that handleAddContact takes in the add path.
				orgArr = LDAPControler.getInstance().syncGetNodeInfo(
						uidArrContact, pdArrContact, false);
				if (orgArr != null && orgArr.size() > 0)
				{

					// orgArr is indexed by uidArrContact's positions, so it must hold at least as
					// many entries as there are uids, in the same order.
					for (int i = 0; i < uidArrContact.size(); i++)
					{
						Log.e("增量更新：uidArrContact.size()：",uidArrContact.size()+"");
						Organization org = orgArr.get(i);
						// instanceof is false for null, so this one test filters out both missing
						// results and plain organizations.
						if (org != null && org instanceof Contacts)
						{
							// 先更新头像 同时更新个人信息
							// 获取需要更新的联系人信息
							boolean isContactsExist = DatabaseControler
									.getInstance().selectedIsContactsExist(
											uidArrContact.get(i), loginUid);
							

							// A ct of "1" clears the cached icon before anything else, even for a
							// contact that is not stored locally.
							if ("1".equals(ctArrContact.get(i)))
							{
								handleIconUpdate(uidArrContact.get(i), loginUid);
							}

							Contacts contacts = (Contacts) org;
							
							// Only contacts already in the database are updated. Unknown uids are
							// ignored here, because adding them is the job of
							// handleContactsAddOrDelete.
							if (isContactsExist)
							{
								handleUpdateContactInfo(contacts, loginUid);
							}

						}
					}
				}
			}
			if (ctArrOrg != null && pdArrOrg != null && uidArrOrg != null
					&& ctArrOrg.size() > 0 && pdArrOrg.size() > 0
					&& uidArrOrg.size() > 0 && ctArrOrg.size() > 0
					&& ctArrOrg.size() == pdArrOrg.size()
					&& pdArrOrg.size() == uidArrOrg.size()
					&& uidArrOrg.size() == ctArrOrg.size())
			{
				// 修改组织结构

				orgArr = LDAPControler.getInstance().syncGetNodeInfo(
						uidArrOrg, pdArrOrg, true);
				if (orgArr != null && orgArr.size() > 0)
				{

					// The loop runs over orgArr, and uidArrOrg is read at the same index, so the
					// two lists must be aligned.
					for (int i = 0; i < orgArr.size(); i++)
					{
						// 获取需要更新的组织信息
						Organization org = orgArr.get(i);
						if (org != null)
						{
							boolean isOrgExist = DatabaseControler
									.getInstance().selectedIsOrgExist(
											uidArrOrg.get(i), loginUid);
							// As with contacts, only organizations that are already stored are
							// updated.
							if (isOrgExist)
							{
								NotifyMessageManager.handleUpdateOrgInfo(org,
										loginUid);
							}

						}
					}
				}
			}

			// This broadcast is sent only on the logged-in path with a non-empty list. The else
			// branch returns without notifying anyone.
			Context context = MyApp.getContext();
			if (context != null)
			{
				Intent intent = new Intent(MyApp.ACTION_UPDATE_CONTACTS);
				context.sendBroadcast(intent);
			}
		} else
		{
			return;
		}
	}

	/**
	 * 修改个人信息更新 mqtt推送
	 * 
	 */
	public static void handleMyInfoUpdateNotify(NotifyMessage message)
	{
		if (message != null && LoginControler.checkIsElggLogin()
				&& MyApp.userInfo != null)
		{

			String loginUid = MyApp.userInfo.getUid();
			// The parser reduces the message to a Bundle holding "ty" (kind of change), "co" (new
			// value) and "ve" (new version).
			Bundle bundle = MyApp.getImessageAnalysis()
					.analysisMyInfoUpdateNotify(message);

			if (bundle != null)
			{
				int ty = bundle.getInt("ty"); // 更新的类型 1为头像，2为签名
				String co = bundle.getString("co"); // 具体的内容 ty为1时为头像url；
													// ty为2时为签名内容
				String ve = bundle.getString("ve"); // 更新完成后的版本
				// Both a positive type and non-null content are required. A type other than 1 or 2
				// still passes and reaches the version and database steps below.
				if (ty > 0 && co != null)
				{
					if (ty == 1) // 更新头像
					{

						// 更新缓存内的个人信息
						MyApp.userInfo
								.getUser()
								.setIconUrl(co);
						// Passing loginUid as the changed uid makes handleIconUpdate clear the
						// user's own icon and broadcast ACTION_UPDATE_USERICON.
						handleIconUpdate(loginUid, loginUid);
					} else if (ty == 2) // 更新签名
					{
						// 更新缓存内的个人信息
						MyApp.userInfo.getUser().setSign(co);

						Context context = MyApp.getContext();
						if (context != null)
						{
							Intent intent = new Intent(
									MyApp.ACTION_UPDATE_SIGN);
							context.sendBroadcast(intent);
						}
					}

					// When a version is given, the first non-null matching Contacts in the global
					// tree gets it and is written to the database.
					if (ve != null)
					{
						// 更新全局信息中的个人信息
						List<Object> contactsList = GlobalOrganizationManager
								.searchContactsByUidFromRootOrgMap(loginUid);
						if (contactsList != null && contactsList.size() > 0)
						{
							// The result list is copied while holding the root_org_map monitor and
							// then iterated outside it. Other code locking on that map is not held
							// up during the database writes below.
							synchronized (MyApp.root_org_map)
							{
								contactsList = new ArrayList<Object>(contactsList);
							}
							for (Object object : contactsList)
							{
								// Each element is cast to Contacts. The loop stops after the first
								// non-null element has been updated.
								Contacts contacts = (Contacts) object;
								if (contacts != null)
								{
									// 设置更新后的版本号
									contacts.setVersion(ve);
									// 更新数据库中的个人信息
									DatabaseControler.getInstance()
											.updateContactsInfo(contacts,
													loginUid);
									break;
								}
							}
						}
					}

					// 更新数据库中的个人信息
					DatabaseControler.getInstance().updateContactsInfo(
							MyApp.userInfo.getUser(), loginUid);
				}
			}
		}
	}

	/**
	 * 终端活动状态通知 mqtt推送
	 * 
	 */
	public static void handleTerminalActiveNotify(NotifyMessage message)
	{
		if (message != null && LoginControler.checkIsElggLogin()
				&& MyApp.userInfo != null)
		{

			String loginUid = MyApp.userInfo.getUid();
			Bundle bundle = MyApp.getImessageAnalysis()
					.analysisTerminalActiveNotify(message);

			if (bundle != null)
			{
				// Only the "active" flag is applied, defaulting to false when the key is missing,
				// and it is stored through MyApp.setPCActive.
				String uid = bundle.getString("uid", null);
				boolean active = bundle.getBoolean("active", false);
				int client = bundle.getInt("client", -1);
				MyApp.setPCActive(active);
			}

		}
	}

	/**
	 * 同步已阅信息通知 mqtt推送
	 * 
	 */
	public static void handleSyncReadUpdateNotify(NotifyMessage message)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			if (MyApp.userInfo == null)
			{
				return;
			}
			String loginUid = MyApp.userInfo.getUid();
			Bundle bundle = MyApp.getImessageAnalysis()
					.analysisSyncReadUpdateNotify(message);
			if (bundle != null)
			{
				// A missing session id or a lastrmid of 0 (the default when absent) leaves every
				// read state unchanged.
				String sessionID = bundle.getString("seid",
						null);
				long lastrmid = bundle.getLong("lastrmid", 0);
				if (sessionID != null && lastrmid != 0)
				{
					// The session id is split into one part for a group chat or two uids for a
					// one-to-one chat. The peer is whichever of the two uids is not the login uid.
					// For example, ["me", "bob"] with login "me" selects "bob".
					String[] res = IM.getSessionIDInfo(sessionID);
					if (res == null)
					{
						return;
					} else if (res.length == 1) // 群聊
					{
						// 将所有的消息都改为已读
						DatabaseControler.getInstance().updateGroupIMIsRead(
								loginUid, res[0], true, lastrmid);
						// 获取数据库中单个聊天对话的未读消息条数
						int unreadCount = DatabaseControler.getInstance()
								.getIMNotRead(loginUid, res[0]);
						// 更新单个聊天对话的未读消息条数
						DatabaseControler.getInstance().updateLatestChatCount(
								res[0], loginUid, unreadCount);
					} else if (res.length == 2) // P2P
					{
						if (res[0] != null && res[0].equals(loginUid))
						{
							// 将与这个人的所有的消息都改为已读
							DatabaseControler.getInstance().updateIMIsRead(
									res[1], loginUid, true, lastrmid);
							// 获取数据库中单个聊天对话的未读消息条数
							int unreadCount = DatabaseControler.getInstance()
									.getIMNotRead(res[1], loginUid, loginUid);
							// 更新单个聊天对话的未读消息条数
							DatabaseControler.getInstance()
									.updateLatestChatCount(res[1], loginUid,
											unreadCount);
						} else
						{
							// 将与这个人的所有的消息都改为已读
							DatabaseControler.getInstance().updateIMIsRead(
									res[0], loginUid, true, lastrmid);
							// 获取数据库中单个聊天对话的未读消息条数
							int unreadCount = DatabaseControler.getInstance()
									.getIMNotRead(res[0], loginUid, loginUid);
							// 更新单个聊天对话的未读消息条数
							DatabaseControler.getInstance()
									.updateLatestChatCount(res[0], loginUid,
											unreadCount);
						}
					}
				}
			}

		}

		// Sent on every call, including when nothing changed or nobody is logged in, so chat lists
		// refresh their unread tags.
		MyApp.getContext().sendBroadcast(
				new Intent(MyApp.ACTION_UPDATE_IM_TAG));
	}

	/**
	 * 处理邀请群组通知
	 * 
	 */
	public static void handleInviteNotify(NotifyMessage message)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisInviteNotify(message);

			if (groupNotify != null)
			{
				// The group is read only from the local database. No server refresh is made for
				// invitations.
				String gid = groupNotify.getGroupId();
				// 获取群组信息
				Group group = getGroupFromDB(gid, loginUid);
				// 创建通知文字
				String promptText = getGroupNotifyPrompt(groupNotify, loginUid,
						group);
				if (groupNotify != null)
				{
					groupNotify.setText(promptText);
				}
				// 是否可显示通知
				boolean isShow = checkIsShowNotification(gid);

				if (!isShow)
				{
					groupNotify.setRead(true);
				}

				// 保存群组通知到数据库
				DatabaseControler.getInstance().saveGroupNotify(groupNotify,
						loginUid);

				// 保存群聊文字
				handleNotifyIM(groupNotify, loginUid);
				// 发送新的群组消息广播
				sendNewGNotifyBroadcast();
				// 更新通知栏有新的群组通知
				showGroupNotification(isShow);
			}
		}
	}

	/**
	 * 处理解散群组通知
	 * 
	 */
	public static void handleRemoveGroup(NotifyMessage message)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisRemoveNotify(message);

			if (groupNotify != null)
			{
				// If the logged-in user performed the removal, local group data is deleted
				// silently and no notice is stored.
				if (groupNotify.getUserId() != null
						&& groupNotify.getUserId().equals(loginUid))
				{
					deleteGroupInfo(groupNotify.getGroupId());
				} else
				{
					// The prompt is built before deleteGroupInfo runs, because name resolution
					// reads the group and member rows that the deletion removes.
					String gid = groupNotify.getGroupId();
					// 获取群组信息
					Group group = getGroupFromDB(gid, loginUid);
					// 创建通知文字
					String promptText = getGroupNotifyPrompt(groupNotify,
							loginUid, group);
					if (groupNotify != null)
					{
						groupNotify.setText(promptText);
					}

					// 删除群组信息
					deleteGroupInfo(groupNotify.getGroupId());

					// 是否可显示通知
					boolean isShow = checkIsShowNotification(gid);

					// No chat record is written for a removed group. After deletion handleNotifyIM
					// would find no local group anyway.
					if (!isShow)
					{
						groupNotify.setRead(true);
					}
					// 保存群组通知到数据库
					DatabaseControler.getInstance().saveGroupNotify(
							groupNotify, loginUid);
					// 发送新的群组消息广播
					sendNewGNotifyBroadcast();
					// 更新通知栏有新的群组通知
					showGroupNotification(isShow);
				}
			}
		}
	}

	/**
	 * 处理用户离开群组通知
	 * 
	 */
	public static void handleLeaveGroup(NotifyMessage message,
			GetGroupInfoHandler handler)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisLeaveNotify(message);
			// 群组id
			String gid = groupNotify != null ? groupNotify.getGroupId() : null;
			if (groupNotify != null)
			{
				// When the logged-in user is the one leaving, the group is deleted locally. The
				// handler keeps DELETE_MESSAGE as the "message" extra for any later group-list
				// broadcast it sends.
				if (groupNotify.getUserId() != null
						&& groupNotify.getUserId().equals(loginUid))
				{
					deleteGroupInfo(gid);
					if (handler != null)
					{
						handler.setMessage(DELETE_MESSAGE);
					}
				} else
				{
					// The refresh runs first and, when it fetches, saves synchronously, so the
					// database read below sees the updated group and members.
					updateGroupInfo(gid, groupNotify.getGroupVersion(), handler);

					// 获取群组信息
					Group group = getGroupFromDB(groupNotify.getGroupId(),
							loginUid);
					// 创建通知文字
					String promptText = getGroupNotifyPrompt(groupNotify,
							loginUid, group);
					if (groupNotify != null)
					{
						groupNotify.setText(promptText);
					}

					// 是否可显示通知
					boolean isShow = checkIsShowNotification(gid);

					// A notice is stored and shown only when it is displayable and the logged-in
					// user's name matches the group owner's name. Other members get only the chat
					// record.
					if (isShow)
					{
						if (group != null
								&& group.getOwnerName().equals(
										MyApp.userInfo.getName()))
						{
							// 保存群组通知到数据库
							DatabaseControler.getInstance().saveGroupNotify(
									groupNotify, loginUid);
							// 发送新的群组消息广播
							sendNewGNotifyBroadcast();
							// 更新通知栏有新的群组通知
							showGroupNotification(isShow);
						}
					}
					if (!isShow)
					{
						groupNotify.setRead(true);
					}
					handleNotifyIM(groupNotify, loginUid);
				}
			}
		}
	}

	/**
	 * 处理用户被强制退出群组通知
	 * 
	 */
	public static void handleForceLeaveGroup(NotifyMessage message)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisForceLeaveNotify(message);

			if (groupNotify != null)
			{
				// The group id is trimmed before it is used for lookup, notice storage and
				// deletion.
				String gid = groupNotify.getGroupId();
				if (gid != null)
				{
					gid = gid.trim();
				}

				// 获取群组信息
				Group group = getGroupFromDB(gid, loginUid);
				if (group != null)
				{
					// The local group's name replaces the notice's group name while the group row
					// still exists.
					groupNotify.setGroupName(group.getName());
				}

				// 创建通知文字
				String promptText = getGroupNotifyPrompt(groupNotify, loginUid,
						group);
				if (groupNotify != null)
				{
					groupNotify.setText(promptText);
				}

				// 是否可显示通知
				boolean isShow = checkIsShowNotification(gid);

				// The notice is saved before deleteGroupInfo. The prompt was built earlier, while
				// group and member names could still be resolved.
				if (!isShow)
				{
					groupNotify.setRead(true);
				}
				// 保存群组通知到数据库
				DatabaseControler.getInstance().saveGroupNotify(groupNotify,
						loginUid);
				// 删除群组信息
				deleteGroupInfo(gid);
				// 发送新的群组消息广播
				sendNewGNotifyBroadcast();
				// 更新通知栏有新的群组通知
				showGroupNotification(isShow);
			}
		}

	}

	/**
	 * 处理用户加入群组通知
	 * 
	 */
	public static void handleJoinGroup(NotifyMessage message,
			GetGroupInfoHandler handler)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisJoinNotify(message);

			if (groupNotify != null)
			{
				// The group is refreshed before the notice is processed, so the database read
				// below sees the joined member.
				String gid = groupNotify.getGroupId();
				// 先更新群组
				updateGroupInfo(gid, groupNotify.getGroupVersion(), handler);

				// Notices without a user name, or with the literal text "null" as the name, are
				// dropped entirely.
				if (!TextUtils.isEmpty(groupNotify.getUserName())
						&& !"null".equals(groupNotify.getUserName()))
				{
					// 获取群组信息
					Group group = getGroupFromDB(groupNotify.getGroupId(),
							loginUid);
					// Local marker: 3 for discussion groups and 2 for other groups. It only
					// controls whether the user's own join is stored as a notice.
					int groupType = 2;

					if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP)
					{
						groupType = 3;
					}
					// 创建通知文字
					String promptText = getGroupNotifyPrompt(groupNotify,
							loginUid, group);
					if (groupNotify != null)
					{
						groupNotify.setText(promptText);
					}

					// 本人加入群组时设置已读状态并保存群组通知到数据库
					if (groupNotify.getUserId().equals(loginUid)
							&& groupType != 3)
					{
						groupNotify.setRead(true);
						DatabaseControler.getInstance().deleteGroupNotify(
								groupNotify.getGroupId(), loginUid, 0);
						DatabaseControler.getInstance().saveGroupNotify(
								groupNotify, loginUid);
						// 发送新的群组消息广播
						sendNewGNotifyBroadcast();
					}

					// The chat record is written for every join that passes the name check,
					// whether or not a notice was saved.
					handleNotifyIM(groupNotify, loginUid);
				}
			}
		}
	}

	/**
	 * Receives the results that getGroupDetailInfo posts. Only what=1, which carries a "gid", is
	 * turned into an ACTION_UPDATE_GROUP_LIST broadcast. The codes 0, -1000 and exception status
	 * codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public static class GetGroupInfoHandler extends Handler
	{

		/**
		 * Text sent as the "message" extra of the group-list broadcast. Callers set it, for
		 * example to DELETE_MESSAGE, before a result arrives.
		 */
		private String message = null;

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
					if (msg.getData() != null)
					{
						String gid = msg.getData().getString("gid");
						// The broadcast carries the stored message text and the gid of the group
						// that was fetched.
						notifyGroupListUpdate(message, gid);
					}

					break;
				default:
					break;
			}
		}

		public void setMessage(String message)
		{
			this.message = message;
		}

		public String getMessage()
		{
			return message;
		}

	}

	/**
	 * 处理用户拒绝入群通知
	 * 
	 */
	public static void handleRejectJoinGroup(NotifyMessage message,
			GetGroupInfoHandler handler)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisRefuseJoinNotify(message);
			String gid = groupNotify != null ? groupNotify.getGroupId() : null;
			if (groupNotify != null)
			{
				// 获取群组信息
				Group group = null;
				// The group lookup is skipped when the notice has no group id, and a missing group
				// ends processing.
				if (groupNotify.getGroupId() != null)
				{
					group = getGroupFromDB(groupNotify.getGroupId(), loginUid);
				}
				// Only the group owner, matched by name, handles a refusal. For other users
				// nothing is stored, shown or written to the chat.
				if (group != null
						&& group.getOwnerName().equals(
								MyApp.userInfo.getName()))
				{
					// 创建通知文字
					String promptText = getGroupNotifyPrompt(groupNotify,
							loginUid, group);
					if (groupNotify != null)
					{
						groupNotify.setText(promptText);
					}

					// 是否可显示通知
					boolean isShow = checkIsShowNotification(gid);
					if (isShow)
					{
						// 保存群组通知到数据库
						DatabaseControler.getInstance().saveGroupNotify(
								groupNotify, loginUid);
						// 发送新的群组消息广播
						sendNewGNotifyBroadcast();
						// 更新通知栏有新的群组通知
						showGroupNotification(isShow);
					}

					// Setting the read flag here happens after any save, so it affects only the
					// object passed to handleNotifyIM.
					if (!isShow)
					{
						groupNotify.setRead(true);
					}

					handleNotifyIM(groupNotify, loginUid);
				}
			}
		}
	}

	/**
	 * 处理用户转让群组通知
	 * 
	 */
	public static void handleTransferGroup(NotifyMessage message,
			GetGroupInfoHandler handler)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisTransferNotify(message);

			if (groupNotify != null)
			{
				// Transfer notices whose receiving uid is the logged-in user are ignored by this
				// handler.
				if (!TextUtils.equals(MyApp.userInfo.getUid(),
						groupNotify.getrUserId()))
				{
					// The group id is trimmed before the refresh and the lookup. getGroupId must
					// be non-null here.
					String gid = groupNotify.getGroupId().trim();
					updateGroupInfo(gid, groupNotify.getGroupVersion(), handler);
					// 获取群组信息
					Group group = getGroupFromDB(gid, loginUid);
					// 创建通知文字
					String promptText = getGroupNotifyPrompt(groupNotify,
							loginUid, group);
					if (groupNotify != null)
					{
						groupNotify.setText(promptText);
					}

					// 是否可显示通知
					boolean isShow = checkIsShowNotification(gid);
					if (!isShow)
					{

						groupNotify.setRead(true);

					}

					// 保存群组通知到数据库
					if (group != null)
					{
						// The notice is saved, broadcast and shown only when the group exists
						// locally after the refresh. The chat record is attempted in every case.
						DatabaseControler.getInstance().saveGroupNotify(
								groupNotify, loginUid);
						// 发送新的群组消息广播
						sendNewGNotifyBroadcast();
						// 更新通知栏有新的群组通知
						showGroupNotification(isShow);
					}

					handleNotifyIM(groupNotify, loginUid);
				}
			}
		}
	}

	/**
	 * 处理用户被转让群组通知
	 * 
	 */
	public static void handleBeTransferGroup(NotifyMessage message,
			GetGroupInfoHandler handler)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisBeTransferNotify(message);
			if (groupNotify != null)
			{
				// Same order as the other group handlers: trimmed id, synchronous refresh, then a
				// database read of the updated group.
				String gid = groupNotify.getGroupId().trim();
				updateGroupInfo(gid, groupNotify.getGroupVersion(), handler);

				// 获取群组信息
				Group group = getGroupFromDB(gid, loginUid);
				// 创建通知文字
				String promptText = getGroupNotifyPrompt(groupNotify, loginUid,
						group);
				if (groupNotify != null)
				{
					groupNotify.setText(promptText);
				}

				// 是否可显示通知
				boolean isShow = checkIsShowNotification(gid);
				if (!isShow)
				{
					groupNotify.setRead(true);
				}

				if (isShow)
				{
					// After the refresh, the notice is stored only when it is displayable and the
					// owner's name now matches the logged-in user's name.
					if (group != null
							&& group.getOwnerName().equals(
									MyApp.userInfo.getName()))
					{
						// 保存群组通知到数据库
						DatabaseControler.getInstance().saveGroupNotify(
								groupNotify, loginUid);
						// 发送新的群组消息广播
						sendNewGNotifyBroadcast();
						// 更新通知栏有新的群组通知
						showGroupNotification(isShow);
					}
				}

				handleNotifyIM(groupNotify, loginUid);
			}
		}
	}

	/**
	 * 处理群组信息更新
	 * 
	 */
	public static void updateGroupInfo(String groupId, int groupVersion,
			GetGroupInfoHandler handler)
	{
		if (groupId != null && MyApp.userInfo != null
				&& LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			Group oldGroup = DatabaseControler.getInstance().getGroup(groupId,
					loginUid);
			// A version of 0 or a missing local group always triggers a fetch. Otherwise the fetch
			// happens only when versions differ. For example, local version 3 and notice version 4
			// fetch, while 4 and 4 do nothing, and the handler then receives no message.
			if (groupVersion == 0 || oldGroup == null)
			{
				getGroupDetailInfo(groupId, handler);
			} else
			{
				if (oldGroup.getGroupVer() != groupVersion)
				{
					getGroupDetailInfo(groupId, handler);
				}
			}
		}

	}

	/**
	 * 群信息更新通知
	 * 
	 */
	public static void groupInfoUpdate(NotifyMessage message,
			GetGroupInfoHandler handler)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			GroupNotify groupNotify = MyApp.getImessageAnalysis()
					.analysisGroupInfoUpdateNotify(message);
			// 更新群组信息
			if (groupNotify != null)
			{
				// The group id comes from the message's own id, not from the parsed notice. Only
				// the version is taken from the notice.
				updateGroupInfo(message.getId(), groupNotify.getGroupVersion(),
						handler);
			}
		}

	}

	/**
	 * 处理群组信息删除
	 * 
	 */
	public static void deleteGroupInfo(String gid)
	{
		if (gid != null && LoginControler.checkIsElggLogin())
		{
			// Deletion order: group and members, recent-chat entry, every chat record addressed to
			// the group, the group's read state, and finally the ACTION_GROUP_DELETED broadcast.
			String loginUid = MyApp.userInfo.getUid();
			// 删除群组和群成员信息
			DatabaseControler.getInstance().deleteGroupAndMembers(gid, loginUid);
			// 删除最近聊天列表
			DatabaseControler.getInstance()
					.deleteLatestChatById(gid, loginUid);
			// 删除全部群聊记录
			DatabaseControler.getInstance().deleteAllIMByReceiverId(gid);

			// 改变群聊已读状态,为零
			DatabaseControler.getInstance().updateGroupIMIsRead(loginUid, gid,
					true);

			notifyGroupDeleted(gid);
		}
	}

	/**
	 * 发送群组列表更新广播
	 * 
	 * @param message
	 */
	private static void notifyGroupListUpdate(String message)
	{
		// Variant without a group id. It is used by GetMeetInfoHandler, which passes null as the
		// message.
		Context context = MyApp.getContext();
		if (context != null)
		{
			Intent intent = new Intent(MyApp.ACTION_UPDATE_GROUP_LIST);
			intent.putExtra("message", message);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 发送群组列表更新广播
	 * 
	 * @param message
	 * @param gid
	 */
	private static void notifyGroupListUpdate(String message, String gid)
	{
		// Same broadcast as the single-argument version, plus the "gid" extra.
		Context context = MyApp.getContext();
		if (context != null)
		{
			Intent intent = new Intent(MyApp.ACTION_UPDATE_GROUP_LIST);
			intent.putExtra("message", message);
			intent.putExtra("gid", gid);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 发送群组删除广播
	 * 
	 * @param gid
	 */
	private static void notifyGroupDeleted(String gid)
	{
		Context context = MyApp.getContext();
		if (context != null)
		{
			// Listeners receive the deleted group's id in the "gid" extra.
			Intent intent = new Intent(MyApp.ACTION_GROUP_DELETED);
			intent.putExtra("gid", gid);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 向服务器获取最新的群组信息并保存到数据库
	 * 
	 * @param gid
	 * @return void
	 */
	private static void getGroupDetailInfo(String gid, Handler handler)
	{
		// The handler must be non-null on every path, because each path posts to it: what=1 with
		// "gid" after a response, 0 for a null response, the exception's status code on failure,
		// and -1000 when not logged in.
		if (LoginControler.checkIsElggLogin())
		{
			String loginUid = MyApp.userInfo.getUid();
			try
			{
				// The server call is synchronous, so the group and members are saved before this
				// method returns, and callers can read the database right after.
				String response = MyApp.getIelggControler().syncGetGroupInfo(
						gid, MyApp.userInfo.getAuthToken());
				if (response != null)
				{
					Group group = MyApp.getIelggResultHandle()
							.analysisGetGroupInfo(response, gid);

					// A response that cannot be parsed saves nothing but still posts what=1 with
					// the gid.
					if (group != null)
					{
						DatabaseControler databaseControler = DatabaseControler
								.getInstance();
						databaseControler.saveGroupAndMembers(group, loginUid);
						// After the members are saved, user info for the group's members is
						// requested and stored through LDAPControler.
						LDAPControler.getInvisibleUserInfoAndSave(group
								.getMembers());
					}

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("gid", gid);
					message.what = 1;
					message.setData(bundle);
					handler.sendMessage(message);
				} else
				{
					// 不需要提示错误，后台更新
					handler.sendEmptyMessage(0);
				}
			} catch (BaseException e)
			{
				e.printStackTrace();
				// 不需要提示错误，后台更新
				handler.sendEmptyMessage(e.getStatusCode());

			}

			// The full group list is reloaded after every logged-in attempt, whether the detail
			// fetch worked or not.
			AppConfig.asyncGetAllGroup();
		} else
		{
			// 未登录
			handler.sendEmptyMessage(-1000);
		}
	}

	/**
	 * 根据群组通知内容生成对应的提示信息
	 * 
	 * @return String
	 */
	private static String getGroupNotifyPrompt(GroupNotify groupNotify,
			String loginUid, Group group)
	{
		int type;
		String groupText = null;
		// 提示文字
		String promptText = null;
		// 通知内容
		if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP)
		{
			groupText = MyApp.getStringResources(R.string.disscussion);
		} else
		{
			groupText = MyApp.getStringResources(R.string.mgroup);
		}

		if (groupNotify != null)
		{
			String groupId = groupNotify.getGroupId();
			// 群名称
			String groupName = groupNotify.getGroupName();
			// 通知动作发起者id
			String userId = groupNotify.getUserId();
			// 通知动作发起者名称
			String userName = groupNotify.getUserName();
			// 接受转让添加的用户uid
			String rUserId = groupNotify.getrUserId();
			// 通知类型
			type = groupNotify.getType();

			// Fills a missing group name on the notice itself from the local group, so later saves
			// store that name.
			if ((groupName == null || TextUtils.isEmpty(groupName))
					&& group != null)
			{
				groupNotify.setGroupName(group.getName());
			}

			// Each notice type selects a format string. Types not listed leave promptText null,
			// and the notice is saved without text.
			switch (type)
			{
				case 1: // 被移出群组
					promptText = String.format(
							MyApp.getStringResources(R.string.you_have_been_kicked_out),
							groupText);
					break;
				case 3: // 解散群组
					// 获取名字
					userName = getUserNameByUid(userId, loginUid, groupId);
					promptText = String.format(
							MyApp.getStringResources(R.string.group_dissolve),
							userName, groupText);

					break;
				case 2: // 转让群组
					userName = getUserNameByUid(userId, loginUid, groupId);
					String rUserName = getUserNameByUid(rUserId, loginUid,
							groupId);
					promptText = String.format(
							MyApp.getStringResources(R.string.transfer_group),
							userName, groupText, rUserName);

					break;
				case 7: // 被转让群组
					promptText = String
							.format(MyApp
									.getStringResources(R.string.the_admin_transfer_group),
									groupText);

					break;
				case 5: // 用户退出群组
					userName = getUserNameByUid(userId, loginUid, groupId);
					promptText = String.format(
							MyApp.getStringResources(R.string.group_leave),
							userName, groupText);

					break;
				// Invitation and join notices use the name carried in the notice, falling back to
				// defaultUser when it is empty.
				case 0: // 邀请加入群组
					if (userName == null || TextUtils.isEmpty(userName))
					{
						userName = defaultUser;
					}
					promptText = String.format(
							MyApp.getStringResources(R.string.invite_you_to_join),
							userName, groupText);

					break;
				case 4: // 加入群组
					// When the logged-in user is the one who joined, the notice type is changed to
					// 8 in place and the has-agreed text is used instead of the generic join text.
					if (userId != null && userId.equals(loginUid))
					{
						groupNotify.setType(8);

						promptText = String.format(
								MyApp.getStringResources(R.string.has_agreed_to_join),
								groupText);
					} else
					{
						if (userName == null || TextUtils.isEmpty(userName))
						{
							userName = defaultUser;
						}
						promptText = String.format(
								MyApp.getStringResources(R.string.group_join),
								userName, groupText);
					}

					break;
				case 6: // 拒绝入群
					// group must be non-null when the notice has no group name.
					// handleRejectJoinGroup only reaches this point after checking group.
					if (groupName == null || TextUtils.isEmpty(groupName))
					{
						groupName = group.getName();
					}
					// 通过名字
					if (userName == null || TextUtils.isEmpty(userName))
					{
						// 通过uid
						userName = getUserNameByUid(userId, loginUid);

						promptText = String.format(
								MyApp.getStringResources(R.string.refuse_to_join),
								userName, groupName + groupText);
					} else
					{
						promptText = String.format(
								MyApp.getStringResources(R.string.refuse_to_join),
								userName, groupName + groupText);
					}

					break;
				default:
					break;
			}
		}
		return promptText;
	}

	/**
	 * 根据uid获取用户名称 取不到时使用默认名称
	 * 
	 * @param userId
	 * @return String
	 */
	private static String getUserNameByUid(String userId, String loginUid)
	{
		// Null or empty uids and unknown contacts give defaultUser. A stored contact with a null
		// name returns null.
		String userName = null;
		if (userId != null && !TextUtils.isEmpty(userId))
		{
			// 从数据库中获取动作发起者姓名
			Contacts contacts = DatabaseControler.getInstance()
					.getContactsInfo(userId, loginUid);
			if (contacts != null)
			{
				userName = contacts.getName();
			} else
			{

				userName = defaultUser;
			}
		} else
		{
			userName = defaultUser;
		}
		return userName;
	}

	/**
	 * 根据uid获取用户名称 依次从联系人、群成员信息中获取 取不到时使用默认名称
	 * 
	 * @param userId
	 * @return String
	 */
	private static String getUserNameByUid(String userId, String loginUid,
			String groupId)
	{
		String userName = null;
		if (userId != null && !TextUtils.isEmpty(userId))
		{
			// The uid "admin" always maps to a fixed label, without any database lookup.
			if (userId.equals("admin"))
			{
				userName = "管理员";
			} else
			{
				// 从数据库中获取动作发起者姓名
				Contacts contacts = DatabaseControler.getInstance()
						.getContactsInfo(userId, loginUid);
				if (contacts != null)
				{
					userName = contacts.getName();
				}
				// When the contact is missing or has no name, the group member row for this group
				// and uid is used next. defaultUser is used only when that also fails.
				if (userName == null || TextUtils.isEmpty(userName))
				{
					// 从群成员信息中获取动作发起者姓名
					GroupMember groupMember = DatabaseControler.getInstance()
							.getGroupMember(groupId, userId, loginUid);
					if (groupMember != null)
					{
						userName = groupMember.getUserName();
					}
				}
				if (userName == null || TextUtils.isEmpty(userName))
				{
					userName = defaultUser;
				}
			}

		} else
		{
			userName = defaultUser;
		}
		return userName;
	}

	/**
	 * 发送新的群组消息广播
	 * 
	 * @return void
	 */
	private static void sendNewGNotifyBroadcast()
	{
		Context context = MyApp.getContext();
		if (context != null)
		{
			// Signals group-notice screens that a new notice was stored.
			Intent intent = new Intent(MyApp.ACTION_NEW_GROUP_NOTIFY);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 发送新的聊天信息广播
	 * 
	 * @return void
	 */
	private static void sendReNotifyIMBroadcast()
	{
		Context context = MyApp.getContext();
		if (context != null)
		{
			// Signals chat screens that a new chat record, here a group system message, was
			// stored.
			context.sendBroadcast(new Intent(MyApp.ACTION_RECEIVEWEIXIN));
		}
	}

	/**
	 * 创建群聊文字 GroupNotify里面必须有 groupId,text,time
	 * 
	 * @param notify
	 * @return
	 */
	private static IM createNotifyIM(GroupNotify notify)
	{
		IM im = null;
		if (notify != null && notify.getGroupId() != null)
		{
			// The chat record has an empty sender, the group as receiver and the notice time. Its
			// only content item is of type 8 with the prompt text, which may be null if the prompt
			// had no match.
			im = new IM("", notify.getGroupId(), notify.getTime(), true);
			ArrayList<IMContent> contents = new ArrayList<IMContent>();
			IMContent content = new IMContent(8, notify.getText());
			contents.add(content);
			contents.trimToSize();
			im.setContent(contents);
		}
		return im;
	}

	/**
	 * 是否显示通知信息
	 * 
	 * @return boolean
	 */
	private static boolean checkIsShowNotification(String gid)
	{
		// Stays false without a context. Otherwise the notice is shown unless the group-notice
		// screen is in front, or the chat screen is in front with this gid as MyApp.lastChatCid.
		// For example, a chat open on another group still allows showing.
		boolean isShow = false;
		Context context = MyApp.getContext();
		if (context != null)
		{
			boolean isGNotifyInLauncher = CommonFunction.isInLauncher(
					ScreenGroupNotify.class.getCanonicalName(), context);
			boolean isIMChatInLauncher = CommonFunction
					.isInLauncher(
							ScreenIMChat.class.getCanonicalName(), context);
			if (!isGNotifyInLauncher
					&& !(isIMChatInLauncher && gid != null && gid
							.equals(MyApp.lastChatCid)))
			{
				isShow = true;
			}
		}
		return isShow;
	}

	/**
	 * 显示通知信息
	 * 
	 * @return void
	 */
	private static void showGroupNotification(boolean isShow)
	{
		// A displayable notice posts the group notification text. A hidden one only vibrates, so
		// the user still gets a cue while looking at the related screen.
		if (isShow)
		{
			GlobalNotificationControler.getInstance()
					.showGroupNotification("有新的群组通知", false, true);
		} else
		{
			GlobalNotificationControler.getInstance()
					.showVibrateNotification();
		}
	}

	/**
	 * 从数据库获取群组信息
	 * 
	 * @return Group
	 */
	private static Group getGroupFromDB(String groupId, String loginUid)
	{
		// Reads only the local database and returns whatever getGroup returns for an unknown id.
		return DatabaseControler.getInstance().getGroup(groupId, loginUid);
	}

	/**
	 * 处理与群有关的聊天信息的保存
	 * 
	 * @param notify
	 * @param loginUid
	 * @return void
	 */
	private static void handleNotifyIM(GroupNotify notify, String loginUid)
	{
		// A notice without a group id produces no chat record and nothing else happens.
		IM im = createNotifyIM(notify);
		// 群聊信息不为空
		if (im != null)
		{
			// 获取聊天信息中的群组id
			Group group = DatabaseControler.getInstance().getGroup(
					im.getReceiver(), loginUid);
			DataBaseBuilder database = DataBaseBuilder.getInstance();
			// The open, check, save and close steps run while holding the DataBaseBuilder
			// singleton's monitor, so they do not interleave with other code locking that
			// instance. The existence check keeps a repeated notice from saving a second copy.
			synchronized (database)
			{
				database.open();
				// The record is saved only for groups stored locally. Otherwise the database is
				// just opened and closed again.
				if (group != null)
				{
					if (!database.selectIsIMExist(im))
					{
						database.saveIMToDatabase(im, loginUid);
						sendReNotifyIMBroadcast();
					}
				}
				database.close();
			}

		}
	}

	// -------------------------------------------------------------以下是视频会议处理----------------

	/**
	 * 处理会议通知
	 * 
	 */
	public static void handleMeet(NotifyMessage message,
			GetMeetInfoHandler handler)
	{
		if (message != null && LoginControler.checkIsElggLogin())
		{
			MeetNotify meetNotify = MyApp.getImessageAnalysis()
					.analysisMeetNotify(message);
			Context context = MyApp.getContext();
			// Events are processed only while a local meeting exists in MyApp.globalmeet. A
			// missing meeting drops every event, including end and fail.
			if (context != null && meetNotify != null
					&& MyApp.globalmeet != null)
			{
				Intent intent = null;
				// Creation marks the local meeting state "1" and records the current time as its
				// start time, formatted as yyyy-MM-dd HH:mm:ss.
				if (meetNotify.getEvent().equals("ConferenceCreate"))
				{
					MyApp.globalmeet.setState("1");
					// 设置开始时间
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date nowdt = new Date();
					String startTime = sDateFormat.format(nowdt);
					MyApp.globalmeet.setState("1");
					MyApp.globalmeet.setStartTime(startTime);
					intent = new Intent(MyApp.ACTION_UPDATE_MEET_CREATE);
				}

				else if (meetNotify.getEvent().equals("ConferenceJoin"))
				{
					// 如果收到的是本地发起的会议，则进行相关的状态改变并发送广播通知
					if (MyApp.globalmeet != null
							&& MyApp.globalmeet.getConfName() != null
							&& MyApp.globalmeet.getConfName().equals(
									meetNotify.getConferenceName()))
					{
						// Member lists are searched by phone number. A null entry ends the whole
						// method early, before any broadcast is sent.
						for (int i = 0; i < MyApp.globalmeet.getMeetmemberList()
								.size(); i++)
						{
							MeetMemberModel m = MyApp.globalmeet
									.getMeetmemberList().get(i);
							if (m == null)
							{
								return;
							}
							// On a join, the member copies the moderator, mute and silent flags
							// from the event and gets state "1". The member count string is
							// incremented, for example "3" becomes "4".
							if (m.getNumber().equals(meetNotify.getNumber()))
							{
								m.setIs_moderator(meetNotify.getIs_moderator());
								m.setIs_mute(meetNotify.getIs_mute());
								m.setIs_slient(meetNotify.getIs_slient());
								m.setState("1");

								if (MyApp.globalmeet != null
										&& MyApp.globalmeet.getMember_num() != null)
								{
									MyApp.globalmeet.setMember_num(String
											.valueOf(Integer
													.parseInt(MyApp.globalmeet
															.getMember_num()) + 1));

								}
								break;
							}
						}
					}
					// The join broadcast is sent even when the event belongs to a different
					// conference or no member matched.
					intent = new Intent(MyApp.ACTION_UPDATE_MEET_JOIN);
				} else if (meetNotify.getEvent().equals("ConferenceLeave"))
				{
					// 如果收到的是本地发起的会议，则进行相关的状态改变并发送广播通知
					if (MyApp.globalmeet != null
							&& MyApp.globalmeet.getConfName() != null
							&& MyApp.globalmeet.getConfName().equals(
									meetNotify.getConferenceName()))
					{
						for (int i = 0; i < MyApp.globalmeet.getMeetmemberList()
								.size(); i++)
						{
							MeetMemberModel m = MyApp.globalmeet
									.getMeetmemberList().get(i);
							if (m == null)
							{
								return;
							}
							// Leaving members need a non-empty number. They get state "2", and the
							// member count is decremented, for example "4" becomes "3".
							if (m.getNumber() != null
									&& !m.getNumber().equals("")
									&& m.getNumber()
											.equals(meetNotify.getNumber()))
							{
								m.setState("2");

								if (MyApp.globalmeet != null
										&& MyApp.globalmeet.getMember_num() != null)
								{
									MyApp.globalmeet.setMember_num(String
											.valueOf(Integer
													.parseInt(MyApp.globalmeet
															.getMember_num()) - 1));

								}
								break;
							}
						}
					}

					intent = new Intent(MyApp.ACTION_UPDATE_MEET_LEAVE);
				} else if (meetNotify.getEvent().equals("ConferenceEnd"))
				{
					// 取消订阅该会议的通知
					MyApp.mClient.unSubMeetingTopic(meetNotify
							.getConferenceName());
					// 如果收到的会议结束通知是本地发起的会议，则进行清空处理并发送广播通知
					if (MyApp.globalmeet != null
							&& MyApp.globalmeet.getConfName() != null
							&& MyApp.globalmeet.getConfName().equals(
									meetNotify.getConferenceName()))
					{
						MyApp.globalmeet = null;

					}
					intent = new Intent(MyApp.ACTION_UPDATE_MEET_END);
				}

				else if (meetNotify.getEvent().equals("ConferenceFail"))
				{

					// 取消订阅该会议的通知
					MyApp.mClient.unSubMeetingTopic(meetNotify
							.getConferenceName());
					// 如果收到的会议失败通知是本地发起的会议，则进行清空处理并发送广播通知
					if (MyApp.globalmeet != null
							&& MyApp.globalmeet.getConfName() != null
							&& MyApp.globalmeet.getConfName().equals(
									meetNotify.getConferenceName()))
					{
						MyApp.globalmeet = null;

					}
					intent = new Intent(MyApp.ACTION_UPDATE_MEET_FAIL);
				}

				else if (meetNotify.getEvent().equals("ConferenceMemberMute"))
				{
					// Mute sets the member's flag to "1" and unmute sets it to "0". Silent and
					// unsilent do the same with the silent flag.
					if (MyApp.globalmeet != null
							&& MyApp.globalmeet.getConfName() != null
							&& MyApp.globalmeet.getConfName().equals(
									meetNotify.getConferenceName()))
					{
						for (int i = 0; i < MyApp.globalmeet.getMeetmemberList()
								.size(); i++)
						{
							MeetMemberModel m = MyApp.globalmeet
									.getMeetmemberList().get(i);
							if (m == null)
							{
								return;
							}
							if (m.getNumber() != null
									&& !m.getNumber().equals("")
									&& m.getNumber()
											.equals(meetNotify.getNumber()))
							{

								m.setIs_mute("1");
								break;
							}
						}
					}
					intent = new Intent(MyApp.ACTION_UPDATE_MEET_MUTE);
				}

				else if (meetNotify.getEvent().equals("ConferenceMemberUnmute"))
				{
					if (MyApp.globalmeet != null
							&& MyApp.globalmeet.getConfName() != null
							&& MyApp.globalmeet.getConfName().equals(
									meetNotify.getConferenceName()))
					{
						for (int i = 0; i < MyApp.globalmeet.getMeetmemberList()
								.size(); i++)
						{
							MeetMemberModel m = MyApp.globalmeet
									.getMeetmemberList().get(i);
							if (m == null)
							{
								return;
							}
							if (m.getNumber() != null
									&& !m.getNumber().equals("")
									&& m.getNumber()
											.equals(meetNotify.getNumber()))
							{
								m.setIs_mute("0");
								break;
							}
						}
					}
					intent = new Intent(MyApp.ACTION_UPDATE_MEET_UNMUTE);
				}

				else if (meetNotify.getEvent().equals("ConferenceMemberSlient"))
				{
					if (MyApp.globalmeet != null
							&& MyApp.globalmeet.getConfName() != null
							&& MyApp.globalmeet.getConfName().equals(
									meetNotify.getConferenceName()))
					{
						for (int i = 0; i < MyApp.globalmeet.getMeetmemberList()
								.size(); i++)
						{
							MeetMemberModel m = MyApp.globalmeet
									.getMeetmemberList().get(i);
							if (m == null)
							{
								return;
							}
							if (m.getNumber() != null
									&& !m.getNumber().equals("")
									&& m.getNumber()
											.equals(meetNotify.getNumber()))
							{
								m.setIs_slient("1");
								break;
							}
						}
					}
					intent = new Intent(MyApp.ACTION_UPDATE_MEET_SLIENT);
				}

				else if (meetNotify.getEvent().equals("ConferenceMemberUnslient"))
				{
					if (MyApp.globalmeet != null
							&& MyApp.globalmeet.getConfName() != null
							&& MyApp.globalmeet.getConfName().equals(
									meetNotify.getConferenceName()))
					{
						for (int i = 0; i < MyApp.globalmeet.getMeetmemberList()
								.size(); i++)
						{
							MeetMemberModel m = MyApp.globalmeet
									.getMeetmemberList().get(i);
							if (m == null)
							{
								return;
							}
							if (m.getNumber() != null
									&& !m.getNumber().equals("")
									&& m.getNumber()
											.equals(meetNotify.getNumber()))
							{
								m.setIs_slient("0");
								break;
							}
						}
					}
					intent = new Intent(MyApp.ACTION_UPDATE_MEET_UNSLIENT);
				}

				// Unknown event names leave intent null, so nothing is broadcast. Known events
				// attach the parsed MeetNotify as the "meetNotify" extra.
				if (intent != null)
				{
					intent.putExtra("meetNotify", meetNotify);
					context.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Any what=1 message triggers a group-list broadcast with no message or gid. All other codes
	 * are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public static class GetMeetInfoHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
					notifyGroupListUpdate(null);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * 处理平台token超时通知
	 * 
	 */
	public static void handleTokenChange()
	{
		// The token is renewed on a new thread, so the caller does not wait for it. No result or
		// error is reported back.
		new Thread()
		{
			@Override
			public void run()
			{
				if (LibApplication.loginControler != null)
				{
					LibApplication.loginControler.getNewToken();
				}
			};
		}.start();
	}

	/**
	 * 处理电话
	 * 
	 * @param notify
	 */
	public static void handleSipCall(NotifyMessage notify)
	{
		if (notify != null)
		{
			// Only non-empty content is parsed. The message id is passed to the parser along with
			// the content.
			String content = notify.getContent();
			if (!TextUtils.isEmpty(content))
			{

				SipCallMessage sipCallMessage = MyApp.getImessageAnalysis()
						.analysisSipCallMessage(content, notify.getId());

				if (sipCallMessage != null)
				{
					// An nt of 0 is handled as an incoming call request, and an nt of 1 as a reply
					// to a call this client started.
					if (sipCallMessage.getNt() == 0)
					{
						LogUtils.i(TAG,"handleSipCall SipCallMessage.TYPE_CALL");
						LogUtils.iRecord(TAG,"handleSipCall SipCallMessage.TYPE_CALL");

						// 重新注册sip
						try
						{
							// Registration is refreshed first. Any exception is only printed, so
							// the reply below is still attempted.
							if (LinphoneManager.getInstance() != null)
							{
								LinphoneManager.getInstance()
										.refreshRegist();
							}
						} catch (Exception e1)
						{
							e1.printStackTrace();
						}

						if (LoginControler.checkIsElggLogin())
						{
							String loginUid = MyApp.userInfo.getUid();

							String receiverId = sipCallMessage.getUid();
							// A reply is sent only when logged in and the message names the
							// sender's uid.
							if (!TextUtils.isEmpty(receiverId))
							{
								try
								{
									// 延迟一秒后回复对方已收到呼叫
									Thread.sleep(1000);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								} finally
								{
									// Because the reply is in finally, it goes out even when the
									// one-second sleep is interrupted. The caller's thread is
									// blocked for that second.
									PhoneCallHandler.sendSipCallMessage(
											new SipCallMessage(
													1,
													loginUid, true),
											receiverId);
								}
							}
						}

					} else if (sipCallMessage.getNt() == 1)
					{
						LogUtils.i(TAG,"handleSipCall SipCallMessage.TYPE_CALLEE");
						LogUtils.iRecord(TAG,"handleSipCall SipCallMessage.TYPE_CALLEE");

						PhoneCallHandler phoneCallHandler = PhoneCallHandler
								.getInstance();

						// The reply is acted on only if an outgoing call attempt is running and
						// its receiver is the uid in the reply. Any other reply is ignored.
						if (phoneCallHandler.isRunning()
								&& phoneCallHandler.getReceiverId() != null
								&& phoneCallHandler.getReceiverId().equals(
										sipCallMessage.getUid()))
						{
							// 对方已收到, 立刻停止当前呼叫，直接发起呼叫
							phoneCallHandler.cancel();
							// The pending attempt is cancelled before the outgoing call is placed
							// immediately.
							phoneCallHandler.createNewOutgoingCallImmediate();
						}
					}
				}
			}

		}
	}

}
