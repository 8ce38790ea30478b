/*
 * Binds a list of call-log wrappers to the rows of a call-history list, one row per wrapper,
 * showing its latest call. getView reuses rows through a holder kept in the view tag and resets
 * the avatar. It then lets setContactsInfo choose a filler by wrapper type. Unknown numbers show
 * the number as the name, directory contacts get a cached or asynchronously fetched icon, and
 * local contacts get their photo from the system contacts provider. Each row then gets a
 * direction/status icon, a call count, a date-or-time label, and a redial button that may prepend
 * the centrex prefix to some external numbers.
 */
package com.gartevo.dj.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.model.CallLogWrapper;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.SyncImageLoader;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.linphone.core.LinphoneCallLog;

public class CallHistoryAdapter extends PosListAdapter {
	
	private static final String TAG = CallHistoryAdapter.class.getCanonicalName();

	private Context context;
	private ArrayList<CallLogWrapper> mLogWrappers;
	/**
	 * Both patterns are padded with spaces. getView formats the call and the current moment with
	 * each one and compares the strings, so changing either pattern changes which label a row
	 * shows.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("   MM月dd日 ");
	private final SimpleDateFormat formatterTime = new SimpleDateFormat("   HH:mm ");
	private volatile ShowTypeEnum mShowType;

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it show up
	 * on the next bind.
	 */
	public CallHistoryAdapter(Context context,
			GeneralContactsListView contactsListview,
			ArrayList<CallLogWrapper> mLogWrappers, ShowTypeEnum showType) {
		super(context, contactsListview);
		this.context = context;
		this.mLogWrappers = mLogWrappers;
		this.mShowType = showType;
	}
	
	public ArrayList<CallLogWrapper> getLogWrappers() {
		return mLogWrappers;
	}

	/**
	 * Only the reference changes; getCount and getItem read the new list from then on.
	 */
	public void setLogWrappers(ArrayList<CallLogWrapper> mLogWrappers) {
		this.mLogWrappers = mLogWrappers;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving 0 rows.
		return mLogWrappers == null ? 0 : mLogWrappers.size() ;
	}

