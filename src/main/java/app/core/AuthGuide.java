/*
 * Holds process-wide permission-guide state in static fields and routes status queries, support
 * checks, settings-page jumps and permission-request launches for auth codes 1 to 83 through the
 * current ROM configuration. The constructor has to run first: it fills GuideConfig with the
 * context, package label and four pluggable callbacks (defaults when null), starts the looper
 * thread that owns the static handler, builds romConfig and syncs each code's cached status with
 * it. Requests made while the request page is marked shown go into pendingAuthQueue, and the
 * handler drains that queue on message 1 into one batched launch. queueLock guards
 * pendingAuthQueue and recordedAuthCodes.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.i.Factory;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * rom权限引导对外接口
 */
public class AuthGuide {

    public static AuthGuide instance;

    // 每组权限记录已显示权限申请列表
    public static ArrayList<Integer> recordedAuthCodes;

    /**
     * Set by the constructor from RomConfigFactory; the query and request methods treat null as no
     * ROM support and return false or 6.
     */
    public static RomBase romConfig;
    /**
     * Per-ROM overrides giving the Intent to open for each auth code. The constructor resets this
     * to null, and while it is null startAuthGuide and isActivityJumpSupported2 go straight to
     * romConfig.
     */
    public static List<AuthGuideEntry> guideEntries;
    // 待弹出的权限申请页队列
    public static volatile Queue<Integer> pendingAuthQueue;
    // queueLock 作为 pendingAuthQueue 和 recordedAuthCodes 的锁
    public static Object queueLock = new Object();

    /**
     * The constructor registers authTimer, statsReporter and authBroadcaster with eventHandler
     * once that handler exists.
     */
    public AuthTimer authTimer = new AuthTimer();
    public AuthEventHandler eventHandler;
    public EventReceiver eventReceiver;
    public PermissionStats statsReporter = new PermissionStats();
    public AuthBroadcaster authBroadcaster = new AuthBroadcaster();
    /**
     * Created on AuthLooperThread's own looper. It stays null until that thread has run, and the
     * constructor starts a new thread only while it is still null.
     */
    public static Handler handler;

