/*
 * Holds ring, vibrate and do-not-disturb flags plus a background string. The string constants name
 * the keys for these settings, and the start and end time keys have no field in this class.
 */
package com.gartevo.dj.model;

public class ConfigModel {
	public final static String DISTRUB = "isUnDisturb";
	public final static String STARTTIME = "unDisturbStartTime";
	public final static String ENDTIME = "unDisturbEndTime";
	public final static String RING = "isRing";
	public final static String VIBRATE = "isVibrate";
	public final static String BACKGROUND = "background";
	
	/**
	 * Ring and vibrate default to on, and do-not-disturb to off.
	 */
	private boolean isRing = true;
	private boolean isVibrate = true;
	private boolean isUnDisturb;
	public String background;

	public boolean isRing() {
		return isRing;
	}

	public void setRing(boolean isRing) {
		this.isRing = isRing;
	}

	public boolean isVibrate() {
		return isVibrate;
	}

	public void setVibrate(boolean isVibrate) {
		this.isVibrate = isVibrate;
	}

	public boolean isUnDisturb() {
		return isUnDisturb;
	}

	public void setUnDisturb(boolean isUnDisturb) {
		this.isUnDisturb = isUnDisturb;
	}
	
}
