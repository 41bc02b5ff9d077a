package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder the account plug-in's UI service calls back on.
 */
public class AccountUiCallback extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