    /**
     * GuideConfig is filled first because every later step logs through GuideConfig.logTag and
     * reads GuideConfig.debug. A null for any of the four callbacks selects its default
     * implementation, and each default receives this instance. Exceptions inside the main try
     * block are logged, not thrown. A null romConfig ends setup early, so the timeout task and the
     * status sync are skipped.
     */
    public AuthGuide(Context context, boolean debug, PrefsProvider prefsProvider,
                     BroadcastDispatcher broadcastDispatcher, AuthResultListener resultListener,
                     AuthDataSource dataSource) {
        GuideConfig.debug = debug;
        GuideConfig.context = context;
        // The package name is also used later to build the class name of the request-permission
        // activity.
        GuideConfig.packageName = GuideConfig.context.getPackageName();
        try {
            PackageManager packageManager = GuideConfig.context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(GuideConfig.packageName, 0);
            GuideConfig.appLabel = packageManager.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            // If the label lookup fails, the failure is only logged and appLabel keeps whatever
            // value it held before.
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
        }

        if(GuideConfig.debug) {
            SceneIdUtils.log(GuideConfig.logTag, StringHelper.newBuilder("package name ").append(GuideConfig.packageName).append(" label ").append(GuideConfig.appLabel).toString());
        }

        if(prefsProvider == null) {
            GuideConfig.prefsProvider = new DefaultPrefsProvider(this);
        } else {
            GuideConfig.prefsProvider = prefsProvider;
        }

        if(broadcastDispatcher == null) {
            GuideConfig.broadcastDispatcher = new DefaultBroadcastDispatcher(this);
        } else {
            GuideConfig.broadcastDispatcher = broadcastDispatcher;
        }

        if(resultListener == null) {
            GuideConfig.resultListener = new DefaultAuthResultListener(this);
        } else {
            GuideConfig.resultListener = resultListener;
        }

        if(dataSource == null) {
            GuideConfig.dataSource = new DefaultAuthDataSource(this);
        } else {
            GuideConfig.dataSource = dataSource;
        }

        // Any host package other than the one named here sets directStart, so
        // startRequestPermissionActivity calls Context.startActivity instead of
        // Factory.startActivity.
        if(!"com.qihoo360.mobilesafe".equals(context.getPackageName())) {
            GuideConfig.directStart = true;
        }

        // Both shared collections are replaced on every construction, so any codes still pending
        // from an earlier instance are dropped.
        pendingAuthQueue = new ConcurrentLinkedQueue<>();
        recordedAuthCodes = new ArrayList<>();

        try {
            if(AuthGuide.handler == null) {
                new AuthLooperThread().start();
            }

            // This is a one-time upgrade flag. A stored version below 125 (0 when absent) sets
            // newVersion and stores 125, so later constructions leave newVersion unchanged.
            if(SceneIdUtils.getInt("key_current_version", 0) < 125) {
                GuideConfig.newVersion = true;
                SceneIdUtils.putInt("key_current_version", 125);
            }

            if(GuideConfig.debug) {
                SceneIdUtils.log(GuideConfig.logTag, "sdk new version " + GuideConfig.newVersion);
            }

            this.eventHandler = new AuthEventHandler();
            this.eventReceiver = new EventReceiver();
            this.eventReceiver.a(this.eventHandler);
            this.authTimer.register(this.eventHandler);
            this.statsReporter.register(this.eventHandler);
            this.authBroadcaster.register(this.eventHandler);
            // Clearing the overrides makes jumps and jump-support checks use romConfig until
            // entries are assigned again.
            guideEntries = null;

            // 初始化rom配置
            romConfig = RomConfigFactory.getInstance().create();
            if(romConfig != null) {
                romConfig.initPermissionTables(null);
            } else {
                SceneIdUtils.log(GuideConfig.logTag, "current rom null");
                // Without a ROM config there is nothing to sync, and the rom name and version keys
                // are not written.
                return;
            }

            ConfigTimeoutTask timeoutTask = new ConfigTimeoutTask(this);
            MainThreadHelper.init();
            // ConfigTimeoutTask runs on MainThreadHelper's handler 30000 ms (30 s) after
            // construction, once MainThreadHelper.init() has set that handler up.
            MainThreadHelper.handler.postDelayed(timeoutTask, 30000L);
            // For each code 1 to 83 that has a guide setting, the cached status is synced with the
            // ROM. ROM type 6 is recorded as 6. A saved status of 3 or 6 is re-recorded with the
            // ROM's current type. Other saved statuses are kept. Example: saved status 6 with ROM
            // type now 4 records 4.
            for (int i = 1; i <= 83; ++i) {

                if (romConfig.hasGuideSetting(i)) {
                    int savedStatus = SceneIdUtils.getAuthState(i);
                    // rom提供的授权状态为不支持
                    if (romConfig.getPermissionType(i) == 6) {
                        AuthPrefs.recordAuthChange(i, 6);
                    } else if (savedStatus == 3 || savedStatus == 6) {
                        AuthPrefs.recordAuthChange(i, romConfig.getPermissionType(i));
                    }
                }

                romConfig.getPermissionState(i);
            }

            // The detected ROM name and settings version are stored only after the sync loop
            // finishes without throwing.
            SceneIdUtils.putString("key_authguide_rom_name", romConfig.getRomName());
            SceneIdUtils.putString("key_authguide_rom_version", romConfig.getSettingsVersion());
        } catch (Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
        }

    }

