/*
 * Models one chat message for display, holding text, media and file details, delivery flags and
 * timing values. The static IMToChatEnitity and ChatEnitityToIM convert between this and the
 * IM/IMContent pair: an IM carries a list of IMContent, but only its first element is read on the
 * way in and exactly one is written on the way out. When reading an IM, a numeric content type
 * chooses which fields get the payload: 0 and 8 text, 1 image URLs, 2 audio link and length, 3 to
 * 5 file details, 7 a PMMain, 9 location info. The other methods are plain getters and setters.
 */
package com.galrazo.library.model;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ChatEntity {
	/**
	 * Default contentType; it survives IMToChatEnitity when the IM's content list is null or
	 * empty, and ChatEnitityToIM then uses its default branch.
	 */
	public static final int UnknownContent = -1;

	private String seid;

	private long id;
	private String text;
	private long chatTime;
	private long audioLen;
	private String imageUrl;
	private String audio;
	private String sender;
	private String senderUrl;
	private String receiver;
	private String senderName;

	private boolean isComeMsg;// 是否为收到的消息
	private boolean isRead;// 是否已经查看
	private boolean isDownload;// 是否下载
	private boolean isPlay;// 是否语音已播放
	private int sendtype = 0;// 发送是否成功
	private int contentType = UnknownContent;// 消息内容所包含的多媒体类型,默认为未知类型
	private String localPath;
	private int progress;
	private String contentName;
	private long contentSize;
	private String contentUrl;
	private String messageId;// 标示此消息的id
	private String checkSum;// 文件校验和
	/**
	 * Neither converter sets or reads this handler, so callers must attach it themselves.
	 */
	private Handler progressHandler;
	/**
	 * thumUrl and oriUrl are read from the IM content only for type 1 and written back only in
	 * that case.
	 */
	private String thumUrl;
	private String oriUrl;
	private String chatLabel;
	/**
	 * Set only for content type 9 from that content's text; ChatEnitityToIM hands it back through
	 * setLocInfo.
	 */
	private ChatLocationInfo chatLocInfo;

	/**
	 * Set only for content type 7, from the whole IM rather than its content; ChatEnitityToIM does
	 * not write it back.
	 */
	private PMMain pmMain;

	private IM replayIM;

	/**
	 * tsc and tss are copied from the IM on the way in; on the way out only tss is copied and the
	 * IM's tsc is rebuilt from chatTime.
	 */
	private long tsc;
	private long tss;

	private String memberTempSenderName;

	/**
	 * Holds the IM's message type, which can differ from contentType; a value of 103 here keeps a
	 * message from the current user marked as incoming.
	 */
	private int messageDetailType;

	public ChatEntity() {
		super();

	}

	/**
	 * Leaves the file fields contentName, contentSize, contentUrl, progress and checkSum at null
	 * or 0.
	 */
	public ChatEntity(long id, String text, long time,
			String imageUrl, String audio, long audioLen, String localPath,
			int contentType, int sendtype, String sender, String senderUrl,
			String receiver, String senderName) {
		super();
		this.setId(id);
		this.text = text;
		this.chatTime = time;
		this.imageUrl = imageUrl;
		this.audio = audio;
		this.audioLen = audioLen;
		this.localPath = localPath;
		this.contentType = contentType;
		this.sendtype = sendtype;
		this.sender = sender;
		this.setSenderUrl(senderUrl);
		this.receiver = receiver;
		this.senderName = senderName;
	}

	/**
	 * The shorter constructor plus the five file fields; IMToChatEnitity builds every entity
	 * through this one.
	 */
	public ChatEntity(long id, String text, long time,
			String imageUrl, String audio, long audioLen, String localPath,
			int contentType, int sendtype, String sender, String senderUrl,
			String receiver, String senderName, String contentName,
			long contentSize, String contentUrl, int progress, String checkSum) {
		super();
		this.setId(id);
		this.text = text;
		this.chatTime = time;
		this.imageUrl = imageUrl;
		this.audio = audio;
		this.audioLen = audioLen;
		this.localPath = localPath;
		this.contentType = contentType;
		this.sendtype = sendtype;
		this.sender = sender;
		this.setSenderUrl(senderUrl);
		this.receiver = receiver;
		this.senderName = senderName;
		this.contentName = contentName;
		this.contentSize = contentSize;
		this.contentUrl = contentUrl;
		this.progress = progress;
		this.checkSum = checkSum;

	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getChatTime() {
		return chatTime;
	}

	public void setChatTime(long time) {
		this.chatTime = time;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public long getAudioLen() {
		return audioLen;
	}

	public void setAudioLen(long audioLen) {
		this.audioLen = audioLen;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public boolean isComeMsg() {
		return isComeMsg;
	}

	public void setComeMsg(boolean isComeMsg) {
		this.isComeMsg = isComeMsg;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setSendtype(int sendtype) {
		this.sendtype = sendtype;
	}

	public int getSendtype() {
		return sendtype;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public boolean isPlay() {
		return isPlay;
	}

	/**
	 * Requires a non-null item, which is read at once; a null login_name matches no sender, so
	 * every message then counts as incoming.
	 */
	public static ChatEntity IMToChatEnitity(IM item, String login_name) {
		String text = null;
		String audio = null;
		String imageUrl = null;
		String thumUrl = null;
		String oriUrl = null;
		String localPath = null;
		long audioLen = 0;
		int contentType = UnknownContent;
		String contentName = null;
		long contentSize = 0;
		String contentUrl = null;
		int progress = 0;
		String checkSum = null;
		ChatLocationInfo chatLocInfo = null;
		PMMain pmMain = null;

		List<IMContent> list = item.getContent();
		// Only the first content element is read; with a null or empty list the payload fields
		// stay null or 0.
		if (list != null && list.size() > 0) {
			IMContent ct = list.get(0);
			// Types 0 and 8 carry plain text, as does any unlisted type through the final else.
			if (ct.getContentType() == 0 || ct.getContentType() == 8) {
				text = ct.getText();
			} else if (ct.getContentType() == 1) {
				imageUrl = ct.getLink();
				thumUrl = ct.getThumUrl();
				oriUrl = ct.getOriUrl();
			} else if (ct.getContentType() == 2) {
				audio = ct.getLink();
				audioLen = ct.getLength();
			} else if (ct.getContentType() == 7) {
				pmMain = PMMain.getPMMainFromIM(item);
			} else if (ct.getContentType() == 3
					|| ct.getContentType() == 4
					|| ct.getContentType() == 5) {
				contentName = ct.getContentName();
				contentSize = ct.getContentSize();
				contentUrl = ct.getLink();
				progress = ct.getProgress();
				checkSum = ct.getCheckSum();
			} else if (ct.getContentType() == 9) {
				// The content's text goes to the ChatLocationInfo constructor, so the entity's
				// text stays null for type 9.
				chatLocInfo = new ChatLocationInfo(ct.getText());
			} else {
				text = ct.getText();
			}
			// Copied for every content type, including ones no branch above handles.
			contentType = ct.getContentType();
			localPath = ct.getPath();
		}
		// A message is incoming unless the sender equals login_name and the message type is not
		// 103; sender "a", login "a", type 0 gives outgoing, while type 103 stays incoming.
		boolean isComeMsg = true;
		if (item.getSender() != null && item.getSender().equals(login_name)) {
			if (item.getMessagetype() != 103) {
				isComeMsg = false;
			}
		}

		ChatEntity entity = new ChatEntity(item.getId(), text,
				item.getCreattime(), imageUrl, audio, audioLen, localPath,
				contentType, item.getSendtype(), item.getSender(),
				item.getSurl(), item.getReceiver(), item.getSenderName(),
				contentName, contentSize, contentUrl, progress, checkSum);
		// These fields have no constructor slot, so they are set after construction; the chat
		// label comes from the IM's tpc.
		entity.setComeMsg(isComeMsg);
		entity.setRead(item.isIsread());
		entity.setPlay(item.isPlay());
		entity.setThumUrl(thumUrl);
		entity.setOriUrl(oriUrl);
		entity.setChatLocInfo(chatLocInfo);// 设置地址信息
		entity.setReplayIM(item.getReplayIM());
		entity.setPmMain(pmMain);
		entity.setMessageId(item.getMessageId());
		entity.setMessageDetailType(item.getMessagetype());
		entity.setSeid(item.getSeid());
		entity.setChatLabel(item.getTpc());
		entity.setTsc(item.getTsc());
		entity.setTss(item.getTss());
		return entity;
	}

	/**
	 * Returns null for a null entity; isComeMsg, senderName, senderUrl and pmMain are not passed
	 * to the IM here.
	 */
	public static IM ChatEnitityToIM(ChatEntity entity) {
		IM item = null;
		if (entity != null) {
			item = new IM(entity.getSender(), entity.getReceiver(),
					entity.getChatTime(), entity.isRead(), entity.getSendtype(),
					entity.isPlay());
			item.setId(entity.getId());
			item.setMessageId(entity.getMessageId());
			// The IM's message type is taken from contentType, not from messageDetailType.
			item.setMessagetype(entity.getContentType());
			item.setSeid(entity.getSeid());
			// Recomputed from chatTime through IM.buildTsc rather than copied from the entity's
			// tsc.
			item.setTsc(IM.buildTsc(entity.getChatTime()));
			item.setReplayIM(entity.getReplayIM());

			// 根据消息多媒体类型将内容构建对应的IMContent对象
			IMContent content = null;
			// The third argument is the image, audio or file URL for types 1, 2 and 3 to 5 and an
			// empty string elsewhere; audioLen goes in only for type 2.
			switch (entity.getContentType()) {
			case 0:
				content = new IMContent(entity.getContentType(),
						entity.getText(), "", entity.getLocalPath(), "", 0,
						entity.getProgress(), entity.getCheckSum());
				break;
			case 1:
				content = new IMContent(entity.getContentType(),
						entity.getText(), entity.getImageUrl(),
						entity.getLocalPath(), "", 0, entity.getProgress(),
						entity.getCheckSum());
				content.setThumUrl(entity.getThumUrl());
				content.setOriUrl(entity.getOriUrl());
				break;
			case 2:
				content = new IMContent(entity.getContentType(),
						entity.getText(), entity.getAudio(),
						entity.getLocalPath(), "", entity.getAudioLen(),
						entity.getProgress(), entity.getCheckSum());
				break;
			case 3:
			case 4:
			case 5:
				// A different IMContent overload takes contentSize and contentName where the
				// others take an empty string and 0.
				content = new IMContent(entity.getContentType(),
						entity.getText(), entity.getContentUrl(),
						entity.getLocalPath(), entity.getContentSize(),
						entity.getContentName(), entity.getProgress(),
						entity.getCheckSum());
				break;
			case 8:
				// Only type and text are passed, so localPath, progress and checkSum are not
				// carried for type 8.
				content = new IMContent(entity.getContentType(), entity.getText());
				break;
			case 9:
				content = new IMContent(entity.getContentType(),
						entity.getText(), "", entity.getLocalPath(), "", 0,
						entity.getProgress(), entity.getCheckSum());
				content.setLocInfo(entity.getChatLocInfo());
				break;
			// Built the same way as type 0 and the default branch; the PMMain is not written into
			// it.
			case 7:
				content = new IMContent(entity.getContentType(),
						entity.getText(), "", entity.getLocalPath(), "", 0,
						entity.getProgress(), entity.getCheckSum());
				break;
			default:
				content = new IMContent(entity.getContentType(),
						entity.getText(), "", entity.getLocalPath(), "", 0,
						entity.getProgress(), entity.getCheckSum());
				break;
			}

			// A fresh one-element list, matching the single element IMToChatEnitity reads back.
			List<IMContent> imContent = new ArrayList<IMContent>();
			imContent.add(content);
			item.setContent(imContent);

			item.setTpc(entity.getChatLabel());
			item.setTss(entity.getTss());
		}
		return item;
	}

	public void setSenderUrl(String senderUrl) {
		this.senderUrl = senderUrl;
	}

	public String getSenderUrl() {
		return senderUrl;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setPmMain(PMMain pmMain) {
		this.pmMain = pmMain;
	}

	public PMMain getPmMain() {
		return pmMain;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public long getContentSize() {
		return contentSize;
	}

	public void setContentSize(long size) {
		this.contentSize = size;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public Handler getProgressHandler() {
		return progressHandler;
	}

	public void setProgressHandler(Handler handler) {
		this.progressHandler = handler;
	}

	public void setCheckSum(String fileMD5) {
		this.checkSum = fileMD5;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setThumUrl(String thumUrl) {
		this.thumUrl = thumUrl;
	}

	public String getThumUrl() {
		return thumUrl;
	}

	public void setOriUrl(String oriUrl) {
		this.oriUrl = oriUrl;
	}

	public String getOriUrl() {
		return oriUrl;
	}

	/*
	 * 获取地址内容
	 */
	public ChatLocationInfo getChatLocInfo() {
		return chatLocInfo;
	}

	/*
	 * 设置地址内容
	 */
	public void setChatLocInfo(ChatLocationInfo chatLocInfo) {
		this.chatLocInfo = chatLocInfo;
	}

	/**
	 * 获取memberTempSenderName
	 * 
	 * @return memberTempSenderName
	 */
	public String getMemberTempSenderName() {
		return memberTempSenderName;
	}

	/**
	 * 设置memberTempSenderName
	 * 
	 * @param memberTempSenderName
	 *            memberTempSenderName
	 */
	public void setMemberTempSenderName(String memberTempSenderName) {
		this.memberTempSenderName = memberTempSenderName;
	}

	public String getSeid() {
		return seid;
	}

	public void setSeid(String seid) {
		this.seid = seid;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMessageDetailType() {
		return messageDetailType;
	}

	/**
	 * Stores the IM's message type as given; IMToChatEnitity fills it from getMessagetype.
	 */
	public void setMessageDetailType(int messageType) {
		this.messageDetailType = messageType;
	}

	public String getChatLabel() {
		return chatLabel;
	}

	public void setChatLabel(String chatLabel) {
		this.chatLabel = chatLabel;
	}

	public IM getReplayIM() {
		return replayIM;
	}

	public void setReplayIM(IM item) {
		this.replayIM = item;
	}

	public long getTsc() {
		return tsc;
	}

	public void setTsc(long tsc) {
		this.tsc = tsc;
	}

	public long getTss() {
		return tss;
	}

	public void setTss(long tss) {
		this.tss = tss;
	}
}
