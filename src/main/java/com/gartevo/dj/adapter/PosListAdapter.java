/*
 * Acts as the base for contact list adapters bound to a GeneralContactsListView. Subclasses
 * implement the four list methods, while this class keeps the inflater, context and view, builds
 * icon tags and reports whether a user is present. checkUserIsPresence looks the uid up in the
 * shared MyApp.presenceManager and asks the PresenceMessage it finds for its state.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.model.PresenceMessage;

import java.util.HashMap;

public abstract class PosListAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Context context;
	protected GeneralContactsListView contactsListView;
	public final static String ICON_TAG_PREFIX = "USER_ICON";
	public HashMap<String, Boolean> iconRequstMap = new HashMap<String, Boolean>();

	public GeneralContactsListView getContactsListView() {
		return contactsListView;
	}

	public PosListAdapter(Context context,
			GeneralContactsListView contactsListView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.contactsListView = contactsListView;
	}

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Uses the same tag format as PosExpandableListAdapter.getIconTag, so both adapter families
	 * produce one tag for a given uid.
	 */
	public static String getIconTag(String uid) {
		String iconTag = ICON_TAG_PREFIX + uid;
		return iconTag.trim();
	}

	/**
	 * False unless the uid and presenceManager are non-null, the map holds an entry for the uid
	 * and that entry reports presence.
	 */
	protected boolean checkUserIsPresence(String uid) {
		boolean result = false;
		if (uid != null) {
			if (MyApp.presenceManager != null) {
				boolean res = MyApp.presenceManager.containsKey(uid);
				if (res) {
					PresenceMessage presence = (PresenceMessage) MyApp.presenceManager
							.get(uid);
					if (presence != null) {
						boolean isPresence = presence.checkUserIsPresence();
						if (isPresence) {
							result = true;
						}
					}
				}

			}

		}
		return result;
	}
}