    /**
     * Checks codes 4, 3 and 44 in that order and asks for every one that isRequestAuthSupported2
     * accepts, in a single request-page launch with request_code 3. Each accepted code reports its
     * own statistics pair. A code is added only when RomBase has both a permission name and a
     * group for it, and the current time is then stored under the group name. Exceptions are
     * logged.
     */
    public static void requestAdPermissions() {
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            int[] authCodes = new int[]{4, 3, 44};
            ArrayList perms = new ArrayList();
            ArrayList groups = new ArrayList();
            int[] candidates = authCodes;
            int count = authCodes.length;

            for (int index = 0; index < count; ++index) {
                int authCode = candidates[index];
                boolean supported = isRequestAuthSupported2(authCode);
                if (supported) {
                    if (authCode == 4) {
                        AuthStatistics.report("ad", 91, 1);
                        PermissionStats.reportEvent(2091);
                    } else if (authCode == 3) {
                        AuthStatistics.report("ad", 92, 1);
                        PermissionStats.reportEvent(2092);
                    } else if (authCode == 44) {
                        AuthStatistics.report("ad", 93, 1);
                        PermissionStats.reportEvent(2093);
                    }
                    String perm = RomBase.permNames.get(authCode);
                    String group = RomBase.permGroups.get(authCode);
                    // Example: if only 3 and 44 are accepted and mapped, the two arrays hold their
                    // names and groups in that order, with index i of one matching index i of the
                    // other.
                    if (perm != null && group != null) {
                        perms.add(RomBase.permNames.get(authCode));
                        groups.add(RomBase.permGroups.get(authCode));
                        SceneIdUtils.putLong(group, System.currentTimeMillis());
                    }
                }
            }

            if (perms.size() == 0) {
                // When no code qualifies, nothing is launched and no extra is written.
                return;
            }

            String[] permissions = new String[perms.size()];
            perms.toArray(permissions);
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the context is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(GuideConfig.packageName, GuideConfig.packageName + ".authguide.activity.RequestPermissionActivity");
            String[] groupArray = new String[groups.size()];
            groups.toArray(groupArray);
            // request_code 3 marks this batch. requestAuthByQueue2 sends 0, and
            // requestSpecialPermission sends no request code.
            intent.putExtra("request_code", 3);
            intent.putExtra("perm_string_array", permissions);
            intent.putExtra("perm_group_array", groupArray);
            startRequestPermissionActivity(intent);
        } catch (Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * Follows the flow of requestAdPermissions for code 44 alone, with no statistics, no group
     * timestamp and no request_code extra.
     */
    public static void requestSpecialPermission() {
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            int[] authCodes = new int[]{44};
            ArrayList perms = new ArrayList();
            ArrayList groups = new ArrayList();

            for (int authCode : authCodes) {
                boolean supported = isRequestAuthSupported2(authCode);
                if (supported) {
                    String perm = RomBase.permNames.get(authCode);
                    String group = RomBase.permGroups.get(authCode);
                    if (perm != null && group != null) {
                        perms.add(RomBase.permNames.get(authCode));
                        groups.add(RomBase.permGroups.get(authCode));
                    }
                }
            }

            if (perms.size() == 0) {
                return;
            }

            String[] permissions = new String[perms.size()];
            perms.toArray(permissions);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(GuideConfig.packageName, GuideConfig.packageName + ".authguide.activity.RequestPermissionActivity");
            String[] groupArray = new String[groups.size()];
            groups.toArray(groupArray);
            intent.putExtra("perm_string_array", permissions);
            intent.putExtra("perm_group_array", groupArray);
            startRequestPermissionActivity(intent);
        } catch (Exception e) {
            SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
        }

    }

    /**
     * 检查权限是否可以加入待弹出队列
     * 1. 已在队列中的权限不再加入
     * 2. 普通权限与正在显示的申请页同组时不加入
     * 3. 普通权限与队列中已有权限同组时不加入
     */
    public static boolean shouldQueueAuth(int authCode) {
        // 待弹出队列，是否已经包括该申请权限
        if (AuthGuide.pendingAuthQueue.contains(authCode)) {
            return false;
        }
        // 待申请的权限为非特殊权限（悬浮窗/写入系统设置）
        if (authCode != 66 && authCode != 71) {
            // The code last placed on the request page is read here, with 0 when none is stored. A
            // normal code whose group matches that code's group is not queued.
            int shownAuthCode = AuthPrefs.getPrefs().getInt("show_req_activity_authcode", 0);
            // 显示在申请页的权限组和要申请的权限组一致，则不申请
            if (RomBase.permGroups.get(authCode).equals(RomBase.permGroups.get(shownAuthCode))) {
                return false;
            }
            // Rejects the code when any queued code shares its group, so the queue holds at most
            // one normal code per group. Example: a queued code in group G blocks another code
            // from G. Codes 66 and 71 skip all group checks and are rejected only as duplicates.
            for (Integer queuedAuthCode : AuthGuide.pendingAuthQueue) {
                if (authCode != 66 && authCode != 71) {
                    // 权限申请队列里面，同权限组只能出现1个
                    if (RomBase.permGroups.get(queuedAuthCode).equals(RomBase.permGroups.get(authCode))) {
                        return false;
                    }
                    if (!isRequestAuthSupported2(authCode)) {
                        return false;
                    }
                }
            }
        }
        // Callers in this class hold queueLock around this call and the add that follows, so the
        // check and the insert cannot interleave with the handler's drain.
        return true;
    }

