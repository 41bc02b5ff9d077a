package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The pay plug-in's bridge ("MSPayBridgeJoint"): init sends back the membership status table,
 * queryPayInfo the account's membership; both answer through a MemberRuleCallback. Written by
 * hand: Proxy writes the arguments in the order Stub.onTransact reads them.
 */
public interface IMsPayBridge extends IInterface {
    String DESCRIPTOR = "com.bralemex.mspay.IMSPayBridge";
    int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_queryPayInfo = IBinder.FIRST_CALL_TRANSACTION + 1;

    void init(MemberRuleCallback callback) throws RemoteException;

    void queryPayInfo(String qid, String q, String t, MemberRuleCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMsPayBridge {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMsPayBridge asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMsPayBridge) {
                return (IMsPayBridge) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_init) {
                data.enforceInterface(DESCRIPTOR);
                init(new CallbackProxy(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            if (code == TRANSACTION_queryPayInfo) {
                data.enforceInterface(DESCRIPTOR);
                queryPayInfo(data.readString(), data.readString(), data.readString(), new CallbackProxy(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IMsPayBridge {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void init(MemberRuleCallback callback) throws RemoteException {
                call(TRANSACTION_init, null, callback);
            }

            @Override
            public void queryPayInfo(String qid, String q, String t, MemberRuleCallback callback) throws RemoteException {
                call(TRANSACTION_queryPayInfo, new String[]{qid, q, t}, callback);
            }

            private void call(int code, String[] args, MemberRuleCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) {
                        for (String arg : args) {
                            data.writeString(arg);
                        }
                    }
                    data.writeStrongBinder(callback.asBinder());
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /** The plug-in's side of a MemberRuleCallback: transaction 1 a result, 2 an error code and text. */
    class CallbackProxy implements MemberRuleCallback {
        private final IBinder remote;

        public CallbackProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        public void onResult(String result) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("com.bralemex.mspay.IMSPayMemberRuleCallback");
            data.writeString(result);
            send(1, data);
        }

        public void onError(int code) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("com.bralemex.mspay.IMSPayMemberRuleCallback");
            data.writeInt(code);
            data.writeString("");
            send(2, data);
        }

        private void send(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
