package com.galrazo.library;

public class AppConstant {

	public static class GroupListVer {
		/** Group list version last given by the server (set by the group list parser). */
		public static int nativeGroupListVer = 0;
	}
}