	@Override
	public Object getItem(int position) {
		return  mLogWrappers == null ? null : mLogWrappers.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CallRecordHolder callRecordHolder;
		final CallLogWrapper callHistoryWrapper = (CallLogWrapper) getItem(position);
		
		// Views are inflated and looked up only for a fresh row. A recycled row reuses the holder
		// from its tag, so every view set below keeps its old value unless this bind sets it
		// again.
		if (convertView == null) {
			callRecordHolder = new CallRecordHolder();
			convertView = inflater.inflate(R.layout.phone_call_record_list_item, null);
			callRecordHolder.call_user_icon = (ImageView) convertView.findViewById(R.id.call_user_icon);
			callRecordHolder.call_contact_name = (TextView) convertView.findViewById(R.id.call_contact_name);
			callRecordHolder.call_times = (TextView) convertView.findViewById(R.id.call_times);
			callRecordHolder.call_status_icon = (ImageView) convertView.findViewById(R.id.call_status_icon);
			callRecordHolder.call_num_type = (TextView) convertView.findViewById(R.id.call_num_type);
			callRecordHolder.call_num = (TextView) convertView.findViewById(R.id.call_num);
			callRecordHolder.call_date = (TextView) convertView.findViewById(R.id.call_date);
			callRecordHolder.recall_btn = (ImageView) convertView.findViewById(R.id.call_recall_btn);
			convertView.setTag(callRecordHolder);
		} else {
			callRecordHolder = (CallRecordHolder) convertView.getTag();
		}
		
		if (callHistoryWrapper != null && callHistoryWrapper.getLastLog() != null) {
			// The avatar is reset to the default first, so a recycled row does not keep another
			// contact's photo. setLocalInfo and setNormalInfo replace it only when they find a
			// picture.
			callRecordHolder.call_user_icon.setImageResource(R.drawable.icon_male40);

			//IP对方与对方号码
			if(callHistoryWrapper.getWrapperType() != null) {
				// The type label and the name/number views are filled only when the wrapper has a
				// type. setContactsInfo switches on that enum, and switching on null throws a
				// NullPointerException.
				callRecordHolder.call_num_type.setVisibility(View.VISIBLE);
				setContactsInfo(callRecordHolder, callHistoryWrapper);				
				// The wrapper type's getValue is used as an index into numTypeArray_NOPREFIX, so
				// every type's value must be a valid index into that array.
				callRecordHolder.call_num_type.setText(MyApp.getContext().getString(PhoneUtils.numTypeArray_NOPREFIX[callHistoryWrapper.getWrapperType().getValue()]));
			}
			
			//通话记录的方向
			String callTimesText = "("+ callHistoryWrapper.getCallTimes() +")";
			// A direction of 0 takes the incoming branch. The call count is shown in parentheses;
			// for example, 3 calls show "(3)".
			if(callHistoryWrapper.getLastLog().getCallDirection() == 0) {
				if(callHistoryWrapper.getLastLog().getCallStatus() == LinphoneCallLog.CallStatus.Missed.toInt()) {
					//呼入未接					
					callRecordHolder.call_status_icon.setImageResource(R.drawable.icon_in1_miss);					
					int missed_color = MyApp.getContext().getResources().getColor(R.color.text_call_missed);	
					callRecordHolder.call_times.setText(StringUtils.getSpannableString(callTimesText, missed_color));
					// This recolours the name that setContactsInfo has already written, so it must
					// run after that call; it wraps whatever text the name view holds at this
					// point.
					callRecordHolder.call_contact_name.setText(StringUtils.getSpannableString(callRecordHolder.call_contact_name.getText().toString(), missed_color));
				} else {
					//呼入
					callRecordHolder.call_status_icon.setImageResource(R.drawable.icon_in1_received);
					//显示通话次数
					callRecordHolder.call_times.setText(callTimesText);
				}
			} else {
				// An outgoing call whose status is Declined or Aborted gets the failure icon; any
				// other status counts as a completed outgoing call. Both cases show the count
				// without colour.
				if(callHistoryWrapper.getLastLog().getCallStatus() == LinphoneCallLog.CallStatus.Declined.toInt() ||
						callHistoryWrapper.getLastLog().getCallStatus() == LinphoneCallLog.CallStatus.Aborted.toInt() ) {
					//呼出失败
					callRecordHolder.call_status_icon.setImageResource(R.drawable.failed);
					//显示通话次数
					callRecordHolder.call_times.setText(callTimesText);
				} else {
					//呼出
					callRecordHolder.call_status_icon.setImageResource(R.drawable.icon_out1);
					//显示通话次数
					callRecordHolder.call_times.setText(callTimesText);
				}
			}
			
			//通话的时间
			String dateDay = formatter.format(new Date(callHistoryWrapper.getLastLog().getCallTimestamp()));
			// Both labels come from the same timestamp, so the day and time shown always belong to
			// one call.
			String dateTime = formatterTime.format(new Date(callHistoryWrapper.getLastLog().getCallTimestamp()));
			Date newDate = new Date();
			String NowDate = formatter.format(newDate);
			String NowTime = formatterTime.format(newDate);
			// A call on another day shows the padded month/day. A call earlier today shows the
			// time; for example, a call at 09:15 viewed at 10:02 shows "   09:15 ". In the same
			// minute, NowTime is shown, which is then equal to dateTime.
			if (!NowDate.equals(dateDay)) {
				callRecordHolder.call_date.setText(dateDay);
			} else if (!NowTime.equals(dateTime)) {
				callRecordHolder.call_date.setText(dateTime);
			} else {
				callRecordHolder.call_date.setText(NowTime);
			}
			//重拨
			callRecordHolder.recall_btn.setOnClickListener(new View.OnClickListener() {						
				// External numbers get the centrex prefix at dial time only (an incoming number is
				// stored with it already); the stored number stays as it is, so repeated taps never
				// stack it. For example, prefix "9" and number
				// "5551234" dial "95551234".
				@Override
				public void onClick(View v) {
					/**************************************************************************************
					 * 先判断对方号码是否外部号码,
					 * 是外部号码,还要判断是否需要在号码前加个分机前缀
					 **************************************************************************************/
					String displayNum = callHistoryWrapper.getDisplayNum();
					// dialNum differs from displayNum only when the prefix is added below.
					String dialNum = displayNum;
					boolean isExtra = false;
					// Only these three external types qualify for the prefix; EXTERNAL_NUM_SHORT
					// and EXTERNAL_NUM_PHONE are dialled as shown.
					if (callHistoryWrapper.getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_UNKOWN
							|| callHistoryWrapper.getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_MOBILE
							|| callHistoryWrapper.getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_LOCAL) {
						isExtra = true;						
					}
					if (isExtra) {						
						// A null prefix leaves the number unchanged. With a prefix, outgoing calls
						// are always prefixed, and incoming ones only when the number does not
						// already begin with it. For an incoming call, displayNum must be non-null
						// here, because startsWith runs before the empty check below.
						if (LibApplication.centrexPrefix != null && (callHistoryWrapper.getLastLog().getCallDirection() != 0 || !displayNum.startsWith(LibApplication.centrexPrefix))) {
							dialNum = LibApplication.centrexPrefix + displayNum;
						}
					}
					// The unprefixed number is written back to the wrapper, so later binds and taps
					// start from it.
					callHistoryWrapper.setDisplayNum(displayNum);
					// A null or empty number places no call. The remote uid is passed only when
					// the wrapper carries a contact; otherwise it is null.
					if (!TextUtils.isEmpty(displayNum)) {
						Contacts remoteContact = callHistoryWrapper.getContacts();
						String remoteUid = null;
						if (remoteContact != null) {
							remoteUid = remoteContact.getUid();
						}
						PhoneUtils.createNewOutgoingCall(context, dialNum, remoteUid);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * The case groups fall through, giving three outcomes: number-only display, directory-contact
	 * display, or local-contact display. Any other type leaves the name and number views
	 * untouched.
	 */
	private void setContactsInfo(CallRecordHolder callRecordHolder, CallLogWrapper callHistoryWrapper) {
		Log.d(TAG, "callHistoryWrapper.getWrapperType() : " + callHistoryWrapper.getWrapperType());
		switch (callHistoryWrapper.getWrapperType()) {
			case UNKNOWN_NUM: //未知号码
			case EXTERNAL_NUM_UNKOWN:
				setUnkownInfo(callRecordHolder, callHistoryWrapper);
				break;
			case SHORT_NUM: //电话内部短号
					
			case PHONE_NUM: //电话内部IP号
					
			case MOBILE_NUM: //移动电话内部IP号
					
			case EXTERNAL_NUM_SHORT:
			case EXTERNAL_NUM_PHONE:
			case EXTERNAL_NUM_MOBILE:
				setNormalInfo(callRecordHolder, callHistoryWrapper);
				break;
				
			case LOCAL_MOBILE_NUM: //本地移动电话
			
			case EXTERNAL_NUM_LOCAL:
				setLocalInfo(callRecordHolder, callHistoryWrapper);
				break;
				
			default:
				break;
		}
	}	
	
	
	/**
	 * The number stands in as the name, and the separate number line is hidden. The avatar stays
	 * at the default set in getView.
	 */
	private void setUnkownInfo(CallRecordHolder callRecordHolder, CallLogWrapper callHistoryWrapper) {
		if (callRecordHolder != null && callHistoryWrapper != null) {
			//联系人姓名
			callRecordHolder.call_contact_name.setText(callHistoryWrapper.getDisplayNum());		
			//联系人号码
			callRecordHolder.call_num.setVisibility(View.GONE);
		}
	}
	
	private void setLocalInfo(CallRecordHolder callRecordHolder, CallLogWrapper callHistoryWrapper) {
		if (callRecordHolder != null && callHistoryWrapper != null) {
			// When the contact is not a ContactBean, the name stays null and the id stays 0, so
			// the row shows a blank name and the photo lookup uses id 0.
			String name = null;
			int uid = 0;
			if (callHistoryWrapper.getContacts() instanceof ContactBean) {
				ContactBean localContact = (ContactBean) callHistoryWrapper.getContacts();
				name = localContact.getDisplayName();
				uid = localContact.getContactId();
			}
			//联系人姓名
			if (name != null && !TextUtils.isEmpty(name) && !name.equals("null")) {
				callRecordHolder.call_contact_name.setText(name);
			} else {
				callRecordHolder.call_contact_name.setText("");
			}
			//联系人号码
			callRecordHolder.call_num.setVisibility(View.VISIBLE);
			callRecordHolder.call_num.setText(callHistoryWrapper.getDisplayNum());
			
			
			//本地联系人头像
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, uid );
			// The photo is looked up by the contact-id URI. The stream is closed after decoding,
			// and an IOException on close is only printed.
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
			Bitmap contactPhoto = BitmapFactory.decodeStream(input);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Without a photo, the default avatar remains. With one, its density is set to 240 and
			// its corners are rounded with radius 2f before display.
			if(contactPhoto != null) {
				contactPhoto.setDensity(240);				
				callRecordHolder.call_user_icon.setImageBitmap(FileUtils.getRoundedCornerBitmap(contactPhoto, 2f));
			}

			
		}
	}

	private void setNormalInfo(CallRecordHolder callRecordHolder, CallLogWrapper callHistoryWrapper) {
		if (callRecordHolder != null && callHistoryWrapper != null) {
			// Each value falls back to "" when the wrapper has no contact, so a blank name and an
			// empty icon path leave the default avatar.
			String iconPath = callHistoryWrapper.getContacts() == null ? "" : callHistoryWrapper.getContacts().getIconPath();
			String name = callHistoryWrapper.getContacts() == null ? "" :  callHistoryWrapper.getContacts().getName();
			String uid = callHistoryWrapper.getContacts() == null ? "" : callHistoryWrapper.getContacts().getUid();
			//联系人姓名
			if (name != null && !TextUtils.isEmpty(name) && !name.equals("null")) {
				callRecordHolder.call_contact_name.setText(name);
			} else {
				callRecordHolder.call_contact_name.setText("");
			}
			//联系人号码
			callRecordHolder.call_num.setVisibility(View.VISIBLE);
			callRecordHolder.call_num.setText(callHistoryWrapper.getDisplayNum());
			//联系人头像
			callRecordHolder.call_user_icon.setTag(getIconTag(uid));
			// With no icon path, nothing is loaded and the default avatar stays.
			if (!TextUtils.isEmpty(iconPath)) {
				try {
					String fileName = FileUtils.getFileNameByUrl(iconPath);
					// The cache is keyed by the file name taken from the icon URL. On a hit, the
					// rounded image is shown at once.
					Bitmap bitmap = SyncImageLoader.getInstance().loadImgFromCache(fileName);
					if (bitmap == null) {
						// This condition reduces to "the uid is not already marked true". The uid
						// is marked before the asynchronous fetch starts, so later binds do not
						// request it again while the entry stays true. The result goes to the list
						// view's show-icon handler, and the row keeps the default avatar
						// meanwhile.
						if (!iconRequstMap.containsKey(uid) || (iconRequstMap.containsKey(uid) && !iconRequstMap.get(uid))) {
							iconRequstMap.put(uid, true);
							LDAPControler.getInstance().asyncGetUserIconFromSDOrNet(uid,iconPath,fileName, getContactsListView().getShowIconHandler());
						}
					}else{
						callRecordHolder.call_user_icon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2f));
					}
				} catch (BaseException e) {
					e.printStackTrace();
				}
			}
		}
	}		

	/**
	 * There are two display modes, with integer codes 0 and 1 returned by getValue.
	 */
	public enum ShowTypeEnum {
		ALL_CALL(0),
		MISSED_CALL(1)
		;

		private int value;

		private ShowTypeEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}	
	
	/**
	 * Holds the looked-up views of one row; it is stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	private class CallRecordHolder {
		private ImageView call_user_icon;			//用户头像
		private ImageView call_status_icon;			//通话结果
		private TextView call_num_type;				//号码类型
		private TextView call_times;				//通话次数
		private TextView call_contact_name;			//昵称
		private TextView call_num;					//电话号码
		private TextView call_date;					//通话时间
		private ImageView recall_btn;				//回拨按钮
	}
}
