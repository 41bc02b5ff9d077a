package com.dralerio.droidplugin.client;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which the engine's server tells the host's launch screen how a clone's
 * start goes (cold or warm launch, activity created, resumed, first frame, destroyed, application
 * created). Written by hand like IDockerClient: Proxy writes the arguments in the order
 * Stub.onTransact reads them.
 */
public interface IActivityCallback extends IInterface {
    String DESCRIPTOR = "com.dralerio.droidplugin.client.IActivityCallback";
    int TRANSACTION_onColdLaunch = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_onActivityCreate = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_onActivityResume = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_onLaunchActivity = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_onActivityDestroy = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_onApplicationCreate = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_onActivityFirstFrame = IBinder.FIRST_CALL_TRANSACTION + 6;

    void onColdLaunch(boolean isColdLaunch, Intent intent, String packageName, String processName, boolean created) throws RemoteException;

    void onActivityCreate() throws RemoteException;

    void onActivityResume() throws RemoteException;

    void onLaunchActivity() throws RemoteException;

    /** True when the callback is done and can be dropped. */
    boolean onActivityDestroy() throws RemoteException;

    void onApplicationCreate(String packageName, String processName) throws RemoteException;

    /** True when the callback is done and can be dropped. */
    boolean onActivityFirstFrame(ActivityInfo activityInfo) throws RemoteException;

    abstract class Stub extends Binder implements IActivityCallback {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IActivityCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IActivityCallback) {
                return (IActivityCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onColdLaunch || code > TRANSACTION_onActivityFirstFrame) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onColdLaunch:
                    boolean isColdLaunch = data.readInt() != 0;
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    onColdLaunch(isColdLaunch, intent, data.readString(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onActivityCreate:
                    onActivityCreate();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onActivityResume:
                    onActivityResume();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLaunchActivity:
                    onLaunchActivity();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onActivityDestroy:
                    boolean destroyed = onActivityDestroy();
                    reply.writeNoException();
                    reply.writeInt(destroyed ? 1 : 0);
                    return true;
                case TRANSACTION_onApplicationCreate:
                    onApplicationCreate(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    ActivityInfo info = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    boolean done = onActivityFirstFrame(info);
                    reply.writeNoException();
                    reply.writeInt(done ? 1 : 0);
                    return true;
            }
        }

        public static class Proxy implements IActivityCallback {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one call and returns the reply with its exception already read; the caller
             * reads the result and recycles the reply.
             */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onColdLaunch(boolean isColdLaunch, Intent intent, String packageName, String processName, boolean created) throws RemoteException {
                Parcel data = start();
                data.writeInt(isColdLaunch ? 1 : 0);
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeString(packageName);
                data.writeString(processName);
                data.writeInt(created ? 1 : 0);
                transact(TRANSACTION_onColdLaunch, data).recycle();
            }

            @Override
            public void onActivityCreate() throws RemoteException {
                transact(TRANSACTION_onActivityCreate, start()).recycle();
            }

            @Override
            public void onActivityResume() throws RemoteException {
                transact(TRANSACTION_onActivityResume, start()).recycle();
            }

            @Override
            public void onLaunchActivity() throws RemoteException {
                transact(TRANSACTION_onLaunchActivity, start()).recycle();
            }

            @Override
            public boolean onActivityDestroy() throws RemoteException {
                Parcel reply = transact(TRANSACTION_onActivityDestroy, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onApplicationCreate(String packageName, String processName) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeString(processName);
                transact(TRANSACTION_onApplicationCreate, data).recycle();
            }

            @Override
            public boolean onActivityFirstFrame(ActivityInfo activityInfo) throws RemoteException {
                Parcel data = start();
                if (activityInfo != null) {
                    data.writeInt(1);
                    activityInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                Parcel reply = transact(TRANSACTION_onActivityFirstFrame, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
