/*
 * Routes broadcasts inside a plugin host to the static and dynamic receivers of installed plugin
 * packages. sendBroadcast packs each request into a BroadcastRecord and posts it as message 1 to a
 * dedicated handler thread, so delivery is asynchronous and runs one broadcast at a time on that
 * thread. handleBroadcast resolves manifest receivers through the package manager and redirects
 * each one to a stub receiver as an explicit broadcast. It also calls dynamic receivers, held in
 * receivers and filled by registerReceiver, through IIntentReceiver proxies built by reflection.
 * The receivers list is shared between caller threads and the handler thread, and every access
 * synchronizes on it.
 */
package lanrovex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.dralerio.droidplugin.client.PendingResultInfo;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.MSDocker;

import app.core.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BroadcastCenter {
    public final Context context;
    public final com.dralerio.droidplugin.pm.PluginManagerService packageManager;
    public final AbstractPluginService activityResolver;
    public final int userId;
    public final HandlerThread broadcastThread;
    public final Handler broadcastHandler;

    public Intent[] systemActions = new Intent[]{
            new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION),
            new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION),
            new Intent(ConnectivityManager.CONNECTIVITY_ACTION),
            new Intent(Intent.ACTION_BATTERY_CHANGED),
            new Intent(Intent.ACTION_BATTERY_LOW),
            new Intent(Intent.ACTION_BATTERY_OKAY),
            new Intent("android.intent.action.ANY_DATA_STATE")
    };

    /**
     * The thread must be started before getLooper, which returns null for a thread that is not
     * alive. getLooper waits until the looper is ready, so the handler is usable as soon as the
     * constructor returns.
     */
    public BroadcastCenter(Context context, com.dralerio.droidplugin.pm.PluginManagerService packageManager, AbstractPluginService activityResolver, int userId) {
        this.context = context;
        this.userId = userId;
        this.packageManager = packageManager;
        this.activityResolver = activityResolver;
        broadcastThread = new HandlerThread("broadcast");
        broadcastThread.start();
        broadcastHandler = new BroadcastHandler(broadcastThread.getLooper());
    }

    /**
     * Carries one broadcast request from sendBroadcast to the handler thread. The static accessors
     * set or read single fields, and each setter returns the value it stored. processName has no
     * setter here, so it stays null in records built by sendBroadcast.
     */
    public static class BroadcastRecord {
        public String processName;
        public int callingPid;
        public Intent intent;
        public String packageName;
        public List<ResolveInfo> resolveInfos;
        public String[] requiredPermissions;
        public IBinder callerBinder;
        public PendingResultInfo resultInfo;

        private BroadcastRecord() {
        }

        public static int setCallingPid(BroadcastRecord record, int callingPid) {
            record.callingPid = callingPid;
            return callingPid;
        }

        public static Intent setIntent(BroadcastRecord record, Intent intent) {
            record.intent = intent;
            return intent;
        }

        public static String setPackageName(BroadcastRecord record, String packageName) {
            record.packageName = packageName;
            return packageName;
        }

        public static List<ResolveInfo> setResolveInfos(BroadcastRecord record, List<ResolveInfo> resolveInfos) {
            record.resolveInfos = resolveInfos;
            return resolveInfos;
        }

        public static String[] setRequiredPermissions(BroadcastRecord record, String[] requiredPermissions) {
            record.requiredPermissions = requiredPermissions;
            return requiredPermissions;
        }

        public static IBinder setCallerBinder(BroadcastRecord record, IBinder callerBinder) {
            record.callerBinder = callerBinder;
            return callerBinder;
        }

        public static PendingResultInfo setResultInfo(BroadcastRecord record, PendingResultInfo resultInfo) {
            record.resultInfo = resultInfo;
            return resultInfo;
        }

        public static String getProcessName(BroadcastRecord record) {
            return record.processName;
        }

        public static int getCallingPid(BroadcastRecord record) {
            return record.callingPid;
        }

        public static Intent getIntent(BroadcastRecord record) {
            return record.intent;
        }

        public static String getPackageName(BroadcastRecord record) {
            return record.packageName;
        }

        public static List getResolveInfos(BroadcastRecord record) {
            return record.resolveInfos;
        }

        public static String[] getPermissions(BroadcastRecord record) {
            return record.requiredPermissions;
        }

        public static IBinder getCallerBinder(BroadcastRecord record) {
            return record.callerBinder;
        }

        public static PendingResultInfo getResultInfo(BroadcastRecord record) {
            return record.resultInfo;
        }
    }

    /**
     * Pairs one broadcast with a single receiver. It is posted as message 3, so
     * deliverPendingBroadcast calls sendToReceiver for just that target.
     */
    public static class PendingBroadcast {
        public BroadcastRecord record;
        public ReceiverRecord target;

        public PendingBroadcast() {
        }

        public static ReceiverRecord getTarget(PendingBroadcast pendingBroadcast) {
            return pendingBroadcast.target;
        }

        public static BroadcastRecord getRecord(PendingBroadcast pendingBroadcast) {
            return pendingBroadcast.record;
        }
    }

    public class BroadcastHandler extends Handler {
        public BroadcastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Message codes: 1 carries a BroadcastRecord for handleBroadcast, 2 calls onIdle with
            // rebuild set, and 3 carries a PendingBroadcast for a single delivery. Any other code
            // is only logged.
            switch (message.what) {
                case 1:
                    onBroadcastMessage(BroadcastCenter.this, message);
                    break;
                case 2:
                    onIdleMessage(BroadcastCenter.this, true);
                    break;
                case 3:
                    onReceiverMessage(BroadcastCenter.this, message);
                    break;
                default:
                    Log.i("BroadcastCenter", " unknown broadcast event");
            }
        }
    }

    /**
     * Describes one receiver target. Static entries built in handleBroadcast carry activityInfo, a
     * null filter and priority -1. Dynamic entries from registerReceiver carry a binder, a filter
     * and a permission, and their priority field holds the registering pid.
     */
    public static class ReceiverRecord {
        public int priority;
        public ActivityInfo activityInfo;
        public String packageName;
        public String processName;
        public IntentFilter filter;
        public String receiverName;
        public IBinder binder;
        public String permission;

        private ReceiverRecord() {
        }

        public static ActivityInfo getActivityInfoOf(ReceiverRecord record) {
            return record.activityInfo;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public String getPackageName() {
            return packageName;
        }

        public IBinder getBinder() {
            return binder;
        }

        /**
         * False when no binder is set or its process has died, so sendToReceiver returns early for
         * such entries.
         */
        public boolean isBinderAlive() {
            return binder != null && binder.isBinderAlive();
        }

        public String getPermission() {
            return permission;
        }

        public int getPriority() {
            return priority;
        }

        public String getProcessName() {
            return processName;
        }

        public IntentFilter getFilter() {
            return filter;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setBinder(IBinder binder) {
            this.binder = binder;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setProcessName(String processName) {
            this.processName = processName;
        }

        public void setFilter(IntentFilter filter) {
            this.filter = filter;
        }

        public void setActivityInfo(ActivityInfo activityInfo) {
            this.activityInfo = activityInfo;
        }

        public ActivityInfo getActivityInfo() {
            return activityInfo;
        }
    }


    /**
     * Static trampolines that BroadcastHandler uses to reach the private handlers of the enclosing
     * instance.
     */
    public static void onBroadcastMessage(BroadcastCenter server, Message message) {
        server.handleBroadcast(message);
    }


    public static void onIdleMessage(BroadcastCenter server, boolean status) {
        server.onIdle(status);
    }

    public static void onReceiverMessage(BroadcastCenter server, Message message) {
        server.deliverPendingBroadcast(message);
    }


    private void handleBroadcast(Message message) {
        // arg1 is 1 when sendBroadcast was called with rebuild, which makes hidden packages be
        // skipped for static delivery.
        boolean rebuild = message.arg1 == 1;
        BroadcastRecord broadcast = (BroadcastRecord) message.obj;
        final String processName = BroadcastRecord.getProcessName(broadcast);
        final int callingPid = BroadcastRecord.getCallingPid(broadcast);
        Intent intent = BroadcastRecord.getIntent(broadcast);
        String packageName = BroadcastRecord.getPackageName(broadcast);
        List<ResolveInfo> resolveInfos = BroadcastRecord.getResolveInfos(broadcast);
        String[] requiredPermissions = BroadcastRecord.getPermissions(broadcast);
        final List<String> unexportedPackageName = new ArrayList<>();

        final IBinder callerBinder = BroadcastRecord.getCallerBinder(broadcast);
        if (intent == null) {
            return;
        }

        try {
            // Replaces any list passed in with a fresh query for this user. If the query throws,
            // the list from the record is kept.
            resolveInfos = packageManager.queryIntentReceivers(callingPid, intent, packageName, 131072, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean bootCompleted = android.content.Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
        boolean initiativeStart = false;
        // For boot completed with the initiative_start extra, static delivery is narrowed to the
        // packages collected here. A package is collected when it is not blocked, not restricted,
        // not hidden for this user, and its application has attached at least once.
        if (bootCompleted) {
            initiativeStart = intent.getBooleanExtra("initiative_start", false);
            if (initiativeStart && resolveInfos != null) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (ExcludedPackages.blockedPackages.contains(resolveInfo.activityInfo.packageName)
                            || ExcludedPackages.restrictedPackages.contains(resolveInfo.activityInfo.packageName)
                            || ExcludedPackages.isHidden(resolveInfo.activityInfo.packageName, userId)) {
                        continue;
                    }
                    if (packageManager.isApplicationAttached(resolveInfo.activityInfo.packageName, userId)) {
                        unexportedPackageName.add(resolveInfo.activityInfo.packageName);
                    }
                }
            }
        }

        // Dynamic receivers are chosen by action and permission only; processName is passed but
        // not used in matching.
        List<ReceiverRecord> targetReceivers = matchReceivers(processName, intent, requiredPermissions);

        // resolveInfos.size is logged as null when there is no static candidate list at all.
        Log.i("BroadcastCenter", StringHelper.builder("handleBroadcast Intent:").append(intent.toString())
                .append(" staticBroadcast resolveInfos.size:")
                .append(resolveInfos != null ? Integer.valueOf(resolveInfos.size()) : null)
                .append(" dynamicItems.size:").append(targetReceivers.size())
                .toString());

        final List<ReceiverRecord> staticBroadcast = new ArrayList<>();
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                // skip packages whose ABI does not match the running host
                if (MSDocker.is64BitApp != com.dralerio.droidplugin.utils.AbiUtils.is64BitApp(context, resolveInfo.activityInfo.packageName)) {
                    continue;
                }
                // Hidden packages are dropped here only for rebuild broadcasts; the
                // initiative_start collection above excludes them in any case.
                if (rebuild && ExcludedPackages.isHidden(resolveInfo.activityInfo.packageName, userId)) {
                    continue;
                }
                if (!packageManager.isPackageInstalled(resolveInfo.activityInfo.packageName, userId)) {
                    continue;
                }
                if (initiativeStart) {
                    // With initiative_start set and no package collected, the loop stops at the
                    // first receiver that passes the earlier checks, so no static receiver gets
                    // the broadcast. Otherwise only receivers from collected packages pass.
                    // Example: resolved packages p1 and p2, with only p1 attached, yield a static
                    // entry for p1 alone.
                    if (unexportedPackageName.size() == 0) {
                        break;
                    }
                    if (!unexportedPackageName.contains(resolveInfo.activityInfo.packageName)) {
                        continue;
                    }
                }
                ReceiverRecord receiver = new ReceiverRecord();
                receiver.setActivityInfo(resolveInfo.activityInfo);
                receiver.setPackageName(resolveInfo.activityInfo.packageName);
                receiver.setReceiverName(resolveInfo.activityInfo.name);
                // Static entries get no filter and priority -1. They are never added to receivers,
                // so matchReceivers never sees them.
                receiver.setFilter(null);
                receiver.setPriority(-1);
                receiver.setProcessName(resolveInfo.activityInfo.processName);
                staticBroadcast.add(receiver);
            }
        }
        try {
            for (int i = 0; i < staticBroadcast.size(); i++) {
                ReceiverRecord targetReceiver = staticBroadcast.get(i);
                com.dralerio.droidplugin.pm.ComponentKey pluginProcess = new com.dralerio.droidplugin.pm.ComponentKey();
                pluginProcess.packageName = targetReceiver.getPackageName();
                pluginProcess.processName = targetReceiver.getProcessName();
                // Chooses the stub receiver that stands in for the target's package and process
                // for this user. The broadcast is addressed to the stub's class, and the real
                // target travels in the extras.
                ActivityInfo matchStubInfo = activityResolver.getActivityInfo(pluginProcess, userId);
                Intent matchedIntent = new Intent();
                matchedIntent.setClassName(matchStubInfo.packageName, matchStubInfo.name);
                // The extras carry the original intent, the target ActivityInfo, the target
                // package, process and receiver names, the stub's process, the user id and a vuid
                // looked up for the target package.
                matchedIntent.putExtra("target_vuid", packageManager.getPackageVuid(ReceiverRecord.getActivityInfoOf(targetReceiver).packageName, -1, userId));
                matchedIntent.putExtra("com.dralerio.droidplugin.OldIntent", intent);
                matchedIntent.putExtra("target_info", targetReceiver.getActivityInfo());
                matchedIntent.putExtra("com.dralerio.droidplugin.target.receiver.packagename", targetReceiver.getPackageName());
                matchedIntent.putExtra("com.dralerio.droidplugin.target.receiver.processname", pluginProcess.processName);
                matchedIntent.putExtra("com.dralerio.droidplugin.peceiver", targetReceiver.getReceiverName());
                matchedIntent.putExtra("com.dralerio.droidplugin.stub.receiver.processname", matchStubInfo.processName);
                matchedIntent.putExtra("USER_ID", userId);
                // Result data from the sender, if sendBroadcast found any in its bundle, is
                // forwarded under the same key it was read from.
                if (BroadcastRecord.getResultInfo(broadcast) != null) {
                    matchedIntent.putExtra("com.dralerio.droidplugin.broadcast.param", BroadcastRecord.getResultInfo(broadcast));
                }
                Log.i("BroadcastCenter", "handleBroadcast static targetReceiver.name:" + targetReceiver.getReceiverName());
                context.sendBroadcast(matchedIntent);
            }

            // Dynamic receivers are called only after all static broadcasts were sent, and the
            // calling binder comes last. A RemoteException thrown in this block skips every
            // delivery that follows it.
            for (int i = 0; i < targetReceivers.size(); i++) {
                ReceiverRecord targetReceiver = targetReceivers.get(i);
                sendToReceiver(targetReceiver, broadcast);
            }
            // The caller's own binder, when given, also receives the broadcast, through the same
            // performReceive path as dynamic receivers.
            if (callerBinder != null) {
                sendToBinderReceiver(callerBinder, broadcast);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Log.i("BroadcastCenter", " process next broadcast completed");
    }


    private void onIdle(boolean rebuild) {
    }

    private void deliverPendingBroadcast(Message message) {
        PendingBroadcast pendingBroadcast = (PendingBroadcast) message.obj;
        sendToReceiver(PendingBroadcast.getTarget(pendingBroadcast), PendingBroadcast.getRecord(pendingBroadcast));
    }

    /**
     * Invokes IIntentReceiver.performReceive on a proxy wrapped around the binder. The proxy class
     * and method are looked up by name and by the seven-parameter signature Intent, int, String,
     * Bundle, boolean, boolean, int. Every failure, including one raised inside the receiver, is
     * printed and swallowed.
     */
    private void sendToBinderReceiver(IBinder binder, BroadcastRecord record) {
        if (binder != null && binder.isBinderAlive()) {
            Intent intent = BroadcastRecord.getIntent(record);
            try {
                Class<?> proxyIntentReceiverKlass = Class.forName("android.content.IIntentReceiver$Stub$Proxy");
                Class<?> intentReceiverKlass = Class.forName("android.content.IIntentReceiver$Stub");

                Method method = proxyIntentReceiverKlass.getDeclaredMethod("performReceive"
                        , Intent.class, int.class, String.class, Bundle.class, boolean.class, boolean.class, int.class);
                Method asInterface = intentReceiverKlass.getDeclaredMethod("asInterface", IBinder.class);
                Object proxy = asInterface.invoke(null, binder);
                if (BroadcastRecord.getResultInfo(record) != null) {
                    // Code, data, extras, the ordered and sticky hints and the sending user all
                    // come from the sender's PendingResultInfo.
                    method.invoke(proxy, intent, BroadcastRecord.getResultInfo(record).mResultCode,
                            BroadcastRecord.getResultInfo(record).mResultData, BroadcastRecord.getResultInfo(record).mResultExtras
                            , BroadcastRecord.getResultInfo(record).mOrderedHint, BroadcastRecord.getResultInfo(record).mInitialStickyHint, BroadcastRecord.getResultInfo(record).mSendingUser);

                } else {
                    // Without result info the call gets result code 0, no data or extras, not
                    // ordered, not sticky, and sending user 0.
                    method.invoke(proxy, intent, 0, null,
                            null, false, false, 0);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the same reflective performReceive call as sendToBinderReceiver, against the
     * receiver's stored binder. A receiver whose binder is missing or dead is skipped silently.
     * Any failure is printed and swallowed, so the loop in handleBroadcast goes on with the next
     * receiver.
     */
    private void sendToReceiver(ReceiverRecord target, BroadcastRecord record) {
        if (!target.isBinderAlive()) {
            return;
        }
        Intent intent = BroadcastRecord.getIntent(record);
        try {
            Class<?> proxyIntentReceiverKlass = Class.forName("android.content.IIntentReceiver$Stub$Proxy");
            Class<?> intentReceiverKlass = Class.forName("android.content.IIntentReceiver$Stub");

            Method method = proxyIntentReceiverKlass.getDeclaredMethod("performReceive"
                    , Intent.class, int.class, String.class, Bundle.class, boolean.class, boolean.class, int.class);
            Method asInterface = intentReceiverKlass.getDeclaredMethod("asInterface", IBinder.class);
            Object proxy = asInterface.invoke(null, target.getBinder());
            Log.i("BroadcastCenter", "handleBroadcast dynamic targetReceiver.name:" + target.getReceiverName());
            if (BroadcastRecord.getResultInfo(record) != null) {
                method.invoke(proxy, intent, BroadcastRecord.getResultInfo(record).mResultCode,
                        BroadcastRecord.getResultInfo(record).mResultData, BroadcastRecord.getResultInfo(record).mResultExtras
                        , BroadcastRecord.getResultInfo(record).mOrderedHint, BroadcastRecord.getResultInfo(record).mInitialStickyHint, BroadcastRecord.getResultInfo(record).mSendingUser);
            } else {
                method.invoke(proxy, intent, 0, null,
                        null, false, false, 0);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a dynamic receiver unless an entry with the same name, compared ignoring case, passes
     * the hash check below and has the same filter actions. Either way it returns the result of registering a null receiver with
     * the filter. On Android that is the current sticky intent matching the filter, or null.
     */
    public Intent registerReceiver(int pid, String packageName, String processName, IntentFilter filter, IBinder binder, String receiverName, String permission) {
        Log.i("BroadcastCenter", "addRegisterReceiver, pid=%d packageName=%s targetProcessName=%s receiverName=%s", pid, packageName, processName, receiverName);
        synchronized (receivers) {
            for (ReceiverRecord receiverRecord : receivers) {
                if (receiverRecord.getReceiverName().equalsIgnoreCase(receiverName)) {
                    // Binders are compared by hash code here, while unregisterReceiver compares
                    // them by reference.
                    if (binder.hashCode() == receiverRecord.getBinder().hashCode()
                            && sameActions(receiverRecord.getFilter(), filter)) {
                        return context.registerReceiver(null, filter);
                    }
                }
            }
            ReceiverRecord record = new ReceiverRecord();
            // The pid goes into the priority field; removeReceiversForUser later matches entries
            // on this value.
            record.setPriority(pid);
            record.setPackageName(packageName);
            record.setProcessName(processName);
            record.setFilter(filter);
            record.setReceiverName(receiverName);
            record.setBinder(binder);
            record.setPermission(permission);
            receivers.add(record);
            return context.registerReceiver(null, filter);
        }
    }

    /**
     * Two null filters count as equal, and a single null as different. Otherwise the action counts
     * must match and each action of a must be in b, so order does not matter: {A, B} matches {B,
     * A}, but {A} does not match {A, B}.
     */
    private static boolean sameActions(IntentFilter a, IntentFilter b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.countActions() != b.countActions()) {
            return false;
        }
        for (int i = 0; i < a.countActions(); i++) {
            if (!b.hasAction(a.getAction(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes every dynamic receiver registered with this pid, read back from the priority field.
     */
    public void removeReceiversForUser(int pid) {
        synchronized (receivers) {
            // Walking from the end keeps the indexes of unvisited entries valid after each
            // removal.
            for (int i = receivers.size() - 1; i >= 0; i--) {
                ReceiverRecord receiverRecord = receivers.get(i);
                if (receiverRecord.getPriority() == pid) {
                    receivers.remove(i);
                }
            }
        }
    }

    /**
     * Removes every matching entry, one for each filter the receiver was registered with. Name
     * and package are compared ignoring case, and the binder must be the same instance.
     */
    public void unregisterReceiver(String packageName, String receiverName, IBinder binder) {
        synchronized (receivers) {
            for (int i = receivers.size() - 1; i >= 0; i--) {
                ReceiverRecord receiverRecord = receivers.get(i);
                if (receiverRecord.getReceiverName().equalsIgnoreCase(receiverName) &&
                        receiverRecord.getPackageName().equalsIgnoreCase(packageName) &&
                        receiverRecord.getBinder() == binder) {
                    receivers.remove(i);
                }
            }
        }
    }

    /**
     * Holds dynamic receivers only. Lock on this list for every read or change, because the
     * handler thread reads it while callers register and unregister.
     */
    public final List<ReceiverRecord> receivers = new LinkedList<>();

    /**
     * A receiver matches when its filter accepts the intent's action; categories and data are not
     * tested. If the sender requires permissions, a receiver with no permission still matches, and
     * one with a permission matches only if it equals one of the required ones, ignoring case.
     * Example: required {P1, P2} admits receivers with null, P1 or p2, but not P3.
     */
    private List<ReceiverRecord> matchReceivers(String processName, Intent intent, String[] requiredPermissions) {
        List<ReceiverRecord> targetReceivers = new ArrayList<>();
        synchronized (receivers) {
            for (ReceiverRecord receiverRecord : receivers) {
                if (receiverRecord.getFilter().matchAction(intent.getAction())) {
                    if (requiredPermissions != null && requiredPermissions.length > 0) {
                        if (receiverRecord.getPermission() == null) {
                            targetReceivers.add(receiverRecord);
                        } else {
                            for (String permission : requiredPermissions) {
                                if (receiverRecord.getPermission().equalsIgnoreCase(permission)) {
                                    targetReceivers.add(receiverRecord);
                                    break;
                                }
                            }
                        }
                    } else {
                        targetReceivers.add(receiverRecord);
                    }
                }
            }
            // Returned as a new list, so delivery can walk it without holding the lock.
            return targetReceivers;
        }
    }

    public boolean stopped = false;

    /**
     * Always returns 0. The work happens later on the broadcast thread, so the return value says
     * nothing about delivery.
     */
    public int sendBroadcast(int pid, Intent intent, IBinder callerBinder, String packageName, List<ResolveInfo> resolveInfos, Bundle bundle, String[] requiredPermissions, boolean rebuild) {
        // Message.obtain reuses a pooled message; what 1 routes it to handleBroadcast.
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = rebuild ? 1 : 0;

        BroadcastRecord broadcast = new BroadcastRecord();
        BroadcastRecord.setCallingPid(broadcast, pid);
        BroadcastRecord.setIntent(broadcast, intent);
        BroadcastRecord.setPackageName(broadcast, packageName);
        BroadcastRecord.setResolveInfos(broadcast, resolveInfos);
        BroadcastRecord.setRequiredPermissions(broadcast, requiredPermissions);
        BroadcastRecord.setCallerBinder(broadcast, callerBinder);
        if (bundle != null) {
            // The bundle's class loader is set to the context's loader before reading, so the
            // PendingResultInfo parcelable can be unmarshalled. Without a bundle, resultInfo stays
            // null and receivers get default result values.
            bundle.setClassLoader(context.getClassLoader());
            PendingResultInfo resultInfo = (PendingResultInfo) bundle.getParcelable("com.dralerio.droidplugin.broadcast.param");
            BroadcastRecord.setResultInfo(broadcast, resultInfo);
        }
        message.obj = broadcast;
        broadcastHandler.sendMessage(message);
        return 0;
    }

}
