package com.gartevo.dj.adapter;

import java.util.ArrayList;
import java.util.List;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.ContactBean;

/**
 * Phone contacts for the meeting member picker: name, number and a toggle showing whether the
 * contact is picked (locked when already in the meeting). A contact's id in the picker is the uid
 * CommonUtils.contactBeanToContacts gives it. Sections are the first letters of the sort keys
 * ("#" for anything else), for the list's fast scroll.
 */
public class PhoneMemberPickerAdapter extends BaseAdapter implements SectionIndexer {
	private PickerActivity context;
	private List<ContactBean> data;
	private LayoutInflater inflater;
	private String[] sections;
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public PhoneMemberPickerAdapter(PickerActivity context, List<ContactBean> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String letter = getAlpha(data.get(i).getSortKey());
			if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
				letters.add(letter);
				sectionPositions.add(i);
			}
		}
		sections = letters.toArray(new String[letters.size()]);
	}

	private static String getAlpha(String sortKey) {
		if (sortKey != null && sortKey.trim().length() > 0) {
			char c = Character.toUpperCase(sortKey.trim().charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.picker_enterprise_person_list_item, null);
			holder = new Holder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.screenName = (TextView) convertView.findViewById(R.id.screen_name);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ContactBean contactBean = data.get(position);
		String uid = CommonUtils.contactBeanToContacts(contactBean).getUid();
		holder.userIcon.setImageResource(MyApp.defaultIconResId);
		holder.screenName.setText(contactBean.getDisplayName());
		holder.text.setText(contactBean.getPhoneNum());
		// The toggle only shows the state; the row click picks.
		holder.toggleButton.setClickable(false);
		holder.toggleButton.setFocusable(false);
		boolean selected = context.checkIsSelected(uid);
		holder.toggleButton.setChecked(selected);
		holder.toggleButton.setEnabled(!(selected && (context.checkIsExisted(uid) || context.checkIsMeeting(uid))));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionPositions.isEmpty()) {
			return 0;
		}
		section = Math.max(0, Math.min(section, sectionPositions.size() - 1));
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (sectionPositions.get(i) <= position) {
				section = i;
			}
		}
		return section;
	}

	private static class Holder {
		ImageView userIcon;
		TextView screenName;
		TextView text;
		ToggleButton toggleButton;
	}
}
