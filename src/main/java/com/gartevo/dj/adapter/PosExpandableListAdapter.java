/*
 * Acts as the common base for expandable adapters that show organisations, leaving every group and
 * child method to subclasses. It holds the inflater, context, organisation list, a contact count
 * and the GeneralGroupListView it feeds. calculateOrgPresenceNum reads the shared
 * MyApp.presenceManager, keyed by organisation id, and adds up presence sums over an organisation
 * and its nested sub-organisations. getIconTag builds a view tag from a user id.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.view.GeneralGroupListView;
import com.galrazo.library.model.Organization;
import com.galrazo.library.model.PresenceStatistics;

import java.util.HashMap;
import java.util.List;

public abstract class PosExpandableListAdapter extends BaseExpandableListAdapter {
	protected LayoutInflater inflater;
	protected Context context;
	/**
	 * Replaced wholesale, by reference, through updateDataSet; it is null until then.
	 */
	protected List<Organization> orgData;
	protected int contactsCount = 0;
	protected GeneralGroupListView groupListView;
	public final static String ICON_TAG_PREFIX = "USER_ICON";
	public HashMap<String, Boolean> iconRequstMap = new HashMap<String, Boolean>();

	public GeneralGroupListView getGroupListView() {
		return groupListView;
	}

	public PosExpandableListAdapter(Context context,
			GeneralGroupListView groupListView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groupListView = groupListView;
	}

	@Override
	public boolean hasStableIds() {
		// Tells the expandable list view that group and child ids may change when the data
		// changes.
		return false;
	}

	public void updateDataSet(List<Organization> orgData) {
		this.orgData = orgData;
	}

	/**
	 * updateContactCount and setContactsCount write the same field, and neither triggers a redraw.
	 */
	public void updateContactCount(int count) {
		this.contactsCount = count;
	}

	public int getContactsCount() {
		return contactsCount;
	}

	public void setContactsCount(int contactsCount) {
		this.contactsCount = contactsCount;
	}

	/**
	 * Returns the organisation's own presence sum plus, recursively, that of each non-null child
	 * with a non-null oid; a child skipped for a null oid drops its whole subtree. Example: own
	 * sum 3 and two leaf children with sums 2 and 1 gives 6. A null org, a missing presenceManager
	 * or no entry for the oid contributes 0.
	 */
	protected int calculateOrgPresenceNum(Organization org) {
		int result = 0;
		if (org != null) {
			String oid = org.getOid();
			if (MyApp.presenceManager != null) {
				boolean res = MyApp.presenceManager.containsKey(oid);
				if (res) {
					PresenceStatistics presenceStat = MyApp.presenceManager
							.get(oid);
					if (presenceStat != null) {
						result += presenceStat.getSum();
					}
				}
			}

			List<Organization> itemOrgs = org.getItemOrgs();
			if (itemOrgs != null) {
				for (Organization itemOrg : itemOrgs) {
					if (itemOrg != null) {
						if (itemOrg.getOid() != null) {
							result += (calculateOrgPresenceNum(itemOrg));
						}
					}
				}

				return result;
			}

		}
		return result;
	}

	/**
	 * Subclasses supply every group and child accessor and view.
	 */
	@Override
	public abstract Object getChild(int groupPosition, int childPosition);

	@Override
	public abstract long getChildId(int groupPosition, int childPosition);

	@Override
	public abstract View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);

	@Override
	public abstract int getChildrenCount(int groupPosition);

	@Override
	public abstract Object getGroup(int groupPosition);

	@Override
	public abstract int getGroupCount();

	@Override
	public abstract long getGroupId(int groupPosition);

	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	@Override
	public abstract boolean isChildSelectable(int groupPosition,
			int childPosition);

	/**
	 * The prefix has no whitespace, so trim only strips spaces around the uid, e.g. uid "42 "
	 * gives "USER_ICON42".
	 */
	public static String getIconTag(String uid) {
		String iconTag = ICON_TAG_PREFIX + uid;
		return iconTag.trim();
	}
}
