/*
 * Binds a list of chat records to list rows for a message-history screen, using five view types
 * over four layouts: incoming, outgoing, content-type-7 entries with title, abstract, time and
 * picture, and two plain notice kinds that share one layout. getView inflates a row once per view
 * type and caches its children in a ChatHolder. On every bind it fills the time separator, avatar,
 * sender name and content block, and calls showReplayMsg for the preview of any quoted message. A
 * voice tap goes through OnItemButtonClickListener, which plays a local or cached file via
 * playVoice and the radio service, or first downloads it with downLoadAudioFile, whose callbacks
 * write progress into the entries and re-bind the list. The playing voice lives in the shared
 * MyApp.current_voice_play and MyApp.mediaType, which getView reads to pick the animation or the
 * still cover; an image tap collects every image entry and opens a pager at the tapped one.
 */
package com.gartevo.dj.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.CurrentPlayVoice;
import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.GifView;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.RadioService;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.ScreenContactsMessageRecord;
import com.gartevo.dj.app.gallery.ImagePagerActivity;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.download.DownloadManager;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.DateTimeUtils;
import com.gartevo.dj.utils.TextAutoLink;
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
import com.dormetro.sr.AudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows are recycled per view type, so a bind must undo whatever an earlier bind of another entry
 * changed; getView does this by hiding every content and reply block first and then showing only
 * what the current entry needs.
 */
public class ChatRecordAdapter extends BaseAdapter {

	public static final int VOICEINCREASE = 10;
	/**
	 * Log tag for the image URL debug lines in getView and showReplayMsg; it is built from
	 * ChatAdapter's canonical name, so those lines are filed under that class in the log.
	 */
	private static final String TAG = ChatAdapter.class.getCanonicalName();
	/**
	 * Folder for downloaded voice files, computed once when the class loads; downLoadAudioFile
	 * saves into it and the voice click handler looks there for a cached copy before downloading
	 * again.
	 */
	private static final String downloadPath = FileUtils.getCacheFolderNameByType(2);

	/**
	 * Hosting screen, used to inflate rows, start detail and image activities, start and stop the
	 * radio service, show toasts and convert dp to pixels; release sets it to null.
	 */
	private ScreenContactsMessageRecord context = null;
	/**
	 * Chat mode chosen by the caller: 0 and 2 show the single friend's icon from the constructor
	 * arguments, and any other value resolves the sender per message and shows a name line, which
	 * is looked up in the layout only when this is 1.
	 */
	private int imType;
	/**
	 * Friend id and icon path used for incoming avatars in modes 0 and 2; if either is null the
	 * default icon is shown instead.
	 */
	private String friendId, friendIconPath;
	/**
	 * Fallback contact handed to the detail screen when lookup of the tapped sender in the
	 * organization tree or the database finds nobody.
	 */
	private Contacts contacts;
	/**
	 * Backing list, supplied by setChatList and held by reference; entity fields are written in
	 * place during binding and by download callbacks.
	 */
	private List<ChatEntity> chatList = null;
	private LayoutInflater inflater = null;

	/**
	 * Screen width in pixels as given to the constructor; changeVoiceBG derives the voice bubble
	 * width from it.
	 */
	private int screenWidth = 0;
	/**
	 * View type values returned by getItemViewType; they run from 0 to 4 and must stay below
	 * getViewTypeCount, which returns 5.
	 */
	private int COME_MSG = 0;
	private int TO_MSG = 1;
	private int PM_MSG = 2;
	private int NOTIFY_MSG = 3;
	private int RECEIVE_REPLY_MSG = 4;
	/**
	 * Size bound in dp for image thumbnails; converted to pixels with DisplayUtils.dip2px before
	 * each load.
	 */
	private int IMAGE_MAX = 100;
	private ImageLoader imageLoader;
	/**
	 * imageOptions is used for message images and quoted thumbnails, paImageOptions for the
	 * picture in content-type-7 rows; both fall back to the broken-picture drawable.
	 */
	private DisplayImageOptions imageOptions, paImageOptions;
	private DatabaseControler databaseControler;
	/**
	 * Builds the emotion spans that text messages are rendered with.
	 */
	private TextAutoLink textAutoLink;

	/**
	 * Stores the screen, chat mode, friend data, width and fallback contact, then gets the shared
	 * database, image loader and inflater once so getView does not repeat that work for every row.
	 */
	public ChatRecordAdapter(ScreenContactsMessageRecord c, int aImType, String aFriendId, String aFriendIconPath, int width, Contacts aContact) {
		context = c;
		imType = aImType;
		friendId = aFriendId;
		friendIconPath = aFriendIconPath;
		screenWidth = width;
		contacts = aContact;
		inflater = LayoutInflater.from(context);
		databaseControler = DatabaseControler.getInstance();
		imageLoader = ImageLoader.getInstance();
		imageOptions = setImageOptions(false);
		paImageOptions = setPaImageOptions();
		textAutoLink = new TextAutoLink();
	}

