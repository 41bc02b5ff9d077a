/*
 * Static helpers for three kinds of work: hosting plug-ins, styling and animating views, and
 * parsing keyframe animations, plus debug logging and AES encryption. Plug-in lookups share the
 * synchronized PluginCache.plugins map. An install takes a cross-process file lock, native
 * libraries are pulled from the APK by matching ABI, and binders are fetched from plug-in
 * processes and later released. Shared static fields hold the host, the application, reflective
 * method handles and a cached account session. pluginHost and application must be assigned before
 * getConfig, startPluginActivity and getPluginState are called, and initReflection must run before
 * the ReflectiveMethod fields are read.
 */
package fen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.ColorInt;
import androidx.annotation.StyleableRes;

import com.qihoo360.i.Factory;
import com.qihoo360.loader2.PluginBinderInfo;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parts of AgreementUtil (app.core) that nothing calls and that need outside libraries: the plug-in
 * host's internals, the account and reward plug-ins, and copies of Material and Lottie code under other
 * names. They stay out of the build.
 */
public class AgreementUtil {
    /**
     * Maps "pluginName:binderName" to the call stack text recorded by the latest fetchPluginBinder
     * for that pair; created lazily under the class lock.
     */
    public static volatile HashMap<String, String> stackTraceMap;
    /**
     * Read by getPluginState for its shared preferences, so it must be set before that method
     * runs.
     */
    @SuppressLint("StaticFieldLeak")
    public static Application application;
    /**
     * Supplies contextHolder to getConfig and the activity launcher used by startPluginActivity.
     */
    public static PluginLoader pluginHost;
    /**
     * Cached by setFilePermissions so the reflective class lookup runs at most once while it
     * succeeds.
     */
    public static Class<?> fileUtilsClass;
    /**
     * Cached alongside fileUtilsClass; once found, later calls reuse it without another method
     * search.
     */
    public static Method setPermissionsMethod;
    /**
     * Set by initReflection, as are the other three ReflectiveMethod fields below; they stay null
     * until it runs.
     */
    public static ReflectiveMethod getBinderMethod;
    public static ReflectiveMethod registerBinderMethod;
    public static ReflectiveMethod fetchViewMethod;
    public static ReflectiveMethod fetchBinderMethod;
    /**
     * Cached by getAccountManager and replaced there whenever its binder is dead or fails a ping.
     */
    public static AccountSession accountManager;

    /**
     * Dereferences pluginHost directly, so a call before the host is assigned throws
     * NullPointerException.
     */
    public static final ContextHolder getConfig() {
        return pluginHost.contextHolder;
    }

