package com.gartevo.dj.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galrazo.library.model.Contacts;

/**
 * A contact of the phone's own address book (GetLocalContacts reads them). It is a Contacts so
 * that it travels through the same lists, extras and call-log code as an enterprise contact, but
 * its data stays in its own fields: contact id, display name, one phone number, sort key, lookup
 * key, photo id and the pinyin of the name. numNamePyInitial (T9 digits of the initials) is the
 * one inherited from Contacts.
 */
public class ContactBean extends Contacts {
	private static final long serialVersionUID = 1L;

	private int contactId;
	private String displayName;
	private String phoneNum;
	private String sortKey;
	private String lookUpKey;
	private Long photoId;
	private String pinyin;
	private String pinyinInitial;
	/** pinyin of each character of the name, in order */
	private String[] pinyinSplit;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getLookUpKey() {
		return lookUpKey;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyinInitial() {
		return pinyinInitial;
	}

	public void setPinyinInitial(String pinyinInitial) {
		this.pinyinInitial = pinyinInitial;
	}

	public void setPinyinSplit(String[] pinyinSplit) {
		this.pinyinSplit = pinyinSplit;
	}

	/**
	 * True when text, read against the full pinyin, starts at the start of one character's
	 * pinyin, e.g. "zhangs" or "san" for zhang|san but not "angs". Without split pinyin any text
	 * passes (the caller has already checked that the full pinyin contains it).
	 */
	public boolean matchPinyinSplit(String text) {
		if (pinyinSplit == null || pinyinSplit.length == 0) {
			return true;
		}
		if (text == null) {
			return false;
		}
		text = text.toLowerCase();
		for (int i = 0; i < pinyinSplit.length; i++) {
			StringBuilder rest = new StringBuilder();
			for (int k = i; k < pinyinSplit.length && rest.length() < text.length(); k++) {
				if (pinyinSplit[k] != null) {
					rest.append(pinyinSplit[k].toLowerCase());
				}
			}
			if (rest.toString().startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The contact as the light-app bridge hands it out: the same shape a page sends in
	 * "contactInfo" (firstName, lastName, phones.phonesList[].value) plus contactId and
	 * displayName.
	 */
	public String toJSONString() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("contactId", String.valueOf(contactId));
			jo.put("displayName", displayName == null ? "" : displayName);
			jo.put("firstName", displayName == null ? "" : displayName);
			jo.put("lastName", "");
			JSONArray phonesList = new JSONArray();
			if (phoneNum != null) {
				JSONObject phone = new JSONObject();
				phone.put("value", phoneNum);
				phonesList.put(phone);
			}
			JSONObject phones = new JSONObject();
			phones.put("phonesList", phonesList);
			jo.put("phones", phones);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
}
