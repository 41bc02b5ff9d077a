package com.dralerio.droidplugin.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the engine's server (PluginManagerService, in the core process), written by
 * hand like IDockerClient: Proxy writes the arguments in the order Stub.onTransact reads them.
 */
public interface IPluginManager extends IInterface {
    String DESCRIPTOR = "com.dralerio.droidplugin.pm.IPluginManager";
    int TRANSACTION_notifyApplicationAttached = IBinder.FIRST_CALL_TRANSACTION;

    void notifyApplicationAttached(String packageName, String processPackageName, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IPluginManager {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPluginManager) {
                return (IPluginManager) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyApplicationAttached:
                    data.enforceInterface(DESCRIPTOR);
                    notifyApplicationAttached(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IPluginManager {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyApplicationAttached(String packageName, String processPackageName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(processPackageName);
                    data.writeInt(userId);
                    remote.transact(TRANSACTION_notifyApplicationAttached, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
