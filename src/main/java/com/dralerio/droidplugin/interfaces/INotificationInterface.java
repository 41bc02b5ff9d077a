package com.dralerio.droidplugin.interfaces;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of an observer that the engine's server asks whether it takes a clone's
 * notification instead of the host posting it. Written by hand like IDockerClient.
 */
public interface INotificationInterface extends IInterface {
    String DESCRIPTOR = "com.dralerio.droidplugin.interfaces.INotificationInterface";
    int TRANSACTION_isIntercept = IBinder.FIRST_CALL_TRANSACTION;

    boolean isIntercept(String packageName, int id, String tag, Notification notification) throws RemoteException;

    abstract class Stub extends Binder implements INotificationInterface {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INotificationInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof INotificationInterface) {
                return (INotificationInterface) local;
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
                case TRANSACTION_isIntercept:
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int id = data.readInt();
                    String tag = data.readString();
                    Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                    boolean result = isIntercept(packageName, id, tag, notification);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements INotificationInterface {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isIntercept(String packageName, int id, String tag, Notification notification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    if (notification != null) {
                        data.writeInt(1);
                        notification.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_isIntercept, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
