package com.dralerio.droidplugin.client;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of what a stub service hands back for a clone's bound service: the clone's
 * component and the binder its service returned, which PluginServiceManager's connection wrapper
 * unpacks for the caller. Written by hand like IDockerClient.
 */
public interface IBindService extends IInterface {
    String DESCRIPTOR = "com.dralerio.droidplugin.client.IBindService";
    int TRANSACTION_getComponentName = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getBinder = IBinder.FIRST_CALL_TRANSACTION + 1;

    ComponentName getComponentName() throws RemoteException;

    IBinder getBinder() throws RemoteException;

    abstract class Stub extends Binder implements IBindService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBindService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBindService ? (IBindService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getComponentName) {
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeParcelable(getComponentName(), 0);
                return true;
            }
            if (code == TRANSACTION_getBinder) {
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeStrongBinder(getBinder());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IBindService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public ComponentName getComponentName() throws RemoteException {
                Parcel reply = call(TRANSACTION_getComponentName);
                try {
                    return reply.readParcelable(ComponentName.class.getClassLoader(), ComponentName.class);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public IBinder getBinder() throws RemoteException {
                Parcel reply = call(TRANSACTION_getBinder);
                try {
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
