/*
 * Android Binder interface whose stub asInterface returns null for a null binder. It returns the
 * same-process implementation when the binder has one registered under the descriptor string, and
 * otherwise wraps the binder in Proxy2, which exposes it only through asBinder.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAccountUIManager extends IInterface {
    abstract class AccountUIManagerStub extends Binder implements IAccountUIManager {
        public static class Proxy2 implements IAccountUIManager {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        public static IAccountUIManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.qihoo360.mobilesafe.accounts.IAccountUIManager");
            if (iin != null && iin instanceof IAccountUIManager) {
                return ((IAccountUIManager) iin);
            }
            return new Proxy2(obj);
        }
    }
}
