package lanrovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the per-user persistent data block that PersistentStore serves in the core
 * process and PersistentManager calls from a plug-in process. Written by hand like IDockerClient.
 */
public interface IPersistentDataService extends IInterface {
    String DESCRIPTOR = "lanrovex.IPersistentDataService";
    int TRANSACTION_setFlag = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getFlag = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_setData = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_getData = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_getDataLength = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_clearData = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_getDataLimit = IBinder.FIRST_CALL_TRANSACTION + 6;

    void setFlag(boolean flag, int userId) throws RemoteException;

    boolean getFlag(int userId) throws RemoteException;

    int setData(byte[] data, int userId) throws RemoteException;

    byte[] getData(int userId) throws RemoteException;

    int getDataLength(int userId) throws RemoteException;

    void clearData(int userId) throws RemoteException;

    long getDataLimit(int userId) throws RemoteException;

    abstract class Stub extends Binder implements IPersistentDataService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPersistentDataService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPersistentDataService) {
                return (IPersistentDataService) local;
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
            if (code < TRANSACTION_setFlag || code > TRANSACTION_getDataLimit) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setFlag:
                    setFlag(data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getFlag:
                    boolean flag = getFlag(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(flag ? 1 : 0);
                    break;
                case TRANSACTION_setData:
                    int written = setData(data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(written);
                    break;
                case TRANSACTION_getData:
                    byte[] bytes = getData(data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(bytes);
                    break;
                case TRANSACTION_getDataLength:
                    int length = getDataLength(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(length);
                    break;
                case TRANSACTION_clearData:
                    clearData(data.readInt());
                    reply.writeNoException();
                    break;
                default:
                    long limit = getDataLimit(data.readInt());
                    reply.writeNoException();
                    reply.writeLong(limit);
                    break;
            }
            return true;
        }

        public static class Proxy implements IPersistentDataService {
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

            private static Parcel start(int userId) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(userId);
                return data;
            }

            @Override
            public void setFlag(boolean flag, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(flag ? 1 : 0);
                data.writeInt(userId);
                transact(TRANSACTION_setFlag, data).recycle();
            }

            @Override
            public boolean getFlag(int userId) throws RemoteException {
                Parcel reply = transact(TRANSACTION_getFlag, start(userId));
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int setData(byte[] bytes, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeByteArray(bytes);
                data.writeInt(userId);
                Parcel reply = transact(TRANSACTION_setData, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public byte[] getData(int userId) throws RemoteException {
                Parcel reply = transact(TRANSACTION_getData, start(userId));
                try {
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getDataLength(int userId) throws RemoteException {
                Parcel reply = transact(TRANSACTION_getDataLength, start(userId));
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void clearData(int userId) throws RemoteException {
                transact(TRANSACTION_clearData, start(userId)).recycle();
            }

            @Override
            public long getDataLimit(int userId) throws RemoteException {
                Parcel reply = transact(TRANSACTION_getDataLimit, start(userId));
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
