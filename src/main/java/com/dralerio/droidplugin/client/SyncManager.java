/*
 * Client proxy for sync settings and content observers. Each method logs its name, forwards the
 * call to the IDockerJobCallback binder registered under SyncStore.NAME, and turns a
 * RemoteException into a logged error plus a fallback result. Most calls add the default user id,
 * and requestSync, sync and registerContentObserver also send DockerClient.getVuid(). getInstance
 * builds the single instance through init the first time it is used.
 */
package com.dralerio.droidplugin.client;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.dralerio.helper.Log;

import app.core.StringHelper;

import java.util.ArrayList;
import java.util.List;

import lanrovex.IDockerJobCallback;
import lanrovex.SyncStore;

public class SyncManager {

    /**
     * Set once by init(), which getInstance() calls first.
     */
    public static volatile SyncManager instance;
    /**
     * Comes from Stub.asInterface on the looked-up binder. Only the three observer methods check
     * for null; the others expect it to be set.
     */
    public final IDockerJobCallback service;
    public final String tag = SyncManager.class.getSimpleName();

    public SyncManager(IDockerJobCallback iDockerJobCallback) {
        super();
        this.service = iDockerJobCallback;
    }

    /**
     * The null check means a later call with a different binder changes nothing.
     */
    public static synchronized void init(IDockerJobCallback iDockerJobCallback) {
        if (instance == null) {
            instance = new SyncManager(iDockerJobCallback);
        }
    }

    /**
     * Returns an empty list when the remote call fails, so callers can iterate without checking
     * for null.
     */
    public List<PeriodicSync> getPeriodicSyncs(Account account, String authority, ComponentName componentName) {
        try {
            Log.i(tag, "Call getPeriodicSyncs");
            return this.service.getPeriodicSyncs(account, authority, componentName, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("getPeriodicSyncs ", e));
            return new ArrayList();
        }
    }

    /**
     * A failed remote call reads as not active.
     */
    public boolean isSyncActive(Account account, String authority, ComponentName componentName) {
        try {
            Log.i(tag, "Call isSyncActive");
            return this.service.isSyncActive(account, authority, componentName, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("isSyncActive ", e));
            return false;
        }
    }

    /**
     * A failed remote call reads as not pending.
     */
    public boolean isSyncPending(Account account, String authority, ComponentName componentName) {
        try {
            Log.i(tag, "Call isSyncPending");
            return this.service.isSyncPending(account, authority, componentName, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("isSyncPending ", e));
            return false;
        }
    }


    /**
     * Made on first use with the engine's records, which the core process registered.
     */
    public static synchronized SyncManager getInstance() {
        // Runs while holding the class lock, and init takes the same lock again; Java allows this
        // because monitors are reentrant.
        if (instance == null) {
            init(IDockerJobCallback.Stub.asInterface(DockerClient.getInstance().queryService(SyncStore.NAME)));
        }
        return instance;
    }

    /**
     * A failed remote call reads as false.
     */
    public boolean getMasterSyncAutomatically() {
        try {
            Log.i(tag, "Call getMasterSyncAutomatically");
            return this.service.getMasterSyncAutomatically(DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("getMasterSyncAutomatically ", e));
            return false;
        }
    }


