package lanrovex;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncInfo;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract of the core process's job side: a clone's job, run in its stub process, tells
 * the host's job service that it ended (and whether it wants to run again); and the clones' sync
 * and content-observer calls (client.SyncManager) reach the engine's records (SyncStore), each for
 * the clone's user. Written by hand like IDockerClient; the sync calls travel as Parcel values in
 * the order of their parameters, like IPluginManager's.
 */
public interface IDockerJobCallback extends IInterface {
    String DESCRIPTOR = "lanrovex.IDockerJobCallback";
    int TRANSACTION_jobFinished = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getPeriodicSyncs = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_isSyncActive = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_isSyncPending = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_getMasterSyncAutomatically = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_unregisterContentObserver = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_removePeriodicSync = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_getIsSyncable = IBinder.FIRST_CALL_TRANSACTION + 7;
    int TRANSACTION_registerContentObserver = IBinder.FIRST_CALL_TRANSACTION + 8;
    int TRANSACTION_getCurrentSyncs = IBinder.FIRST_CALL_TRANSACTION + 9;
    int TRANSACTION_notifyChange = IBinder.FIRST_CALL_TRANSACTION + 10;
    int TRANSACTION_requestSync = IBinder.FIRST_CALL_TRANSACTION + 11;
    int TRANSACTION_sync = IBinder.FIRST_CALL_TRANSACTION + 12;
    int TRANSACTION_cancelSync = IBinder.FIRST_CALL_TRANSACTION + 13;
    int TRANSACTION_getSyncAutomatically = IBinder.FIRST_CALL_TRANSACTION + 14;
    int TRANSACTION_setSyncAutomatically = IBinder.FIRST_CALL_TRANSACTION + 15;
    int TRANSACTION_addPeriodicSync = IBinder.FIRST_CALL_TRANSACTION + 16;
    int TRANSACTION_setIsSyncable = IBinder.FIRST_CALL_TRANSACTION + 17;
    int TRANSACTION_addStatusChangeListener = IBinder.FIRST_CALL_TRANSACTION + 18;
    int TRANSACTION_removeStatusChangeListener = IBinder.FIRST_CALL_TRANSACTION + 19;
    int TRANSACTION_setMasterSyncAutomatically = IBinder.FIRST_CALL_TRANSACTION + 20;
    int TRANSACTION_getSyncAdapterPackagesForAuthorityAsUser = IBinder.FIRST_CALL_TRANSACTION + 21;

    void jobFinished(int jobId, boolean needsReschedule) throws RemoteException;

    List<PeriodicSync> getPeriodicSyncs(Account account, String authority, ComponentName component, int userId) throws RemoteException;

    boolean isSyncActive(Account account, String authority, ComponentName component, int userId) throws RemoteException;

    boolean isSyncPending(Account account, String authority, ComponentName component, int userId) throws RemoteException;

    boolean getMasterSyncAutomatically(int userId) throws RemoteException;

    void unregisterContentObserver(IContentObserver observer) throws RemoteException;

    void removePeriodicSync(Account account, String authority, Bundle extras, int userId) throws RemoteException;

    int getIsSyncable(Account account, String authority, int userId) throws RemoteException;

