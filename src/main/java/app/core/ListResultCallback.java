package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * A plug-in's callback for action counts (IBylawSdk transactions 14 and 15): action name to count,
 * as a hand-made binder interface.
 */
public interface ListResultCallback extends IInterface {
    String DESCRIPTOR = "com.qihoo360.bylaw.ListResultCallback";
    int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

    void onResult(Map<String, Long> counts) throws RemoteException;

    abstract class Stub extends Binder implements ListResultCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ListResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ListResultCallback) {
                return (ListResultCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onResult) {
                data.enforceInterface(DESCRIPTOR);
                Map<String, Long> counts = new HashMap<>();
                data.readMap(counts, getClass().getClassLoader());
                onResult(counts);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ListResultCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Map<String, Long> counts) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(counts);
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
