/*
 * Keeps one dial number in a static field shared by the whole process, reached through static
 * accessors; instances hold nothing.
 */
package com.gartevo.dj.utils;

public class DialNumberFromSystem {

	private static String dailnumber;

	public DialNumberFromSystem() {

	}

	public static String getDailnumber() {
		return dailnumber;
	}

	public static void setDailnumber(String dailnumber) {
		DialNumberFromSystem.dailnumber = dailnumber;
	}
	
	

}
