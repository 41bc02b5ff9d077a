package com.dralerio.droidplugin.service.packageinstaller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.Checksum;
import android.content.pm.DataLoaderParamsParcel;
import android.content.pm.IOnChecksumsReadyListener;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ParceledListSlice;
import android.content.pm.verify.domain.DomainSet;
import android.graphics.Bitmap;
import android.os.FileBridge;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.helper.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The clones' package installer in the core process, registered as "packageinstaller": a clone's
 * session is written into a folder of its own, and its commit installs, through the engine, the
 * user's clone of the app that the written APK is (the engine clones the device's app of that
 * package). A clone's uninstall removes the user's clone. The status goes to the caller's
 * IntentSender as the framework's installer sends it, and the callbacks of the user hear of each
 * session's changes.
 */
public class PluginPackageInstaller extends PluginPackageInstallerService.Stub {
    public static final String TAG = PluginPackageInstaller.class.getSimpleName();
    public static final String NAME = "packageinstaller";

    private final Context context;
    private final PluginManagerService engine;
    private final Map<Integer, PluginInstallerSession> sessions = new HashMap<>();
    private final RemoteCallbackList<IPackageInstallerCallback> callbacks = new RemoteCallbackList<>();
    private int nextSessionId = 1;

    public PluginPackageInstaller(lanrovex.ServiceRegistry serviceRegistry, Context context, PluginManagerService engine) {
        this.context = context;
        this.engine = engine;
        serviceRegistry.addService(NAME, this);
    }

    private File sessionDir(int sessionId) {
        return new File(context.getFilesDir(), "install_sessions/" + sessionId);
    }

    private synchronized PluginInstallerSession session(int sessionId) {
        PluginInstallerSession session = sessions.get(sessionId);
        if (session == null) {
            throw new SecurityException("no session " + sessionId);
        }
        return session;
    }

    /** One of the kinds of change that IPackageInstallerCallback hears of. */
    private interface Change {
        void tell(IPackageInstallerCallback callback) throws RemoteException;
    }

    /** Tells the callbacks of the session's user. */
    private void dispatch(int userId, Change change) {
        synchronized (callbacks) {
            for (int i = callbacks.beginBroadcast() - 1; i >= 0; i--) {
                if ((Integer) callbacks.getBroadcastCookie(i) == userId) {
                    try {
                        change.tell(callbacks.getBroadcastItem(i));
                    } catch (RemoteException e) {
                        Log.w(TAG, "callback gone: %s", e);
                    }
                }
            }
            callbacks.finishBroadcast();
        }
    }

    @Override
    public int createSession(PluginSessionParams params, String installerPackageName, int userId) {
        final int sessionId;
        synchronized (this) {
            sessionId = nextSessionId++;
            sessions.put(sessionId, new PluginInstallerSession(sessionId, userId, installerPackageName, params));
        }
        sessionDir(sessionId).mkdirs();
        dispatch(userId, callback -> callback.onSessionCreated(sessionId));
        return sessionId;
    }

    @Override
    public IPackageInstallerSession openSession(int sessionId) {
        PluginInstallerSession session = session(sessionId);
        if (session.sealed) {
            throw new SecurityException("session " + sessionId + " is sealed");
        }
        return new Session(session);
    }

    @Override
    public synchronized PluginInstallerSession getSession(int sessionId) {
        return sessions.get(sessionId);
    }

    @Override
    public ParceledListSlice<PackageInstaller.SessionInfo> getAllSessions(int userId) {
        return getSessionsByPackage(null, userId);
    }

    /** The user's sessions, only those that the installer made when one is named. */
    @Override
    public synchronized ParceledListSlice<PackageInstaller.SessionInfo> getSessionsByPackage(String installerPackageName, int userId) {
        List<PackageInstaller.SessionInfo> list = new ArrayList<>();
        for (PluginInstallerSession session : sessions.values()) {
            if (session.userId == userId && (installerPackageName == null || installerPackageName.equals(session.installerPackageName))) {
                list.add(session.generateInfo());
            }
        }
        return new ParceledListSlice<>(list);
    }

    @Override
    public void setSessionIcon(int sessionId, Bitmap icon) {
        PluginInstallerSession session = session(sessionId);
        session.params.appIcon = icon;
        dispatch(session.userId, callback -> callback.onSessionBadgingChanged(sessionId));
    }

