/*
 * Describes one media item by id, display name, original and thumbnail paths, two further picture
 * strings, a zoom flag and a time, and can be passed between Android components as a Parcelable.
 * Constructors fill different subsets of the public fields. writeToParcel writes an instance out,
 * and CREATOR rebuilds one through the Parcel constructor.
 */
package com.galrazo.library.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaEntity implements Parcelable {
    /**
     * Stays true for every constructor except the two that take isZoom as an argument.
     */
    public boolean isZoom = true;
    public String originalPath;
    public String thumbnailPath;
    public long id;
    public String displayName;
    public String originalPic;
    public String bmiddlePic;
    public long time;

    public MediaEntity() {
    }

    public MediaEntity(long id, String originalPath, String thumbnailPath) {
        super();
        this.id = id;
        this.originalPath = originalPath;
        this.thumbnailPath = thumbnailPath;
    }

    public MediaEntity(long id, String displayName, String originalPath, String thumbnailPath) {
        super();
        this.id = id;
        this.displayName = displayName;
        this.originalPath = originalPath;
        this.thumbnailPath = thumbnailPath;
    }

    public MediaEntity(String originalPath) {
        super();
        this.originalPath = originalPath;
    }

    /**
     * The path argument is stored as originalPath; thumbnailPath is left null.
     */
    public MediaEntity(long id, String displayName, String path, String bmiddlePic, String originalPic, boolean isZoom) {
        this.id = id;
        this.displayName = displayName;
        this.originalPath = path;
        this.bmiddlePic = bmiddlePic;
        this.originalPic = originalPic;
        this.isZoom = isZoom;
    }

    public MediaEntity(long id, String displayName, String path, String bmiddlePic, String originalPic, boolean isZoom, long time) {
        this.id = id;
        this.displayName = displayName;
        this.originalPath = path;
        this.bmiddlePic = bmiddlePic;
        this.originalPic = originalPic;
        this.isZoom = isZoom;
        this.time = time;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, displayName, originalPath, bmiddlePic,
     * originalPic, time. A new parcel field must go at the same position in both methods, or each
     * later value lands in the wrong field.
     */
    public MediaEntity(Parcel in) {
        id = in.readLong();
        displayName = in.readString();
        originalPath = in.readString();
        bmiddlePic = in.readString();
        originalPic = in.readString();
        time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeString(originalPath);
        dest.writeString(bmiddlePic);
        dest.writeString(originalPic);
        dest.writeLong(time);
    }

    public static final Parcelable.Creator<MediaEntity> CREATOR = new Creator<MediaEntity>() {
        @Override
        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }

        @Override
        public MediaEntity createFromParcel(Parcel source) {
            return new MediaEntity(source);
        }
    };
}
