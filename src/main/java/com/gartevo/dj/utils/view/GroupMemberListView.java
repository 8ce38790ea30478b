/*
 * Contact list view that adds nothing to GeneralContactsListView beyond a context-only
 * constructor.
 */
package com.gartevo.dj.utils.view;

import android.content.Context;

public class GroupMemberListView extends GeneralContactsListView {

	public GroupMemberListView(Context context) {
		super(context);
	}
}