    @Override
    public void setSessionName(int sessionId, String name) {
        PluginInstallerSession session = session(sessionId);
        session.params.appLabel = name;
        dispatch(session.userId, callback -> callback.onSessionBadgingChanged(sessionId));
    }

    @Override
    public void setSessionFlag(int sessionId, boolean accepted) {
        if (!accepted) {
            finish(session(sessionId), false);
        }
    }

    @Override
    public void abandonSession(int sessionId) {
        finish(session(sessionId), false);
    }

    /** The session ends: its files go and the callbacks hear whether it installed. */
    private void finish(PluginInstallerSession session, boolean success) {
        synchronized (this) {
            sessions.remove(session.sessionId);
        }
        File[] files = sessionDir(session.sessionId).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        sessionDir(session.sessionId).delete();
        dispatch(session.userId, callback -> callback.onSessionFinished(session.sessionId, success));
    }

    @Override
    public void registerCallback(IPackageInstallerCallback callback, int userId) {
        callbacks.register(callback, userId);
    }

    @Override
    public void unregisterCallback(IPackageInstallerCallback callback) {
        callbacks.unregister(callback);
    }

    @Override
    public void uninstall(String packageName, IntentSender statusReceiver, int userId) {
        boolean removed = engine.uninstallPackage(packageName, userId);
        sendStatus(statusReceiver, new Intent(), packageName, removed, removed ? "DELETE_SUCCEEDED" : "DELETE_FAILED_INTERNAL_ERROR");
    }

