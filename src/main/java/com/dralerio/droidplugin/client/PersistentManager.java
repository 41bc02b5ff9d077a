/*
 * Binds lazily to the service registered as "persistent" in DockerClient and reads or writes a
 * data block and a flag for the default user. Every RemoteException is swallowed and turned into
 * null, -1, false, or nothing at all.
 */
package com.dralerio.droidplugin.client;

import android.os.IBinder;
import android.os.RemoteException;

import lanrovex.IPersistentDataService;

public class PersistentManager {
    /**
     * Set inside getInstance while the class lock is held.
     */
    public static volatile PersistentManager instance = null;
    public final IPersistentDataService service;

    public PersistentManager(IPersistentDataService iPersistentDataBlock) {
        this.service = iPersistentDataBlock;
    }

    public byte[] getPersistentData() {
        try {
            return this.service.getData(DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            return null;
        }
    }

    public void reset() {
        try {
            this.service.clearData(DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
        }
    }

    /**
     * The class lock is taken on every call. Only the first call queries DockerClient for the
     * binder.
     */
    public static PersistentManager getInstance() {
        synchronized (PersistentManager.class) {
            if (instance == null) {
                IBinder service = DockerClient.getInstance().queryService("persistent");
                instance = new PersistentManager(IPersistentDataService.Stub.asInterface(service));
            }
        }
        return instance;
    }

    /**
     * Returns the service's data length for the default user, or -1 if the remote call fails.
     */
    public int getState() {
        try {
            return this.service.getDataLength(DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
        }
        return -1;
    }

    public boolean disableAll() {
        try {
            return this.service.getFlag(DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * Returns the result of setData, or -1 if the remote call fails.
     */
    public int writeData(byte[] data) {
        try {
            return this.service.setData(data, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            return -1;
        }
    }

    public void setEnabled(boolean enabled) {
        try {
            this.service.setFlag(enabled, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
        }
    }

    /**
     * Returns getDataLimit for the default user, or -1 if the remote call fails.
     */
    public long getTimestamp() {
        try {
            return this.service.getDataLimit(DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            return -1;
        }
    }
}
