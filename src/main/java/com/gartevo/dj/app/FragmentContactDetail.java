/*
 * Shows one contact's detail screen: a header with name, signature, avatar and a favorite star, a
 * bottom drawer of attribute rows, bottom action buttons, and the contact's call-history list. The
 * hosting activity must implement Callback. onAttach stores it, onCreate takes the contact from it
 * (or, with no contact, the number from ScreenContactDetail.strangerWrapper) and registers a
 * broadcast receiver, and onCreateView builds every view from the state onCreate derived. The
 * flags isLocalContacts, IsUnkownNumber and IsUnkownSipNum decide which drawer rows and buttons
 * appear and what the buttons do. Later broadcasts prepend new call logs or refresh the header,
 * and onDestroy unregisters the receiver and clears the static popMenu.
 */
package com.gartevo.dj.app;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.CallHistoryDetailAdapter;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.CallLogWrapper;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.dialog.CustomListDialog;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CommonToast;
import com.gartevo.dj.utils.view.PopMenu;
import com.lorlatix.circleicon.CircleIcon;
import com.lorlatix.drawer.BottomDrawer;
import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.ContactsAttr;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.net.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BottomDrawer.Callback only through the empty processAfterScrollOrAnimation below.
 */
public class FragmentContactDetail extends Fragment implements
		BottomDrawer.Callback {
	/**
	 * The keys and actions below are prefixed with the canonical class name, so they cannot
	 * collide with extras or broadcast actions that other components define with the same suffix.
	 */
	private static final String TAG = FragmentContactDetail.class
			.getCanonicalName();
	public final static String CONTACT = TAG + "contact";
	private static final String LOCAL_CONTACT_FLAG = TAG + "isLocalContacts";

	/**
	 * EXTRA_LATEST_CALLLOG carries a serializable CallLog inside an ACTION_UPDATE_LATEST_CALLLOG
	 * broadcast, and mReceiver reads it back with getSerializableExtra.
	 */
	public final static String EXTRA_LATEST_CALLLOG = TAG + "latest_callLog"; // 通话记录的extra
																				// 标记
	public final static String ACTION_UPDATE_LATEST_CALLLOG = TAG
			+ "update_latest_callLog"; // 通知更新通话列表

	private CallHistoryDetailAdapter adapter;
	private String contactName;
	private String contactMobileNum;
	private Dialog dialog;
	private TextView tv_user_name;
	public CircleIcon iv_user_icon;
	private TextView tv_sign;
	private FrameLayout head_view_contact_detail_fixed;
	private ListView listView_calllog; // 历史通话的list
	private ImageView iv_show_or_hide_calllog; // 显示或收起 历史通话的按钮
	private ImageView iv_back;
	private FrameLayout empty_layout; // 空数据的显示布局
	private LinearLayout layout_bottom; // 收起抽屉，操作按钮布局
	private RelativeLayout drawer_bottom;
	private ImageView iv_star;

	/**
	 * Static, so it is shared by every instance: each onCreateView replaces it with a new menu,
	 * and each onDestroy sets it to null.
	 */
	public static PopMenu popMenu;
	/**
	 * The order matters: the popup listener treats position 0 as taking a photo and position 1 as
	 * picking from the album.
	 */
	private String[] items = new String[] {
			MyApp.getStringResources(R.string.chat_camera),
			MyApp.getStringResources(R.string.Select_from_album) };

	/**
	 * Starts empty. onCreateView replaces it with the list object returned by
	 * callback.getHisCallLogs() when that list is non-empty, so later broadcast inserts go into
	 * that same object.
	 */
	private ArrayList<CallLog> historyEventsList = new ArrayList<CallLog>(); // 历史通话的集合

	// Bitmap
	private SoftReference<Bitmap> bitmap_fold = new SoftReference<Bitmap>(null); // 收起图标
	private SoftReference<Bitmap> bitmap_unfold = new SoftReference<Bitmap>(
			null); // 展开图标

	private boolean isLocalContacts; // 是否为本地联系人
	private Contacts currentContact; // 当前联系人
	private boolean isFContacts;// 是否为常用联系人

	// 是否为未知的外部号码
	private boolean IsUnkownNumber = false;
	// 是否为未知的sip号码
	private boolean IsUnkownSipNum = false;
	/**
	 * Looked up in onCreateView but not otherwise used in the methods shown here.
	 */
	private View divider_bottom_layout;
	
	/**
	 * Holds the last CallLog received through the update broadcast, even when it is then rejected
	 * for having no remote display name.
	 */
	private CallLog latestCallLog = null; // 通话记录
	
	private Callback callback;
	private boolean isEnterFromCallRecordList = false; // 记录是否是在CallRecordList进入的
	
	public void setEnterFromCallRecordList(boolean isEnterFromCallRecordList) {
		this.isEnterFromCallRecordList = isEnterFromCallRecordList;
	}
	/**
	 * Set first thing in onDestroy. The hang-message result can arrive asynchronously after
	 * destruction, and handleSendHangeMessageResult uses this flag to drop it.
	 */
	private boolean isDestroyed = false;
	
	/**
	 * The host activity must implement this interface. onAttach casts the activity to it, so a
	 * host without it fails there with a ClassCastException.
	 */
	public interface Callback{
		/**
		 *  当前的联系人
		 */
		public Contacts getContact();
		public List<CallLog> getHisCallLogs();
	}


	/**
	 * onCreate overwrites currentContact with callback.getContact(), so any value set here before
	 * onCreate is replaced.
	 */
	public void setCurrentContact(Contacts contact) {
		this.currentContact = contact;
	}

	/**
	 * onCreate reads the local-contact flag from the arguments. A fragment created without this
	 * factory has no arguments bundle, and getArguments() then returns null.
	 */
	public static FragmentContactDetail newInstance(
			boolean isLocalContacts) {
		Bundle args = new Bundle();
		args.putBoolean(LOCAL_CONTACT_FLAG, isLocalContacts);
		FragmentContactDetail fragment = new FragmentContactDetail();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.callback = (Callback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The name and number come from different getters by type. A ContactBean (a local contact)
		// uses its display name and phone number, any other Contacts uses its name and mobile
		// number, and with no contact both come from the stranger wrapper when one exists.
		this.currentContact = this.callback.getContact();
		// 设置联系人
		if (this.currentContact != null) {
			if (this.currentContact instanceof ContactBean) {
				ContactBean localContact = (ContactBean) this.currentContact;
				this.contactName = localContact.getDisplayName();
				this.contactMobileNum = localContact.getPhoneNum();
			} else {
				this.contactName = this.currentContact.getName();
				this.contactMobileNum = this.currentContact.getMobileNum();
			}
		} else {
			if (ScreenContactDetail.strangerWrapper != null) {
				this.contactMobileNum = ScreenContactDetail.strangerWrapper
						.getDisplayNum();
				this.contactName = ScreenContactDetail.strangerWrapper
						.getTempsName();
			}
		}
		

		// Computed whenever a stranger wrapper exists, even when a contact was found. With no
		// prefix configured, IsUnkownNumber is true and IsUnkownSipNum false. With a prefix, they
		// depend on the wrapper type (EXTERNAL_NUM_UNKOWN or UNKNOWN_NUM), so at most one of them
		// is ever true.
		if (ScreenContactDetail.strangerWrapper != null) {
			// 判断是否有分机号码前缀
			IsUnkownNumber = LibApplication.centrexPrefix == null
					|| LibApplication.centrexPrefix.equals("")
					|| ScreenContactDetail.strangerWrapper.getWrapperType() == CallLogWrapper.WrapperType.EXTERNAL_NUM_UNKOWN;
			IsUnkownSipNum = LibApplication.centrexPrefix != null
					&& !LibApplication.centrexPrefix.equals("")
					&& ScreenContactDetail.strangerWrapper.getWrapperType() == CallLogWrapper.WrapperType.UNKNOWN_NUM;
		}
		isLocalContacts = getArguments().getBoolean(LOCAL_CONTACT_FLAG);
		// Registered on the activity here and unregistered in onDestroy. The two calls must stay
		// paired across these lifecycle methods.
		IntentFilter mFilter = new IntentFilter(ACTION_UPDATE_LATEST_CALLLOG);
		mFilter.addAction(MyApp.ACTION_UPDATE_CONTACTS);
		this.getActivity().registerReceiver(mReceiver, mFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_detail,
				container, false);

		// findView
		this.head_view_contact_detail_fixed = (FrameLayout) view
				.findViewById(R.id.head_view_contact_detail_fixed);
		this.iv_show_or_hide_calllog = (ImageView) this.head_view_contact_detail_fixed
				.findViewById(R.id.iv_show_or_hide_calllog);
		this.iv_back = (ImageView) this.head_view_contact_detail_fixed
				.findViewById(R.id.iv_back);
		this.tv_user_name = (TextView) this.head_view_contact_detail_fixed
				.findViewById(R.id.tv_user_name);
		this.iv_user_icon = (CircleIcon) this.head_view_contact_detail_fixed
				.findViewById(R.id.iv_user_icon);
		iv_user_icon.setMovingBallVisiable(false);
		this.tv_sign = (TextView) this.head_view_contact_detail_fixed
				.findViewById(R.id.tv_sign);
		this.iv_star = (ImageView) this.head_view_contact_detail_fixed
				.findViewById(R.id.iv_star);

		this.empty_layout = (FrameLayout) view.findViewById(R.id.empty_layout);
		this.listView_calllog = (ListView) view
				.findViewById(R.id.listView_calllog);
		this.drawer_bottom = (RelativeLayout) view
				.findViewById(R.id.drawer_bottom);
		this.divider_bottom_layout = view
				.findViewById(R.id.divider_bottom_layout);
		this.layout_bottom = (LinearLayout) view
				.findViewById(R.id.layout_bottom);

		// 创建popMenu
		popMenu = new PopMenu(this.getActivity());
		popMenu.changeData(Arrays.asList(items), null);

		// 设置详细信息
		if (!isLocalContacts) {
			if (currentContact != null) {
				this.setDetailInfoByAttrDisplay(currentContact);
			} else {
				this.iv_star.setVisibility(View.GONE);
				this.iv_show_or_hide_calllog.setVisibility(View.GONE);
				if (this.IsUnkownNumber) {
					if (ScreenContactDetail.strangerWrapper != null) {
						clearDrawerlayout();
					}
					setDetailItemInfo(
							getResources().getString(detailListItemStringId[5]),
							ScreenContactDetail.strangerWrapper.getDisplayNum());
				}
				if (this.IsUnkownSipNum) {
					clearDrawerlayout();
					setDetailItemInfo(getResources().getString(
							detailListItemStringId[2]),
							ScreenContactDetail.strangerWrapper.getDisplayNum());
				}
			}
		} else {
			clearDrawerlayout();
			setDetailItemInfo(
					getResources().getString(detailListItemStringId[3]),
					this.contactMobileNum);
		}

		if (isLocalContacts) {
			this.iv_star.setVisibility(View.GONE);
			this.iv_show_or_hide_calllog.setVisibility(View.GONE);
		}

		// Toggles the empty placeholder and the list on whether the callback currently has any
		// history logs.
		if (callback.getHisCallLogs() != null
				&& !callback.getHisCallLogs().isEmpty()) {
			this.empty_layout.setVisibility(View.GONE);
			this.listView_calllog.setVisibility(View.VISIBLE);
		} else {
			this.empty_layout.setVisibility(View.VISIBLE);
			this.listView_calllog.setVisibility(View.GONE);
		}
		// 更新联系人信息
		this.setContactsInfo();

		// 更新通话记录列表
		if (callback.getHisCallLogs() != null
				&& !callback.getHisCallLogs().isEmpty()) {
			// The cast requires the callback to return an ArrayList; any other List type throws
			// ClassCastException here.
			historyEventsList = (ArrayList<CallLog>) callback
					.getHisCallLogs();
		}
		// Runs even when the history is empty, so an adapter exists over the empty list and later
		// broadcast inserts can be shown through it.
		this.setCallLogInfo();

		// The label is the mobile-message text for local contacts and for numbers with no contact,
		// and the chat text only for remote contacts.
		int sendBtnTextId = R.string.fragment_contact_detail_btn_send_message;
		if (this.currentContact != null) {
			if (this.currentContact instanceof ContactBean) {
				sendBtnTextId = R.string.fragment_contact_detail_btn_send_mobile_message;
			}
		} else {
			sendBtnTextId = R.string.fragment_contact_detail_btn_send_mobile_message;
		}

		// The send button is hidden only when there is no contact and the number is not an unknown
		// external one. On click, a remote contact that is not an unknown number opens
		// ScreenIMChat with the contact in the "currentFriend" extra; every other case sends an
		// SMS through sendMobileMessage.
		if (this.currentContact == null && !IsUnkownNumber) {
			View btn = this.layout_bottom.findViewById(R.id.btn_send_message);
			btn.setVisibility(View.GONE);
		} else {
			// 设置聊天按钮
			setBottomLayoutBtn(
					R.id.btn_send_message,
					R.drawable.btn_detail_chat,
					getResources().getString(sendBtnTextId),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!isLocalContacts && !IsUnkownNumber) {
								Intent intent = new Intent(
										getActivity(),
										ScreenIMChat.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("currentFriend",
										currentContact);
								startActivity(intent);
							} else {
								sendMobileMessage();
							}
						}

					});
		}

		// The direct-call button appears only for unknown external numbers and local contacts. For
		// remote contacts, calling is reached through dialogMenu from the avatar or a drawer row's
		// button.
		if (!IsUnkownNumber && !isLocalContacts) {
			View btn = this.layout_bottom.findViewById(R.id.btn_mobilecall);
			btn.setVisibility(View.GONE);
		} else {
			// 设置通话按钮
			setBottomLayoutBtn(
					R.id.btn_mobilecall,
					R.drawable.btn_detail_mobilecall,
					getResources().getString(
							R.string.fragment_contact_detail_btn_mobile_call),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							directMobileCall();
						}

					});
		}
		
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		// Does nothing without a contact or while the login check fails. isFContacts, set in
		// setContactsInfo, chooses between deleting and saving the favorite. A save result of -1
		// is reported as already being a favorite. On success the flag and star icon flip and
		// ACTION_UPDATE_F_CONTACTS is broadcast, so other screens can refresh their favorites.
		iv_star.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentContact == null || !LoginControler.checkIsElggLogin()) {
					return;
				}

				String loginUid = MyApp.userInfo.getUid();
				Activity context = getActivity();

				if (isFContacts) {
					boolean res = DatabaseControler.getInstance()
							.deleteFContact(currentContact.getUid(), 
									loginUid);
					if (res) {
						if (context != null) {
							new CommonToast(context, context
									.getResources().getDrawable(
											R.drawable.toasticon_success),
									getResources().getString(
											R.string.Cancel_contact_success))
									.show();
						}
						isFContacts = false;
						iv_star.setImageResource(R.drawable.btn_star_unselected);
						Intent intent = new Intent(MyApp.ACTION_UPDATE_F_CONTACTS);
						getActivity().sendBroadcast(intent);
					} else {
						if (context != null) {
							new CommonToast(context, context
									.getResources().getDrawable(
											R.drawable.toasticon_fail),
									getResources().getString(
											R.string.Cancel_contact_fail))
									.show();
						}
					}

				} else {

					long res = DatabaseControler.getInstance()
							.saveFContact(currentContact, loginUid);
					if (res == -1) {
						if (context != null) {
							new CommonToast(context, context
									.getResources().getDrawable(
											R.drawable.toasticon_fail),
									getResources().getString(
											R.string.already_common_contact))
									.show();
						}
					} else {
						if (context != null) {
							new CommonToast(context, context
									.getResources().getDrawable(
											R.drawable.toasticon_success),
									getResources().getString(
											R.string.Set_common_contact_success))
									.show();
						}
						isFContacts = true;
						iv_star.setImageResource(R.drawable.btn_star_selected);
						Intent intent = new Intent(MyApp.ACTION_UPDATE_F_CONTACTS);
						getActivity().sendBroadcast(intent);
					}
				}
			}
		});

		// Without user info or a contact, only a warning toast appears. Tapping the logged-in
		// user's own avatar opens the photo popup centered under the icon: a 300px-wide popup over
		// a 100px icon gives xoff = 150 - 50 = 100, and the popup is shown at -100. Any other
		// contact opens dialogMenu.
		iv_user_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApp.userInfo == null || currentContact == null) {
					new CommonToast(getActivity(), getActivity()
							.getResources()
							.getDrawable(R.drawable.toasticon_warn),
							getResources().getString(
									R.string.dj_Getting_currentuser)).show();

				} else if (MyApp.userInfo.getUid() != null
						&& currentContact.getUid().equals(
								MyApp.userInfo.getUid())) {
					if (popMenu != null) {
						int xoff = popMenu.getWidth() / 2 - v.getWidth() / 2;
						popMenu.update();
						popMenu.showAsDropDown(v, -xoff, 0);
					}
				} else {
					dialogMenu();
				}

			}

		});

		// The new CropPhoto is kept in the static ScreenContactDetail.cropPhoto field, not a local
		// variable, so code outside this fragment can reach it after the camera or gallery
		// returns.
		popMenu.setOnPopupWindowClickListener(new PopMenu.OnPopupWindowClickListener() {

			@Override
			public void onPopupWindowItemClick(int position) {
				switch (position) {
				case 0:
					ScreenContactDetail.cropPhoto = new CropPhoto(getActivity());
					ScreenContactDetail.cropPhoto.takePhoto();
					break;
				case 1:
					ScreenContactDetail.cropPhoto = new CropPhoto(getActivity());
					ScreenContactDetail.cropPhoto.pickPhoto();
					break;

				default:
					break;
				}
			}
		});
		return view;
	}
	
	/**
	 * The number is normalized only when present; otherwise null goes to isLegalNumber. A legal
	 * number opens the SMS composer through an ACTION_SENDTO intent with a smsto: URI, and
	 * anything else shows a failure toast.
	 */
	private void sendMobileMessage() {
		String number = null;
		if (this.contactMobileNum != null) {
			number = PhoneUtils.getRegularNumber(this.contactMobileNum);
		}
		if (PhoneUtils.isLegalNumber(number)) {
			Uri uri = Uri.parse("smsto:" + number);
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(sendIntent);
		} else {
			new CommonToast(getActivity(), getActivity().getResources()
					.getDrawable(R.drawable.toasticon_fail),
					getResources()
							.getString(R.string.Top_failure_no_chat_information))
					.show();
		}
	}

	/**
	 * Builds one row per entry of the contactDetail_dialog string array, each as a map with the
	 * key "id" bound to R.id.title. The item listener treats positions 0, 1 and 2 as SMS, call and
	 * hang message, so the array's order must match. The dialog is kept in a field so the listener
	 * can dismiss it after acting.
	 */
	private void dialogMenu() {
		List<Map<String, String>> optionMenu = new ArrayList<Map<String, String>>();
		String[] menu = this.getResources().getStringArray(R.array.contactDetail_dialog);
		for (int i = 0; i < menu.length; i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("id", menu[i]);
			optionMenu.add(m);
		}

		SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), optionMenu,
				R.layout.view_customlistdialog_item, new String[] { "id" },
				new int[] { R.id.title });
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					sendMobileMessage();
					dialog.dismiss();
					break;
				case 1:
					directMobileCall();
					dialog.dismiss();
					break;
				case 2:
					sendHangMessage();
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		dialog = CustomListDialog.onCreateDialog(this.getActivity(), adapter, listener,
				R.style.CustomListDialog, contactName);
	}

	/**
	 * After normalizing, the number loses all spaces, "+86" and "+". For example, "+86 1234"
	 * becomes "1234", and with the extension prefix "8" the call goes to "81234". The second empty
	 * check catches input that is only "+86", which becomes the empty string.
	 */
	private void freeMobileCall() {
		String number = null;
		if (this.contactMobileNum != null) {
			number = PhoneUtils.getRegularNumber(this.contactMobileNum);
		}

		if (number == null || TextUtils.isEmpty(number)) {
			new CommonToast(getActivity(), getActivity().getResources()
					.getDrawable(R.drawable.toasticon_warn), getResources()
					.getString(R.string.call_not_null)).show();
		} else {
			number = number.replace(" ", "").replace("+86", "").replace("+", "");

			if (number == null || TextUtils.isEmpty(number)) {
				new CommonToast(getActivity(), getActivity().getResources()
						.getDrawable(R.drawable.toasticon_warn), getResources()
						.getString(R.string.Number_problem)).show();
			} else {
				String remoteUid = null;
				if (this.currentContact != null) {
					remoteUid = this.currentContact.getUid();
				}

				if (MyApp.centrexPrefix == null
						|| TextUtils.isEmpty(MyApp.centrexPrefix)) {
					PhoneUtils.createNewOutgoingCall(getActivity(), number, remoteUid);
				} else {
					PhoneUtils.createNewOutgoingCall(getActivity(),
							MyApp.centrexPrefix + number, remoteUid);
				}
			}
		}
	}

	/**
	 * Places the call at once through ACTION_CALL with a tel: URI, which Android allows only with
	 * the CALL_PHONE permission. A number that fails isLegalNumber gets a warning toast instead.
	 */
	private void directMobileCall() {
		String number = null;
		if (this.contactMobileNum != null) {
			number = PhoneUtils.getRegularNumber(this.contactMobileNum);
		}
		if (PhoneUtils.isLegalNumber(number)) {
			Uri uri = Uri.fromParts("tel", number, null);
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		} else {
			new CommonToast(getActivity(), getActivity().getResources()
					.getDrawable(R.drawable.toasticon_warn),
					"2131362204").show();
		}
	}

	/**
	 * Also re-run by the receiver on contact updates. For a remote contact, a signature under 30
	 * characters is centered (a 12-character one, for example) and a longer one is start-aligned.
	 * The icon path is rebuilt from the uid and loaded asynchronously into the avatar. The star is
	 * set to selected when the contact is a favorite and is not reset to unselected here.
	 */
	public void setContactsInfo() {
		this.tv_user_name.setText(contactName);

		if (currentContact != null && !isLocalContacts) {
			if (currentContact.getSign() != null) {
				if (currentContact.getSign().length() < 30) {
					this.tv_sign.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.BOTTOM);
				} else {
					this.tv_sign.setGravity(Gravity.START | Gravity.BOTTOM);
				}

				this.tv_sign.setText(currentContact.getSign());

			}
			currentContact.setIconPath(LDAPControler
					.createUserIconPath(currentContact.getUid()));
			if (currentContact.getUid() != null
					&& currentContact.getIconPath() != null) {
				LDAPControler.getInstance().asyncGetUserIcon(
						currentContact.getUid(), currentContact.getIconPath(),
						this.iv_user_icon);
			}

			isFContacts = MyApp.userInfo != null && DatabaseControler.getInstance().selectedIsFContactExist(currentContact.getUid(), MyApp.userInfo.getUid());
			if (isFContacts) {
				iv_star.setImageResource(R.drawable.btn_star_selected);
			}

		} else if (currentContact != null && isLocalContacts) {
			// Reads the local photo from the contacts provider by contact ID. The stream is closed
			// after decoding, and a decoded photo gets density 240 and rounded corners of radius 2
			// before being shown.
			ContactBean localContact = (ContactBean) currentContact;
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI,
					localContact.getContactId());
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(getActivity()
							.getContentResolver(), uri);
			Bitmap contactPhoto = BitmapFactory.decodeStream(input);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (contactPhoto != null) {
				contactPhoto.setDensity(240);
				iv_user_icon.setInnerImgBitmap(FileUtils.getRoundedCornerBitmap(
						contactPhoto, 2.0f));
			}
		} else if (ScreenContactDetail.strangerWrapper != null
				&& ScreenContactDetail.strangerWrapper.getDisplayNum() != null) {
			this.tv_user_name.setText(ScreenContactDetail.strangerWrapper
					.getTempsName());
		}
	}

	/**
	 * For a local contact with an extension prefix configured, entries whose type label resolves
	 * to the extension label ("分机") are left out of a freshly built list. New logs therefore
	 * belong in historyEventsList, and they are filtered again on each call. The adapter is
	 * created once; later calls swap its list and notify it.
	 */
	private void setCallLogInfo() {
		if (isLocalContacts && LibApplication.centrexPrefix != null
				&& !LibApplication.centrexPrefix.equals("")) {
			ArrayList<CallLog> rehistoryEventsList = new ArrayList<CallLog>();
			// 本地联系人在有分机前缀时不显示分机类型的通话记录
			for (CallLog callLog : historyEventsList) {
				if (!MyApp.getContext()
						.getString(PhoneUtils.numTypeArray[callLog
								.getRemoteType()]).equals("分机")) {
					rehistoryEventsList.add(callLog);
				}
			}

			if (adapter == null) {
				adapter = new CallHistoryDetailAdapter(getActivity(),
						R.layout.screen_call_history_detail_item,
						rehistoryEventsList);
				listView_calllog.setAdapter(adapter);
			} else {
				adapter.setHistoryEventsList(rehistoryEventsList);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (adapter == null) {
				adapter = new CallHistoryDetailAdapter(getActivity(),
						R.layout.screen_call_history_detail_item,
						historyEventsList);
				listView_calllog.setAdapter(adapter);
			} else {
				adapter.setHistoryEventsList(historyEventsList);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Uses the global attribute list. A non-empty list clears the drawer and adds a row for each
	 * attribute with display == 1, in list order (sortlevel is only logged). The value comes from
	 * the expand-attribute id when expand == 1, or else from the key. If no attribute is
	 * displayed, or the list is null or empty, the default rows are used; for example, three
	 * attributes with display 1, 0, 1 produce two rows. A null or empty list adds the defaults
	 * without clearing the drawer first.
	 */
	private void setDetailInfoByAttrDisplay(Contacts contacts) {
		if (LibApplication.getInstance() != null && contacts != null) {
			List<ContactsAttr> attrList = LibApplication.getInstance()
					.getAttrList();
			if (attrList != null && attrList.size() > 0) {
				clearDrawerlayout();

				boolean isSetDefaultDetailInfo = true;
				for (ContactsAttr contactsAttr : attrList) {
					LogUtils.w("setDetailItemInfo", "key " + contactsAttr.getKey());
					LogUtils.w("setDetailItemInfo",
							"display " + contactsAttr.getDisplay());
					LogUtils.w("setDetailItemInfo",
							"expand " + contactsAttr.getExpand());
					if (contactsAttr != null && contactsAttr.getDisplay() == 1) {
						if (isSetDefaultDetailInfo) {
							isSetDefaultDetailInfo = false;
						}
						String value;
						String name = contactsAttr.getName();
						if (contactsAttr.getExpand() == 1) {
							value = contacts
									.getExpandAttrByExpandAttrId(contactsAttr
											.getExpandAttrId());
						} else {
							value = contacts.getAttrValueByKey(contactsAttr
									.getKey());
						}
						LogUtils.w("setDetailItemInfo", "sortlevel"
								+ contactsAttr.getSortlevel());
						this.setDetailItemInfo(name, value);
					}
				}

				if (isSetDefaultDetailInfo) {
					setDefaultDetailInfo();
				}
			} else {
				setDefaultDetailInfo();
			}
		}
	}

	/**
	 * Adds the department, duty, mobile and email rows (label indices 0, 1, 3, 4). It reads
	 * currentContact directly, so it requires a non-null contact.
	 */
	private void setDefaultDetailInfo() {
		setDetailItemInfo(
				getResources().getString(detailListItemStringId[0]),
				currentContact.getDepartmentNumber());
		setDetailItemInfo(
				getResources().getString(detailListItemStringId[1]),
				currentContact.getEmployeeType());
		setDetailItemInfo(
				getResources()
						.getString(detailListItemStringId[3]),
				currentContact.getMobileNum());
		setDetailItemInfo(
				getResources()
						.getString(detailListItemStringId[4]),
				currentContact.getEmail());
	}


	/**
	 * Leaves exactly one divider at the top of the drawer. Each row added by setDetailItemInfo
	 * brings its own divider below it, so the rows end up separated and framed.
	 */
	private void clearDrawerlayout() {
		LinearLayout drawer_layout = (LinearLayout) this.drawer_bottom
				.findViewById(R.id.drawer_layout);
		if (drawer_layout != null) {
			if (drawer_layout.getChildCount() > 0) {
				drawer_layout.removeAllViews();
			}
			ImageView line = (ImageView) LayoutInflater.from(getActivity())
					.inflate(R.layout.line2, null);
			line.setBackgroundResource(R.color.background_divider);
			drawer_layout.addView(line);
			int lineHeight = this.getResources().getDimensionPixelSize(
					R.dimen.line_height);
			line.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
		}

	}

	/**
	 * Labels are referenced by index throughout: 0 department, 1 duty, 2 phone, 3 mobile, 4 email,
	 * 5 common number. Reordering the array changes both the row labels and the checkIsItemVisible
	 * matches.
	 */
	private int[] detailListItemStringId = {
			R.string.fragment_contact_detail_list_item_department,
			R.string.fragment_contact_detail_list_item_duty,
			R.string.fragment_contact_detail_list_item_phonenum,
			R.string.fragment_contact_detail_list_item_mobilenum,
			R.string.fragment_contact_detail_list_item_email,
			R.string.fragment_contact_detail_list_item_commonnum };

	/**
	 * Matches on the label text, not on a field id. Any row whose label equals the mobile or
	 * common-number string, including a configured attribute with the same name, gets its action
	 * button shown.
	 */
	private boolean checkIsItemVisible(String name) {
		boolean res = false;
		if (!TextUtils.isEmpty(name)) {
			if (name.equals(this.getResources().getString(
					detailListItemStringId[3])) // mobile number
					|| name.equals(this.getResources().getString(
							detailListItemStringId[5])) // common number
			) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * The row is inflated without a parent, so its layout params are set after it is added. The
	 * action button stays at its layout visibility unless checkIsItemVisible is true, but the
	 * click listener that opens dialogMenu is attached to it in every case. The row is followed by
	 * a divider.
	 */
	private void setDetailItemInfo(String detail_kind, String detail_content) {
		TextView tv_detail_kind = null;
		TextView tc_detail_content = null;
		Button button = null;
		View contact_detail_list_item = LayoutInflater.from(getActivity())
				.inflate(R.layout.contact_detail_list_item, null);
		if (contact_detail_list_item != null) {
			tv_detail_kind = (TextView) contact_detail_list_item
					.findViewById(R.id.tv_detail_kind);
			tc_detail_content = (TextView) contact_detail_list_item
					.findViewById(R.id.tc_detail_content);
			button = (Button) contact_detail_list_item
					.findViewById(R.id.button);
		}
		if (tv_detail_kind != null) {
			tv_detail_kind.setText(detail_kind);
		}

		if (checkIsItemVisible(detail_kind)) {
			button.setVisibility(View.VISIBLE);
		}

		if (tc_detail_content != null) {
			tc_detail_content.setText(detail_content);
		}

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogMenu();
			}
		});

		LinearLayout drawer_layout = (LinearLayout) drawer_bottom
				.findViewById(R.id.drawer_layout);
		if (drawer_layout != null) {
			drawer_layout.addView(contact_detail_list_item);
			int height = getResources().getDimensionPixelSize(
					R.dimen.contact_detail_list_item_height);
			contact_detail_list_item.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			// add Line
			ImageView line = (ImageView) LayoutInflater.from(getActivity())
					.inflate(R.layout.line2, null);
			drawer_layout.addView(line);
			int lineHeight = this.getResources().getDimensionPixelSize(
					R.dimen.line_height);
			line.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
		}
	}

	/**
	 * The two known button ids are made visible explicitly, since the caller may have hidden them.
	 * Then the listener, icon and label are applied to the button found in layout_bottom.
	 */
	private void setBottomLayoutBtn(int resId, int btnImageId, String btnText,
			OnClickListener onClickListener) {
		ImageView btn_iv = null;
		TextView btn_text = null;
		View btn = this.layout_bottom.findViewById(resId);
		if (resId == R.id.btn_mobilecall) {
			btn.setVisibility(View.VISIBLE);
		}
		if (resId == R.id.btn_send_message) {
			btn.setVisibility(View.VISIBLE);
		}
		if (btn != null) {
			btn.setOnClickListener(onClickListener);
			btn_iv = (ImageView) btn.findViewById(R.id.btn_iv);
			btn_text = (TextView) btn.findViewById(R.id.btn_text);
		}
		if (btn_iv != null) {
			btn_iv.setImageResource(btnImageId);
		}
		if (btn_text != null) {
			btn_text.setText(btnText);
		}
	}

	/**
	 * Decodes a resource from the application context's resources with default BitmapFactory
	 * options and closes the stream afterwards; it returns null if decoding fails.
	 */
	private Bitmap loadBitmap(int drawableId) {
		Bitmap bitmap = null;
		InputStream is = MyApp.getContext().getResources()
				.openRawResource(drawableId);
		if (is != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 这里可以对图片进行压缩处理
			bitmap = BitmapFactory.decodeStream(is, null, options);
			try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return bitmap;
	}
	
	/**
	 * Empty: this fragment takes no action after the bottom drawer finishes scrolling or
	 * animating.
	 */
	@Override
	public void processAfterScrollOrAnimation() {
	}
	
	/**
	 * Returns silently when there is no number. The result is reduced to one code for
	 * handleSendHangeMessageResult: 1 when analysisSendMessage reports success, 0 when it reports
	 * failure, and the exception's status code on a request or parsing error.
	 */
	private void sendHangMessage() {
		if (TextUtils.isEmpty(this.contactMobileNum)) {
			return;
		}
		String receiverNum = PhoneUtils.getRegularNumber(contactMobileNum);
		Log.w("receiverNum", receiverNum);
		MyApp.getIelggControler().asyncSendMessage(receiverNum,
				new RequestListener() {

					@Override
					public void onError(BaseException e) {
						handleSendHangeMessageResult(e.getStatusCode());
					}

					@Override
					public void onComplete(String response) {
						try {
							boolean result = MyApp.getIelggResultHandle()
									.analysisSendMessage(response);
							if (result) {
								handleSendHangeMessageResult(1);
							} else {
								handleSendHangeMessageResult(0);
							}
						} catch (BaseException e) {
							e.printStackTrace();
							handleSendHangeMessageResult(e.getStatusCode());
						}
					}

				});
	}

	/**
	 * Only code 1 counts as success; 0 and every error status code show the failure title. Because
	 * it runs from an async callback, it returns early once the fragment is destroyed or detached,
	 * and it shows the dialog only while the activity exists and is not finishing.
	 */
	private void handleSendHangeMessageResult(int what) {
		if (this.isDestroyed || isDetached()) {
			return;
		}
		String title;
		switch (what) {
		case 1:
			title = getResources().getString(R.string.call_history_detail_send_notify_success);
			break;

		default:
			title = getResources().getString(R.string.call_history_detail_send_notify_failed);
			break;
		}

		if (getActivity() != null && !getActivity().isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setPositiveButton(getResources().getString(R.string.contacts_sure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
			builder.create().show();
		}
	}

	// 接收通话记录更新和联系人更新的广播
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Handles the two actions registered in onCreate; both checks run for every intent.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rejects a missing call log or one with no remote display name. Otherwise the log is
			// prepended at index 0, so the list stays newest first, and the list is refreshed
			// through setCallLogInfo.
			if (ACTION_UPDATE_LATEST_CALLLOG.equals(intent.getAction())) {
				latestCallLog = (CallLog) intent.getSerializableExtra(EXTRA_LATEST_CALLLOG);
				if (latestCallLog == null || historyEventsList == null
						|| latestCallLog.getRemoteDisplayName() == null) {
					return;
				}
				historyEventsList.add(0, latestCallLog);
				setCallLogInfo();
			}
			// The contact is reset through ScreenContactDetail, and the header is refreshed only
			// when the contact has a non-empty uid.
			if (MyApp.ACTION_UPDATE_CONTACTS.equals(intent.getAction())) {
				ScreenContactDetail.resetCurrentContact(currentContact);
				if (currentContact != null && !TextUtils.isEmpty(currentContact.getUid())) {
					setContactsInfo();
				}
			}
		}

	};

	/**
	 * The flag is set before anything else, so late async results are dropped. The receiver is
	 * nulled after unregistering, so the unregister call runs at most once, and the static popMenu
	 * is cleared.
	 */
	@Override
	public void onDestroy() {
		this.isDestroyed = true;
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		popMenu = null;
		super.onDestroy();
	}

	/**
	 * Empty and not an override; no code shown here calls it.
	 */
	public void onAnimationEnd(Animator animation) {
		
	}

}