    /**
     * Installs the user's clone of the app that the session wrote (the params' package when the
     * installer named it), then ends the session.
     */
    private void commit(PluginInstallerSession session, IntentSender statusReceiver) {
        session.sealed = true;
        String packageName = session.params.appPackageName;
        File[] files = sessionDir(session.sessionId).listFiles();
        for (int i = 0; packageName == null && files != null && i < files.length; i++) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(files[i].getPath(), 0);
            packageName = info != null ? info.packageName : null;
        }
        int result = packageName != null ? engine.installPackage(packageName, session.userId) : PluginManagerService.INSTALL_FAILED_INVALID_APK;
        boolean success = result == PluginManagerService.INSTALL_SUCCEEDED;
        Log.i(TAG, "session %d of user %d installed %s: %d", session.sessionId, session.userId, packageName, result);
        finish(session, success);
        sendStatus(statusReceiver, new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, session.sessionId), packageName, success,
                success ? "INSTALL_SUCCEEDED" : "INSTALL_FAILED " + result);
    }

    private void sendStatus(IntentSender statusReceiver, Intent fillIn, String packageName, boolean success, String message) {
        if (statusReceiver == null) {
            return;
        }
        fillIn.putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName)
                .putExtra(PackageInstaller.EXTRA_STATUS, success ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
        try {
            statusReceiver.sendIntent(context, 0, fillIn, null, null);
        } catch (IntentSender.SendIntentException e) {
            Log.w(TAG, "status of %s not sent: %s", packageName, e);
        }
    }

    /**
     * An open session as the framework's PackageInstaller.Session reaches it: the files it writes,
     * its progress, its commit and abandon. What a clone's session can't ask of the engine (splits
     * to remove, hard links, checksums, child sessions, metadata, transfer) is refused.
     */
    private class Session extends IPackageInstallerSession.Stub {
        private final PluginInstallerSession session;

        Session(PluginInstallerSession session) {
            this.session = session;
        }

        private File file(String name) {
            if (session.sealed) {
                throw new SecurityException("session " + session.sessionId + " is sealed");
            }
            if (name.contains("/")) {
                throw new IllegalArgumentException("invalid name " + name);
            }
            return new File(sessionDir(session.sessionId), name);
        }

        private UnsupportedOperationException refused(String call) {
            return new UnsupportedOperationException(call + " is not supported by the engine's installer");
        }

        @Override
        public void setClientProgress(float progress) {
            session.progress = progress;
            dispatch(session.userId, callback -> callback.onSessionProgressChanged(session.sessionId, progress));
        }

        @Override
        public void addClientProgress(float progress) {
            setClientProgress(session.progress + progress);
        }

        @Override
        public String[] getNames() {
            String[] names = sessionDir(session.sessionId).list();
            return names != null ? names : new String[0];
        }

        /** The framework's client writes through a FileBridge into the session's file. */
        @Override
        public ParcelFileDescriptor openWrite(String name, long offsetBytes, long lengthBytes) {
            try {
                ParcelFileDescriptor target = ParcelFileDescriptor.open(file(name),
                        ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
                Os.lseek(target.getFileDescriptor(), offsetBytes, OsConstants.SEEK_SET);
                FileBridge bridge = new FileBridge();
                bridge.setTargetFile(target);
                bridge.start();
                session.active = true;
                return bridge.getClientSocket();
            } catch (IOException | ErrnoException e) {
                throw new IllegalStateException("can't write " + name + ": " + e);
            }
        }

        @Override
        public ParcelFileDescriptor openRead(String name) {
            try {
                return ParcelFileDescriptor.open(file(name), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new IllegalStateException("can't read " + name + ": " + e);
            }
        }

        /** Copies the caller's data into the session's file at the offset. */
        @Override
        public void write(String name, long offsetBytes, long lengthBytes, ParcelFileDescriptor fd) {
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd);
                 RandomAccessFile out = new RandomAccessFile(file(name), "rw")) {
                out.seek(offsetBytes);
                byte[] buffer = new byte[8192];
                long left = lengthBytes >= 0 ? lengthBytes : Long.MAX_VALUE;
                for (int n; left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new IllegalStateException("can't write " + name + ": " + e);
            }
        }

        @Override
        public void stageViaHardLink(String path) {
            throw refused("stageViaHardLink");
        }

        @Override
        public void setChecksums(String name, Checksum[] checksums, byte[] signature) {
            throw refused("setChecksums");
        }

        @Override
        public void requestChecksums(String name, int optional, int required, List trustedInstallers, IOnChecksumsReadyListener listener) {
            throw refused("requestChecksums");
        }

        @Override
        public void removeSplit(String splitName) {
            throw refused("removeSplit");
        }

        @Override
        public void close() {
            session.active = false;
        }

        @Override
        public void commit(IntentSender statusReceiver, boolean forTransfer) {
            PluginPackageInstaller.this.commit(session, statusReceiver);
        }

        @Override
        public void transfer(String packageName) {
            throw refused("transfer");
        }

        @Override
        public void abandon() {
            finish(session, false);
        }

        @Override
        public void seal() {
            session.sealed = true;
        }

        @Override
        public List<String> fetchPackageNames() {
            throw refused("fetchPackageNames");
        }

        @Override
        public DataLoaderParamsParcel getDataLoaderParams() {
            return null;
        }

        @Override
        public void addFile(int location, String name, long lengthBytes, byte[] metadata, byte[] signature) {
            throw refused("addFile");
        }

        @Override
        public void removeFile(int location, String name) {
            throw refused("removeFile");
        }

        @Override
        public boolean isMultiPackage() {
            return false;
        }

        @Override
        public int[] getChildSessionIds() {
            return new int[0];
        }

        @Override
        public void addChildSessionId(int sessionId) {
            throw refused("addChildSessionId");
        }

        @Override
        public void removeChildSessionId(int sessionId) {
            throw refused("removeChildSessionId");
        }

        @Override
        public int getParentSessionId() {
            return PackageInstaller.SessionInfo.INVALID_ID;
        }

        @Override
        public boolean isStaged() {
            return false;
        }

        @Override
        public int getInstallFlags() {
            return 0;
        }

        @Override
        public void requestUserPreapproval(PackageInstaller.PreapprovalDetails details, IntentSender statusReceiver) {
            throw refused("requestUserPreapproval");
        }

        @Override
        public boolean isApplicationEnabledSettingPersistent() {
            return false;
        }

        @Override
        public boolean isRequestUpdateOwnership() {
            return false;
        }

        @Override
        public ParcelFileDescriptor getAppMetadataFd() {
            return null;
        }

        @Override
        public ParcelFileDescriptor openWriteAppMetadata() {
            throw refused("openWriteAppMetadata");
        }

        @Override
        public void removeAppMetadata() {
        }

        @Override
        public void setPreVerifiedDomains(DomainSet domains) {
            throw refused("setPreVerifiedDomains");
        }

        @Override
        public DomainSet getPreVerifiedDomains() {
            return null;
        }
    }
}
