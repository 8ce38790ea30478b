/*
 * Adds a fixed set of five named numbers to the device contacts, once per default-contacts
 * version. saveDefaultLocalContacts compares the version the app targets
 * (MyApp.defaultLocalContactVersion) with the stored one. When the target is newer and
 * MyApp.contactBeans is null, it registers a Handler with GetLocalContacts and requests the
 * contacts. When that handler receives message 0, it checks the version again, keeps only the
 * numbers not already found, and passes them to saveLocalContacts2. saveLocalContacts2 writes them
 * as one raw contact in a single batch and stores the new version only when the batch returns, so
 * a failed save is tried again on a later call.
 */
package com.gartevo.dj.utils.phone;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.GetLocalContacts;
import com.galrazo.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalContactsUtils {
	private static final String TAG = LocalContactsUtils.class
			.getCanonicalName();

	/**
	 * Does nothing when the stored version is already current or MyApp.contactBeans is not null;
	 * any insert happens later inside the handler, not during this call.
	 */
	public static synchronized void saveDefaultLocalContacts() {
		LogUtils.w(TAG, "saveDefaultLocalContacts");
		int defaultLocalContactVersion = MyApp.getDefaultLocalContactsVersion();
		if (MyApp.defaultLocalContactVersion > defaultLocalContactVersion) {
        final 	String[] nameArr = { "Demo Hotline", "Demo Hotline", "Demo Hotline",
					"Demo Hotline", "Demo Hotline" };
      final 	String[] numberArr = { "01000000001", "01000000002",
					"01000000003", "01000000004", "01000000005" };
			
		// Filled only inside the handler, which captures it, and then handed to saveLocalContacts2
		// as one batch.
		List<ContactBean> contactsList =new ArrayList<ContactBean>();
			if (MyApp.contactBeans==null)
			{
				// Built with no Looper argument, so it binds to the calling thread's Looper;
				// calling from a thread without one throws, and handleMessage runs on that same
				// thread.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// 得到手机通讯录联系人信息
						case 0:
							// Takes the same class lock as the synchronized static
							// saveDefaultLocalContacts, so this check-and-save cannot interleave
							// with a new run of that method.
							synchronized (LocalContactsUtils.class) {
								GetLocalContacts.resetHandler();
								// 检查默认联系人版本号
								int defaultLocalContactVersion =MyApp.getDefaultLocalContactsVersion();
								if (MyApp.defaultLocalContactVersion > defaultLocalContactVersion)
								{
									// Numbers already present are skipped; if all five exist the
									// list stays empty, saveLocalContacts2 returns at once, and
									// the stored version is left unchanged.
									for (int i=0;i<numberArr.length;i++)
									{
										ContactBean contactBean =	GetLocalContacts.getLocalContactByNum(numberArr[i]);
										if (contactBean==null)
										{
											contactBean = new ContactBean();
											contactBean.setDisplayName(nameArr[i]);
											contactBean.setPhoneNum(numberArr[i]);
											contactsList.add(contactBean);
										}
									}
									//批量保存到联系人
									saveLocalContacts2(contactsList);
								}
							}
							break;
						}
					}
				};
				GetLocalContacts.setHandler(handler);
				GetLocalContacts.getInstance(MyApp.getContext());
				GetLocalContacts.getContacts();

			}

		}
	}

	/**
	 * Looks the number up through the contacts phone-filter URI and returns true when at least one
	 * row matches; the cursor is closed before returning.
	 */
	public static boolean selectIsContactsExist(String num) {
		boolean isExist = false;
		Uri mUri = Uri.parse("content://com.android.contacts/"
				+ "data/phones/filter/" + num);
		ContentResolver mObserver = MyApp.getContext().getContentResolver();
		Cursor c = mObserver.query(mUri, new String[] { Phone.DISPLAY_NAME },
				null, null, null);
		if (c.getCount() > 0) {
			isExist = true;
		}
		c.close();
		return isExist;
	}

	/**
	 * 保存联系人
	 * 使用第一个联系人的姓名, 列表中的号码都保存到同一个联系人下
	 * @param contactsList
	 */
	public static void saveLocalContacts2(List<ContactBean> contactsList) {
		// A null or empty list writes nothing and leaves the stored version unchanged.
		if (contactsList==null ||contactsList.size()<=0)
		{
			return ;
		}
		
		// Only this first entry supplies the display name; the names of later entries are not
		// written.
		ContactBean contactBean = contactsList.get(0);
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// This is zero, the index of the raw-contact insert added next; every data row below
		// back-references it, so all rows attach to that one new contact.
		int rawContactInsertIndex = ops.size(); // has to be assigned before
												// calling .add()

		if (contactBean != null) {
			// A null account name and type create a local raw contact that is not tied to any sync
			// account.
			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_NAME, null)
					.withValue(RawContacts.ACCOUNT_TYPE, null).build());
			if (contactBean.getDisplayName() != null) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME,
								contactBean.getDisplayName()).build());
			}
			if (contactBean.getPhoneNum() != null) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, contactBean.getPhoneNum())
						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			}
			
			ContactBean contactBean2 =null;
			// Entries at indexes 1 to 4 add only their phone numbers, and a sixth or later entry
			// is ignored; for example, the five demo numbers produce six operations: the raw
			// contact, the name, and five mobile-number rows.
			if (contactsList.size()>1)
			{
				contactBean2 = contactsList.get(1);
			}

			if (contactBean2 != null &&contactBean2.getPhoneNum() != null) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, contactBean2.getPhoneNum())
						.withValue(Phone.TYPE,
								Phone.TYPE_MOBILE).build());
			}
			ContactBean	contactBean3 =null;
			if (contactsList.size()>2)
			{
				contactBean3 =contactsList.get(2);
			}
			if (contactBean3 != null&& contactBean3.getPhoneNum()!= null) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, contactBean3.getPhoneNum())
						.withValue(Phone.TYPE,
								Phone.TYPE_MOBILE).build());
			}
			ContactBean contactBean4 =null;
			if (contactsList.size()>3)
			{
				contactBean4 = contactsList.get(3);
			}
			if (contactBean4 != null&& contactBean4.getPhoneNum() != null) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, contactBean4.getPhoneNum())
						.withValue(Phone.TYPE,
								Phone.TYPE_MOBILE).build());
			}
			ContactBean  contactBean5 =null;
			if (contactsList.size()>4)
			{
				contactBean5 = contactsList.get(4);
			}
			if (contactBean5!= null&& contactBean5.getPhoneNum() != null) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, contactBean5.getPhoneNum())
						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			}
			ContentProviderResult[] result;
			try {
				// applyBatch submits all the operations together against the contacts authority.
				result = MyApp.getContext().getContentResolver()
						.applyBatch(ContactsContract.AUTHORITY, ops);
				// The version is stored only after the batch returns, so later calls of
				// saveDefaultLocalContacts treat it as current and skip the insert.
				if (result != null)
				{
					//更新联系人版本号
					MyApp.setDefaultLocalContactsVerion(MyApp.defaultLocalContactVersion);
				}
			} catch (RemoteException ex) {
				// Failures are only printed; the old version stays stored, so
				// saveDefaultLocalContacts will try again on its next call.
				ex.printStackTrace();
			} catch (OperationApplicationException ex) {
				ex.printStackTrace();
			}

		}
	}
}
