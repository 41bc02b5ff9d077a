/*
 * Holds the internal Android ITelephonyRegistry interface class and its Stub class, each looked up
 * by name through ClassLoaderHelper.init. The stub holder also declares an asInterface field
 * annotated with ProxyClass(IBinder.class).
 */
package lanrovex;

import android.os.IBinder;

public class TelephonyRegistryReflect {

    public static Class Class = ClassLoaderHelper.init(TelephonyRegistryReflect.class, "com.android.internal.telephony.ITelephonyRegistry");

    public static class TelephonyRegistryStub {
        public static Class Class = ClassLoaderHelper.init(TelephonyRegistryStub.class, "com.android.internal.telephony.ITelephonyRegistry$Stub");

        @ProxyClass(IBinder.class)
        public static AsInterfaceProxy asInterface;
    }
}
