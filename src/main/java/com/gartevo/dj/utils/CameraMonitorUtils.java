/*
 * Declares a static camera-monitor entry point that receives a request-parameter string.
 */
package com.gartevo.dj.utils;

public class CameraMonitorUtils {

	public static void startCameraMonitor(String requestParams) {
	}

}
