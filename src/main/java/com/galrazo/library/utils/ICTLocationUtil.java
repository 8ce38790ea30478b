package com.galrazo.library.utils;

import com.galrazo.library.model.ChatLocationInfo;
import com.galrazo.library.model.ICTLocationInfo;

/**
 * Static two-way conversion between ICTLocationInfo and ChatLocationInfo, each direction
 * delegating to the source object's own conversion method.
 */
public class ICTLocationUtil {

	/**
	 * 转换为ChatLocationInfo，参数为null时返回null
	 */
	public static ChatLocationInfo changeToChatLocationInfo(ICTLocationInfo ict) {
		return ict != null ? ict.toChatLocationInfo() : null;
	}

	/**
	 * 转换为ICTLocationInfo，参数为null时返回null
	 */
	public static ICTLocationInfo changeToICTLocationInfo(ChatLocationInfo chatLocationInfo) {
		return chatLocationInfo != null ? chatLocationInfo.toICTLocationInfo() : null;
	}

}
