/*
 * Runs one chat conversation screen. With imType 0 the peer is a contact, with 1 it is a group,
 * and with any other value it is a public account; objectId holds that peer's id for every
 * database query and every outgoing message. Rows come from DatabaseControler through
 * getChatEntitys into chatList, which ChatAdapter shows oldest first, and pull-to-refresh prepends
 * older pages. Each send method builds an IM, saves it with send type 2 and appends it to the
 * list. Text and location go straight to MyApp.mClient, while picture, audio and file messages are
 * uploaded first through HttpTransfer and then sent by their Handler. onCreate must run
 * initControl before initData and initListener, because both of those use the views it looks up.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.FileManager.FileExplorerTabActivity;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.ChatAdapter;
import com.gartevo.dj.adapter.FaceAdapter;
import com.gartevo.dj.adapter.SecViewPager_emotion_ItemAdapter;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.app.gallery.GalleryPickerActivity;
import com.gartevo.dj.app.meet.ScreenMeetDetail;
import com.gartevo.dj.app.meet.ScreenMeeting;
import com.gartevo.dj.core.AppConfig;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.ContactsUpdateManager;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.AudioClient2;
import com.gartevo.dj.mqtt.FileUploadManager;
import com.gartevo.dj.mqtt.MQTTClientManager.SendCallback;
import com.gartevo.dj.utils.DateTimeUtils;
import com.gartevo.dj.utils.Emotions;
import com.gartevo.dj.utils.FaceConversionUtil;
import com.gartevo.dj.utils.ImWindowManager;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.URLUtils;
import com.gartevo.dj.utils.emotionInfo;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.setPresent;
import com.gartevo.dj.utils.view.EmotionEditText;
import com.gartevo.dj.utils.view.ImFloatWindowView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.ChatLocationInfo;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.MediaEntity;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.PublicAccount;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.DisplayUtils;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.MD5Util;
import com.galrazo.library.utils.net.CheckNetWork;
import com.galrazo.library.utils.net.HttpTransfer;
import com.dormetro.sr.AudioPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenIMChat extends Activity implements OnItemClickListener
{
	private static final String TAG = ScreenIMChat.class.getCanonicalName();
	/**
	 * Upper bound on CommonFunction.calculateLength of the typed text, checked by the send button;
	 * text over the bound, and empty text too, gets the too-long toast instead of being sent.
	 */
	private static final long IM_MAX_SIZE = 10000;
	// 图片上传使用的线程池，最多同时执行3个任务
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(3);

	private ListView chatListView = null;
	/**
	 * Rows currently shown, oldest first. Its size is both the offset for the next older page and
	 * the count that most reloads ask for, through getBeginnum. Most paths replace this list
	 * rather than change it, so each replacement is followed by chatAdapter.setChatList.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	private ChatAdapter chatAdapter = null;
	private EmotionEditText contentEditText = null;
	/* 常量 */
	public final static int PHOTOHRAPH = 1;// 照相
	/**
	 * Request code constant; PHOTOHRAPH is the one onActivityResult handles for camera shots.
	 */
	public final static int PHOTOZOOM = 2; // 缩放
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int FILE_SELECT = 3;
	/**
	 * Size limit checked in onActivityResult for picked files and videos: 268435456 bytes is 256 ×
	 * 1024 × 1024, and anything at or above it is refused with a toast.
	 */
	public static final long FILE_SIZE = 268435456L;

	private Emotions emotions;
	private Map<String, String>emotionsMap;
	/**
	 * Id of the peer, set in onCreate and copied into MyApp.lastChatCid. It is the receiver of
	 * every outgoing IM, and when it is null getChatEntitys returns null.
	 */
	private String objectId;
	private ImageButton back, add, chatMessageInfo;
	private ImageButton btnSendOrChange,btnEmotion,btnAdd;	//change:转换成语音或者文字输入，btnEmotion表情输入
	private Button btnVoice;
	private SwipeRefreshLayout list;
	private String currentUser;// current user id
	private Contacts currentFriend;
	/**
	 * Filled by GroupMemberToPhoneUidArr just before the meeting detail screen starts, then handed
	 * to MeetMembersFactory.
	 */
	private ArrayList<MeetMemberModel> meetMemberList = null;
	private MeetMemberModel Master = null;
	private Group group;
	private PublicAccount publicAccount;
	String theme = null;
	private View emotionView;
	private ViewPager vp_face;
	private LinearLayout layout_point;
	/**
	 * Filled by GroupMemberToSipUidArr with the SIP numbers of the other group members.
	 */
	private String[] uidArr;
	//声音录制
	private ProgressBar record_bar;
	/**
	 * Views inside the recording dialog. RecordHandler and the voice button switch between volume,
	 * cancel and too-short images here while a recording runs.
	 */
	private ImageView record_volume,record_image,too_short,backToEndButton,cancelButton;
	private AlertDialog ad;
	
	private TextView new_message, notify_text, title,msgSender,msgDesc;
	private AudioClient2 myrecorder;
	// 回复信息
	private RelativeLayout replyMsgLayout;
	/**
	 * Thumbnail in the reply bar, shown only for picture and location replies in replyMsg.
	 */
	private ImageView  replyImgIcon;
	/**
	 * Message being replied to. A send attaches it only while replyMsgPPID is also non-zero, and
	 * cancelReply clears both after each send.
	 */
	private ChatEntity replyMsg;
	/**
	 * Creation time (tsc) of the replied-to message, set by replyMsg; it is sent as the new IM's
	 * ppid.
	 */
	private long replyMsgPPID;
	
	private TableLayout expandView;
	/**
	 * Notified from onItemClick when not null, before the emoji image is put into the input box.
	 */
	private OnCorpusSelectedListener mListener;
	View.OnClickListener phoneOnclickListener;
	View.OnClickListener meetOnClickListener;
	private List<List<emotionInfo>> emojis;
	private FaceAdapter faceAdapters[];
	private FaceConversionUtil mFaceConversionUtil;
	private ArrayList<View> pageViews; // 左右滑动的页卡
	private ArrayList<ImageView> pointViews; // 底部的小圆点
	private int emotion_current = 0; // 表情当前屏

	private String[] mTextviewArray;
	/**
	 * Index-aligned with mTextviewArray and with the index passed to initExpandButton. Entry i is
	 * the icon of the expand button whose click runs case i of ExtendButtonOnClickListener.
	 */
	private int[] mImageviewArray = { R.drawable.video_expand_sel, R.drawable.photographic_expand_sel, R.drawable.picture_expand_sel,
			R.drawable.document_expand_sel, R.drawable.light_app_notice_expand_sel, R.drawable.document_center_expand_sel, R.drawable.location_expand_sel,
			R.drawable.label_expend_sel };

	/**
	 * Text of the input box at the previous change. checkText compares the new text against it to
	 * see whether the user just typed "@".
	 */
	private String lastInput = null;

	/**
	 * True while the text box is shown and false while the hold-to-talk button replaces it. The
	 * text watcher reads it to pick the icon of btnSendOrChange.
	 */
	private boolean isWrite = true;
	/**
	 * True while the input box holds text; btnAdd then sends the text instead of toggling the
	 * expand panel.
	 */
	private boolean isShowSendButton = false;
	private PowerManager.WakeLock mWakeLock;
	private MyBroadCastReceiver myBroadCastReceiver;
	// 录音更改图片线程
	private float startY;
	/**
	 * Gets the recorder's messages (volume, finished file, errors) and the delayed dismiss for a
	 * recording that is too short.
	 */
	private RecordHandler recordHandler = new RecordHandler();
	private int recordVolume = 0;
	
	private DatabaseControler databaseControler;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Set by onPause. onResume reloads the list only when it is set, so the first resume after
	 * onCreate does not query the database a second time.
	 */
	private boolean isPause = false;
	/**
	 * Chat kind taken from the intent extra "imType": 0 contact, 1 group, anything else public
	 * account.
	 */
	private int imType = 0;
	/**
	 * Blocks a second pull-to-refresh while an older page is still loading; onPostExecute clears
	 * it.
	 */
	private boolean isRefreshing = false;
	/**
	 * Rows per page, used for the first load, for pull-to-refresh and for reloads in onResume.
	 */
	public int pagesize = 15;
	/**
	 * Main-thread handler used to move the list selection in a later message, after the adapter
	 * has been told about new rows.
	 */
	private Handler selecteHandler = new Handler();
	private InviteJoinMeetHandler mhandler = new InviteJoinMeetHandler();
	/**
	 * Topic label put into every outgoing IM with setTpc and shown in the input hint as "#label#".
	 * changeLabel and the label screen's result set or clear it.
	 */
	private String currentLabel;

	/**
	 * Unread messages counted by updateUnreadTag's background thread before it marks them read.
	 * lastIMhandler uses it on the first load to decide whether to show the floating new-message
	 * tip.
	 */
	private int unreadCount = 0;
	private boolean firstLoad = true;
	/**
	 * Static, so one flag is shared by all chat screens. It is true while the floating new-message
	 * tip is up, and disappearTipsForNewIm broadcasts the stop action only while it is set.
	 */
	public static boolean isExistedNewImMessage = false;
	
	/**
	 * @function  作为调用相册中的图片域返回的变量
	 */
	public static final int VIDEO_SELECT = 4;
	/**
	 * Request codes for startActivityForResult: picture picker, member picker for "@", and
	 * location picker. onActivityResult branches on them.
	 */
	public static final int PIC_SELECT = 5;
	public static final int AT_SELECT = 6;
	public static final int LOCATION_SELECT = 7;
	
	/**
	 * @function 	用于进入会议的提示语
	 */
	private ProgressDialog progressDialog;
	/**
	 * Upload kind passed to each HttpTransfer, derived from imType in onCreate.
	 */
	private int UploadFileType = 2;	//上传文件类型
	
	/**
	 * Progress dialog of showDialog. While it is not null, onBackPressed dismisses it instead of
	 * leaving the screen.
	 */
	private ProgressDialog myPD = null;			//对话框
	private boolean isLocating = false;

	/**
	 * Handles message 0, which focuses the input box, and message 1, which scrolls to the newest
	 * row and, only on the first such message, may open the floating unread tip.
	 */
	@SuppressLint("HandlerLeak")
	private Handler lastIMhandler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 comes from initData 200 ms after start, so the box takes focus once
				// the layout exists.
				contentEditText.setFocusableInTouchMode(true);
				contentEditText.requestFocus();
				break;
			case 1:
				// Message 1 comes from the input box's click and focus listeners after a 350 ms
				// delay, and is then posted again so the selection runs in a later main-thread
				// message.
				selecteHandler.post(new Runnable() {
					@Override
					public void run() {
						if (chatListView != null && chatList != null) {							
							chatListView.setSelection(chatList.size() - 1);
						}
						if(firstLoad) {							
							// The tip appears only when more messages are unread than rows fit on
							// screen. For example, if positions 5 to 14 are visible the difference
							// is 9, and unreadCount 12 opens the window.
							if(unreadCount > (chatListView.getLastVisiblePosition() - chatListView.getFirstVisiblePosition())) {
								ImWindowManager.createFloatWindow(ScreenIMChat.this, unreadCount, new ImFloatWindowView.ICallback() {

									@Override
									public void rollBack() {
										// Before jumping to the first unread row, enough older
										// pages must be loaded to contain it, so this case loads
										// them in the background.
										if(chatList.size() < unreadCount) {											
											AsyncTask<Object, Object, List<ChatEntity>> task = new AsyncTask<Object, Object, List<ChatEntity>>() {

												@Override
												protected List<ChatEntity> doInBackground(Object... params) {
													List<ChatEntity> tempList = new ArrayList<ChatEntity>();
													int sum = unreadCount;
													// Pages are prepended, and each new offset is the
													// loaded count plus what tempList already holds. For
													// example, with 15 loaded and 40 unread, the loop
													// fetches offsets 15 and 30 while sum goes 40, 25,
													// 10, and the check below fetches offset 45.
													while(sum >= chatList.size()) {
														tempList.addAll(0, getChatEntitys(getBeginnum() + tempList.size(), pagesize));
														sum = sum - chatList.size();
													}
													if(sum < chatList.size()) {
														tempList.addAll(0, getChatEntitys(getBeginnum() + tempList.size(), pagesize));
													}														
													return tempList;
												}

												@Override
												protected void onPostExecute(List<ChatEntity> chats) {
													if (chats != null && chats.size() > 0) {
														int size = chats.size();
														if (chatList != null) {
															chats.addAll(chatList);
														}
														// The fetched older rows come first, followed by the
														// rows already shown, so the list stays oldest
														// first.
														chatList = chats;
														
														chatAdapter.setChatList(chatList);
														final int index = chatList.size();
														selecteHandler.post(new Runnable() {
															@Override
															public void run() {
																chatAdapter.notifyDataSetChanged();
																// Counting unreadCount rows back from the end lands
																// on the first unread message. For example, 60 rows
																// with 40 unread selects position 20.
																chatListView.setSelection(index - unreadCount);
															}
														});
													}
												}
												
											};
											
											task.execute();
										} else {
											// All unread rows are already loaded, so the jump
											// happens at once without a query.
											chatListView.setSelection(chatList.size() - unreadCount);
										}
										
										disappearTipsForNewIm();
									}
									
								});
								// Remembered so that disappearTipsForNewIm later broadcasts the
								// stop action for this window.
								isExistedNewImMessage = true;
							}
							firstLoad = false;
						}							
					}
				});
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imchat_main);
		// Cleared again in onDestroy; other code reads MyApp.isChatting to tell whether a chat
		// screen is open.
		MyApp.isChatting = true;
		
		// Labels in the same order as mImageviewArray and as the indexes given to initExpandButton
		// in initControl.
		mTextviewArray = new String[] {
				getResources().getString(R.string.chat_video),	//视频
				getResources().getString(R.string.chat_camera),	//相机
				getResources().getString(R.string.chat_image),	//相册
				getResources().getString(R.string.chat_file),
				getResources().getString(R.string.chat_notice),
				getResources().getString(R.string.chat_document),
				getResources().getString(R.string.location),
				getResources().getString(R.string.label) };

		Intent intent = getIntent();
		imType = intent.getIntExtra("imType", 0);
		// Maps imType 0 and 1 straight to UploadFileType and every other value to 2.
		switch (imType) {
		case 0:
			UploadFileType = 0;
			break;
		case 1:
			UploadFileType = 1;
			break;
		default:
			UploadFileType = 2;
			break;
		}

		group = intent.getParcelableExtra("group");
		currentFriend = (Contacts) intent.getSerializableExtra("currentFriend");
		publicAccount = intent.getParcelableExtra("publicAccount");

		// 单聊 objectId 为联系人 uid，群聊为 group id，其余为公众号 id
		if (imType == 0) {
			// imType 0 needs the "currentFriend" extra and every other kind except 1 needs
			// "publicAccount", since these ids are read without a null check. A group without an
			// id leaves objectId null, and initData then finishes the screen.
			objectId = currentFriend.getUid();
		} else if (imType == 1) {
			if (group != null && !TextUtils.isEmpty(group.getId())) {
				objectId = group.getId();
			}
		} else {
			objectId = publicAccount.getId();
		}
		MyApp.lastChatCid = objectId;

		// The receiver is registered before any view exists. onDestroy unregisters it.
		onRegist();

		initControl();
		initData();
		initListener();
	}

	@SuppressLint("InflateParams")
	private void initControl() {
		title = (TextView) findViewById(R.id.title);
		backToEndButton = (ImageView) findViewById(R.id.back_to_end);
		// Hidden at start; its click handler hides it again after jumping to the last row.
		backToEndButton.setVisibility(View.GONE);
		new_message = (TextView) findViewById(R.id.new_message);
		contentEditText = (EmotionEditText) findViewById(R.id.et_content);
		list = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Colors the spinner of the pull-to-refresh layout cycles through while an older page
		// loads.
		list.setColorScheme(R.color.green_color, R.color.gray_color, R.color.blue_color, R.color.red_color);

		chatListView = (ListView) findViewById(R.id.listview);
		back = (ImageButton) findViewById(R.id.back);
		add = (ImageButton) findViewById(R.id.add);
		chatMessageInfo = (ImageButton) findViewById(R.id.create_discussion);
		btnSendOrChange = (ImageButton) findViewById(R.id.btn_send_or_change);
		btnEmotion = (ImageButton) findViewById(R.id.btn_emotion);
		btnVoice = (Button) findViewById(R.id.btn_voice);
		btnAdd = (ImageButton)findViewById(R.id.btn_add);

		emotionView = findViewById(R.id.emotionChoose);
		vp_face = (ViewPager) findViewById(R.id.vp_contains);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		// edittext的扩展input
		expandView = (TableLayout) findViewById(R.id.expand_view);
		
		// 回复信息布局
		replyMsgLayout = (RelativeLayout) findViewById(R.id.reply_msg_layout);
		// The reply bar's views are filled by replyMsg. The bar stays hidden until a message is
		// chosen for reply, and cancelReply hides it again.
		replyImgIcon = (ImageView) findViewById(R.id.img_icon);
		cancelButton = (ImageView) findViewById(R.id.cancel_button);
		msgSender = (TextView) findViewById(R.id.msg_sender);
		msgDesc = (TextView) findViewById(R.id.msg_abstract);
		replyMsgLayout.setVisibility(View.GONE);

		// 发送窗口扩展按钮初始化
		View expandMeetingButton = findViewById(R.id.expand_meeting_button);
		// Every expand slot is an included layout with children R.id.button and R.id.text, which
		// initExpandButton fills.
		View expandPhotographicButton = findViewById(R.id.expand_photographic_button);
		View expandImageButton = findViewById(R.id.expand_image_button);
		View expandFileButton = findViewById(R.id.expand_file_button);
		View expandFileCenter = findViewById(R.id.wendang_center);
		View expandNoticeButton = findViewById(R.id.light_app_notice);
		View expandLocationButton = findViewById(R.id.get_location);
		View expendLabelButton = findViewById(R.id.label);

		// The second argument selects the icon, the label and the case in
		// ExtendButtonOnClickListener, so these numbers must stay in step with both arrays.
		initExpandButton(expandMeetingButton, 0);
		initExpandButton(expandPhotographicButton, 1);
		initExpandButton(expandImageButton, 2);
		initExpandButton(expandFileButton, 3);
		initExpandButton(expandNoticeButton, 4);
		initExpandButton(expandFileCenter, 5);
		initExpandButton(expandLocationButton, 6);
		initExpandButton(expendLabelButton, 7);
		
		// 非群聊时隐藏通知与标签按钮
		if(imType != 1) {			
			// Notice and label only mean something in a group, so they are hidden in contact and
			// public-account chats. INVISIBLE keeps their grid slots, so the other buttons do not
			// shift.
			expandNoticeButton.setVisibility(View.INVISIBLE);
			expendLabelButton.setVisibility(View.INVISIBLE);
			expendLabelButton.setClickable(false);
			expendLabelButton.setVisibility(View.INVISIBLE);
		} else {
			// 群聊显示标签功能
			expendLabelButton.setVisibility(View.VISIBLE);
			expendLabelButton.setClickable(true);			
		}		

		// Location sharing is offered in every chat kind.
		expandLocationButton.setVisibility(View.VISIBLE);
		expandLocationButton.setClickable(true);

		// 录音窗口布局
		View layout = LayoutInflater.from(this).inflate(R.layout.view_record_dialog, null);
		// The recording dialog's content is inflated without a parent because it is handed to an
		// AlertDialog and not added to this screen's layout.
		record_image = (ImageView) layout.findViewById(R.id.record_image);
		record_volume = (ImageView) layout.findViewById(R.id.record_volume);
		too_short = (ImageView) layout.findViewById(R.id.too_short);
		notify_text = (TextView) layout.findViewById(R.id.notify_text);
		record_bar = (ProgressBar) layout.findViewById(R.id.record_bar);
		ad = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialog)).create();
		ad.setView(layout);
	}
	
	/**
	 * Sets icon and label for one expand slot and attaches a listener carrying the same index, so
	 * the click dispatches to the matching case.
	 */
	private void initExpandButton(View view, int index) {
		ImageButton button = (ImageButton)view.findViewById(R.id.button);
		TextView text = (TextView)view.findViewById(R.id.text);		
		button.setBackgroundResource(mImageviewArray[index]);
		text.setText(mTextviewArray[index]);
		button.setOnClickListener(new ExtendButtonOnClickListener(index));
	}

	// 初始化输入会话窗的一些变量
	private void initData() {
		// 获取当前使用用户
		if (LoginControler.checkIsElggLogin()) {
			// currentUser stays null when the login check fails; every send method then does
			// nothing, since each first checks currentUser.
			currentUser = MyApp.userInfo.getUid();
		}
		
		// A group chat cannot run without a group id and a logged-in user, so the screen finishes.
		// The copy from the database replaces the intent's group when one exists, which brings in
		// stored fields such as the member count.
		if(imType == 1) {
			if(group == null || TextUtils.isEmpty(group.getId()) || TextUtils.isEmpty(currentUser)) {
				finish();
				return;
			}
			Group gp = DatabaseControler.getInstance().getGroup(group.getId(), currentUser);
			if (gp != null) {
				group = gp;
			}							
		}	

		databaseControler = DatabaseControler.getInstance();

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		String friendId = null;
		String friendIconPath = null;
		// Each chat kind sets its own title and header buttons here. friendId and friendIconPath
		// stay null for groups and are passed on to ChatAdapter.
		if (imType == 1) {
			title.setText(group.getName());
			add.setVisibility(View.VISIBLE);
			chatMessageInfo.setVisibility(View.GONE);

			// Checks the user's base info, enterprise id, organization, contact tree, mobile
			// number and SIP number in that order, and shows the toast for the first one that is
			// missing. Only when all are present does it try to start a group meeting.
			meetOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					disappearTipsForNewIm();
					theme = group.getName();
					SipInfo mysipinfo = null;
					if(MyApp.userInfo != null && MyApp.userInfo.getSipInfo() != null) {
						mysipinfo = MyApp.userInfo.getSipInfo();
					}
					if(MyApp.userInfo == null || MyApp.userInfo.getUid() == null) {
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_none_base_info), Toast.LENGTH_SHORT).show();
							}
						});
					}else if(MyApp.userInfo.getEid() == null || MyApp.userInfo.getEid().equals("")) {
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_none_e_info), Toast.LENGTH_SHORT).show();
							}
						});
					}else if(MyApp.userInfo.getUser() == null || MyApp.userInfo.getUser().getOid() == null || MyApp.userInfo.getUser().getOid().equals("")) {
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_none_dep_info), Toast.LENGTH_SHORT).show();
							}
						});
					}else if(MyApp.root_org == null){
						Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_none_contacts_info), Toast.LENGTH_SHORT).show();
					}else if(MyApp.userInfo.getUser().getMobileNum() == null || MyApp.userInfo.getUser().getMobileNum().equals("")){
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_none_phone_info), Toast.LENGTH_SHORT).show();
							}
						});
					}else if(mysipinfo == null || mysipinfo.getNumber() == null || mysipinfo.getNumber().equals("")){
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_unregister_sip), Toast.LENGTH_SHORT).show();
							}
						});
					}else if(group != null) {				
						int membercount = group.getMemberCount();
						// 会议创建者未知，主持人重复建会的提示不会出现
						String manager = null;
						// Groups with no members recorded do nothing here.
						if(membercount > 0) {	
							if(MyApp.globalmeet != null && MyApp.globalmeet.getConfName() != null && MyApp.globalmeet.getCreator() != null 
									&& manager != null && MyApp.globalmeet.getCreator().equals(manager)
									) {
								mhandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.you_as_host_have_meeting), Toast.LENGTH_SHORT).show();
									}
								});
							}else {
								Intent intent = new Intent(ScreenIMChat.this, ScreenMeetDetail.class);
								meetMemberList = new ArrayList<MeetMemberModel>();
								// Members are loaded from the database only when the group object
								// has none yet, because GroupMemberToPhoneUidArr needs the list.
								if(group.getMembers() == null) {
									List<GroupMember> groupMembers = null;
									if(LoginControler.checkIsElggLogin()) {
										groupMembers = databaseControler.getGroupMembers(null, group.getId(), MyApp.userInfo.getUid());
									}
									group.setMembers(groupMembers);			
								}
								// Groups larger than CommonUtils.MEET_MAX_PICK get a toast instead
								// of a meeting. The member list is built into meetMemberList, and
								// each member whose moderator flag is "1" becomes the factory's
								// master.
								if(ScreenIMChat.this.group.getMemberCount() <= CommonUtils.MEET_MAX_PICK) {
									GroupMemberToPhoneUidArr(group.getMembers());
									intent.putExtra("isGroupCreate", true);
									MeetMembersFactory.setMeetMemberList(meetMemberList);
									for(MeetMemberModel member : meetMemberList)
									{
										if(member.getIs_moderator().equals("1")) {
											MeetMembersFactory.setMaster(member);
										}
									}
									intent.putExtra("theme", theme);
									startActivity(intent);
								}else {
									Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.people_too_much_and_reset), Toast.LENGTH_SHORT).show();
								}
							}
						}	
				}
			}
			};

		} else if(imType == 0){
			setCurrentFriendTitle();
			
			// In a contact chat the adapter gets the peer's uid and icon so it can draw the other
			// side's rows.
			friendId = currentFriend.getUid();
			friendIconPath = currentFriend.getIconPath();
			// 更新单个用户联系人信息。
			ContactsUpdateManager.getInstance().updateVisibleContacts(currentFriend);

			add.setVisibility(View.GONE);
			chatMessageInfo.setVisibility(View.VISIBLE);

			// Uses the contact's short number, falling back to the stored contact record when it
			// is empty. The call is placed whenever a uid exists, even if no number was found, and
			// the failure toast appears only when the uid itself is empty.
			phoneOnclickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					disappearTipsForNewIm();
					if(currentFriend != null) {
						String uid = currentFriend.getUid();
						String mAddress = currentFriend.getCentrexShortNum();
						if(TextUtils.isEmpty(mAddress)) {
							Contacts tempfriend = DatabaseControler.getInstance().getContactsInfo(uid, MyApp.userInfo.getUid());
							
							if(tempfriend != null) {
								mAddress = tempfriend.getCentrexShortNum();
							}
						}
					
						if(!TextUtils.isEmpty(uid)) {							
							PhoneUtils.createNewOutgoingCall(ScreenIMChat.this, mAddress, uid);
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.centrex_shortnum_get_failed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
			findViewById(R.id.call).setVisibility(View.VISIBLE);
			findViewById(R.id.call).setOnClickListener(phoneOnclickListener);
			
		} else if(imType == 2) {
			// Public-account chats show the account name and icon and use the same header button
			// as groups to open the account's details.
			title.setText(publicAccount.getName());
			friendId = publicAccount.getId();
			friendIconPath = publicAccount.getIconPath();
			
			add.setVisibility(View.VISIBLE);
			chatMessageInfo.setVisibility(View.GONE);
		}

		// 初始化表情
		initEmotion();
		
		// The send-type update runs once per process; the static MyApp flag stops later chat
		// screens from running it again.
		if(!MyApp.isAlreadyInitChatWeixin) {
        	MyApp.isAlreadyInitChatWeixin = true;
        	databaseControler.updateDatabaseForSendType();
        }
		
		// 更新未读标记，当初进入聊天界面时
		updateUnreadTag();

		// Replies are offered only in group chats; setShowReply tells the adapter whether to show
		// the reply action.
		chatAdapter = new ChatAdapter(this, imType, friendId, friendIconPath, screenWidth, currentFriend);
		// 只有群聊开启回复功能
		if(imType == 0) {
			chatAdapter.setShowReply(false);
		} else if(imType == 1) {
			chatAdapter.setShowReply(true);
		} else {
			chatAdapter.setShowReply(false);
		}
		
		// Offset 0 is the newest page, because older pages are fetched with the loaded count as
		// offset and then prepended.
		chatList = getChatEntitys(0,pagesize);
		
		if (chatAdapter != null) {
			chatAdapter.setChatList(chatList);	
			chatListView.setAdapter(chatAdapter);
		}

		// A short delay, then message 0, so focus is requested after the first layout pass.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					lastIMhandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
		
		// Only groups need their member list, for the meeting button and member checks.
		if(imType == 1) {
			getGroupMembers();
		}
	}

	private void initEmotion() {
		// The emoji pages must exist before the ViewPager is built, and the pager pages before the
		// dots. Init_emotion_Data then attaches the adapter to views that both earlier steps
		// created.
		mFaceConversionUtil = FaceConversionUtil.getInstace();
		mFaceConversionUtil.ParseData(this);
		emojis = mFaceConversionUtil.emojiLists;
		emotions = new Emotions();
		emotionsMap = emotions.getEmotionsList_image();
		Init_emotion_viewPager();
		Init_emotion_Point();
		Init_emotion_Data();
	}

	/**
	 * The title shows the contact's name, with the presence text added only while the contact is
	 * online; both other cases add nothing. A contact without a name gets a fixed placeholder.
	 */
	protected void setCurrentFriendTitle() {
		if(currentFriend != null) {
			String strTitle = "";
			if(setPresent.checkUserIsPresence(currentFriend.getUid())) {
				strTitle = getResources().getString(R.string.presence, getResources().getString(R.string.on_line));
			} else if(currentFriend.getWxflag() == 1) {
				strTitle = "";
			} else {
				strTitle = "";
			}
			String nameTitle = currentFriend.getName();
			if(nameTitle == null) {
				nameTitle = new String("陌生人");
			}
			title.setText(nameTitle + strTitle);					
		}		
	}

	/**
	 * Page 0 and the last page are blank knobs, so the pager starts on item 1, and emotion_current
	 * is the page index minus one, which indexes faceAdapters. Landing on a knob bounces back one
	 * page. For example, with 3 emoji pages there are 5 pages, and selecting page 4 returns to
	 * page 3.
	 */
	private void Init_emotion_Data() {
		SecViewPager_emotion_ItemAdapter adp = new SecViewPager_emotion_ItemAdapter(pageViews);
		vp_face.setAdapter(adp);
		vp_face.setCurrentItem(1);
		emotion_current = 0;
		vp_face.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				emotion_current = arg0 - 1;
				// 描绘分页点
				draw_Point(arg0);
				// 如果是第一屏或者是最后一屏禁止滑动，其实这里实现的是设置View轮滑的效果
				if (arg0 == pointViews.size() - 1 || arg0 == 0) {
					if (arg0 == 0) {
						vp_face.setCurrentItem(arg0 + 1);// 第一屏会跳转到第二屏
						pointViews.get(1).setBackgroundResource(R.drawable.channeldot1);
					} else {
						vp_face.setCurrentItem(arg0 - 1);// 最后一屏会跳转到倒数第二屏
						pointViews.get(arg0 - 1).setBackgroundResource(R.drawable.channeldot1);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * One dot per pager page, the knobs included so that dot i matches page i. The knob dots are
	 * GONE and dot 1 starts highlighted. The 8×8 size and 10 margins are raw pixels, not dip.
	 */
	private void Init_emotion_Point() {

		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.channeldot2);
			LayoutParams layoutParams = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.channeldot1);
			}
			pointViews.add(imageView);

		}
	}

	private void Init_emotion_viewPager() {
		pageViews = new ArrayList<View>();
		// left knob
		View nullView1 = new View(this);
		// set transparent background
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		// A blank page at each end lets the user swipe past the first and last emoji page before
		// the listener bounces back.
		pageViews.add(nullView1);

		// init face grid views
		faceAdapters = new FaceAdapter[emojis.size()];
		// One 7-column grid per emoji list, and its adapter is kept in faceAdapters at the same
		// index. Taps go to this activity's onItemClick, which reads
		// faceAdapters[emotion_current].
		for (int i = 0; i < emojis.size(); i++) {
			GridView view = new GridView(this);
			FaceAdapter adapter = new FaceAdapter(this, emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters[i] = adapter;
			view.setOnItemClickListener(this);
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(DipToPixels(this, 22));
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(DipToPixels(this, 12), DipToPixels(this, 24), DipToPixels(this, 8), DipToPixels(this, 30));
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);

		}

		// right knob
		View nullView2 = new View(this);
		// set transparent background
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);

	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. With density 1.5, 22 dip
	 * becomes 33 px and 12 dip becomes 18 px.
	 */
	private int DipToPixels(Context context, int dip) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		return (int) (valueDips * SCALE + 0.5f);
	}

	// 初始化控件的监听器
	private void initListener() {
		// Jumps to the end of the list and hides itself.
		backToEndButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chatListView.setSelection(chatAdapter.getCount());
				chatAdapter.notifyDataSetInvalidated();
				backToEndButton.setVisibility(View.GONE);
			}
		});

		// Contact chats show the info button, which opens the contact's chat info. Group and
		// public-account chats use the add button for their detail screens.
		if(imType != 0) {
			// 群组或公众号详情
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(imType == 1) {
						Intent intent;
						// Discussion groups and ordinary groups have separate detail screens.
						if(group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP)
						{
							intent = new Intent(ScreenIMChat.this, ScreenDiscussionGroupDetail.class);
						}
						else
						{
							intent = new Intent(ScreenIMChat.this, ScreenGroupDetail2.class);
						}
						intent.putExtra("group", group);
						startActivity(intent);
					} else if(imType == 2) {
						Intent intent = new Intent(ScreenIMChat.this, ScreenPADetail.class);
						intent.putExtra("publicAccount", publicAccount);
						startActivity(intent);
					}
				}
			});
		} else {
			chatMessageInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					disappearTipsForNewIm();
					Intent intent = new Intent(ScreenIMChat.this, ScreenIMChatInfo.class);
					intent.putExtra("Contacts", currentFriend);
					startActivity(intent);
				}
			});
		}

		// 输入框获得焦点，listView滑动到最底部
		contentEditText.setOnClickListener(new OnClickListener() {
			// A tap resets the emoji button icon and, when more than one row exists, scrolls to
			// the newest row 350 ms later through lastIMhandler message 1.
			@Override
			public void onClick(View v) {
				btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
				if (chatList != null && chatList.size() > 1 && chatListView != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(350);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							lastIMhandler.sendEmptyMessage(1);
						}
					}).start();
				}
			}
		});
		
		contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes in either direction trigger the same delayed scroll to the newest
				// row.
				if (chatList != null && chatList.size() > 1 && chatListView != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(350);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							lastIMhandler.sendEmptyMessage(1);
						}
					}).start();
				}
			}
		});

		list.setOnRefreshListener(new OnRefreshListener() {

			@SuppressLint("NewApi")
			@Override
			public void onRefresh() {
				// 下拉加载更早的消息
				if (!isRefreshing) {
				// Loads pagesize rows starting after the ones already shown and prepends them.
				// setSelectionFromTop(size, 30) puts the row that used to be first 30 px below the
				// top. For example, with 15 rows shown a full page yields 30 rows and position 15
				// stays in view.
				isRefreshing = true;
				
				AsyncTask<Object, Object, List<ChatEntity>> task = new AsyncTask<Object, Object, List<ChatEntity>>() {

					@Override
					protected List<ChatEntity> doInBackground(Object... params) {						
						return getChatEntitys(getBeginnum(), pagesize);
					}

					@Override
					protected void onPostExecute(List<ChatEntity> chats) {
						if (chats != null && chats.size() > 0) {
							final int size = chats.size();
							if (chatList != null) {
								chats.addAll(chatList);
							}
							chatList = chats;
							
							chatAdapter.setChatList(chatList);
							list.setRefreshing(false);
							selecteHandler.post(new Runnable() {
								@Override
								public void run() {
									chatAdapter.notifyDataSetChanged();
									chatListView.setSelectionFromTop(size, 30);
								}
							});
						} else {
							list.setRefreshing(false);
						}
						isRefreshing = false;
					}
					
				};
				task.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
				}
			}
		});

		// 事件监听：list的Touch事件
		chatListView.setOnTouchListener(new OnTouchListener() {
			// Touching the list closes the expand and emoji panels and the keyboard. It returns
			// false so the list still scrolls.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus() != null){
					if(expandView.getVisibility() == View.VISIBLE) {						
						expandView.setVisibility(View.GONE);
					}
					if(emotionView.getVisibility() == View.VISIBLE) {
						emotionView.setVisibility(View.GONE);
						btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
					}
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});		
		contentEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing in the box closes both panels so the keyboard can take their place. The
				// return value is the activity's onTouchEvent result, which decides whether the
				// box still handles the touch itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(emotionView.getVisibility() == View.VISIBLE) {
						emotionView.setVisibility(View.GONE);
						btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
					}
					if(expandView.getVisibility() == View.VISIBLE) {
						expandView.setVisibility(View.GONE);
					}
				}
				return onTouchEvent(event);
			}
		});
		// 监听文字框
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.w("addTextChangedListener", "onTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.w("addTextChangedListener", "beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.w("addTextChangedListener", "afterTextChanged");
				// Icons change only when the text goes from empty to non-empty or back. btnAdd
				// shows send while text exists, and btnSendOrChange gets its mode icon back when
				// the box empties. checkText then looks for a new "@".
				if (s.length() == 0) {
					if (isShowSendButton) {
						isShowSendButton = false;
						if (isWrite) {
							btnSendOrChange.setBackgroundResource(R.drawable.voice_weixin_own);
						} else {
							btnSendOrChange.setBackgroundResource(R.drawable.write_weixin_own);
						}
						btnAdd.setBackgroundResource(R.drawable.add_weixin_own);
					}
				} else if(!isShowSendButton){
					isShowSendButton = true;
					btnAdd.setBackgroundResource(R.drawable.send_weixin_own);
				}
				checkText(s);
			}
		});		

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnSendOrChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between typing and hold-to-talk. Going to voice hides the emoji panel,
				// keyboard, emoji button and input box.
				if(isWrite) {
					if (emotionView.getVisibility() == View.VISIBLE) {						
						emotionView.setVisibility(View.GONE);
						btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
					} else {
						btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
					}
					if (getCurrentFocus() != null) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					btnSendOrChange.setBackgroundResource(R.drawable.write_weixin_own);
					btnVoice.setVisibility(View.VISIBLE);
					btnEmotion.setVisibility(View.GONE);
					contentEditText.setVisibility(View.GONE);
					isWrite = false;
				} else {
					btnSendOrChange.setBackgroundResource(R.drawable.voice_weixin_own);
					btnVoice.setVisibility(View.GONE);
					btnEmotion.setVisibility(View.VISIBLE);
					btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
					contentEditText.setVisibility(View.VISIBLE);
					isWrite = true;
				}
			}
		});

		btnEmotion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// addEmotion toggles the panel, and the icon then shows whether the panel ended up
				// open.
				addEmotion();
				if (emotionView.getVisibility() == View.VISIBLE) {
					btnEmotion.setBackgroundResource(R.drawable.btn_emoj_press);
				} else {
					btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
				}
			}
		});
		
		btnVoice.setOnTouchListener(new OnTouchListener() {
			// Guards against a second ACTION_DOWN within 500 ms of the first, which would start a
			// second recorder.
			private boolean isACTIONDOWN = false;// 忽略onTouch中的双击问题
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						LogUtils.w(TAG, "ACTION_DOWN");
						if(isACTIONDOWN == false) {
							isACTIONDOWN = true;
							// Acquiring the wake lock here and calling onPause on release holds the
							// screen wake lock for the length of the recording.
							acquireWakeLock();
							// Remembered so that ACTION_MOVE and ACTION_UP can measure how far the
							// finger moved up.
							startY = event.getY();
							btnVoice.setText(getResources().getString(R.string.Loosen_and_end));
							btnVoice.setBackgroundResource(R.drawable.input_press);
							// A recorder still running is stopped with true, the same call the
							// swipe-up cancel uses, before a new one is created.
							if (myrecorder != null && myrecorder.isRecording()) {
								myrecorder.recordStop(true);
							}
							myrecorder = new AudioClient2(ScreenIMChat.this, recordHandler);
							myrecorder.getInstance();
							recordHandler.removeMessages(0);
							if (ad.isShowing()) {
								ad.dismiss();
							}
							ad.show();
							myrecorder.init();
							myrecorder.start();
							record_bar.setVisibility(View.GONE);
							record_volume.setVisibility(View.VISIBLE);
							too_short.setVisibility(View.GONE);
							notify_text.setText(getResources().getString(R.string.chat_voice_say));
							notify_text.setVisibility(View.VISIBLE);
							
							// 防止类似双击等动作，间隔时间后重新设置标志，允许响应事件
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									isACTIONDOWN = false;
								}
							}, 500);
						}
						break;
					// No break here: ACTION_UP falls through so that lift and cancel both end the
					// recording the same way.
					case MotionEvent.ACTION_UP:
						LogUtils.w(TAG, "ACTION_UP");
					case MotionEvent.ACTION_CANCEL: {
						LogUtils.w(TAG, "ACTION_CANCEL");
						// Besides releasing the wake lock, onPause sets isPause, so the next
						// onResume reloads the list.
						onPause();
						// Positive when the finger moved up. For example, pressing at y 300 and
						// lifting at 250 gives 50, which is at least 40 and discards the
						// recording.
						float sTOu = startY - event.getY();
						if(myrecorder != null) {
							// 上滑超过40取消录音
							if (sTOu >= 40) {							
								myrecorder.recordStop(true);
								ad.dismiss();
								myrecorder = null;
							} else {
								myrecorder.recordStop(false);
								// A recording under 850 by getCountTime shows the too-short image,
								// and RecordHandler code 0 closes the dialog after 1000 ms. Longer
								// recordings keep the dialog until RecordHandler receives code 2
								// or an error code.
								if(myrecorder.getCountTime() < 850)
								{
									record_bar.setVisibility(View.GONE);
									record_image.setVisibility(View.GONE);
									record_volume.setVisibility(View.GONE);
									too_short.setVisibility(View.VISIBLE);
									notify_text.setText(getResources().getString(R.string.chat_voice_too_short));
									recordHandler.sendEmptyMessageDelayed(0, 1000);
								}
							}
						} else {
							// No recorder exists, for example after an error code cleared it, so
							// only the dialog needs closing.
							if (ad != null) {
								ad.dismiss();
							}
						}
						btnVoice.setText(getResources().getString(R.string.push_and_speak));
						btnVoice.setBackgroundResource(R.drawable.input_nor);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					LogUtils.w(TAG, "ACTION_MOVE");
					if(myrecorder != null)
					{						
						// The cancel hint appears while the finger is 40 px or more above the
						// press point and disappears if it moves back down.
						float moveY = event.getY();
						float sTOm = startY - moveY;
						if (sTOm >= 40) {
							notify_text.setText(getResources().getString(R.string.chat_voice_cancel));
							record_image.setVisibility(View.VISIBLE);
							record_volume.setVisibility(View.GONE);
						} else {
							notify_text.setText(getResources().getString(R.string.chat_voice_say));
							record_image.setVisibility(View.GONE);
							record_volume.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});		

		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With text present this button sends; otherwise it toggles the expand panel.
				if(isShowSendButton) {
					disappearTipsForNewIm();
					String chattxt = contentEditText.getText().toString();
					long textLen = CommonFunction.calculateLength(chattxt);
					// Empty text and text over IM_MAX_SIZE both get the too-long toast. The box is
					// cleared only after a send.
					if (!chattxt.equals("") && textLen <= IM_MAX_SIZE) {
						sendText(chattxt);

						contentEditText.setText("");
					} else {
						Toast t = Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.chat_text_too_long), 200);
						t.setGravity(Gravity.TOP, 0, 150);
						t.show();
					}					
				} else {
					// Opening the expand panel closes the keyboard and emoji panel first, so only
					// one panel occupies the bottom, and then scrolls to the newest row.
					if(expandView.getVisibility() != View.VISIBLE) {
						if(getCurrentFocus() != null) {
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
						}
						if(emotionView.getVisibility() == View.VISIBLE) {
							btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
							emotionView.setVisibility(View.GONE);
						}
						expandView.setVisibility(View.VISIBLE);
						if(chatList != null && chatList.size() > 1) {
							selecteHandler.post(new Runnable() {	
								@Override
								public void run() {
									chatListView.setSelection(chatList.size() - 1);
								}
							});						
						}
					} else {
						expandView.setVisibility(View.GONE);
					}
				}
			}

		});

		cancelButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				cancelReply();
			}
		});		
	}

	/**
	 * Clears the reply state; each send method calls it after saving so a reply is attached to one
	 * message only.
	 */
	private void cancelReply() {
		replyMsg = null;
		replyMsgPPID = 0;
		replyMsgLayout.setVisibility(View.GONE);
	}

	// 群聊中输入@时打开成员选择界面
	private void checkText(Editable s) {

	    // Only group chats react. The picker opens when the new text, minus every occurrence of
	    // the previous text, trims to "@". For example, previous "hi" and new "hi @" leave " @",
	    // which opens the member picker for AT_SELECT.
	    if (imType == 1)  {
	        if (lastInput == null) {
	            if (s != null && s.length() > 0) {
	                if (s.toString().trim().equals("@") || s.toString().trim().equals("@")) {
	                    if (group != null) {
	                        Intent intent = new Intent(ScreenIMChat.this, ScreenGroupMembers.class);
	                        intent.putExtra("group",group);
	                        intent.putExtra("startFor",AT_SELECT);
	                        ScreenIMChat.this.startActivityForResult(intent ,AT_SELECT);
	                    }
	                }
	                lastInput = s.toString();
	            } else {
	                lastInput = null;
	            }
	        } else {
	            if (s != null && s.length() > 0) {
	                if (s.toString().replace(lastInput, "").trim().equals("@") || s.toString().replace(lastInput, "").trim().equals("@")) {
	                    if (group != null) {
	                        Intent intent = new Intent(ScreenIMChat.this, ScreenGroupMembers.class);
	                        intent.putExtra("group",group);
	                        intent.putExtra("startFor",AT_SELECT);
	                        ScreenIMChat.this.startActivityForResult(intent ,AT_SELECT);
	                    }
	                }
	                lastInput = s.toString();
	            } else {
	                lastInput = null;
	            }
	        }
	    }
	}

	/**
	 * Reloads the newest pageNum rows and scrolls to the bottom. The send callbacks pass
	 * getBeginnum() to keep the loaded depth.
	 */
	private void refreshChatListFromDB(int pageNum) {
		chatList = getChatEntitys(0, pageNum);
		chatAdapter.setChatList(chatList);		
		chatAdapter.notifyDataSetChanged();
		if (chatList != null && chatList.size() > 1) {
			chatListView.setSelection(chatList.size() - 1);
		}
	}
	
	/**
	 * Appends one converted IM to the list the adapter holds, without a database query, so a new
	 * outgoing message shows before its send finishes.
	 */
	private static void refreshChatList(String currentUser, IM im, ListView chatListView, ChatAdapter chatAdapter) {
		ChatEntity chat = ChatEntity.IMToChatEnitity(im, currentUser);
		if (chatAdapter != null) {
			List<ChatEntity> chatList = chatAdapter.getChatList();
			if (chatList != null) {
				chatList.add(chat);
				chatAdapter.notifyDataSetChanged();
				if (chatList != null && chatList.size() > 1 && chatListView != null) {
					chatListView.setSelection(chatList.size() - 1);
				}
			}
		}
	}
	
	/**
	 * 主要作用：更改消息的未读状态为已读，取消Notification提醒，去通知首页刷新，更新未读数
	 */
	private void updateUnreadTag() {
		// Runs on its own thread because each step is a database call.
		if (currentUser != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(databaseControler == null) {						
						databaseControler = DatabaseControler.getInstance();
					}
					// 首先获取未读消息的条数
					if(imType == 0) {
						unreadCount = databaseControler.getIMNotRead(objectId, currentUser, currentUser);
					} else if(imType == 1) {
						String receiver = null;
						if(group != null) {
							receiver = group.getId();
						}
						unreadCount = databaseControler.getIMNotRead(currentUser, receiver);
					} else if(imType == 2) {
						unreadCount = databaseControler.getIMNotRead(objectId, currentUser, currentUser);
					}
					
					// The unread count is taken above before this step marks the messages read,
					// since counting afterwards would find none. Groups use the group variant
					// keyed by the group id.
					if(imType == 1) {
						databaseControler.updateGroupIMIsRead(currentUser, objectId, true);
					} else {						
						databaseControler.updateIMIsRead(objectId, currentUser, true);
					}
					// 取消Notification
					GlobalNotificationControler.getInstance().cancelIMNotification();
					// 更新数据库LatestChat的 count字段为 0，即未读取消息数置0
					databaseControler.updateLatestChatCount(objectId, currentUser, 0);
					// 通知首页刷新
					sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
				}
			}).start();
		}
	}
	
	/**
	 * Has no body. onResume and onStop call it.
	 */
	public void sendSyncMsg() {
		
	}

	/**
	 * Picking emoji needs the text box, so voice mode is left first. Opening the panel closes the
	 * keyboard and the expand panel; a second press closes it.
	 */
	private void addEmotion() {
		if(!isWrite) {
			btnSendOrChange.setBackgroundResource(R.drawable.voice_weixin_own);
			btnVoice.setVisibility(View.GONE);		
			contentEditText.setVisibility(View.VISIBLE);
			isWrite = true;
		}
		if (emotionView.getVisibility() != View.VISIBLE) {
			if (getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
			}
			if(expandView.getVisibility() == View.VISIBLE) {
				expandView.setVisibility(View.GONE);
			}
			emotionView.setVisibility(View.VISIBLE);
			if (chatList != null && chatList.size() > 1) {
				selecteHandler.post(new Runnable() {
					@Override
					public void run() {
						chatListView.setSelection(chatList.size() - 1);
					}
				});				
			}
		} else {			
			emotionView.setVisibility(View.GONE);
			btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
		}
	}

	// 通过这个方法在输入框中显示表情
	public void addEmotionImage(int ID) {

		// Replaces the selection with "[name]", where name is the emotionsMap entry for the
		// drawable id, and covers it with an image span. For example, name "smile" at cursor 3
		// puts "[smile]" at 3 to 10 with the span over the same range.
		Drawable drawable = getResources().getDrawable(ID);
		drawable.setBounds(0, DisplayUtils.dip2px(this, 5), DisplayUtils.dip2px(this, 20), DisplayUtils.dip2px(this, 25));
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		String emoticon = emotionsMap.get(ID + "");
		emoticon = "[" + emoticon +"]";
		int start = contentEditText.getSelectionStart();
		int end = contentEditText.getSelectionEnd();
		Editable message = contentEditText.getEditableText();
		message.replace(start, end, emoticon);
		message.setSpan(span, start, emoticon.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	// 发送照片
	private void sendPic(final boolean isZoom, Bitmap bitmap) {
		// Flow for every picture: build an IM in the sending state, save the compressed copy,
		// store the row, show it, then upload on LIMITED_TASK_EXECUTOR. ImageUploadHandler sends
		// the IM when the upload reports 200.
		if (currentUser != null) {
			long tsc = DateTimeUtils.getCurrentTimeU();
			// type == 0 单聊  type == 1 群聊
			int messageDetailType = IM.getMessageDetialType(imType);
			// tss is 0 for new messages; the message id and the IM's pcid are built from tsc and
			// this zero.
			long tss = 0l;
			String messageId = IM.createMessageId(tsc, tss);
			// 发送方为单聊时，对于界面而言，“对方为接收者”，发送者顾名思义为自己。
			// 发送方为群聊时，对于界面而言，“群组为接收者”，发送者为自己。
			String seid = IM.createSessionId(messageDetailType, currentUser, objectId);
			final IM theSendIm = new IM(
					// sender
					currentUser, 
					// receiver
					objectId, 
					// progress
					0, 
					// is sender
					true,
					// send_type: sending
					2,
					// is audio message
					false,
					// message detail type single or group
					messageDetailType,
					// message id
					messageId,
					// session id
					seid,
					// pcid
					tss, 
					// tsc
					tsc);
			//设置主题标签。
			theSendIm.setTpc(currentLabel);

			// check replay info
			if (replyMsg != null && replyMsgPPID != 0) {
				// The reply is attached only while both fields are set; replyMsg can clear them
				// for unsupported content types.
				theSendIm.setPpid(replyMsgPPID);
				theSendIm.setReplayIM(ChatEntity.ChatEnitityToIM(replyMsg));
			}
			
			// The file name is the MD5 of the creation time, so each picture gets its own cache
			// file.
			String imageName = MD5Util.getDigest(IM.buildCreatetime(tsc) + "");

			final File picFile = saveCompressbitmap(bitmap, imageName);
			List<IMContent> imcontents = new ArrayList<IMContent>();
			// Content type 1 is a picture, and the local path lets the row show before any URL
			// exists.
			imcontents.add(new IMContent(1, "", "", picFile.getAbsolutePath(), "", 0, 0, null));
			theSendIm.setContent(imcontents);

			// 插入本地数据显示列表
			long id = databaseControler.saveIMToDB(theSendIm, currentUser);
			theSendIm.setId(id);	

			cancelReply();
			
			refreshChatList(currentUser, theSendIm, chatListView, chatAdapter);						

			final ImageUploadHandler uploadHandler = new ImageUploadHandler(theSendIm);		

			    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        HttpTransfer upload = new HttpTransfer(1, 0, picFile.getAbsolutePath().toString(), theSendIm.getSender(),
                                objectId, MyApp.userInfo.getUid(), UploadFileType, uploadHandler);
                            
                            // Pictures not marked zoom are uploaded without a thumbnail request.
                            if(!isZoom) {
                                upload.setThum(0);
                            }
                            
                            upload.startUpload();
						return null;
                    }

                    @Override
                    protected void onPostExecute(Object obj) {
                    }
                    
			    };
			    task.executeOnExecutor(LIMITED_TASK_EXECUTOR);
		}
	}
	
    /**
     * Sets the row back to send type 2, reloads the loaded rows so the sending state shows, and
     * uploads the stored file again. A missing file gets a toast and the row is left as it was.
     */
    public void resendPic(final IM theSendIm) {
        IMContent content = null;
        if(theSendIm != null && theSendIm.getContent() != null && theSendIm.getContent().size() > 0) {		
            content = theSendIm.getContent().get(0);
        }
        
        final File picFile = new File(content.getPath());
        
        if(picFile.exists()) {
            databaseControler.updateIsSendType(this, theSendIm.getId(), 2);
            chatList = getChatEntitys(0, getBeginnum());
            chatAdapter.setChatList(chatList);
            chatAdapter.notifyDataSetChanged();
            
            final ImageUploadHandler uploadHandler = new ImageUploadHandler(theSendIm);
            
            AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    final HttpTransfer upload = new HttpTransfer(1, 0, picFile.getAbsolutePath().toString(), theSendIm.getSender(), 
                            objectId, MyApp.userInfo.getUid(), UploadFileType, uploadHandler);
                    upload.startUpload();
                    return null;
                }

                @Override
                protected void onPostExecute(Object obj) {
                    
                }
                
            };
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR);
        } else {
            Toast.makeText(this, getResources().getString(R.string.image_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * 
	 * @param audioPath
	 *            local path of the recorded audio
	 * @param audiolen
	 *            length of the recorded audio
	 */
	private void sendAudio(String audioPath, long audiolen) {
		// Like sendPic, but the content is type 2 with the recording's length, and the upload
		// starts directly instead of through LIMITED_TASK_EXECUTOR. AudioUploadHandler sends the
		// IM after the server reports 200.
		if (currentUser != null) {
			long tsc = DateTimeUtils.getCurrentTimeU();
			// type == 0 单聊  type == 1 群聊
			int messageDetailType = IM.getMessageDetialType(imType);
			long tss = 0l;
			String messageId = IM.createMessageId(tsc, tss);
			// 发送方为单聊时，对于界面而言，“对方为接收者”，发送者顾名思义为自己。
			// 发送方为群聊时，对于界面而言，“群组为接收者”，发送者为自己。
			String seid = IM.createSessionId(messageDetailType, currentUser, objectId);
			IM theSendIm = new IM(
					// sender
					currentUser, 
					// receiver
					objectId, 
					// progress
					0, 
					// is sender
					true,
					// send_type: sending
					2,
					// is audio message
					true,
					// message detail type single or group
					messageDetailType, 
					// message id
					messageId, 
					// session id
					seid, 
					// pcid
					tss, 
					// tsc
					tsc);
			//设置主题标签。
			theSendIm.setTpc(currentLabel);
			// check replay info
			if (replyMsg != null && replyMsgPPID != 0) {
				theSendIm.setPpid(replyMsgPPID);
				theSendIm.setReplayIM(ChatEntity.ChatEnitityToIM(replyMsg));
			}
			
			List<IMContent> imcontents = new ArrayList<IMContent>();
			imcontents.add(new IMContent(2, "", "", audioPath, "", audiolen, 0, null));
			theSendIm.setContent(imcontents);

			// 插入本地数据显示列表
			long id = databaseControler.saveIMToDB(theSendIm, currentUser);
			theSendIm.setId(id);
			
			cancelReply();
	
			refreshChatList(currentUser, theSendIm, chatListView, chatAdapter);
			AudioUploadHandler uploadHandler = new AudioUploadHandler(theSendIm);
			new HttpTransfer(2, 0, audioPath, uploadHandler).startUpload();
		}
	}
	
	/**
	 * Re-uploads the stored recording after setting the row back to send type 2. A missing file
	 * only shows a toast.
	 */
	@SuppressLint("HandlerLeak")
    public void resendAudio(final IM theSendIm) {
        
        IMContent content = null;
        if(theSendIm != null && theSendIm.getContent() != null && theSendIm.getContent().size() > 0) {      
            content = theSendIm.getContent().get(0);
        }
        
        File audioFile = new File(content.getPath());
        if(audioFile != null && audioFile.exists()) {
            databaseControler.updateIsSendType(this, theSendIm.getId(), 2);
            chatList = getChatEntitys(0, getBeginnum());
            chatAdapter.setChatList(chatList);
            chatAdapter.notifyDataSetChanged();
            
            AudioUploadHandler uploadHandler = new AudioUploadHandler(theSendIm);
            HttpTransfer upload = new HttpTransfer(2, 0, content.getPath(),uploadHandler);
            upload.startUpload();
        } else {
            Toast.makeText(this, getResources().getString(R.string.audio_not_exist), Toast.LENGTH_SHORT).show();
        }
        
    }
	
	/**
	 * Text needs no upload, so the IM goes straight to MyApp.mClient. It is sent only when the
	 * client is connected and a network is available; otherwise the row is marked failed (send
	 * type 1) right away.
	 */
	private void sendText(String chattxt) {

		if (currentUser != null) {			
			long tsc = DateTimeUtils.getCurrentTimeU();
			// type == 0 单聊  type == 1 群聊
			int messageDetailType = IM.getMessageDetialType(imType);
			long tss = 0l;
			String messageId = IM.createMessageId(tsc, tss);
			// 发送方为单聊时，对于界面而言，“对方为接收者”，发送者顾名思义为自己。
			// 发送方为群聊时，对于界面而言，“群组为接收者”，发送者为自己。
			String seid = IM.createSessionId(messageDetailType, currentUser, objectId);
			final IM theSendIm = new IM(
					// sender
					currentUser, 
					// receiver
					objectId, 
					// progress
					0, 
					// is sender
					true,
					// send_type: sending
					2,
					// is audio message
					false,
					// message detail type single or group
					messageDetailType,
					// message id
					messageId, 
					// session id
					seid, 
					// pcid
					tss, 
					// tsc
					tsc);

			//将目标标签存到theSendIm中，用于写入数据库，并发送给服务器。
			theSendIm.setTpc(currentLabel);
			
			// check replay info
			if (replyMsg != null && replyMsgPPID != 0) {
				theSendIm.setPpid(replyMsgPPID);
				theSendIm.setReplayIM(ChatEntity.ChatEnitityToIM(replyMsg));
			}
			
			List<IMContent> imcontents = new ArrayList<IMContent>();
			// Content type 0 carries the text itself.
			imcontents.add(new IMContent(0, chattxt, "", "", "", 0, 0, null));
			theSendIm.setContent(imcontents);
			final long id = databaseControler.saveIMToDB(theSendIm, currentUser);
			theSendIm.setId(id);

			cancelReply();
			
			refreshChatList(currentUser, theSendIm, chatListView, chatAdapter);
	
			if (MyApp.mClient != null && MyApp.mClient.checkIsConnect() && CheckNetWork.isNetWorkAvailable(this)) {
				MyApp.mClient.sendMessageAsyncTask(imType, theSendIm, new SendCallback() {
					@Override
					public void load(boolean res) {
						// On success the row is updated with the server's link and marked sent,
						// the latest-chat entry is updated and the home screen is told to refresh.
						// Either way the list is reloaded from the database.
						if (res) {
							IMContent imContent = theSendIm.getContent().get(0);
							databaseControler.updateTheSendMessage(ScreenIMChat.this, theSendIm.getCreattime(), imContent.getContentType(), imContent.getLink(), 0);
							databaseControler.updateLatestChat(imType, theSendIm.getReceiver(), theSendIm.getSender(), theSendIm);
							sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
						} else {
							databaseControler.updateIsSendType(ScreenIMChat.this, id, 1);
						}
						refreshChatListFromDB(getBeginnum());
					}
				});
			} else {
    			databaseControler.updateIsSendType(this, id, 1);
    			refreshChatListFromDB(getBeginnum());
			}
		}
	}
	
	/**
	 * Sets the row back to send type 2 and reloads, then sends the same IM again. The result and
	 * the fallback are the same as in sendText.
	 */
	public void resendText(final IM theSendIm) {
		databaseControler.updateIsSendType(this, theSendIm.getId(), 2);
		chatList = getChatEntitys(0, getBeginnum());
		chatAdapter.setChatList(chatList);
		chatAdapter.notifyDataSetChanged();
	
		if (MyApp.mClient != null && MyApp.mClient.checkIsConnect() && CheckNetWork.isNetWorkAvailable(this)) {
			MyApp.mClient.sendMessageAsyncTask(imType, theSendIm, new SendCallback() {
				@Override
				public void load(boolean res) {
					if (res) {
						IMContent imContent = theSendIm.getContent().get(0);
						databaseControler.updateTheSendMessage(ScreenIMChat.this, theSendIm.getCreattime(), imContent.getContentType(), imContent.getLink(), 0);
						databaseControler.updateLatestChat(imType, theSendIm.getReceiver(), theSendIm.getSender(), theSendIm);
						sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
					} else {
						databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
					}
					chatList = getChatEntitys(0, getBeginnum());
					chatAdapter.setChatList(chatList);
					chatAdapter.notifyDataSetChanged();
				}
			});
		} else {
    		databaseControler.updateIsSendType(this, theSendIm.getId(), 1);
	        chatList = getChatEntitys(0, getBeginnum());
	        chatAdapter.setChatList(chatList);
	        chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Content type 5 is a file and 3 a video; a file whose suffix is a text type becomes 4. Empty
	 * files get a toast and nothing is saved. A BaseException from the file helpers is only
	 * printed.
	 */
	private void sendFileOrVideo(boolean isFile, final String filePath) {

		if (currentUser != null) {
			long tsc = DateTimeUtils.getCurrentTimeU();
			
			// type == 0 单聊  type == 1 群聊
			int messageDetailType = IM.getMessageDetialType(imType);
			long tss = 0l;
			String messageId = IM.createMessageId(tsc, tss);
			// 发送方为单聊时，对于界面而言，“对方为接收者”，发送者顾名思义为自己。
			// 发送方为群聊时，对于界面而言，“群组为接收者”，发送者为自己。
			String seid = IM.createSessionId(messageDetailType, currentUser, objectId);
			final IM theSendIm = new IM(
					// sender
					currentUser, 
					// receiver
					objectId, 
					// progress
					0, 
					// is sender
					true,
					// send_type: sending
					2,
					// is audio message
					false,
					// message detail type single or group
					messageDetailType,
					// message id
					messageId, 
					// session id
					seid, 
					// pcid
					tss, 
					// tsc
					tsc);
			//设置主题标签。
			theSendIm.setTpc(currentLabel);
			// check replay info
			if (replyMsg != null && replyMsgPPID != 0) {
    			theSendIm.setPpid(replyMsgPPID);
    			theSendIm.setReplayIM(ChatEntity.ChatEnitityToIM(replyMsg));
			}
			
			try			
			{		
				String fileName = FileUtils.getFileNameByUrl(filePath);
				String parentName = FileUtils.getSuffixByUrlContainPoint(filePath);
				// 5 文件，3 视频
				int contentType = 5;
				if(!isFile) {
					contentType = 3;
				}				
				long fileSize = FileUtils.getFileSize(filePath);
				if(fileSize > 0) {
					// check if text file
					if(isFile && FileUtils.checkIsTextFile(parentName)) {
						contentType = 4;
					}
	
					List<IMContent> imcontents = new ArrayList<IMContent>();
					imcontents.add(new IMContent(fileName, contentType, filePath, fileSize));
					theSendIm.setContent(imcontents);
					
					final long id = databaseControler.saveIMToDB(theSendIm, currentUser);
					theSendIm.setId(id);
					
					cancelReply();

	                ChatEntity chat = ChatEntity.IMToChatEnitity(theSendIm, currentUser);
	                
	                if (chatList != null) {
		                chatList.add(chat);
	                }
	                if (chatAdapter != null) {
		                chatAdapter.notifyDataSetChanged();
	                }
				    if (chatList != null && chatList.size() > 1) {
						selecteHandler.post(new Runnable() {
							
							@Override
							public void run() {
								chatListView.setSelection(chatList.size() - 1);
							}
						});			    
				    }
					// The transfer is registered in MyApp.fileUploadManager under the row id as a
					// string, so FileUploadHandler.sendFailed can remove it later.
					if(MyApp.fileUploadManager == null) {
						MyApp.fileUploadManager = FileUploadManager.getInstance();
					}
					FileUploadHandler fileUploadHandler = new FileUploadHandler(theSendIm);
					HttpTransfer upload = new HttpTransfer(contentType, 0, filePath.toString(), theSendIm.getSender(), 
							objectId, MyApp.userInfo.getUid(), UploadFileType, fileUploadHandler);
					upload.startUpload();
                        
					// 保存upload
					MyApp.fileUploadManager.addHttpTransfer(id + "", upload);
					
				} else {
					Toast.makeText(this, getResources().getString(R.string.chat_file_content_null), Toast.LENGTH_SHORT).show();
				}				
			
			} catch (BaseException e1) {		
				e1.printStackTrace();
			}		
		}
	}
	
	/**
	 * Re-uploads with the constructor that takes the progress and checksum FileUploadHandler
	 * stored in the content. The transfer is registered again under the row id.
	 */
	public void resendFileOrVideo(final IM theSendIm) {
	    
        IMContent content = null;
        if(theSendIm != null && theSendIm.getContent() != null && theSendIm.getContent().size() > 0) {      
            content = theSendIm.getContent().get(0);
        }
        
        File file = new File(content.getPath());
        if(file.exists()) {
            databaseControler.updateIsSendType(this, theSendIm.getId(), 2);
            chatList = getChatEntitys(0, getBeginnum());
            chatAdapter.setChatList(chatList);
            chatAdapter.notifyDataSetChanged();
            
            if(MyApp.fileUploadManager == null) {
				MyApp.fileUploadManager = FileUploadManager.getInstance();
			}
            FileUploadHandler fileUploadHandler = new FileUploadHandler(theSendIm);
			HttpTransfer upload = new HttpTransfer(0, 
			        content.getPath(), content.getProgress(), content.getCheckSum(), fileUploadHandler);
			upload.startUpload();			
			MyApp.fileUploadManager.addHttpTransfer(theSendIm.getId()+ "", upload);
        } else {
            Toast.makeText(this, getResources().getString(R.string.image_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Location content is type 9, carrying the info as JSON text and as an object. It is sent like
	 * text, with no upload.
	 */
	private void sendLocationMsg(ChatLocationInfo chatLocInfo) {
		if (currentUser != null) {
			long tsc = DateTimeUtils.getCurrentTimeU();
			// type == 0 单聊  type == 1 群聊
			int messageDetailType = IM.getMessageDetialType(imType);
			long tss = 0l;
			String messageId = IM.createMessageId(tsc, tss);
			// 发送方为单聊时，对于界面而言，“对方为接收者”，发送者顾名思义为自己。
			// 发送方为群聊时，对于界面而言，“群组为接收者”，发送者为自己。
			String seid = IM.createSessionId(messageDetailType, currentUser, objectId);
			final IM theSendIm = new IM(
					// sender
					currentUser, 
					// receiver
					objectId, 
					// progress
					0, 
					// is sender
					true,
					// send_type: sending
					2,
					// is audio message
					false,
					// message detail type single or group
					messageDetailType,
					// message id
					messageId, 
					// session id
					seid, 
					// pcid
					tss, 
					// tsc
					tsc);
			//将目标标签存到theSendIm中，用于写入数据库，并发送给服务器。
			theSendIm.setTpc(currentLabel);
			// check replay info
			if (replyMsg != null && replyMsgPPID != 0) {
				theSendIm.setPpid(replyMsgPPID);
				theSendIm.setReplayIM(ChatEntity.ChatEnitityToIM(replyMsg));
			}
			List<IMContent> imcontents = new ArrayList<IMContent>();
			imcontents.add(new IMContent(9, chatLocInfo.toJSONString(), "", "", "", 0, 0, null));
			imcontents.get(0).setLocInfo(chatLocInfo);
			theSendIm.setContent(imcontents);

			// 插入本地数据显示列表
			final long id = databaseControler.saveIMToDB(theSendIm, currentUser);
			theSendIm.setId(id);
			
			cancelReply();

			refreshChatList(currentUser, theSendIm, chatListView, chatAdapter);
			
			if (MyApp.mClient != null && MyApp.mClient.checkIsConnect() && CheckNetWork.isNetWorkAvailable(this)) {
				MyApp.mClient.sendMessageAsyncTask(imType, theSendIm, new SendCallback() {
					@Override
					public void load(boolean res) {
						if (res) {
							IMContent imContent = theSendIm.getContent().get(0);
							databaseControler.updateTheSendMessage(ScreenIMChat.this, theSendIm.getCreattime(), imContent.getContentType(), imContent.getLink(), 0);
							databaseControler.updateLatestChat(imType, theSendIm.getReceiver(), theSendIm.getSender(), theSendIm);
							sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
						} else {
							databaseControler.updateIsSendType(ScreenIMChat.this, id, 1);
						}
						refreshChatListFromDB(getBeginnum());
					}
				});
			} else {
    			databaseControler.updateIsSendType(this, id, 1);
    			refreshChatListFromDB(getBeginnum());
			}
		}
	}
	
	/**
	 * Receives the result of the asynchronous getChatEntitys overload on the main thread.
	 */
	private interface CallBack {
		void onCallBack(Object result);
	}

	/**
	 * Runs the same page query on MyApp.GLOABLE_ASYNC_TASK_EXECUTOR and hands the rows to callBack
	 * in onPostExecute. A null callBack drops the result.
	 */
	private void getChatEntitys(final int beginnum, final int pagesize, final CallBack callBack) {
		AsyncTask<Object, Object, List<ChatEntity>> task = new AsyncTask<Object, Object, List<ChatEntity>>() {
			
			@Override
			protected List<ChatEntity> doInBackground(Object... params) {				
				return getChatEntitys(beginnum, pagesize);
			}

			@Override
			protected void onPostExecute(List<ChatEntity> chats) {
				if(callBack != null) {					
					callBack.onCallBack(chats);
				}
			}
			
		};
		task.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}
	
	/**
	 * @param beginnum : 查询开始的记录数
	 * @param pagesize : 呈现的消息数目
	 * @return
	 */
	private List<ChatEntity> getChatEntitys(int beginnum, int pagesize) {	
		// Returns null when objectId is null, which every caller that adds to or counts the result
		// must allow for.
		List<ChatEntity> result = null;
		if(objectId == null) {
			return null;
		} else if(objectId.equals(currentUser)) {
			result = databaseControler.getChatEntitys(imType, currentUser, currentUser, beginnum, pagesize);
		} else {
	        result = databaseControler.getChatEntitys(imType, objectId, currentUser, beginnum, pagesize);
		}
		return result;
	}
	
	/**
	 * Deletes one message and then refreshes the latest-chat entry from a message that remains.
	 * With at most one row loaded, that message is read before the delete through getIMByUser2;
	 * otherwise it is read after the delete.
	 */
	public void deleteIM(long Imid) {
    	
        if (getBeginnum() <= 1) {
            IM Im = databaseControler.getIMByUser2(objectId, currentUser, 0, getBeginnum());
            databaseControler.deleteIM(Imid);
            chatList = getChatEntitys(0, getBeginnum());
            if (chatAdapter != null) {
                chatAdapter.setChatList(chatList);
                chatAdapter.notifyDataSetChanged();
            }
            if (Im != null)
                databaseControler.updateLatestChat2(imType, objectId, currentUser, Im);
        } else {
            databaseControler.deleteIM(Imid);
            chatList = getChatEntitys(0, getBeginnum());
            if (chatAdapter != null) {
                chatAdapter.setChatList(chatList);
                chatAdapter.notifyDataSetChanged();
            }
            IM Im = databaseControler.getIMByUser(objectId, currentUser, 0, getBeginnum());
            if (Im != null)
                databaseControler.updateLatestChat2(imType, objectId, currentUser, Im);
        }
    }
	
	/**
	 * Covers audio state, new messages, group deletion, public account updates, network changes,
	 * group list updates and presence; onDestroy unregisters it.
	 */
	public void onRegist() {
		myBroadCastReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_AUDIOSTATE);
		filter.addAction(MyApp.ACTION_RECEIVEWEIXIN);
		filter.addAction(MyApp.ACTION_GROUP_DELETED);
		filter.addAction(MyApp.ACTION_UPDATE_PUBLIC_ACCOUNT);
		filter.addAction(MyApp.ACTION_NET_CONNECTED);
		filter.addAction(MyApp.ACTION_NET_DISCONNECTED);
		filter.addAction(MyApp.ACTION_UPDATE_GROUP_LIST);
		filter.addAction(MyApp.ACTION_UPDATE_PRESENCE);
		this.registerReceiver(myBroadCastReceiver, filter);
	}
	
	/**
	 * Decodes the image scaled to the screen size and rotates it by the EXIF orientation. For
	 * example, tag ROTATE_90 gives angle 90. An IOException from reading EXIF returns null, which
	 * callers report with a toast.
	 */
	public Bitmap dealAndRotateBitmap(boolean isZoom, String path) {
		int tag = 0;
		Bitmap imageBit = null;
        try {
			ExifInterface exif = new ExifInterface(path);
			tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			int angle = 0;
			imageBit = FileUtils.dealBitmap(isZoom, path, screenWidth, screenHeight);
			if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
			    angle = 90;
			}
			if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
			    angle = 180;
			}
			if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
			    angle = 270;
			}
			// 按照exif方向信息旋转图片
			if(imageBit != null) {
				Matrix matrix = new Matrix();
				int width = imageBit.getWidth();
				int height = imageBit.getHeight();
				matrix.setRotate(angle);
				imageBit = Bitmap.createBitmap(imageBit, 0, 0, width, height, matrix, true);
			}			
		} catch (IOException e) {		
			e.printStackTrace();
		}
		return imageBit;
	}

	/**
	 * Returns the file that FileUtils writes the compressed bitmap to, in the type 1 cache folder
	 * under imageName.
	 */
	public File saveCompressbitmap(Bitmap bitmap, String imageName) {
		// 1: 图片缓存目录
		String path = FileUtils.getCacheFolderNameByType(1);
		return FileUtils.saveCompressBitmapToSD(bitmap, path + imageName);
	}

	// 从相册获取图片
	private void getPicture() {
		// showType 0 asks the gallery for pictures; the chosen list returns under PIC_SELECT.
		Intent intent = new Intent(ScreenIMChat.this, GalleryPickerActivity.class);

		Bundle bundle=new Bundle();
		bundle.putInt("showType", 0);
		intent.putExtras(bundle);
	    startActivityForResult(intent, PIC_SELECT);
	}

	private File imageFile;
	
	// 照相获取图片
	private void photo() {
		// The target file is remembered in imageFile because the camera writes to EXTRA_OUTPUT and
		// returns no path. onActivityResult reads it for PHOTOHRAPH.
		File path = new File(FileUtils.getTemporaryFolderPath());
		imageFile = new File(path, System.currentTimeMillis() + ".jpg");
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
	    startActivityForResult(intent, PHOTOHRAPH);
	}
	
	/**
	 * Opens the file explorer for FILE_SELECT and shows a toast if no activity can handle the
	 * intent.
	 */
	private void showFileChooser() {
		Intent intent = new Intent(ScreenIMChat.this, FileExplorerTabActivity.class);
		try
		{
			startActivityForResult(intent, FILE_SELECT);
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, this.getResources().getString(R.string.chat_file_install), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * showType 2 asks the gallery for videos; the choice returns under VIDEO_SELECT.
	 */
	private void openVideoChooser() {
		Intent intent = new Intent(ScreenIMChat.this, GalleryPickerActivity.class);
		
		Bundle bundle=new Bundle();
		bundle.putInt("showType", 2);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, VIDEO_SELECT);
	}
	
	/**
	 * Picks one of seven volume images by range. For example, 120 shows record_animate_06. Values
	 * of exactly 50, 100, 160, 220, 270 or 350 match no branch and keep the previous image.
	 */
	public void changeRecordImage(int voiceValue) {
		recordVolume = voiceValue;
		if (recordVolume < 50.0) {
			record_volume.setImageResource(R.drawable.record_animate_02);
		} else if (recordVolume > 50.0 && recordVolume < 100.0) {
			record_volume.setImageResource(R.drawable.record_animate_04);
		} else if (recordVolume > 100.0 && recordVolume < 160.0) {
			record_volume.setImageResource(R.drawable.record_animate_06);
		} else if (recordVolume > 160.0 && recordVolume < 220.0) {
			record_volume.setImageResource(R.drawable.record_animate_08);
		} else if (recordVolume > 220.0 && recordVolume < 270.0) {
			record_volume.setImageResource(R.drawable.record_animate_10);
		} else if (recordVolume > 270.0 && recordVolume < 350.0) {
			record_volume.setImageResource(R.drawable.record_animate_12);
		} else if (recordVolume > 350.0) {
			record_volume.setImageResource(R.drawable.record_animate_14);
		}
	}
	
	/**
	 * 改变标签名称
	 * @param label
	 */
	public void changeLabel(String label) {
		// Picking the current label again, or an empty label, clears it; any other label replaces
		// it. For example, current "a" with "a" clears, and with "b" switches to "b". The hint and
		// a toast follow the result.
		if(!TextUtils.isEmpty(currentLabel) && TextUtils.isEmpty(label)) {
			currentLabel = null;
			contentEditText.setHint("");
			Toast.makeText(this, getResources().getString(R.string.you_arc_cancel_label), Toast.LENGTH_SHORT).show();
		} else if(!TextUtils.isEmpty(currentLabel) && !TextUtils.isEmpty(label)) {
			if(currentLabel.equals(label)) {
				currentLabel = null;
				contentEditText.setHint("");
				Toast.makeText(this, getResources().getString(R.string.you_arc_cancel_label), Toast.LENGTH_SHORT).show();
			} else {
				currentLabel = new String(label);
				contentEditText.setHint("#" + currentLabel + "#");
				Toast.makeText(this, getResources().getString(R.string.you_are_using_label) + currentLabel, Toast.LENGTH_SHORT).show();
			}
		} else{
			currentLabel = new String(label);
			contentEditText.setHint("#" + currentLabel + "#");
			Toast.makeText(this, getResources().getString(R.string.you_are_using_label) + currentLabel, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Back first closes the emoji panel, then the expand panel, then the progress dialog, and only
	 * then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (emotionView.getVisibility() == View.VISIBLE) {
			emotionView.setVisibility(View.GONE);
			btnEmotion.setBackgroundResource(R.drawable.emotion_weixin_own);
		} else if(expandView != null && expandView.getVisibility() == View.VISIBLE) {
			expandView.setVisibility(View.GONE);
		} else if(myPD != null) {
			dismissDialog();
			isLocating = false;
		} else {
			super.onBackPressed();
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		sendSyncMsg();
		// The wake lock is acquired on resume unless already held, and released in onPause.
		acquireWakeLock();
		// 非首次进入，重新获取聊天内容
		if (isPause) {
			// Only after a pause: reload the newest page and mark the messages that arrived
			// meanwhile as read.
			chatList = getChatEntitys(0, pagesize);
			if (chatAdapter != null) {
				chatAdapter.setChatList(chatList);
				chatAdapter.notifyDataSetChanged();
			}
			isPause = false;
			// 新消息标记
			updateUnreadTag();
		}

		Log.i("onResume", "msg");
	}

	/**
	 * Keeps one lock object and acquires it only when it is not held, so repeated calls do not
	 * stack acquisitions. onPause releases it and drops the object.
	 */
	private void acquireWakeLock() {
		if (mWakeLock == null) {
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WeiboSet");
		}
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		sendSyncMsg();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the object makes acquireWakeLock create a new lock next time.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
		isPause = true;
		Log.i("onPause", "msg");	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results do nothing; even disappearTipsForNewIm runs only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			// 735328522: 标签选择的请求码
			if(requestCode == 735328522) {
				if(data != null) {
					String label = data.getStringExtra("label");
					if(label != null) {
						currentLabel = new String(label);
						contentEditText.setHint("#" + currentLabel + "#");
						Toast.makeText(this, getResources().getString(R.string.you_are_using_label) + currentLabel, Toast.LENGTH_SHORT).show();
					} else if(currentLabel != null) {
						currentLabel = null;
						contentEditText.setHint("");
						Toast.makeText(this, getResources().getString(R.string.you_arc_cancel_label), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == FILE_SELECT) {				
				// The size comes from available() on a fresh stream. A file at or over FILE_SIZE
				// is refused. If the stream cannot be opened the file is still sent, since
				// blockSize stays 0.
				if (data != null) {
					Uri uri = data.getData();
					String path = FileUtils.getPath(this, uri);
					if (path != null) {
						File file = new File(path);
						long blockSize = 0;
						if(file.exists()) {
							FileInputStream fis;
							try {
								fis = new FileInputStream(file);
							} catch (FileNotFoundException e) {
								fis = null;
								e.printStackTrace();
							}
							if(fis != null) {
								try {
									blockSize = fis.available();
								} catch (IOException e) {						
									e.printStackTrace();
								}
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if(blockSize >= FILE_SIZE) {
									Toast.makeText(this, this.getResources().getString(R.string.file_big), Toast.LENGTH_SHORT).show();
								} else {
									sendFileOrVideo(true, path);
								}						
							} else {
								sendFileOrVideo(true, path);
							}	
						} else {
							Toast.makeText(this, this.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, this.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
					}
				}
			} 
			// 发送视频
			else if (requestCode == VIDEO_SELECT) {
				// Videos go through the same size check as files and are sent with isFile false,
				// which gives content type 3.
				if(data != null) {
					MediaEntity video = data.getExtras().getParcelable("video");
					if(video != null && video.originalPath != null) {
						File file = new File(video.originalPath);
						long blockSize = 0;
						if(file.exists()) {
							FileInputStream fis = null;
							try {
								fis = new FileInputStream(file);
							} catch (FileNotFoundException e) {								
								e.printStackTrace();
							}
							if(fis != null) {
								try {
									blockSize = fis.available();
								} catch (IOException e) {						
									e.printStackTrace();
								}
							}
							if(fis != null) {
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if(blockSize >= FILE_SIZE) {
								Toast.makeText(this, this.getResources().getString(R.string.video_too_big), Toast.LENGTH_SHORT).show();
							} else {
								sendFileOrVideo(false, video.originalPath);
							}
						} else {
							Toast.makeText(this, this.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, this.getResources().getString(R.string.video_not_exist), Toast.LENGTH_SHORT).show();
					}
				}
			} 
			// 发送图片
			else if (requestCode == PIC_SELECT) {
				// Each selected picture becomes its own message. A picture that cannot be decoded
				// gets the too-big toast and the rest still go.
				if(data != null) {
					ArrayList<MediaEntity> selectedDataList = data.getExtras().getParcelableArrayList("dataList");
					if (selectedDataList != null) {
						for(MediaEntity mediaEntity : selectedDataList) {
							if(mediaEntity != null) {
								Bitmap bitmap = dealAndRotateBitmap(mediaEntity.isZoom, mediaEntity.originalPath);
								if (bitmap != null) {
									sendPic(mediaEntity.isZoom, bitmap);
								} else {
									Toast.makeText(this, this.getResources().getString(R.string.image_too_big), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			} 
			else if (requestCode == AT_SELECT)
            {			    
                // Appends the picked member name and a space unless "@name" is already in the box.
                // For example, "hi @" and result "x" become "hi @x ". The cursor then moves to the
                // end.
                String result = data.getStringExtra("name");
                
                if(contentEditText != null && result != null && result.length() > 0) {
    	            Log.e("result", result+"");
    	            if (contentEditText.getEditableText().toString().contains("@" + result) || contentEditText.getEditableText().toString().contains("@" + result)) {
    	                Toast.makeText(getApplicationContext(), getResources().getString(R.string.You_have_already) + result + getResources().getString(R.string.Not_Dul), Toast.LENGTH_SHORT).show();
    	            } else {
    	                
    	                result = contentEditText.getEditableText().toString() + result + " ";
    	                
    	                contentEditText.setText(result);
    
    	            }
    	            contentEditText.setSelection(contentEditText.getEditableText().toString().length());	                
                } else {
                	Log.e("result", "result==null");
                }
	            
            } else if (requestCode == LOCATION_SELECT) {
            	// 发送位置信息
            	if(data != null) {
					// Missing coordinates default to -1, and a missing title falls back to the
					// description.
					Bundle bundle = data.getExtras();
					if(bundle != null) {
                        double latitude = bundle.getDouble("Latitude", -1d);
                        double longitude = bundle.getDouble("Longitude", -1d);
                        String desc = bundle.getString("desc", "");
                        String title = bundle.getString("title", desc);
                        ChatLocationInfo chatLocInfo = new ChatLocationInfo(longitude, latitude, desc, null, title);
                        chatLocInfo.toJSONString();
                        sendLocationMsg(chatLocInfo);
					}
            	}
            	
            } else {		
				// Any other request code ends here; only PHOTOHRAPH yields a bitmap, so other
				// codes show the image-not-exist toast.
				Bitmap bitmap = null;
				switch (requestCode) {
				case PHOTOHRAPH:
					if (imageFile != null) {
						String sPath = imageFile.getPath();
						if(sPath != null) {
							bitmap = dealAndRotateBitmap(true, sPath);
						}
					}
					break;
				default:
					break;
				}				
				if (bitmap != null) {
					sendPic(true, bitmap);
				} else {
	        		Toast.makeText(this, this.getResources().getString(R.string.image_not_exist), Toast.LENGTH_SHORT).show();
				}
			}
			disappearTipsForNewIm();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Tears down in order: tip, receiver, adapter, pending recorder messages, cached lists and
	 * views, voice playback, dialog, and finally the chatting flag.
	 */
	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		disappearTipsForNewIm();
		if(myBroadCastReceiver != null) {
			unregisterReceiver(myBroadCastReceiver);
		}
		if (chatAdapter != null) {
			chatAdapter.release();
		}
		if (recordHandler != null) {
			recordHandler.removeCallbacksAndMessages(null);
		}
		if(chatList != null && !chatList.isEmpty()) {
			chatList.clear();
			chatList = null;
		}
		if(emotionsMap != null && !emotionsMap.isEmpty()) {
			emotionsMap.clear();
			emotionsMap = null;
		}
		if(vp_face != null) {
			vp_face.clearAnimation();
			vp_face = null;
		}
		if(layout_point != null) {
			layout_point.clearAnimation();
			layout_point = null;
		}
		stopVoicPlay();
		dismissDialog();
		MyApp.isChatting = false;
		super.onDestroy();
	}

	/**
	 * Stops playback only when the current voice play has type 1, and clears it before stopping
	 * the service.
	 */
	private void stopVoicPlay() {
		if (MyApp.current_voice_play != null && MyApp.current_voice_play.getType() == 1) {
			MyApp.current_voice_play = null;
            stopRadioService();
        }
	}

	private void stopRadioService() {
        AudioPlayer.getInstance().stop();
        Intent intent = new Intent();
        intent.setClass(this, RadioService.class);
        stopService(intent);
    }

	/**
	 * Broadcasts the stop action only while the static flag says the window is up, then clears it.
	 */
	private void disappearTipsForNewIm() {
		// 停止悬浮窗显示
		if(isExistedNewImMessage) {
			Intent intent = new Intent(ImFloatWindowView.STOPIMFLOATWINDOWVIEW);
			sendBroadcast(intent);
			isExistedNewImMessage = false;
		}
	}

	/**
	 * Dispatches on the action. All branches run on the main thread, so they change chatList and
	 * the adapter directly.
	 */
	public class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MyApp.ACTION_AUDIOSTATE)) {
				// State 1 reloads the loaded rows so the playing state shows. State 0 clears the
				// current voice play and redraws the same list.
				int state = intent.getIntExtra("state", -1);
				if (state == 1) {
					chatList = getChatEntitys(0, getBeginnum());
					if (chatAdapter != null) {
						chatAdapter.setChatList(chatList);
						chatAdapter.notifyDataSetChanged();
					}
				} else if (state == 0) {
					MyApp.current_voice_play = null;
					if (chatAdapter != null) {
						chatAdapter.setChatList(chatList);
						chatAdapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals(MyApp.ACTION_RECEIVEWEIXIN)) {
				// One more than the loaded count, so the new message fits without pushing the
				// oldest shown row out. For example, 15 loaded rows reload as 16.
				refreshChatListFromDB(getBeginnum() + 1);
                //删除讨论组动作
            } else if (intent.getAction().equals(MyApp.ACTION_GROUP_DELETED)) {
                // Closes the screen only when the deleted group is the one shown in this group
                // chat.
                String gid = intent.getStringExtra("gid");
                if(gid != null && imType == 1 && gid.equals(objectId)) {
                	ScreenIMChat.this.finish();
                }
            } else if (intent.getAction().equals(MyApp.ACTION_UPDATE_PUBLIC_ACCOUNT)) {
                // 更新公共号
            	String action = intent.getStringExtra("action");
            	String pid = intent.getStringExtra("pid");
            	// Closes the screen only when the public account shown here was deleted.
            	if("delete".equals(action) && pid != null && imType == 2 && pid.equals(objectId)) {
            		ScreenIMChat.this.finish();
            	}
            } else if(intent.getAction().equals(MyApp.ACTION_NET_CONNECTED)
                    || intent.getAction().equals(MyApp.ACTION_NET_DISCONNECTED)) {
            	// 网络状态变化时不做处理
            } else if(intent.getAction().equals(MyApp.ACTION_UPDATE_GROUP_LIST)) {
		            // Reloads the group from the database when its id matches this chat and
		            // updates the title with its new name.
		            if (imType == 1)
		            {
		                String updateGid = intent.getStringExtra("gid");
		                
		                if (group != null && group.getId() != null
		                        && TextUtils.equals(updateGid, group.getId())) {
		                    
		                    group = databaseControler.getGroup(group.getId(), MyApp.userInfo.getUid());
		                    if (title != null && group != null && group.getName() != null) {
		                        title.setText(group.getName());
		                    }
		                }
	            }
            } else if(intent.getAction().equals(MyApp.ACTION_UPDATE_PRESENCE)) {
            	// Presence changed, so the title's online text is rebuilt.
            	setCurrentFriendTitle();
            }
		}
	}

	
	/**
	 * Turns picture upload results into a send. Status 200 with "ImgUrls" fills thumbnail, link
	 * and original URL from entries 0, 1 and 2, then sends the IM. 201 changes nothing; any other
	 * status marks the row failed.
	 */
	@SuppressLint("HandlerLeak")
	public class ImageUploadHandler extends Handler {
		private String[] urls = null;
		private IM theSendIm = null;

		public ImageUploadHandler(IM theSendIm) {
			this.theSendIm = theSendIm;
		}
		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int statusCode = msg.what;
			if (bundle != null && statusCode == 200) {
				urls = bundle.getStringArray("ImgUrls");
				if (urls != null) {
					IMContent imContent = theSendIm.getContent().get(0);
					imContent.setThumUrl(urls[0]);
					imContent.setLink(urls[1]);
					imContent.setOriUrl(urls[2]);
					Log.w("urls[0]", urls[0] + "||||");
				}
			}
			
			switch (statusCode) {
			case 200:
				// After a successful upload the IM goes out only if the client is connected;
				// otherwise the row is marked failed and the list reloads.
				if(MyApp.mClient != null && MyApp.mClient.checkIsConnect()) {
					MyApp.mClient.sendMessageAsyncTask(imType, theSendIm, new SendCallback() {
						@Override
						public void load(boolean res) {
							if (res) {
								IMContent imContent = theSendIm.getContent().get(0);
								databaseControler.updateTheSendMessage(ScreenIMChat.this, theSendIm.getCreattime(), imContent.getContentType(), imContent.getLink(), 0);
								databaseControler.updateLatestChat(imType, theSendIm.getReceiver(), theSendIm.getSender(), theSendIm);
								sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
							} else {
    			                databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
							}
							refreshChatListFromDB(getBeginnum());
						}
					});		
				} else {
					databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
					refreshChatListFromDB(getBeginnum());
				}
				break;
			case 201:
				break;
			default:
				databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
				refreshChatListFromDB(getBeginnum());
				break;
			}
		}
	}
	
	/**
	 * Same flow as ImageUploadHandler for recordings: status 200 puts "fileUrl" into the content
	 * link and sends the IM, 201 changes nothing, and other statuses mark the row failed.
	 */
	@SuppressLint("HandlerLeak")
	public class AudioUploadHandler extends Handler {
		private String fileUrl = null;
		private IM theSendIm = null;
		
		public AudioUploadHandler(IM theSendIm) {
			this.theSendIm = theSendIm;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int statusCode = msg.what;
			if (bundle != null && statusCode == 200) {
				fileUrl = bundle.getString("fileUrl");
				theSendIm.getContent().get(0).setLink(fileUrl);
			}
			
			switch (statusCode) {
			case 200:
				if(MyApp.mClient != null && MyApp.mClient.checkIsConnect()) {
					MyApp.mClient.sendMessageAsyncTask(imType, theSendIm, new SendCallback() {
						@Override
						public void load(boolean res) {
							if (res) {
								IMContent imContent = theSendIm.getContent().get(0);
								databaseControler.updateTheSendMessage(ScreenIMChat.this, theSendIm.getCreattime(), imContent.getContentType(), imContent.getLink(), 0);
								databaseControler.updateLatestChat(imType, theSendIm.getReceiver(), theSendIm.getSender(), theSendIm);
								sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
							} else {
							    databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
							}
							refreshChatListFromDB(getBeginnum());
						}
					});		
				} else {
				    databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
	                refreshChatListFromDB(getBeginnum());
				}
				
				break;
			case 201:
				break;
			default:
				databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
                refreshChatListFromDB(getBeginnum());
				break;
			}
		}
	}

	/**
	 * Reads progress, checksum and URL from every message that has a bundle. Progress and checksum
	 * are copied into the content only together with a URL. Status 200 sends the IM and stores
	 * progress and checksum in the row; the other codes go through sendFailed.
	 */
	@SuppressLint("HandlerLeak")
	public class FileUploadHandler extends Handler {
		private int progress;
		private String checkSum;
		
		private IM theSendIm = null;
		FileUploadHandler(IM theSendIm) {
			this.theSendIm = theSendIm;
		}

		@Override
		public void handleMessage(Message msg) {
			int statusCode = msg.what;
			Bundle bundle = msg.getData();
			if (bundle != null) {
				this.progress = bundle.getInt("progress");
				this.checkSum = bundle.getString("checkSum");
				String fileUrl = bundle.getString("fileUrl");
				if(fileUrl != null && theSendIm != null) {
					IMContent imContent = theSendIm.getContent().get(0);
					imContent.setLink(fileUrl);
					// update fileprogress data int imTable
					if(progress > 0) {					
						imContent.setProgress(progress);
					}
					// update checksum data in imTable
					if(checkSum != null && !"".equalsIgnoreCase(checkSum)) {					
						imContent.setCheckSum(checkSum);
					}
				}
			}

			switch (statusCode) {
			case 200:
				
				if(MyApp.mClient != null && MyApp.mClient.checkIsConnect()) {
					MyApp.mClient.sendMessageAsyncTask(imType, theSendIm, new SendCallback() {
						@Override
						public void load(boolean res) {
							if (res) {
								IMContent imContent = theSendIm.getContent().get(0);
								databaseControler.updateTheSendMessage(ScreenIMChat.this, theSendIm.getCreattime(), imContent.getContentType(), imContent.getLink(), 0);
								// update fileprogress data int imTable
								databaseControler.updateIMContentById((int)theSendIm.getId(), progress, checkSum, null);
								databaseControler.updateLatestChat(imType, theSendIm.getReceiver(), theSendIm.getSender(), theSendIm);
								sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
							} else {
                                databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
							}
							refreshChatListFromDB(getBeginnum());
						}
					});		
				} else {
                    databaseControler.updateIMContentById((int)theSendIm.getId(), progress, checkSum, null);
				    databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
	                refreshChatListFromDB(getBeginnum());
				}
				
				break;
			case 201:				
				break;
			// 20702 and 20703 get their own toasts (file type banned, file type empty) before the
			// common failure path.
			case 20702:
				Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.chat_file_type_ban), Toast.LENGTH_SHORT).show();
				sendFailed();				
				break;
			case 20703:
				Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.chat_file_type_null), Toast.LENGTH_SHORT).show();
				sendFailed();
				break;
			default:
				sendFailed();
				break;
			}
		}
		
		/**
		 * Stores progress and checksum, marks the row failed, drops the transfer from
		 * fileUploadManager and reloads.
		 */
		private void sendFailed() {
		    databaseControler.updateIMContentById((int)theSendIm.getId(), progress, checkSum, null);
		    databaseControler.updateIsSendType(ScreenIMChat.this, theSendIm.getId(), 1);
		    
		    if (MyApp.fileUploadManager != null) {
				MyApp.fileUploadManager.removeHttpTransfer(theSendIm.getId() + "");
			}
            refreshChatListFromDB(getBeginnum());
		}
	}

	/**
	 * Taps in an emoji grid go through the adapter of the current page. The delete icon removes a
	 * whole "[name]" when the cursor is at the end of the text and the last character is "]". For
	 * example, "ab[smile]" with the cursor at 9 deletes from 2 to 9; otherwise it removes one
	 * character.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		FaceAdapter adapter = faceAdapters[emotion_current];
		emotionInfo emotion = (emotionInfo) adapter.getItem(arg2);
		if (emotion.getId() == R.drawable.face_del_icon) {
			int selection = contentEditText.getSelectionStart();
			String text = contentEditText.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
					int start = text.lastIndexOf("[");
					int end = selection;
					contentEditText.getText().delete(start, end);
					return;
				}
				contentEditText.getText().delete(selection - 1, selection);
			}
		}

		// Only entries with a character insert an image; the delete icon falls through here after
		// its deletion.
		if (!TextUtils.isEmpty(emotion.getCharacter())) {

			if (mListener != null) {
				mListener.onCorpusSelected(emotion);
			}
			addEmotionImage(emotion.getId());
		}
	}

	/**
	 * Callback contract for emoji picks and deletions; only onCorpusSelected is called from this
	 * class.
	 */
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(emotionInfo emotion);
		void onCorpusDeleted();
	}

	@SuppressLint("HandlerLeak")
	public class RecordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Code 0 is sent with a 1000 ms delay from the button handler for too-short recordings
			// and dismisses the dialog. Code 1 updates the volume image, and 2 sends the
			// finished recording. Codes 3 to 5 show error toasts. Codes 2 to 5 clear myrecorder so
			// the next press builds a new one.
			switch (msg.what) {
				// Code 0 closes the recording dialog.
				case 0: {
					ad.dismiss();
				}
	
				break;
				case 1:{
					// Code 1 carries the current level under "recordVolume", and changeRecordImage
					// maps it to an image.
					int recordVolume = bundle.getInt("recordVolume");
					changeRecordImage(recordVolume);
				}
	
				break;
				case 2: {
					if(ad != null) {
						ad.dismiss();
					}
					myrecorder = null;
					
					// Code 2 carries the file path and length of a finished recording, which
					// sendAudio turns into a message.
					String audioPath = bundle.getString("audioPath");
					long audioLen = bundle.getLong("audioLen");						
					sendAudio(audioPath, audioLen);
					disappearTipsForNewIm();
				}
				break;
				case 3: {
					myrecorder = null;
					Toast.makeText(ScreenIMChat.this, ScreenIMChat.this.getResources().getString(R.string.chat_voice_too_much), Toast.LENGTH_SHORT).show();
				}
				break;
				case 4: {
					myrecorder = null;
					Toast.makeText(ScreenIMChat.this, ScreenIMChat.this.getResources().getString(R.string.chat_voice_failed_SD), Toast.LENGTH_SHORT).show();
				}
				break;
				case 5: {
					if(ad != null) {
						ad.dismiss();
					}
					myrecorder = null;
					Toast.makeText(ScreenIMChat.this, ScreenIMChat.this.getResources().getString(R.string.chat_voice_failed), Toast.LENGTH_SHORT).show();
				}
				break;
				default:
				break;
			}
		}
	}

	/**
	 * Prepares a reply to CE: its tsc becomes the reply id, and the sender name falls back to the
	 * organization search when CE has none. Text, picture, voice, video or file, and location each
	 * fill the bar differently. Any other type clears the reply, and the bar is hidden.
	 */
	public void replyMsg(ChatEntity CE) {

		if (CE != null) {
			replyMsg = CE;
			replyMsgPPID = CE.getTsc();
			// 查询该用户信息	
			String tempSenderName = CE.getMemberTempSenderName();
			if(TextUtils.isEmpty(tempSenderName)) {
    			Contacts memberInfo = GlobalOrganizationManager.searchContactsByUid(CE.getSender());
    			if(memberInfo != null)
    			{
    				tempSenderName = memberInfo.getName();
    			}
			}

			switch (CE.getContentType()) {
			case 0: {
				// 文本
				msgSender.setText(tempSenderName);
				msgDesc.setText(CE.getText().toString());
				replyImgIcon.setVisibility(View.GONE);
				break;
			}
			case 1: {
				// 图片
				String localUrl = CE.getLocalPath();
				String imageUrl = CE.getImageUrl();
				String thumUrl = CE.getThumUrl();

				Log.d(TAG, "imageUrl is : " +  imageUrl);

				int imagemax = DisplayUtils.dip2px(this, 100);
				// 针对图片不同的情况选择合适的链接进行显示
				if (localUrl == null || TextUtils.isEmpty(localUrl)) {
					if(!TextUtils.isEmpty(thumUrl)) {
						ImageLoader.getInstance().displayImageLoad(imagemax, thumUrl, replyImgIcon, chatAdapter.getImageOptions());	
					} else if(!TextUtils.isEmpty(imageUrl)) {
						ImageLoader.getInstance().displayImageLoad(imagemax, imageUrl, replyImgIcon, chatAdapter.getImageOptions());
					}  else {
						replyImgIcon.setImageResource(R.drawable.broken_picture);
					}
				} else {
					if (new File(localUrl).exists()) {
						ImageLoader.getInstance().displayImageLoad(imagemax, "file:///" + localUrl, replyImgIcon, chatAdapter.getImageOptions());
					} else {
						if (!TextUtils.isEmpty(thumUrl)) {
							ImageLoader.getInstance().displayImageLoad(imagemax, thumUrl, replyImgIcon, chatAdapter.getImageOptions());
						} else {
							replyImgIcon.setImageResource(R.drawable.broken_picture);
						}
					}
				}

				replyImgIcon.setVisibility(View.VISIBLE);
				msgSender.setText(tempSenderName);
				msgSender.setText(tempSenderName);
				msgDesc.setText(R.string.img_message);
				break;
			}
			case 2: {
				// 语音
			    msgSender.setText(tempSenderName);
			    msgDesc.setText(R.string.voice_message);
			    replyImgIcon.setVisibility(View.GONE);
			    break;
			}
			case 3:
			case 4:
			case 5: {
				// 视频及文件
			    msgSender.setText(tempSenderName);
			    // Videos and files share a description: the file label, followed by the name when
			    // one exists.
			    msgDesc.setText(CE.getContentName() == null ? getResources().getString(R.string.file_message): getResources().getString(R.string.file_message) + "：" + CE.getContentName());
			    replyImgIcon.setVisibility(View.GONE);

			    break;
			} 
			case 9: {
				// 位置
				replyImgIcon.setImageResource(R.drawable.loc_to);
				replyImgIcon.setVisibility(View.VISIBLE);
				msgSender.setText(tempSenderName);
				if(CE.getChatLocInfo() != null) {
					// The location title is shown only when CE carries location info.
					msgDesc.setText(getResources().getString(R.string.loc_message) + "：" + CE.getChatLocInfo().getLocationTitle());
				} else {
					msgDesc.setText(R.string.loc_message);
				}
				break;
			}
			default: {
				// 其他消息类型，暂时不处理
				replyMsg = null;
				replyMsgPPID = 0;
				break;
			}

			}
			if (replyMsg != null && replyMsgPPID != 0) {
				replyMsgLayout.setVisibility(View.VISIBLE);
			} else {
				replyMsgLayout.setVisibility(View.GONE);
			}

		}
	}
		
		/**
		 * Accessors that let other code reach the list view and the back-to-end button.
		 */
		public ListView getChatListView() {
			return chatListView;
		}

		public void setChatListView(ListView chatListView) {
			this.chatListView = chatListView;
		}

		public ImageView getBackToEndButton() {
			return backToEndButton;
		}

		public void setBackToEndButton(ImageView backToEndButton) {
			this.backToEndButton = backToEndButton;
		}
		
		/**
		 * Dispatches the expand panel's buttons by the index given in initExpandButton: 0 video, 1
		 * camera, 2 album, 3 file, 4 notice, 5 document center, 6 location, 7 label.
		 */
		private class ExtendButtonOnClickListener implements OnClickListener {

			private int index = 0;
			
			public ExtendButtonOnClickListener(int buttonIndex) {
				index = buttonIndex;
			}
			
			@Override
			public void onClick(View v) {

				disappearTipsForNewIm();
				
				switch (index) {
				// 视频
				case 0: {
					openVideoChooser();
					break;
				}
				// 相机
				case 1: {
					photo();
					break;
				}
				// 相册
				case 2: {
					getPicture();
					break;
				}
				// 文件
				case 3: {
					showFileChooser();
					break;
				}
				// 轻应用通知
				case 4: {
					Intent ii = new Intent(ScreenIMChat.this, ScreenWebBrowser.class);
					// The notice page gets the group id when a group exists and empty strings
					// otherwise.
					if (group != null) {
						ii.putExtra("url", URLUtils.changeURL(MyApp.light_notice, MyApp.userInfo.getUid(), MyApp.userInfo.getEguid(),
								MyApp.userInfo.getAuthToken(), group.getId()+"", "", false));
					} else {
						ii.putExtra("url", URLUtils.changeURL(MyApp.light_notice, MyApp.userInfo.getUid(), MyApp.userInfo.getEguid(),
								MyApp.userInfo.getAuthToken(), "", "", false));
					}
					ii.putExtra("lappID", "");
					ii.putExtra("title", "");
					startActivity(ii);
					break;
				}
				// 文档中心
				case 5: {
					Intent iii = new Intent(ScreenIMChat.this, ScreenWebBrowser.class);
					// The document center gets the group id twice in a group chat, and the
					// contact's uid in a contact chat.
					if (group != null) {
						iii.putExtra("url", URLUtils.changeURL(MyApp.file_center, MyApp.userInfo.getUid(), MyApp.userInfo.getEguid(),
								MyApp.userInfo.getAuthToken(), group.getId()+"", group.getId(), false));
					} else {
						String fUid = "";
						if (currentFriend != null) {
							fUid = currentFriend.getUid();
						}
						iii.putExtra("url", URLUtils.changeURL(MyApp.file_center, MyApp.userInfo.getUid(), MyApp.userInfo.getEguid(),
								MyApp.userInfo.getAuthToken(), "", fUid, false));
					}
					iii.putExtra("lappID", "");
					iii.putExtra("title", "");
					startActivity(iii);
					break;
				}
				// 位置共享
				case 6: {
					Intent mIntent = new Intent(ScreenIMChat.this, ScreenLocationSelect.class);
					startActivityForResult(mIntent, LOCATION_SELECT);
					break;
				}
				// 标签功能
				case 7: {
					// The label screen opens only in group chats and returns through the request
					// code that onActivityResult checks for labels.
					if(group != null) {
						Intent labelIntent = new Intent(ScreenIMChat.this, ScreenAddLabel.class);
						labelIntent.putExtra("contacts", group.getId());
						labelIntent.putExtra("currentLabel", currentLabel);
						ScreenIMChat.this.startActivityForResult(labelIntent, 735328522);
					}
					break;
				}
				default:
					break;
				}
			}
			
		}
		
	/**
	 * Shows a cancelable spinner. myPD stays set until dismissDialog, and onBackPressed relies on
	 * that.
	 */
	private void showDialog(String content)
	{
		myPD = new ProgressDialog(this);
		myPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myPD.setCanceledOnTouchOutside(false);
		myPD.setCancelable(true);
		myPD.setMessage(content+"");
		myPD.show();
	}
	
	/**
	 * Safe to call repeatedly, because myPD is cleared after the first dismiss.
	 */
	private void dismissDialog()
	{		
		if(myPD != null)
		{
			myPD.dismiss();
			myPD = null;
		}		
	}
	

	/**
	 * 获取圈组成员，直接使用数据库获取
	 */
	private void getGroupMembers() {
	    // Loads the group's members in the background. When none are loaded yet, or the last group
	    // list update is older than MyApp.updateGroupTimeInterval, it first compares the server's
	    // group version. A changed version starts a full group refresh and skips the stored
	    // members.
	    if (group != null && LoginControler.checkIsElggLogin()) {
		    final String loginUid = MyApp.userInfo.getUid();
        AsyncTask<Object, Object, List<GroupMember>> task = new AsyncTask<Object, Object, List<GroupMember>>() {

            @Override
            protected List<GroupMember> doInBackground(Object... params) {
                
                if (group.getMembers() == null || (System.currentTimeMillis() - MyApp.lastUpdateGroupListTime) >= MyApp.updateGroupTimeInterval) {
                    // 如果会话中存在的members为空，采取多一次的群组版本号check
                    try {
                        String verJson = MyApp.getIelggControler().synvGetGroupsVersion(new String[] { group.getId() }, MyApp.userInfo.getAuthToken());
                        List<Group> versionList = MyApp.getIelggResultHandle().analysisGetGroupsVersionResult(verJson);
                        if (versionList != null && versionList.size() > 0) {
                            if (group.getGroupVer() != versionList.get(0).getGroupVer()) {
                                // 存在最新的群组版本，尽快更新本地群组信息
                                AppConfig.asyncGetAllGroup();
                                // Returning null makes onPostExecute request fresh group details
                                // instead of keeping stale members.
                                return null;
                            }
                        }
                        
                    } catch (BaseException e1) {
                        e1.printStackTrace();
                    }
                }
                
                return DatabaseControler.getInstance().getGroupMembers(null, group.getId(), loginUid);
            }

            @Override
            protected void onPostExecute(List<GroupMember> result) {
                if (result != null) {
                    // Members are kept only when their count matches the group's member count; a
                    // mismatch or a null result requests new group details.
                    if (group.getMemberCount() != result.size()) {
                        // 更新查询，存储新的group信息
                        ScreenGroupDetail2.getGroupDetailInfo(group.getId(), null);
                    } else {
                        group.setMembers(result);
                    }
                } else {
                    // 更新查询，存储新的group信息
                    ScreenGroupDetail2.getGroupDetailInfo(group.getId(), null);
                }
            
            }
        };
        task.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	    }
	}
	
	/**
	 * 
	 * 进行转换 GroupMember为sipuid
	 */
	public void GroupMemberToSipUidArr(List<GroupMember> result)
	{
		// Collects the SIP numbers of members with a parseable SIP URI, skipping the current user
		// and members without a uid. j advances only when a number is stored.
		if(result == null || result.size() <= 0)
		{
			return;
		}
		String myselfuid = "";
		if(MyApp.userInfo != null && MyApp.userInfo.getUid() != null)
		{
			myselfuid = MyApp.userInfo.getUid();
		}
		uidArr = new String[result.size()-1];
		for(int i = 0,j=0; i < result.size(); i++)
		{
			GroupMember member = result.get(i);
			String sipUri = member.getSipNum();
			SipInfo sipInfo = SipInfo.analysisSipUri(sipUri);
			
			if(sipInfo != null && member.getUid() != null && !member.getUid().equals("") && !myselfuid.equals(member.getUid()))
			{
				uidArr[j++] = sipInfo.getNumber();
			}
		}
	}
	
	/**
	 * 
	 * 将群组成员转换为会议成员列表，自己作为主持人
	 */
	public void GroupMemberToPhoneUidArr(List<GroupMember> result)
	{
		// Appends to meetMemberList, which the caller must create first. Each member with a uid
		// becomes a phone participant, and the current user becomes Master with a different flag
		// layout.
		if(result == null || result.size() <= 0)
		{
			return;
		}
		String myselfuid = "";
		if(MyApp.userInfo != null && MyApp.userInfo.getSipInfo() != null)
		{
			MyApp.userInfo.getSipInfo().getNumber();
		}
		if(MyApp.userInfo != null && MyApp.userInfo.getUid() != null)
		{
			myselfuid = MyApp.userInfo.getUid();
		}
		for(int i = 0; i < result.size(); i++)
		{
			GroupMember member = result.get(i);
			if(member.getUid() != null && !member.getUid().equals(""))
			{
				if(!myselfuid.equals(member.getUid()))
				{
					MeetMemberModel newmember = new MeetMemberModel(member.getMobileNum(), "0", "0", "1", member.getName(),
							member.getIconPath(), "0", "tel", member.getUid(), member.getOid());
					meetMemberList.add(newmember);
				}
				else
				{
					Master = new MeetMemberModel(member.getMobileNum(), "1", "0", "0", member.getName(),
							member.getIconPath(), "0", "tel", member.getUid(), member.getOid());
					meetMemberList.add(Master);
				}
			}
		}
	}
	
	/**
	 * Result of a meeting invite or creation. It first closes the progress dialog, then on code 1
	 * stores the conference name and id in MyApp.globalmeet, subscribes to its topic and opens the
	 * meeting screen.
	 */
	@SuppressLint("HandlerLeak")
	private class InviteJoinMeetHandler extends Handler
	{	
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch(msg.what)
			{
				case 1: {
					Bundle bundle = msg.getData();
					if(bundle != null) {			
						String errCode = bundle.getString("errCode");
						String confName = bundle.getString("confName");
						String conferID = bundle.getString("conferID");
						MyApp.globalmeet.setConfName(confName);
						MyApp.globalmeet.setId(conferID);
						Toast.makeText(ScreenIMChat.this, errCode, Toast.LENGTH_SHORT).show();
						if(MyApp.mClient != null)
						{
							MyApp.mClient.subMeetingTopic(confName);
						}
						
						enterMeeting();
					}
				}
				break;
				
				// Any other code clears the global meeting. A missing code or "-2" is reported as
				// a network error, and other codes are appended to the server-failure text.
				default:
					String errCode = msg.getData().getString("errCode");
					MyApp.globalmeet = null;
						if(errCode == null) {
							Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_network), Toast.LENGTH_SHORT).show();
						} else if(errCode.equals("-2")) {							
						    Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_network), Toast.LENGTH_SHORT).show();
						} else {							
						    Toast.makeText(ScreenIMChat.this, getResources().getString(R.string.meet_create_error_server_failed)+ errCode, Toast.LENGTH_SHORT).show();
						}
					break;
					
			}
		}
    }
	
	/**
	 * 
	 * 进入会议
	 */
	private void enterMeeting()
	{
		// Opens the meeting screen, which reads the conference set in MyApp.globalmeet.
		Intent intent = new Intent(ScreenIMChat.this, ScreenMeeting.class);
		startActivity(intent);
	}
	
	/**
	 * True when mobile or Wi-Fi is connected. Any exception, for example a missing network type,
	 * also counts as connected.
	 */
	private boolean getIsNowNetState() {
		boolean isNetUse = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State gprs = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
			NetworkInfo.State wifi = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (gprs == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTED) {
				isNetUse = true;
			}
		} catch (Exception e) {
			isNetUse = true;
		}
		return isNetUse;
	}

	/**
	 * Starts at 1 because dot 0 belongs to the blank knob page; only the dot matching index is
	 * highlighted.
	 */
	public void draw_Point(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.channeldot1);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.channeldot2);
			}
		}
	}

	/**
	 * Number of rows loaded, or 0 for an empty or null list. It is the offset of the next older
	 * page and the row count most reloads ask for.
	 */
	public int getBeginnum() {
		int beginnum = 0;
		if(chatList != null && chatList.size() > 0 ) {
			beginnum = chatList.size(); 
		}
		return beginnum;
	}
}
