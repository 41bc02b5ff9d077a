package com.dralerio.droidplugin.service.proxy;

import android.net.Uri;

import com.dralerio.droidplugin.PluginApplication;

/**
 * The host's stand-in address for a content URI of a clone's provider, which an app outside the
 * engine cannot reach under the clone's own authority.
 */
public class ContentProviderProxy {

    /**
     * content://<host>.proxy/<userId>/<owner>/<authority><path>, with the URI's query and
     * fragment: owner is the package or process that runs the provider.
     */
    public static Uri buildProxyUri(int userId, String authority, Uri uri, String owner) {
        return uri.buildUpon()
                .authority(PluginApplication.getAppContext().getPackageName() + ".proxy")
                .encodedPath("/" + userId + "/" + Uri.encode(owner) + "/" + Uri.encode(authority)
                        + (uri.getEncodedPath() != null ? uri.getEncodedPath() : ""))
                .build();
    }
}
