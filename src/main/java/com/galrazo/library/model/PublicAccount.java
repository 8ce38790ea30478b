package com.galrazo.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A public account (id, name, icon url, description); passed between screens as the
 * "publicAccount" extra.
 */
public class PublicAccount implements Parcelable {
	private String id;
	private String name;
	private String iconPath;
	private String description;

	public PublicAccount(String id, String name, String iconPath, String description) {
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(iconPath);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<PublicAccount> CREATOR = new Parcelable.Creator<PublicAccount>() {
		@Override
		public PublicAccount createFromParcel(Parcel in) {
			return new PublicAccount(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public PublicAccount[] newArray(int size) {
			return new PublicAccount[size];
		}
	};
}
