/*
 * Merges a newly fetched organization tree with the contacts cached in MyApp.root_org_map, then
 * fetches whatever is still missing in batches. asyncFillUpRootOrg starts a worker thread that
 * waits five seconds and checks the login. It then walks the tree with useExistentContacts, which
 * swaps cached contacts into the tree and queues unknown or versionless ones.
 * asyncStepwiseHandleInexistentContacts then sends the queue to LDAPControler in parts of up to
 * 450, copies the results onto cached entries and writes them to the database. Every access to the
 * shared map here locks the map. reConstructNewRootOrg runs only the merge, on the caller's
 * thread.
 */
package com.gartevo.dj.ldap;

import com.gartevo.dj.core.BroadcastSender;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.net.CheckNetWork;

import java.util.ArrayList;
import java.util.List;

public class StepwiseHandleOrgManager {
	private static final String TAG = StepwiseHandleOrgManager.class
			.getCanonicalName();

	/**
	 * Largest batch per fetch. A queue of n contacts gives n / 450 + 1 parts: 1000 gives 3 parts
	 * (0–449, 450–899, 900–999). An exact multiple such as 900 also gives 3 parts, and the last of
	 * them is empty.
	 */
	private static final int PART_LIMIT = 450;
	private static StepwiseHandleOrgManager stepwiseHandleOrgManager;

	/**
	 * The worker from the latest start request. Each request replaces it with a new thread, so at
	 * most one reference is kept.
	 */
	private StepwiseHandleContactsThread stepwiseThread;

