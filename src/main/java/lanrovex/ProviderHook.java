/*
 * Wraps a provider object, set as the proxy target, together with two ProviderInfo values and an
 * enabled flag. The constructor stores these values before calling b(), and b() builds its hook
 * handle from them, so that order must stay.
 */
package lanrovex;

import android.content.Context;
import android.content.pm.ProviderInfo;

public class ProviderHook extends HookInvocationHandler {

    public final boolean enabled;
    public final ProviderInfo providerInfo;
    public final ProviderInfo fallbackProviderInfo;

    public ProviderHook(final Context cxt, Object o, ProviderInfo pi1, ProviderInfo pi2, boolean enable) {
        super(cxt);
        setTarget(o);
        providerInfo = pi1;
        fallbackProviderInfo = pi2;
        enabled = enable;

        b = b();
    }

    @Override
    public void a(ClassLoader classLoader) {

    }

    @Override
    public com.dralerio.droidplugin.hook.a b() {
        return new com.dralerio.droidplugin.hook.handle.d(a, providerInfo, fallbackProviderInfo, enabled);
    }
}
