/*
 * Backs a flat list of contact search results with letter headers and a fast-scroll index. The
 * constructor maps each first letter of an entry's sort key to the first position that has it.
 * getView binds each row: it loads the phone contact's photo or a default icon, shows a letter
 * header only where the letter changes from the previous row, and colors the matched part of the
 * name or number red according to the match type. Every item is cast to ContactBeanSearchItem, and
 * getAlpha reduces any key to an uppercase letter or "#".
 */
package com.gartevo.dj.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.model.ContactBeanSearchItem;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.galrazo.library.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactsBeanSearchAdapter extends BaseAdapter implements
		SectionIndexer {

	private Context context;
	private List<SearchResultModel> data = null;
	private LayoutInflater layoutInflater = null;
	private HashMap<String, Integer> alphaIndex;
	/**
	 * The 27 index labels: "#" followed by A to Z. getSections exposes them, and
	 * getPositionForSection indexes into them by section number.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private String[] sections;

	public ContactsBeanSearchAdapter(
			List<SearchResultModel> data, Context context) {
		this.data = data;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		alphaIndex = new HashMap<String, Integer>();
		sections = new String[data.size()];
		// Only the first position of each letter is recorded, which assumes the data is already
		// ordered by sort key. sections then holds the distinct letters in sorted order.
		for (int i = 0; i < data.size(); i++) {
			String name = getAlpha(((ContactBeanSearchItem) data.get(i)).getContactBean().getSortKey());
			if (!alphaIndex.containsKey(name)) {
				alphaIndex.put(name, i);
			}
		}
		Set<String> sectionLetters = alphaIndex.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	private static class ContactsBeanHodler {
		QuickContactBadge contact_icon;
		TextView alpha;
		TextView name;
		TextView mobile_phone;
	}

	/**
	 * A null or blank key gives "#". Otherwise the first character after trimming is uppercased if
	 * it is an ASCII letter, and anything else gives "#". For example, "  zhang" gives "Z" and
	 * "3com" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr;
		if (str == null) {
			return "#";
		} else if (str.trim().length() == 0) {
			return "#";
		} else {
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				sortStr = (c + "").toUpperCase();
			} else {
				sortStr = "#";
			}
			return sortStr;
		}
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public SearchResultModel getItem(int position) {
		return data == null ? null : data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<SearchResultModel> data) {
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsBeanHodler contactsBeanHodler = null;

		if (convertView == null) {
			contactsBeanHodler = new ContactsBeanHodler();
			convertView = layoutInflater.inflate(R.layout.contact_list_item,
					null);
			contactsBeanHodler.contact_icon = (QuickContactBadge) convertView
					.findViewById(R.id.qcb);
			contactsBeanHodler.alpha = (TextView) convertView
					.findViewById(R.id.alpha);
			contactsBeanHodler.name = (TextView) convertView
					.findViewById(R.id.name);
			contactsBeanHodler.mobile_phone = (TextView) convertView
					.findViewById(R.id.number);
			convertView.setTag(contactsBeanHodler);
		} else {
			contactsBeanHodler = (ContactsBeanHodler) convertView.getTag();
		}
		ContactBeanSearchItem searchResultModel = (ContactBeanSearchItem) data.get(position);
		ContactBean contactBean = searchResultModel.getContactBean();
		String name = null;
		String number = null;
		Long photoId=null;
		if (contactBean != null) {
			name = contactBean.getDisplayName();
			number = contactBean.getPhoneNum();
			photoId=contactBean.getPhotoId();
		}

		// A photo id of 0 means the contact has no photo, so the default icon is used without
		// querying the provider.
		if (0l==(photoId)) {
			contactsBeanHodler.contact_icon.setImageResource(MyApp.defaultIconResId);
		} else {

			// The photo is read by contact id, not by photo id. The stream is closed in finally
			// even if decoding throws, and a null decode result falls back to the default icon.
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI,
					contactBean.getContactId());
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(
							context.getContentResolver(), uri);
			Bitmap contactPhoto;
			try {
				contactPhoto = BitmapFactory.decodeStream(input);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
			if (contactPhoto != null) {
				contactPhoto.setDensity(240);
    			contactsBeanHodler.contact_icon.setImageBitmap(FileUtils.getRoundedCornerBitmap(contactPhoto,2));
			} else {
				contactsBeanHodler.contact_icon.setImageResource(MyApp.defaultIconResId);
			}
		}
		String currentStr = getAlpha(contactBean.getSortKey());
		// Row 0 is compared with " ", which getAlpha never returns, so the first row always shows
		// its header.
		String previewStr = (position - 1) >= 0 ? getAlpha(((ContactBeanSearchItem) data.get(
				position - 1)).getContactBean().getSortKey()) : " ";
		if (!previewStr.equals(currentStr)) {
			contactsBeanHodler.alpha.setVisibility(View.VISIBLE);
			contactsBeanHodler.alpha.setText(currentStr);
		} else {
			contactsBeanHodler.alpha.setVisibility(View.GONE);
		}

		// Match types: 4 colors a span of the name starting at startIndex; 7 colors the first
		// matchLength characters of the name; 8 colors a span of the raw number; 9 colors a span
		// of the number after PhoneUtils.getRegularNumber. Any other code sets neither text view.
		switch (searchResultModel.getMatchType()) {
		case 4:
			{
				SpannableString chName = new SpannableString(name);
				chName.setSpan(new ForegroundColorSpan(Color.RED),
						searchResultModel.getStartIndex(),
						searchResultModel.getStartIndex()
								+ searchResultModel.getMatchLength(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				contactsBeanHodler.name.setText(chName);
				contactsBeanHodler.mobile_phone.setText(number);
			}
			break;
		case 7:
			{
			SpannableString sName = new SpannableString(name);
			sName.setSpan(new ForegroundColorSpan(Color.RED), 0,
					searchResultModel.getMatchLength(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			contactsBeanHodler.name.setText(sName);
			contactsBeanHodler.mobile_phone.setText(number);
			}
			break;
		case 8:
		{
			SpannableString sNumber = new SpannableString(number);
			sNumber.setSpan(new ForegroundColorSpan(Color.RED), searchResultModel
					.getStartIndex(), searchResultModel.getStartIndex()
					+ searchResultModel.getMatchLength(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			contactsBeanHodler.name.setText(name);
			contactsBeanHodler.mobile_phone.setText(sNumber);
		}
			break;
		case 9:
			{
			SpannableString sNumber_regular = new SpannableString(PhoneUtils
					.getRegularNumber(number));
			sNumber_regular.setSpan(new ForegroundColorSpan(Color.RED),
					searchResultModel.getStartIndex(), searchResultModel
							.getStartIndex()
							+ searchResultModel.getMatchLength(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			contactsBeanHodler.name.setText(name);
			contactsBeanHodler.mobile_phone.setText(sNumber_regular);
			}
			break;
		default:
			break;
		}

		return convertView;

	}

	/**
	 * Letters are matched by the pinyin initial here, while the row headers use the sort key. The
	 * scan tries up to section + 1 letters against every item, so it costs at most 27 × getCount()
	 * comparisons. For example, for section 3 ('C') with no C items, the first B item is returned.
	 */
	public int getPositionForSection(int section) {
		// If there is no item for current section, previous section will be
		// selected
		for (int i = section; i >= 0; i--) {


			for (int j = 0; j < getCount(); j++) {

				if (TextUtils.equals(getAlpha(((ContactBeanSearchItem) this.getItem(j)).getContactBean().getPinyinInitial()),
						String.valueOf(mSections.charAt(i)))) {

					return j;

				}

			}

		}

		return 0;

	}

	public int getSectionForPosition(int position) {

		return 0;

	}

	/**
	 * A new 27-element array is built on each call from mSections, regardless of which letters
	 * actually occur in the data.
	 */
	public Object[] getSections() {

		String[] sections = new String[mSections.length()];

		for (int i = 0; i < mSections.length(); i++)

			sections[i] = String.valueOf(mSections.charAt(i));

		return sections;

	}

}
