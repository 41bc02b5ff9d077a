/*
 * Holds the internal Android ISub interface class and its Stub class, each looked up by name
 * through ClassLoaderHelper.init, plus an asInterface field annotated with
 * ProxyClass(IBinder.class).
 */
package lanrovex;

import android.os.IBinder;

public class ISubReflect {

    public static Class Class = ClassLoaderHelper.init(ISubReflect.class, "com.android.internal.telephony.ISub");

    public static class ISubStub {
        public static Class Class = ClassLoaderHelper.init(ISubStub.class, "com.android.internal.telephony.ISub$Stub");

        @ProxyClass(IBinder.class)
        public static AsInterfaceProxy asInterface;
    }
}
