/*
 * Receiving side of a Binder callback. From a remote caller, transaction 1 delivers a result
 * string and transaction 2 delivers an error code. Each is handed to the PayInfoListener held by
 * this object.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MemberRuleCallback extends IInterface {

    /**
     * Concrete subclasses must also be ListenerHolder, since onTransact casts this to that type to
     * reach the listener.
     */
    public static abstract class Stub extends Binder implements MemberRuleCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.bralemex.mspay.IMSPayMemberRuleCallback");
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // This code is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor.
            if (i == 1598968902) {
                parcel2.writeString("com.bralemex.mspay.IMSPayMemberRuleCallback");
                return true;
            }
            if (i == 1) {
                parcel.enforceInterface("com.bralemex.mspay.IMSPayMemberRuleCallback");
                String string = parcel.readString();
                // A null listener drops the call, but the empty reply is still written.
                PayInfoListener payInfoListener = ((ListenerHolder) this).listener;
                if (payInfoListener != null) {
                    payInfoListener.onResult(string);
                }
                parcel2.writeNoException();
                return true;
            }
            if (i != 2) {
                return super.onTransact(i, parcel, parcel2, i2);
            }
            parcel.enforceInterface("com.bralemex.mspay.IMSPayMemberRuleCallback");
            int i3 = parcel.readInt();
            // The string that follows the code is read and discarded.
            parcel.readString();
            PayInfoListener payInfoListener2 = ((ListenerHolder) this).listener;
            if (payInfoListener2 != null) {
                payInfoListener2.onError(i3);
            }
            parcel2.writeNoException();
            return true;
        }
    }
}