    /**
     * 当前rom是否支持申请该权限，且该权限需要申请
     */
    public static boolean isRequestAuthSupported2(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "isRequestAuthSupported()");
        int sdkInt = Build.VERSION.SDK_INT;
        // Every path requires a ROM config and ROM allowance for the code. Code 66 also requires
        // AppOpsHelper.isAppOpsReady(); when any of these fails the result is false.
        if (romConfig != null && (authCode != 66 || AppOpsHelper.isAppOpsReady()) && romConfig.isAllowedOnRom(authCode)) {
            // 悬浮窗权限：未开启时才需要申请
            if (authCode == 66) {
                // For the two special codes the answer is simply whether the setting is still off,
                // with no group history involved.
                return !AppOpsHelper.isSystemAlertOn(GuideConfig.context);
            }
            // 写入系统设置权限：未开启时才需要申请
            if (authCode == 71) {
                return !AppOpsHelper.isWriteSettingOn(GuideConfig.context);
            }
            String perm = RomBase.permNames.get(authCode);
            String group = RomBase.permGroups.get(authCode);
            // A normal code with no name or group mapping in RomBase is never requestable.
            if (!TextUtils.isEmpty(perm) && !TextUtils.isEmpty(group)) {
                boolean granted = AppOpsHelper.isPermGranted(GuideConfig.context, perm);
                SceneIdUtils.log(GuideConfig.logTag, "perm granted " + granted);

                // 权限未被授权
                if (!granted) {
                    // 该权限组从未弹出过申请
                    if (AuthPrefs.getPermGroupDialogLastShow(group) == 0L) {
                        // A last-show time of 0 means no dialog for this group has been recorded,
                        // so the code is requested without consulting the rationale check.
                        return true;
                    }

                    // Once the group has been asked before, AppOpsHelper.shouldShowRationale alone
                    // decides whether asking again is worthwhile.
                    boolean shouldShow = AppOpsHelper.shouldShowRationale(GuideConfig.context.getApplicationContext(), perm);
                    if (GuideConfig.debug) {
                        SceneIdUtils.log(GuideConfig.logTag, "should show result " + shouldShow);
                    }

                    return shouldShow;
                }
            }
        }

