package com.gartevo.dj.utils;

/**
 * One cell of the emoticon grid: the drawable id, the text sent for it (without brackets) and
 * the face name. An empty filler cell has id 0 and no character.
 */
public class emotionInfo {
	private int id;
	private String character;
	private String faceName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
}
