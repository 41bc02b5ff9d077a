package com.dralerio.droidplugin.service.packageinstaller;

import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the engine keeps of a clone's PackageInstaller.SessionParams: the session's mode, where it
 * installs, its size, and the app it says it installs.
 */
public class PluginSessionParams implements Parcelable {
    public int mode;
    public int installLocation;
    public long sizeBytes;
    public String appPackageName;
    public Bitmap appIcon;
    public String appLabel;

    public PluginSessionParams() {
    }

    public static PluginSessionParams fromSessionParams(PackageInstaller.SessionParams params) {
        PluginSessionParams copy = new PluginSessionParams();
        copy.mode = params.mode;
        copy.installLocation = params.installLocation;
        copy.sizeBytes = params.sizeBytes;
        copy.appPackageName = params.appPackageName;
        copy.appIcon = params.appIcon;
        copy.appLabel = params.appLabel;
        return copy;
    }

    protected PluginSessionParams(Parcel in) {
        mode = in.readInt();
        installLocation = in.readInt();
        sizeBytes = in.readLong();
        appPackageName = in.readString();
        appIcon = in.readParcelable(Bitmap.class.getClassLoader());
        appLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(installLocation);
        dest.writeLong(sizeBytes);
        dest.writeString(appPackageName);
        dest.writeParcelable(appIcon, flags);
        dest.writeString(appLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PluginSessionParams> CREATOR = new Creator<PluginSessionParams>() {
        @Override
        public PluginSessionParams createFromParcel(Parcel in) {
            return new PluginSessionParams(in);
        }

        @Override
        public PluginSessionParams[] newArray(int size) {
            return new PluginSessionParams[size];
        }
    };
}