	private StepwiseHandleOrgManager() {

	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static StepwiseHandleOrgManager getInstance() {
		if (stepwiseHandleOrgManager == null)
			stepwiseHandleOrgManager = new StepwiseHandleOrgManager();
		return stepwiseHandleOrgManager;
	}

	public void asyncFillUpRootOrg(Organization rootOrg) {
		LogUtils.i(TAG, "asyncFillUpRootOrg()");
		startAsyncReConstructNewRootOrg(rootOrg);
	}

	/**
	 * 若拉取的新的通讯录组织架构和根本地有相同的帐号，则根据uuid用本地的数据对新拉取的数据进行合并操作。<br>
	 * 如果新拉取的通讯录组织架构和本地的信息的帐号不相符，表示服务器的信息有更新，则把新的数据添加到未找到的帐号列表中，用来后续继续动态加载。
	 * 
	 * @param newOrg
	 */
	public void reConstructNewRootOrg(Organization newOrg) {
		List<Contacts> inexistentContactsList = new ArrayList<Contacts>();
		// Edits newOrg's contact lists in place and may add uids to MyApp.root_org_map. The queue
		// of missing contacts is dropped afterwards, so nothing is fetched on this path.
		useExistentContacts(newOrg, inexistentContactsList);
	}

	private void startAsyncReConstructNewRootOrg(Organization newOrg) {
		LogUtils.i(TAG, "startAsyncReConstructNewRootOrg()");

		if (stepwiseThread == null) {
			stepwiseThread = new StepwiseHandleContactsThread(newOrg);
			stepwiseThread.start();
		} else {
			// A new request interrupts a run still in progress and replaces it. The old run ends at
			// its next wait and writes no result fetched after the interrupt.
			if (stepwiseThread.isRunning) {
				if (stepwiseThread.isAlive())
					stepwiseThread.interrupt();
			}
			stepwiseThread = new StepwiseHandleContactsThread(newOrg);
			stepwiseThread.start();
		}
	}

	/**
	 * Runs one merge-and-fetch pass for the organization it was built with. isRunning is true from
	 * the start of run until it returns, including when it returns through the interrupt catch.
	 */
	private class StepwiseHandleContactsThread extends Thread implements
			Runnable {
		public volatile boolean isRunning = false;
		private Organization newOrg = null;

		public StepwiseHandleContactsThread(Organization newOrg) {
			this.newOrg = newOrg;
		}

		@Override
		public void run() {
			isRunning = true;
			try {
				// Delay before any work. An interrupt during it jumps to the catch, so neither the
				// merge nor the fetch runs.
				Thread.sleep(5000);
				List<Contacts> inexistentContactsList = new ArrayList<Contacts>();
				if (LoginControler.checkIsElggLogin()) {
					// The uid is captured now so that each later batch can stop if a different
					// user is logged in by then.
					String loginUid = MyApp.userInfo.getUid();
					//首先使用缓存的联系人信息，替换并填充缺失的通讯录列表
					useExistentContacts(newOrg, inexistentContactsList);
					//对缺失的信息进行逐步加载
					asyncStepwiseHandleInexistentContacts(
							inexistentContactsList, loginUid);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunning = false;
		}
	}

	/**
	 * For each fetched contact, looks up the cached entries for its uid. It passes the fetched
	 * contact and the first cached entry with the same oid to Contacts.copyContactsAttr. Objects
	 * already placed in the tree by useExistentContacts are the cached ones, so they are what this
	 * touches. Fetched entries with a null oid, or whose uid is not cached, are skipped, and a
	 * null list does nothing.
	 */
	private void fillUpContactsInfo(List<Organization> newContactsList) {
		if (newContactsList != null) {
			for (int i = 0; i < newContactsList.size(); i++) {
				Contacts contacts = (Contacts) newContactsList.get(i);
				if (contacts != null) {
					if (MyApp.root_org_map != null) {
						synchronized (MyApp.root_org_map) {
							if (MyApp.root_org_map.size() > 0) {
								if (MyApp.root_org_map.containsKey(contacts
										.getUid())) {
									@SuppressWarnings("unchecked")
									List<Object> contactsArr = (List<Object>) MyApp.root_org_map
											.get(contacts.getUid());
									if (contactsArr != null
											&& contactsArr.size() > 0) {
										for (int j = 0; j < contactsArr.size(); j++) {
											Contacts oldContacts = (Contacts) contactsArr
													.get(j);
											if (contacts.getOid() != null
													&& contacts.getOid()
															.equals(oldContacts
																	.getOid())) {
												Contacts.copyContactsAttr(
														contacts, oldContacts);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 遍历被调用点的通讯录的信息，若其在本地的数据里面已经存在，则拉取本地的数据信息进行填补。<br>
	 * 若其在本地的数据里面不存在，则将其添加到未找到列表中，等待后续的操作。
	 * 
	 * @param newOrg
	 * @param inexistentContactsList
	 *            存放未找到的通讯录信息
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void useExistentContacts(Organization newOrg,
			List<Contacts> inexistentContactsList) {
		if (newOrg != null) {
			// The raw casts require getContactsList and getItemOrgs to return ArrayList instances.
			// The contacts list is modified in place through set.
			ArrayList<Organization> contactsList = (ArrayList) newOrg.getContactsList();
			ArrayList<Organization> itemList = (ArrayList) newOrg.getItemOrgs();
			if (contactsList != null) {
				for (int i = 0; i < contactsList.size(); i++) {
					Contacts newContacts = (Contacts) contactsList.get(i);

					if (newContacts != null) {
						String uid = newContacts.getUid();
						String oid = newContacts.getOid();
						// A contact missing its uid or oid is left in its slot and never queued.
						// If root_org_map is null, nothing in the tree is queued.
						if (uid != null && oid != null) {
							if (MyApp.root_org_map != null) {
								synchronized (MyApp.root_org_map) {
									if (MyApp.root_org_map.size() > 0) {
										if (MyApp.root_org_map
												.containsKey(uid)) {
											List<Object> oldContactsArr = (List<Object>) MyApp.root_org_map
													.get(uid);
											if (oldContactsArr != null
													&& oldContactsArr.size() > 0) {
												Contacts oldContacts = null;
												// With several cached entries under one uid, the one
												// with the same oid is chosen, and the first entry
												// is used when none matches. For uid "a" cached with
												// oids X and Y and a new entry with oid Y, the Y
												// entry is chosen.
												if (oldContactsArr.size() != 1) {
													for (Object object : oldContactsArr) {
														Contacts oContacts = (Contacts) object;
														if (oContacts != null) {
															if (oid.equals(oContacts
																	.getOid())) {
																oldContacts = oContacts;
																break;
															}
														}
													}
													if (oldContacts == null) {
														oldContacts = (Contacts) oldContactsArr
																.get(0);
													}
												} else {
													oldContacts = (Contacts) oldContactsArr
															.get(0);
												}
												if (oldContacts != null) {
													if (oid.equals(oldContacts
															.getOid())) {
														// Same oid: the tree slot now points at the cached
														// object itself.
														contactsList.set(i,
																oldContacts);
													} else {
														// Different oid: a clone of the cached entry takes
														// the slot. It keeps the cached data but takes the
														// department number, employee type, sort level and
														// oid from the new entry, so cached details show
														// under the new position.
														Contacts cloneContacts = (Contacts) oldContacts
																.clone();
														cloneContacts
																.setDepartmentNumber(newContacts
																		.getDepartmentNumber());
														cloneContacts
																.setEmployeeType(newContacts
																		.getEmployeeType());
														cloneContacts
																.setSortlevel(newContacts
																		.getSortlevel());
														cloneContacts
																.setOid(oid);
														contactsList.set(i,
																cloneContacts);
													}
													// A cached entry without a version is substituted
													// but still queued, so it gets fetched. The queued
													// object is the new contact, whose uid and oid drive
													// the fetch.
													if (oldContacts
															.getVersion() == null) {
														inexistentContactsList
																.add(newContacts);
													}
												} else {
													inexistentContactsList
															.add(newContacts);
													MyApp.root_org_map.put(uid,
															newContacts);
												}
											} else {
												inexistentContactsList
														.add(newContacts);
												MyApp.root_org_map.put(uid,
														newContacts);
											}
										} else {
											// Unknown uid: as in the other no-cache branches, the
											// new contact keeps its slot, is queued, and is stored
											// in the map under its uid.
											inexistentContactsList
													.add(newContacts);
											MyApp.root_org_map.put(uid,
													newContacts);
										}
									} else {
										inexistentContactsList
												.add(newContacts);
										MyApp.root_org_map.put(uid, newContacts);
									}
								}
							}
						}
					}
				}
			}
			// Sub-organizations are walked after this level's contacts, depth first. They share
			// the same queue, so it holds the missing contacts of the whole tree.
			if (itemList != null) {
				for (int i = 0; i < itemList.size(); i++) {
					Organization itemOrg = itemList.get(i);
					useExistentContacts(itemOrg, inexistentContactsList);
				}
			}
		}
	}

	private void asyncStepwiseHandleInexistentContacts(
			List<Contacts> inexistentContactsList, String loginUid) {
		if (inexistentContactsList != null
				&& inexistentContactsList.size() > 0 && loginUid != null) {
			int partLength = 0;
			// For 1000 queued contacts, partLength is 3. For 300 it is 1, which takes the
			// single-fetch branch below with no initial sleep.
			partLength = inexistentContactsList.size() / PART_LIMIT + 1;
			List<Contacts> subContactsList = null;
			if (partLength != 1) {
				for (int i = 0; i < partLength; i++) {
					try {
						// One second between batches. An interrupt here ends the pass without a
						// database write or broadcast.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						return;
					}
					if (i == (partLength - 1)) {
						subContactsList = inexistentContactsList.subList(
								PART_LIMIT * i,
								inexistentContactsList.size());
						LogUtils.i(
								TAG,
								"asyncStepwiseHandleInexistentContacts "
										+ (PART_LIMIT * i)
										+ "~"
										+ (inexistentContactsList.size() - 1));
					} else {
						subContactsList = inexistentContactsList.subList(
								PART_LIMIT * i, PART_LIMIT * (i + 1));
						LogUtils.i(TAG,
								"asyncStepwiseHandleInexistentContacts "
										+ (PART_LIMIT * i) + "~"
										+ (PART_LIMIT * (i + 1) - 1));
					}

					// Stops if the user logged out or changed since the pass began, so results are
					// never stored under another uid.
					if (!LoginControler.checkIsElggLogin()
							|| !loginUid.equals(MyApp.userInfo.getUid()))
						return;
					List<Organization> newContactsList = syncGetInexistentContacts(subContactsList);
					// syncGetInexistentContacts restores the interrupt flag when interrupted, so a
					// replaced worker stops here before writing.
					if (Thread.currentThread().isInterrupted())
						return;

					// Login is checked again because the fetch may have taken several seconds.
					if (LoginControler.checkIsElggLogin()
							&& loginUid.equals(MyApp.userInfo.getUid())) {
						fillUpContactsInfo(newContactsList);
						DatabaseControler.getInstance().updateContactsListInfo(
								newContactsList, loginUid);
					}
				}
			} else {
				if (LoginControler.checkIsElggLogin()
						&& loginUid.equals(MyApp.userInfo.getUid())) {
					LogUtils.i(
							TAG,
							"asyncStepwiseHandleInexistentContacts 0~"
									+ (inexistentContactsList.size() - 1));
					List<Organization> newContactsList = syncGetInexistentContacts(inexistentContactsList);
					if (Thread.currentThread().isInterrupted())
						return;
					if (LoginControler.checkIsElggLogin()
							&& loginUid.equals(MyApp.userInfo.getUid())) {
						fillUpContactsInfo(newContactsList);
						DatabaseControler.getInstance().updateContactsListInfo(
								newContactsList, loginUid);
					}
				}
			}
		}
		// Also sent when the queue was empty. Every return above skips it.
		BroadcastSender.sendActionContactsUpdate(true);
	}

	/**
	 * 同步处理联系人缺失的信息的联系人的加载帐号
	 * 
	 * @param inexistentContactsList
	 */
	private void stepwiseHandleInexistentContacts(
			List<Contacts> inexistentContactsList) {
		if (inexistentContactsList != null
				&& inexistentContactsList.size() > 0) {
			// Synchronous form of the batching above. It has no login checks, no pause between
			// batches and no database write, and only the cached entries are updated.
			int partLength = inexistentContactsList.size() / PART_LIMIT + 1;
			List<Contacts> subContactsList = null;
			if (partLength == 1) {
				LogUtils.i(TAG, "stepwiseHandleInexistentContacts 0~"
						+ (inexistentContactsList.size() - 1));
				List<Organization> newContactsList = syncGetInexistentContacts(inexistentContactsList);
				fillUpContactsInfo(newContactsList);
			} else {
				for (int i = 0; i < partLength; i++) {
					if (i == (partLength - 1)) {
						subContactsList = inexistentContactsList.subList(
								PART_LIMIT * i,
								inexistentContactsList.size());
						LogUtils.i(
								TAG,
								"stepwiseHandleInexistentContacts "
										+ (PART_LIMIT * i)
										+ "~"
										+ (inexistentContactsList.size() - 1));
					} else {
						subContactsList = inexistentContactsList.subList(
								PART_LIMIT * i, PART_LIMIT * (i + 1));
						LogUtils.i(TAG,
								"stepwiseHandleInexistentContacts "
										+ (PART_LIMIT * i) + "~"
										+ (PART_LIMIT * (i + 1) - 1));
					}
					List<Organization> newContactsList = syncGetInexistentContacts(subContactsList);
					fillUpContactsInfo(newContactsList);
				}
			}
		}
	}

	private List<Organization> syncGetInexistentContacts(
			List<Contacts> inexistentContactsList) {
		// uidArr and pidArrList stay index-aligned: each non-null contact adds its uid and a
		// one-element list holding its oid. Null contacts are skipped in both lists.
		List<String> uidArr = new ArrayList<String>();
		List<List<String>> pidArrList = new ArrayList<List<String>>();
		for (int i = 0; i < inexistentContactsList.size(); i++) {
			Contacts contacts = inexistentContactsList.get(i);
			if (contacts != null) {
				uidArr.add(contacts.getUid());
				List<String> pidArr = new ArrayList<String>();
				pidArr.add(contacts.getOid());
				pidArrList.add(pidArr);
			}
		}

		List<Organization> contactsList = null;
		// Up to three attempts, stopping at the first non-null result. An attempt while offline
		// makes no call. Each attempt is followed by a one-second sleep, even a successful one, so
		// success on the second try costs about two seconds. Null is returned if all three fail.
		for (int i = 0; i < 3; i++) {
			if (CheckNetWork.isNetWorkAvailable(MyApp.getContext())) {
				contactsList = LDAPControler.getInstance().syncGetNodeInfo(
						uidArr, pidArrList, false);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Sleep clears the flag when it throws, so it is set again for the caller's
				// isInterrupted check. Any result already fetched is discarded.
				Thread.currentThread().interrupt();
				return null;
			}
			if (contactsList != null) {
				break;
			}
		}

		return contactsList;
	}

	public interface Callback {
		public void onCallback(boolean isSuccess);
	}
}
