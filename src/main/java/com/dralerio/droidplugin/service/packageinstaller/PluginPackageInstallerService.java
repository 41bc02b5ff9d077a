package com.dralerio.droidplugin.service.packageinstaller;

import android.content.IntentSender;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInstaller;
import android.content.pm.ParceledListSlice;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the engine's package installer (PluginPackageInstaller, in the core
 * process), which the clones' package-installer calls reach through PackageInstallerManager.
 * Written by hand like IPluginManager: the arguments travel as Parcel values in the order of the
 * method's parameters (a binder interface as its binder), the result as a value.
 */
public interface PluginPackageInstallerService extends IInterface {
    String DESCRIPTOR = "com.dralerio.droidplugin.service.packageinstaller.PluginPackageInstallerService";
    int TRANSACTION_createSession = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_openSession = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_getSession = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_getAllSessions = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_getSessionsByPackage = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_setSessionIcon = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_setSessionName = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_setSessionFlag = IBinder.FIRST_CALL_TRANSACTION + 7;
    int TRANSACTION_abandonSession = IBinder.FIRST_CALL_TRANSACTION + 8;
    int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 9;
    int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 10;
    int TRANSACTION_uninstall = IBinder.FIRST_CALL_TRANSACTION + 11;

    int createSession(PluginSessionParams params, String installerPackageName, int userId) throws RemoteException;

    IPackageInstallerSession openSession(int sessionId) throws RemoteException;

    /** The session of that id, or null. */
    PluginInstallerSession getSession(int sessionId) throws RemoteException;

    ParceledListSlice<PackageInstaller.SessionInfo> getAllSessions(int userId) throws RemoteException;

    ParceledListSlice<PackageInstaller.SessionInfo> getSessionsByPackage(String installerPackageName, int userId) throws RemoteException;

    void setSessionIcon(int sessionId, Bitmap icon) throws RemoteException;

    void setSessionName(int sessionId, String name) throws RemoteException;

    /** The user's answer to the session's permission request: false ends the session. */
    void setSessionFlag(int sessionId, boolean accepted) throws RemoteException;

    void abandonSession(int sessionId) throws RemoteException;

    void registerCallback(IPackageInstallerCallback callback, int userId) throws RemoteException;

    void unregisterCallback(IPackageInstallerCallback callback) throws RemoteException;

    void uninstall(String packageName, IntentSender statusReceiver, int userId) throws RemoteException;

    abstract class Stub extends Binder implements PluginPackageInstallerService {
        private static final ClassLoader LOADER = PluginPackageInstallerService.class.getClassLoader();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginPackageInstallerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PluginPackageInstallerService ? (PluginPackageInstallerService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_createSession || code > TRANSACTION_uninstall) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Object[] a = new Object[data.readInt()];
            for (int i = 0; i < a.length; i++) {
                a[i] = data.readValue(LOADER);
            }
            Object result = null;
            switch (code) {
                case TRANSACTION_createSession:
                    result = createSession((PluginSessionParams) a[0], (String) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_openSession:
                    IPackageInstallerSession session = openSession((Integer) a[0]);
                    result = session != null ? session.asBinder() : null;
                    break;
                case TRANSACTION_getSession:
                    result = getSession((Integer) a[0]);
                    break;
                case TRANSACTION_getAllSessions:
                    result = getAllSessions((Integer) a[0]);
                    break;
                case TRANSACTION_getSessionsByPackage:
                    result = getSessionsByPackage((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_setSessionIcon:
                    setSessionIcon((Integer) a[0], (Bitmap) a[1]);
                    break;
                case TRANSACTION_setSessionName:
                    setSessionName((Integer) a[0], (String) a[1]);
                    break;
                case TRANSACTION_setSessionFlag:
                    setSessionFlag((Integer) a[0], (Boolean) a[1]);
                    break;
                case TRANSACTION_abandonSession:
                    abandonSession((Integer) a[0]);
                    break;
                case TRANSACTION_registerCallback:
                    registerCallback(IPackageInstallerCallback.Stub.asInterface((IBinder) a[0]), (Integer) a[1]);
                    break;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(IPackageInstallerCallback.Stub.asInterface((IBinder) a[0]));
                    break;
                default:
                    uninstall((String) a[0], (IntentSender) a[1], (Integer) a[2]);
                    break;
            }
            reply.writeNoException();
            reply.writeValue(result);
            return true;
        }

        public static class Proxy implements PluginPackageInstallerService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @SuppressWarnings("unchecked")
            private <T> T call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(args.length);
                    for (Object arg : args) {
                        data.writeValue(arg instanceof IInterface ? ((IInterface) arg).asBinder() : arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return (T) reply.readValue(LOADER);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int createSession(PluginSessionParams params, String installerPackageName, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_createSession, params, installerPackageName, userId);
            }

            @Override
            public IPackageInstallerSession openSession(int sessionId) throws RemoteException {
                return IPackageInstallerSession.Stub.asInterface(this.<IBinder>call(TRANSACTION_openSession, sessionId));
            }

            @Override
            public PluginInstallerSession getSession(int sessionId) throws RemoteException {
                return call(TRANSACTION_getSession, sessionId);
            }

            @Override
            public ParceledListSlice<PackageInstaller.SessionInfo> getAllSessions(int userId) throws RemoteException {
                return call(TRANSACTION_getAllSessions, userId);
            }

            @Override
            public ParceledListSlice<PackageInstaller.SessionInfo> getSessionsByPackage(String installerPackageName, int userId) throws RemoteException {
                return call(TRANSACTION_getSessionsByPackage, installerPackageName, userId);
            }

            @Override
            public void setSessionIcon(int sessionId, Bitmap icon) throws RemoteException {
                call(TRANSACTION_setSessionIcon, sessionId, icon);
            }

            @Override
            public void setSessionName(int sessionId, String name) throws RemoteException {
                call(TRANSACTION_setSessionName, sessionId, name);
            }

            @Override
            public void setSessionFlag(int sessionId, boolean accepted) throws RemoteException {
                call(TRANSACTION_setSessionFlag, sessionId, accepted);
            }

            @Override
            public void abandonSession(int sessionId) throws RemoteException {
                call(TRANSACTION_abandonSession, sessionId);
            }

            @Override
            public void registerCallback(IPackageInstallerCallback callback, int userId) throws RemoteException {
                call(TRANSACTION_registerCallback, callback, userId);
            }

            @Override
            public void unregisterCallback(IPackageInstallerCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterCallback, callback);
            }

            @Override
            public void uninstall(String packageName, IntentSender statusReceiver, int userId) throws RemoteException {
                call(TRANSACTION_uninstall, packageName, statusReceiver, userId);
            }
        }
    }
}
