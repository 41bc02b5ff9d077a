package app.core;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo360.i.Factory;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.component.ComponentList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginProviderResolver {

    public final String authority;
    /**
     * Keyed by the inner URI's authority. Only providers that were created successfully are
     * stored.
     */
    public Map<String, ContentProvider> providers;

    public PluginProviderResolver(final String authority) {
        this.providers = new HashMap<>();
        this.authority = authority;
    }

    public ProviderRoute parseRoute(final Uri uri) {
        ProviderRoute route;
        // Returns null when the authority differs, when the URI has fewer than two path segments,
        // or when the plugin is not installed.
        if (!TextUtils.equals(uri.getAuthority(), authority)) {
            route = null;
        } else {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() < 2) {
                route = null;
            } else {
                String pluginName = pathSegments.get(0);
                if (!RePlugin.isPluginInstalled(pluginName)) {
                    route = null;
                } else {
                    String uriStr = uri.toString();
                    // skip "content://", the authority and the plugin name with their slashes
                    String newUriStr = StringHelper.newBuilder("content://").append(uriStr.substring(10 + 1 + this.authority.length() + 1 + pluginName.length(), uriStr.length())).toString();
                    route = new ProviderRoute();
                    route.pluginName = pluginName;
                    route.uri = Uri.parse(newUriStr);
                }
            }
        }
        return route;
    }

    public ContentProvider getProvider(final ProviderRoute route) {
        ContentProvider provider = null;
        String authority = route.uri.getAuthority();
        // A cache hit skips all plugin lookups and reflection.
        ContentProvider cachedProvider = providers.get(authority);
        if (cachedProvider != null) {
            provider = cachedProvider;
        } else {
            // Each lookup step can yield null. Any null leaves provider null.
            ComponentList componentList = Factory.queryPluginComponentList(route.pluginName);
            if (componentList != null) {
                ProviderInfo providerInfo = componentList.getProviderByAuthority(authority);
                if (providerInfo != null) {
                    Context context = Factory.queryPluginContext(route.pluginName);
                    if (context != null) {
                        ClassLoader classLoader = context.getClassLoader();
                        if (classLoader != null) {
                            try {
                                // The class named in the plugin's provider info is instantiated
                                // through its no-argument constructor and bound to the plugin
                                // context with attachInfo.
                                ContentProvider p = (ContentProvider) classLoader.loadClass(providerInfo.name).newInstance();
                                p.attachInfo(context, providerInfo);
                                provider = p;
                            } catch (Throwable ex) {
                                // Loading, construction or attach failures all lead to a null
                                // result.
                                provider = null;
                            }
                        }
                    }
                }
            }
            if (provider == null) {
                provider = null;
            } else {
                // Failures are not cached, so a later call for the same authority tries again.
                providers.put(authority, provider);
            }
        }
        return provider;
    }

    public static class ProviderRoute {

        public String pluginName;
        public Uri uri;

        @Override
        public String toString() {
            return StringHelper.wrapToString(new StringBuilder().append(uri).append(" ["), pluginName, "]");
        }
    }
}
