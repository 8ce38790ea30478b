/*
 * Describes one media folder: its storage code, shown name, first file id and path, folder id and
 * file count, and is Serializable. The two constructors differ only in whether bucketId is set;
 * the other public fields are filled afterwards.
 */
package com.galrazo.library.model;

import java.io.Serializable;

public class MediaFolderEntity implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    /**
     * storageType is stored as given; nothing here limits it to these six codes, 0 to 5.
     */
    public static final int INTERNAL_STORAGE_URI = 0;
    public static final int EXTERNAL_STORAGE_URI = 1;
    public static final int VIDEO_INTERNAL_STORAGE_URI = 2;
    public static final int VIDEO_EXTERNAL_STORAGE_URI = 3;
    public static final int AUDIO_INTERNAL_STORAGE_URI = 4;
    public static final int AUDIO_EXTERNAL_STORAGE_URI = 5;
    public int storageType;// 存储位置
    public String displayName;// 显示文件夹名称
    public String firstFileID;// 第一个文件ID
    public String firstFileData;// 第一个文件路径
    public String bucketId;// 文件夹ID
    public int count;// 文件数量

    public MediaFolderEntity(int storageType, String displayName) {
        super();
        this.storageType = storageType;
        this.displayName = displayName;
    }

    public MediaFolderEntity(int storageType, String displayName, String bucketId) {
        super();
        this.storageType = storageType;
        this.displayName = displayName;
        this.bucketId = bucketId;
    }

}