	@Override
	public int getCount() {
		if (chatList != null) {
			return chatList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Reads straight from the backing list; position must be within 0 and getCount minus 1.
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when entries are inserted or
		// removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatEntity chatEntity = chatList.get(position);
		if (chatEntity.getContentType() == 7) {
			return PM_MSG;
		} else if (chatEntity.getContentType() == 8) {
			return NOTIFY_MSG;
		} else if (chatEntity.getContentType() == 10) {
			return RECEIVE_REPLY_MSG;
		} else {
			return chatEntity.isComeMsg() ? COME_MSG : TO_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, here 0 to 4; the
		// list keeps one recycle pool per type.
		return 5;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		final int position = pos;
		// The type decides the layout and which ChatHolder fields are filled, so a recycled view
		// passed in here always comes from the pool of this same type.
		int type = getItemViewType(position);
		ChatHolder chatHolder;
		if (view == null) {
			chatHolder = new ChatHolder();

			if (type == PM_MSG) {
				// Content-type-7 rows use their own layout; only the time and notify_ fields of
				// the holder are set, so later code for this type must not touch the message
				// fields.
				view = inflater.inflate(R.layout.p_m_item, null);
				chatHolder.timeTextView = (TextView) view.findViewById(R.id.tv_time);
				chatHolder.paTitle = (TextView) view.findViewById(R.id.notify_title);
				chatHolder.paAbstractText = (TextView) view.findViewById(R.id.notify_abstract);
				chatHolder.patTime = (TextView) view.findViewById(R.id.notify_time);
				chatHolder.paImage = (ImageView) view.findViewById(R.id.notify_pic);
				chatHolder.paNotifyLayout = (LinearLayout) view.findViewById(R.id.notify_layout);
			} else if (type == NOTIFY_MSG || type == RECEIVE_REPLY_MSG) {
				// Both notice kinds share one layout with a single text view, which lands in
				// contentTextView.
				view = inflater.inflate(R.layout.imchat_notify_item, null);
				chatHolder.contentTextView = (TextView) view.findViewById(R.id.notify_text);
			} else {
				if (type == COME_MSG) {
					// Incoming and outgoing messages use mirrored layouts; the GIF view for the
					// voice animation gets a different setup argument in each.
					view = inflater.inflate(R.layout.imchat_from_item, null);
					chatHolder.weibo_voice_play = (GifView) view.findViewById(R.id.weibo_voice_play);
					chatHolder.weibo_voice_play.setGifImage(0);
				} else {
					view = inflater.inflate(R.layout.imchat_to_item, null);
					chatHolder.weibo_voice_play = (GifView) view.findViewById(R.id.weibo_voice_play);
					chatHolder.weibo_voice_play.setGifImage(1);
				}
				if (imType == 1) {
					// The sender name view is looked up only in this mode, so in every other mode
					// userName stays null and the bind code checks it before use.
					chatHolder.userName = (TextView) view.findViewById(R.id.iv_user_name);
				}
				chatHolder.timeTextView = (TextView) view.findViewById(R.id.tv_time);

				chatHolder.contentTextView = (TextView) view.findViewById(R.id.tv_content);
				chatHolder.contentImageView = (ImageView) view.findViewById(R.id.tv_imagecontent);
				chatHolder.weibo_voice = (LinearLayout) view.findViewById(R.id.tv_voicecontent);
				chatHolder.userImageView = (ImageView) view.findViewById(R.id.iv_user_image);
				chatHolder.voice_sign = (ImageView) view.findViewById(R.id.voice_sign);
				chatHolder.bar = (ProgressBar) view.findViewById(R.id.bar);
				chatHolder.progress_text = (TextView) view.findViewById(R.id.progress_bar_text);
				chatHolder.download_time = (TextView) view.findViewById(R.id.download_time);
				chatHolder.sending_bar = (ProgressBar) view.findViewById(R.id.sending_bar);
				chatHolder.warning_img = (LinearLayout) view.findViewById(R.id.warning_img);
				chatHolder.text_msg_layout = (LinearLayout) view.findViewById(R.id.msg_tv);
				chatHolder.img_msg_layout = (LinearLayout) view.findViewById(R.id.tv_img_msg);
				chatHolder.voice_msg_layout = (LinearLayout) view.findViewById(R.id.tv_voicecontent);
				chatHolder.fileLayout = (LinearLayout) view.findViewById(R.id.tv_filecontent);
				chatHolder.location_msg_layout = (LinearLayout) view.findViewById(R.id.location_msg_lay);
				chatHolder.file_msg_layout = (LinearLayout) view.findViewById(R.id.tv_filecontent);
				chatHolder.locTitle = (TextView) view.findViewById(R.id.loc_title);
				chatHolder.mapImg = (ImageView) view.findViewById(R.id.map_img);
				chatHolder.chatLabel = (TextView) view.findViewById(R.id.label);

				// The file block is optional in a layout; when absent the file fields of the
				// holder stay null.
				View fileView = view.findViewById(R.id.file);
				if (fileView != null) {
					chatHolder.fileName = (TextView) fileView.findViewById(R.id.name);
					chatHolder.fileIcon = (ImageView) fileView.findViewById(R.id.icon);
					chatHolder.fileSize = (TextView) fileView.findViewById(R.id.size);
					chatHolder.fileTranStatus = (TextView) fileView.findViewById(R.id.status);
					chatHolder.fileProgressBar = (ProgressBar) fileView.findViewById(R.id.file_progressbar);
					chatHolder.fileTransButton = (Button) fileView.findViewById(R.id.file_trans_button);
					chatHolder.fileCancelButton = (ImageButton) fileView.findViewById(R.id.cancel_button);
				}

				// reply file msg
				chatHolder.replayFileMsgView = view.findViewById(R.id.replay_msg);
				if (chatHolder.replayFileMsgView != null) {
					chatHolder.replayMsgLayoutFile = (RelativeLayout) chatHolder.replayFileMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconFile = (ImageView) chatHolder.replayFileMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderFile = (TextView) chatHolder.replayFileMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesFile = (TextView) chatHolder.replayFileMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayFileMsgView.setOnClickListener(clickListener);
					chatHolder.replayFileMsgView.setTag(pos);
				}

				// reply text msg
				chatHolder.replayTextMsgView = view.findViewById(R.id.replay_msg_text);
				if (chatHolder.replayTextMsgView != null) {
					chatHolder.replayMsgLayoutText = (RelativeLayout) chatHolder.replayTextMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconText = (ImageView) chatHolder.replayTextMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderText = (TextView) chatHolder.replayTextMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesText = (TextView) chatHolder.replayTextMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayTextMsgView.setOnClickListener(clickListener);
					chatHolder.replayTextMsgView.setTag(pos);
				}

				// reply image msg
				chatHolder.replayImgMsgView = view.findViewById(R.id.replay_msg_img);
				if (chatHolder.replayImgMsgView != null) {
					chatHolder.replayMsgLayoutImg = (RelativeLayout) chatHolder.replayImgMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconImg = (ImageView) chatHolder.replayImgMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderImg = (TextView) chatHolder.replayImgMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesImg = (TextView) chatHolder.replayImgMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayImgMsgView.setOnClickListener(clickListener);
					chatHolder.replayImgMsgView.setTag(pos);
				}

				// reply voice msg
				chatHolder.replayVoiceMsgView = view.findViewById(R.id.replay_msg_voice);
				if (chatHolder.replayVoiceMsgView != null) {
					chatHolder.replayMsgLayoutVoice = (RelativeLayout) chatHolder.replayVoiceMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconVoice = (ImageView) chatHolder.replayVoiceMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderVoice = (TextView) chatHolder.replayVoiceMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesVoice = (TextView) chatHolder.replayVoiceMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayVoiceMsgView.setOnClickListener(clickListener);
					chatHolder.replayVoiceMsgView.setTag(pos);
				}

				// reply location msg
				chatHolder.replayLocationMsgView = view.findViewById(R.id.replay_msg_loc);
				if (chatHolder.replayLocationMsgView != null) {
					chatHolder.replayMsgLayoutLoc = (RelativeLayout) chatHolder.replayLocationMsgView.findViewById(R.id.replay_msg_item_layout);
					chatHolder.replayMsgIconLoc = (ImageView) chatHolder.replayLocationMsgView.findViewById(R.id.img_icon);
					chatHolder.replayMsgSenderLoc = (TextView) chatHolder.replayLocationMsgView.findViewById(R.id.msg_sender);
					chatHolder.replayMsgDesLoc = (TextView) chatHolder.replayLocationMsgView.findViewById(R.id.msg_abstract);
					chatHolder.replayLocationMsgView.setOnClickListener(clickListener);
					chatHolder.replayLocationMsgView.setTag(pos);
				}
			}

			// Storing the holder as the tag lets a recycled view skip the findViewById calls
			// above.
			view.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) view.getTag();
		}

		// From here on the entry at this position is bound into whichever views the holder has for
		// its type.
		final ChatEntity chat = chatList.get(position);
		// Notice rows have no time separator, so the time logic runs only for the other three
		// types.
		if (type == NOTIFY_MSG || type == RECEIVE_REPLY_MSG) {

		} else {
			// 分割线
            long creatTime = chat.getChatTime();
			Log.i("IM time", creatTime+"");
			// A chat time of 0 means no time is known and the separator is hidden.
			if (creatTime == 0) {
				chatHolder.timeTextView.setVisibility(View.GONE);
			} else {
				if (position > 0) {
					long lastTime = chatList.get(position - 1).getChatTime();
					// The separator shows only when at least 180000 ms passed since the previous
					// entry; e.g. previous at 1000000 and this at 1150000 gives 150000 and stays
					// hidden, while this at 1200000 gives 200000 and shows the friendly date.
					if (creatTime - lastTime < 180000) {
						// 两条消息时间离得如果稍长，显示时间
						chatHolder.timeTextView.setVisibility(View.GONE);
					} else {
						chatHolder.timeTextView.setText(getTime(creatTime) + "");
						chatHolder.timeTextView.setVisibility(View.VISIBLE);
					}
				} else {
					// The first row has no predecessor to compare with, so it shows its time
					// whenever one is known.
					chatHolder.timeTextView.setText(getTime(creatTime) + "");
					chatHolder.timeTextView.setVisibility(View.VISIBLE);
				}
			}

		}

		// Title, abstract and picture URL default to null and the time to 0 when the entry has no
		// PM data or option, so a recycled row is cleared rather than left showing the previous
		// entry.
		if (type == PM_MSG) {
			String ti = null;
			String ab = null;
			String pl = null;
			PMMain pmMain = chat.getPmMain();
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
			// A null picture URL lets the image loader show the empty-URI image from
			// paImageOptions, which is the broken-picture drawable.
			imageLoader.displayImage(pl, chatHolder.paImage, paImageOptions);
			chatHolder.paNotifyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else if (type == NOTIFY_MSG) {
			chatHolder.contentTextView.setText(chat.getText());
		} else if (type == RECEIVE_REPLY_MSG) {
			chatHolder.contentTextView.setText(chat.getText());
		} else {
			// Reset of every content, progress and reply view, so a recycled row starts blank
			// before the switch below shows the block for this message kind.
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

			Log.w("imType", imType + "" + "|||");
			// A non-empty chat label is shown above the message; otherwise the label is hidden and
			// its text cleared so a recycled row does not keep the old label.
			if (!TextUtils.isEmpty(chat.getChatLabel())) {
				chatHolder.chatLabel.setVisibility(View.VISIBLE);
				chatHolder.chatLabel.setText(chat.getChatLabel());
			} else {
				chatHolder.chatLabel.setVisibility(View.GONE);
				chatHolder.chatLabel.setText("");
			}

			if (type == COME_MSG) {
				// 显示用户信息
				if (imType == 0) {
					// 去空异常
					if (chatHolder.userName != null) {
						// The name line exists only in mode 1, so here it is usually null.
						chatHolder.userName.setVisibility(View.GONE);
					}
					// 设置用户头像
					if (friendId != null && friendIconPath != null) {
						// In mode 0 the friend's icon is fetched asynchronously into this row's
						// avatar; tapping it opens the contact detail screen.
						LDAPControler.getInstance().asyncGetUserIcon(friendId, friendIconPath, chatHolder.userImageView);
						chatHolder.userImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The detail screen is opened only while the login check passes;
								// otherwise the tap does nothing.
								if (LoginControler.checkIsElggLogin()) {
									Intent intent = new Intent(context, ScreenContactDetail.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									String loginUid = MyApp.userInfo.getUid();
									Contacts friendUser;
									// The organization tree is searched when it is loaded,
									// otherwise the database row for the friend under the
									// logged-in uid is used.
									if (MyApp.root_org != null) {
										friendUser = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, friendId);
									} else {
										friendUser = DatabaseControler.getInstance().getContactsInfo(friendId, loginUid);
									}
									// When neither source knows the friend, the contact given to
									// the constructor is sent instead, so the detail screen always
									// receives a contact.
									if (friendUser == null) {
										intent.putExtra("contacts", contacts);
									} else {
										intent.putExtra("contacts", friendUser);
									}
									context.startActivity(intent);
								}
							}
						});
					} else {
						// Without friend id or icon path the default icon is shown and no click
						// handler is set here, so a recycled row may keep one from an earlier
						// bind.
						chatHolder.userImageView.setImageResource(MyApp.defaultIconResId);
					}
				} else if (imType == 2) {
					// 去空异常
					if (chatHolder.userName != null) {
						chatHolder.userName.setVisibility(View.GONE);
					}
					// 设置用户头像
					if (friendId != null && friendIconPath != null) {
						// Mode 2 loads the friend's icon directly through the image loader with
						// user-icon options, and attaches no click handler.
						ImageLoader.getInstance().displayImage(friendIconPath, chatHolder.userImageView, setImageOptions(true));
					} else {
						chatHolder.userImageView.setImageResource(MyApp.defaultIconResId);
					}
				} else {
					// Group mode: sender name and icon URL are read from the entity first.
					String tempSenderName = chat.getMemberTempSenderName();
					String senderUrl = chat.getSenderUrl();
					// When either is missing the sender is looked up in the organization data and
					// both values are written back onto the entity, so later binds of the same
					// entry skip the lookup.
					if (TextUtils.isEmpty(tempSenderName) || TextUtils.isEmpty(senderUrl)) {
						Contacts memberInfo = GlobalOrganizationManager.searchContactsByUid(chat.getSender());
						if (memberInfo != null) {
							tempSenderName = memberInfo.getName();
							senderUrl = memberInfo.getIconPath();
							chat.setMemberTempSenderName(tempSenderName);
							chat.setSenderUrl(senderUrl);
						}
					}
					// 显示群消息头像逻辑
					Log.w("SenderUrl", chat.getSenderUrl() + "" + "|||");
					// The avatar uses the entity's icon URL, which the lookup above may just have
					// filled in.
					LDAPControler.getInstance().asyncGetUserIcon(chat.getSender(), chat.getSenderUrl(), chatHolder.userImageView);
					chatHolder.userImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (LoginControler.checkIsElggLogin()) {
								Intent intent = new Intent(context, ScreenContactDetail.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								String loginUid = MyApp.userInfo.getUid();
								Contacts friendUser;
								if (MyApp.root_org != null) {
									// Same lookup order as in mode 0, but keyed by the message's
									// sender, and the contact is passed under
									// FragmentContactDetail.CONTACT.
									friendUser = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, chat.getSender());
								} else {
									friendUser = DatabaseControler.getInstance().getContactsInfo(chat.getSender(), loginUid);
								}
								if (friendUser == null) {
									intent.putExtra(FragmentContactDetail.CONTACT, contacts);
								} else {
									intent.putExtra(FragmentContactDetail.CONTACT, friendUser);
								}
								context.startActivity(intent);
							}
						}
					});
					// 去空异常
					if (chatHolder.userName != null) {
						// 设置用户姓名
						chatHolder.userName.setVisibility(View.VISIBLE);
						// Tagging the name view with the entity being bound lets the asynchronous
						// lookup below tell whether the view still belongs to this message.
						chatHolder.userName.setTag(chat);
						if (!TextUtils.isEmpty(tempSenderName)) {
							chatHolder.userName.setText(tempSenderName);
						} else {
							// Name order: the cached temporary name, then the entity's sender
							// name, and only when both are empty a remote lookup.
							String senderName = chat.getSenderName();
							if (!TextUtils.isEmpty(senderName)) {
								chatHolder.userName.setText(senderName);
							} else {
								// The text is cleared before the lookup starts so a recycled row
								// does not show the previous sender's name meanwhile.
								chatHolder.userName.setText("");
								final TextView userNameView = chatHolder.userName;
								// On success the name is saved on the entity and set on the view
								// captured at bind time while that view still shows this message.
								// A failure leaves the name empty.
								LDAPControler.getInstance().asyncGetInvisibleUserInfoAndSave(chat.getSender(), new LDAPControler.Callback() {
									@Override
									public void onSuccess(final Object object) {
										if (object != null) {
											Contacts resultContacts = (Contacts) object;
											if (chat != null) {
												chat.setSenderName(resultContacts.getName());
											}
											// The identity check against the tag is what keeps a
											// late result from landing on a row that has since
											// been rebound to another message.
											if (userNameView != null && userNameView.getTag() == chat) {
												userNameView.setText(resultContacts.getName());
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
				// 自己头像设置
				String uid = null;
				String iconPath = null;
				// Own avatar needs the logged-in user; without user info or uid both values stay
				// null and are still passed to the icon loader.
				if (MyApp.userInfo != null && MyApp.userInfo.getUid() != null) {
					uid = MyApp.userInfo.getUid();
					Contacts user = MyApp.userInfo.getUser();
					if (user != null) {
						iconPath = user.getIconPath();
					}
				}
				LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath, chatHolder.userImageView);
				chatHolder.userImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping one's own avatar looks up the logged-in user as both the contact
						// and the owner uid and opens the detail screen with that result.
						if (LoginControler.checkIsElggLogin()) {
							Intent intent = new Intent(context, ScreenContactDetail.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							String uid = MyApp.userInfo.getUid();
							Contacts friendUser;
							if (MyApp.root_org != null) {
								friendUser = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, uid);
							} else {
								friendUser = DatabaseControler.getInstance().getContactsInfo(uid, uid);
							}
							intent.putExtra(FragmentContactDetail.CONTACT, friendUser);
							context.startActivity(intent);
						}
					}
				});

				// Send state of outgoing messages: state 1 shows the warning marker, and the
				// entity is also converted with ChatEnitityToIM.
				if (chat.getSendtype() == 1) {// 发送失败
					chatHolder.warning_img.setVisibility(View.VISIBLE);
					ChatEntity.ChatEnitityToIM(chat);
				} else if (chat.getSendtype() == 2) {
					// State 2 shows the sending spinner except for content types 3, 4 and 5, which
					// are the file kinds handled by the file block.
					if (chat.getContentType() != 3 && chat.getContentType() != 4 && chat.getContentType() != 5) {
						chatHolder.sending_bar.setVisibility(View.VISIBLE);
					}
				}
			}

			// Chooses the content block by content type: 0 text, 1 image, 2 voice, 3 to 5 file, 9
			// location; any other type leaves every block hidden from the reset above.
			switch (chat.getContentType()) {
			case 0:
				chatHolder.text_msg_layout.setVisibility(View.VISIBLE);
				chatHolder.img_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.GONE);
				chatHolder.fileLayout.setVisibility(View.GONE);
				chatHolder.location_msg_layout.setVisibility(View.GONE);
				chatHolder.contentTextView.setVisibility(View.VISIBLE);
				// Text is rendered with emotion spans; a null text leaves the view without new
				// text, so a recycled row keeps its old content.
				if (chat.getText() != null) {
					textAutoLink.addEmotionSpanForTextView(context, chat.getText().toString(), chatHolder.contentTextView);
				}
				showReplayMsg(chat.getContentType(), chatHolder, chat);
				break;
			case 1:
				// Image source order: a local file that still exists, then the thumbnail URL, then
				// the broken-picture drawable; without a local path it is thumbnail, then full
				// image URL, then the drawable.
				String localUrl = chat.getLocalPath();
				String imageUrl = chat.getImageUrl();
				String thumUrl = chat.getThumUrl();
				Log.d(TAG, "imageUrl is : " + imageUrl);
				Log.d(TAG, "chat.getThumUrl() is : " + chat.getThumUrl());
				// The 100 dp bound is converted to pixels for this device and passed to every
				// image load of this row.
				int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
				if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
					File file = new File(localUrl);
					if (file.exists()) {
						// The local path is turned into a file URI for the image loader.
						imageLoader.displayImageLoad(imagemax, "file:///" + localUrl, chatHolder.contentImageView, imageOptions);
					} else {
						if (!TextUtils.isEmpty(thumUrl)) {
							imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.contentImageView, imageOptions);
						} else {
							chatHolder.contentImageView.setImageResource(R.drawable.broken_picture);
						}
					}
				} else {
					if (!TextUtils.isEmpty(thumUrl)) {
						imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.contentImageView, imageOptions);
					} else if (!TextUtils.isEmpty(imageUrl)) {
						imageLoader.displayImageLoad(imagemax, imageUrl, chatHolder.contentImageView, imageOptions);
					} else {
						chatHolder.contentImageView.setImageResource(R.drawable.broken_picture);
					}
				}
				chatHolder.text_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.GONE);
				chatHolder.fileLayout.setVisibility(View.GONE);
				chatHolder.location_msg_layout.setVisibility(View.GONE);
				chatHolder.img_msg_layout.setVisibility(View.VISIBLE);
				chatHolder.contentImageView.setVisibility(View.VISIBLE);
				showReplayMsg(chat.getContentType(), chatHolder, chat);
				// Tapping the image opens the browser on all image entries of the list, positioned
				// by this entry's id.
				chatHolder.contentImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String imageUrl = chat.getLocalPath();
						if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
							chat.getImageUrl();
						}
						// imageBrower is given the whole backing list and this entry's id; the
						// local path read above does not affect what it opens.
						imageBrower(chat.getId(),  chatList);
					}
				});
				break;
			case 2:
				// Duration text for the voice bubble; its numeric part also sets the bubble width
				// further down.
				String download_time = CommonFunction.getAudioLen(chat.getAudioLen());
				chatHolder.download_time.setText(download_time);
				chatHolder.download_time.setVisibility(View.VISIBLE);

				// The unplayed marker shows until the entry is flagged as played.
				if (chat.isPlay()) {
					chatHolder.voice_sign.setVisibility(View.GONE);
				} else {
					chatHolder.voice_sign.setVisibility(View.VISIBLE);
				}
				// The download bar shows while the entry is marked as downloading, whether the
				// entry has a local path or only a remote audio URL; with neither, the bar stays
				// hidden from the reset.
				String audio = chat.getLocalPath();
				if (audio != null && !audio.equals("")) {
					if (chat.isDownload()) {
						chatHolder.bar.setVisibility(View.VISIBLE);
					} else {
						chatHolder.bar.setVisibility(View.GONE);
					}
				} else {
					String audio1 = chat.getAudio();
					if (audio1 != null && !audio1.equals("")) {
						if (chat.isDownload()) {
							chatHolder.bar.setVisibility(View.VISIBLE);
						} else {
							chatHolder.bar.setVisibility(View.GONE);
						}
					}
				}
				long id = chat.getId();
				// A new listener per bind carries this row's position, so a recycled view always
				// plays the entry it shows now.
				OnItemButtonClickListener clickListener = new OnItemButtonClickListener();
				clickListener.setPosition(position);
				chatHolder.weibo_voice.setOnClickListener(clickListener);
				// 设置播放动画
				if (MyApp.current_voice_play != null && MyApp.current_voice_play.isEqualsForIM(id)) {
					if (chat.isDownload()) {
						chatHolder.weibo_voice_play.showCover();
					} else {
						chatHolder.weibo_voice_play.showAnimation();
					}
				} else {
					chatHolder.weibo_voice_play.showCover();
				}

				// Parses the duration text without its last character, so getAudioLen must return
				// digits followed by exactly one trailing character, else parseInt throws
				// NumberFormatException.
				changeVoiceBG(Integer.parseInt(download_time.substring(0, download_time.length() - 1)), chatHolder);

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
				// Type 3 always gets the video icon; types 4 and 5 get an icon chosen from the
				// file name suffix.
				if (chat.getContentType() == 3) {// 视频消息
					chatHolder.fileIcon.setImageResource(R.drawable.im_vedio);
				} else {
					// Everything from the last dot on is the suffix, e.g. report.final.xlsx gives
					// .xlsx and the Excel icon; a name with no dot leaves the icon unchanged.
					if (chat.getContentName() != null && chat.getContentName().contains(".")) {// 分离后缀名。判断文件类型
						String suffix = chat.getContentName().substring(chat.getContentName().lastIndexOf("."), chat.getContentName().length());
						if (FileUtils.cheakIsWordFile(suffix)) {
							chatHolder.fileIcon.setImageResource(R.drawable.word);
						} else if (FileUtils.cheakIsExcelFile(suffix)) {
							chatHolder.fileIcon.setImageResource(R.drawable.excel);
						} else if (FileUtils.cheakIsPowerPointFile(suffix)) {
							chatHolder.fileIcon.setImageResource(R.drawable.powerpoint);
						} else if (FileUtils.cheakIsImageFile(suffix)) {
							chatHolder.fileIcon.setImageResource(R.drawable.picture);
						} else if (FileUtils.cheakIsAudioFile(suffix)) {
							chatHolder.fileIcon.setImageResource(R.drawable.music);
						} else if (FileUtils.cheakIsVedioFile(suffix)) {
							chatHolder.fileIcon.setImageResource(R.drawable.im_vedio);
						} else {
							chatHolder.fileIcon.setImageResource(R.drawable.normalfile);
						}
					}
				}
				chatHolder.fileLayout.setVisibility(View.VISIBLE);
				String chatFileName;
				String subStringOfFileName = null;
				String suffixstr = "";
				String chatFilenamestr = null;
				long fileNameLength = 0;
				long suffixstrlength = 0;
				// File name shortening: the suffix is split off at the last dot when that dot is
				// not the first character, and its length is measured with
				// CommonFunction.calculateLength, like the full name.
				if (chat.getContentName() != null) {
					String getFileName = chat.getContentName();
					fileNameLength = CommonFunction.calculateLength(getFileName);
					if (getFileName.lastIndexOf(".") > 0) {
						suffixstr = getFileName.substring(getFileName.lastIndexOf("."), getFileName.length());
					}
					suffixstrlength = CommonFunction.calculateLength(suffixstr);
					if (suffixstrlength > 0) {
						subStringOfFileName = getFileName.substring(0, getFileName.lastIndexOf("."));
					} else {
						subStringOfFileName = getFileName;
					}

					// Long names keep a head, three dots, the last two characters before the
					// suffix and the suffix; e.g. with 35 for the name and 4 for .pdf,
					// abcdefghijklmnopqrstuvwxyz12345.pdf becomes abcdefghijklmnopq...45.pdf, the
					// head being 21 - 4 = 17 characters.
					if (fileNameLength > 28) {// 文件名过长时截断显示
						if (subStringOfFileName.length() >= 21 - (int) suffixstrlength) {
							chatFilenamestr = subStringOfFileName.substring(0, 21 - (int) suffixstrlength);// 只显示21个
							long chatFileNewSubLength = CommonFunction.calculateLength(chatFilenamestr);
							// 长度补丁
							if (chatFileNewSubLength > 28) {
								chatFilenamestr = subStringOfFileName.substring(0, 14 - (int) suffixstrlength);
							}
							if (suffixstrlength > 0) {
								chatFileName = chatFilenamestr + "..." + subStringOfFileName.substring(getFileName.lastIndexOf(".") - 2, getFileName.lastIndexOf(".")) + suffixstr;
							} else {
								// Without a suffix the last two characters of the whole name are
								// kept after the dots.
								chatFileName = chatFilenamestr + "..." + subStringOfFileName.substring(getFileName.length() - 2, getFileName.length());
							}
						} else {
							// A base name shorter than 21 minus the suffix length is shown whole
							// even when the measured length is over 28.
							chatFileName = getFileName;
						}
					} else {
						chatFileName = getFileName;
					}
					if (chatFileName != null) {
						chatHolder.fileName.setText(chatFileName);
					}
				}
				// Size in bytes is cast to int and formatted into a GB, MB or KB string.
				String size = CommonFunction.ByteConversionGBMBKB((int) chat.getContentSize());
				chatHolder.fileSize.setText(size);
				// Progress, cancel, transfer button and status are hidden and all file click and
				// long-click handlers removed, so a recycled row keeps none of them.
				chatHolder.fileProgressBar.setVisibility(View.GONE);
				chatHolder.fileCancelButton.setVisibility(View.GONE);
				chatHolder.fileTransButton.setVisibility(View.GONE);
				chatHolder.fileTranStatus.setVisibility(View.GONE);
				chatHolder.fileIcon.setOnClickListener(null);
				chatHolder.fileLayout.setOnClickListener(null);
				chatHolder.fileIcon.setOnLongClickListener(null);
				chatHolder.fileLayout.setOnLongClickListener(null);
				chatHolder.text_msg_layout.setVisibility(View.GONE);
				chatHolder.img_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.GONE);
				chatHolder.fileLayout.setVisibility(View.VISIBLE);
				chatHolder.location_msg_layout.setVisibility(View.GONE);
				showReplayMsg(chat.getContentType(), chatHolder, chat);
				break;
			case 9:
				chatHolder.location_msg_layout.setVisibility(View.VISIBLE);
				// Location rows need location info on the entity; its title is the only text
				// shown.
				chatHolder.locTitle.setText(chat.getChatLocInfo().getLocationTitle());
				showReplayMsg(chat.getContentType(), chatHolder, chat);
				chatHolder.text_msg_layout.setVisibility(View.GONE);
				chatHolder.img_msg_layout.setVisibility(View.GONE);
				chatHolder.voice_msg_layout.setVisibility(View.GONE);
				chatHolder.fileLayout.setVisibility(View.GONE);
				chatHolder.location_msg_layout.setVisibility(View.VISIBLE);

				break;
			}
		}

		return view;
	}
	
	/**
	 * 收集列表中的图片消息，返回当前图片在其中的位置
	 */
	private int getImageEntityChats(long id, List<ChatEntity> chatList, ArrayList<MediaEntity> medias) {
		int imgPosition = 0;
		for (ChatEntity chat : chatList) {
			if (chat.getContentType() == 1) {
				boolean isZoom = false;
				String oriUrl = chat.getOriUrl();
				if (oriUrl != null && !TextUtils.isEmpty(oriUrl)) {
					isZoom = true;
				}
				String localPath = null;
				// Only outgoing images pass their local path; incoming ones rely on the image and
				// original URLs.
				if (!chat.isComeMsg()) {
					localPath = chat.getLocalPath();
				}
				// Zooming is enabled only for entries with a non-empty original URL.
				medias.add(new MediaEntity(0, null, localPath, chat.getImageUrl(), chat.getOriUrl(), isZoom, chat.getChatTime()));
				
				if (id == chat.getId() && medias.size() > 0) {
					imgPosition = medias.size() - 1;
				}
			}
		}
		// The list is trimmed before it is put into the intent.
		if (medias.size() > 0) {
			medias.trimToSize();
		}
		return imgPosition;
	}

	/**
	 * 点击图片浏览
	 * 
	 * @param id
	 * @param chatList
	 */
	private void imageBrower(long id, List<ChatEntity> chatList) {
		// 打开图片浏览器
		ArrayList<MediaEntity> medias = new ArrayList<MediaEntity>();
		int position = getImageEntityChats(id, chatList, medias);
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putParcelableArrayListExtra("image_urls", medias);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Widens the voice bubble with the duration in steps; the base is 0.282 of the screen width,
	 * e.g. 1080 px gives 304, 2 seconds or less stays 304, 3 gives 314, 9 gives 374, 10 to 19
	 * gives 384 and 50 or more gives 424.
	 */
	private void changeVoiceBG(int voiceLength, ChatHolder chatHolder) {
		int init_width = (int) (0.282 * screenWidth);
		if (voiceLength <= 2) {

			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 3) {

			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 10, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 4) {

			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 20, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 5) {

			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 30, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 6) {

			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 40, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 7) {
			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 50, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 8) {
			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 60, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength == 9) {
			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 70, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 10 && voiceLength < 20) {
			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 80, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 20 && voiceLength < 30) {
			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 90, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 30 && voiceLength < 40) {
			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 100, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 40 && voiceLength < 50) {
			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 110, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else if (voiceLength >= 50) {
			chatHolder.weibo_voice.setLayoutParams(new RelativeLayout.LayoutParams(init_width + 120, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Starts a download of a voice file for the entry at position and plays it on completion if it
	 * is still the requested voice; audio is the remote URL and fileName the name saved under
	 * downloadPath.
	 */
	private void downLoadAudioFile(final String audio, String fileName, final int position, final long id) {
		// An entry already marked as downloading is ignored, so repeated taps do not start a
		// second download.
		if (chatList.get(position).isDownload()) {

		} else {
			// Requires a non-empty URL and a positive id; otherwise nothing happens.
			if (audio != null && !audio.equals("") && id > 0) {
				// The voice is made current before the download, which is how completion later
				// knows whether the user still wants it.
				MyApp.current_voice_play = new CurrentPlayVoice(1, audio, id);
				chatList.get(position).setDownload(true);
				chatList.get(position).setProgress(0);
				// Marking the entry and re-binding shows the download bar right away.
				notifyDataSetChanged();
				DownloadManager dwnloadManager = new DownloadManager(audio, fileName, downloadPath, new DownloadManager.DownloadCallback() {
					@Override
					public void upDateUI(int downloadCase, int progress) {
						// Callbacks are dropped when the list is gone or shorter than the captured
						// position.
						if (chatList != null && chatList.size() > position) {
							// Case 1 reports progress; it goes to the captured position when that
							// entry still has this URL, otherwise to every entry with the same URL
							// found by scanning the list.
							if (downloadCase == 1) {
								Log.i("progressBar*****", progress + "");
								if (chatList.get(position).getAudio() != null && chatList.get(position).getAudio().equals(audio)) {
									chatList.get(position).setProgress(progress);
									notifyDataSetChanged();
								} else {
									for (int i = 0; i < chatList.size(); i++) {
										if (audio != "") {
											if (audio.equals(chatList.get(i).getAudio())) {
												chatList.get(i).setProgress(progress);
												notifyDataSetChanged();
											}
										}
									}
								}
							} else if (downloadCase == 2) {
								// Case 2 means the download finished: progress goes to 100 and the
								// downloading flag is cleared, with the same position-then-scan
								// matching; realposition follows the last matching entry found by
								// the scan.
								String audiolen = "";
								int realposition = position;
								if (chatList.get(position).getAudio() != null && chatList.get(position).getAudio().equals(audio)) {
									chatList.get(position).setProgress(100);
									chatList.get(position).setDownload(false);
									audiolen = chatList.get(position).getAudioLen() + "";
								} else {
									for (int i = 0; i < chatList.size(); i++) {
										if (!"".equals(audio)) {
											if (audio.equals(chatList.get(i).getAudio())) {
												chatList.get(i).setProgress(100);
												chatList.get(i).setDownload(false);
												realposition = i;
												audiolen = chatList.get(i).getAudioLen() + "";

											}
										}
									}
								}
								// Plays only if no other voice was made current while the file was
								// loading; the entry is then marked played and the current voice
								// pointed at the local file.
								if (MyApp.current_voice_play != null && MyApp.current_voice_play.isEqualsForIM(id)) {

									databaseControler.updateAudioIsPlay(chatList.get(realposition).getId(), 1);
									// The local name is derived from the URL the same way as in
									// the click handler, so the next tap finds the cached file and
									// plays it without downloading.
									String fileName = FileUtils.createNameByUrl(audio);
									String fileUrl = downloadPath + fileName;
									MyApp.current_voice_play.setUrl(fileUrl);
									startRadioService(fileUrl, audiolen, id);
								}
								notifyDataSetChanged();

							} else if (downloadCase == 3) {
								// Case 3 means the download failed: progress and the downloading
								// flag are reset for the matching entries.
								if (chatList.get(position).getAudio() != null && chatList.get(position).getAudio().equals(audio)) {
									chatList.get(position).setProgress(0);
									chatList.get(position).setDownload(false);
								} else {
									for (int i = 0; i < chatList.size(); i++) {
										if (audio != "") {
											if (audio.equals(chatList.get(i).getAudio())) {
												chatList.get(i).setProgress(0);
												chatList.get(i).setDownload(false);
											}
										}
									}
								}
								// The current voice is cleared only if it is still this one, so a
								// voice chosen meanwhile keeps playing.
								if (MyApp.current_voice_play != null && MyApp.current_voice_play.isEqualsForIM(id)) {
									MyApp.current_voice_play = null;

								}
								notifyDataSetChanged();
								// The user is told that playing the voice failed.
								Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
							}
						}
					}

				});
				// The callbacks above all read and write chatList and call notifyDataSetChanged.
				dwnloadManager.executeDownload();
			}
		}
	}

	/**
	 * Tap handler for a voice bubble: it plays the entry's local file if present, else a cached
	 * download under downloadPath, else starts a download.
	 */
	private class OnItemButtonClickListener implements View.OnClickListener {
		private int position = 0;

		@Override
		public void onClick(View v) {
			// The position set at bind time selects the entry, so the handler follows the row's
			// current content.
			int position = getPosition();
			ChatEntity chat = chatList.get(position);
			if (chat != null) {
				String audiolen = chat.getAudioLen() + "";
				String audio = chat.getLocalPath();
				long id = chat.getId();
				// An existing local path is tried first, and a check result of 0 leads straight to
				// playback and return.
				if (audio != null && !audio.equals("")) {
					int check = FileUtils.checkSDcardAndFile(audio);
					if (check == 0) {
						playVoice(v, audio, audiolen, id);
						// Both flags lead to the same database update marking the audio as played.
						if (!chat.isPlay()) {
							databaseControler.updateAudioIsPlay(chat.getId(), 1);
						}
						if (!chat.isRead()) {
							databaseControler.updateAudioIsPlay(chat.getId(), 1);
						}
						return;
					}
				}

				// Falls back to the remote URL: a copy under downloadPath named from the URL is
				// played if the check gives 0, otherwise it is downloaded.
				String audio1 = chat.getAudio();
				if (audio1 != null && !audio1.equals("")) {

					String fileName = FileUtils.createNameByUrl(audio1);// 重新设置名字
					String fileUrl = downloadPath + fileName;
					int check = FileUtils.checkSDcardAndFile(fileUrl);
					if (check == 0) {
						playVoice(v, fileUrl, audiolen, id);
						if (!chat.isPlay()) {
							databaseControler.updateAudioIsPlay(chat.getId(), 1);
						}
						if (!chat.isRead()) {
							databaseControler.updateAudioIsPlay(chat.getId(), 1);
						}
					} else {
						// The download plays the file itself on completion, so no playback starts
						// here.
						downLoadAudioFile(audio1, fileName, position, id);

					}
				}

			}

		}

		public void setPosition(int aPosition) {
			this.position = aPosition;
		}

		public int getPosition() {
			return position;
		}
	}

	/**
	 * Interprets the value as epoch milliseconds and formats it with
	 * DateTimeUtils.getFriendlyDateString.
	 */
	private String getTime(long millisecond) {
		Date date = new Date(millisecond);
		return DateTimeUtils.getFriendlyDateString(date);
	}

	/**
	 * Tapping the playing voice stops it, and tapping any other voice switches to it; with nothing
	 * current playback simply starts.
	 */
	private void playVoice(View v, String url, String audiolen, long id) {
		if (MyApp.current_voice_play == null) {
			MyApp.current_voice_play = new CurrentPlayVoice(1, url, id);
			startRadioService(url, audiolen, id);
		} else {
			// A stop needs the same id and media type 2, which startRadioService sets; a voice of
			// another media type with a matching id is restarted instead.
			if (MyApp.current_voice_play != null && MyApp.current_voice_play.isEqualsForIM(id) && MyApp.mediaType == 2) {
				MyApp.current_voice_play = null;
				stopRadioService();
			} else {
				MyApp.current_voice_play = new CurrentPlayVoice(1, url, id);
				// Re-binding after the switch lets the previous row drop its animation and the new
				// one start it.
				notifyDataSetChanged();
				startRadioService(url, audiolen, id);
			}
		}
	}

	/**
	 * Sets the shared media type to 2 and starts RadioService with message code 1, the file URL,
	 * the length text and a CurrentPlayVoice for this id in a bundle.
	 */
	private void startRadioService(String url, String audiolen, long id) {
		MyApp.mediaType = 2;
		Intent intent = new Intent();
		intent.setClass(context, RadioService.class);
		intent.putExtra("MSG", 1);
		intent.putExtra("voice_url", url);
		intent.putExtra("audiolen", audiolen);
		Bundle bundle = new Bundle();
		CurrentPlayVoice playVoice = new CurrentPlayVoice(1, url, id);
		bundle.putSerializable("play_voice", playVoice);
		intent.putExtra("bundle", bundle);
		context.startService(intent);
	}

	/**
	 * The shared audio player is stopped directly before the service is stopped.
	 */
	private void stopRadioService() {
		AudioPlayer.getInstance().stop();
		Intent intent = new Intent();
		intent.setClass(context, RadioService.class);
		context.stopService(intent);
	}

	/**
	 * Builds display options: user icons use the default avatar for loading, empty and failed
	 * images and cache only in memory; message images use the broken-picture drawable, exact
	 * scaling and memory and disc caching.
	 */
	private DisplayImageOptions setImageOptions(Boolean isUserIcon) {
		DisplayImageOptions mDisplayImageOptions = null;
		if (isUserIcon) {
			int defaultImageId = MyApp.defaultIconResId;
			mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(defaultImageId) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(defaultImageId) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(defaultImageId) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.build();
		} else {
			int defaultImageId = R.drawable.broken_picture;
			mDisplayImageOptions = new DisplayImageOptions.Builder().showStubImage(defaultImageId) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(defaultImageId) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(defaultImageId) // 设置图片加载或解码过程中发生错误显示的图片
					.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
					.build();
		}
		return mDisplayImageOptions;

	}

	/**
	 * Options for the picture in content-type-7 rows: the broken-picture drawable for loading,
	 * empty and failed states, memory caching only.
	 */
	private DisplayImageOptions setPaImageOptions() {
		int defaultImageId = R.drawable.broken_picture;
		return new DisplayImageOptions.Builder().showStubImage(defaultImageId) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(defaultImageId) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(defaultImageId) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.build();

	}

	/**
	 * Shared listener set on each quoted-message container when a row is inflated; its switch
	 * branches on the clicked view's id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			default:
				break;
			}
		}
	};

	/**
	 * Fills the quoted-message preview for an entry that carries a reply IM; the outer message
	 * type picks which of the five containers is used and the quoted message's own type picks its
	 * icon and text.
	 */
	private void showReplayMsg(int meaageType, ChatHolder chatHolder, ChatEntity chat) {
		if (chat != null && chat.getReplayIM() != null) {
			IM theIM = chat.getReplayIM();
			if (theIM != null) {
				// The quoted IM is converted to a chat entity relative to the logged-in uid, so
				// MyApp.userInfo must be set.
				ChatEntity CE = ChatEntity.IMToChatEnitity(theIM, MyApp.userInfo.getUid());
				String tempSenderName = CE.getMemberTempSenderName();
				// Missing sender names are looked up in the organization data; when that also
				// fails the sender line stays empty.
				if (TextUtils.isEmpty(tempSenderName)) {
					Contacts memberInfo = GlobalOrganizationManager.searchContactsByUid(CE.getSender());
					if (memberInfo != null) {
						tempSenderName = memberInfo.getName();
					}
				}
				// Outer type 0 uses the text container, 1 the image, 2 the voice, 3 to 5 the file
				// and 9 the location container; other types show no preview.
				switch (meaageType) {
				case 0:
					switch (CE.getContentType()) {
					case 0:
						chatHolder.replayMsgIconText.setVisibility(View.GONE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						// A quoted text has its text read with toString, so it must not be null.
						chatHolder.replayMsgDesText.setText(CE.getText().toString());
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					// A quoted image gets a thumbnail chosen in the same order as image rows, with
					// the generic image label as text.
					case 1:
						String localUrl = CE.getLocalPath();
						String imageUrl = CE.getImageUrl();
						String thumUrl = CE.getThumUrl();
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, "file:///" + localUrl, chatHolder.replayMsgIconText, imageOptions);
							} else {
								if (!TextUtils.isEmpty(thumUrl)) {
									imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconText, imageOptions);
								} else {
									chatHolder.replayMsgIconText.setImageResource(R.drawable.broken_picture);
								}
							}
						} else {
							if (!TextUtils.isEmpty(thumUrl)) {
								imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconText, imageOptions);
							} else if (!TextUtils.isEmpty(imageUrl)) {
								imageLoader.displayImageLoad(imagemax, imageUrl, chatHolder.replayMsgIconText, imageOptions);
							} else {
								chatHolder.replayMsgIconText.setImageResource(R.drawable.broken_picture);
							}
						}
						chatHolder.replayMsgIconText.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						chatHolder.replayMsgDesText.setText(R.string.img_message);
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					case 2:
						chatHolder.replayMsgIconText.setVisibility(View.GONE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						chatHolder.replayMsgDesText.setText(R.string.voice_message);
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					case 3:
					case 4:
					case 5:
						chatHolder.replayMsgIconText.setVisibility(View.GONE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						chatHolder.replayMsgDesText.setText(CE.getContentName());
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					// A quoted location shows the positioning icon and the location label.
					case 9:
						chatHolder.replayMsgIconText.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconText.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderText.setText(tempSenderName);
						chatHolder.replayMsgDesText.setText(R.string.loc_message);
						chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					// The text container is shown even when the quoted type matches no case, and
					// the other four are hidden.
					chatHolder.replayTextMsgView.setVisibility(View.VISIBLE);
					chatHolder.replayImgMsgView.setVisibility(View.GONE);
					chatHolder.replayVoiceMsgView.setVisibility(View.GONE);
					chatHolder.replayFileMsgView.setVisibility(View.GONE);
					chatHolder.replayLocationMsgView.setVisibility(View.GONE);
					break;
				case 1:
					switch (CE.getContentType()) {
					case 0:
						chatHolder.replayMsgIconImg.setVisibility(View.GONE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(CE.getText().toString());
						break;
					case 1:
						String localUrl = CE.getLocalPath();
						String imageUrl = CE.getImageUrl();
						String thumUrl = CE.getThumUrl();
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, "file:///" + localUrl, chatHolder.replayMsgIconImg, imageOptions);
							} else {
								if (!TextUtils.isEmpty(thumUrl)) {
									imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconImg, imageOptions);
								} else {
									chatHolder.replayMsgIconImg.setImageResource(R.drawable.broken_picture);
								}
							}
						} else {
							if (!TextUtils.isEmpty(thumUrl)) {
								imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconImg, imageOptions);
							} else if (!TextUtils.isEmpty(imageUrl)) {
								imageLoader.displayImageLoad(imagemax, imageUrl, chatHolder.replayMsgIconImg, imageOptions);
							} else {
								chatHolder.replayMsgIconImg.setImageResource(R.drawable.broken_picture);
							}
						}
						chatHolder.replayMsgIconImg.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(R.string.img_message);
						break;
					case 2:
						chatHolder.replayMsgIconImg.setVisibility(View.GONE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(R.string.voice_message);
						break;
					case 3:
					case 4:
					case 5:
						chatHolder.replayMsgIconImg.setVisibility(View.GONE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(CE.getContentName());
						break;
					case 9:
						chatHolder.replayMsgIconImg.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconImg.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderImg.setText(tempSenderName);
						chatHolder.replayMsgDesImg.setText(R.string.loc_message);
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
				// The voice container is shown before it is filled, unlike the other outer types,
				// which switch visibility after filling.
				case 2:
					chatHolder.replayTextMsgView.setVisibility(View.GONE);
					chatHolder.replayVoiceMsgView.setVisibility(View.VISIBLE);
					chatHolder.replayImgMsgView.setVisibility(View.GONE);
					chatHolder.replayFileMsgView.setVisibility(View.GONE);
					chatHolder.replayLocationMsgView.setVisibility(View.GONE);
					switch (CE.getContentType()) {
					case 0:
						chatHolder.replayMsgIconVoice.setVisibility(View.GONE);
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(CE.getText().toString());
						break;
					case 1:
						String localUrl = CE.getLocalPath();
						String imageUrl = CE.getImageUrl();
						String thumUrl = CE.getThumUrl();
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, "file:///" + localUrl, chatHolder.replayMsgIconVoice, imageOptions);
							} else {
								if (!TextUtils.isEmpty(thumUrl)) {
									imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconVoice, imageOptions);
								} else {
									chatHolder.replayMsgIconVoice.setImageResource(R.drawable.broken_picture);
								}
							}
						} else {
							if (!TextUtils.isEmpty(thumUrl)) {
								imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconVoice, imageOptions);
							} else if (!TextUtils.isEmpty(imageUrl)) {
								imageLoader.displayImageLoad(imagemax, imageUrl, chatHolder.replayMsgIconVoice, imageOptions);
							} else {
								chatHolder.replayMsgIconVoice.setImageResource(R.drawable.broken_picture);
							}
						}
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(R.string.img_message);
						chatHolder.replayMsgIconVoice.setVisibility(View.VISIBLE);
						break;
					case 2:
						chatHolder.replayMsgIconVoice.setVisibility(View.GONE);
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(R.string.voice_message);
						break;
					case 3:
					case 4:
					case 5:
						chatHolder.replayMsgIconVoice.setVisibility(View.GONE);
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(CE.getContentName());
						break;
					case 9:
						chatHolder.replayMsgIconVoice.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconVoice.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderVoice.setText(tempSenderName);
						chatHolder.replayMsgDesVoice.setText(R.string.loc_message);
						break;
					default:
						break;
					}
					break;
				// All three file kinds share the file container.
				case 3:
				case 4:
				case 5:
					switch (CE.getContentType()) {
					case 0:
						chatHolder.replayMsgIconFile.setVisibility(View.GONE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(CE.getText().toString());
						break;
					case 1:
						String localUrl = CE.getLocalPath();
						String imageUrl = CE.getImageUrl();
						String thumUrl = CE.getThumUrl();
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, "file:///" + localUrl, chatHolder.replayMsgIconFile, imageOptions);
							} else {
								if (!TextUtils.isEmpty(thumUrl)) {
									imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconFile, imageOptions);
								} else {
									chatHolder.replayMsgIconFile.setImageResource(R.drawable.broken_picture);
								}
							}
						} else {
							if (!TextUtils.isEmpty(thumUrl)) {
								imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconFile, imageOptions);
							} else if (!TextUtils.isEmpty(imageUrl)) {
								imageLoader.displayImageLoad(imagemax, imageUrl, chatHolder.replayMsgIconFile, imageOptions);
							} else {
								chatHolder.replayMsgIconFile.setImageResource(R.drawable.broken_picture);
							}
						}
						chatHolder.replayMsgIconFile.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(R.string.img_message);
						break;
					case 2:
						chatHolder.replayMsgIconFile.setVisibility(View.GONE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(R.string.voice_message);
						break;
					case 3:
					case 4:
					case 5:
						chatHolder.replayMsgIconFile.setVisibility(View.GONE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(CE.getContentName());
						break;
					case 9:
						chatHolder.replayMsgIconFile.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconFile.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderFile.setText(tempSenderName);
						chatHolder.replayMsgDesFile.setText(R.string.loc_message);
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
				// Location messages use the location container.
				case 9:
					switch (CE.getContentType()) {
					case 0:
						chatHolder.replayMsgIconLoc.setVisibility(View.GONE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(CE.getText().toString());
						break;
					case 1:
						String localUrl = CE.getLocalPath();
						String imageUrl = CE.getImageUrl();
						String thumUrl = CE.getThumUrl();
						Log.d(TAG, "imageUrl is : " + imageUrl);
						Log.d(TAG, "chat.getThumUrl() is : " + CE.getThumUrl());
						int imagemax = DisplayUtils.dip2px(context, IMAGE_MAX);
						if (localUrl != null && !TextUtils.isEmpty(localUrl)) {
							File file = new File(localUrl);
							if (file.exists()) {
								imageLoader.displayImageLoad(imagemax, "file:///" + localUrl, chatHolder.replayMsgIconLoc, imageOptions);
							} else {
								if (!TextUtils.isEmpty(thumUrl)) {
									imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconLoc, imageOptions);
								} else {
									chatHolder.replayMsgIconLoc.setImageResource(R.drawable.broken_picture);
								}
							}
						} else {
							if (!TextUtils.isEmpty(thumUrl)) {
								imageLoader.displayImageLoad(imagemax, thumUrl, chatHolder.replayMsgIconLoc, imageOptions);
							} else if (!TextUtils.isEmpty(imageUrl)) {
								imageLoader.displayImageLoad(imagemax, imageUrl, chatHolder.replayMsgIconLoc, imageOptions);
							} else {
								chatHolder.replayMsgIconLoc.setImageResource(R.drawable.broken_picture);
							}
						}
						chatHolder.replayMsgIconLoc.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(R.string.img_message);
						break;
					case 2:
						chatHolder.replayMsgIconLoc.setVisibility(View.GONE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(R.string.voice_message);
						break;
					case 3:
					case 4:
					case 5:
						chatHolder.replayMsgIconLoc.setVisibility(View.GONE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(CE.getContentName());
						break;
					case 9:
						chatHolder.replayMsgIconLoc.setImageResource(R.drawable.icon_positioning);
						chatHolder.replayMsgIconLoc.setVisibility(View.VISIBLE);
						chatHolder.replayMsgSenderLoc.setText(tempSenderName);
						chatHolder.replayMsgDesLoc.setText(R.string.loc_message);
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
				// Any other outer type leaves every container hidden, as getView reset them before
				// calling here.
				default:
					break;
				}
			}
		}

	}

	/**
	 * Returns the same list object the adapter binds from, so changes made through it affect what
	 * the rows show.
	 */
	public List<ChatEntity> getChatList() {
		return chatList;
	}

	/**
	 * Only stores the reference; the rows change after the next notifyDataSetChanged.
	 */
	public void setChatList(List<ChatEntity> chatList) {
		this.chatList = chatList;
	}

	/**
	 * Per-row cache of child views; fields that a layout lacks stay null, so which ones are set
	 * depends on the view type the row was inflated for.
	 */
	private class ChatHolder {
		// User message
		private TextView timeTextView;
		private TextView contentTextView;
		private ImageView contentImageView;
		private ImageView userImageView;
		private ImageView voice_sign;
		private ProgressBar bar;
		private TextView progress_text, download_time;
		private GifView weibo_voice_play;
		/**
		 * voice_msg_layout and weibo_voice come from the same view id, as do fileLayout and
		 * file_msg_layout, so each pair is one view.
		 */
		private LinearLayout weibo_voice, text_msg_layout, img_msg_layout, voice_msg_layout, fileLayout, location_msg_layout, file_msg_layout;

		// reply text msg
		private View replayTextMsgView;
		private ImageView replayMsgIconText;
		private RelativeLayout replayMsgLayoutText;
		private TextView replayMsgSenderText, replayMsgDesText;

		// reply image msg
		private View replayImgMsgView;
		private ImageView replayMsgIconImg;
		private RelativeLayout replayMsgLayoutImg;
		private TextView replayMsgSenderImg, replayMsgDesImg;

		// reply voice msg
		private View replayVoiceMsgView;
		private ImageView replayMsgIconVoice;
		private RelativeLayout replayMsgLayoutVoice;
		private TextView replayMsgSenderVoice, replayMsgDesVoice;

		// reply file msg
		private View replayFileMsgView;
		private ImageView replayMsgIconFile;
		private RelativeLayout replayMsgLayoutFile;
		private TextView replayMsgSenderFile, replayMsgDesFile;

		// reply location msg
		private View replayLocationMsgView;
		private ImageView replayMsgIconLoc;
		private RelativeLayout replayMsgLayoutLoc;
		private TextView replayMsgSenderLoc, replayMsgDesLoc;

		private TextView chatLabel;

		// Map
		private ImageView mapImg;// 定位使用
		private TextView locTitle;// 定位使用
		// sending warning
		private ProgressBar sending_bar;
		private LinearLayout warning_img;
		private TextView userName;
		// notify message
		private ImageView paImage;
		private TextView paTitle;
		private TextView paAbstractText;
		private TextView patTime;
		private LinearLayout paNotifyLayout;
		private ProgressBar fileProgressBar;
		private TextView fileName;
		private ImageView fileIcon;
		private TextView fileSize;
		private TextView fileTranStatus;
		private Button fileTransButton;
		private ImageButton fileCancelButton;
	}

	/**
	 * Drops the reference to the screen; later binds or taps that start activities, services or
	 * toasts need it, so call this only once the list is no longer used.
	 */
	public void release() {
		if (context != null) {
			context = null;
		}
	}
}