    /**
     * Reads the shared cache under its own lock; with clone true the caller gets info.clone()
     * instead of the cached object, and an absent path gives null either way.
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
     * Several map entries can hold plug-ins with the same path; pathSet keeps only the first one
     * met in iteration order. Example: entries a→P(path x), b→P2(path x), c→Q(path y) give [P, Q]
     * or [P2, Q], depending on map order.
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
     * Installs the plug-in at path through the process client and returns its info, or null on any
     * throwable, which is logged rather than thrown.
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
                    lock = new ProcessFileLock(AdUtils.context, parent, name + ".lock");
                }
            }
            // A null path or a name without the prefix installs with no lock at all.
            if (lock != null) {
                lock.lock();
            }
            PluginInfo info = PluginProcessClient.getInstance().installPlugin(path);
            // The config call runs only after a successful install; a null result skips it.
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
     * Missing files are ignored, and delete errors are only printed, so callers such as
     * installNativeLibs can use it in cleanup paths without a further try.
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

    /**
     * Each entry in set is an APK path such as "lib/<abi>/<str>". The ABI part is cut out and
     * checked against the list for this process's bitness, and the first match in set order is
     * returned. It returns null for a null or empty set or when no entry matches.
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
            // binarySearch gives correct answers only on a sorted array; the sort changes the
            // array held in SupportedAbis in place.
            Arrays.sort(abis);
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String result = iterator.next();
                // Example: "lib/arm64-v8a/libfoo.so" with str "libfoo.so" becomes "arm64-v8a"; an
                // entry with no ABI folder becomes empty and is skipped.
                String abi = result.replaceFirst("lib/", "").replace("/" + str, "");
                if (!TextUtils.isEmpty(abi) && Arrays.binarySearch(abis, abi) >= 0) {
                    return result;
                }
            }
        }
        return rootDir;
    }

    /**
     * Copies one zip entry into outputFile. The entry stream is closed on both success and
     * failure, and close errors are ignored.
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
            // Rethrows the original failure after closing, so the caller sees the copy error
            // rather than a close error.
            throw th;
        }
    }

    /**
     * Finishes the given activity first, whatever happens next, then checks the container, plugin,
     * activity, process and counter values carried by the intent. Any missing or out-of-range
     * value logs and returns without relaunching, and any throwable is logged, not thrown.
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
            // A missing process extra reads as Integer.MIN_VALUE, so ProcessIndexes.isValid
            // decides its fate like any other value.
            int process = transientIntent.getInt("process:", Integer.MIN_VALUE);
            if (!ProcessIndexes.isValid(process)) {
                Log.e("ws001", "f.a f: p=" + process + " i=" + intent);
                return;
            }
            // A missing counter reads as 0; values 0 through 9 pass. Example: counter 9 passes and
            // is stored as 10, and a later pass that reads 10 is refused.
            int counter = transientIntent.getInt("counter:", 0);
            // Limits how often the same intent is re-dispatched
            if (counter < 0 || counter >= 10) {
                Log.e("ws001", "f.a f: ooc c=" + counter);
                return;
            }
            transientIntent.setCounter(counter + 1);
            // Relaunches using the original intent plus the class name and the three strings
            // checked above.
            pluginHost.client.activityLauncher.restartActivity(activity, intent, chosenResolveName, plugin, plugin2, activity2);
        } catch (Throwable e) {
            Log.e("ws001", "f.a f: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the whole stream as one JSON array and registers each entry that builds a matching
     * PluginInfo.
     */
    public static final void loadBuiltInPlugins(InputStream inputStream, PluginRegistry pluginRegistry) throws IOException, JSONException {
        JSONArray jsonArray = new JSONArray(AdUtils.readString(inputStream, TextCharsets.DEFAULT));
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jSONObject = jsonArray.getJSONObject(i);
            // An entry whose "name" is present but empty is skipped; a missing "name" key makes
            // getString throw JSONException, which ends the loop and goes to the caller.
            if (!(jSONObject == null || TextUtils.isEmpty(jSONObject.getString("name")))) {
                PluginInfo info = PluginInfo.buildFromBuiltInJson(jSONObject);
                if (info.match()) {
                    // The same info is added to both the full plug-in list and the built-in list.
                    pluginRegistry.addPlugin(pluginRegistry.plugins, info, false);
                    pluginRegistry.addPlugin(pluginRegistry.builtinPlugins, info, false);
                }
            }
        }
    }

    /**
     * Asks the reward plug-in's API for a view by layout name. It returns null when the API is
     * absent or anything throws, and it logs only when the debug flag is set.
     */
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

    /**
     * Thin delegate; the binder info passed in is handed to the process client along with the name
     * and process index.
     */
    public static final PluginClient fetchBinder(String name, int processIndex, PluginBinderInfo info) throws RemoteException {
        return PluginProcessClient.getInstance().fetchClient(name, processIndex, info);
    }

    /**
     * Returns a handle to the binder named binderName in pluginName's process, or null when no
     * client is found, no binder is returned or a call throws.
     */
    public static final PluginBinderHandle fetchPluginBinder(String pluginName, int processIndex, String binderName) {
        // When this config flag is set, the caller's stack, minus native frames, is recorded under
        // "plugin:binder" and replaces any earlier entry for that pair.
        if (RePlugin.getConfig().g) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String str = "";
            for (StackTraceElement stackTraceElement : elements) {
                if (!stackTraceElement.isNativeMethod()) {
                    str = str + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")\n";
                }
            }
            synchronized (AgreementUtil.class) {
                if (stackTraceMap == null) {
                    stackTraceMap = new HashMap<>();
                }
                stackTraceMap.put(pluginName + ":" + binderName, str);
            }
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
                // Only a non-null binder is retained, and unregisterPluginBinder releases it with
                // the same info.
                PluginProcessClient.getInstance().retainBinder(info, iBinder);
            }
        } catch (Throwable e) {
            Log.e("ws001", "mp.f.p.b: p=" + info.b, e);
        }
        if (iBinder == null) {
            return null;
        }
        // The handle stores the info's index so unregisterPluginBinder can rebuild a matching info
        // for the release.
        return new PluginBinderHandle(pluginName, binderName, info.b, iBinder);
    }

    /**
     * Rebuilds the binder info from the handle's stored index and releases the handle's binder;
     * failures are only logged. The handle should come from fetchPluginBinder.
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
     * Resolves four framework static methods by class name through the given loader:
     * fetchBinder(String, String, String), fetchViewByLayoutName(String, String, ViewGroup),
     * registerGlobalBinder(String, IBinder) and getGlobalBinder(String).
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
     * Queries the account service binder on first use, and queries again when the cached binder is
     * dead or fails a ping. Exceptions are printed, so the result can be null or the earlier
     * cached session.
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
     * Tries the resource reference first through TintResources, and falls back to the wrapper's
     * own lookup when the attribute has no resource id or that lookup gives null.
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
     * Returns null both when the attribute is absent and when it is not a resource reference (id
     * 0).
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
     * Returns null when findContentRoot finds no content root for the view.
     */
    public static OverlayHandle getOverlayHelper(View view) {
        ViewGroup contentRoot = findContentRoot(view);
        if (contentRoot == null) {
            return null;
        }
        return new GroupOverlayHandle(contentRoot);
    }

    /**
     * Builds an animator set that moves the widget's reveal state to the target circle and runs
     * the platform circular reveal from the current radius at the same time.
     */
    public static Animator createRevealAnimator(RevealWidget revealWidget, float centerX, float centerY, float endRadius) {
        ObjectAnimator revealAnimator = ObjectAnimator.ofObject(revealWidget, RevealWidget.RevealProperty.INSTANCE, RevealWidget.RevealEvaluator.INSTANCE, new RevealWidget.RevealState[]{new RevealWidget.RevealState(centerX, centerY, endRadius)});
        RevealWidget.RevealState revealInfo = revealWidget.getRevealInfo();
        // The reveal info supplies the start radius, so a widget with none cannot be animated.
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        float f = revealInfo.radius;
        // revealWidget must also be a View, or this cast throws; the center coordinates are
        // truncated to whole pixels.
        Animator revealCircularAnimator = ViewAnimationUtils.createCircularReveal((View) revealWidget, (int) centerX, (int) centerY, f, endRadius);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(new Animator[]{revealAnimator, revealCircularAnimator});
        return animSet;
    }

    /**
     * Only when the elevation overlay is enabled, stores the summed elevation of all ancestors as
     * the parent elevation, and invalidates only when that value changed.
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
     * Family 1 gives CutCorner; every other value, 0 included, gives RoundedCorner.
     */
    public static CornerShape createCornerShape(int family) {
        if (family == 0 || family != 1) {
            return new RoundedCorner();
        }
        return new CutCorner();
    }

    /**
     * Captures the view's padding at call time so the listener receives the original padding with
     * each inset dispatch.
     */
    public static void setInsetsListener(View view, final InsetsCallback initialPadding) {
        final InitialPadding padding = new InitialPadding(ViewBoundsUtils.getPaddingStart(view), view.getPaddingTop(), ViewBoundsUtils.getPaddingEnd(view), view.getPaddingBottom());
        InsetsDispatchListener listener = new InsetsDispatchListener(initialPadding, padding);
        ViewBoundsUtils.setOnApplyWindowInsetsListener(view, listener);
        // A detached view cannot receive insets yet, so the request waits for an attach listener.
        if (ViewBoundsUtils.isAttachedToWindow(view)) {
            view.requestApplyInsets();
        } else {
            view.addOnAttachStateChangeListener(new AttachInsetsRequester());
        }
    }

    /**
     * Parses a keyframe list of floats; needsScale true multiplies by the screen's dp scale, false
     * keeps a factor of 1.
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

    /**
     * Colors are parsed through createGenericList, so no scale is applied.
     */
    public static AnimatedColorValue createColorValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return new AnimatedColorValue(createGenericList(jsonReader, composition, ColorValueParser.INSTANCE));
    }

    /**
     * Points are scaled by the dp scale, unlike colors and integers.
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

    /**
     * Same as createCurve with scaling on.
     */
    public static AnimatedFloatValue createFloatValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return createCurve(jsonReader, composition, true);
    }

    /**
     * Scaled by the dp scale, and the only factory here that passes true as the last argument.
     */
    public static AnimatedShapeValue createShapeValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return new AnimatedShapeValue(KeyframeListParser.parse(
            jsonReader,
            composition,
            ScreenScale.dpScale(),
            ShapeValueParser.INSTANCE,
            true
        ));
    }

    /**
     * Integers go through createGenericList, so they are unscaled.
     */
    public static AnimatedIntegerValue createIntegerValue(AnimationJsonReader jsonReader, AnimationComposition composition) throws AnimationParseException {
        return new AnimatedIntegerValue(createGenericList(
            jsonReader,
            composition,
            IntegerValueParser.INSTANCE
        ));
    }

    /**
     * Shared path for values that must not be scaled: factor 1.0 and false as the last argument.
     */
    public static <T> List<AnimationKeyframe<T>> createGenericList(AnimationJsonReader jsonReader, AnimationComposition composition, KeyframeValueParser<T> valueParser) throws AnimationParseException {
        return KeyframeListParser.parse(jsonReader, composition, 1.0f, valueParser, false);
    }

    /**
     * Extracts one native library per .so name from the APK at str into directory file. It returns
     * false after any failure, first deleting the directory so no partial set remains.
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
        // Clears libraries left in the target from an earlier extraction before any new ones are
        // written.
        deleteQuietly(file);
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(str);
            Map<String, ZipEntry> map = new HashMap<>();
            Map<String, Set<String>> hashMap = new HashMap<>();
            // Fills map with entry path → zip entry, and hashMap with .so name → candidate entry
            // paths across ABI folders.
            collectLibEntries(zipFile, map, hashMap);
            Iterator<String> iterator = hashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String soName = iterator.next();
                String bestSo = findBestLibPath(hashMap.get(soName), soName);
                if (BuildFlags.ENABLED) {
                    Log.d("PluginNativeLibsHelper", "install(): Ready to extract. so=" + soName + "; sop=" + bestSo);
                }
                // A library with no entry for a supported ABI is skipped, not treated as an error.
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
        // Reached only after every extraction succeeded; close errors are ignored.
        try {
            zipFile.close();
        } catch (Exception e5) {
        }
        return true;
    }

    /**
     * Calls the hidden android.os.FileUtils.setPermissions by reflection and returns its int
     * result. It returns -1 when the class is not found, access is denied, the call throws, or the
     * result is not an Integer.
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
     * Reads the JSON stored under "ps-"+name. Unparsable JSON clears that plug-in's config and
     * gives 0. Version -1 accepts any stored version. Example: stored {"ver":3,"st":2} gives 2 for
     * version 3 or -1, and 0 for version 4.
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
     * Appends one line of "date pid/processName message" to aca_debug.log in the external cache
     * dir. It does nothing while AdClickAttribute has no instance or context, and it only logs its
     * own errors.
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
            // /proc/self/cmdline separates arguments with NUL bytes, so reading until the first
            // zero byte, at most 256 bytes, gives the process name.
            byte[] bytes = new byte[256];
            int readIndex = 0;
            while (true) {
                int read = fileInputStream.read();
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
            // Opened in append mode, so each call adds a line instead of replacing the file.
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
     * Encrypts with AES/CBC/PKCS7Padding using the key and IV bytes in the default charset, and
     * returns Base64 DEFAULT text, which can contain line breaks. It returns null for null content
     * or IV and on any failure, such as a key that is not 16, 24 or 32 bytes.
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
     * Same order as getColorStateListFromWrapper, applied to a plain TypedArray.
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
     * Prefers the TintResources drawable for a resource reference and falls back to the
     * TypedArray's own drawable.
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

    public static boolean isLayoutRtl(View view) {
        return ViewBoundsUtils.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Only a ShapeBackgroundDrawable background is updated, other backgrounds are left alone, and
     * it invalidates only when the value changes.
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
     * Adds the elevation of each View ancestor and stops at the first parent that is not a View.
     * Example: ancestors at 2f and 4f give 6f.
     */
    public static float getAncestorOffsetSum(View view) {
        float offsetSum = 0.0f;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            offsetSum += ViewBoundsUtils.getElevation((View) parent);
        }
        return offsetSum;
    }

    /**
     * Scales the color's existing alpha by alpha/255 with integer division. Example: alpha 200 and
     * 128 give 25600/255 = 100.
     */
    public static int applyAlpha(@ColorInt int color, int alpha) {
        return ColorMath.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    /**
     * Scales the overlay's alpha by ratio, rounds it, then composites the overlay over the
     * background. Example: alpha 255 at ratio 0.5 becomes 128.
     */
    public static int blendAlpha(@ColorInt int backgroundColor, @ColorInt int overlayColor, float ratio) {
        return ColorMath.compositeColors(ColorMath.setAlphaComponent(overlayColor, Math.round(((float) Color.alpha(overlayColor)) * ratio)), backgroundColor);
    }

    /**
     * An explicit format always wins. Otherwise a timestamp in the current year gets the month-day
     * form and any other year gets the year-month-day form, both in the default locale.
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
        if (i == 18) {
            ret = formatMonthDay(timestamp, Locale.getDefault());
        } else {
            ret = formatYearMonthDay(timestamp, Locale.getDefault());
        }
        return ret;
    }

    /**
     * Uses the locale's pattern for the month-day skeleton, so field order follows the locale.
     */
    public static String formatMonthDay(long timestamp, Locale locale) {
        return UtcDateHelper.getSkeletonFormat("MMMd", locale).format(new Date(timestamp));
    }

    public static String formatYearMonthDay(long timestamp, Locale locale) {
        return UtcDateHelper.getSkeletonFormat("yMMMd", locale).format(new Date(timestamp));
    }

    /**
     * Reuses the object when it is already a Writer, and wraps any other Appendable.
     */
    public static Writer asWriter(Appendable appendable) {
        return appendable instanceof Writer ? (Writer) appendable : new AppendableWriter(appendable);
    }

    /**
     * Writes to logcat and also appends the same tag and message to the debug file.
     */
    public static void logInfo(String str, String str2) {
        Log.i(str, str2);
        writeDebugLog(str + ": " + str2);
    }

    /**
     * The file copy also gets the full stack trace text after a newline.
     */
    public static void logInfoWithTrace(String str, String str2, Throwable th) {
        Log.i(str, str2, th);
        writeDebugLog(str + ": " + str2 + "\n" + Log.getStackTraceString(th));
    }

    /**
     * Passes no format, so formatDateTime chooses the form by year.
     */
    public static String formatDate(long timestamp) {
        return formatDateTime(timestamp, null);
    }
}
