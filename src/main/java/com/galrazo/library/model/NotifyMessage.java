package com.galrazo.library.model;

/**
 * A notification frame from MQTT: id from the topic, type byte, ts (ms) and the JSON content.
 * Meeting status frames carry only the content.
 */
public class NotifyMessage {
	private String id;
	private int type;
	private long ts;
	private String content;
	private MessageContent messageContent;

	public NotifyMessage(String id, int type, long ts, String content) {
		this.id = id;
		this.type = type;
		this.ts = ts;
		this.content = content;
	}

	public NotifyMessage(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public long getTs() {
		return ts;
	}

	public String getContent() {
		return content;
	}

	public MessageContent getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(MessageContent messageContent) {
		this.messageContent = messageContent;
	}
}
