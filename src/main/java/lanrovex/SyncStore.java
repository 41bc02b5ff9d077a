package lanrovex;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncAdapterType;
import android.content.SyncInfo;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.UserHandle;

import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.helper.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The engine's side of the clones' sync and content-observer calls (client.SyncManager), in the
 * core process, registered as "sync": per user, the sync settings (syncable, automatic, periodic,
 * the master switch), the requested syncs, the status listeners, and the content observers, to
 * which a clone's change notification is dispatched. The engine runs no sync adapter, so a
 * requested sync waits until it is cancelled and none is ever active.
 */
public class SyncStore extends IDockerJobCallback.Stub {
    public static final String TAG = SyncStore.class.getSimpleName();
    public static final String NAME = "sync";

    private final Map<Integer, UserSyncs> users = new HashMap<>();

    /** One user's records. A requested sync is kept as a PeriodicSync of period 0. */
    private static class UserSyncs {
        final Map<String, Integer> syncable = new HashMap<>();
        final Set<String> automatic = new LinkedHashSet<>();
        final List<PeriodicSync> periodic = new ArrayList<>();
        final List<PeriodicSync> pending = new ArrayList<>();
        boolean master = true;
        final RemoteCallbackList<ISyncStatusObserver> listeners = new RemoteCallbackList<>();
        final List<ObserverRecord> observers = new ArrayList<>();
    }

    /** A clone's content observer: the Uri it watches, and who registered it. */
    private static class ObserverRecord {
        final Uri uri;
        final boolean notifyForDescendants;
        final IContentObserver observer;
        final int pid;
        IBinder.DeathRecipient death;

        ObserverRecord(Uri uri, boolean notifyForDescendants, IContentObserver observer, int pid) {
            this.uri = uri;
            this.notifyForDescendants = notifyForDescendants;
            this.observer = observer;
            this.pid = pid;
        }
    }

    public SyncStore(ServiceRegistry serviceRegistry) {
        serviceRegistry.addService(NAME, this);
    }

    private synchronized UserSyncs user(int userId) {
        UserSyncs syncs = users.get(userId);
        if (syncs == null) {
            syncs = new UserSyncs();
            users.put(userId, syncs);
        }
        return syncs;
    }

    private static String key(Account account, String authority) {
        return account.type + "/" + account.name + "/" + authority;
    }

    private static boolean matches(PeriodicSync sync, Account account, String authority) {
        return (account == null || account.equals(sync.account)) && (authority == null || authority.equals(sync.authority));
    }

    /** Tells the user's listeners that asked for that kind of change (ContentResolver.SYNC_OBSERVER_TYPE_*). */
    private void statusChanged(int userId, int which) {
        RemoteCallbackList<ISyncStatusObserver> listeners = user(userId).listeners;
        synchronized (listeners) {
            for (int i = listeners.beginBroadcast() - 1; i >= 0; i--) {
                if (((Integer) listeners.getBroadcastCookie(i) & which) != 0) {
                    try {
                        listeners.getBroadcastItem(i).onStatusChanged(which);
                    } catch (RemoteException e) {
                        Log.w(TAG, "status listener gone: %s", e);
                    }
                }
            }
            listeners.finishBroadcast();
        }
    }

    @Override
    public void jobFinished(int jobId, boolean needsReschedule) {
        Log.w(TAG, "no job runs under the sync records: %d", jobId);
    }

    // ---- sync settings and requests

    @Override
    public synchronized List<PeriodicSync> getPeriodicSyncs(Account account, String authority, ComponentName component, int userId) {
        List<PeriodicSync> list = new ArrayList<>();
        for (PeriodicSync sync : user(userId).periodic) {
            if (matches(sync, account, authority)) {
                list.add(sync);
            }
        }
        return list;
    }

