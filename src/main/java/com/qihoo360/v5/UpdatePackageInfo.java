/*
 * Holds the metadata of one update package and carries it between components through an Android
 * Parcel. writeToParcel and the Parcel constructor walk the six fields in the same order, which
 * matters because Parcel values are read back by position, not by name.
 */
package com.qihoo360.v5;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdatePackageInfo implements Parcelable {
	public String description;
	public long size;
	public String version;
	public boolean forceUpdate;
	public String file;
	public String path;

	@Override
	public String toString() {
		// Builds one comma-separated key=value line; a null string prints as "null".
		return new StringBuilder().append("file=").append(file).append(",size=").append(size).append(",ver=").append(version)
				.append(",desc=").append(description).append(",force=").append(forceUpdate).append(",path=").append(path)
				.toString();
	}

	public UpdatePackageInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(description);
		dest.writeLong(size);
		dest.writeString(version);
		// The flag is stored as a byte, 1 for true and 0 for false; the reader treats any nonzero
		// byte as true.
		dest.writeByte((byte) (forceUpdate ? 1 : 0));
		dest.writeString(file);
		dest.writeString(path);
	}

	public UpdatePackageInfo(Parcel in) {
		description = in.readString();
		size = in.readLong();
		version = in.readString();
		forceUpdate = in.readByte() != 0;
		file = in.readString();
		path = in.readString();
	}

	/**
	 * Creator the framework calls to rebuild single instances and typed arrays from a Parcel.
	 */
	public static final Creator<UpdatePackageInfo> CREATOR = new Creator<UpdatePackageInfo>() {
		@Override
		public UpdatePackageInfo createFromParcel(Parcel in) {
			return new UpdatePackageInfo(in);
		}

		@Override
		public UpdatePackageInfo[] newArray(int size) {
			return new UpdatePackageInfo[size];
		}
	};
}
