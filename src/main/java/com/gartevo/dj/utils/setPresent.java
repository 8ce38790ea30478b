/*
 * Answers presence queries against the shared MyApp.presenceManager map keyed by user id. Both
 * checks run through the same guards (null uid, missing map, absent key, null entry) and return
 * false at the first one that fails. Otherwise they report the stored PresenceMessage's overall
 * flag or its PC flag.
 */
package com.gartevo.dj.utils;

import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.PresenceMessage;

public class setPresent {

	/**
	 * 查询用户是否在线
	 * 
	 * @return
	 */
	public static boolean checkUserIsPresence(String uid) {
		if (uid != null) {
			if (MyApp.presenceManager != null) {
				if (MyApp.presenceManager.containsKey(uid)) {
					// The map entry is cast to PresenceMessage, so an entry of any other type
					// would throw ClassCastException here.
					PresenceMessage presence = (PresenceMessage) MyApp.presenceManager.get(uid);
					if (presence != null) {
						if (presence.checkUserIsPresence()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 查询用户的pc是否在线
	 * 
	 * @param uid
	 * @return
	 */

	public static boolean checkUserPCIsPresence(String uid) {
		if (uid != null) {
			if (MyApp.presenceManager != null) {
				if (MyApp.presenceManager.containsKey(uid)) {
					PresenceMessage presence = (PresenceMessage) MyApp.presenceManager.get(uid);
					if (presence != null) {
						// Only the PC presence flag counts here, so a user present on another
						// client still gives false.
						if (presence.chackPcIsPresence()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
