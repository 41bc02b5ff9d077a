package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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
import com.qihoo360.main.upgrade.UpgradeProgressDialog;
import com.qihoo360.main.upgrade.V5UpgradeProvider;
import com.qihoo360.mobilesafe.report.ReportClient;
import com.qihoo360.pref.PrefHelper;
import com.qihoo360.replugin.RePlugin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AgreementUtil {
    public static ArrayList<WeakReference<Activity>> activityRefs;
    public static String adPath;
    public static boolean debugEnabled;
    public static Map<?, ?> configMap;
    public static Context appContext;

    public static final void registerReportClient() {
        ReportClientService client = new ReportClientService();
        if (TextUtils.isEmpty("report_client")) {
            throw new IllegalArgumentException();
        }
        RePlugin.registerGlobalBinderDelayed("report_client", new ReportClientBinder(client));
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
            UpdateHelper.checkUpdate(SdkManager.application, new UpgradePromptCallback(timestamp));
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
     * commit() writes synchronously, so the entry is gone when this returns.
     */
    public static void clearPluginConfig(Context context, String plugName) {
        context.getSharedPreferences("plugins", 0).edit().remove("ps-" + plugName).commit();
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
            AdFunctionConfig.init(context);
            new Thread(new AdInitTask(context, path)).start();
        }
    }

    /**
     * adPath must change before the reload, because AdConfigLoader.load runs right after it.
     */
    public static void setAdPath(Context context, String path) {
        adPath = path;
        AdFunctionConfig.init(context);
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
}
