/*
 * Adds group and child listeners to the expandable list inherited from GeneralGroupListView.
 * Expanding or collapsing a group of type 1 that has contacts adds or removes its Organization in
 * ContactsUpdateManager's visible set. A click on a type 0 group posts a collapse plus
 * updateDataAndUI for that organization. Clicks on type 2 or 3 groups, and on any child, open
 * ScreenContactDetail with the clicked object as the CONTACT extra.
 */
package com.gartevo.dj.utils.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.ldap.ContactsUpdateManager;
import com.galrazo.library.model.Organization;

import java.io.Serializable;

public class ContactGroupListView extends GeneralGroupListView {
	private static final String TAG = ContactGroupListView.class
			.getCanonicalName();
	private Handler updateHandler = new Handler();

	public ContactGroupListView(Context context) {
		super(context);
	}

	public ContactGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactGroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * 初始化列表监听事件
	 */
	protected void initListener() {

		// The base listeners are set first; each setOn...Listener call below replaces any listener
		// the base class registered for the same event.
		super.initListener();

		groupList
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						// The size check keeps orgData.get inside bounds when the adapter reports
						// more groups than orgData holds.
						if (adapter.getGroupType(groupPosition) == 1
								&& orgData != null
								&& orgData.size() > groupPosition) {

							// 过滤无联系人的分组
							Organization currentOrg = orgData.get(groupPosition);
							// Expand uses the same empty-group filter, so add and remove calls
							// stay paired for each organization.
							if (currentOrg == null || currentOrg.getContactsList() == null
									|| currentOrg.getContactsList().size() <= 0) {
								return;
							}

							ContactsUpdateManager contactsUpdateManager = ContactsUpdateManager
									.getInstance();
							contactsUpdateManager.removeVisibleOrg(orgData
									.get(groupPosition));
						}

					}
				});

		groupList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

						if (adapter.getGroupType(groupPosition) == 1
								&& orgData != null
								&& orgData.size() > groupPosition) {

							// 过滤无联系人的分组
							Organization currentOrg = orgData.get(groupPosition);
							if (currentOrg == null || currentOrg.getContactsList() == null
									|| currentOrg.getContactsList().size() <= 0) {
								return;
							}

							ContactsUpdateManager contactsUpdateManager = ContactsUpdateManager
									.getInstance();
							contactsUpdateManager.addVisibleOrg(orgData
									.get(groupPosition));
						}
					}
				});

		groupList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, final int groupPosition, long id) {
						int type = adapter.getGroupType(groupPosition);
						if (type == 0) {
							if (updateHandler == null) {
								updateHandler = new Handler();
							}

							// The runnable runs on a later pass of the handler's looper, after
							// this callback returns and the list has applied its own toggle, so
							// the collapse happens last.
							updateHandler.post(new Runnable() {

								@Override
								public void run() {
									groupList.collapseGroup(groupPosition);
									updateDataAndUI(orgData
											.get(groupPosition));
								}
							});

						} else if (type == 2
								|| type == 3) {
							Intent intent = new Intent(context,
									ScreenContactDetail.class);
							intent.putExtra(
									FragmentContactDetail.CONTACT,
									orgData.get(groupPosition));
							context.startActivity(intent);
						}
						// Returning false lets ExpandableListView do its own expand or collapse
						// for every group type.
						return false;
					}
				});

		groupList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						Intent intent = new Intent(context,
								ScreenContactDetail.class);
						// The child object is cast to Serializable; a child class that does not
						// implement it fails here with ClassCastException.
						intent.putExtra(
								FragmentContactDetail.CONTACT,
								(Serializable) orgData.get(
										groupPosition).getContactsList()
										.get(childPosition));

						context.startActivity(intent);
						return false;
					}
				});
	}
}
