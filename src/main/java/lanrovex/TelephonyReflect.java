/*
 * Holds the internal Android ITelephony interface class and its Stub class, each looked up by name
 * through ClassLoaderHelper.init, plus an asInterface field annotated with
 * ProxyClass(IBinder.class).
 */
package lanrovex;

import android.os.IBinder;

public class TelephonyReflect {

    public static Class Class = ClassLoaderHelper.init(TelephonyReflect.class, "com.android.internal.telephony.ITelephony");

    public static class TelephonyStub {
        public static Class Class = ClassLoaderHelper.init(TelephonyStub.class, "com.android.internal.telephony.ITelephony$Stub");

        @ProxyClass(IBinder.class)
        public static AsInterfaceProxy asInterface;
    }
}