    void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int vuid, int pid, int userId) throws RemoteException;

    List<SyncInfo> getCurrentSyncs(int userId) throws RemoteException;

    void notifyChange(Uri uri, IContentObserver observer, boolean observerWantsSelfNotifications, int flags, int userId) throws RemoteException;

    void requestSync(Account account, String authority, Bundle extras, int userId, int vuid) throws RemoteException;

    void sync(SyncRequest request, int userId, int vuid) throws RemoteException;

    void cancelSync(Account account, String authority, ComponentName component, int userId) throws RemoteException;

    boolean getSyncAutomatically(Account account, String authority, int userId) throws RemoteException;

    void setSyncAutomatically(Account account, String authority, boolean sync, int userId) throws RemoteException;

    void addPeriodicSync(Account account, String authority, Bundle extras, long pollFrequency, int userId) throws RemoteException;

    void setIsSyncable(Account account, String authority, int syncable, int userId) throws RemoteException;

    void addStatusChangeListener(int mask, ISyncStatusObserver callback, int userId) throws RemoteException;

    void removeStatusChangeListener(ISyncStatusObserver callback, int userId) throws RemoteException;

    void setMasterSyncAutomatically(boolean flag, int userId) throws RemoteException;

    String[] getSyncAdapterPackagesForAuthorityAsUser(String authority, int userId) throws RemoteException;

    /**
     * A job's end only: the sync calls, which SyncStore serves, are refused here.
     */
    abstract class JobEnd extends Stub {
        private static UnsupportedOperationException refused() {
            return new UnsupportedOperationException("a job's callback keeps no syncs");
        }

        @Override
        public List<PeriodicSync> getPeriodicSyncs(Account account, String authority, ComponentName component, int userId) {
            throw refused();
        }

        @Override
        public boolean isSyncActive(Account account, String authority, ComponentName component, int userId) {
            throw refused();
        }

        @Override
        public boolean isSyncPending(Account account, String authority, ComponentName component, int userId) {
            throw refused();
        }

        @Override
        public boolean getMasterSyncAutomatically(int userId) {
            throw refused();
        }

        @Override
        public void unregisterContentObserver(IContentObserver observer) {
            throw refused();
        }

        @Override
        public void removePeriodicSync(Account account, String authority, Bundle extras, int userId) {
            throw refused();
        }

        @Override
        public int getIsSyncable(Account account, String authority, int userId) {
            throw refused();
        }

        @Override
        public void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int vuid, int pid, int userId) {
            throw refused();
        }

        @Override
        public List<SyncInfo> getCurrentSyncs(int userId) {
            throw refused();
        }

        @Override
        public void notifyChange(Uri uri, IContentObserver observer, boolean observerWantsSelfNotifications, int flags, int userId) {
            throw refused();
        }

        @Override
        public void requestSync(Account account, String authority, Bundle extras, int userId, int vuid) {
            throw refused();
        }

        @Override
        public void sync(SyncRequest request, int userId, int vuid) {
            throw refused();
        }

        @Override
        public void cancelSync(Account account, String authority, ComponentName component, int userId) {
            throw refused();
        }

        @Override
        public boolean getSyncAutomatically(Account account, String authority, int userId) {
            throw refused();
        }

        @Override
        public void setSyncAutomatically(Account account, String authority, boolean sync, int userId) {
            throw refused();
        }

        @Override
        public void addPeriodicSync(Account account, String authority, Bundle extras, long pollFrequency, int userId) {
            throw refused();
        }

        @Override
        public void setIsSyncable(Account account, String authority, int syncable, int userId) {
            throw refused();
        }

        @Override
        public void addStatusChangeListener(int mask, ISyncStatusObserver callback, int userId) {
            throw refused();
        }

        @Override
        public void removeStatusChangeListener(ISyncStatusObserver callback, int userId) {
            throw refused();
        }

        @Override
        public void setMasterSyncAutomatically(boolean flag, int userId) {
            throw refused();
        }

        @Override
        public String[] getSyncAdapterPackagesForAuthorityAsUser(String authority, int userId) {
            throw refused();
        }
    }

    abstract class Stub extends Binder implements IDockerJobCallback {
        private static final ClassLoader LOADER = IDockerJobCallback.class.getClassLoader();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDockerJobCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDockerJobCallback ? (IDockerJobCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_jobFinished || code > TRANSACTION_getSyncAdapterPackagesForAuthorityAsUser) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_jobFinished) {
                jobFinished(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            Object[] a = new Object[data.readInt()];
            for (int i = 0; i < a.length; i++) {
                a[i] = data.readValue(LOADER);
            }
            Object result = null;
            switch (code) {
                case TRANSACTION_getPeriodicSyncs:
                    result = getPeriodicSyncs((Account) a[0], (String) a[1], (ComponentName) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_isSyncActive:
                    result = isSyncActive((Account) a[0], (String) a[1], (ComponentName) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_isSyncPending:
                    result = isSyncPending((Account) a[0], (String) a[1], (ComponentName) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_getMasterSyncAutomatically:
                    result = getMasterSyncAutomatically((Integer) a[0]);
                    break;
                case TRANSACTION_unregisterContentObserver:
                    unregisterContentObserver(IContentObserver.Stub.asInterface((IBinder) a[0]));
                    break;
                case TRANSACTION_removePeriodicSync:
                    removePeriodicSync((Account) a[0], (String) a[1], (Bundle) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_getIsSyncable:
                    result = getIsSyncable((Account) a[0], (String) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_registerContentObserver:
                    registerContentObserver((Uri) a[0], (Boolean) a[1], IContentObserver.Stub.asInterface((IBinder) a[2]),
                            (Integer) a[3], (Integer) a[4], (Integer) a[5]);
                    break;
                case TRANSACTION_getCurrentSyncs:
                    result = getCurrentSyncs((Integer) a[0]);
                    break;
                case TRANSACTION_notifyChange:
                    notifyChange((Uri) a[0], IContentObserver.Stub.asInterface((IBinder) a[1]), (Boolean) a[2], (Integer) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_requestSync:
                    requestSync((Account) a[0], (String) a[1], (Bundle) a[2], (Integer) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_sync:
                    sync((SyncRequest) a[0], (Integer) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_cancelSync:
                    cancelSync((Account) a[0], (String) a[1], (ComponentName) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_getSyncAutomatically:
                    result = getSyncAutomatically((Account) a[0], (String) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_setSyncAutomatically:
                    setSyncAutomatically((Account) a[0], (String) a[1], (Boolean) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_addPeriodicSync:
                    addPeriodicSync((Account) a[0], (String) a[1], (Bundle) a[2], (Long) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_setIsSyncable:
                    setIsSyncable((Account) a[0], (String) a[1], (Integer) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_addStatusChangeListener:
                    addStatusChangeListener((Integer) a[0], ISyncStatusObserver.Stub.asInterface((IBinder) a[1]), (Integer) a[2]);
                    break;
                case TRANSACTION_removeStatusChangeListener:
                    removeStatusChangeListener(ISyncStatusObserver.Stub.asInterface((IBinder) a[0]), (Integer) a[1]);
                    break;
                case TRANSACTION_setMasterSyncAutomatically:
                    setMasterSyncAutomatically((Boolean) a[0], (Integer) a[1]);
                    break;
                default:
                    result = getSyncAdapterPackagesForAuthorityAsUser((String) a[0], (Integer) a[1]);
                    break;
            }
            reply.writeNoException();
            reply.writeValue(result);
            return true;
        }

        public static class Proxy implements IDockerJobCallback {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void jobFinished(int jobId, boolean needsReschedule) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(jobId);
                    data.writeInt(needsReschedule ? 1 : 0);
                    remote.transact(TRANSACTION_jobFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends one call with its arguments as values (a binder interface as its binder) and
             * returns the result value.
             */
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
            public List<PeriodicSync> getPeriodicSyncs(Account account, String authority, ComponentName component, int userId) throws RemoteException {
                return call(TRANSACTION_getPeriodicSyncs, account, authority, component, userId);
            }

            @Override
            public boolean isSyncActive(Account account, String authority, ComponentName component, int userId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_isSyncActive, account, authority, component, userId);
            }

            @Override
            public boolean isSyncPending(Account account, String authority, ComponentName component, int userId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_isSyncPending, account, authority, component, userId);
            }

            @Override
            public boolean getMasterSyncAutomatically(int userId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_getMasterSyncAutomatically, userId);
            }

            @Override
            public void unregisterContentObserver(IContentObserver observer) throws RemoteException {
                call(TRANSACTION_unregisterContentObserver, observer);
            }

            @Override
            public void removePeriodicSync(Account account, String authority, Bundle extras, int userId) throws RemoteException {
                call(TRANSACTION_removePeriodicSync, account, authority, extras, userId);
            }

            @Override
            public int getIsSyncable(Account account, String authority, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_getIsSyncable, account, authority, userId);
            }

            @Override
            public void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int vuid, int pid, int userId) throws RemoteException {
                call(TRANSACTION_registerContentObserver, uri, notifyForDescendants, observer, vuid, pid, userId);
            }

            @Override
            public List<SyncInfo> getCurrentSyncs(int userId) throws RemoteException {
                return call(TRANSACTION_getCurrentSyncs, userId);
            }

            @Override
            public void notifyChange(Uri uri, IContentObserver observer, boolean observerWantsSelfNotifications, int flags, int userId) throws RemoteException {
                call(TRANSACTION_notifyChange, uri, observer, observerWantsSelfNotifications, flags, userId);
            }

            @Override
            public void requestSync(Account account, String authority, Bundle extras, int userId, int vuid) throws RemoteException {
                call(TRANSACTION_requestSync, account, authority, extras, userId, vuid);
            }

            @Override
            public void sync(SyncRequest request, int userId, int vuid) throws RemoteException {
                call(TRANSACTION_sync, request, userId, vuid);
            }

            @Override
            public void cancelSync(Account account, String authority, ComponentName component, int userId) throws RemoteException {
                call(TRANSACTION_cancelSync, account, authority, component, userId);
            }

            @Override
            public boolean getSyncAutomatically(Account account, String authority, int userId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_getSyncAutomatically, account, authority, userId);
            }

            @Override
            public void setSyncAutomatically(Account account, String authority, boolean sync, int userId) throws RemoteException {
                call(TRANSACTION_setSyncAutomatically, account, authority, sync, userId);
            }

            @Override
            public void addPeriodicSync(Account account, String authority, Bundle extras, long pollFrequency, int userId) throws RemoteException {
                call(TRANSACTION_addPeriodicSync, account, authority, extras, pollFrequency, userId);
            }

            @Override
            public void setIsSyncable(Account account, String authority, int syncable, int userId) throws RemoteException {
                call(TRANSACTION_setIsSyncable, account, authority, syncable, userId);
            }

            @Override
            public void addStatusChangeListener(int mask, ISyncStatusObserver callback, int userId) throws RemoteException {
                call(TRANSACTION_addStatusChangeListener, mask, callback, userId);
            }

            @Override
            public void removeStatusChangeListener(ISyncStatusObserver callback, int userId) throws RemoteException {
                call(TRANSACTION_removeStatusChangeListener, callback, userId);
            }

            @Override
            public void setMasterSyncAutomatically(boolean flag, int userId) throws RemoteException {
                call(TRANSACTION_setMasterSyncAutomatically, flag, userId);
            }

            @Override
            public String[] getSyncAdapterPackagesForAuthorityAsUser(String authority, int userId) throws RemoteException {
                return call(TRANSACTION_getSyncAdapterPackagesForAuthorityAsUser, authority, userId);
            }
        }
    }
}
