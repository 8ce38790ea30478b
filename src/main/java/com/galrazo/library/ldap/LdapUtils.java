/*
 * Builds the local file path for a user's icon by appending a name made from the uid to the cache
 * folder name of type 1.
 */
package com.galrazo.library.ldap;

import com.galrazo.library.utils.FileUtils;

public class LdapUtils {

	/*
	 * Function: createUserIconPath Description: 生成用户头像Path Input:
	 * uid 用户id Output: 图标文件path
	 */
	public static String createUserIconPath(String uid) {
		String defautlFolderName;
		String filePath = null;
		// A null uid skips both lookups and returns null; no separator is added between folder and
		// file name.
		if (uid != null) {
			defautlFolderName = FileUtils.getCacheFolderNameByType(1);
			String iconFilename = FileUtils.createNameByUrl(uid);
			filePath = new StringBuilder(String.valueOf(defautlFolderName))
					.append(iconFilename).toString();
		}
		return filePath;
	}
}
