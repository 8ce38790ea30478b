package com.galrazo.library.jni;

/**
 * Native entry points; calling one before its library is loaded throws UnsatisfiedLinkError.
 */
public class LibUtilsJni {

	/*
	 * Function: getCurrentTime Description: 获取当前时间Unix时间戳(utc格式) Output:
	 * Unix时间戳(utc格式)
	 */
	public static native long getCurrentTime();

}
