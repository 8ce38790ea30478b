/*
 * Fills a list of meeting members, one row per MeetMemberModel, showing name, number and an icon.
 * setListData hands in the list, and the adapter methods read it directly. getView reuses recycled
 * rows through an ObjectHolder stored as the view tag, so findViewById runs only when a row is
 * first inflated. Name colour depends on whether the member is the signed-in user in
 * MyApp.userInfo and on the member's moderator flag.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.galrazo.library.model.MeetMemberModel;

import java.util.List;

public class MeetHisMembersAdapter extends BaseAdapter {
	private static String TAG = MeetHisMembersAdapter.class
			.getCanonicalName();
	private List<MeetMemberModel> meetMembers;
	private Context context;
	private LayoutInflater inflater;

	public MeetHisMembersAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows nothing until setListData has
		// supplied a list.
		return meetMembers == null ? 0 : meetMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return meetMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (meetMembers.size() > 0) {
			MeetMemberModel meetMember = meetMembers.get(position);
			String meetmemberNumber = meetMember.getNumber();

			String myNumber = meetMember.getNumber() + ":"
					+ MyApp.userInfo.getSipInfo().getNumber();
			Log.w("MeetHisMembersAdapter getView", position + "|||");
			ObjectHolder holder;
			// Only a freshly inflated row looks up its child views; a recycled row already carries
			// the same holder in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.screen_meet_hismember_item, null);
				holder = new ObjectHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.screenName = (TextView) convertView
						.findViewById(R.id.screen_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);

				convertView.setTag(holder);
			} else {
				holder = (ObjectHolder) convertView.getTag();
			}

			// Missing username or number get fixed placeholder labels, so a recycled row never
			// keeps the previous member's text.
			if (meetMember != null && meetMember.getUsername() != null) {
				holder.screenName.setText(meetMember.getUsername());
			} else {
				holder.screenName.setText("陌生联系人");
			}

			if (meetMember != null && meetMember.getNumber() != null) {
				holder.number.setText(meetMember.getNumber());
			} else {
				holder.number.setText("未知号码");
			}
			// Example with the block below: a non-moderator whose memberuid equals the signed-in
			// uid stays orange, the same user with is_moderator "1" ends in the title colour, and
			// any other non-moderator ends black.
			if (meetMember.getMemberuid() != null
					&& MyApp.userInfo != null
					&& MyApp.userInfo.getUid() != null
					&& meetMember.getMemberuid().equals(MyApp.userInfo.getUid())) {
				holder.screenName.setTextColor(context.getResources()
						.getColorStateList(R.color.orange));
			} else {
				holder.screenName.setTextColor(context.getResources()
						.getColor(R.color.black_color));
			}
			// This runs after the own-user colour. Moderators ("1") get the title colour and
			// everyone else except the signed-in user gets black.
			if (meetMember.getIs_moderator().equals("1")) {
				holder.screenName.setTextColor(context.getResources()
						.getColorStateList(R.color.title_bg));
			} else if (meetMember.getMemberuid() == null
					|| MyApp.userInfo == null
					|| MyApp.userInfo.getUid() == null
					|| !meetMember.getMemberuid().equals(MyApp.userInfo.getUid())) {
				holder.screenName.setTextColor(context.getResources()
						.getColor(R.color.black_color));
			}

			if (meetMember != null) {
				// The member uid, icon path and this row's ImageView are handed to LDAPControler's
				// asyncGetUserIcon for every bound row.
				LDAPControler.getInstance().asyncGetUserIcon(
						meetMember.getMemberuid(), meetMember.getIconPath(),
						holder.icon);
			}
		} else {
			// With an empty list, a bare row layout is returned with no holder tag and no text
			// bound.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.screen_meet_hismember_item, null);
			}
		}

		return convertView;
	}

	/**
	 * Caches the three child views of one row so rebinding a recycled row skips the lookups.
	 */
	private class ObjectHolder {
		ImageView icon;
		TextView screenName;
		TextView number;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and does not refresh the view.
	 */
	public void setListData(List<MeetMemberModel> list) {
		meetMembers = list;

	}

}
