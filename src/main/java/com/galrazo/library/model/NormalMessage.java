package com.galrazo.library.model;

/**
 * A plain text frame: the topic id and its content.
 */
public class NormalMessage {
	private String id;
	private String content;

	public NormalMessage(String id, String content) {
		this.id = id;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}
}
