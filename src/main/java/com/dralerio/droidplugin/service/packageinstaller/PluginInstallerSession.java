package com.dralerio.droidplugin.service.packageinstaller;

import android.content.pm.PackageInstaller;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A clone's package-installer session as the engine records it: its id and user, the installer
 * that made it, its params, its progress, and whether it is sealed (committed) or held open by a
 * write.
 */
public class PluginInstallerSession implements Parcelable {
    public final int sessionId;
    public final int userId;
    public final String installerPackageName;
    public final PluginSessionParams params;
    public float progress;
    public boolean sealed;
    public boolean active;

    public PluginInstallerSession(int sessionId, int userId, String installerPackageName, PluginSessionParams params) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.installerPackageName = installerPackageName;
        this.params = params;
    }

    /**
     * The session as the framework's PackageInstaller hands it to an app.
     */
    public PackageInstaller.SessionInfo generateInfo() {
        PackageInstaller.SessionInfo info = new PackageInstaller.SessionInfo();
        info.sessionId = sessionId;
        info.userId = userId;
        info.installerPackageName = installerPackageName;
        info.progress = progress;
        info.sealed = sealed;
        info.active = active;
        info.mode = params.mode;
        info.installLocation = params.installLocation;
        info.sizeBytes = params.sizeBytes;
        info.appPackageName = params.appPackageName;
        info.appIcon = params.appIcon;
        info.appLabel = params.appLabel;
        return info;
    }

    protected PluginInstallerSession(Parcel in) {
        sessionId = in.readInt();
        userId = in.readInt();
        installerPackageName = in.readString();
        params = in.readParcelable(PluginSessionParams.class.getClassLoader());
        progress = in.readFloat();
        sealed = in.readInt() != 0;
        active = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionId);
        dest.writeInt(userId);
        dest.writeString(installerPackageName);
        dest.writeParcelable(params, flags);
        dest.writeFloat(progress);
        dest.writeInt(sealed ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PluginInstallerSession> CREATOR = new Creator<PluginInstallerSession>() {
        @Override
        public PluginInstallerSession createFromParcel(Parcel in) {
            return new PluginInstallerSession(in);
        }

        @Override
        public PluginInstallerSession[] newArray(int size) {
            return new PluginInstallerSession[size];
        }
    };
}
