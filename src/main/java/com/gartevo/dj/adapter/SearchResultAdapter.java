package com.gartevo.dj.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.model.ContactBeanSearchItem;
import com.gartevo.dj.model.ContactSearchItem;
import com.gartevo.dj.model.GroupSearchItem;
import com.gartevo.dj.model.OrganizationSearchItem;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.model.SearchType;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.SyncImageLoader;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Adapter for search result rows with three row layouts: M_ITEM (a row that starts a new result
 * category, with a category header in global mode), N_ITEM (a row continuing the category above
 * it) and U_ITEM (an unknown-number row).
 */
public class SearchResultAdapter extends PosListAdapter {

	private ArrayList<SearchResultModel> data;
	private LayoutInflater inflater;

	private int M_ITEM = 0;
	private int N_ITEM = 1;
	private int U_ITEM = 2;
	private boolean global;
	private boolean picker;

	public SearchResultAdapter(Context context,
			GeneralContactsListView listView,
			ArrayList<SearchResultModel> data, boolean global, boolean picker) {
		super(context, listView);
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.global = global;
		this.picker = picker;

	}

	public ArrayList<SearchResultModel> getData() {
		return data;
	}

	public void setData(ArrayList<SearchResultModel> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A null item returns a null view, so data must not hold null entries.
		SearchResultModel item = data.get(position);
		if (item != null) {
			int type = item.getMatchType();
			int viewType = getItemViewType(position);
			ViewHolder holder = null;
			UnknownHolder uHolder = null;
			// The view type and the match type agree, because U_ITEM is returned exactly when the
			// match type is 0. So case 0 always gets a UnknownHolder and every other case gets a
			// ViewHolder.
			if (convertView == null) {

				if (viewType == U_ITEM) {
					uHolder = new UnknownHolder();
					convertView = findUnknownView(uHolder, viewType);
				} else {
					holder = new ViewHolder();
					convertView = findView(holder, viewType, type);
				}
			} else {
				if (viewType == U_ITEM)
					uHolder = (UnknownHolder) convertView.getTag();
				else {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			// Match types 4-9 are local phone contacts, 10-16 are directory contacts, 2 is a group
			// and 3 is an organization. Any other type binds nothing, so a recycled row keeps its
			// previous content.
			switch (type) {
			case 0:
				setUknownView(item, uHolder);
				break;

			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				setLContactView(item, holder, type);
				break;

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				setContactView(item, holder, type);
				break;

			case 2:
				setGContactView(item, holder, type);
				break;
			case 3:
				setOContactView(item, holder, type);
				break;
			}

			view = convertView;
		}
		return view;
	}

	private View findView(ViewHolder holder, int viewType, int matchType) {
		View convertView = inflater.inflate(R.layout.search_contacts_item, null);
		holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
		holder.name = (TextView) convertView.findViewById(R.id.contact_name);
		holder.num = (TextView) convertView.findViewById(R.id.contact_phone_num);
		holder.type = (TextView) convertView.findViewById(R.id.num_type);
		holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		holder.circleIcon = (CircleView) convertView.findViewById(R.id.circleViewIcon);
		// The toggle only shows selection state; it never takes clicks itself.
		holder.toggleButton.setClickable(false);
		if (global && viewType == M_ITEM) {
			convertView = getViewWithMt(convertView, holder);
		}
		// The tag goes on the returned view, which is the header wrapper for M_ITEM rows, so
		// getTag on a recycled view finds the holder. holder.mt is set only in that case, so setMt
		// does nothing for other rows.
		convertView.setTag(holder);
		return convertView;
	}

	private View findUnknownView(UnknownHolder holder, int viewType) {
		View convertView = inflater.inflate(R.layout.search_number_item, null);
		holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
		holder.num = (TextView) convertView.findViewById(R.id.contact_name);
		convertView.setTag(holder);
		return convertView;
	}

	private void setContactView(SearchResultModel searchModel, ViewHolder holder, int matchType) {
		Contacts contact = ((ContactSearchItem) searchModel).getContact();
		if (holder == null || contact == null) {
			return;
		}

		setMt(holder, matchType);
		// The row may be recycled from a local-contact row, so both icon views are reset
		// explicitly. The default icon stays until setIcon finds a cached bitmap.
		holder.circleIcon.setVisibility(View.INVISIBLE);
		holder.userIcon.setVisibility(View.VISIBLE);

		holder.userIcon.setImageResource(R.drawable.icon_male40);
		String name = contact.getName();
		String iconPath = contact.getIconPath();
		contact.getCentrexShortNum();
		String mobile = contact.getMobileNum();
		contact.getShortNum();
		String uid = contact.getUid();

		if (picker) {
			holder.toggleButton.setVisibility(View.VISIBLE);
			holder.toggleButton.setEnabled(true);
			holder.toggleButton.setChecked(false);
			// Casting context to PickerActivity requires that picker mode is only used from that
			// activity. Yourself and already-present members show as checked and locked; others
			// mirror the current selection.
			if (((PickerActivity) context).checkIsMyself(uid) || ((PickerActivity) context).checkIsExisted(uid)) {
				Log.v("debugTheResult", name);
				holder.toggleButton.setEnabled(false);
				holder.toggleButton.setChecked(true);
			} else {
				if (((PickerActivity) context).checkIsSelected(uid)) {
					holder.toggleButton.setChecked(true);
				} else {
					holder.toggleButton.setChecked(false);
				}
			}
		}

		holder.userIcon.setTag(getIconTag(uid));
		setIcon(holder, iconPath, uid);

		holder.name.setText(name);
		holder.type.setText(MyApp.getStringResources(R.string.mobile_phone));
		holder.num.setText(mobile);
		if (name == null || TextUtils.isEmpty(name) || name.equals("null")) {

		} else {
			// Only name-based matches (13, 15, 16) highlight the name, and only 11 highlights the
			// number. The span is applied to the normalized number, so the model's indices must
			// refer to that form.
			if (matchType == 13 || matchType == 16 || matchType == 15) {
				SpannableString s = new SpannableString(name);
				getSpanableString(s, searchModel);
				holder.name.setText(s);
			} else {
				holder.name.setText(name);
			}
		}
		if (matchType == 11) {
			if (mobile == null || TextUtils.isEmpty(mobile) || mobile.equals("null")) {

			} else {
				SpannableString s = new SpannableString(PhoneUtils.getRegularNumber(mobile));
				getSpanableString(s, searchModel);
				holder.num.setText(s);
			}
			holder.type.setText(MyApp.getStringResources(R.string.mobile_phone));
		}

	}

	private void setLContactView(SearchResultModel model, ViewHolder holder, int matchType) {
		ContactBean contactBean = ((ContactBeanSearchItem) model).getContactBean();
		if (contactBean == null || holder == null)
			return;
		setMt(holder, matchType);
		CircleView circleView = holder.circleIcon;
		holder.userIcon.setVisibility(View.INVISIBLE);
		holder.circleIcon.setVisibility(View.VISIBLE);
		String name = contactBean.getDisplayName();
		String num = contactBean.getPhoneNum();

		// The selection key is the contact id and the number, e.g. id 12 with number 5550100 gives
		// "12_5550100". One person with two numbers therefore yields two independent selections.
		String uid = contactBean.getContactId() + "_" + contactBean.getPhoneNum();
		holder.name.setText(name);
		holder.num.setText(num);
		holder.type.setText("本地手机");
		CommonUtils.generateCircleView(name, uid, context, circleView);

		if (picker) {
			holder.toggleButton.setVisibility(View.VISIBLE);
			holder.toggleButton.setEnabled(true);
			holder.toggleButton.setChecked(false);
			if (((PickerActivity) context).checkIsMyself(uid) || ((PickerActivity) context).checkIsExisted(uid)) {
				holder.toggleButton.setEnabled(false);
				holder.toggleButton.setChecked(true);
			} else {
				if (((PickerActivity) context).checkIsSelected(uid)) {
					holder.toggleButton.setChecked(true);
				} else {
					holder.toggleButton.setChecked(false);
				}
			}
		}
		if (name == null || TextUtils.isEmpty(name) || name.equals("null")) {

		} else {
			// Name matches are 4, 6 and 7. Number matches are 8 (highlighted on the raw number)
			// and 9 (highlighted on the normalized number).
			if (matchType == 4 || matchType == 7 || matchType == 6) {
				holder.type.setText("本地手机");
				SpannableString s = new SpannableString(name);
				getSpanableString(s, model);
				holder.name.setText(s);
			} else {
				holder.name.setText(name);
			}
		}

		if (num == null || TextUtils.isEmpty(num) || num.equals("null")) {

		} else {
			if (matchType == 8) {
				holder.type.setText("本地手机");
				SpannableString s = new SpannableString(num);
				getSpanableString(s, model);
				holder.num.setText(s);
			} else if (matchType == 9) {
				holder.type.setText("本地手机");
				SpannableString s = new SpannableString(PhoneUtils.getRegularNumber(num));
				getSpanableString(s, model);
				holder.num.setText(s);
			} else {
				holder.num.setText(num);
			}

		}
	}

	/**
	 * The matched name is written into holder.num, which is bound to the contact_name view of
	 * search_number_item.
	 */
	private void setUknownView(SearchResultModel model, UnknownHolder holder) {
		Contacts contact = ((ContactSearchItem) model).getContact();
		if (contact == null || holder == null)
			return;
		String name = null;
		holder.userIcon.setImageResource(MyApp.defaultIconResId);

		if (contact != null) {
			name = contact.getName();
		}

		if (name == null || TextUtils.isEmpty(name) || name.equals("null")) {

		} else {
			SpannableString sName = new SpannableString(name);
			getSpanableString(sName, model);
			holder.num.setText(sName);
		}

	}

	private void setGContactView(SearchResultModel model, ViewHolder holder, int matchType) {
		if(model == null || holder == null) {
			return;
		}
		Group group = ((GroupSearchItem) model).getGroup();
		if (group != null) {
			setMt(holder, matchType);
			holder.circleIcon.setVisibility(View.INVISIBLE);
			holder.userIcon.setVisibility(View.VISIBLE);
			holder.userIcon.setImageResource(R.drawable.default_group_icon);
			setIcon(holder, group.getIconPath(), group.getId());
			holder.name.setText(group.getName());
			holder.type.setText("群组");
			holder.num.setText(group.getDescription());
			if (!TextUtils.isEmpty(group.getName())) {
				SpannableString sname = new SpannableString(group.getName());
				getSpanableString(sname, model);
				holder.name.setText(sname);
			}
		}
	}

	private void setOContactView(SearchResultModel model, ViewHolder holder, int matchType) {
		if(model == null || holder == null)
			return;
		Organization org = ((OrganizationSearchItem) model).getOrganization();
		if (org != null) {
			setMt(holder, matchType);
			holder.circleIcon.setVisibility(View.INVISIBLE);
			holder.userIcon.setVisibility(View.VISIBLE);
			holder.userIcon.setImageResource(R.drawable.icon_o_contacts);
			holder.name.setText(org.getName());
			holder.type.setText("部门");
			if (!TextUtils.isEmpty(org.getName())) {
				SpannableString sname = new SpannableString(org.getName());
				getSpanableString(sname, model);
				holder.name.setText(sname);
			}
		}
	}

	private void setIcon(final ViewHolder holder, String iconPath, final String uid) {
		if (holder == null || iconPath == null || uid == null || TextUtils.isEmpty(iconPath))
			return;

		try {
			String fileName = FileUtils.getFileNameByUrl(iconPath);
			Bitmap bitmap = SyncImageLoader.getInstance().loadImgFromCache(fileName);
			if (bitmap == null) {
				// A request is sent at most once per uid while its flag is true; this method never
				// clears the flag. The loaded icon arrives through the list view's handler, not
				// through this holder.
				if (!iconRequstMap.containsKey(uid) || (iconRequstMap.containsKey(uid) && !iconRequstMap.get(uid))) {
					iconRequstMap.put(uid, true);
					LDAPControler.getInstance().asyncGetUserIconFromSDOrNet(uid, iconPath, fileName,
							getContactsListView().getShowIconHandler());
				}
			} else {
				holder.userIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2.0F));
			}
		} catch (BaseException e) {
			e.printStackTrace();
		}

	}

