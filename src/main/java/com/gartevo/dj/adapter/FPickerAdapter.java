/*
 * Binds a list of organization entries to picker rows, each showing a contact's name, signature,
 * online state, avatar and a toggle that mirrors the hosting PickerActivity's selection. getView
 * inflates or recycles a row and keeps its child views in an FHolder tag. updateContactItemView
 * then fills the row by asking the activity whether the uid is the current user, selected, already
 * existing or in a meeting. Avatars come from the SyncImageLoader memory cache when present.
 * Otherwise one asynchronous LDAPControler fetch per uid is started, gated by the inherited
 * iconRequstMap, and its result goes to the list view's icon handler.
 */
package com.gartevo.dj.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.SyncImageLoader;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.FileUtils;

import java.util.List;

public class FPickerAdapter extends PosListAdapter {

	private List<Organization> data = null;
	private LayoutInflater inflater = null;
	private PickerActivity context;

	public FPickerAdapter(List<Organization> data,
			Context context,GeneralContactsListView contactsListView) {
		super(context, contactsListView);
		this.data = data;
		// The cast makes a PickerActivity context a precondition, because the selection checks are
		// activity methods; any other Context throws ClassCastException here.
		this.context = (PickerActivity) context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<Organization> list) {
		this.data = list;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		if (data == null) {
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (data == null || data.isEmpty()) {
			return null;
		}

		Organization org = data.get(position);
		if (org != null) {
			Contacts con = (Contacts) org;
			FHolder fHolder = null;
			// A new row is inflated and its children looked up once; recycled rows reuse the
			// FHolder in their tag, so findViewById is not repeated while scrolling.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.picker_enterprise_person_list_item, null);
				fHolder = new FHolder();
				fHolder.userIcon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				fHolder.userIconTransLayer = (ImageView) convertView.findViewById(R.id.usericon_trans_layer);
				fHolder.screenName = (TextView) convertView
						.findViewById(R.id.screen_name);
				fHolder.text = (TextView) convertView.findViewById(R.id.text);
				fHolder.presence = (TextView) convertView.findViewById(R.id.presence);
				fHolder.toggleButton = (ToggleButton) convertView
						.findViewById(R.id.toggle_button);
				convertView.setTag(fHolder);
			} else {
				fHolder = (FHolder) convertView.getTag();
			}
			// Every field is rewritten on each bind, since a recycled row still carries the
			// previous contact's text, toggle state and icon.
			updateContactItemView(con, fHolder);
		}
		return convertView;
	}

	private void updateContactItemView(Contacts contacts, FHolder FHolder) {

		if (contacts != null) {
			String uid = contacts.getUid();
			FHolder.screenName.setText(contacts.getName());
			// The toggle takes no taps itself; it only shows the state computed below.
			FHolder.toggleButton.setClickable(false);
			// uid-->人员UID，用于校对View的复用问题
			FHolder.toggleButton.setTag(uid);
			// 判断是否是自己
			if (context.checkIsMyself(uid)) {
			    FHolder.toggleButton.setChecked(true);
				FHolder.toggleButton.setEnabled(false);
			} else if (context.checkIsSelected(uid)) {
			    FHolder.toggleButton.setChecked(true);
				// A selected contact stays locked when checkIsExisted or checkIsMeeting reports
				// it, so it cannot be deselected here; other selected contacts stay enabled.
				if (context.checkIsExisted(uid) || context.checkIsMeeting(uid)) {
				    FHolder.toggleButton.setEnabled(false);
				} else {
				    FHolder.toggleButton.setEnabled(true);
				}
			}
			// 用户未被选中
			else {
			    FHolder.toggleButton.setEnabled(true);
			    FHolder.toggleButton.setChecked(false);
			}

			FHolder.text.setText(contacts.getSign());

			Log.d("Contact's icon", contacts.getUid() + "IconPath = "
					+ contacts.getIconPath());
			// 如果图片已经被下载，直接从内存中取，否则从网络或者本地读取
			FHolder.userIcon.setTag(PosExpandableListAdapter
					.getIconTag(uid));
			// The default bitmap is set first so a recycled row never shows the previous contact's
			// avatar while this one is missing or loading.
			FHolder.userIcon.setImageBitmap(MyApp.defaultOnlineBitmap);
			if (contacts.getIconPath() != null) {
				String iconUrl = contacts.getIconPath();
				try {
					String fileName = FileUtils.getFileNameByUrl(iconUrl);

					Bitmap bitmap = SyncImageLoader.getInstance()
							.loadImgFromCache(fileName);
					if (bitmap == null) {
						// A request is issued only when no true mark exists for this uid, and the
						// mark is set before the call, so repeated binds of the same uncached row
						// do not start duplicate fetches.
						if (!iconRequstMap.containsKey(uid)
								|| (iconRequstMap.containsKey(uid) && !iconRequstMap
										.get(uid))) {
							iconRequstMap.put(uid, true);
							LDAPControler.getInstance()
									.asyncGetUserIconFromSDOrNet(
											uid,
											iconUrl,
											fileName,
											getContactsListView()
													.getShowIconHandler());
						}
					} else {
						FHolder.userIcon
								.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2));
					}

				} catch (BaseException e) {
					// A BaseException while resolving or loading the icon leaves the default
					// avatar in place.
					e.printStackTrace();
				}

			}
			
			// Online rows show the avatar at full opacity and offline rows at 0.3; colour and the
			// hidden overlay are the same in both branches, only the presence word differs.
			if (checkUserIsPresence(contacts.getUid())) {
				Resources res = context.getResources();
				FHolder.presence.setText(res.getString(R.string.presence, res.getString(R.string.on_line)));
				FHolder.presence.setTextColor(res.getColor(R.color.typeface_color12));
				FHolder.userIconTransLayer.setVisibility(View.GONE);
				FHolder.userIcon.setAlpha(1f);
				
			} else {
				Resources res = context.getResources();
				FHolder.presence.setText(res.getString(R.string.presence, res.getString(R.string.off_line)));
				FHolder.presence.setTextColor(res.getColor(R.color.typeface_color12));
				FHolder.userIcon.setAlpha(0.3f);
				FHolder.userIconTransLayer.setVisibility(View.GONE);
			}
			
		}

	}

	private class FHolder {
		ImageView userIcon;
		ImageView userIconTransLayer;
		TextView screenName;
		TextView text;
		TextView presence;
		ToggleButton toggleButton;
	}

}
