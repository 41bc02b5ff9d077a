/*
 * Resolves the framework's content provider holder class by reflection and exposes accessors for
 * its info and provider fields, plus a constructor call that builds one from a ProviderInfo. The
 * class name depends on the SDK level, and the class is looked up once and then cached.
 */
package lanrovex;

import android.content.pm.ProviderInfo;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;

public class ContentProviderHolderClass {

    public static Class providerHolderClass;
    /**
     * Built during static initialization, which runs holderClass and so fills providerHolderClass;
     * a missing class hands the accessor a null class instead of failing class loading.
     */
    public static final FieldAccessor<ProviderInfo> info = new FieldAccessor<>(holderClass(), "info");
    public static final FieldAccessor<android.os.IInterface> provider = new FieldAccessor<>(holderClass(), "provider");

    private static Class holderClass() {
        try {
            return getProviderHolderClass();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class getProviderHolderClass() throws ClassNotFoundException {
        if (providerHolderClass == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                providerHolderClass = Class.forName("android.app.IActivityManager$ContentProviderHolder");
            } else {
                providerHolderClass = Class.forName("android.app.ContentProviderHolder");
            }
        }

        return providerHolderClass;
    }

    public static Object newProviderHolder(Object providerInfo) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        return getProviderHolderClass().getConstructor(ProviderInfo.class).newInstance(providerInfo);
    }
}