    /**
     * Sends no user id, and returns quietly when no service is bound.
     */
    public void unregisterContentObserver(IContentObserver iContentObserver) {
        try {
            Log.i(tag, "Call unregisterContentObserver");
            if (this.service == null) return;
            this.service.unregisterContentObserver(iContentObserver);
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("unregisterContentObserver ", e));
        }
    }

    /**
     * A failure here is only logged, so the caller cannot tell whether the sync was removed.
     */
    public void removePeriodicSync(Account account, String authority, Bundle bundle) {
        try {
            Log.i(tag, "Call removePeriodicSync");
            this.service.removePeriodicSync(account, authority, bundle, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("removePeriodicSync ", e));
        }
    }

    /**
     * Returns -1 when the remote call fails.
     */
    public int getIsSyncable(Account account, String providerName) {
        try {
            Log.i(tag, "Call getIsSyncable");
            return this.service.getIsSyncable(account, providerName, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("getIsSyncable ", e));
            return -1;
        }
    }

    /**
     * The userId argument is not forwarded. The call sends uri, z and the observer together with
     * DockerClient.getVuid(), DockerClient.hostPid and the default user id.
     */
    public void registerContentObserver(Uri uri, boolean z, IContentObserver iContentObserver, int userId) {
        try {
            Log.i(tag, "Call registerContentObserver");
            if (this.service == null) return;
            this.service.registerContentObserver(uri, z, iContentObserver, DockerClient.getVuid(), DockerClient.hostPid, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("registerContentObserver ", e));
        }
    }

    /**
     * Returns null when the call fails, where getPeriodicSyncs returns an empty list instead.
     */
    public List getCurrentSyncs() {
        try {
            Log.i(tag, "Call getCurrentSyncs");
            return this.service.getCurrentSyncs(DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("getCurrentSyncs ", e));
            return null;
        }
    }

    /**
     * Sends userId as given and then adds the default user id; the last argument, i, is not sent.
     */
    public void notifyChange(Uri uri, IContentObserver iContentObserver, boolean z, int userId, int i) {
        try {
            Log.i(tag, "Call notifyChange");
            if (this.service == null) return;
            this.service.notifyChange(uri, iContentObserver, z, userId, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("notifyChange ", e));
        }
    }

    /**
     * Adds the default user id and then DockerClient.getVuid(), in that order.
     */
    public void requestSync(Account account, String authority, Bundle bundle) {
        try {
            Log.i(tag, "Call requestSync");
            this.service.requestSync(account, authority, bundle, DockerClient.getDefaultUserId(), DockerClient.getVuid());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("requestSync ", e));
        }
    }

    /**
     * Sends the same two extra arguments as requestSync, in the same order.
     */
    public void sync(SyncRequest syncRequest) {
        try {
            Log.i(tag, "Call sync");
            this.service.sync(syncRequest, DockerClient.getDefaultUserId(), DockerClient.getVuid());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("sync ", e));
        }
    }

    /**
     * A failure is only logged.
     */
    public void cancelSync(Account account, String authority, ComponentName componentName) {
        try {
            Log.i(tag, "Call cancelSync");
            this.service.cancelSync(account, authority, componentName, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("cancelSync ", e));
        }
    }

    /**
     * A failed remote call reads as false.
     */
    public boolean getSyncAutomatically(Account account, String providerName) {
        try {
            Log.i(tag, "Call getSyncAutomatically");
            return this.service.getSyncAutomatically(account, providerName, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("getSyncAutomatically ", e));
            return false;
        }
    }

    public void setSyncAutomatically(Account account, String providerName, boolean sync) {
        try {
            Log.i(tag, "Call setSyncAutomatically");
            this.service.setSyncAutomatically(account, providerName, sync, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("setSyncAutomatically ", e));
        }
    }

    /**
     * pollFrequency is forwarded as given, with no range check here; a failure is only logged.
     */
    public void addPeriodicSync(Account account, String authority, Bundle bundle, long pollFrequency) {
        try {
            Log.i(tag, "Call addPeriodicSync");
            this.service.addPeriodicSync(account, authority, bundle, pollFrequency, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("addPeriodicSync ", e));
        }
    }


    /**
     * syncable is forwarded without any check; a failure is only logged.
     */
    public void setIsSyncable(Account account, String providerName, int syncable) {
        try {
            Log.i(tag, "Call setIsSyncable");
            this.service.setIsSyncable(account, providerName, syncable, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("setIsSyncable ", e));
        }
    }

    /**
     * The mask and the callback go to the service unchanged, for the default user.
     */
    public void addStatusChangeListener(final int mask, final ISyncStatusObserver callback) {
        try {
            Log.i(tag, "Call addStatusChangeListener");
            this.service.addStatusChangeListener(mask, callback, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("addStatusChangeListener ", e));
        }
    }

    /**
     * Removes the listener for the default user; a failure is only logged.
     */
    public void removeStatusChangeListener(final ISyncStatusObserver callback) {
        try {
            Log.i(tag, "Call removeStatusChangeListener");
            this.service.removeStatusChangeListener(callback, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("removeStatusChangeListener ", e));
        }
    }

    /**
     * A failure is only logged, so the flag may stay unchanged without the caller knowing.
     */
    public void setMasterSyncAutomatically(boolean flag) {
        try {
            Log.i(tag, "Call setMasterSyncAutomatically");
            this.service.setMasterSyncAutomatically(flag, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("setMasterSyncAutomatically ", e));
        }
    }

    /**
     * The userId argument is not sent; the query runs for the default user and returns null when
     * it fails.
     */
    public String[] getSyncAdapterPackagesForAuthorityAsUser(String authority, int userId) {
        try {
            Log.i(tag, "Call getSyncAdapterPackagesForAuthorityAsUser");
            return this.service.getSyncAdapterPackagesForAuthorityAsUser(authority, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            Log.e(tag, StringHelper.concat("getSyncAdapterPackagesForAuthorityAsUser ", e));
            return null;
        }
    }
}
