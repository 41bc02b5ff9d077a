package fen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.StyleableRes;
import androidx.appcompat.widget.Toolbar;

import com.qihoo360.AppConfigHelper;
import com.qihoo360.common.net.NetworkUtil;
import com.qihoo360.i.Factory;
import com.qihoo360.loader2.PluginBinderInfo;
import com.qihoo360.main.upgrade.UpgradeProgressDialog;
import com.qihoo360.main.upgrade.V5UpgradeProvider;
import com.qihoo360.mobilesafe.report.ReportClient;
import com.qihoo360.pref.PrefHelper;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgreementUtil {
    public static volatile HashMap<String, String> stackTraceMap;
    public static ArrayList<WeakReference<Activity>> activityRefs;
    @SuppressLint("StaticFieldLeak")
    public static Application application;
    public static PluginLoader pluginHost;
    public static String adPath;
    public static ReflectiveMethod getBinderMethod;
    public static ReflectiveMethod registerBinderMethod;
    public static boolean debugEnabled;
    public static Map<?, ?> configMap;
    public static ReflectiveMethod fetchViewMethod;
    public static ReflectiveMethod fetchBinderMethod;
    public static Class<?> fileUtilsClass;
    public static Method setPermissionsMethod;
    public static Context appContext;
    public static AccountSession accountManager;

    public static final ContextHolder getConfig() {
        return pluginHost.contextHolder;
    }

    /**
     * Shares the PluginCache.plugins monitor with getAllPlugins. Returns null when the path is not
     * cached. With clone set, the result is info.clone() rather than the cached instance.
     */
    public static final PluginInfo getPluginInfo(String path, boolean clone) {
        synchronized (PluginCache.plugins) {
            PluginInfo info = PluginCache.plugins.get(path);
            if (clone && info != null) {
                return (PluginInfo) info.clone();
            }
            return info;
        }
    }

    /**
     * The lock is held until the list is built, so the map cannot change mid-iteration. Entries
     * that share a path are listed once, and the first met in the map's iteration order wins.
     */
    public static final List<PluginInfo> getAllPlugins(boolean clone) {
        ArrayList<PluginInfo> list = new ArrayList<>();
        Set<String> pathSet = new HashSet<>();
        synchronized (PluginCache.plugins) {
            Iterator<Map.Entry<String, PluginInfo>> iterator = PluginCache.plugins.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PluginInfo> entry = iterator.next();
                PluginInfo info = entry.getValue();
                String path = info.getPath();
                if (!pathSet.contains(path)) {
                    pathSet.add(path);
                    list.add(clone ? (PluginInfo) info.clone() : info);
                }
            }
            return list;
        }
    }

    /**
     * A null path takes no lock and is passed straight to the install call. The lock is released
     * in finally, whether the install succeeds, fails or throws. Any Throwable is logged and turns
     * into a null result.
     */
    public static final PluginInfo installPlugin(String path) {
        ProcessFileLock lock = null;
        try {
            if (path != null) {
                File file = new File(path);
                String name = file.getName();
                String parent = file.getParent();
                // Plugin files named "p-n-*" are guarded by a lock file next to them
                if (name.startsWith("p-n-")) {
                    // The lock file sits beside the plugin, e.g. "/d/p-n-a.jar" locks on
                    // "/d/p-n-a.jar.lock".
                    lock = new ProcessFileLock(AdUtils.context, parent, name + ".lock");
                }
            }
            if (lock != null) {
                lock.lock();
            }
            PluginInfo info = PluginProcessClient.getInstance().installPlugin(path);
            if (info != null) {
                RePlugin.getConfig().b.d();
            }
            return info;
        } catch (Throwable e) {
            Log.e("ws001", "mp.pded: " + e.getMessage(), e);
            return null;
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    /**
     * A missing file is a no-op. Delete errors are only printed, so callers cannot tell if
     * deletion succeeded.
     */
    public static void deleteQuietly(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            AdUtils.forceDelete(file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static final void registerReportClient() {
        ReportClientService client = new ReportClientService();
        if (TextUtils.isEmpty("report_client")) {
            throw new IllegalArgumentException();
        }
        RePlugin.registerGlobalBinderDelayed("report_client", new ReportClientBinder(client));
    }

    /**
     * Clears the target directory first, so no library from an earlier install survives. It then
     * extracts one entry per library file name, the one whose ABI folder suits this process. Any
     * failure deletes the directory again and returns false, so a half-filled directory is never
     * kept. An APK with no matching libraries still returns true with an empty result.
     */
    public static boolean installNativeLibs(String str, File file) {
        if (BuildFlags.ENABLED) {
            StringBuilder sb = new StringBuilder();
            sb.append("install(): Start. apkp=");
            sb.append(str);
            sb.append("; nd=");
            sb.append(file.getAbsolutePath());
            Log.d("PluginNativeLibsHelper", sb.toString());
        }
        deleteQuietly(file);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(str);
            Map<String, ZipEntry> map = new HashMap<>();
            Map<String, Set<String>> hashMap = new HashMap<>();
            collectLibEntries(zipFile, map, hashMap);
            Iterator<String> iterator = hashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String soName = iterator.next();
                String bestSo = findBestLibPath(hashMap.get(soName), soName);
                if (BuildFlags.ENABLED) {
                    Log.d("PluginNativeLibsHelper", "install(): Ready to extract. so=" + soName + "; sop=" + bestSo);
                }
                if (bestSo != null) {
                    extractEntry(zipFile, map.get(bestSo), new File(file, soName));
                }
            }
        } catch (Throwable e) {
            try {
                if (BuildFlags.ENABLED) {
                    e.printStackTrace();
                }
                deleteQuietly(file);
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Exception e2) {
                    }
                }
            }
            return false;
        }
        try {
            zipFile.close();
        } catch (Exception e5) {
        }
        return true;
    }

    /**
     * Keeps only non-directory entries under "lib/" whose names contain no "../". map is keyed by
     * full entry name. hashMap groups full names by file name, e.g. "libx.so" ->
     * {"lib/arm64-v8a/libx.so", "lib/armeabi-v7a/libx.so"}. The TreeSet keeps each group in
     * lexical order, and that order decides which entry findBestLibPath picks.
     */
    public static void collectLibEntries(ZipFile zipFile, Map<String, ZipEntry> map, Map<String, Set<String>> hashMap) {
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry zipEntry = enumeration.nextElement();
            String entryName = zipEntry.getName();
            if (!entryName.contains("../") && entryName.startsWith("lib/") && !zipEntry.isDirectory()) {
                map.put(entryName, zipEntry);
                String soName = new File(entryName).getName();
                Set<String> entryNameSet = hashMap.get(soName);
                if (entryNameSet == null) {
                    entryNameSet = new TreeSet<>();
                    hashMap.put(soName, entryNameSet);
                }
                entryNameSet.add(entryName);
            }
        }
    }

    /**
     * Returns the first entry, in the set's own order, whose ABI folder is in the supported list
     * for this process's bitness. The order of the ABI list plays no part. Returns null for a null
     * or empty set, or when no folder matches.
     */
    public static String findBestLibPath(Set<String> set, String str) {
        String rootDir = null;
        if (set != null && set.size() > 0) {
            String[] abis;
            if (ProcessAbi.is64Bit()) {
                abis = SupportedAbis.ABIS_64;
            } else {
                abis = SupportedAbis.ABIS_32;
            }
            // binarySearch below needs a sorted array. This sorts the shared SupportedAbis array
            // in place.
            Arrays.sort(abis);
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String result = iterator.next();
                // Strips the prefix and the file name to leave the folder, e.g.
                // "lib/arm64-v8a/libx.so" with str "libx.so" gives "arm64-v8a".
                String abi = result.replaceFirst("lib/", "").replace("/" + str, "");
                if (!TextUtils.isEmpty(abi) && Arrays.binarySearch(abis, abi) >= 0) {
                    return result;
                }
            }
        }
        return rootDir;
    }

    /**
     * Closes the entry stream on success and on failure, ignoring close errors, and rethrows the
     * original error.
     */
    public static void extractEntry(ZipFile zipFile, ZipEntry zipEntry, File outputFile) throws IOException {
        InputStream zipInput = null;
        try {
            zipInput = zipFile.getInputStream(zipEntry);
            AdUtils.copyToFile(zipInput, outputFile);
            if (BuildFlags.ENABLED) {
                Log.i("PluginNativeLibsHelper", "extractFile(): Success! fn=" + outputFile.getName());
            }
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (IOException e) {
                }
            }
        } catch (Throwable th) {
            if (zipInput != null) {
                try {
                    zipInput.close();
                } catch (IOException e2) {
                }
            }
            throw th;
        }
    }

    /**
     * The calling activity is finished first, so it is gone even when a check below fails and
     * nothing is started. The wrapped intent must carry a component class name, non-empty
     * "container:", "plugin:" and "activity:" strings, and a "process:" value that ProcessIndexes
     * accepts. A missing "process:" reads as Integer.MIN_VALUE.
     */
    public static final void startPluginActivity(Activity activity, Intent intent) {
        activity.finish();
        try {
            ContainerIntent transientIntent = new ContainerIntent(intent);
            ComponentName component = transientIntent.intent.getComponent();
            String chosenResolveName = component != null ? component.getClassName() : null;
            if (TextUtils.isEmpty(chosenResolveName)) {
                Log.e("ws001", "f.a f: orig=nul i=" + intent);
                return;
            }
            String plugin = transientIntent.getString("container:");
            if (TextUtils.isEmpty(plugin)) {
                Log.e("ws001", "f.a f: c=nul i=" + intent);
                return;
            }
            String plugin2 = transientIntent.getString("plugin:");
            if (TextUtils.isEmpty(plugin2)) {
                Log.e("ws001", "f.a f: n=nul i=" + intent);
                return;
            }
            String activity2 = transientIntent.getString("activity:");
            if (TextUtils.isEmpty(activity2)) {
                Log.e("ws001", "f.a f: t=nul i=" + intent);
                return;
            }
            int process = transientIntent.getInt("process:", Integer.MIN_VALUE);
            if (!ProcessIndexes.isValid(process)) {
                Log.e("ws001", "f.a f: p=" + process + " i=" + intent);
                return;
            }
            int counter = transientIntent.getInt("counter:", 0);
            // Limits how often the same intent is re-dispatched
            if (counter < 0 || counter >= 10) {
                Log.e("ws001", "f.a f: ooc c=" + counter);
                return;
            }
            transientIntent.setCounter(counter + 1);
            pluginHost.client.activityLauncher.restartActivity(activity, intent, chosenResolveName, plugin, plugin2, activity2);
        } catch (Throwable e) {
            Log.e("ws001", "f.a f: " + e.getMessage(), e);
        }
    }

    /**
     * The stream must hold one JSON array. Null elements and elements whose "name" is empty are
     * skipped. An element with no "name" key at all makes getString throw JSONException, which
     * ends the whole load. Only entries that pass match() are added, to both plugins and
     * builtinPlugins.
     */
    public static final void loadBuiltInPlugins(InputStream inputStream, PluginRegistry pluginRegistry) throws IOException, JSONException {
        JSONArray jsonArray = new JSONArray(AdUtils.readString(inputStream, TextCharsets.DEFAULT));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jSONObject = jsonArray.getJSONObject(i);
            if (!(jSONObject == null || TextUtils.isEmpty(jSONObject.getString("name")))) {
                PluginInfo info = PluginInfo.buildFromBuiltInJson(jSONObject);
                if (info.match()) {
                    pluginRegistry.addPlugin(pluginRegistry.plugins, info, false);
                    pluginRegistry.addPlugin(pluginRegistry.builtinPlugins, info, false);
                }
            }
        }
    }

    public static final View fetchQRewardView(String layoutName) {
        View view = null;
        try {
            QRewardPlugin.init();
            QRewardPluginApi pluginApi = QRewardPlugin.api;
            if (pluginApi != null) {
                view = pluginApi.fetchViewByLayoutName("qreward", layoutName, (ViewGroup) null);
            }
            if (QRewardConfig.DEBUG) {
                Log.d("QReward_View", "fetchViewByLayoutName replugin = " + pluginApi + " layoutName " + layoutName + " <>  view =" + view);
            }
        } catch (Throwable t) {
            if (QRewardConfig.DEBUG) {
                t.printStackTrace();
                Log.d("QReward_View", String.valueOf(t));
            }
        }
        return view;
    }

    public static final PluginClient fetchBinder(String name, int processIndex, PluginBinderInfo info) throws RemoteException {
        return PluginProcessClient.getInstance().fetchClient(name, processIndex, info);
    }

    /**
     * When the config flag g is on, the caller's stack, minus native frames, is kept under
     * "plugin:binder", e.g. "p1:b1". A later call with the same pair overwrites it. info is filled
     * in by fetchBinder. A binder is retained only when one is found, and null comes back when the
     * client or the binder is missing.
     */
    public static final PluginBinderHandle fetchPluginBinder(String pluginName, int processIndex, String binderName) {
        if (RePlugin.getConfig().g) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String str = "";
            for (StackTraceElement stackTraceElement : elements) {
                if (!stackTraceElement.isNativeMethod()) {
                    str = str + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")\n";
                }
            }
            if (stackTraceMap == null) {
                stackTraceMap = new HashMap<>();
            }
            stackTraceMap.put(pluginName + ":" + binderName, str);
        }
        PluginBinderInfo info = new PluginBinderInfo(4);
        IBinder iBinder = null;
        try {
            PluginClient client = fetchBinder(pluginName, processIndex, info);
            if (client == null) {
                Log.e("ws001", "mp.f.p.b: s c fail");
                return null;
            }
            iBinder = client.queryBinder(pluginName, binderName);
            if (iBinder != null) {
                PluginProcessClient.getInstance().retainBinder(info, iBinder);
            }
        } catch (Throwable e) {
            Log.e("ws001", "mp.f.p.b: p=" + info.b, e);
        }
        if (iBinder == null) {
            return null;
        }
        // The handle keeps info.b so that unregisterPluginBinder can rebuild the same
        // PluginBinderInfo when releasing.
        return new PluginBinderHandle(pluginName, binderName, info.b, iBinder);
    }

    /**
     * Builds the PluginBinderInfo the same way as fetchPluginBinder and restores b from the
     * handle. A failed release is only logged.
     */
    public static final void unregisterPluginBinder(PluginBinderHandle pluginBinder) {
        PluginBinderInfo info = new PluginBinderInfo(4);
        info.b = pluginBinder.binderIndex;
        try {
            PluginProcessClient.getInstance().releaseBinder(info, pluginBinder.binder);
        } catch (Throwable e) {
            Log.e("ws001", "mp.r.p.b: " + e.getMessage(), e);
        }
    }

    /**
     * The loader must be able to see com.qihoo360.replugin.RePlugin. The four ReflectiveMethod
     * fields are assigned here.
     */
    public static final void initReflection(ClassLoader loader) {
        Class[] stringParamTypes = {String.class, String.class};
        fetchBinderMethod = new ReflectiveMethod(loader, "com.qihoo360.replugin.RePlugin", "fetchBinder", new Class[]{String.class, String.class, String.class});
        fetchViewMethod = new ReflectiveMethod(loader, "com.qihoo360.replugin.RePlugin", "fetchViewByLayoutName", new Class[]{String.class, String.class, ViewGroup.class});
        (new Class[1])[0] = String.class;
        Class[] activityIntentIntParamTypes = {Activity.class, Intent.class, Integer.TYPE};
        Class[] activityIntentIntBundleParamTypes = {Activity.class, Intent.class, Integer.TYPE, Bundle.class};
        (new Class[1])[0] = String.class;
        registerBinderMethod = new ReflectiveMethod(loader, "com.qihoo360.replugin.RePlugin", "registerGlobalBinder", new Class[]{String.class, IBinder.class});
        (new Class[1])[0] = String.class;
        (new Class[1])[0] = String.class;
        (new Class[1])[0] = String.class;
        getBinderMethod = new ReflectiveMethod(loader, "com.qihoo360.replugin.RePlugin", "getGlobalBinder", new Class[]{String.class});
    }

    /**
     * The cached session is re-queried when it is null or its binder is dead or fails to ping.
     * Exceptions are swallowed, so the result may be null.
     */
    public static AccountSession getAccountManager() {
        try {
            if (accountManager == null) {
                accountManager = AccountSession.Stub.asInterface(Factory.query("accounts", "account_manager"));
            }
            if (accountManager != null) {
                if (!(accountManager.asBinder().isBinderAlive() && accountManager.asBinder().pingBinder())) {
                    accountManager = AccountSession.Stub.asInterface(Factory.query("accounts", "account_manager"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountManager;
    }

    /**
     * Offline, only a toast is shown, and only when not silent. A silent call that is online runs
     * a background check. A non-silent one opens the progress dialog, which needs
     * FLAG_ACTIVITY_NEW_TASK because it starts from the application context.
     */
    public static void showUpgradeDialog(boolean silent, long timestamp) {
        if (!NetworkUtil.isConnected(SdkManager.application)) {
            if (!silent) {
                Toast.makeText(SdkManager.application, "网络未连接，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        } else if (!silent) {
            Intent intent = new Intent(SdkManager.application, UpgradeProgressDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkManager.application.startActivity(intent);
        } else {
            UpdateHelper.checkUpdate(SdkManager.application, new UpgradeCheckCallback(timestamp));
        }
    }

    /**
     * Every call goes through reflection, so a build without the QDas library just skips this.
     * getMethod matches parameter types exactly, so the boxed Boolean and Integer classes must
     * match doInitQDas. If anything fails, the two extra tags are not set.
     */
    public static void initQDas(Application application) {
        if (AppConfigHelper.QDAS_ENABLE) {
            try {
                ReportClient.initContext(application);
                String key = AppConfigHelper.QDAS_APP_KEY;
                boolean agreeAgreement = isAgreementAccepted();
                String versionBuild = AppConfigHelper.APP_VERSION_BUILD;
                int channelId = ChannelReader.getChannelId(application);
                Class clazz = Class.forName("com.qihoo360.qhlib.QdasLibConfig");
                Method methodQdasBegin = clazz.getMethod("doInitQDas", new Class[]{Application.class, String.class, Boolean.class, String.class, Integer.class});
                methodQdasBegin.invoke(null, new Object[]{application, key, Boolean.valueOf(agreeAgreement), versionBuild, Integer.valueOf(channelId)});
                int mode = AdChannelHelper.getAdChannel(application);
                String tag = AdChannelHelper.getChannelTag();
                setExtraTag(application, String.valueOf(mode), "i1");
                setExtraTag(application, tag, "i2");
            } catch (Exception e) {
                if (AdChannelHelper.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void reportEvent(Context context, String eventName, Map<String, String> map, int mode) {
        if (AppConfigHelper.QDAS_ENABLE) {
            try {
                Class.forName("com.qihoo.sdk.report.QHStatAgent").getMethod("onEvent", new Class[]{Context.class, String.class, Map.class, Integer.TYPE}).invoke(null, new Object[]{context, eventName, map, Integer.valueOf(mode)});
            } catch (Exception e) {
                if (AdChannelHelper.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * eventName must be the exact name of an ExtraTagIndex constant. Otherwise Enum.valueOf
     * throws, and the exception is swallowed like the rest.
     */
    public static void setExtraTag(Context context, String tagName, String eventName) {
        if (AppConfigHelper.QDAS_ENABLE) {
            try {
                Class<?> clazz = Class.forName("com.qihoo.sdk.report.QHStatAgent");
                Class innerClazz = Class.forName("com.qihoo.sdk.report.QHStatAgent$ExtraTagIndex");
                Enum eventEnum = Enum.valueOf(innerClazz, eventName);
                clazz.getMethod("setExtraTag", new Class[]{Context.class, String.class, innerClazz}).invoke(null, new Object[]{context, tagName, eventEnum});
            } catch (Exception e) {
                if (AdChannelHelper.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false until the key is stored.
     */
    public static boolean isAgreementAccepted() {
        return PrefHelper.getBoolean("key_agreement", false);
    }

    /**
     * Calls the hidden android.os.FileUtils.setPermissions and caches the class and method after
     * the first lookup. Returns -1 on a lookup or invoke failure, or on a non-Integer result.
     * Runtime exceptions reach the caller.
     */
    public static int setFilePermissions(String filePath, int permissions, int uid, int gid) {
        try {
            if (fileUtilsClass == null) {
                fileUtilsClass = Class.forName("android.os.FileUtils");
            }
            if (setPermissionsMethod == null) {
                setPermissionsMethod = AdUtils.findMethod(fileUtilsClass, "setPermissions", new Class[]{String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE});
            }
            Object resObj = setPermissionsMethod.invoke(null, new Object[]{filePath, Integer.valueOf(permissions), Integer.valueOf(uid), Integer.valueOf(gid)});
            if (resObj != null && (resObj instanceof Integer)) {
                return ((Integer) resObj).intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        }
        return -1;
    }

    /**
     * commit() writes synchronously, so the entry is gone when this returns.
     */
    public static void clearPluginConfig(Context context, String plugName) {
        context.getSharedPreferences("plugins", 0).edit().remove("ps-" + plugName).commit();
    }

    /**
     * Returns 0 when nothing is stored, when the stored JSON does not parse (the entry is then
     * deleted), or when the versions differ. Pass -1 to skip the version check. E.g. stored
     * {"ver":3,"st":2} gives 2 for version 3 or -1, and 0 for version 4. A missing "st" also reads
     * as 0. Reads through the static application field, which must already be set.
     */
    public static int getPluginState(String name, int version) {
        PluginState state = null;
        String json = application.getSharedPreferences("plugins", 0).getString("ps-" + name, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                state = new PluginState(json);
            } catch (JSONException e) {
                clearPluginConfig(application, name);
            }
        }
        if (state == null) {
            return 0;
        }
        return (version != -1 && state.json.optInt("ver") != version) ? 0 : state.json.optInt("st");
    }

    /**
     * DEBUG is set before init so that init sees it. Failures are swallowed.
     */
    public static void initHolmes(Context context) {
        if (AppConfigHelper.HOLMES_ENABLE) {
            String key = AppConfigHelper.QDAS_APP_KEY;
            String channelId = Integer.toString(ChannelReader.getChannelId(context));
            try {
                Class clazz = Class.forName("com.qihoo360.holmeslib.HolmesLibConfig");
                Field fieldDebug = clazz.getField("DEBUG");
                fieldDebug.set(null, Boolean.valueOf(AdChannelHelper.DEBUG));
                Method methodInit = clazz.getMethod("init", new Class[]{Context.class, String.class, String.class, Boolean.TYPE, String.class});
                methodInit.invoke(null, new Object[]{context, key, channelId, Boolean.valueOf(AppConfigHelper.HOLMES_TEST_COVERAGE), AppConfigHelper.HOLMES_TEST_SERVER});
            } catch (Exception e) {
                if (AdChannelHelper.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 0 means no first start is recorded yet. initAdFunction writes it.
     */
    public static long getFirstStartTime(Context context) {
        return context.getSharedPreferences("config_sp", 0).getLong("key_first_start_app", 0);
    }

    /**
     * str is a day count. Unparsable or null text counts as 0 and returns false, and -1 always
     * returns true. With no first-start record yet the result is true. Otherwise the result is
     * true while fewer than str days have passed, e.g. "3" stays true for 259,200,000 ms. Other
     * negative values give false.
     */
    public static boolean isWithinInterval(String str, Context context) {
        int interval = 0;
        try {
            interval = Integer.parseInt(str);
        } catch (Exception e) {
        }
        if (interval == -1) {
            return true;
        }
        if (interval == 0) {
            return false;
        }
        long firstTime = getFirstStartTime(context);
        if (firstTime == 0) {
            return true;
        }
        // interval is given in days
        if (((long) interval) * 24 * 60 * 60 * 1000 > System.currentTimeMillis() - firstTime) {
            return true;
        }
        return false;
    }

    /**
     * With useInterval, returns early while the scheduler says a check ran too recently. The
     * provider query itself starts the check: its cursor is ignored and its errors are swallowed.
     */
    public static void triggerUpgradeCheck(Context context, boolean useInterval) {
        if (useInterval) {
            boolean checkInterval = UpgradeScheduler.canCheckNow(context);
            if (!checkInterval) {
                if (AdChannelHelper.DEBUG) {
                    Log.e("V5UpgradeManager", "start V5UpgradeProvider  在时间间隔内");
                }
                return;
            }
        }

        try {
            if (AdChannelHelper.DEBUG) {
                Log.e("V5UpgradeManager", "start V5UpgradeProvider");
            }
            Uri parse = Uri.parse(V5UpgradeProvider.d() + "isUseInterval=" + (useInterval ? 1 : 0));
            context.getContentResolver().query(parse, null, null, null, null);
        } catch (Throwable t) {
            if (AdChannelHelper.DEBUG) {
                Log.e("V5UpgradeManager", "start V5UpgradeProvider exception: " + t.getStackTrace());
            }
        }

    }

    public static void logInfo(String str, String str2) {
        Log.i(str, str2);
        writeDebugLog(str + ": " + str2);
    }

    public static void logInfoWithTrace(String str, String str2, Throwable th) {
        Log.i(str, str2, th);
        writeDebugLog(str + ": " + str2 + "\n" + Log.getStackTraceString(th));
    }

    /**
     * Writes lines like "yyyy-MM-dd HH:mm:ss <pid>/<process> <message>". Nothing is written unless
     * AdClickAttribute.instance has a context. The file aca_debug.log in the external cache
     * directory is appended to.
     */
    public static void writeDebugLog(String log) {
        StringBuilder sb = new StringBuilder();
        String date = "";
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        } catch (Exception e) {
            Log.e("AdClickAttribute", "", e);
        }
        sb.append(date);
        sb.append(" ");
        sb.append(android.os.Process.myPid());
        sb.append("/");
        String processName = "";
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream("/proc/self/cmdline");
            byte[] bytes = new byte[256];
            int readIndex = 0;
            while (true) {
                int read = fileInputStream.read();
                // cmdline is NUL-separated, so stopping at the first NUL leaves only the process
                // name, capped at 256 bytes.
                if (read <= 0 || readIndex >= bytes.length) {
                    break;
                }
                bytes[readIndex] = (byte) read;
                readIndex++;
            }
            if (readIndex > 0) {
                processName = new String(bytes, 0, readIndex, "UTF-8");
            }
        } catch (Throwable th) {
            Log.e("AdClickAttribute", "", th);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    Log.e("AdClickAttribute", "", e2);
                }
            }
        }
        sb.append(processName);
        sb.append(" ");
        sb.append(log);
        String content = sb.toString();
        BufferedWriter bufferedWriter = null;
        try {
            AdClickAttribute instance = AdClickAttribute.instance;
            Context context = instance == null ? null : instance.context;
            if (context == null) {
                return;
            }
            File file = new File(context.getExternalCacheDir(), "aca_debug.log");
            if (!file.exists()) {
                file.createNewFile();
            }
            bufferedWriter = new BufferedWriter(new FileWriter(file.getAbsoluteFile(), true));
            bufferedWriter.write(content);
            bufferedWriter.newLine();
        } catch (Exception e7) {
            Log.e("AdClickAttribute", "", e7);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e10) {
                    Log.e("AdClickAttribute", "", e10);
                }
            }
        }
    }

    /**
     * Uses AES/CBC/PKCS7Padding. Key and IV come from String.getBytes() in the default charset:
     * the key must give 16, 24 or 32 bytes and the IV 16, or init fails. Null content or iv, and
     * any crypto error, give null. Base64.DEFAULT output contains line breaks, including a
     * trailing newline.
     */
    public static String encryptAes(String content, String key, String iv) {
        if (content != null && iv != null) {
            try {
                byte[] keyBytes = key.getBytes();
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                return Base64.encodeToString(cipher.doFinal(content.getBytes()), Base64.DEFAULT);
            } catch (Exception e) {
                if (AdClickAttribute.DEBUG) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Any value not listed returns defaultMode.
     */
    public static PorterDuff.Mode toPorterDuffMode(int intMode, PorterDuff.Mode defaultMode) {
        switch (intMode) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }

    public static int getThemeIntAttr(Context context, @AttrRes int attrId, int defaultValue) {
        TypedValue attrValue = resolveThemeAttr(context, attrId);
        return attrValue != null ? attrValue.data : defaultValue;
    }

    /**
     * Only a TYPE_INT_BOOLEAN value counts, and any other type returns fallback.
     */
    public static boolean getThemeBoolean(@NonNull Context context, @AttrRes int attibute, boolean fallback) {
        boolean result = fallback;
        TypedValue themeTypeVlaue = resolveThemeAttr(context, attibute);
        if (themeTypeVlaue != null && themeTypeVlaue.type == TypedValue.TYPE_INT_BOOLEAN) {
            result = themeTypeVlaue.data != 0;
        }
        return result;
    }

    /**
     * References are resolved, and null means the theme does not define the attribute.
     */
    public static TypedValue resolveThemeAttr(@NonNull Context context, @AttrRes int attrRes) {
        TypedValue typedValue = new TypedValue();
        return context.getTheme().resolveAttribute(attrRes, typedValue, true) ? typedValue : null;
    }

    /**
     * The message names fixId and the missing attribute.
     */
    public static int getThemeAttrDataOrThrow(Context context, @AttrRes int attrResId, String fixId) {
        TypedValue attrValueFiled = resolveThemeAttr(context, attrResId);
        if (attrValueFiled != null) {
            return attrValueFiled.data;
        }
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", fixId, context.getResources().getResourceName(attrResId)));
    }

    public static int getThemeColorForView(View view, @AttrRes int attrResId) {
        return getThemeAttrDataOrThrow(view.getContext(), attrResId, view.getClass().getCanonicalName());
    }

    /**
     * Null when tint or mode is missing. A state with no match gets colour 0.
     */
    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        return new PorterDuffColorFilter(tint.getColorForState(drawable.getState(), 0), tintMode);
    }

    /**
     * Prefers the TintResources lookup by resource id. A zero id or a null lookup falls back to
     * the wrapper's own value.
     */
    public static ColorStateList getColorStateListFromWrapper(Context context, TintedAttributes wrapper, int index) {
        ColorStateList actionColorStateList2;
        if (wrapper.array.hasValue(index)) {
            int resourceId = wrapper.array.getResourceId(index, 0);
            if (!(resourceId == 0 || (actionColorStateList2 = TintResources.getColorStateList(context, resourceId)) == null)) {
                return actionColorStateList2;
            }
        }
        return wrapper.getColorStateList(index);
    }

    /**
     * Same order as above: TintResources by id first, then the array's own value.
     */
    public static ColorStateList getColorStateListFromAttr(Context context, TypedArray args, @StyleableRes int attrId) {
        ColorStateList actionColorStateList2;
        if (args.hasValue(attrId)) {
            int id = args.getResourceId(attrId, 0);
            if (!(id == 0 || (actionColorStateList2 = TintResources.getColorStateList(context, id)) == null)) {
                return actionColorStateList2;
            }
        }
        return args.getColorStateList(attrId);
    }

    /**
     * Same order as above, for drawables.
     */
    public static Drawable getDrawableFromAttr(Context context, TypedArray args, @StyleableRes int attrId) {
        Drawable actionDrawable2;
        if (args.hasValue(attrId)) {
            int id = args.getResourceId(attrId, 0);
            if (!(id == 0 || (actionDrawable2 = TintResources.getDrawable(context, id)) == null)) {
                return actionDrawable2;
            }
        }
        return args.getDrawable(attrId);
    }

    /**
     * The themed array is recycled before returning. fallbackValue is used when neither source has
     * a value.
     */
    public static int getDimensionPixelSizeFromAttr(Context context, TypedArray args, @StyleableRes int index, int fallbackValue) {
        TypedValue value = new TypedValue();
        // A theme attribute reference is resolved against the current theme
        if (args.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[]{value.data});
            int dimensionPixelSize = themeArray.getDimensionPixelSize(0, fallbackValue);
            themeArray.recycle();
            return dimensionPixelSize;
        }
        return args.getDimensionPixelSize(index, fallbackValue);
    }

    /**
     * Returns null when the attribute is unset or holds no resource reference.
     */
    public static TextAppearanceStyle getTextAppearanceStyle(Context context, TypedArray args, @StyleableRes int index) {
        if (!args.hasValue(index)) {
            return null;
        }
        int id = args.getResourceId(index, 0);
        if (id != 0) {
            return new TextAppearanceStyle(context, id);
        }
        return null;
    }

    /**
     * Prefers android.R.id.content under the root view. Otherwise it falls back to the root itself
     * when that is a ViewGroup other than view. Returns null for a null view, or for a view that
     * is its own root.
     */
    public static ViewGroup findContentRoot(View view) {
        if (view == null) {
            return null;
        }
        View rootView = view.getRootView();
        ViewGroup contentRoot = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (contentRoot != null) {
            return contentRoot;
        }
        if (rootView == view || !(rootView instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) rootView;
    }

    public static OverlayHandle getOverlayHelper(View view) {
        ViewGroup contentRoot = findContentRoot(view);
        if (contentRoot == null) {
            return null;
        }
        return new GroupOverlayHandle(contentRoot);
    }

    public static boolean isLayoutRtl(View view) {
        return ViewBoundsUtils.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * revealInfo must be set first, or this throws. The circular reveal starts from the current
     * radius. The centre is truncated to int, e.g. 12.7 becomes 12.
     */
    public static Animator createRevealAnimator(RevealWidget revealWidget, float centerX, float centerY, float endRadius) {
        ObjectAnimator revealAnimator = ObjectAnimator.ofObject(revealWidget, RevealWidget.RevealProperty.INSTANCE, RevealWidget.RevealEvaluator.INSTANCE, new RevealWidget.RevealState[]{new RevealWidget.RevealState(centerX, centerY, endRadius)});
        RevealWidget.RevealState revealInfo = revealWidget.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        float f = revealInfo.radius;
        Animator revealCircularAnimator = ViewAnimationUtils.createCircularReveal((View) revealWidget, (int) centerX, (int) centerY, f, endRadius);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(new Animator[]{revealAnimator, revealCircularAnimator});
        return animSet;
    }

    /**
     * Only ShapeBackgroundDrawable backgrounds are touched, and only a changed value invalidates.
     */
    public static void setShadowRadius(View view, float shadowRadius) {
        Drawable actionDrawable = view.getBackground();
        if (actionDrawable instanceof ShapeBackgroundDrawable) {
            ShapeBackgroundDrawable shapeDrawable = (ShapeBackgroundDrawable) actionDrawable;
            ShapeBackgroundDrawable.ShapeState drawableState = shapeDrawable.state;
            if (drawableState.elevation != shadowRadius) {
                drawableState.elevation = shadowRadius;
                shapeDrawable.invalidateElevation();
            }
        }
    }

    /**
     * Does nothing unless the elevation overlay is enabled. It invalidates only when the sum
     * changes.
     */
    public static void updateShadowOffset(View materialCardView, ShapeBackgroundDrawable drawable) {
        ElevationOverlay overlay = drawable.state.elevationOverlay;
        if (overlay != null && overlay.isEnabled()) {
            float offset = getAncestorOffsetSum(materialCardView);
            ShapeBackgroundDrawable.ShapeState drawableState = drawable.state;
            if (drawableState.parentElevation != offset) {
                drawableState.parentElevation = offset;
                drawable.invalidateElevation();
            }
        }
    }

    /**
     * Walks up while the parent is a View, e.g. ancestors with elevation 4, 0 and 8 give 12.
     */
    public static float getAncestorOffsetSum(View view) {
        float offsetSum = 0.0f;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            offsetSum += ViewBoundsUtils.getElevation((View) parent);
        }
        return offsetSum;
    }

    /**
     * Adds an animator to items at index 0, so items must be mutable. The span is the largest
     * startDelay + duration, e.g. (100 + 300) and (0 + 350) give 400.
     */
    public static void playTogetherWithDuration(AnimatorSet set, List<Animator> items) {
        long totalDuration = 0;
        int i = 0;
        int count = items.size();
        while (i < count) {
            Animator animator = items.get(i);
            totalDuration = Math.max(totalDuration, animator.getStartDelay() + animator.getDuration());
            i++;
        }
        // Placeholder animator that spans the whole set
        ValueAnimator totalDurationAnimator = ValueAnimator.ofInt(new int[]{0, 0});
        totalDurationAnimator.setDuration(totalDuration);
        items.add(0, totalDurationAnimator);
        set.playTogether(items);
    }

    /**
     * The threshold is inclusive, so 1.3 passes.
     */
    public static boolean isFontScaleAtLeast1_3(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isFontScaleAtLeast2(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2.0f;
    }

    /**
     * Treats dimension as dp, e.g. 8 at density 2.0 gives 16.0 px.
     */
    public static float dimensionToPixels(Context context, int dimension) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, context.getResources().getDisplayMetrics());
    }

    /**
     * A null context or empty path throws before anything is set. adPath is set and the binder
     * registered before the config loads. The first-start time is written only if none is stored,
     * with 0 meaning "now". commit() persists it before AdConfigLoader.load and before the
     * background task starts.
     */
    public static void initAdFunction(Context context, String path, long startTime) {
        if (context == null) {
            throw new RuntimeException("context is null for AdFunctionManager.init()");
        } else if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("path is null for AdFunctionManager.init()");
        } else {
            adPath = path;
            RePlugin.registerGlobalBinder("ad_function", new AdFunctionBinder(context));
            if (BuildFlags.ENABLED) {
                Log.d("AdFunction", "registerBind Finished");
            }
            if (BuildFlags.ENABLED) {
                Log.d("AdFunction", "registerBinder finished");
            }
            if (getFirstStartTime(context) == 0) {
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                context.getSharedPreferences("config_sp", 0).edit().putLong("key_first_start_app", startTime).commit();
            }
            AdConfigLoader.load(context);
            new Thread(new AdInitTask(context, path)).start();
        }
    }

    /**
     * adPath must change before the reload, because AdConfigLoader.load runs right after it.
     */
    public static void setAdPath(Context context, String path) {
        adPath = path;
        AdConfigLoader.load(context);
    }

    /**
     * Overwrites targetFile. On IOException both streams are closed and false is returned, while
     * other throwables are rethrown after closing.
     */
    public static boolean copyAssetToFile(Context context, String assetName, File targetFile, boolean checkTimestamp) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            fos = new FileOutputStream(targetFile);
            byte[] buf = new byte[4096];
            while (true) {
                int read = is.read(buf);
                if (read > 0) {
                    fos.write(buf, 0, read);
                } else {
                    fos.flush();
                    if (checkTimestamp) {
                        // Runs only after the whole asset is copied and flushed. A missing asset
                        // timestamp is written as 0.
                        writeTimestamp(context, assetName, readTimestamp(context, assetName));
                    }
                    break;
                }
            }
        } catch (IOException e3) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            return false;
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
        try {
            is.close();
        } catch (Exception e) {
        }
        try {
            fos.close();
        } catch (Exception e2) {
        }
        return true;
    }

    /**
     * Parses the first line of the asset fileName + ".timestamp" as a decimal long, e.g. "12345"
     * gives 12345. A missing asset, an empty file or non-numeric text gives 0.
     */
    public static long readTimestamp(Context context, String fileName) {
        long time = 0;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName + ".timestamp");
        } catch (Exception e) {
        }
        if (is != null) {
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(is);
                time = Long.parseLong(dis.readLine());
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e2) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e3) {
                    }
                }
            } catch (Exception e4) {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e5) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e6) {
                    }
                }
            } catch (Throwable th) {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e7) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e8) {
                    }
                }
                throw th;
            }
        }
        return time;
    }

    /**
     * Writes the value as decimal text with no newline to the app-private fileName + ".timestamp",
     * replacing the old file. IOExceptions are swallowed.
     */
    public static void writeTimestamp(Context context, String fileName, long timestamp) {
        DataOutputStream dos = null;
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName + ".timestamp", 0);
            dos = new DataOutputStream(fos);
            dos.writeBytes(String.valueOf(timestamp));
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e2) {
                }
            }
        } catch (IOException e3) {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e4) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e5) {
                }
            }
        } catch (Throwable th) {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e6) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e7) {
                }
            }
            throw th;
        }
    }

    // Reverses the byte order of the colour int
    public static int rotateChannels(@ColorInt int color) {
        // For example, 0x11223344 becomes 0x44332211.
        return (((color >> 8) & 255) << 16) | (((color >> 0) & 255) << 24) | (((color >> 16) & 255) << 8) | (((color >> 24) & 255) << 0);
    }

    /**
     * Scales the existing alpha with truncating integer division, e.g. alpha 200 and 128 give
     * 25600 / 255 = 100.
     */
    public static int applyAlpha(@ColorInt int color, int alpha) {
        return ColorMath.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    /**
     * The overlay's alpha is scaled by ratio, then the overlay is composited over the background,
     * e.g. alpha 255 at ratio 0.4 gives 102.
     */
    public static int blendAlpha(@ColorInt int backgroundColor, @ColorInt int overlayColor, float ratio) {
        return ColorMath.compositeColors(ColorMath.setAlphaComponent(overlayColor, Math.round(((float) Color.alpha(overlayColor)) * ratio)), backgroundColor);
    }

    /**
     * Uses an English-locale lowercase, so "LGE" and "Samsung" match whatever the default locale.
     */
    public static boolean isLgeOrSamsung() {
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("lge") || Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("samsung");
    }

    public static final void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * Unlike the other QDas calls, failures are printed whatever the debug flag.
     */
    public static void startQDasAfterAgree(Context context) {
        if (AppConfigHelper.QDAS_ENABLE) {
            try {
                Class.forName("com.qihoo360.qhlib.QdasLibConfig").getMethod("initQDasAfterAgree", new Class[]{Context.class}).invoke(null, new Object[]{context});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only direct children are searched, and the first TextView with equal text wins. Returns null
     * if none matches.
     */
    public static TextView findToolbarTitle(Toolbar toolbar, CharSequence title) {
        int i = 0;
        while (i < toolbar.getChildCount()) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if (TextUtils.equals(tv.getText(), title)) {
                    return tv;
                }
            }
            i++;
        }
        return null;
    }

    /**
     * Not clamped: fraction 0 gives startValue, 1 gives endValue, and lerp(10, 20, 1.5) gives 25.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return fraction * endValue + (1.0f - fraction) * startValue;
    }

    /**
     * For example, (0,0) to (3,4) gives 5.
     */
    public static float distance(float xFrom, float yFrom, float xTo, float yTo) {
        return (float) Math.hypot((double) (xTo - xFrom), (double) (yTo - yFrom));
    }

    /**
     * Returns the largest of the four distances, with ties going to the later corner checked. E.g.
     * point (0,0) in rect 0,0,30,40 gives 50.
     */
    public static float distanceToFurthestCorner(float pointX, float pointY, float left, float top, float right, float bottom) {
        float topLeft = distance(pointX, pointY, left, top);
        float topRight = distance(pointX, pointY, right, top);
        float bottomRight = distance(pointX, pointY, right, bottom);
        float bottomLeft = distance(pointX, pointY, left, bottom);
        if (topLeft > topRight && topLeft > bottomRight && topLeft > bottomLeft) {
            bottomLeft = topLeft;
        } else if (topRight > bottomRight && topRight > bottomLeft) {
            bottomLeft = topRight;
        } else if (bottomRight > bottomLeft) {
            bottomLeft = bottomRight;
        }
        return bottomLeft;
    }

    /**
     * The sRGB decoding curve for channel values in 0..1, e.g. 0.5 gives about 0.214.
     */
    public static float toLinearRgb(float srgbValue) {
        return srgbValue <= 0.04045f ? srgbValue / 12.92f : (float) Math.pow((double) ((0.055f + srgbValue) / 1.055f), 2.4000000953674316d);
    }

    /**
     * The inverse of toLinearRgb, e.g. 0.214 gives about 0.5.
     */
    public static float encodeSrgb(float clinearValue) {
        return clinearValue <= 0.0031308f ? clinearValue * 12.92f : (float) ((Math.pow((double) clinearValue, 0.4166666567325592d) * 1.0549999475479126d) - 0.054999999701976776d);
    }

    // Interpolates two ARGB colours in linear colour space
    public static int evaluateArgb(float ratio, int c1, int c2) {
        // Equal colours return unchanged, which skips the linear round trip and its rounding.
        // Alpha is interpolated directly, without the sRGB curve.
        if (c1 == c2) {
            return c1;
        }
        float a1 = ((float) ((c1 >> 24) & 255)) / 255.0f;
        float r1 = toLinearRgb(((float) ((c1 >> 16) & 255)) / 255.0f);
        float g1 = toLinearRgb(((float) ((c1 >> 8) & 255)) / 255.0f);
        float b1 = toLinearRgb(((float) (c1 & 255)) / 255.0f);
        float r2 = toLinearRgb(((float) ((c2 >> 16) & 255)) / 255.0f);
        float g2 = toLinearRgb(((float) ((c2 >> 8) & 255)) / 255.0f);
        float b2 = toLinearRgb(((float) (c2 & 255)) / 255.0f);
        float linearA = (((float) ((c2 >> 24) & 255)) / 255.0f - a1) * ratio + a1;
        float linearR = (r2 - r1) * ratio + r1;
        float linearG = (g2 - g1) * ratio + g1;
        float linearB = (b2 - b1) * ratio + b1;
        int a = Math.round(linearA * 255.0f);
        int r = Math.round(encodeSrgb(linearR) * 255.0f);
        int g = Math.round(encodeSrgb(linearG) * 255.0f);
        return (a << 24) | (r << 16) | (g << 8) | Math.round(255.0f * encodeSrgb(linearB));
    }

    public static Interpolator loadInterpolator(Context context, int resId) {
        return AnimationUtils.loadInterpolator(context, resId);
    }

    public static String formatDate(long timestamp) {
        return formatDateTime(timestamp, null);
    }

    /**
     * An explicit format wins. Otherwise a date in the current year shows month and day, and any
     * other shows the year too, in the default locale.
     */
    public static String formatDateTime(long timestamp, SimpleDateFormat format) {
        String ret;
        int i;
        Calendar current = UtcDateHelper.todayCalendar();
        Calendar other = UtcDateHelper.utcCalendar();
        other.setTimeInMillis(timestamp);
        if (format != null) {
            return format.format(new Date(timestamp));
        }
        if (current.get(Calendar.YEAR) == other.get(Calendar.YEAR)) {
            i = 18;
        } else {
            i = 26;
        }
        // i only selects which of the two skeletons is used.
        if (i == 18) {
            ret = formatMonthDay(timestamp, Locale.getDefault());
        } else {
            ret = formatYearMonthDay(timestamp, Locale.getDefault());
        }
        return ret;
    }

    public static String formatMonthDay(long timestamp, Locale locale) {
        return UtcDateHelper.getSkeletonFormat("MMMd", locale).format(new Date(timestamp));
    }

    public static String formatYearMonthDay(long timestamp, Locale locale) {
        return UtcDateHelper.getSkeletonFormat("yMMMd", locale).format(new Date(timestamp));
    }

    /**
     * Returns "1" to "5". A null context, no connected network or no TelephonyManager gives "5".
     * Wi-Fi wins over cellular. Telephony types not listed below keep 5.
     */
    public static String getNetworkTypeCode(Context context) {
        int type = 5;
        int network = 5;
        boolean isNetworkConnected = false;
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                if (connectivityManager != null) {
                    NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                    if (info != null) {
                        for (NetworkInfo network2 : info) {
                            if (network2.isConnected()) {
                                isNetworkConnected = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (isNetworkConnected) {
                boolean isWifiConnected = false;
                NetworkInfo wifiInfo = null;
                try {
                    wifiInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                } catch (Exception e2) {
                }
                if (wifiInfo != null) {
                    isWifiConnected = wifiInfo.isConnected();
                }
                if (isWifiConnected) {
                    network = 4;
                } else {
                    TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService("phone");
                    if (manager != null) {
                        // 1 = 2G, 2 = 3G, 3 = 4G, 4 = Wi-Fi, 5 = unknown
                        switch (manager.getNetworkType()) {
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                            case 11:
                            case 16:
                                network = 1;
                                break;
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            case 14:
                            case 15:
                                network = 2;
                                break;
                            case 13:
                                network = 3;
                                break;
                        }
                    } else {
                        network = 5;
                    }
                }
            } else {
                network = 5;
            }
            type = network;
        }
        if (type == 1) {
            type = 1;
        } else if (type == 2) {
            type = 2;
        } else if (type == 3) {
            type = 3;
        } else if (type == 4) {
            type = 4;
        }
        return String.valueOf(type);
    }

    public static Writer asWriter(Appendable appendable) {
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Only 1 gives CutCorner, and every other value, 0 included, gives RoundedCorner.
     */
    public static CornerShape createCornerShape(int family) {
        if (family == 0 || family != 1) {
            return new RoundedCorner();
        }
        return new CutCorner();
    }

    /**
     * Padding is captured once, at call time, and handed to the listener. Insets are requested now
     * if the view is attached, otherwise an attach listener is added.
     */
    public static void setInsetsListener(View view, final InsetsCallback initialPadding) {
        final InitialPadding padding = new InitialPadding(ViewBoundsUtils.getPaddingStart(view), view.getPaddingTop(), ViewBoundsUtils.getPaddingEnd(view), view.getPaddingBottom());
        InsetsDispatchListener listener = new InsetsDispatchListener(initialPadding, padding);
        ViewBoundsUtils.setOnApplyWindowInsetsListener(view, listener);
        if (ViewBoundsUtils.isAttachedToWindow(view)) {
            view.requestApplyInsets();
        } else {
            view.addOnAttachStateChangeListener(new AttachInsetsRequester());
        }
    }

    /**
     * With needsScale, parsed values are multiplied by the dp scale. Otherwise they are used as
     * parsed.
     */
    public static AnimatedFloatValue createCurve(AnimationJsonReader jsonReader, AnimationComposition composition, boolean needsScale) throws AnimationParseException {
        return new AnimatedFloatValue(KeyframeListParser.parse(
            jsonReader,
            composition,
            needsScale ? ScreenScale.dpScale() : 1.0f,
            FloatValueParser.INSTANCE,
            false
        ));
    }

    public static AnimatedColorValue createColorValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return new AnimatedColorValue(createGenericList(jsonReader, composition, ColorValueParser.INSTANCE));
    }

    /**
     * Point values are always dp-scaled.
     */
    public static AnimatedPointValue createPointValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return new AnimatedPointValue(KeyframeListParser.parse(
            jsonReader,
            composition,
            ScreenScale.dpScale(),
            PointValueParser.INSTANCE,
            false
        ));
    }

    public static AnimatedFloatValue createFloatValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return createCurve(jsonReader, composition, true);
    }

    public static AnimatedShapeValue createShapeValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return new AnimatedShapeValue(KeyframeListParser.parse(
            jsonReader,
            composition,
            ScreenScale.dpScale(),
            ShapeValueParser.INSTANCE,
            true
        ));
    }

    public static AnimatedIntegerValue createIntegerValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return new AnimatedIntegerValue(createGenericList(
            jsonReader,
            composition,
            IntegerValueParser.INSTANCE
        ));
    }

    /**
     * Scale 1.0 keeps values as parsed. Colour and integer values go through here.
     */
    public static <T> List<AnimationKeyframe<T>> createGenericList(AnimationJsonReader jsonReader, AnimationComposition composition, KeyframeValueParser<T> valueParser) throws AnimationParseException {
        return KeyframeListParser.parse(jsonReader, composition, 1.0f, valueParser, false);
    }
}