	private void setLocalIcon(ViewHolder holder, String uid) {
		if (holder == null || uid == null)
			return;
		// uid must be a numeric contact id, otherwise Long.parseLong throws NumberFormatException.
		Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(uid));
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				contactPhotoUri);
		Bitmap contactPhoto = BitmapFactory.decodeStream(input);
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (contactPhoto != null) {
			// 240 equals DisplayMetrics.DENSITY_HIGH.
			contactPhoto.setDensity(240);
			holder.userIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(contactPhoto, 2.0F));
		}
	}

	/**
	 * Colors the range [start, start + length) of s, e.g. start 2 and length 3 color characters
	 * 2-4. The range must lie within s, or setSpan throws.
	 */
	private void getSpanableString(SpannableString s, SearchResultModel searchModel) {
		int matchStart = searchModel.getStartIndex();
		int matchLength = searchModel.getMatchLength();
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#2ba0fb")), matchStart, matchStart + matchLength,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	private class ViewHolder {
		ImageView userIcon;
		TextView name;
		TextView num;
		TextView type;
		TextView mt;
		ToggleButton toggleButton;
		CircleView circleIcon;
	}

	private class UnknownHolder {
		ImageView userIcon;
		TextView num;
	}

	public int getMatchType(int position) {
		return data.get(position).getMatchType();
	}

	/**
	 * A row gets a header when its category (SearchType.getMatchType) differs from the row above,
	 * or when it is the first row. Categories [0, 0, 1] give M, N, M. A category only gets a
	 * single header if data is grouped by category.
	 */
	@Override
	public int getItemViewType(int position) {

		if (data.get(position).getMatchType() == 0) {
			return U_ITEM;
		} else {
			if (position == 0) {
				return M_ITEM;
			} else {
				int tempType0 = SearchType.getMatchType(data.get(position).getMatchType());
				int tempType1 = SearchType.getMatchType(data.get(position - 1).getMatchType());
				return tempType0 != tempType1 ? M_ITEM : N_ITEM;
			}
		}
	}

	/**
	 * Must stay 3 to cover the values 0-2 of M_ITEM, N_ITEM and U_ITEM.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	private View getViewWithMt(View convertView, ViewHolder holder) {
		View view = inflater.inflate(R.layout.search_mt_item, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.search_mt_layout);
		holder.mt = (TextView) view.findViewById(R.id.search_mt);
		// Returns the inflated root, with the row appended to the inner layout below the header
		// text.
		linearLayout.addView(convertView);
		return view;
	}

	private void setMt(ViewHolder holder, int matchType) {
		if (holder.mt != null)
			switch (SearchType.getMatchType(matchType)) {
			case 0:
				holder.mt.setText("单位通讯录");
				break;
			case 1:
				holder.mt.setText("手机通讯录");
				break;
			case 2:
				holder.mt.setText("未知联系人");
				break;
			case 3:
				holder.mt.setText("群组");
				break;
			case 4:
				holder.mt.setText("部门");
				break;

			}
	}
}
