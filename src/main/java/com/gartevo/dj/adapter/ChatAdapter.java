/*
 * Binds ChatEntity messages to chat rows for ScreenIMChat, picking one of five view types (four
 * layouts) from content type and direction, and caching child views in a ChatHolder kept in each
 * row's tag. getView resets a recycled row, fills the time header, label, avatar and send state,
 * then switches on content type to fill the text, image, voice, file or location block, and calls
 * showReplayMsg for a quoted message. Long presses and the warning icon open list dialogs through
 * onCreateDialog, stored in the shared dialog field. Voice clicks play or download audio through
 * the global MyApp.current_voice_play, and file buttons drive HttpTransfer objects whose Handlers
 * record progress on the entity.
 */
package com.gartevo.dj.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.CurrentPlayVoice;
import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.GifView;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.RadioService;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenLocationMap;
import com.gartevo.dj.app.gallery.ImagePagerActivity;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.download.DownloadManager;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.DateTimeUtils;
import com.gartevo.dj.utils.TextAutoLink;
import com.gartevo.dj.utils.dialog.CustomListDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.MediaEntity;
import com.galrazo.library.model.PMMain;
import com.galrazo.library.model.PMOption;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.DisplayUtils;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.net.HttpTransfer;
import com.dormetro.sr.AudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter {
	private static final String TAG = ChatAdapter.class.getCanonicalName();
	
	
	
	private ScreenIMChat context = null;
	private List<ChatEntity> chatList = null;
	private LayoutInflater inflater = null;
	private int screenWidth = 0;
	/**
	 * View-type ids returned by getItemViewType. They run from 0 to 4 and getViewTypeCount returns
	 * 5, so any new id must stay distinct and below that count; otherwise ListView can hand a row
	 * a recycled view built from another layout, and the ChatHolder read from its tag would lack
	 * the fields the binding code uses.
	 */
	private int COME_MSG = 0;// 发送方消息
	private int TO_MSG = 1;// 接收方消息
	private int PM_MSG = 2;// 通知
	private int NOTIFY_MSG = 3;// 系统消息
	
	private int RECEIVE_REPLY_MSG = 4;// 回复消息

	/**
	 * Largest edge, in dp, of message images and quoted-image thumbnails; each bind converts it
	 * with DisplayUtils.dip2px and passes the pixel value to displayImageLoad.
	 */
	private int IMAGE_MAX = 100;// 图片显示的最大尺寸(dp)
	
	/**
	 * Read by both long-press listeners: the text, image, voice and location menus add the reply
	 * entry only when this is true and the message's tsc and tss are both above 0.
	 */
	private boolean isShowReply = true;
	/**
	 * Chat kind passed in by the screen. getView reads it to choose how the sender's avatar and
	 * name are shown, only the value 1 makes getView look up the userName view, and downloadFile
	 * calls sendFileReceiverReplyMessage only when it is 0.
	 */
	private int imType;
	private String friendId;
	/**
	 * Avatar path of the other party; together with friendId it must be non-null for the
	 * incoming-row avatar to load, otherwise the default icon resource is set.
	 */
	private String friendIconPath;
	/**
	 * Contact given by the screen. It is the contact-detail extra when no contact is found for the
	 * uid, and the menu dialog title when no contact is found for friendId.
	 */
	private Contacts contacts;

	private DatabaseControler databaseControler;

	/**
	 * Folder shared by every adapter instance for downloaded voice files. A voice message's cached
	 * copy is looked up at this folder plus FileUtils.createNameByUrl of its remote URL, both
	 * before downloading and when playback starts after a download.
	 */
	private static final String downloadPath = FileUtils.getCacheFolderNameByType(2);
	/**
	 * 图片加载
	 */
	private ImageLoader imageLoader;

	/**
	 * Options for message images and quoted-image thumbnails: broken_picture as stub, empty-URI
	 * and failure image, exact scaling, memory and disk cache. Built once in the constructor and
	 * returned by getImageOptions.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Options for the picture in PM rows; like the message options but with no scale type and no
	 * disk cache.
	 */
	private DisplayImageOptions paImageOptions;
	/**
	 * Last list dialog opened by any of the three menu listeners. The menu item handlers dismiss
	 * whatever this holds, and it is reassigned each time a menu opens.
	 */
	private Dialog dialog;
	
	/**
	 * Renders text messages with emotion spans into the content TextView.
	 */
	private TextAutoLink textAutoLink;
	public static final int VOICEINCREASE = 10; 

	public ChatAdapter(ScreenIMChat context, int imType, String friendId,
			String friendIconPath, int screenWidth,Contacts contacts) {
		// Keeps the screen, chat kind, peer id and icon path, screen width and fallback contact,
		// and builds the two image option sets once. No list is passed here: setChatList supplies
		// it, and until then getCount reports zero rows. screenWidth only drives the voice bubble
		// width in changeVoiceBG.
		this.context = context;
		this.imType = imType;
		this.friendId = friendId;
		this.friendIconPath = friendIconPath;
		this.screenWidth = screenWidth;
		this.contacts = contacts;
		this.inflater = LayoutInflater.from(this.context);
		this.databaseControler = DatabaseControler.getInstance();
		this.imageLoader = ImageLoader.getInstance();
		this.imageOptions = setImageOptions(false);
		this.paImageOptions = setPaImageOptions();
		this.textAutoLink = new TextAutoLink();
	}
	
	public void setShowReply(boolean isShowReply){
		// Changes the reply gate read when a long-press menu is built; rows already shown need no
		// refresh because each menu is assembled on its long press.
		this.isShowReply = isShowReply;
	}

	public DisplayImageOptions getImageOptions() {
		return imageOptions;
	}

	@Override
	public int getCount() {
		// Zero when no list has been set, so the ListView binds no rows before setChatList.
		return this.chatList != null ? this.chatList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the list's own entity; getView and the listeners change fields on it such as
		// progress, sender name and download state.
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift when messages are inserted or removed
		// above a row.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Content type picks the view type before direction does: 7 maps to PM_MSG, 8 to
		// NOTIFY_MSG, 10 to RECEIVE_REPLY_MSG, and anything else to COME_MSG or TO_MSG by
		// isComeMsg. For example an incoming message of type 8 still gets NOTIFY_MSG, while an
		// incoming type 1 gets COME_MSG.
		ChatEntity chatEntity = chatList.get(position);
		return chatEntity.getContentType() == 7 ? PM_MSG
				: chatEntity.getContentType() == 8 ? NOTIFY_MSG 
						: chatEntity.getContentType() == 10 ? RECEIVE_REPLY_MSG
								:(chatEntity.isComeMsg() ? COME_MSG : TO_MSG);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct ids getItemViewType can return, 0 through 4.
		return 5;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Binding runs in two phases: a new row inflates the layout for its type and caches child
		// views in a ChatHolder stored in the row tag; every bind then resets and fills those
		// views from the entity at this position. che and chat are the same entity fetched twice.
		final int position = pos;
		int type = getItemViewType(position);
		final ChatEntity che = (ChatEntity) getItem(pos);
		final ChatEntity chat = chatList.get(position);
		ChatHolder chatHolder;
		// ListView passes back only a convertView of the same view type, so a recycled row's tag
		// holds a ChatHolder built for this layout and no lookups are repeated.
		if (convertView == null) {
			chatHolder = new ChatHolder();
			// PM rows fill only the time and PM fields; every other holder field stays null for
			// them, which is why the binding section is split by type.
			if (type == PM_MSG) {
				convertView = inflater.inflate(R.layout.p_m_item, null);
				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				chatHolder.paTitle = (TextView) convertView
						.findViewById(R.id.notify_title);
				chatHolder.paAbstractText = (TextView) convertView
						.findViewById(R.id.notify_abstract);
				chatHolder.patTime = (TextView) convertView
						.findViewById(R.id.notify_time);
				chatHolder.paImage = (ImageView) convertView
						.findViewById(R.id.notify_pic);
				chatHolder.paNotifyLayout = (LinearLayout) convertView
						.findViewById(R.id.notify_layout);
			} else if (type == NOTIFY_MSG || type == RECEIVE_REPLY_MSG) {
				// Notification and reply-notification rows share one layout and use only
				// contentTextView; they get no time header.
				convertView = inflater
						.inflate(R.layout.imchat_notify_item, null);
				chatHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.notify_text);
			} else {
				// Incoming and outgoing rows use mirrored layouts with the same ids, so the rest
				// of the lookup is shared; setGifImage gets 0 for the incoming layout and 1 for
				// the outgoing one.
				if (type == COME_MSG) {
					convertView = inflater.inflate(R.layout.imchat_from_item,
							null);
					chatHolder.weibo_voice_play = (GifView) convertView
							.findViewById(R.id.weibo_voice_play);
					chatHolder.weibo_voice_play.setGifImage(0);
				} else {
					convertView = inflater.inflate(R.layout.imchat_to_item,
							null);
					chatHolder.weibo_voice_play = (GifView) convertView
							.findViewById(R.id.weibo_voice_play);
					chatHolder.weibo_voice_play.setGifImage(1);
				}
				// The name view is looked up only when imType is 1; for other chat kinds it stays
				// null and the binding code checks for null before touching it.
				if (imType == 1) {
					chatHolder.userName = (TextView) convertView
							.findViewById(R.id.iv_user_name);
				}
				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				chatHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_content);
				chatHolder.contentImageView = (ImageView) convertView
						.findViewById(R.id.tv_imagecontent);
				chatHolder.weibo_voice = (LinearLayout) convertView
						.findViewById(R.id.tv_voicecontent);
				// Keeps the inflated layout params so a voice row that quotes a message can
				// restore them after changeVoiceBG replaced them on an earlier bind of this
				// recycled view.
				chatHolder.voiceLayoutParams = chatHolder.weibo_voice.getLayoutParams();
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				chatHolder.voice_sign = (ImageView) convertView
						.findViewById(R.id.voice_sign);
				chatHolder.bar = (ProgressBar) convertView
						.findViewById(R.id.bar);
				chatHolder.progress_text = (TextView) convertView
						.findViewById(R.id.progress_bar_text);
				chatHolder.download_time = (TextView) convertView
						.findViewById(R.id.download_time);
				chatHolder.sending_bar = (ProgressBar) convertView
						.findViewById(R.id.sending_bar);
				chatHolder.warning_img = (LinearLayout) convertView
						.findViewById(R.id.warning_img);
				chatHolder.text_msg_layout = (LinearLayout) convertView
						.findViewById(R.id.msg_tv);
				chatHolder.img_msg_layout = (LinearLayout) convertView
						.findViewById(R.id.tv_img_msg);
				chatHolder.voice_msg_layout = (LinearLayout) convertView
						.findViewById(R.id.tv_voice);
				chatHolder.fileLayout = (LinearLayout) convertView
						.findViewById(R.id.tv_filecontent);
				chatHolder.location_msg = (RelativeLayout) convertView
						.findViewById(R.id.location_msg_layout);
				chatHolder.location_msg_layout = (LinearLayout) convertView
						.findViewById(R.id.location_msg_lay);
				chatHolder.file_msg_layout = (LinearLayout) convertView
						.findViewById(R.id.tv_filecontent);
				chatHolder.locTitle = (TextView) convertView
						.findViewById(R.id.loc_title);
				chatHolder.mapImg = (ImageView) convertView
						.findViewById(R.id.map_img);
				chatHolder.chatLabel = (TextView) convertView
						.findViewById(R.id.label);

				// File detail views live inside the view with id file; when a layout lacks it
				// these holder fields stay null, and the file branch dereferences them, so both
				// message layouts need to include it.
				View view = convertView.findViewById(R.id.file);
				if (view != null) {
					chatHolder.fileName = (TextView) view
							.findViewById(R.id.name);
					chatHolder.fileIcon = (ImageView) view
							.findViewById(R.id.icon);
					chatHolder.fileSize = (TextView) view
							.findViewById(R.id.size);
					chatHolder.fileTranStatus = (TextView) view
							.findViewById(R.id.status);
					chatHolder.fileProgressBar = (ProgressBar) view
							.findViewById(R.id.file_progressbar);
					chatHolder.fileTransButton = (Button) view
							.findViewById(R.id.file_trans_button);
					chatHolder.fileCancelButton = (ImageButton) view
							.findViewById(R.id.cancel_button);
				}
				
				// Each of the five quote containers gets the shared clickListener and a Long tag
				// with this row's tsc. The tag set here belongs to the first message bound into
				// the row; the binding section re-tags all five on every bind so a recycled row
				// points at its current message.
				chatHolder.replayFileMsgView = convertView.findViewById(R.id.replay_msg);// 文件回复
				if(chatHolder.replayFileMsgView != null){
					chatHolder.replayMsgLayoutFile = (RelativeLayout)chatHolder.replayFileMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconFile = (ImageView)chatHolder.replayFileMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderFile = (TextView)chatHolder.replayFileMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesFile = (TextView)chatHolder.replayFileMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayFileMsgView.setOnClickListener(clickListener);
					chatHolder.replayFileMsgView.setTag(che.getTsc());
				}
				chatHolder.replayTextMsgView = convertView.findViewById(R.id.replay_msg_text);// 文本回复
				if(chatHolder.replayTextMsgView != null){
					chatHolder.replayMsgLayoutText = (RelativeLayout)chatHolder.replayTextMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconText = (ImageView)chatHolder.replayTextMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderText = (TextView)chatHolder.replayTextMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesText = (TextView)chatHolder.replayTextMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayTextMsgView.setOnClickListener(clickListener);
					chatHolder.replayTextMsgView.setTag(che.getTsc());
				}
				chatHolder.replayImgMsgView = convertView.findViewById(R.id.replay_msg_img);// 图片回复
				if(chatHolder.replayImgMsgView != null){
					chatHolder.replayMsgLayoutImg = (RelativeLayout)chatHolder.replayImgMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconImg = (ImageView)chatHolder.replayImgMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderImg = (TextView)chatHolder.replayImgMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesImg = (TextView)chatHolder.replayImgMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayImgMsgView.setOnClickListener(clickListener);
					chatHolder.replayImgMsgView.setTag(che.getTsc());
				}
				chatHolder.replayVoiceMsgView = convertView.findViewById(R.id.replay_msg_voice);// 语音回复
				if(chatHolder.replayVoiceMsgView != null){
					chatHolder.replayMsgLayoutVoice = (RelativeLayout)chatHolder.replayVoiceMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconVoice = (ImageView)chatHolder.replayVoiceMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderVoice = (TextView)chatHolder.replayVoiceMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesVoice = (TextView)chatHolder.replayVoiceMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayVoiceMsgView.setOnClickListener(clickListener);
					chatHolder.replayVoiceMsgView.setTag(che.getTsc());
				}
				chatHolder.replayLocationMsgView = convertView.findViewById(R.id.replay_msg_loc);// 地址回复
				if(chatHolder.replayLocationMsgView != null){
					chatHolder.replayMsgLayoutLoc = (RelativeLayout)chatHolder.replayLocationMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconLoc = (ImageView)chatHolder.replayLocationMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderLoc = (TextView)chatHolder.replayLocationMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesLoc = (TextView)chatHolder.replayLocationMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayLocationMsgView.setOnClickListener(clickListener);
					chatHolder.replayLocationMsgView.setTag(che.getTsc());
				}
			}
			// Stored only for newly inflated rows; recycled rows read it back in the else branch.
			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}
		// The time header is handled for PM, incoming and outgoing rows. A chatTime of 0 hides it;
		// the first row shows it; later rows show it only when at least three minutes (180000 ms)
		// separate them from the previous row, whatever that row's type.
		if (type != NOTIFY_MSG && type != RECEIVE_REPLY_MSG) {
			long creatTime = chat.getChatTime();
			Log.i("IM time", creatTime + "");
			if (creatTime == 0) {
				chatHolder.timeTextView.setVisibility(View.GONE);
			} else {
				if (position > 0) {
					long lastTime = chatList.get(position - 1).getChatTime();
					// Example: previous row at 10:00:00 and this one at 10:02:30 differ by 150000
					// ms, below 180000, so the header is hidden; at 10:03:00 the difference equals
					// 180000 and the header shows. A negative difference, from an older message
					// placed later, also hides it.
					if ((creatTime - lastTime) < 3 * 60 * 1000) {
						chatHolder.timeTextView.setVisibility(View.GONE);
					} else {
						chatHolder.timeTextView.setText(getTime(creatTime) + "");
						chatHolder.timeTextView.setVisibility(View.VISIBLE);
					}
				} else {
					chatHolder.timeTextView.setText(getTime(creatTime) + "");
					chatHolder.timeTextView.setVisibility(View.VISIBLE);
				}
			}
		}
		if (type == PM_MSG) {
			// Missing PMMain or PMOption leaves title, abstract and picture URL null and the time
			// 0; the null URL still goes to the image loader, where paImageOptions supplies an
			// empty-URI image.
			PMMain pmMain = chat.getPmMain();
			String ti = null, ab = null, pl = null;
			long time = 0;
			if (pmMain != null) {
				PMOption pmOption = pmMain.getOption();
				time = pmMain.getCreateTime();
				if (pmOption != null) {
					ti = pmOption.getTitle();
					ab = pmOption.getAbstractText();
					pl = pmOption.getPicUrl();
				}
			}
			chatHolder.paTitle.setText(ti);
			chatHolder.paAbstractText.setText(ab);
			chatHolder.patTime.setText(getTime(time));
			imageLoader.displayImage(pl, chatHolder.paImage, paImageOptions);
			chatHolder.paNotifyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
		} else if (type == NOTIFY_MSG) {
			chatHolder.contentTextView.setText(chat.getText());
		} else if (type == RECEIVE_REPLY_MSG) {
			chatHolder.contentTextView.setText(chat.getText());
		} else {
			// A recycled row may still show another content type's block, so every block, status
			// view and quote container is hidden first and each case of the content-type switch
			// reveals only its own views.
			chatHolder.contentTextView.setVisibility(View.GONE);
			chatHolder.contentImageView.setVisibility(View.GONE);
			chatHolder.img_msg_layout.setVisibility(View.GONE);
			chatHolder.weibo_voice.setVisibility(View.GONE);
			chatHolder.progress_text.setVisibility(View.GONE);
			chatHolder.bar.setVisibility(View.GONE);
			chatHolder.voice_sign.setVisibility(View.GONE);
			chatHolder.sending_bar.setVisibility(View.GONE);
			chatHolder.warning_img.setVisibility(View.GONE);
			chatHolder.fileLayout.setVisibility(View.GONE);
			chatHolder.text_msg_layout.setVisibility(View.GONE);
			chatHolder.img_msg_layout.setVisibility(View.GONE);
			chatHolder.voice_msg_layout.setVisibility(View.GONE);
			chatHolder.fileLayout.setVisibility(View.GONE);
			chatHolder.location_msg_layout.setVisibility(View.GONE);
			chatHolder.chatLabel.setVisibility(View.GONE);
			chatHolder.replayTextMsgView.setVisibility(View.GONE);
			chatHolder.replayFileMsgView.setVisibility(View.GONE);
			chatHolder.replayImgMsgView.setVisibility(View.GONE);
			chatHolder.replayVoiceMsgView.setVisibility(View.GONE);
			chatHolder.replayLocationMsgView.setVisibility(View.GONE);
			// Quote containers were tagged with the tsc of whatever message first used this row;
			// re-tagging here keeps clickListener looking up the message actually shown.
			chatHolder.replayTextMsgView.setTag(chat.getTsc());
			chatHolder.replayFileMsgView.setTag(chat.getTsc());
			chatHolder.replayImgMsgView.setTag(chat.getTsc());
			chatHolder.replayVoiceMsgView.setTag(chat.getTsc());
			chatHolder.replayLocationMsgView.setTag(chat.getTsc());
			Log.w("imType", imType + "|||");
			// The label chip shows only for a non-empty label and is cleared otherwise, so a
			// recycled row does not keep an old label.
			if (!TextUtils.isEmpty(chat.getChatLabel())) {
				chatHolder.chatLabel.setVisibility(View.VISIBLE);
				chatHolder.chatLabel.setText(chat.getChatLabel());
			} else {
				chatHolder.chatLabel.setVisibility(View.GONE);
				chatHolder.chatLabel.setText("");
			}
			// Clicks pass the label captured at bind time to the screen's changeLabel.
			chatHolder.chatLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.changeLabel(chat.getChatLabel());
				}
			});
			// Incoming rows: avatar and name depend on imType. Outgoing rows, in the else branch,
			// show the logged-in user's avatar and the send state.
			if (type == COME_MSG) {
				// 发送方
				if (imType == 0) {
					// 单聊,是指与联系人聊天
					if (chatHolder.userName != null) {
						chatHolder.userName.setVisibility(View.GONE);
					}
					// Single-chat avatar: loaded through LDAPControler from friendId and
					// friendIconPath, with a click that opens the peer's contact detail; when
					// either value is missing the default icon resource is set instead.
					if (this.friendId != null && this.friendIconPath != null) {
						LDAPControler.getInstance().asyncGetUserIcon(
								this.friendId, this.friendIconPath,
								chatHolder.userImageView);
						/**
						 * 图像点击事件
						 */
						chatHolder.userImageView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The detail screen opens only when checkIsElggLogin
										// returns true; otherwise the click does nothing.
										if (LoginControler.checkIsElggLogin()) {

											Intent intent = new Intent(
													context,
													ScreenContactDetail.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);

											String loginUid = MyApp.userInfo
													.getUid();
											Contacts friendUser;
											// Searches the in-memory organization tree when it has
											// been loaded, and the local database otherwise; if
											// neither finds the peer, the contact passed to the
											// constructor is sent as the extra.
											if (MyApp.root_org != null) {
												friendUser = GlobalOrganizationManager
														.searchContactsByUid(
																MyApp.root_org,
																friendId);
											} else {
												friendUser = DatabaseControler
														.getInstance()
														.getContactsInfo(
																friendId,
																loginUid);
											}

											if (friendUser == null) {
												intent.putExtra(
														FragmentContactDetail.CONTACT,
														contacts);
											} else {
												intent.putExtra(
														FragmentContactDetail.CONTACT,
														friendUser);
											}
											context.startActivity(intent);

										}

									}
								});
					} else {
						chatHolder.userImageView
								.setImageResource(MyApp.defaultIconResId);// 设置默认头像
					}
				} else if (imType == 2) {
					// 群组（讨论组）
					if (chatHolder.userName != null) {
						chatHolder.userName.setVisibility(View.GONE);
					}
					// Group case for imType 2: the group's icon loads with a freshly built avatar
					// option set (default avatar as placeholder and failure image, memory cache
					// only); no click listener is set here.
					if (this.friendId != null && this.friendIconPath != null) {
						ImageLoader.getInstance().displayImage(
								this.friendIconPath, chatHolder.userImageView,
								setImageOptions(true));
					} else {
						chatHolder.userImageView
								.setImageResource(MyApp.defaultIconResId);// 设置默认头像
					}
				} else {
					// 群组（公共群组和保密组）
					String tempSenderName = chat.getMemberTempSenderName();
					String senderUrl = chat.getSenderUrl();
					if (TextUtils.isEmpty(tempSenderName)
							|| TextUtils.isEmpty(senderUrl)) {
						Contacts memberInfo = GlobalOrganizationManager
								.searchContactsByUid(chat.getSender());//获取用户信息
						if (memberInfo != null) {
							tempSenderName = memberInfo.getName();
							senderUrl = memberInfo.getIconPath();
							chat.setMemberTempSenderName(tempSenderName);
							chat.setSenderUrl(senderUrl);
						}
					}
					Log.w("SenderUrl", chat.getSenderUrl() + "|||");
					// Reads the URL from the entity after the lookup, so a freshly found icon path
					// is used on this same bind.
					LDAPControler.getInstance().asyncGetUserIcon(
							chat.getSender(), chat.getSenderUrl(),
							chatHolder.userImageView);
					/**
					 * 图像点击事件
					 */
					chatHolder.userImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (LoginControler.checkIsElggLogin()) {
										Intent intent = new Intent(context,
												ScreenContactDetail.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);

										String loginUid = MyApp.userInfo
												.getUid();
										Contacts friendUser;
										// Same lookup as the single-chat avatar click, keyed by
										// this message's sender instead of friendId, with the same
										// fallback to the constructor's contact.
										if (MyApp.root_org != null) {
											friendUser = GlobalOrganizationManager
													.searchContactsByUid(
															MyApp.root_org,
															chat.getSender());
										} else {
											friendUser = DatabaseControler
													.getInstance()
													.getContactsInfo(
															chat.getSender(),
															loginUid);
										}

										if (friendUser == null) {
											intent.putExtra(
													FragmentContactDetail.CONTACT,
													contacts);
										} else {
											intent.putExtra(
													FragmentContactDetail.CONTACT,
													friendUser);
										}
										context.startActivity(intent);
									}
								}
							});
					if (chatHolder.userName != null) {
						chatHolder.userName.setVisibility(View.VISIBLE);
						// The entity stored as tag here is what the name callback compares against
						// before writing.
						chatHolder.userName.setTag(chat);
						if (!TextUtils.isEmpty(tempSenderName)) {
							chatHolder.userName.setText(tempSenderName);
						} else {
							// Name fallback: the cached temp name, then the entity's senderName,
							// then an asynchronous lookup. The lookup saves the result on the
							// entity and writes it into the view captured here while that view
							// still shows this message.
							String senderName = chat.getSenderName();
							if (!TextUtils.isEmpty(senderName)) {
								chatHolder.userName.setText(senderName);
							} else {
								chatHolder.userName.setText("");
								final TextView userNameView = chatHolder.userName;
								LDAPControler.getInstance()
										.asyncGetInvisibleUserInfoAndSave(
												chat.getSender(),
												new LDAPControler.Callback() {
													@Override
													public void onSuccess(
															Object object) {
														if (object != null) {
															Contacts resultContacts = (Contacts) object;
															if(chat != null){
																chat.setSenderName(resultContacts
																		.getName());
															}
															
															if (userNameView != null && userNameView.getTag() == chat) {
																userNameView
																		.setText(resultContacts
																				.getName());
															}
														}
													}

													@Override
													public void onFailed() {
													}

												});
							}
						}
					}
				}
			} else {
				// 接收方
				String uid = null;
				String iconPath = null;
				// Outgoing rows show the logged-in user's avatar; uid and icon path stay null when
				// no user info is loaded, and are passed to asyncGetUserIcon as they are.
				if(MyApp.userInfo != null && MyApp.userInfo.getUid() != null){
					uid = MyApp.userInfo.getUid();
					Contacts user = MyApp.userInfo.getUser();
					if(user != null){
						iconPath = user.getIconPath();
					}
				}
				LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath,
						chatHolder.userImageView);
				/**
				 * 图像点击事件
				 */
				chatHolder.userImageView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (LoginControler.checkIsElggLogin()) {
									Intent intent = new Intent(context,
											ScreenContactDetail.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP);

									// Opens the logged-in user's own contact detail; unlike the
									// incoming rows there is no fallback, so the extra is whatever
									// the lookup returned, null included.
									String uid = MyApp.userInfo.getUid();
									Contacts friendUser;
									if (MyApp.root_org != null) {
										friendUser = GlobalOrganizationManager
												.searchContactsByUid(
														MyApp.root_org, uid);
									} else {
										friendUser = DatabaseControler
												.getInstance().getContactsInfo(
														uid, uid);
									}

									intent.putExtra(
											FragmentContactDetail.CONTACT,
											friendUser);
									context.startActivity(intent);
								}
							}
						});
				
				// Send state: 1 shows the warning icon that opens the resend and delete menu; 2
				// shows the sending spinner except for content types 3 to 5, whose file block
				// shows its own transfer state. Other values leave both hidden from the reset.
				if (chat.getSendtype() == 1) {
					chatHolder.warning_img.setVisibility(View.VISIBLE);

					// 将ChatEnitity转化为IM对象
					IM im = ChatEntity.ChatEnitityToIM(chat);
					chatHolder.warning_img.setOnClickListener(new WarnOnClickListener(
							position, im));
				} else if (chat.getSendtype() == 2) {
					if (chat.getContentType() != 3 && chat.getContentType() != 4 && chat.getContentType() != 5){
						chatHolder.sending_bar.setVisibility(View.VISIBLE);
					}
				}
			}
			// Fills the block for the content type; types with no case here end with every content
			// block hidden by the reset.
			switch (chat.getContentType()) {
			case 0:
				chatHolder.text_msg_layout.setVisibility(View.VISIBLE);
				chatHolder.img_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.GONE);
				chatHolder.fileLayout.setVisibility(View.GONE); 
				chatHolder.location_msg_layout.setVisibility(View.GONE);
				chatHolder.contentTextView.setVisibility(View.VISIBLE);
				// Both the text view and its container open the text menu on long press, so the
				// menu appears wherever in the bubble the press lands.
				chatHolder.contentTextView
				.setOnLongClickListener(new TextOnItemButtonLongClickListener(
						chat.getId(), position));
				chatHolder.text_msg_layout
				.setOnLongClickListener(new TextOnItemButtonLongClickListener(
						chat.getId(), position));
				// 将消息内容以表情形式显示
				if (chat.getText() != null) {
					// TextAutoLink turns the message text into spans with emotion images and sets
					// them on contentTextView.
					textAutoLink.addEmotionSpanForTextView(context,
						chat.getText().toString(),
							chatHolder.contentTextView);
				}
				showReplayMsg(chat.getContentType(), chatHolder, chat);
				break;
			case 1:
				// Image source order: with a local path set, the existing local file, then the
				// thumbnail URL, then broken_picture; without a local path, the thumbnail, then
				// the full image URL, then broken_picture. A local path whose file is gone
				// therefore never falls back to the full image URL.
				String localUrl = chat.getLocalPath();// 本地的路径

				String imageUrl = chat.getImageUrl();// 图片地址
				
				String thumUrl = chat.getThumUrl();//缩略图地址
				
				Log.d(TAG, "imageUrl is : " + imageUrl);
				Log.d(TAG, "chat.getThumUrl() is : " + chat.getThumUrl());
				int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
				
				if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
					File file = new File(localUrl);
					if (file.exists()) {
						imageLoader.displayImageLoad(imagemax, ("file:///" + localUrl),
								chatHolder.contentImageView, imageOptions);
					} else if(!TextUtils.isEmpty(thumUrl)){
						imageLoader.displayImageLoad(imagemax, thumUrl,
								chatHolder.contentImageView, imageOptions);
					} else {
						chatHolder.contentImageView
								.setImageResource(R.drawable.broken_picture);
					}
				}else if(!TextUtils.isEmpty(thumUrl)){
					imageLoader.displayImageLoad(imagemax, thumUrl,
							chatHolder.contentImageView, imageOptions);
				}else if(!TextUtils.isEmpty(imageUrl)){
					imageLoader.displayImageLoad(imagemax, imageUrl,
							chatHolder.contentImageView, imageOptions);
				}else {
					chatHolder.contentImageView
							.setImageResource(R.drawable.broken_picture);
				}
				chatHolder.text_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.GONE);
				chatHolder.fileLayout.setVisibility(View.GONE);
				chatHolder.location_msg_layout.setVisibility(View.GONE);
				chatHolder.img_msg_layout.setVisibility(View.VISIBLE);
				chatHolder.contentImageView.setVisibility(View.VISIBLE);
				
				// A click opens ImagePagerActivity over every image message in the list, starting
				// at this message through imageBrower and its id.
				chatHolder.contentImageView
						.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										String imageUrl = chat.getLocalPath();// 图片本地地址
										if(imageUrl == null || TextUtils.isEmpty(imageUrl)){
											imageUrl = chat.getImageUrl();// 图片远程地址
										}
										imageBrower(chat.getId(), chatList);
									}
								});
				chatHolder.contentImageView
						.setOnLongClickListener(new OnItemButtonLongClickListener(
								chat.getId(), position));
				chatHolder.img_msg_layout
				.setOnLongClickListener(new OnItemButtonLongClickListener(
						chat.getId(), position));
				showReplayMsg(chat.getContentType(), chatHolder,chat);
				break;
			case 2:

				// The duration text shown here is parsed back further down to size the bubble.
				String download_time = CommonFunction.getAudioLen(chat
						.getAudioLen());
				chatHolder.download_time.setText(download_time);
				chatHolder.download_time.setVisibility(View.VISIBLE);
				// The voice_sign mark stays visible until the message is marked played.
				boolean isPlay = chat.isPlay();
				if (isPlay) {
					chatHolder.voice_sign.setVisibility(View.GONE);
				} else {
					chatHolder.voice_sign.setVisibility(View.VISIBLE);
				}
				// The download bar shows while isDownload is set. The local path is checked first,
				// then the remote audio URL; with neither set the bar keeps its reset state.
				String audio = chat.getLocalPath();
				if (audio != null && !audio.equals("")) {
					if (chat.isDownload()) {
						chatHolder.bar.setVisibility(View.VISIBLE);
					} else {
						chatHolder.bar.setVisibility(View.GONE);
					}
				} else {
					audio = chat.getAudio();
					if (audio != null && !audio.equals("")) {
						if (chat.isDownload()) {
							chatHolder.bar.setVisibility(View.VISIBLE);
						} else {
							chatHolder.bar.setVisibility(View.GONE);
						}
					}
				}
				// One click listener per bind carries this row's position; it plays the local or
				// cached file, or downloads the audio first.
				long id = chat.getId();
				OnItemButtonClickListener clickListener = new OnItemButtonClickListener();
				clickListener.setPosition(position);
				chatHolder.weibo_voice
						.setOnClickListener(clickListener);
				chatHolder.voice_msg_layout
						.setOnClickListener(clickListener);

				chatHolder.voice_msg_layout
					.setOnLongClickListener(new OnItemButtonLongClickListener(
							id, position));
				chatHolder.weibo_voice
				.setOnLongClickListener(new OnItemButtonLongClickListener(
						id, position));
					
				// The row animates only when it is the message recorded in
				// MyApp.current_voice_play and no download is running for it; otherwise the static
				// cover shows.
				if (MyApp.current_voice_play != null
						&& MyApp.current_voice_play.isEqualsForIM(id)) {
					if (chat.isDownload()) {
						chatHolder.weibo_voice_play.showCover();
					} else {
						chatHolder.weibo_voice_play.showAnimation();
					}
				} else {
					chatHolder.weibo_voice_play.showCover();
				}
				
				// Bubble width: rows without a quoted message get a width from their duration,
				// rows quoting one keep the inflated params. The duration text loses its last
				// character and the rest must parse as an int, so the formatted length has to end
				// in exactly one non-digit unit or parseInt throws.
				if(chatList.size()>pos){
					if(chatList.get(pos).getReplayIM() == null)//有回复消息，不给改变该消息的长度。
						changeVoiceBG(Integer.parseInt(download_time.substring(0, download_time.length() - 1)), chatHolder);
					else
						chatHolder.weibo_voice.setLayoutParams(chatHolder.voiceLayoutParams);
				}else{
					changeVoiceBG(Integer.parseInt(download_time.substring(0, download_time.length() - 1)), chatHolder);
				}
				
				chatHolder.weibo_voice.setVisibility(View.VISIBLE);
				chatHolder.text_msg_layout.setVisibility(View.GONE);
				chatHolder.img_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.VISIBLE);
				chatHolder.fileLayout.setVisibility(View.GONE);
				chatHolder.location_msg_layout.setVisibility(View.GONE);
				showReplayMsg(chat.getContentType(), chatHolder, chat);
				break;
			case 3:
			case 4:
			case 5:
				// Type 3 always shows the video icon; types 4 and 5 pick an icon from the text
				// after the last dot of the content name, and a name without a dot, or a null
				// name, shows the generic file icon.
				if (chat.getContentType() == 3) {
					//如果是视频，则显示视频文件，否则根据文件后缀名显示相应的情况
					chatHolder.fileIcon.setImageResource( R.drawable.im_vedio);
				}else if(chat.getContentName()!=null&&chat.getContentName().contains(".")){
					// The suffix keeps the dot, so report.final.xlsx gives .xlsx; it goes through
					// the FileUtils checks in order and the first matching family wins.
					String suffix=chat.getContentName().substring(chat.getContentName().lastIndexOf("."), chat.getContentName().length());
							if(FileUtils.cheakIsWordFile(suffix)){
								chatHolder.fileIcon.setImageResource( R.drawable.word);
							}else if(FileUtils.cheakIsExcelFile(suffix)){
								chatHolder.fileIcon.setImageResource( R.drawable.excel);
							}else if(FileUtils.cheakIsPowerPointFile(suffix)){
								chatHolder.fileIcon.setImageResource( R.drawable.powerpoint);
							}else if(FileUtils.cheakIsImageFile(suffix)){
								chatHolder.fileIcon.setImageResource( R.drawable.picture);
							}else if(FileUtils.cheakIsAudioFile(suffix)){
								chatHolder.fileIcon.setImageResource( R.drawable.music);
							}else if(FileUtils.cheakIsVedioFile(suffix)){
								chatHolder.fileIcon.setImageResource( R.drawable.im_vedio);
							}else{
								chatHolder.fileIcon.setImageResource( R.drawable.normalfile);
							}
				
				}else{
					chatHolder.fileIcon.setImageResource( R.drawable.normalfile);	
				}
				chatHolder.fileLayout.setVisibility(View.VISIBLE);

				if (chat.getContentName() != null) {
					String getFileName = chat.getContentName();
					// calculateLength measures the whole name and the suffix for the shortening
					// rule, while the substring indexes still count Java chars.
					long fileNameLength = CommonFunction
							.calculateLength(getFileName);
					String suffixstr = "";
					// Only a dot after the first character starts a suffix, so a name like
					// .profile has no suffix and is shortened as a whole name.
					if (getFileName.lastIndexOf(".") > 0) {
						suffixstr = getFileName.substring(
								getFileName.lastIndexOf("."),
								getFileName.length());
					}
					long suffixstrlength = CommonFunction
							.calculateLength(suffixstr);
					String subStringOfFileName = "";
					if (suffixstrlength > 0) {
						subStringOfFileName = getFileName.substring(0,
								getFileName.lastIndexOf("."));
					} else {
						subStringOfFileName = getFileName;
					}
					String chatFileName = getFileName;
					// Names whose calculated length exceeds 28 are shortened to a head, "...", the
					// two characters before the last dot, and the suffix. The
					// head is 21 minus the suffix length characters, or 14 minus it when the head
					// alone still exceeds 28. A suffix of calculated length 5 keeps a 16- or
					// 9-character head.
					if (fileNameLength > 28) {
						if (subStringOfFileName.length() >= (21-(int)suffixstrlength)) {
							String chatFilenamestr = subStringOfFileName
									.substring(0, (21-(int)suffixstrlength));
							if (CommonFunction.calculateLength(chatFilenamestr) > 28) {
								chatFilenamestr = subStringOfFileName
										.substring(0, (14-(int)suffixstrlength));
							}
							// Both branches join head, three dots, two characters and the suffix;
							// a base shorter than the head length leaves the name unshortened even
							// when its calculated length is over 28.
							if(suffixstrlength > 0){
								chatFileName = chatFilenamestr
										+ "..."
										+ subStringOfFileName.substring(getFileName
												.lastIndexOf(".") - 2, getFileName.lastIndexOf("."))
										+ suffixstr;
							}else{
								// Without a suffix the base equals the full name, so the tail is
								// the last two characters of the full name.
								chatFileName = chatFilenamestr
										+ "..."
										+ subStringOfFileName.substring(getFileName
												.length() - 2, getFileName.length());
							}
						}
					}
					if (chatFileName != null) {
						chatHolder.fileName.setText(chatFileName);
					}
				}

				// The size text comes from the content size cast to int and formatted by
				// CommonFunction.ByteConversionGBMBKB.
				String size = CommonFunction.ByteConversionGBMBKB((int) chat
						.getContentSize());
				chatHolder.fileSize.setText(size);
				final ChatEntity chat1 = chat;
				int progress = chat.getProgress();
				// Incoming file: shown as downloaded only when the local path is set,
				// checkSDcardAndFile returns 0 for it and the stored progress equals the content
				// size; anything else, a partly downloaded file included, goes to
				// setProgressAndPrompt.
				if (type == COME_MSG) {
					// 收到的消息
					String localPath = chat.getLocalPath();
					if (localPath != null
							&& !TextUtils.isEmpty(localPath)
							&& FileUtils.checkSDcardAndFile(localPath) == 0
							&& progress == chat.getContentSize()) {
						chatHolder.fileProgressBar.setVisibility(View.GONE);
						chatHolder.fileCancelButton.setVisibility(View.GONE);
						chatHolder.fileTransButton.setVisibility(View.GONE);
						chatHolder.fileTranStatus.setVisibility(View.VISIBLE);
						chatHolder.fileTranStatus.setText("已下载");
					} else {
						setProgressAndPrompt(chat1,
								chatHolder.fileProgressBar,
								chatHolder.fileTranStatus,
								chatHolder.fileTransButton,
								chatHolder.fileCancelButton);
					}
				} else {
					// 发送的消息
					String localPath = chat.getLocalPath();
					if (localPath != null && !TextUtils.isEmpty(localPath)
							&& FileUtils.checkSDcardAndFile(localPath) == 0) {
						int sendType = chat1.getSendtype();
						if (sendType == 1) {
							// 需要重新上传
							chatHolder.fileProgressBar.setVisibility(View.GONE);
							chatHolder.fileCancelButton.setVisibility(View.GONE);
							chatHolder.fileTranStatus
									.setVisibility(View.VISIBLE);
							chatHolder.fileTransButton.setText("上传");
							chatHolder.fileTransButton
									.setVisibility(View.VISIBLE);
							chatHolder.fileTransButton
									.setOnClickListener(new TransOnClickListener(
											false, chat1));
						} else if (sendType == 2) {
							// 上传中
							setProgressAndPrompt(chat1,
									chatHolder.fileProgressBar,
									chatHolder.fileTranStatus,
									chatHolder.fileTransButton,
									chatHolder.fileCancelButton);
						} else {
							// 已发送
							chatHolder.fileProgressBar.setVisibility(View.GONE);
							chatHolder.fileCancelButton.setVisibility(View.GONE);
							chatHolder.fileTransButton.setVisibility(View.GONE);
							chatHolder.fileTranStatus.setVisibility(View.VISIBLE);
							if("null".equals(chat1.getCheckSum())){
								chatHolder.fileTranStatus.setText("已发送");
							}else{
								chatHolder.fileTranStatus.setText("已发送");
							}
						}
					} else {
						setProgressAndPrompt(chat1,
								chatHolder.fileProgressBar,
								chatHolder.fileTranStatus,
								chatHolder.fileTransButton,
								chatHolder.fileCancelButton);
					}
				}

				// The handler reads the local path at click time but the row type captured at bind
				// time: incoming rows open the file or report that it is not downloaded, outgoing
				// rows open it with openFile2 and do nothing when no path is set.
				View.OnClickListener fileOnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String filePath = chat1.getLocalPath();
						if (type == COME_MSG) {
							if (filePath != null) {
								File file = new File(filePath);
								FileUtils.openFile(file, context);
							} else {
								Toast.makeText(context, "文件未下载！",
										Toast.LENGTH_SHORT).show();
							}
						} else if (type == TO_MSG) {
							if (filePath != null) {
								File file = new File(filePath);
								FileUtils.openFile2(file,
										context);
							}
						}
					}
				};
				
				chatHolder.fileIcon.setOnClickListener(fileOnClickListener);
				chatHolder.fileLayout.setOnClickListener(fileOnClickListener);
				chatHolder.fileIcon
						.setOnLongClickListener(new OnItemButtonLongClickListener(
								chat.getId(), position));
				chatHolder.fileLayout
						.setOnLongClickListener(new OnItemButtonLongClickListener(
								chat.getId(), position));
				chatHolder.text_msg_layout.setVisibility(View.GONE);
				chatHolder.img_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.GONE);
				chatHolder.fileLayout.setVisibility(View.VISIBLE);
				chatHolder.location_msg_layout.setVisibility(View.GONE);
				showReplayMsg(chat.getContentType(), chatHolder, chat);
				break;
			case 9:
				// Location rows read getChatLocInfo without a null check, here and in both click
				// handlers. Clicks on the block or its container open ScreenLocationMap with
				// longitude, latitude, description and title extras read at click time.
				chatHolder.location_msg_layout.setVisibility(View.VISIBLE);
				chatHolder.locTitle.setText(chat.getChatLocInfo().getLocationTitle());
				
				chatHolder.location_msg_layout.setOnLongClickListener(new OnItemButtonLongClickListener(
						chat.getId(), position));
				chatHolder.location_msg
				.setOnLongClickListener(new OnItemButtonLongClickListener(
						chat.getId(), position));
				chatHolder.location_msg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, ScreenLocationMap.class);
						intent.putExtra("longitude", chat.getChatLocInfo().getLongitude());
						intent.putExtra("latitude", chat.getChatLocInfo().getLatitude());
						intent.putExtra("locDescString", chat.getChatLocInfo().getLocationDesc());
						intent.putExtra("titleString", chat.getChatLocInfo().getLocationTitle());
						context.startActivity(intent);
					}
				});
				chatHolder.location_msg_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, ScreenLocationMap.class);
						intent.putExtra("longitude", chat.getChatLocInfo().getLongitude());
						intent.putExtra("latitude", chat.getChatLocInfo().getLatitude());
						intent.putExtra("locDescString", chat.getChatLocInfo().getLocationDesc());
						intent.putExtra("titleString", chat.getChatLocInfo().getLocationTitle());
						context.startActivity(intent);
					}
				});
				showReplayMsg(chat.getContentType(), chatHolder, chat);
				chatHolder.text_msg_layout.setVisibility(View.GONE);
				chatHolder.img_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.GONE);
				chatHolder.fileLayout.setVisibility(View.GONE);
				chatHolder.location_msg_layout.setVisibility(View.VISIBLE);
				break;	
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Sets a file row's progress bar, status text and buttons from the transfer registered in
	 * MyApp.fileUploadManager under the message id, if any. With a running transfer it mirrors its
	 * progress and shows the cancel button; otherwise it shows a download or upload button whose
	 * TransOnClickListener starts a new transfer.
	 */
	@SuppressLint("HandlerLeak")
	private void setProgressAndPrompt(final ChatEntity chat,
			final ProgressBar fileProgressBar, TextView fileTranStatus,
			Button fileTransButton, ImageButton fileCancelButton) {
		int progress = chat.getProgress();
		HttpTransfer httpTransfer = null;
		Thread thread = null;
		if (MyApp.fileUploadManager != null) {
			httpTransfer = MyApp.fileUploadManager.getHttpTransfer(chat.getId()
					+ "");
		}
		String localPath = chat.getLocalPath();
		// A fully transferred file whose local copy fails the check is treated as gone: progress
		// returns to 0, the button shows, and any registered transfer is ignored for this bind.
		if (localPath != null
				&& !TextUtils.isEmpty(localPath)
				&& FileUtils.checkSDcardAndFile(localPath) != 0
				&& progress == chat.getContentSize()) {
			fileProgressBar.setProgress(0);
			fileProgressBar.setVisibility(View.GONE);
			fileTranStatus.setVisibility(View.GONE);
			fileTransButton.setVisibility(View.VISIBLE);
			chat.setProgress(0);
			httpTransfer = null;
		}
		// Transfer type 0 reads the upload thread, any other value the download thread; a transfer
		// without a thread counts as not running.
		if (httpTransfer != null) {
			if (httpTransfer.getTransferType() == 0) {
				thread = httpTransfer.getUploadThread();
			} else {
				thread = httpTransfer.getDownloadThread();
			}
		}
		// While a transfer is running its own progress replaces the entity's, so the row matches
		// the transfer even when the entity was stale.
		if (httpTransfer != null && thread != null) {
			// 上传线程已存在，则替换progressHandler
			progress = httpTransfer.getProgress();
			chat.setProgress(progress);
			long contentSize = chat.getContentSize();
			int showProgress = 0;
			// The percent is progress divided by one hundredth of the size in integer steps: a
			// 250000-byte file at 125000 bytes shows 50. Sizes below 100 bytes give a divisor of 0
			// and show 0.
			if (contentSize != 0) {
				if ((contentSize / 100) != 0) {
					showProgress = (int) (progress / (contentSize / 100));
				}
			}
			fileProgressBar.setProgress(showProgress);
			fileProgressBar.setVisibility(View.VISIBLE);
			fileTranStatus.setVisibility(View.GONE);
			fileTransButton.setVisibility(View.GONE);
			fileCancelButton.setVisibility(View.VISIBLE);
			fileCancelButton.setOnClickListener(new TransOnClickListener(
					true, chat));
			// 如果第一次进入或进度条已更换，则初始化handler
			if (chat.getProgressHandler() == null
					|| fileProgressBar.getTag() != chat.getProgressHandler()) {
				// One handler per pairing of entity and bar. It writes progress and any checksum
				// into the entity, and redraws the bar only while the bar's tag is still this
				// handler, so a bar recycled for another row is not redrawn by an old transfer.
				Handler progressHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle bundle = msg.getData();
						if (bundle != null) {
							int progress = bundle.getInt("progress");
							String checkSum = bundle.getString("checkSum");
							if (chat != null) {
								chat.setProgress(progress);
								if (checkSum != null) {
									chat.setCheckSum(checkSum);
								}
							}
							int showProgress = 0;
							if (contentSize != 0) {
								if ((contentSize / 100) != 0) {
									showProgress = (int) (progress / (contentSize / 100));
								}
							}
							if (fileProgressBar != null && fileProgressBar.getTag() == this) {
								fileProgressBar.setProgress(showProgress);
							}
						}
					}
				};
				// Storing the handler on the entity and as the bar's tag is what the reuse check
				// compares; a later bind onto a different bar fails that check and creates a new
				// handler.
				chat.setProgressHandler(progressHandler);
				fileProgressBar.setTag(progressHandler);
			}
			// Reattaches the entity's handler to the transfer on every bind, so progress messages
			// reach the handler that owns the bar now displayed.
			httpTransfer.setProgressHandler(chat.getProgressHandler());
		} else {
			// 上传线程未开始或已结束，则重新上传，或开始新的上传线程
			fileProgressBar.setTag(null);
			long contentSize = chat.getContentSize();
			int showProgress = 0;
			if (contentSize != 0) {
				if ((contentSize / 100) != 0) {
					showProgress = (int) (progress / (contentSize / 100));
				}
			}
			fileProgressBar.setProgress(showProgress);
			fileProgressBar.setVisibility(View.GONE);
			fileCancelButton.setVisibility(View.INVISIBLE);
			fileTranStatus.setVisibility(View.GONE);
			fileTransButton.setVisibility(View.VISIBLE);
			// Incoming: the bar stays visible for a partial local file with progress above 0, and
			// the button reads download. Outgoing: a present local file gives the upload button
			// with the bar shown; otherwise the entity's progress is reset to 0 when it equals the
			// size, and the button reads download.
			if (chat.isComeMsg()) {
				// 收到的消息
				if (localPath != null
						&& !TextUtils.isEmpty(localPath)
						&& FileUtils.checkSDcardAndFile(localPath) == 0) {
					if (progress > 0) {
						fileProgressBar.setVisibility(View.VISIBLE);
					} else {
						fileProgressBar.setVisibility(View.GONE);
					}
				} else if (progress == chat.getContentSize()) {
					fileProgressBar.setVisibility(View.GONE);
				}
				fileTransButton.setText("下载");
			} else {
				if (localPath != null && !TextUtils.isEmpty(localPath)
						&& FileUtils.checkSDcardAndFile(localPath) == 0) {
					fileProgressBar.setVisibility(View.VISIBLE);
					fileTransButton.setText("上传");
				} else {
					if (progress == chat.getContentSize()) {
						chat.setProgress(0);
					}
					if (progress > 0) {
						fileProgressBar.setVisibility(View.VISIBLE);
					} else {
						fileProgressBar.setVisibility(View.GONE);
					}
					fileTransButton.setText("下载");
				}
			}
			// The button gets a non-cancel listener, so clicking downloads, or for an outgoing
			// message with a present local file, resends.
			fileTransButton.setOnClickListener(new TransOnClickListener(
					false, chat));
		}
	}

	/**
	 * 收集图片消息对应的MediaEntity列表，返回指定图片在列表中的位置
	 * 
	 * @param id
	 * @param chats
	 * @param medias
	 * @return
	 */
	private int getImageEntityChats(long id, List<ChatEntity> chats,
			ArrayList<MediaEntity> medias) {
		// Builds one MediaEntity per image message in list order and returns the index of the one
		// whose id matches. Example: for content types 0, 1, 2, 1, 1 with the id of the fourth
		// row, three entities are added and the match comes when the second is added, giving 1. No
		// match returns 0.
		int imgPosition = 0;
		for (ChatEntity chatEntity : chats) {
			if (chatEntity.getContentType() == 1) {
				boolean isZoom = false;
				if (chatEntity.getOriUrl() != null
						&& !TextUtils.isEmpty(chatEntity.getOriUrl())) {
					isZoom = true;
				}
				String localPath = null;
				// Only outgoing images pass their local path; incoming ones rely on the image and
				// original URLs. isZoom is true when an original URL is present.
				if (!chatEntity.isComeMsg()) {
					localPath = chatEntity.getLocalPath();
				}
				medias.add(new MediaEntity(0, null, localPath, chatEntity
						.getImageUrl(), chatEntity.getOriUrl(), isZoom,
						chatEntity.getChatTime()));
				if (id == chatEntity.getId()) {
					if (medias.size() > 0) {
						imgPosition = medias.size() - 1;
					}
				}
			}
		}
		if (medias.size() > 0) {
			medias.trimToSize();
		}
		return imgPosition;
	}

	/**
	 * 查看图片
	 * 
	 * @param id
	 * @param chats
	 */
	private void imageBrower(long id, List<ChatEntity> chats) {
		// Opens the pager with every image message of the given list, under the extras image_urls
		// and image_index, starting at the clicked one.
		ArrayList<MediaEntity> medias = new ArrayList<MediaEntity>();
		int position = getImageEntityChats(id, chats, medias);
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putParcelableArrayListExtra("image_urls", medias);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * 根据声音的时长改变声音框的长度
	 * 
	 * @param voiceLength
	 * @param chatHolder
	 */
	private void changeVoiceBG(int voiceLength, ChatHolder chatHolder) {
		// Widths are pixels added to 28.2% of the screen width: lengths up to 3 add 10, 4 to 9 add
		// 20 to 70, each ten-length band from 10 adds 10 more, reaching 120 at 50 and above. With
		// a 1080-pixel screen the base is 304, so 7 gives 354, 25 gives 394 and 60 gives 424.
		int init_width = (int) (0.282 * screenWidth);
		if (voiceLength <= 2)
			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 10,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		else if (voiceLength == 3) {
			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 10,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 4) {
			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 20,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 5) {
			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 30,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 6) {
			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 40,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 7) {
			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 50,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 8) {
			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 60,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 9) {
			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 70,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 10 && voiceLength < 20) {

			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 80,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 20 && voiceLength < 30) {

			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 90,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 30 && voiceLength < 40) {

			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 100,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 40 && voiceLength < 50) {

			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 110,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 50) {

			chatHolder.weibo_voice
					.setLayoutParams(new RelativeLayout.LayoutParams(
							init_width + 120,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * View cache for one row, filled once when the row is inflated. PM rows fill the PM group,
	 * notification rows only contentTextView, and message rows the rest; userName is set only when
	 * imType is 1 and the file fields only when the layout has the file view.
	 */
	private class ChatHolder {
		// 公用（1）
		private TextView contentTextView;
		private ImageView contentImageView;
		private ImageView userImageView;
		private TextView timeTextView;
		//群聊显示发言人
		private TextView userName;

		// 泡泡图（3）
		private LinearLayout weibo_voice;
		/**
		 * Inflated params of the voice bubble, restored for rows that quote a message.
		 */
		private ViewGroup.LayoutParams voiceLayoutParams;
		private ImageView voice_sign;// 红色标志
		private TextView download_time;// 声音文件下载时长
		private TextView progress_text;
		private ProgressBar bar;// 进度条
		private ProgressBar sending_bar;
		private LinearLayout warning_img;// 感叹号控件

		// PM（6）
		private TextView paTitle;
		private TextView paAbstractText;
		private TextView patTime;
		private ImageView paImage;
		private LinearLayout paNotifyLayout;

		// file（5）
		private TextView fileName;
		private ImageView fileIcon;
		private TextView fileSize;
		private TextView fileTranStatus;
		private ProgressBar fileProgressBar;
		private Button fileTransButton;
		private ImageButton fileCancelButton;
		private LinearLayout fileLayout;

		// location（7）
		private RelativeLayout location_msg;
		private TextView locTitle;
		private ImageView mapImg;
		
		private GifView weibo_voice_play;// 播放声音时候占位的view

		private TextView chatLabel;

		private LinearLayout text_msg_layout;
		private LinearLayout img_msg_layout;
		private LinearLayout voice_msg_layout;
		private LinearLayout file_msg_layout;// 文件框
		private LinearLayout location_msg_layout;// 地址框
		// 回复消息
		private View replayTextMsgView;// 文本
		private RelativeLayout replayMsgLayoutText;
		private ImageView replayMsgIconText;
		private TextView replayMsgSenderText;
		private TextView replayMsgDesText;
		
		private View replayFileMsgView;// 文件回复
		private RelativeLayout replayMsgLayoutFile;
		private ImageView replayMsgIconFile;
		private TextView replayMsgSenderFile;
		private TextView replayMsgDesFile;
		
		private View replayImgMsgView;// 图片回复
		private RelativeLayout replayMsgLayoutImg;
		private ImageView replayMsgIconImg;
		private TextView replayMsgSenderImg;
		private TextView replayMsgDesImg;
		
		private View replayVoiceMsgView;// 语音回复
		private RelativeLayout replayMsgLayoutVoice;
		private ImageView replayMsgIconVoice;
		private TextView replayMsgSenderVoice;
		private TextView replayMsgDesVoice;
		
		private View replayLocationMsgView;// 地理位置回复
		private RelativeLayout replayMsgLayoutLoc;
		private ImageView replayMsgIconLoc;
		private TextView replayMsgSenderLoc;
		private TextView replayMsgDesLoc;

	}

	/**
	 * 下载文件并更新进度
	 * 
	 * @param chat
	 */
	@SuppressLint("HandlerLeak")
	private void downloadFile(ChatEntity chat) {
		// Downloads a file message and reports through this handler, created on the calling
		// thread's looper, which for button clicks is the UI thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				int statusCode = msg.what;
				int progress = 0;
				if (bundle != null) {
					progress = bundle.getInt("progress");
				}
				// Status 200 and 206 finish the download: progress and path go to the entity and
				// the database, the list refreshes, and when imType is 0 and the message is
				// incoming MyApp.mClient.sendFileReceiverReplyMessage is called. Status 1 only
				// records progress and path without a refresh. Any other status stores progress
				// with a null path, drops the registered transfer and refreshes.
				switch (statusCode) {
				case 206:
				case 200:
					// For these codes the bundle is read without a null check, so the transfer has
					// to send a data bundle with them.
					String filePath = bundle.getString("filePath");
					if (chat != null) {
						chat.setProgress(progress);
						chat.setLocalPath(filePath);
						DatabaseControler.getInstance().updateIMContentById(
								(int) chat.getId(), progress, null, filePath);
						ChatAdapter.this.notifyDataSetChanged();
						if (MyApp.mClient != null) {
							//只有点对点的聊天才给发
							if (imType == 0 && chat.isComeMsg()) {
								MyApp.mClient.sendFileReceiverReplyMessage(imType,
										chat.getReceiver(), chat.getSender(),
										chat.getContentName());
							}
						}
					}
					break;
				case 1:
					if (chat != null) {
						chat.setProgress(progress);
						String filePath1 = bundle.getString("filePath");
						chat.setLocalPath(filePath1);
						DatabaseControler.getInstance().updateIMContentById(
								(int) chat.getId(), progress, null, filePath1);
					}
					break;
				default:
					DatabaseControler.getInstance().updateIMContentById(
							(int) chat.getId(), progress, null,
							null);
					MyApp.fileUploadManager.removeHttpTransfer(chat.getId()
							+ "");
					ChatAdapter.this.notifyDataSetChanged();
					break;
				}
			}
		};
		// The transfer is registered in fileUploadManager under the message id string right after
		// starting, and the refresh that follows lets setProgressAndPrompt find it and switch the
		// row to live progress.
		HttpTransfer httpTransfer = new HttpTransfer(1,
				chat.getContentUrl(), chat.getContentName(), handler,
				chat.getLocalPath());
		httpTransfer.start();
		MyApp.fileUploadManager.addHttpTransfer(chat.getId() + "",
				httpTransfer);
		this.notifyDataSetChanged();
	}

	/* 自定义dialog样式 */
	public Dialog onCreateDialog(Context context, SimpleAdapter adapter,
			AdapterView.OnItemClickListener listener, int themeid, String title) {
		// Builds and shows a list dialog with the given adapter, click listener, theme and title,
		// and returns it; every caller stores it in the dialog field.
		CustomListDialog.Builder customBuilder = new CustomListDialog.Builder(
				context);
		customBuilder.setTitle(title).setAdapter(adapter, listener);
		Dialog dialog = customBuilder.create(themeid);
		dialog.show();
		return dialog;
	}

	/**
	 * 下载文件
	 * 
	 * @param audio
	 * @param fileName
	 * @param position
	 * @param id
	 */
	private void downLoadAudioFile(final String audio, String fileName,
			final int position, final long id) {
		// Downloads a voice file only when the row is not already downloading, the URL is
		// non-empty and the id is above 0. It marks the message as the current voice first, so the
		// completion callback plays it only if no other voice was chosen meanwhile.
		if (!chatList.get(position).isDownload() && audio != null
				&& !audio.equals("") && id > 0) {
			MyApp.current_voice_play = new CurrentPlayVoice(1, audio, id);
			// Flagging the row as downloading with progress 0 makes the refresh show its download
			// bar and blocks a second download from repeated clicks.
			chatList.get(position).setDownload(true);
			chatList.get(position).setProgress(0);
			this.notifyDataSetChanged();
			DownloadManager mDownloadManager = new DownloadManager(audio,
					fileName, downloadPath, new DownloadManager.DownloadCallback() {
						@Override
						public void upDateUI(int downloadCase, int progess) {
							// The callback uses the position captured at the click and checks that
							// the row there still holds the same audio URL; if the list has
							// shifted it scans every row for that URL instead. Case 1 updates
							// progress, 2 finishes, 3 resets and shows the failure toast.
							if (chatList != null && chatList.size() > position) {
								if (downloadCase == 1) {
									Log.i("progressBar*****", progess + "");
									String oldUrl = chatList.get(position)
											.getAudio();
									if (oldUrl != null
											&& chatList.get(position)
													.getAudio().equals(audio)) {
										chatList.get(position).setProgress(
												progess);
										ChatAdapter.this.notifyDataSetChanged();
									} else {
										for (int j = 0; j < chatList.size(); j++) {
											if (audio != ""
													&& audio.equals(chatList
															.get(j).getAudio())) {
												chatList.get(j).setProgress(
														progess);
												ChatAdapter.this
														.notifyDataSetChanged();
											}
										}
									}
								} else if (downloadCase == 2) {
									// On finishing, matching rows get progress 100 and stop
									// downloading; when the captured row still matches it supplies
									// the duration and id, otherwise the last matching row found
									// in the scan does.
									String audiolen = "";
									int realposition = position;
									if (chatList.get(position).getAudio() != null
											&& chatList.get(position)
													.getAudio().equals(audio)) {
										chatList.get(position).setProgress(100);
										chatList.get(position).setDownload(
												false);
										audiolen = chatList.get(position)
												.getAudioLen() + "";
									} else {
										for (int i = 0; i < chatList.size(); i++) {
											if (!"".equals(audio)
													&& audio.equals(chatList
															.get(i).getAudio())) {
												chatList.get(i).setProgress(
														100);
												chatList.get(i).setDownload(
														false);
												realposition = i;
												audiolen = chatList.get(i)
														.getAudioLen() + "";
											}
										}
									}
									// Playback starts only if this message is still the current
									// voice: it is marked played in the database, and the service
									// gets the local path made of downloadPath plus the name built
									// from the URL.
									if (MyApp.current_voice_play != null
											&& MyApp.current_voice_play
													.isEqualsForIM(id)) {
										databaseControler.updateAudioIsPlay(
												chatList.get(realposition)
														.getId(), 1);
										String fileName = FileUtils
												.createNameByUrl(audio);
										String url = downloadPath + fileName;
										MyApp.current_voice_play.setUrl(url);
										startRadioService(url, audiolen, id);
									}
									ChatAdapter.this.notifyDataSetChanged();
								} else if (downloadCase == 3) {
									// On failure matching rows lose their download flag and
									// progress, and the current voice is forgotten if it was this
									// message.
									if (audio.equals(chatList.get(position)
											.getAudio())) {
										chatList.get(position).setProgress(0);
										chatList.get(position).setDownload(
												false);
									} else {
										for (int i = 0; i < chatList.size(); i++) {
											if (audio != ""
													&& audio.equals(chatList
															.get(i).getAudio())) {
												chatList.get(i).setProgress(0);
												chatList.get(i).setDownload(
														false);
											}
										}
									}
									if (MyApp.current_voice_play != null
											&& MyApp.current_voice_play
													.isEqualsForIM(id)) {
										MyApp.current_voice_play = null;
									}
									ChatAdapter.this.notifyDataSetChanged();
									Toast.makeText(context, "语音播放失败", 0).show();
								}
							}
						}
					});
			mDownloadManager.executeDownload();
		}
	}

	/**
	 * 本地化时间
	 * 
	 * @param millisecond
	 * @return
	 */
	private String getTime(long millisecond) {
		// Formats epoch milliseconds with DateTimeUtils.getFriendlyDateString; used for row
		// headers and PM times.
		Date date = new Date(millisecond);
		return DateTimeUtils.getFriendlyDateString(date);
	}

	/**
	 * 播放声音
	 * 
	 * @param v
	 * @param url
	 * @param audiolen
	 * @param id
	 */
	private void playVoice(View v, String url, String audiolen, long id) {
		// Three cases: with nothing playing it starts this voice; for the same message while
		// MyApp.mediaType is 2, the value startRadioService sets, it stops playback; anything else
		// switches to this message, refreshes rows so the old animation stops, and starts the
		// service.
		if (MyApp.current_voice_play == null) {
			MyApp.current_voice_play = new CurrentPlayVoice(1, url, id);
			startRadioService(url, audiolen, id);
		} else if (MyApp.current_voice_play != null&& MyApp.current_voice_play.isEqualsForIM(id)
&& MyApp.mediaType == 2) {
			MyApp.current_voice_play = null;// 停止服务
			stopRadioService();
		} else {
			MyApp.current_voice_play = new CurrentPlayVoice(1, url, id);
			this.notifyDataSetChanged();
			startRadioService(url, audiolen, id);
		}
	}

	/**
	 * 启动服务
	 * 
	 * @param url
	 * @param audiolen
	 * @param id
	 */
	private void startRadioService(String url, String audiolen, long id) {
		// Sets MyApp.mediaType to 2, which playVoice checks when deciding to stop, and starts
		// RadioService with MSG 1, the file URL, the duration text and a serialized
		// CurrentPlayVoice in a bundle.
		MyApp.mediaType = 2;
		Intent intent = new Intent();
		intent.setClass(context, RadioService.class);
		intent.putExtra("MSG", 1);
		intent.putExtra("voice_url", url);
		intent.putExtra("audiolen", audiolen);
		Bundle bundle = new Bundle();
		CurrentPlayVoice current_voice_play = new CurrentPlayVoice(1, url, id);
		bundle.putSerializable("play_voice", current_voice_play);
		intent.putExtra("bundle", bundle);
		context.startService(intent);
	}

	/**
	 * 停止服务
	 */
	private void stopRadioService() {
		// Stops the shared AudioPlayer before stopping RadioService.
		AudioPlayer.getInstance().stop();
		Intent intent = new Intent();
		intent.setClass(context, RadioService.class);
		context.stopService(intent);
	}

	/**
	 * Long-press menu for text messages: copy and delete, with reply first when isShowReply holds
	 * and tsc and tss are above 0.
	 */
	private class TextOnItemButtonLongClickListener implements
			View.OnLongClickListener {
		/**
		 * Id and position are fixed when the row is bound; the delete confirmation uses the id,
		 * the other entries read the list at the position.
		 */
		private long id = 0;
		private int position = 0;

		TextOnItemButtonLongClickListener(long id, int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// The logged-in uid is only used for the database fallback of the title lookup.
			String loginUid = MyApp.userInfo.getUid();
			List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
			String items[] = { "复制信息", "删除信息" }; 
			String items2[] = { "回复", "复制信息", "删除信息" };
			
			// Reply is offered only when replies are enabled and the message has both tsc and tss
			// above 0. The click handler below picks its case numbering by the menu shown. The
			// order of these arrays and the case numbers there must be kept in step.
			if(isShowReply && chatList.get(position).getTsc()>0 && chatList.get(position).getTss()>0){
				items = items2;
			}
			for (int i = 0; i < items.length; i++) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("id", items[i]);
				filemenu.add(m);
			}
			SimpleAdapter adapter = new SimpleAdapter(context, filemenu,
					R.layout.view_customlistdialog_item, new String[] { "id" },
					new int[] { R.id.title });
			
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() { 

				@Override 
				public void onItemClick(AdapterView<?> parent, View view,
						int item_position, long myid) {
					
					// A three-entry menu means the reply variant is showing. Example: with reply
					// enabled, tsc 12 and tss 5, item 1 copies; with tss 0 the two-entry menu
					// shows and item 1 deletes.
					if(filemenu.size() == items2.length){
						switch (item_position) {
						case 0:
							context.replyMsg(chatList.get(position));
							if (dialog != null) {
								dialog.dismiss();
							}
							break;
						case 1:
							// Copies the message text to the clipboard; the text is read at click
							// time from the position captured at bind time.
							String str = chatList.get(position).getText();
							ClipboardManager clip = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(str);
							Toast.makeText(context, "信息复制成功", Toast.LENGTH_SHORT)
									.show();
							if (dialog != null) {
								dialog.dismiss();
							}
							break;
						case 2:
							// Delete asks for confirmation: the list dialog is dismissed and an
							// alert shows, whose confirm button calls deleteIM with the id
							// captured at bind; cancel does nothing.
							AlertDialog.Builder deldialog = new AlertDialog.Builder(context);
							deldialog.setTitle("删除信息");
							deldialog.setIcon(android.R.drawable.ic_dialog_info);
							deldialog.setNeutralButton(R.string.determine,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											context.deleteIM(id);
										}
									});
							deldialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
							if (dialog != null) {
								dialog.dismiss();
							}
							deldialog.show();
							break;
						default:
							break;
						}
					}else{
						switch (item_position) {
						case 0:
							String str = chatList.get(position).getText();
							ClipboardManager clip = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clip.setText(str);
							Toast.makeText(context, "信息复制成功", Toast.LENGTH_SHORT)
									.show();
							if (dialog != null) {
								dialog.dismiss();
							}
							break;
						case 1:
							AlertDialog.Builder deldialog = new AlertDialog.Builder(context);
							deldialog.setTitle("删除信息");
							deldialog.setIcon(android.R.drawable.ic_dialog_info);
							deldialog.setNeutralButton(R.string.determine,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											context.deleteIM(id);
										}
									});
							deldialog.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
							if (dialog != null) {
								dialog.dismiss();
							}
							deldialog.show();
							break;
						default:
							break;
						}
					}
				}
			};
			// Dialog title: the peer found by friendId, else the constructor's contact name, else
			// a fixed group title.
			Contacts friendUser;
			if (MyApp.root_org != null) {
				friendUser = GlobalOrganizationManager
						.searchContactsByUid(MyApp.root_org, friendId);
			} else {
				friendUser = DatabaseControler.getInstance()
						.getContactsInfo(friendId, loginUid);
			}
			String title_str = "";
			if (friendUser == null) {
				if(contacts != null){
					title_str = contacts.getName();
				}else{
					title_str = "群组";
				}
			} else {
				title_str = friendUser.getName();
			}
			dialog = onCreateDialog(context,adapter,listener, R.style.CustomListDialog, title_str);
			return true;
		}
	}

	/**
	 * Long-press menu for image, voice, file and location messages; entries depend on the content
	 * type, and the item handler tells which menu is showing by whether its first entry is reply.
	 */
	private class OnItemButtonLongClickListener implements
			View.OnLongClickListener {
		private long id = 0;
		private int position = 0;

		OnItemButtonLongClickListener(long id, int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			String loginUid = MyApp.userInfo.getUid();
			List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
			String items[] = null;
			switch (chatList.get(position).getContentType()) {
			case 1:
				String[] image_items = new String[] {"删除", "查看"};
				String[] image_items2 = new String[] {"回复", "删除", "查看"};
				items = image_items;
				if(isShowReply && chatList.get(position).getTsc()>0 && chatList.get(position).getTss()>0){
					items = image_items2;
				}
				break;
			case 2:
				String[] audio_items = new String[] {"删除"};
				String[] audio_items2 = new String[] {"回复", "删除"};
				items = audio_items;
				if(isShowReply && chatList.get(position).getTsc()>0 && chatList.get(position).getTss()>0){
					items = audio_items2;
				}
				break;
			// Both file arrays already begin with reply, so file rows always get reply, delete and
			// view, whatever isShowReply holds.
			case 3:
			case 4:
			case 5:
				String[] file_items = new String[] {"回复","删除", "查看" };
				String[] file_items2 = new String[] {"回复","删除", "查看" };
				items = file_items;
				if(isShowReply && chatList.get(position).getTsc()>0 && chatList.get(position).getTss()>0){
					items = file_items2;
				}
				break;
			case 9:
				String[] location_item = new String[] {"删除"};
				String[] location_item2 = new String[] {"回复","删除"};
				items = location_item;
				if(isShowReply && chatList.get(position).getTsc()>0 && chatList.get(position).getTss()>0){
					items = location_item2;
				}
				break;
			default:
				break;
			}
			for (int i = 0; i < items.length; i++) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("id", items[i]);
				filemenu.add(m);
			}
			SimpleAdapter adapter = new SimpleAdapter(context, filemenu,
					R.layout.view_customlistdialog_item, new String[] { "id" },
					new int[] { R.id.title });
			
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int item_position, long myid) {
					if("回复".equals(filemenu.get(0).get("id"))){ // the menu shown has reply first
						if(item_position == 0){
							context.replyMsg(chatList.get(position));
							if (dialog != null) {
								dialog.dismiss();
							}
						}else if(item_position == 1){
							AlertDialog.Builder deldialog = new AlertDialog.Builder(context);
							deldialog.setTitle("删除信息");
							deldialog.setIcon(android.R.drawable.ic_dialog_info);
							deldialog.setNeutralButton(R.string.determine,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											context.deleteIM(id);
										}
									});
							deldialog.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
							if (dialog != null) {
								dialog.dismiss();
							}
							deldialog.show();
						}else if(item_position == 2){
							switch (chatList.get(position).getContentType()) {
							case 1:
								String imageUrl = chatList.get(position)
										.getLocalPath();// 图片本地地址
								if (imageUrl == null
										|| TextUtils.isEmpty(imageUrl)) {
									imageUrl = chatList.get(position)
											.getImageUrl();// 图片远程地址
								}
								imageBrower(chatList.get(position).getId(),
										chatList);
								break;
							case 3:
							case 4:
							case 5:
								String filePath = chatList.get(position)
										.getLocalPath();
								if (getItemViewType(position) == COME_MSG) {
									if (filePath != null) {
										File file = new File(filePath);
										FileUtils.openFile(file, context);
									} else {
										Toast.makeText(context, "文件未下载！",
												Toast.LENGTH_SHORT).show();
									}
								} else if (getItemViewType(position) == TO_MSG) {
									if (filePath != null) {
										File file = new File(filePath);
										FileUtils.openFile2(file,
												context);
									}
								}
								break;
							default:
								break;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}else{
						// Without reply, delete and view move up one index, so item 0 deletes and
						// item 1 views.
						if(item_position == 0){
							AlertDialog.Builder deldialog = new AlertDialog.Builder(context);
							deldialog.setTitle("删除信息");
							deldialog.setIcon(android.R.drawable.ic_dialog_info);
							deldialog.setNeutralButton(R.string.determine,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											context.deleteIM(id);
										}
									});
							deldialog.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
							if (dialog != null) {
								dialog.dismiss();
							}
							deldialog.show();
						}else if(item_position == 1){
							switch (chatList.get(position).getContentType()) {
							case 1:
								String imageUrl = chatList.get(position)
										.getLocalPath();// 图片本地地址
								if (imageUrl == null
										|| TextUtils.isEmpty(imageUrl)) {
									imageUrl = chatList.get(position)
											.getImageUrl();// 图片远程地址
								}
								imageBrower(chatList.get(position).getId(),
										chatList);
								break;
							case 3:
							case 4:
							case 5:
								String filePath = chatList.get(position)
										.getLocalPath();
								if (getItemViewType(position) == COME_MSG) {
									if (filePath != null) {
										File file = new File(filePath);
										FileUtils.openFile(file, context);
									} else {
										Toast.makeText(context, "文件未下载！",
												Toast.LENGTH_SHORT).show();
									}
								} else if (getItemViewType(position) == TO_MSG) {
									if (filePath != null) {
										File file = new File(filePath);
										FileUtils.openFile2(file,
												context);
									}
								}
								break;
							default:
								break;
							}
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}
				}
			};
			Contacts friendUser;
			if (MyApp.root_org != null) {
				friendUser = GlobalOrganizationManager
						.searchContactsByUid(MyApp.root_org, friendId);
			} else {
				friendUser = DatabaseControler.getInstance()
						.getContactsInfo(friendId, loginUid);
			}
			String title_str = "";
			if (friendUser == null) {
				if(contacts != null){
					title_str = contacts.getName();
				}else{
					title_str = "群组";
				}
			} else {
				title_str = friendUser.getName();
			}
			dialog = onCreateDialog(context,adapter,listener, R.style.CustomListDialog, title_str);
			return true;
		}
	}

	/**
	 * 语音消息点击事件：播放本地语音或先下载再播放
	 */
	private class OnItemButtonClickListener implements View.OnClickListener {
		/**
		 * Position of the voice row, set once per bind through setPosition and read at click time.
		 */
		private int position;

		@Override
		public void onClick(View v) {
			// Tries the stored local path first, then the cached download at downloadPath plus the
			// name built from the remote URL; only if neither passes checkSDcardAndFile does it
			// start a download, which plays the file when it finishes if it is still the current
			// voice.
			int position = getPosition();
			ChatEntity chat = chatList.get(position);
			if (chat != null) {
				String audiolen = chat.getAudioLen() + "";
				String audio = chat.getLocalPath();
				long id = chat.getId();
				if (audio != null && !audio.equals("")) {
					int check = FileUtils
							.checkSDcardAndFile(audio);
					if (check == 0) {
						playVoice(v, audio, audiolen, id);
						if (!chat.isPlay()) {
							databaseControler.updateAudioIsPlay(chat.getId(), 1);
						}
						// Both checks record through updateAudioIsPlay with 1, so playing also
						// marks the message read in the database; the in-memory entity flags are
						// not changed here.
						if (!chat.isRead()) {
							databaseControler.updateAudioIsPlay(chat.getId(), 1);//标记为已读
						}
						
						return;
					}
				}
				String clickAudio = chat.getAudio();
				if (clickAudio != null && !clickAudio.equals("")) {
					String fileName = FileUtils.createNameByUrl(clickAudio);
					String url = downloadPath + fileName;
					int check = FileUtils
							.checkSDcardAndFile(url);
					if (check == 0) {
						playVoice(v, url, audiolen, id);
						if (!chat.isPlay()) {
							databaseControler.updateAudioIsPlay(chat.getId(), 1);
						}
						if (!chat.isRead()) {
							databaseControler.updateAudioIsPlay(chat.getId(), 1);
						}
					} else {
						downLoadAudioFile(clickAudio, fileName, position, id);
					}
				}
			}
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
	}

	/**
	 * Handles the file row's cancel and transfer buttons: cancel removes the registered transfer,
	 * stores progress and checksum with a null path and refreshes; the other button downloads
	 * incoming files, resends outgoing files whose local copy exists, and downloads otherwise.
	 */
	private class TransOnClickListener implements View.OnClickListener {

		/**
		 * True makes the click cancel the registered transfer; false starts or restarts one.
		 */
		private boolean isCancel;
		private ChatEntity chat;

		TransOnClickListener(boolean isCancel, ChatEntity chat) {
			this.isCancel = isCancel;
			this.chat = chat;
		}

		@Override
		public void onClick(View v) {
			if (isCancel) {
				if (chat != null) {
					if (MyApp.fileUploadManager != null) {
						MyApp.fileUploadManager.removeHttpTransfer(chat.getId()
								+ "");
						DatabaseControler.getInstance().updateIMContentById(
								(int) chat.getId(), chat.getProgress(),
								chat.getCheckSum(), null);
						ChatAdapter.this.notifyDataSetChanged();
					}
				}
			} else {
				if (chat != null) {
					if (chat.isComeMsg()) {
						downloadFile(chat);
					} else {
						// 需要重新上传
						String localPath = chat.getLocalPath();
						if (!TextUtils.isEmpty(localPath)
								&& FileUtils.checkSDcardAndFile(localPath) == 0) {
							// 将ChatEntity转化为IM对象
							IM im = ChatEntity.ChatEnitityToIM(chat);
							context.resendFileOrVideo(im);
						} else {
							downloadFile(chat);
						}
					}
				}
			}
		}
	}

	/**
	 * Menu behind the warning icon of a message whose send state is 1, offering resend and delete;
	 * the IM was built when the row was bound.
	 */
	private class WarnOnClickListener implements View.OnClickListener {

		/**
		 * Row index captured at bind; the resend type and the delete id are read from the list at
		 * this index when a menu item is clicked.
		 */
		private int position = 0;
		private IM im;

		WarnOnClickListener(int position, IM im) {
			this.position = position;
			this.im = im;
		}

		@Override
		public void onClick(View v) {
			List<Map<String, String>> filemenu = new ArrayList<Map<String, String>>();
			String items[] = { "重新发送", "删除信息" };
			for (int i = 0; i < items.length; i++) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("id", items[i]);
				filemenu.add(m);
			}
			SimpleAdapter adapter = new SimpleAdapter(context, filemenu,
					R.layout.view_customlistdialog_item, new String[] { "id" },
					new int[] { R.id.title });
			
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int item_position, long id) {
					// Resend dispatches on content type: 0 and 9 go through resendText, 2 through
					// resendAudio, 3 to 5 through resendFileOrVideo, 1 through resendPic; other
					// types send nothing but still close the menu.
					switch (item_position) {
					case 0:
						switch (chatList.get(position).getContentType()) {
						case 0:
							context.resendText(im);
							break;
						case 9:
							context.resendText(im);
							break;
						case 2:
							context.resendAudio(im);
							break;
						case 3:
						case 4:
						case 5:
							context.resendFileOrVideo(im);
							break;
						case 1:
							context.resendPic(im);
							break;
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 1:// 删除信息
						// Unlike the long-press menus, delete here runs at once without a
						// confirmation dialog.
						context.deleteIM(chatList.get(position).getId());
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
			};
			String title_str = "选择";
			dialog = onCreateDialog(context,adapter,listener, R.style.CustomListDialog, title_str);
		}
	}

	public List<ChatEntity> getChatList() {
		// Returns the list itself, so changes made through it show after notifyDataSetChanged.
		return chatList;
	}

	public void setChatList(List<ChatEntity> chatList) {
		// Stores the caller's list reference without copying or refreshing; the caller triggers
		// the refresh.
		this.chatList = chatList;
	}

	public void release() {
		// Drops the screen reference; getView and every listener use context, so call this only
		// once no more rows will be bound or clicked.
		if (context != null) {
			context = null;
		}
	}
	
	
	/**
	 * Shows the quoted message of a reply in one of five containers. meaageType is the outer row's
	 * content type and picks the container: 0 text, 1 image, 2 voice, 3 to 5 file, 9 location. The
	 * quoted message's own type picks the icon and description inside it. With no quoted IM
	 * nothing changes, so the containers stay hidden from the reset in getView.
	 */
	private void showReplayMsg(int meaageType, ChatHolder chatHolder, ChatEntity chat){
		if(chat != null && chat.getReplayIM() != null){
			IM theIM = chat.getReplayIM();
			if(theIM != null){
				// The quoted IM is converted relative to the logged-in uid, so MyApp.userInfo must
				// be set when a reply row is bound.
				ChatEntity CE = ChatEntity.IMToChatEnitity(theIM, MyApp.userInfo.getUid());
				
				// The sender name comes from the cached temp name, then the organization; with
				// neither, the sender view gets an empty or null name.
				String tempSenderName = CE.getMemberTempSenderName();
				if (TextUtils.isEmpty(tempSenderName)) {
					Contacts memberInfo = GlobalOrganizationManager
							.searchContactsByUid(CE.getSender());
					if (memberInfo != null) {
						tempSenderName = memberInfo.getName();
					}
				}
				
				switch (meaageType) {
				case 0:
					// Inside each container: quoted images load like a message image into the
					// container's icon; text quotes show the text with no icon; voice and file
					// quotes show a resource string, files with the name appended; location quotes
					// show a pin icon and the title when location info exists.
					switch (CE.getContentType()) {
					
					case 1:
						String localUrl = CE.getLocalPath();// 本地的路径
						String imageUrl = CE.getImageUrl();// 图片地址
						String thumUrl = CE.getThumUrl();//缩略图地址
						
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, ("file:///" + localUrl),
										chatHolder.replayMsgIconText, imageOptions);
							} else if(!TextUtils.isEmpty(thumUrl)){
								imageLoader.displayImageLoad(imagemax, thumUrl,
										chatHolder.replayMsgIconText, imageOptions);
							} else {
								chatHolder.replayMsgIconText
										.setImageResource(R.drawable.broken_picture);
							}
						}else if(!TextUtils.isEmpty(thumUrl)){
							imageLoader.displayImageLoad(imagemax, thumUrl,
									chatHolder.replayMsgIconText, imageOptions);
						}else if(!TextUtils.isEmpty(imageUrl)){
							imageLoader.displayImageLoad(imagemax, imageUrl,
									chatHolder.replayMsgIconText, imageOptions);
						}else {
							chatHolder.replayMsgIconText
									.setImageResource(R.drawable.broken_picture);
						}
						chatHolder.replayMsgIconText.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						chatHolder.replayMsgDesText.setText(R.string.img_message);
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					case 0://文本
						chatHolder.replayMsgIconText.setVisibility(View.GONE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						chatHolder.replayMsgDesText.setText(CE.getText()
										.toString());
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					case 2://语音
						chatHolder.replayMsgIconText.setVisibility(View.GONE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						chatHolder.replayMsgDesText.setText(R.string.voice_message);
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					case 3:
					case 4:
					case 5://音视频或其他分享的文件
						chatHolder.replayMsgIconText.setVisibility(View.GONE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						chatHolder.replayMsgDesText.setText(CE.getContentName() == null?context.getResources().getString(R.string.file_message):context.getResources()
								.getString(R.string.file_message) +"："+ CE.getContentName());
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					case 9:
						// The text container uses the loc_to drawable for location quotes, while
						// the other containers use icon_positioning.
						chatHolder.replayMsgIconText.setImageResource(R.drawable.loc_to);
						chatHolder.replayMsgIconText.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						if(CE.getChatLocInfo() != null){
							chatHolder.replayMsgDesText.setText(context.getResources()
									.getString(R.string.loc_message) +"："+ CE.getChatLocInfo().getLocationTitle());
						}else{
							chatHolder.replayMsgDesText.setText(R.string.loc_message);
						}
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					// The chosen container is shown and the four others hidden, so at most one
					// quote shows per row.
					chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
					chatHolder.replayImgMsgView.setVisibility(View.GONE);
					chatHolder.replayVoiceMsgView.setVisibility(View.GONE);
					chatHolder.replayFileMsgView.setVisibility(View.GONE);
					chatHolder.replayLocationMsgView.setVisibility(View.GONE);
					break;
				case 1:
					switch (CE.getContentType()) {
					
					case 1:
						String localUrl = CE.getLocalPath();// 本地的路径
						String imageUrl = CE.getImageUrl();// 图片地址
						String thumUrl = CE.getThumUrl();//缩略图地址
						
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, ("file:///" + localUrl),
										chatHolder.replayMsgIconImg, imageOptions);
							} else if(!TextUtils.isEmpty(thumUrl)){
								imageLoader.displayImageLoad(imagemax, thumUrl,
										chatHolder.replayMsgIconImg, imageOptions);
							} else {
								chatHolder.replayMsgIconImg
										.setImageResource(R.drawable.broken_picture);
							}
						}else if(!TextUtils.isEmpty(thumUrl)){
							imageLoader.displayImageLoad(imagemax, thumUrl,
									chatHolder.replayMsgIconImg, imageOptions);
						}else if(!TextUtils.isEmpty(imageUrl)){
							imageLoader.displayImageLoad(imagemax, imageUrl,
									chatHolder.replayMsgIconImg, imageOptions);
						}else {
							chatHolder.replayMsgIconImg
									.setImageResource(R.drawable.broken_picture);
						}
						chatHolder.replayMsgIconImg.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(R.string.img_message);
						break;
					case 0://文本
						chatHolder.replayMsgIconImg.setVisibility(View.GONE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(CE.getText()
										.toString());
						break;
					case 2://语音
						chatHolder.replayMsgIconImg.setVisibility(View.GONE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(R.string.voice_message);
						break;
					case 3:
					case 4:
					case 5://音视频或其他分享的文件
						chatHolder.replayMsgIconImg.setVisibility(View.GONE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(CE.getContentName() == null?context.getResources().getString(R.string.file_message):context.getResources()
								.getString(R.string.file_message) +"："+ CE.getContentName());
						break;
					case 9:
						chatHolder.replayMsgIconImg.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconImg.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						if(CE.getChatLocInfo() != null){
							chatHolder.replayMsgDesImg.setText(context.getResources()
									.getString(R.string.loc_message) +"："+ CE.getChatLocInfo().getLocationTitle());
						}else{
							chatHolder.replayMsgDesImg.setText(R.string.loc_message);
						}
						break;
					default:
						break;
					}
					chatHolder.replayTextMsgView.setVisibility(View.GONE);
					chatHolder.replayVoiceMsgView.setVisibility(View.GONE);
					chatHolder.replayImgMsgView.setVisibility(View.VISIBLE);
					chatHolder.replayFileMsgView.setVisibility(View.GONE);
					chatHolder.replayLocationMsgView.setVisibility(View.GONE);
					break;
				case 2:
					// Same pattern for voice rows, with the container visibility set before its
					// content is filled.
					chatHolder.replayTextMsgView.setVisibility(View.GONE);
					chatHolder.replayVoiceMsgView.setVisibility(View.VISIBLE);
					chatHolder.replayImgMsgView.setVisibility(View.GONE);
					chatHolder.replayFileMsgView.setVisibility(View.GONE);
					chatHolder.replayLocationMsgView.setVisibility(View.GONE);
					switch (CE.getContentType()) {
					case 1:
						String localUrl = CE.getLocalPath();// 本地的路径
						String imageUrl = CE.getImageUrl();// 图片地址
						String thumUrl = CE.getThumUrl();//缩略图地址
						
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, ("file:///" + localUrl),
										chatHolder.replayMsgIconVoice, imageOptions);
							} else if(!TextUtils.isEmpty(thumUrl)){
								imageLoader.displayImageLoad(imagemax, thumUrl,
										chatHolder.replayMsgIconVoice, imageOptions);
							} else {
								chatHolder.replayMsgIconVoice
										.setImageResource(R.drawable.broken_picture);
							}
						}else if(!TextUtils.isEmpty(thumUrl)){
							imageLoader.displayImageLoad(imagemax, thumUrl,
									chatHolder.replayMsgIconVoice, imageOptions);
						}else if(!TextUtils.isEmpty(imageUrl)){
							imageLoader.displayImageLoad(imagemax, imageUrl,
									chatHolder.replayMsgIconVoice, imageOptions);
						}else {
							chatHolder.replayMsgIconVoice
									.setImageResource(R.drawable.broken_picture);
						}
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(R.string.img_message);
						chatHolder.replayMsgIconVoice.setVisibility(View.VISIBLE);
						break;
					case 0:
						chatHolder.replayMsgIconVoice.setVisibility(View.GONE);
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(CE.getText()
								.toString());
						break;
					case 2://语音
						chatHolder.replayMsgIconVoice.setVisibility(View.GONE);
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(R.string.voice_message);
						break;
					case 3:
					case 4:
					case 5://音视频或其他分享的文件
						chatHolder.replayMsgIconVoice.setVisibility(View.GONE);
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(CE.getContentName() == null?context.getResources().getString(R.string.file_message):context.getResources()
								.getString(R.string.file_message) +"："+ CE.getContentName());
						break;
					case 9:
						chatHolder.replayMsgIconVoice.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconVoice.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						if(CE.getChatLocInfo() != null){
							chatHolder.replayMsgDesVoice.setText(context.getResources()
									.getString(R.string.loc_message) +"："+ CE.getChatLocInfo().getLocationTitle());
						}else{
							chatHolder.replayMsgDesVoice.setText(R.string.loc_message);
						}
						break;
					default:
						break;
					}
					break;
				case 3:
				case 4:
				case 5:
					switch (CE.getContentType()) {
					case 1:
						String localUrl = CE.getLocalPath();// 本地的路径
						String imageUrl = CE.getImageUrl();// 图片地址
						String thumUrl = CE.getThumUrl();//缩略图地址
						
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, ("file:///" + localUrl),
										chatHolder.replayMsgIconFile, imageOptions);
							} else if(!TextUtils.isEmpty(thumUrl)){
								imageLoader.displayImageLoad(imagemax, thumUrl,
										chatHolder.replayMsgIconFile, imageOptions);
							} else {
								chatHolder.replayMsgIconFile
										.setImageResource(R.drawable.broken_picture);
							}
						}else if(!TextUtils.isEmpty(thumUrl)){
							imageLoader.displayImageLoad(imagemax, thumUrl,
									chatHolder.replayMsgIconFile, imageOptions);
						}else if(!TextUtils.isEmpty(imageUrl)){
							imageLoader.displayImageLoad(imagemax, imageUrl,
									chatHolder.replayMsgIconFile, imageOptions);
						}else {
							chatHolder.replayMsgIconFile
									.setImageResource(R.drawable.broken_picture);
						}
						chatHolder.replayMsgIconFile.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(R.string.img_message);
						break;
					case 0:
						chatHolder.replayMsgIconFile.setVisibility(View.GONE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(CE.getText()
										.toString());
						break;
					case 2:
						chatHolder.replayMsgIconFile.setVisibility(View.GONE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(R.string.voice_message);
						break;
					case 3:
					case 4:
					case 5://音视频或其他分享的文件
						chatHolder.replayMsgIconFile.setVisibility(View.GONE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(CE.getContentName() == null?context.getResources().getString(R.string.file_message):context.getResources()
								.getString(R.string.file_message) +"："+ CE.getContentName());
						break;
					case 9:
						chatHolder.replayMsgIconFile.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconFile.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						if(CE.getChatLocInfo() != null){
							chatHolder.replayMsgDesFile.setText(context.getResources()
									.getString(R.string.loc_message) +"："+ CE.getChatLocInfo().getLocationTitle());
						}else{
							chatHolder.replayMsgDesFile.setText(R.string.loc_message);
						}
						break;
					default:
						break;
					}
					chatHolder.replayTextMsgView.setVisibility(View.GONE);
					chatHolder.replayVoiceMsgView.setVisibility(View.GONE);
					chatHolder.replayFileMsgView.setVisibility(View.VISIBLE);
					chatHolder.replayImgMsgView.setVisibility(View.GONE);
					chatHolder.replayLocationMsgView.setVisibility(View.GONE);
					break;
				case 9:
					switch (CE.getContentType()) {
					
					case 1:
						String localUrl = CE.getLocalPath();// 本地的路径
						String imageUrl = CE.getImageUrl();// 图片地址
						String thumUrl = CE.getThumUrl();//缩略图地址
						
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						
						
						
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, ("file:///" + localUrl),
										chatHolder.replayMsgIconLoc, imageOptions);
							} else if(!TextUtils.isEmpty(thumUrl)){
								imageLoader.displayImageLoad(imagemax, thumUrl,
										chatHolder.replayMsgIconLoc, imageOptions);
							} else {
								chatHolder.replayMsgIconLoc
										.setImageResource(R.drawable.broken_picture);
							}
						}else if(!TextUtils.isEmpty(thumUrl)){
							imageLoader.displayImageLoad(imagemax, thumUrl,
									chatHolder.replayMsgIconLoc, imageOptions);
						}else if(!TextUtils.isEmpty(imageUrl)){
							imageLoader.displayImageLoad(imagemax, imageUrl,
									chatHolder.replayMsgIconLoc, imageOptions);
						}else {
							chatHolder.replayMsgIconLoc
									.setImageResource(R.drawable.broken_picture);
						}
						chatHolder.replayMsgIconLoc.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(R.string.img_message);
						break;
					case 0:
						chatHolder.replayMsgIconLoc.setVisibility(View.GONE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(CE.getText()
										.toString());
						break;
					case 2:
						chatHolder.replayMsgIconLoc.setVisibility(View.GONE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(R.string.voice_message);
						break;
					case 3:
					case 4:
					case 5://音视频或其他分享的文件
						chatHolder.replayMsgIconLoc.setVisibility(View.GONE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(CE.getContentName() == null?context.getResources().getString(R.string.file_message):context.getResources()
								.getString(R.string.file_message) +"："+ CE.getContentName());
						break;
					case 9:
						chatHolder.replayMsgIconLoc.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconLoc.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						if(CE.getChatLocInfo() != null){
							chatHolder.replayMsgDesLoc.setText(context.getResources()
									.getString(R.string.loc_message) +"："+ CE.getChatLocInfo().getLocationTitle());
						}else{
							chatHolder.replayMsgDesLoc.setText(R.string.loc_message);
						}
						break;
					default:
						break;
					}
					chatHolder.replayTextMsgView.setVisibility(View.GONE);
					chatHolder.replayVoiceMsgView.setVisibility(View.GONE);
					chatHolder.replayLocationMsgView.setVisibility(View.VISIBLE);
					chatHolder.replayImgMsgView.setVisibility(View.GONE);
					chatHolder.replayFileMsgView.setVisibility(View.GONE);
					break;
				// Other outer types leave every container hidden.
				default:
					break;
				}
			}
		}
	}
	
	// 点击回复引用的消息时，定位到被回复的原消息
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All five quote containers share this listener; their ids are the only ones it acts
			// on.
			switch (v.getId()) {
			case R.id.replay_msg_text:
			case R.id.replay_msg_img:
			case R.id.replay_msg_voice:
			case R.id.replay_msg:
			case R.id.replay_msg_loc:
				// The tag is the tsc of the row carrying the reply, stored as a Long each time the
				// row is bound. The first row with that tsc is looked up, then the row whose tsc
				// equals its quoted message, and the list scrolls there. When either lookup finds
				// nothing, the click does nothing.
				long tsc = (Long)v.getTag();
				if(chatList != null){
					ChatEntity ce = null;
					for(int index = 0;index < chatList.size();index++){
						if(chatList.get(index) != null && chatList.get(index).getTsc() == tsc){
							ce = chatList.get(index);
							break;
						}
					}
					if(ce != null && ce.getReplayIM() != null){
						for (int i = 0; i < chatList.size(); i++) {
							ChatEntity chatEntity = chatList.get(i);
							if (chatEntity != null && chatEntity.getTsc() == ce.getReplayIM()
									.getTsc()) {
								// The scroll and the invalidate happen only when the screen's list
								// view exists, but the back-to-end button is shown for any found
								// target.
								if (context.getChatListView() != null) {
									context.getChatListView().setSelection(i);
									ChatAdapter.this.notifyDataSetInvalidated();
									
								}

								context.getBackToEndButton().setVisibility(
										View.VISIBLE);
								break;
							}
						}	
						
					}
				}
				break;

			default:
				break;

			}
		}
	};

	/**
	 * True gives avatar options with MyApp.defaultIconResId and memory cache only; false gives the
	 * message image options with broken_picture, exact scaling and memory plus disk cache. Only
	 * the false set is kept in a field; the true set is rebuilt on each bind of an incoming row
	 * when imType is 2.
	 */
	private DisplayImageOptions setImageOptions(Boolean isUserIcon) {
		DisplayImageOptions mDisplayImageOptions = null;
		if (isUserIcon) {
			int defaultImageId = MyApp.defaultIconResId;
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					.showStubImage(defaultImageId)
					.showImageForEmptyUri(defaultImageId)
					.showImageOnFail(defaultImageId)
					.cacheInMemory(true)
					.build();
		} else {
			int defaultImageId = R.drawable.broken_picture;
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					.showStubImage(defaultImageId)
					.showImageForEmptyUri(defaultImageId)
					.showImageOnFail(defaultImageId)
					.imageScaleType(ImageScaleType.EXACTLY)
					.cacheInMemory(true)
					.cacheOnDisc()
					.build();
		}

		return mDisplayImageOptions;
	}

	private DisplayImageOptions setPaImageOptions() {
		// PM picture options: broken_picture for stub, empty URI and failure, with memory cache
		// only.
		int defaultImageId = R.drawable.broken_picture;
		return new DisplayImageOptions.Builder()
				.showStubImage(defaultImageId)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId)
				.cacheInMemory(true)
				.build();

	}
	
}
