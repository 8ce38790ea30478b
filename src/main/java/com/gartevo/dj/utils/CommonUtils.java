package com.gartevo.dj.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.LogUtils;

/**
 * Helpers for the light-app bridge (app/webbrowser/JavaScriptInterfaceImpl).
 */
public class CommonUtils {
	private static final String TAG = "CommonUtils";

	/**
	 * "a;b;;c" gives [a, b, c]: parts are trimmed and empty ones dropped. Null for null or empty
	 * text.
	 */
	public static List<String> SplitStringUseSemicolon(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (String part : str.split(";")) {
			if (!TextUtils.isEmpty(part.trim())) {
				list.add(part.trim());
			}
		}
		return list;
	}

	/**
	 * The logged-in user's values for the asked types (uid, name, eid, guid, eguid, mobileNum,
	 * email, sipNum, oid), as name/value pairs; unknown types are left out. Null when no one is
	 * logged in.
	 */
	public static List<BasicNameValuePair> getUserInfoByTypeList(List<String> typeList) {
		if (MyApp.userInfo == null || typeList == null) {
			return null;
		}
		Contacts user = MyApp.userInfo.getUser();
		List<BasicNameValuePair> result = new ArrayList<BasicNameValuePair>();
		for (String type : typeList) {
			String value = null;
			if ("uid".equals(type)) {
				value = MyApp.userInfo.getUid();
			} else if ("name".equals(type)) {
				value = user != null && !TextUtils.isEmpty(user.getName()) ? user.getName()
						: MyApp.userInfo.getName();
			} else if ("eid".equals(type)) {
				value = MyApp.userInfo.getEid();
			} else if ("guid".equals(type)) {
				value = MyApp.userInfo.getGuid();
			} else if ("eguid".equals(type)) {
				value = MyApp.userInfo.getEguid();
			} else if (user != null && "mobileNum".equals(type)) {
				value = user.getMobileNum();
			} else if (user != null && "email".equals(type)) {
				value = user.getEmail();
			} else if (user != null && "sipNum".equals(type)) {
				value = user.getSipNum();
			} else if (user != null && "oid".equals(type)) {
				value = user.getOid();
			} else {
				continue;
			}
			result.add(new BasicNameValuePair(type, value == null ? "" : value));
		}
		return result;
	}

	/**
	 * Saves each name/number pair as a new contact in the phone's address book.
	 */
	public static void addContactsListToPhone(List<BasicNameValuePair> contacts) {
		if (contacts == null || contacts.isEmpty()) {
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (BasicNameValuePair contact : contacts) {
			int rawContactIndex = ops.size();
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_NAME, null)
					.withValue(RawContacts.ACCOUNT_TYPE, null).build());
			if (contact.getName() != null) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
						.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME, contact.getName()).build());
			}
			if (contact.getValue() != null) {
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
						.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, contact.getValue())
						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			}
		}
		try {
			MyApp.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			LogUtils.e(TAG, "addContactsListToPhone: " + e);
		}
	}

	/**
	 * Vibrates for the given milliseconds.
	 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
}