    @Override
    public void addPeriodicSync(Account account, String authority, Bundle extras, long pollFrequency, int userId) {
        synchronized (this) {
            removePeriodic(account, authority, extras, userId);
            user(userId).periodic.add(new PeriodicSync(account, authority, extras, pollFrequency));
        }
        statusChanged(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public void removePeriodicSync(Account account, String authority, Bundle extras, int userId) {
        synchronized (this) {
            removePeriodic(account, authority, extras, userId);
        }
        statusChanged(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    /** Drops the periodic syncs of that account and authority whose extras are the same. */
    private void removePeriodic(Account account, String authority, Bundle extras, int userId) {
        List<PeriodicSync> periodic = user(userId).periodic;
        for (int i = periodic.size() - 1; i >= 0; i--) {
            PeriodicSync sync = periodic.get(i);
            if (matches(sync, account, authority) && sameExtras(sync.extras, extras)) {
                periodic.remove(i);
            }
        }
    }

    private static boolean sameExtras(Bundle a, Bundle b) {
        if (a == null || b == null) {
            return (a == null || a.isEmpty()) && (b == null || b.isEmpty());
        }
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (String key : a.keySet()) {
            if (!Objects.equals(a.get(key), b.get(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized int getIsSyncable(Account account, String authority, int userId) {
        Integer syncable = user(userId).syncable.get(key(account, authority));
        return syncable != null ? syncable : -1;
    }

    @Override
    public void setIsSyncable(Account account, String authority, int syncable, int userId) {
        synchronized (this) {
            user(userId).syncable.put(key(account, authority), syncable);
        }
        statusChanged(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public synchronized boolean getSyncAutomatically(Account account, String authority, int userId) {
        return user(userId).automatic.contains(key(account, authority));
    }

    @Override
    public void setSyncAutomatically(Account account, String authority, boolean sync, int userId) {
        synchronized (this) {
            if (sync) {
                user(userId).automatic.add(key(account, authority));
            } else {
                user(userId).automatic.remove(key(account, authority));
            }
        }
        statusChanged(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public synchronized boolean getMasterSyncAutomatically(int userId) {
        return user(userId).master;
    }

    @Override
    public void setMasterSyncAutomatically(boolean flag, int userId) {
        synchronized (this) {
            user(userId).master = flag;
        }
        statusChanged(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public void requestSync(Account account, String authority, Bundle extras, int userId, int vuid) {
        synchronized (this) {
            user(userId).pending.add(new PeriodicSync(account, authority, extras != null ? extras : new Bundle(), 0));
        }
        Log.i(TAG, "sync of %s requested by vuid %d for user %d", authority, vuid, userId);
        statusChanged(userId, ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    /**
     * A periodic request is kept as a periodic sync, a one-time one as a requested sync.
     */
    @Override
    public void sync(SyncRequest request, int userId, int vuid) {
        if (request.isPeriodic()) {
            addPeriodicSync(request.getAccount(), request.getProvider(), request.getBundle(), request.getSyncRunTime(), userId);
        } else {
            requestSync(request.getAccount(), request.getProvider(), request.getBundle(), userId, vuid);
        }
    }

    @Override
    public void cancelSync(Account account, String authority, ComponentName component, int userId) {
        synchronized (this) {
            List<PeriodicSync> pending = user(userId).pending;
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (matches(pending.get(i), account, authority)) {
                    pending.remove(i);
                }
            }
        }
        statusChanged(userId, ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    @Override
    public synchronized boolean isSyncPending(Account account, String authority, ComponentName component, int userId) {
        for (PeriodicSync sync : user(userId).pending) {
            if (matches(sync, account, authority)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSyncActive(Account account, String authority, ComponentName component, int userId) {
        return false;
    }

    @Override
    public List<SyncInfo> getCurrentSyncs(int userId) {
        return new ArrayList<>();
    }

    @Override
    public void addStatusChangeListener(int mask, ISyncStatusObserver callback, int userId) {
        if (callback != null) {
            user(userId).listeners.register(callback, mask);
        }
    }

    @Override
    public void removeStatusChangeListener(ISyncStatusObserver callback, int userId) {
        if (callback != null) {
            user(userId).listeners.unregister(callback);
        }
    }

    /**
     * The packages of the user's clones that the device knows a sync adapter of for that
     * authority (the device names an adapter's package from API 29 on).
     */
    @Override
    public String[] getSyncAdapterPackagesForAuthorityAsUser(String authority, int userId) {
        Set<String> packages = new LinkedHashSet<>();
        if (Build.VERSION.SDK_INT >= 29) {
            for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
                if (type.authority.equals(authority) && PluginManagerService.getInstance().isPackageInstalled(type.getPackageName(), userId)) {
                    packages.add(type.getPackageName());
                }
            }
        }
        return packages.toArray(new String[0]);
    }

    // ---- content observers

    @Override
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int vuid, int pid, int userId) {
        if (uri == null || observer == null) {
            return;
        }
        final ObserverRecord record = new ObserverRecord(uri, notifyForDescendants, observer, pid);
        final List<ObserverRecord> observers = user(userId).observers;
        synchronized (this) {
            observers.add(record);
        }
        try {
            IBinder.DeathRecipient death = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    synchronized (SyncStore.this) {
                        observers.remove(record);
                    }
                }
            };
            observer.asBinder().linkToDeath(death, 0);
            synchronized (this) {
                record.death = death;
            }
        } catch (RemoteException e) {
            unregisterContentObserver(observer);
        }
    }

    @Override
    public synchronized void unregisterContentObserver(IContentObserver observer) {
        if (observer == null) {
            return;
        }
        for (UserSyncs syncs : users.values()) {
            for (int i = syncs.observers.size() - 1; i >= 0; i--) {
                if (syncs.observers.get(i).observer.asBinder() == observer.asBinder()) {
                    ObserverRecord removed = syncs.observers.remove(i);
                    if (removed.death != null) {
                        removed.observer.asBinder().unlinkToDeath(removed.death, 0);
                    }
                }
            }
        }
    }

    /**
     * Tells the user's observers of that Uri, of a Uri below it, and of a Uri above it that asked
     * for its descendants, as the device's content service does. The observer that made the change
     * hears of it only when it wants its own changes. The flags are not passed on: observers take
     * them from API 30 on only.
     */
    @Override
    public void notifyChange(Uri uri, IContentObserver observer, boolean observerWantsSelfNotifications, int flags, int userId) {
        List<ObserverRecord> targets = new ArrayList<>();
        synchronized (this) {
            for (ObserverRecord record : user(userId).observers) {
                if (below(uri, record.uri) && (record.notifyForDescendants || uri.getPathSegments().size() == record.uri.getPathSegments().size())
                        || below(record.uri, uri)) {
                    targets.add(record);
                }
            }
        }
        for (ObserverRecord record : targets) {
            boolean selfChange = observer != null && record.observer.asBinder() == observer.asBinder();
            if (selfChange && !observerWantsSelfNotifications) {
                continue;
            }
            try {
                record.observer.onChange(selfChange, uri, UserHandle.myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "observer of %s (pid %d) gone: %s", record.uri, record.pid, e);
            }
        }
    }

    /** Whether child is parent or lies below it. */
    private static boolean below(Uri child, Uri parent) {
        List<String> c = child.getPathSegments();
        List<String> p = parent.getPathSegments();
        return Objects.equals(child.getScheme(), parent.getScheme()) && Objects.equals(child.getAuthority(), parent.getAuthority())
                && c.size() >= p.size() && c.subList(0, p.size()).equals(p);
    }
}
