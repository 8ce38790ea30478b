package com.galrazo.library.model;

/**
 * A user's new signature, published on the user's sign topic.
 */
public class SignMessage {
	private String uid;
	private String content;

	public SignMessage(String uid, String content) {
		this.uid = uid;
		this.content = content;
	}

	public String getUid() {
		return uid;
	}

	public String getContent() {
		return content;
	}
}
