/*
 * Rewrites file and content Uris carried by an Intent, or passed alone, using native path
 * replacement, plugin data directories and ContentProviderProxy Uris. redirectIntentUris walks the
 * data Uri, the ClipData items, EXTRA_STREAM and MediaStore.EXTRA_OUTPUT, and sends each Uri
 * through redirectUri. redirectUri picks host-side or plugin-side resolution from the current
 * process's stub index. Both resolutions turn a content Uri whose authority resolves to a plugin
 * provider into a proxy Uri; they differ on file Uris and on the name given to the proxy.
 */
package lanrovex;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PackageInfoCache;
import com.dralerio.droidplugin.hook.NativeHookFactory;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.service.proxy.ContentProviderProxy;

import java.io.File;
import java.util.ArrayList;

public class UriRedirector {

    /**
     * The Intent is modified in place, and a null Intent is ignored.
     */
    public static void redirectIntentUris(int userId, Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            // The existing MIME type is passed back because setting the data alone would clear it.
            intent.setDataAndType(redirectUri(userId,context, uri), intent.getType());
        }

        int apiVersion = Build.VERSION.SDK_INT;
        if (intent.getClipData() != null) {
            ClipData clipData = intent.getClipData();
            if (clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                uri = item.getUri();
                if (uri != null) {
                    Uri u1 = redirectUri(userId,context, uri);
                    // This is a reference comparison: the ClipData is rebuilt only when the first
                    // item's Uri comes back as a different object. If the first item has no Uri or
                    // keeps it, later items are left as they are even if they would have been
                    // redirected.
                    if (u1 != uri) {
                        // The rebuilt first item keeps its text, HTML text and intent, and every
                        // later item is copied with its Uri redirected when it has one.
                        ClipData newClipData = new ClipData(clipData.getDescription(),
                                new ClipData.Item(item.getText(), item.getHtmlText(), item.getIntent(), u1));
                        for (int i = 1; i < clipData.getItemCount(); i++) {
                            ClipData.Item item1 = clipData.getItemAt(i);
                            uri = item1.getUri();
                            if (uri != null) {
                                uri = redirectUri(userId,context, uri);
                            }
                            newClipData.addItem(new ClipData.Item(item1.getText(), item1.getHtmlText(), item1.getIntent(), uri));
                        }
                        intent.setClipData(newClipData);
                    }
                }
            }
        }
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            Object obj = intent.getExtras().get(Intent.EXTRA_STREAM);
            if (obj instanceof Uri) {
                uri = (Uri) obj;
                Uri u1 = redirectUri(userId,context, uri);
                if (u1 != uri) {
                    intent.putExtra(Intent.EXTRA_STREAM, u1);
                }
            } else if (obj instanceof ArrayList) {
                // Elements are collected only up to the first non-Uri one, so [Uri a, String s,
                // Uri b] becomes [redirected a]. changed turns true once any Uri is seen, even
                // when redirectUri returns it unchanged, so the extra is replaced with the new
                // list.
                ArrayList<Uri> arrayList = new ArrayList<>();
                boolean changed = false;
                for (Object uo : ((ArrayList) obj)) {
                    if (uo instanceof Uri){
                        changed = true;
                        uri = (Uri) uo;
                        Uri u1 = redirectUri(userId,context, uri);
                        arrayList.add(u1);
                    } else {
                        break;
                    }
                }
                if (changed) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
                }
            }
        }
        // Handles the output Uri the same way as EXTRA_STREAM, including the ArrayList case.
        if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)){
            Object obj = intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
            if (obj instanceof Uri) {
                uri = (Uri) obj;
                Uri u1 = redirectUri(userId,context, uri);
                if (u1 != uri) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u1);
                }
            } else if (obj instanceof ArrayList) {
                ArrayList<Uri> arrayList = new ArrayList<>();
                boolean changed = false;
                for (Object uo : ((ArrayList) obj)) {
                    if (uo instanceof Uri){
                        changed = true;
                        uri = (Uri) uo;
                        Uri u1 = redirectUri(userId,context, uri);
                        arrayList.add(u1);
                    } else {
                        break;
                    }
                }
                if (changed) {
                    intent.putParcelableArrayListExtra(MediaStore.EXTRA_OUTPUT, arrayList);
                }
            }
        }
    }

    public static Uri redirectUri(int userId, Context context, Uri uri) {
        // A negative stub index (DockerClient.getApiVersion() in the first form: the process is no
        // stub process) selects plugin-side resolution. Any other value selects host-side
        // resolution.
        return ProcessIndex.indexOf(DockerClient.getStubProcessName()) < 0 ? resolveUriForPlugin(userId, context, uri) : resolveUriForHost(userId, context, uri);
    }

    /**
     * File Uris are rebuilt from the natively replaced path. Content Uris whose authority resolves
     * to a plugin provider become proxy Uris that name the provider's package. Lookup exceptions
     * are swallowed and leave the Uri unchanged, and other schemes pass through.
     */
    public static Uri resolveUriForHost(int userId, Context context, Uri uri){
        if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
            File file = new File(NativeHookFactory.nativeReplacePath(uri.getPath()));
            uri = Uri.fromFile(file);
        } else if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            if (uri.getAuthority() != null) {
                ProviderInfo pluginProviderInfo = null;
                try {
                    pluginProviderInfo = PluginPackageManager.getInstance().resolveContentProvider(-2, uri.getAuthority(), 0, userId);
                }catch (Exception e){
                }
                if (pluginProviderInfo != null) {
                    uri = ContentProviderProxy.buildProxyUri(userId, uri.getAuthority(), uri, pluginProviderInfo.packageName);
                }
            }
        }
        return uri;
    }

    public static Uri resolveUriForPlugin(int userId, Context context, Uri uri) {
        if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
            File file = null;
            // A leading "/escape" (7 characters) is stripped before the existence check, e.g.
            // /escape/sdcard/a.jpg checks /sdcard/a.jpg. If that file exists, the original Uri,
            // prefix included, is returned.
            if (uri.getPath().startsWith("/escape")) {
                file = new File(uri.getPath().substring(7));
            } else {
                file = new File(uri.getPath());
            }

            if (file.exists()) {
                return uri;
            }
            // A missing file under external storage is looked up in the plugin data dir: with
            // storage at /storage/emulated/0, /storage/emulated/0/DCIM/x.jpg becomes
            // getPluginDataDir(userId) + "DCIM/x.jpg". It is returned as a file Uri only if that
            // file exists; otherwise the original Uri is returned at the end.
            File ex = Environment.getExternalStorageDirectory();
            String prefix = ex.getAbsolutePath() + File.separator;
            String targetPath = file.getAbsolutePath();
            if (targetPath.startsWith(prefix)) {
                String inplugin = targetPath.substring(prefix.length());
                file = new File(PackageInfoCache.getPluginDataDir(userId) + inplugin);
                if (file.exists()) {
                    return Uri.fromFile(file);
                }
            }
        } else if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            if (uri.getAuthority() != null) {
                ProviderInfo pluginProviderInfo = null;
                try {
                    pluginProviderInfo = PluginPackageManager.getInstance().resolveContentProvider(-2, uri.getAuthority(), 0, userId);
                }catch (Exception e){
                }
                // Unlike host-side resolution, the proxy Uri is built with the current process
                // name rather than the provider's package.
                if (pluginProviderInfo != null) {
                    uri = ContentProviderProxy.buildProxyUri(userId, uri.getAuthority(), uri, DockerClient.getProcessName());
                }
            }
        }
        return uri;
    }

    /**
     * Returns the natively replaced path of a file Uri, or null for a null Uri, another scheme, or
     * a Uri with no path.
     */
    public static String toRealFilePath(Uri uri) {
        String path = null;
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
            if (path != null) {
                path = NativeHookFactory.nativeReplacePath(path);
            }
        }

        return path;
    }

}
