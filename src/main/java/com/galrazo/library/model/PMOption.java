package com.galrazo.library.model;

/**
 * Body of a public-account article: title (ti), abstract (ab), picture url (pl), web link (wl).
 */
public class PMOption {
	private String title;
	private String abstractText;
	private String picUrl;
	private String webLink;

	public PMOption(String title, String abstractText, String picUrl, String webLink) {
		this.title = title;
		this.abstractText = abstractText;
		this.picUrl = picUrl;
		this.webLink = webLink;
	}

	public String getTitle() {
		return title;
	}

	public String getAbstractText() {
		return abstractText;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