        // Granted permissions, missing mappings, a missing ROM config and disallowed codes all end
        // here.
        return false;
    }

    /**
     * 设置授权
     * 1. 已授权，状态设置为4
     * 2. 未授权，状态设置为5
     */
    public void setAuthStatus2(int authCode, boolean enabled) {
        SceneIdUtils.log(GuideConfig.logTag, "setAuthStatus()");
        // The old status is read first so that only a real change, for example 5 to 4, stamps the
        // change times and broadcasts. Storing 4 over 4 only resets the timer.
        int oldStatus = SceneIdUtils.getAuthState(authCode);
        boolean changed = false;
        if (enabled) {
            SceneIdUtils.setAuthState(authCode, 4);
            if (oldStatus != 4) {
                changed = true;
            }
        } else {
            SceneIdUtils.setAuthState(authCode, 5);
            if (oldStatus != 5) {
                changed = true;
            }
        }

        if (changed) {
            SceneIdUtils.log(GuideConfig.logTag, "set last change time and send local broadcast to all processes");
            // The per-code and global last-change times share one timestamp.
            long now = System.currentTimeMillis();
            SceneIdUtils.setLastChangeTime(authCode, now);
            SceneIdUtils.putLong("key_any_auth_last_change", now);
            // 通知该权限的状态发生更改
            Intent intent = new Intent("AUTH_ON_CHANGE_ACTION");
            intent.putExtra("auth_code", authCode);
            int status;
            if (enabled) {
                status = 4;
            } else {
                status = 5;
            }

            intent.putExtra("auth_status", status);
            GuideConfig.broadcastDispatcher.sendBroadcast(GuideConfig.context.getApplicationContext(), intent);
        }

        if (GuideConfig.debug) {
            SceneIdUtils.log(GuideConfig.logTag, "reset timing for authCode " + authCode);
        }

        // Runs on every call, whether or not the status changed.
        AuthTimer.resetTiming(authCode);
    }

    /** Forgets the code's stored status, so that it is asked for again. */
    public static void clearPermission(int authCode) {
        SceneIdUtils.setAuthState(authCode, 0);
    }

    /**
     * Opens the settings page for a code from 1 to 83. The first guideEntries entry for the
     * current ROM version code that holds the code wins: its Intent starts, the listener gets type
     * 2 with the entry's extra, and no counters change. Otherwise the guide times and counts are
     * updated and reported, and romConfig's result is returned. An out-of-range code or a null
     * romConfig returns false.
     */
    public boolean startAuthGuide(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "startAuthGuide()");
        boolean started = false;
        if (romConfig != null && authCode >= 1 && authCode <= 83) {
            if (guideEntries != null) {
                int romId = romConfig.getVersionCode();
                // 优先使用当前rom配置的跳转页面
                for (AuthGuideEntry entry : guideEntries) {
                    // Entries for other ROM versions are skipped, and an entry for this ROM that
                    // lacks the code does not stop the search.
                    if (entry.romId != romId) {
                        continue;
                    }
                    Map<Integer, Intent> intents = entry.intents;
                    if (intents != null && intents.containsKey(authCode)) {
                        GuideConfig.context.startActivity(entry.intents.get(authCode));
                        GuideConfig.resultListener.onAuthResult(2, authCode, entry.extra);
                        started = true;
                        break;
                    }
                }
                if (started) {
                    return true;
                }
            }
            long now = System.currentTimeMillis();
            SceneIdUtils.setLastGuideTime(authCode, now);
            SceneIdUtils.putLong("key_any_auth_last_guide", now);
            // Example: a per-code count of 2 becomes 3, and the total is re-read after its own
            // increment before it is reported.
            SceneIdUtils.setGuideCount(authCode, SceneIdUtils.getGuideCount(authCode) + 1);
            SceneIdUtils.putInt("key_auth_total_guide_count", SceneIdUtils.getTotalGuideCount() + 1);
            AuthStatistics.report("authguide", 1, SceneIdUtils.getTotalGuideCount());
            // Per-code statistics use the code plus 10 as their id, so code 4 reports under 14.
            AuthStatistics.report("authguide", authCode + 10, SceneIdUtils.getGuideCount(authCode));
            return romConfig.startAuthGuide(authCode);
        }
        return false;
    }

    public boolean isRomAdapted() {
        SceneIdUtils.log(GuideConfig.logTag, "isRomAdapted()");
        if (romConfig == null) {
            return false;
        }
        return romConfig.isRomAdapted();
    }

    /**
     * 是否支持跳转到该权限的授权页
     */
    public boolean isActivityJumpSupported2(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "isActivityJumpSupported()");
        if (romConfig == null) {
            return false;
        }
        if (guideEntries != null) {
            int romId = romConfig.getVersionCode();
            // 3 means no override decided the answer, 1 means the override Intent resolves, and 2
            // means it does not.
            int result = 3;

            for (AuthGuideEntry entry : guideEntries) {
                if (entry.romId == romId && entry.intents != null) {
                    if (entry.intents.containsKey(authCode)) {
                        // resolveActivity returns null when no installed activity matches the
                        // override Intent.
                        if (GuideConfig.context.getPackageManager().resolveActivity(entry.intents.get(authCode), 0) != null) {
                            result = 1;
                        } else {
                            result = 2;
                        }
                    }
                    // Only the first entry for this ROM with a non-null intent map is consulted.
                    // The break ends the search even when that entry lacks the code, which leaves
                    // result at 3.
                    break;
                }
            }

            if (result == 1) {
                return true;
            }
            if (result == 2) {
                return false;
            }
        }
        // When no override decided, romConfig answers, and a negative answer is reported as a
        // failure.
        boolean jumpable = romConfig.canOpenSettingsPage(authCode);
        if (!jumpable) {
            AuthStatistics.reportFailure("ad", 83, 1);
        }

        return jumpable;
    }

    /**
     * 得到指定权限的状态，不支持时返回6并记录
     */
    public int queryAuthStatusFast(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "queryAuthStatus2()");
        if (romConfig != null && authCode >= 1 && authCode <= 83) {
            // Type 6 from the ROM is cached as status 6 before returning, so later reads of the
            // stored status see it as unsupported.
            if (romConfig.getPermissionType(authCode) == 6) {
                // 将"未支持"权限记录成缓存
                AuthPrefs.recordAuthChange(authCode, 6);
                return 6;
            }
            // Unlike queryAuthStatus2, this skips the jump-page check, so a code whose settings
            // page cannot be opened still returns the ROM state.
            return romConfig.getPermissionState(authCode);
        }
        // An out-of-range code or a null romConfig returns 6 without recording it.
        return 6;
    }

    /**
     * 得到指定权限的状态，不支持或不能跳转到授权页时返回6并记录
     */
    public int queryAuthStatus2(int authCode) {
        SceneIdUtils.log(GuideConfig.logTag, "queryAuthStatus()");
        if (romConfig != null && authCode >= 1 && authCode <= 83) {
            if (romConfig.getPermissionType(authCode) == 6) {
                // 将"未支持"权限记录成缓存
                AuthPrefs.recordAuthChange(authCode, 6);
                return 6;
            }
            // 如果不支持跳转，将未支持权限记录下来
            if (!isActivityJumpSupported2(authCode)) {
                // A code whose settings page cannot be reached is also cached as unsupported. The
                // isActivityJumpSupported2 call above may itself report a failure statistic.
                AuthPrefs.recordAuthChange(authCode, 6);
                return 6;
            }
            return romConfig.getPermissionState(authCode);
        }
        return 6;
    }

    public boolean checkLegalAuthCode2(int authCode, String permGroup) {
        SceneIdUtils.log(GuideConfig.logTag, "checkLegalAuthCode()");
        boolean legal;
        // Example: (66, null) and (71, "") are legal, (5, "") is not, and 0 or 84 are never legal.
        if (authCode >= 1 && authCode <= 83) {
            if (authCode != 66 && authCode != 71) {
                legal = !TextUtils.isEmpty(permGroup);
            } else {
                legal = true;
            }
        } else {
            legal = false;
        }

        return legal;
    }

    /**
     * Launches the request page, either directly or through Factory.startActivity depending on
     * directStart. On success it stores the shown flag and the launch time, each in its own
     * synchronous commit.
     */
    public static boolean startRequestPermissionActivity(Intent intent) {
        SceneIdUtils.log(GuideConfig.logTag, "startRequestPermissionActivity : factory");
        boolean res = false;
        if (GuideConfig.directStart) {
            // On this path success means startActivity did not throw, and any exception reaches
            // the caller.
            GuideConfig.context.startActivity(intent);
            res = true;
        } else {
            res = Factory.startActivity(GuideConfig.context, intent,
                    "authguide",
                    StringHelper.concatTo(new StringBuilder(), GuideConfig.packageName,
                            ".authguide.activity.RequestPermissionActivity"),
                    Integer.MIN_VALUE);
        }
        if (res) {
            // 保存是否显示权限申请页
            AuthPrefs.getPrefs().edit().putBoolean("show_req_activity", true).commit();
            // 保存申请权限的时间戳
            AuthPrefs.getPrefs().edit().putLong("key_request_activity_show_auth_time", System.currentTimeMillis()).commit();
        }
        return res;
    }

    /**
     * 申请权限，权限申请页正在显示时放入待弹出队列
     */
    public final boolean requestAuthByQueue2(int authCode, String permGroup) {
        // Requests one code. When the request page is marked shown, the code is queued under
        // queueLock for the handler to batch; otherwise the page starts at once with request_code
        // 0. Returns true when the code was queued, was declined by shouldQueueAuth, or was
        // launched. Returns false when the code is unsupported or already on, when prefs are not
        // ready, or when a previously asked normal code gets no rationale.
        SceneIdUtils.log(GuideConfig.logTag, "requestAuthByQueue()");
        String perm = RomBase.permNames.get(authCode);
        int sdkInt = Build.VERSION.SDK_INT;
        // isRequestAuthSupported2 already requires the permission to be off and allowed on the
        // ROM, so the checks below usually see a permission that is not on.
        if (romConfig != null && isRequestAuthSupported2(authCode)) {
            try {
                // This probe is called only so that a NullPointerException can be caught, which is
                // taken to mean the preferences are not ready.
                AuthPrefs.isRequestActivityShown();
            } catch (NullPointerException e) {
                SceneIdUtils.log(GuideConfig.logTag, "pref not ready and return false");
                return false;
            }

            // With the operator precedence here, a normal code needs both a name and a group,
            // while 66 and 71 pass regardless.
            if (!TextUtils.isEmpty(perm) && !TextUtils.isEmpty(permGroup)
                    || authCode == 66
                    || authCode == 71) {
                boolean granted = AppOpsHelper.isPermGranted(GuideConfig.context, perm);
                boolean permOn = false;
                // 悬浮窗已经开启
                if (authCode == 66) {
                    permOn = AppOpsHelper.isSystemAlertOn(GuideConfig.context);
                    // 写入系统设置已经开启
                } else if (authCode == 71) {
                    permOn = AppOpsHelper.isWriteSettingOn(GuideConfig.context);
                    // 除悬浮窗和写入系统设置，其他普通权限，已经开启
                } else {
                    permOn = granted;
                }

                SceneIdUtils.log(GuideConfig.logTag, "perm granted " + granted);

                // Read once, and then used by every branch below.
                boolean lastShowRequestActivity = AuthPrefs.isRequestActivityShown();
                long permGroupDialogLastShow = AuthPrefs.getPermGroupDialogLastShow(permGroup);
                if (GuideConfig.debug) {
                    SceneIdUtils.log(GuideConfig.logTag, "last show " + permGroupDialogLastShow);
                }

                // 没有权限，才需要申请
                if (!permOn) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(GuideConfig.packageName, GuideConfig.packageName + ".authguide.activity.RequestPermissionActivity");
                    intent.putExtra("auth_code", authCode);
                    intent.putExtra("request_code", 0);
                    intent.putExtra("perm_string", perm);
                    intent.putExtra("perm_group_string", permGroup);
                    // The special codes ignore group history and rationale: they are queued when
                    // the page is showing and launched otherwise.
                    if (authCode == 66 || authCode == 71) {
                        if (lastShowRequestActivity) {
                            synchronized (queueLock) {
                                if (shouldQueueAuth(authCode)) {
                                    pendingAuthQueue.add(authCode);
                                }
                            }
                        } else {
                            startRequestPermissionActivity(intent);
                        }
                        return true;
                    } else {
                        boolean shouldShowRationale = AppOpsHelper.shouldShowRationale(GuideConfig.context, perm);
                        // First request for this group, so the code is queued or launched without
                        // the rationale check. recordedAuthCodes keeps each code once and gains it
                        // even when shouldQueueAuth declines the add.
                        if (permGroupDialogLastShow == 0L) {
                            if (lastShowRequestActivity) {
                                synchronized (queueLock) {
                                    if (!recordedAuthCodes.contains(authCode)) {
                                        recordedAuthCodes.add(authCode);
                                    }
                                    if (shouldQueueAuth(authCode)) {
                                        pendingAuthQueue.add(authCode);
                                    }
                                    return true;
                                }
                            } else {
                                startRequestPermissionActivity(intent);
                                return true;
                            }
                        } else {
                            SceneIdUtils.log(GuideConfig.logTag, "should show " + shouldShowRationale);
                            // The group was asked before, so the code proceeds only when a
                            // rationale should be shown; otherwise false is returned and nothing
                            // is queued.
                            if (shouldShowRationale) {
                                if (lastShowRequestActivity) {
                                    synchronized (queueLock) {
                                        if (!recordedAuthCodes.contains(authCode)) {
                                            recordedAuthCodes.add(authCode);
                                        }
                                        if (shouldQueueAuth(authCode)) {
                                            pendingAuthQueue.add(authCode);
                                        }
                                        return true;
                                    }
                                } else {
                                    startRequestPermissionActivity(intent);
                                    return true;
                                }
                            }
                            return false;
                        }


                    }
                }
            }
        }

        return false;
    }



    /**
     * Owns the static handler on a dedicated looper thread. handler is assigned from inside run(),
     * so it can still be null for a short time after start().
     */
    public static class AuthLooperThread extends Thread {
        public void run() {
            Looper.prepare();
            // The no-argument Handler constructor binds to the looper prepared just above on this
            // thread.
            AuthGuide.handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    try {
                        // Only message 1 is handled, and any other what value is ignored.
                        switch (msg.what) {
                            case 1:
                                SceneIdUtils.log(GuideConfig.logTag, "case REQUEST_CACHE_QUEUE_AUTH");
                                // Drains pendingAuthQueue under queueLock into one batched request
                                // for the normal codes that are still not granted.
                                synchronized (queueLock) {
                                    final List authCodes = new ArrayList();
                                    final List perms = new ArrayList();
                                    final List permGroups = new ArrayList();


                                    // Special codes 66 and 71 are polled and re-added at the tail
                                    // so they survive the drain, and the loop stops once only
                                    // special codes remain. Example: [66, X] polls 66 giving [X,
                                    // 66], where size 2 is not all special, so it continues; X is
                                    // then polled giving [66]; 66 is polled and re-added, size 1,
                                    // break.
                                    while (pendingAuthQueue.size() != 0) {
                                        final int authCode = pendingAuthQueue.poll();
                                        // 特殊权限放回队列，单独申请
                                        if (authCode == 66 || authCode == 71) {
                                            pendingAuthQueue.add(authCode);

                                            if (pendingAuthQueue.size() == 1) {
                                                SceneIdUtils.log(GuideConfig.logTag, "1 spec auth and break");
                                                break;
                                            }

                                            if (pendingAuthQueue.size() == 2) {
                                                boolean has_spec = true;

                                                for (Integer item : pendingAuthQueue) {
                                                    if (item != 66 && item != 71) {
                                                        has_spec = false;
                                                    }
                                                }

                                                if (has_spec) {
                                                    SceneIdUtils.log(GuideConfig.logTag, "2 spec auth and break");
                                                    break;
                                                }

                                                continue;
                                            }

                                            continue;
                                        }
                                        if (GuideConfig.debug) {
                                            SceneIdUtils.log(GuideConfig.logTag, "poll auth " + authCode + " from queue");
                                        }
                                        final String perm = RomBase.permNames.get(authCode);
                                        final String group = RomBase.permGroups.get(authCode);
                                        // Codes with no permission name, and codes already
                                        // granted, are dropped from the queue here.
                                        if (!TextUtils.isEmpty(perm)) {
                                            final boolean granted = AppOpsHelper.isPermGranted(GuideConfig.context, perm);
                                            if (GuideConfig.debug) {
                                                SceneIdUtils.log(GuideConfig.logTag, "auth status " + granted);
                                            }
                                            // 没有权限，需要申请
                                            if (!granted) {
                                                authCodes.add(authCode);
                                                perms.add(perm);
                                                permGroups.add(group);
                                            }
                                        }
                                    }

                                    // Normal codes take priority. When any still need granting,
                                    // they go out in one launch and any queued special codes wait
                                    // for a later message.
                                    if (perms.size() != 0) {
                                        final String[] permsArray = new String[perms.size()];
                                        perms.toArray(permsArray);
                                        final String[] groupsArray = new String[permGroups.size()];
                                        permGroups.toArray(groupsArray);
                                        final Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setClassName(GuideConfig.packageName, GuideConfig.packageName + ".authguide.activity.RequestPermissionActivity");
                                        intent.putExtra("perm_string_array", permsArray);
                                        intent.putExtra("perm_group_array", groupsArray);
                                        // recordedAuthCodes is copied into the Intent and then
                                        // cleared, so each batch carries only the codes recorded
                                        // since the last clear.
                                        final int[] tempRecordedAuthCodes = new int[recordedAuthCodes.size()];
                                        int i = 0;
                                        for (final Integer item2 : recordedAuthCodes) {
                                            tempRecordedAuthCodes[i] = item2;
                                            ++i;
                                        }
                                        intent.putExtra("auth_code_record_array", tempRecordedAuthCodes);
                                        recordedAuthCodes.clear();
                                        if (GuideConfig.debug) {
                                            SceneIdUtils.log(GuideConfig.logTag, "perm_string_array size " + permsArray.length);
                                        }
                                        startRequestPermissionActivity(intent);
                                    } else if (pendingAuthQueue.size() != 0) {
                                        final int authCode = pendingAuthQueue.poll();
                                        if (GuideConfig.debug) {
                                            SceneIdUtils.log(GuideConfig.logTag, "request spec auth " + authCode);
                                        }
                                        if (authCode == 66 && AppOpsHelper.isSystemAlertOn(GuideConfig.context)) {
                                            SceneIdUtils.log(GuideConfig.logTag, "system alert on and return");
                                            // Returning inside the synchronized block releases
                                            // queueLock. The polled code is not re-added, so a
                                            // setting that is already on drops out of the queue.
                                            return;
                                        }
                                        if (authCode == 71 && AppOpsHelper.isWriteSettingOn(GuideConfig.context)) {
                                            SceneIdUtils.log(GuideConfig.logTag, "write setting on and return");
                                            return;
                                        }

                                        final String perm2 = RomBase.permNames.get(authCode);
                                        final Intent intent2 = new Intent();
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent2.setClassName(GuideConfig.packageName, GuideConfig.packageName + ".authguide.activity.RequestPermissionActivity");
                                        intent2.putExtra("auth_code", authCode);
                                        intent2.putExtra("request_code", 0);
                                        intent2.putExtra("perm_string", perm2);
                                        startRequestPermissionActivity(intent2);
                                    }
                                    return;
                                }
                        }
                    } catch (Exception e) {
                        // Exceptions are logged and the handler keeps running for later messages.
                        SceneIdUtils.logError(GuideConfig.logTag, e.getMessage(), e);
                    }

                }
            };
            // Blocks this thread, which processes messages until its looper is quit.
            Looper.loop();
        }
    }

    /**
     * When null is passed, the constructor uses DefaultAuthDataSource in its place.
     */
    public interface AuthDataSource {
        boolean isEnabled();

        byte[] fetchData(String name, List<String> values, long time);
    }

    /**
     * startAuthGuide calls this with type 2 when an override settings page is opened.
     */
    public interface AuthResultListener {
        void onAuthResult(int type, int authCode, String extra);
    }

    /**
     * setAuthStatus2 sends its change notices through sendBroadcast.
     */
    public interface BroadcastDispatcher {
        void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

        void sendBroadcast(Context context, Intent intent);
    }

    /**
     * When null is passed, the constructor substitutes DefaultPrefsProvider.
     */
    public interface PrefsProvider {
        SharedPreferences getSharedPreferences(Context context, String name);
    }
}
