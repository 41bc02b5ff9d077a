/*
 * Intercepts calls a hosted plugin app makes on the notification service binder and rewrites their
 * arguments so the system sees the host package instead of the plugin's. registerHooks maps binder
 * method names to hook objects. Each hook's beforeInvoke edits the argument array in place, and
 * some afterInvoke overrides undo those edits in the returned value. Notification ids and tags are
 * remapped through StaticReceiverManager records, and badge counts flow through BadgeHandler.
 * Channel and group ids and names get the plugin package and app label as prefixes on the way in
 * and lose them on the way out; afterInvoke reads what beforeInvoke stored as the HookResult
 * extra, and installType is cached across all hooks.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.NotificationHelper;
import com.dralerio.droidplugin.client.StaticReceiverManager;
import com.dralerio.droidplugin.core.PluginCore;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.ArgIndexHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.CompatFlags;
import com.dralerio.helper.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrovex.BadgeHandler;
import lanrovex.BadgeParser.BadgeInfo;
import lanrovex.ClientRecord;
import lanrovex.ListReflect;
import lanrovex.NotificationChannelGroupHolder;
import lanrovex.NotificationChannelHolder;

public final class NotificationHook extends BinderHook {
    public static final String TAG6 = NotificationHook.class.getSimpleName();

    /**
     * Maps each public static final int field of the platform's internal layout class to its field
     * name; loadLayoutNames fills it each time registerHooks runs, and repeated puts for the same
     * id replace the earlier entry instead of adding one.
     */
    public static final Map<Integer, String> LAYOUT_NAMES = new HashMap<Integer, String>(0);
    /**
     * Cached install type: 0 means not resolved yet, 1 and 2 come from isHookInstall. Any other
     * value reported by the package manager leaves it at 0, so the lookup is repeated on the next
     * call.
     */
    public int installType = 0;

    public NotificationHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    public static String getTag() {
        return TAG6;
    }

    /**
     * 是否启用此 Hook
     *
     * @return 是否启用
     */
    @Override
    public boolean isEnabled() {
        // Always enabled; the install-type check is done per call inside the hooks that need it,
        // not here.
        return true;
    }


    /**
     * Resolves installType lazily for the current package and default user, then answers whether
     * it is 1. For example, a reported type 2 for an ordinary package caches 2 and returns false
     * with no further queries, while a reported 0 returns false and asks again next time.
     */
    private boolean isHookInstall() {
        if (installType == 0) {
            int t = PluginPackageManager.getInstance().getInstallType(PluginCore.getCurrentPackageName(), DockerClient.getDefaultUserId());
            Log.d(TAG6, "installType:" + t);
            if (t == 1) {
                installType = 1;
            }
            if (t == 2) {
                // WeChat is always handled as an inner install
                if (TextUtils.equals("com.tencent.mm", PluginCore.getCurrentPackageName())) {
                    installType = 1;
                } else {
                    installType = 2;
                }
            }
        }
        return installType == 1;
    }


    /**
     * 加载并初始化需要 Hook 的方法列表
     */
    @Override
    public void registerHooks() {
        // Filled before the hooks are registered so the layout map is populated whenever this hook
        // set is active.
        loadLayoutNames();
        // Keys are binder method names; several names share a hook class, such as the two
        // enqueue-with-tag variants and the toast variants below.
        hooks.put("enqueueNotification", new EnqueueNotificationHook(context));
        hooks.put("cancelNotification", new CancelNotificationHook(context));
        hooks.put("cancelAllNotifications", new CancelAllNotificationsHook(context));
        hooks.put("enqueueToast", new EnqueueToastHook(context));
        hooks.put("cancelToast", new CancelToastHook(context));
        hooks.put("cancel", new CancelHook(context));
        hooks.put("enqueueNotificationWithTag", new EnqueueNotificationWithTagHook(context));
        hooks.put("enqueueNotificationWithTagPriority", new EnqueueNotificationWithTagHook(context));
        hooks.put("cancelNotificationWithTag", new CancelNotificationWithTagHook(context));
        hooks.put("setNotificationsEnabledForPackage", new SetNotificationsEnabledForPackageHook(context));
        hooks.put("areNotificationsEnabledForPackage", new AreNotificationsEnabledForPackageHook(context));
        hooks.put("removeEdgeNotification", new RemoveEdgeNotificationHook(context));
        hooks.put("areNotificationsEnabled", new AreNotificationsEnabledHook(context));
        hooks.put("getPackageImportance", new PackageImportanceHook(context));
        hooks.put("getAppActiveNotifications", new GetAppActiveNotificationsHook(context));
        // Channel and channel-group methods exist from API 26, so their hooks are only registered
        // there; the single-group getter is added from API 28.
        if (Build.VERSION.SDK_INT >= 26) {
            hooks.put("getNotificationChannels", new GetNotificationChannelsHook(context));
            hooks.put("deleteNotificationChannel", new DeleteNotificationChannelHook(context));
            hooks.put("createNotificationChannelGroups", new CreateNotificationChannelGroupsHook(context));
            hooks.put("createNotificationChannels", new CreateNotificationChannelsHook(context));
            hooks.put("createNotificationChannelsForPackage", new CreateNotificationChannelsForPackageHook(context));
            hooks.put("getNotificationChannelGroupsForPackage", new GetNotificationChannelGroupsForPackageHook(context));
            hooks.put("getNotificationChannelGroupForPackage", new GetNotificationChannelGroupForPackageHook(context));
            hooks.put("updateNotificationChannelForPackage", new UpdateNotificationChannelForPackageHook(context));
            hooks.put("getNotificationChannel", new GetNotificationChannelHook(context));
            hooks.put("getNotificationChannelForPackage", new GetNotificationChannelForPackageHook(context));
            hooks.put("getNotificationChannelsForPackage", new GetNotificationChannelsForPackageHook(context));
            hooks.put("getNumNotificationChannelsForPackage", new GetNumNotificationChannelsForPackageHook(context));
            hooks.put("getDeletedChannelCount", new GetDeletedChannelCountHook(context));
            hooks.put("deleteNotificationChannelGroup", new DeleteNotificationChannelGroupHook(context));
            hooks.put("getNotificationChannelGroups", new GetNotificationChannelGroupsHook(context));
            hooks.put("onlyHasDefaultChannel", new OnlyHasDefaultChannelHook(context));
        }
        if (Build.VERSION.SDK_INT >= 28) {
            hooks.put("getNotificationChannelGroup", new GetNotificationChannelGroupHook(context));
        }
        // Extra toast entry points reuse the delegate-only toast hook, which behaves like a plain
        // ArgIndexHook at index 0.
        hooks.put("enqueueToastForDex", new EnqueueToastHook(context));
        hooks.put("enqueueToastLog", new EnqueueToastHook(context));
        // These two names use the base ArgIndexHook directly with index 0, which is the same
        // behaviour the empty subclasses in this class get.
        hooks.put("enqueueToastWithType", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("enqueueToastEx", new MethodHook.ArgIndexHook(context, 0));
    }


    /**
     * Handles the untagged enqueue form whose first three arguments are the package, the
     * notification id and the Notification.
     */
    public class EnqueueNotificationHook extends ArgIndexHook {

        public EnqueueNotificationHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) {
            // Only this exact argument shape is rewritten; any other shape falls through to the
            // final false with the arguments untouched.
            if (args != null && args[0] instanceof String && args[1] instanceof Integer && args[2] instanceof Notification) {
                String pkg = (String) args[0];
                int id = (Integer) args[1];
                Notification notification = (Notification) args[2];
                // The package argument becomes the host package at once, while the local pkg keeps
                // the plugin's name for badge parsing and adaptNotification.
                args[0] = context.getPackageName();

                BadgeHandler badgeHandler = BadgeHandler.getInstance();
                // Badge data is parsed from the plugin's own notification before it is adapted, so
                // the count reflects what the plugin posted.
                BadgeInfo badgeInfo = badgeHandler.parseNotification(notification, pkg, DockerClient.getDefaultUserId());

                // When the package manager claims this notification, the hook returns true right
                // away; at that point only the package argument has been replaced.
                if (PluginPackageManager.getInstance().interceptNotification(DockerClient.getProcessName(), id, null, notification, DockerClient.getDefaultUserId())) {
                    return true;
                }
                // A notification state of 1 for this process also ends the hook with true before
                // any id remapping.
                if (PluginPackageManager.getInstance().getNotificationState(DockerClient.getProcessName(), DockerClient.getDefaultUserId()) == 1) {
                    return true;
                }
                // Without badge data the count defaults to 1 for the record lookup.
                int count = 1;
                if (badgeInfo != null) {
                    count = badgeInfo.count;
                }
                // The plugin's id is resolved to a record for this process with a null tag, since
                // this call form carries no tag.
                ClientRecord clientRecord = StaticReceiverManager.getInstance().resolveComponent(DockerClient.getProcessName(), id, null, notification.flags, count);

                // Runs even when no record was found, so BadgeHandler receives a null record in
                // that case.
                badgeHandler.handleNotification(clientRecord, badgeInfo);

                // With a record, the system sees the record's id; otherwise the plugin's own id is
                // passed through unchanged.
                if (clientRecord != null) {
                    args[1] = clientRecord.id;
                }

                // The notification is replaced by the adapted one built against the plugin package
                // name kept above.
                args[2] = NotificationHelper.adaptNotification(context, pkg, notification, false);
            }
            // Returned after rewriting and also when the argument shape did not match.
            return false;
        }
    }

    /**
     * Rewrites an untagged cancel: the package becomes the host's and the plugin's id is mapped to
     * the id it was posted under.
     */
    public class CancelNotificationHook extends ArgIndexHook {

        public CancelNotificationHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // Requires at least a String package and an Integer id; other shapes go to the base
            // hook unchanged.
            if (args != null && args.length > 1 && args[0] instanceof String && args[1] instanceof Integer) {
                int id = (Integer) args[1];
                String pkg = (String) args[0];
                args[0] = context.getPackageName();
                // Looks up the record with a null tag, matching how untagged enqueues were
                // recorded.
                ClientRecord clientRecord = StaticReceiverManager.getInstance().resolveComponentForUser(DockerClient.getProcessName(), id, null);
                // Without a record the original id goes out under the host package, and no badge
                // update happens.
                if (clientRecord != null) {
                    args[1] = clientRecord.id;
                    // Badge removal uses the plugin's package and the record's badge key, not the
                    // remapped id.
                    BadgeHandler.getInstance().handleCancelNotification(pkg, clientRecord.badgeKey, DockerClient.getDefaultUserId());
                }
            }


            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }


    /**
     * Cancels everything for the plugin through the plugin framework instead of forwarding a
     * host-wide cancel.
     */
    public class CancelAllNotificationsHook extends ArgIndexHook {

        public CancelAllNotificationsHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // Outside the inner install type the hook returns true without touching any argument.
            if (!isHookInstall()) {
                return true;
            }
            if (args != null && args.length > 0 && args[0] instanceof String) {
                // Clears the recorded id mappings for this process before asking the package
                // manager to cancel the plugin's notifications.
                StaticReceiverManager.getInstance().clearPackageData(DockerClient.getProcessName());
                String pkg = (String) args[0];
                PluginPackageManager.getInstance().cancelAllNotifications(pkg, DockerClient.getDefaultUserId());
            } else {
                // Only calls whose first argument is not a String reach the base hook.
                return super.beforeInvoke(receiver, method, args, hookResult);
            }
            // The String-package path ends here with true and never calls the base hook.
            return true;
        }
    }


    /**
     * Adds nothing to ArgIndexHook at index 0; the same holds for the cancel-toast, cancel and
     * remove-edge hooks below.
     */
    public class EnqueueToastHook extends ArgIndexHook {

        public EnqueueToastHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {


            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    public class CancelToastHook extends ArgIndexHook {

        public CancelToastHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {


            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }


    public class CancelHook extends ArgIndexHook {

        public CancelHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {


            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }


    /**
     * Handles both tagged enqueue variants; the Notification is located by type and the tag and id
     * are taken from the two slots just before it.
     */
    public class EnqueueNotificationWithTagHook extends ArgIndexHook {

        public EnqueueNotificationWithTagHook(Context hostContext) {
            super(hostContext, 0);
        }

        /**
         * Scans from start for the first argument that is an instance of clz and returns its
         * index, or -1 for a null array or no match. For example, with an int[] at positions 5 and
         * 7 and start 0 it returns 5.
         */
        private int findArgIndex(Object[] args, Class clz, int start) {
            if (args == null) {
                return -1;
            }
            for (int i = start; i < args.length; i++) {
                if (clz.isInstance(args[i])) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) {
            // Outside the inner install type the hook returns true and leaves the call as it is.
            if (!isHookInstall()) {
                return true;
            }
            try {
                int id, tagIdx, notificationIdx, userIdArgIdx;
                // The Notification must sit after index 0; if none is found nothing is rewritten
                // and the hook returns false.
                notificationIdx = indexOfArg(args, Notification.class, 0);
                if (notificationIdx > 0) {
                    // The second argument is set to the host package, in addition to the first
                    // argument replaced below.
                    args[1] = context.getPackageName();
                    // The user id sits at index 5 from API 26 and at index 6 below it.
                    if (Build.VERSION.SDK_INT >= 26) {
                        userIdArgIdx = 5;
                    } else {
                        userIdArgIdx = 6;
                    }
                    // The values -1 and -2 are the platform's all-users and current-user ids. They
                    // are forced to user 0 only when the host's package info has no compat flags.
                    // A non-Integer value here throws, and the catch below swallows it with the
                    // earlier edits kept.
                    if (args[userIdArgIdx] != null && ((Integer) args[userIdArgIdx] == -2 || (Integer) args[userIdArgIdx] == -1)) {
                        PackageInfo myPkgInfo;
                        try {
                            // A missing package info leaves the user id as it was.
                            myPkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            myPkgInfo = null;
                        }
                        if (myPkgInfo != null && !CompatFlags.hasCompatFlags(myPkgInfo)) {
                            args[userIdArgIdx] = 0;
                        }
                    }

                    // The plugin's package is taken before args[0] is overwritten, since badge
                    // parsing needs it.
                    Object pkg = args[0];
                    args[0] = context.getPackageName();
                    BadgeHandler badgeHandler = BadgeHandler.getInstance();
                    BadgeInfo badgeInfo = badgeHandler.parseNotification((Notification) args[notificationIdx], (String) pkg, DockerClient.getDefaultUserId());

                    // These hold argument positions, not values: with the Notification at index 4
                    // the id is read from index 3 and the tag from index 2.
                    id = notificationIdx - 1;
                    tagIdx = notificationIdx - 2;
                    // Interception is checked with the plugin's own id and tag, before any
                    // remapping.
                    if (PluginPackageManager.getInstance().interceptNotification(DockerClient.getProcessName(), (Integer) args[id], (String) args[tagIdx], (Notification) args[notificationIdx], DockerClient.getDefaultUserId())) {
                        return true;
                    }
                    if (PluginPackageManager.getInstance().getNotificationState(DockerClient.getProcessName(), DockerClient.getDefaultUserId()) == 1) {
                        return true;
                    } else {
                        // Tag and id are captured before the slots are rewritten so the lookup and
                        // the IdPair use the plugin's values.
                        String tag = (String) args[tagIdx];
                        int idTemp = (Integer) args[id];
                        String pkg1 = DockerClient.getProcessName();
                        // Unlike the untagged hook, the notification is adapted against the
                        // process name rather than the package argument.
                        args[notificationIdx] = NotificationHelper.adaptNotification(context, pkg1, (Notification) args[notificationIdx], false);
                        int count = 1;
                        if (badgeInfo != null) {
                            count = badgeInfo.count;
                        }
                        // The flags come from the already adapted notification, since that slot
                        // was replaced just above.
                        ClientRecord clientRecord = StaticReceiverManager.getInstance().resolveComponent(pkg1, idTemp, tag, ((Notification) args[notificationIdx]).flags, count);
                        badgeHandler.handleNotification(clientRecord, badgeInfo);
                        // newId is the id the system will actually receive: the record's id, or
                        // the plugin's id when no record exists.
                        int newId;
                        if (clientRecord != null) {
                            args[tagIdx] = clientRecord.tag;
                            args[id] = clientRecord.id;
                            newId = clientRecord.id;
                        } else {
                            newId = idTemp;
                        }
                        // Kept on the HookResult so afterInvoke can turn the system's id back into
                        // the plugin's; the early returns above leave this extra unset.
                        hookResult.setExtra(new IdPair(newId, idTemp));
                    }
                }
            } catch (Exception e) {
                // Any failure (a bad cast or an out-of-range index) is only printed; the call goes
                // on with whatever arguments were already rewritten.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult, HookResult hookResult)
                throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException,
                IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // Only below API 26. The first int[] argument after index 0 is treated as the id
            // output. If its first element equals the id sent to the system, it is set back to the
            // plugin's id, e.g. [1003] becomes [7] when 7 was resolved to 1003.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (args != null) {
                    // An int[] at index 0 is not treated as the id output, because only positive
                    // indexes pass the next check.
                    int ids = findArgIndex(args, int[].class, 0);
                    if (ids > 0) {
                        int[] nids = (int[]) args[ids];
                        // When beforeInvoke returned early the extra is null and the array stays
                        // as the system wrote it.
                        final IdPair idPair = (IdPair) hookResult.getExtra();
                        if (nids != null && idPair != null && nids.length > 0 && nids[0] == idPair.newId) {
                            nids[0] = idPair.originalId;
                        }
                    }
                }
            }
            // The base afterInvoke runs on every path, after any id restore.
            super.afterInvoke(receiver, method, args, invokeResult, hookResult);
        }

        /**
         * Pairs the id sent to the system with the plugin's own id for one enqueue call; only
         * beforeInvoke creates it.
         */
        public final class IdPair {
            public final int newId;
            public final int originalId;

            private IdPair(int newId, int originalId) {
                super();
                this.newId = newId;
                this.originalId = originalId;
            }
        }
    }


    public class RemoveEdgeNotificationHook extends ArgIndexHook {

        public RemoveEdgeNotificationHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {

            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }


    /**
     * Prefixes each group in the list argument before the system stores it, so groups from
     * different plugins do not collide under the host package.
     */
    public class CreateNotificationChannelGroupsHook extends MethodHook {

        public CreateNotificationChannelGroupsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            try {
                // args[1] is the parceled list wrapper; ListReflect.getList unpacks the List
                // inside it.
                if (args != null && args.length > 1 && args[1] != null) {
                    String pkg = (String) args[0];
                    List a = (List) ListReflect.getList.invoke(args[1]);
                    if (a != null && !TextUtils.isEmpty(pkg)) {
                        // If no label can be found, addPrefixToGroup returns early and the groups
                        // are passed on unchanged.
                        String pkgName = queryAppLabel(pkg);
                        for (int i = 0; i < a.size(); i++) {
                            Object b = a.get(i);
                            if (b != null) {
                                String id = (String) NotificationChannelGroupHolder.mId.get(b);
                                // A group id the framework does not know as a plugin group gets
                                // both prefixes: with package a.b and label Foo, id news and name
                                // News become a.b_news and Foo_News. A known id only gets the
                                // label on its name.
                                if (!isPluginPackageChecked(id, true)) {
                                    addPrefixToGroup(b, pkg, pkgName, false);
                                } else {
                                    addPrefixToGroup(b, pkg, pkgName, true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors while prefixing are logged only; the package swap below still runs
                // because it sits outside the try.
                Log.e(getTag(), "", e);
            }
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                // The package argument becomes the host's only for packages the framework manages
                // as plugins; other packages pass through.
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Prefixes each channel in the list argument so plugin channels get unique ids under the host
     * package.
     */
    public class CreateNotificationChannelsHook extends MethodHook {

        public CreateNotificationChannelsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            try {
                if (args != null && args.length > 1) {
                    // A non-String first argument throws here and is logged by the catch, which
                    // skips all prefixing.
                    String pkg = (String) args[0];

                    List a = (List) ListReflect.getList.invoke(args[1]);
                    if (a != null && !TextUtils.isEmpty(pkg)) {
                        String pkgName = queryAppLabel(pkg);
                        for (int i = 0; i < a.size(); i++) {
                            Object b = a.get(i);
                            if (b != null) {
                                String id = (String) NotificationChannelHolder.getId.invoke(b);
                                // b1 asks whether the channel id is already a known plugin channel
                                // id, and b2 asks the same of its group id.
                                boolean b1 = isPluginPackage(id);

                                String group = (String) NotificationChannelHolder.getGroup.invoke(b);
                                boolean b2 = isPluginPackageChecked(group, false);
                                // If either is known, the name-only prefix is added only when the
                                // group is unknown both as is and as pkg_group; a known group
                                // leaves the channel untouched.
                                if (b1 || b2) {
                                    boolean b3 = isPluginPackageChecked((pkg + "_" + group), false);
                                    if (!b2 && !b3) {
                                        addPrefixToChannel(b, pkg, pkgName, true);
                                    }
                                } else {
                                    // Neither known gives the full prefix. With package a.b and
                                    // label Foo, channel chat named Chat with no group becomes
                                    // a.b_chat named Foo_Chat; with group g it becomes a.b_chat in
                                    // group a.b_g and keeps the name Chat.
                                    addPrefixToChannel(b, pkg, pkgName, false);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(getTag(), "", e);
            }
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                // As in the other channel hooks, only a plugin-managed package is swapped for the
                // host's.
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }


    }

    /**
     * Lists the host's channels on the plugin's behalf and filters the result down to this
     * plugin's channels with their prefixes removed.
     */
    public class GetNotificationChannelsHook extends MethodHook {

        public GetNotificationChannelsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                // The original package is kept for afterInvoke, which needs it to tell this
                // plugin's channels from others.
                hookResult.setExtra(pkg);
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
                // From API 29 the second argument is also set to the host package whenever the
                // first argument is a String.
                if (Build.VERSION.SDK_INT >= 29) {
                    args[1] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult,
                                HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // A null result is passed on untouched.
            if (invokeResult != null) {
                try {
                    String pkg = (String) hookResult.getExtra();
                    List a = (List) ListReflect.getList.invoke(invokeResult);
                    if (a != null && !TextUtils.isEmpty(pkg)) {
                        // The label is looked up for the process name, matching the name used to
                        // strip prefixes below.
                        String pkgName = queryAppLabel(DockerClient.getProcessName());
                        // Walks backwards so that removing an element does not shift the indexes
                        // still to be visited.
                        for (int i = a.size() - 1; i >= 0; i--) {
                            Object b = a.get(i);
                            if (b != null) {
                                String id = (String) NotificationChannelHolder.getId.invoke(b);
                                if (!TextUtils.isEmpty(id)) {
                                    // An id not starting with pkg_ is cut at its first underscore.
                                    // If that prefix is a plugin package or the host package the
                                    // channel is dropped, so c.d_x is removed when c.d is a
                                    // plugin, while misc, which has no underscore, is kept.
                                    if (!id.startsWith(pkg + "_")) {
                                        String idTemp = extractPackagePrefix(id);
                                        if (!TextUtils.isEmpty(idTemp) && (PluginPackageManager.getInstance().isPluginPackage(idTemp, DockerClient.getDefaultUserId()) || context.getPackageName().equals(idTemp))) {
                                            a.remove(i);
                                            continue;
                                        }
                                    }
                                    // Prefixes are removed using the process name, so an id such
                                    // as a.b_chat comes back as chat only when the process name is
                                    // a.b.
                                    removePrefixFromChannel(b, DockerClient.getProcessName(), pkgName);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e(getTag(), "", e);
                }
            }
            super.afterInvoke(receiver, method, args, invokeResult, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package for the host's before the call; the result is returned
     * as the system gives it.
     */
    public class OnlyHasDefaultChannelHook extends MethodHook {

        public OnlyHasDefaultChannelHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Lists channel groups on the plugin's behalf, dropping groups that belong to other plugins or
     * the host and removing prefixes from the rest.
     */
    public class GetNotificationChannelGroupsHook extends MethodHook {

        public GetNotificationChannelGroupsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                // Stored for afterInvoke; without a String first argument the extra stays unset
                // and afterInvoke changes nothing.
                hookResult.setExtra(pkg);
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult,
                                HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            try {
                String pkg = (String) hookResult.getExtra();
                if (invokeResult != null && !TextUtils.isEmpty(pkg)) {
                    List a = (List) ListReflect.getList.invoke(invokeResult);
                    if (a != null) {
                        String pkgName = queryAppLabel(DockerClient.getProcessName());
                        // Backwards iteration for the same reason as in the channel list hook:
                        // removals must not skip elements.
                        for (int i = a.size() - 1; i >= 0; i--) {
                            Object b = a.get(i);
                            if (b != null) {
                                String id = (String) NotificationChannelGroupHolder.mId.get(b);
                                if (!TextUtils.isEmpty(id)) {
                                    // Same ownership rule as for channels: a foreign prefix naming
                                    // a plugin or the host removes the group from the result.
                                    if (!id.startsWith(pkg + "_")) {
                                        String idTemp = extractPackagePrefix(id);
                                        if (!TextUtils.isEmpty(idTemp) && (PluginPackageManager.getInstance().isPluginPackage(idTemp, DockerClient.getDefaultUserId()) || context.getPackageName().equals(idTemp))) {
                                            a.remove(i);
                                            continue;
                                        }
                                    }
                                    // The group is stripped using the process name, while its
                                    // channels below are stripped using the original package
                                    // argument.
                                    removePrefixFromGroup(b, DockerClient.getProcessName(), pkgName);
                                    // Channels nested in each group carry the same prefixes and
                                    // are cleaned one by one.
                                    List c = (List) NotificationChannelGroupHolder.mChannels.get(b);
                                    if (c != null) {
                                        for (int j = 0; j < c.size(); j++) {
                                            Object d = c.get(j);
                                            if (d != null) {
                                                removePrefixFromChannel(d, pkg, pkgName);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                Log.e(getTag(), "", e);
            }
            super.afterInvoke(receiver, method, args, invokeResult, hookResult);
        }
    }

    /**
     * Turns a plugin's channel id into the prefixed id it was created under before the delete
     * reaches the system.
     */
    public class DeleteNotificationChannelHook extends MethodHook {

        public DeleteNotificationChannelHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            try {
                if (args != null && args.length > 1) {
                    String pkg = (String) args[0];
                    String channelId = (String) args[1];
                    // Ids already known as plugin channel ids, and ids already starting with pkg_,
                    // are left as they are; otherwise chat becomes a.b_chat for package a.b.
                    if (!TextUtils.isEmpty(pkg) && !isPluginPackage(channelId)) {
                        if (!TextUtils.isEmpty(channelId) && !channelId.startsWith(pkg + "_")) {
                            args[1] = pkg + "_" + channelId;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(getTag(), "", e);
            }
            // The package swap runs even when the prefixing step above failed and was logged.
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Swaps a plugin-managed package for the host's; the returned notifications are not filtered
     * or remapped here.
     */
    public class GetAppActiveNotificationsHook extends MethodHook {

        public GetAppActiveNotificationsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Adds nothing to ArgIndexHook at index 0, like the three enabled-state hooks that follow.
     */
    public class PackageImportanceHook extends ArgIndexHook {

        public PackageImportanceHook(Context hostContext) {
            super(hostContext, 0);
        }
    }

    public class AreNotificationsEnabledHook extends ArgIndexHook {

        public AreNotificationsEnabledHook(Context hostContext) {
            super(hostContext, 0);
        }
    }

    public class AreNotificationsEnabledForPackageHook extends ArgIndexHook {

        public AreNotificationsEnabledForPackageHook(Context hostContext) {
            super(hostContext, 0);
        }
    }

    public class SetNotificationsEnabledForPackageHook extends ArgIndexHook {

        public SetNotificationsEnabledForPackageHook(Context hostContext) {
            super(hostContext, 0);
        }
    }


    /**
     * Rewrites a tagged cancel so it hits the tag and id the notification was actually posted
     * under.
     */
    public class CancelNotificationWithTagHook extends ArgIndexHook {

        public CancelNotificationWithTagHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // Outside the inner install type the hook returns true without touching any argument.
            if (!isHookInstall()) {
                return true;
            }
            int packageArgIdx, tagIdx, id;
            // Below API 30 the arguments are package, tag, id; from API 30 the tag and id move to
            // indexes 2 and 3 and the extra package at index 1 is also replaced.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                packageArgIdx = 0;
                tagIdx = 1;
                id = 2;
            } else {
                packageArgIdx = 0;
                tagIdx = 2;
                id = 3;
                if (args != null && args.length > 1 && args[1] != null && (args[1] instanceof String)) {
                    args[1] = context.getPackageName();
                }
            }
            // Enough arguments are required to reach the id slot, and the tag may be null; other
            // shapes go to the base hook unchanged.
            if (args != null && args.length > id && args[packageArgIdx] instanceof String && (args[tagIdx] == null || args[tagIdx] instanceof String) && args[id] instanceof Integer) {
                String tag = (String) args[tagIdx];
                int idTemp = (Integer) args[id];
                String pkg = (String) args[packageArgIdx];
                args[packageArgIdx] = context.getPackageName();
                ClientRecord clientRecord = StaticReceiverManager.getInstance().resolveComponentForUser(DockerClient.getProcessName(), idTemp, tag);
                // With no recorded mapping the hook returns true, and by this point only the
                // package argument has been replaced.
                if (clientRecord == null) {
                    return true;
                }
                args[tagIdx] = clientRecord.tag;
                args[id] = clientRecord.id;
                // The badge is cleared with the plugin's package and the record's badge key once
                // the tag and id are remapped.
                BadgeHandler.getInstance().handleCancelNotification(pkg, clientRecord.badgeKey, DockerClient.getDefaultUserId());
            }


            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Fetches one channel by the plugin's id: the id is prefixed on the way in and stripped again
     * in the returned channel.
     */
    public class GetNotificationChannelHook extends MethodHook {

        public GetNotificationChannelHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            try {
                if (args != null && args.length > 1) {
                    String pkg;
                    String channelId;
                    // From API 29 the package and channel id are read from indexes 2 and 3; below
                    // that from indexes 0 and 1.
                    if (Build.VERSION.SDK_INT >= 29) {
                        pkg = (String) args[2];
                        channelId = (String) args[3];
                    } else {
                        pkg = (String) args[0];
                        channelId = (String) args[1];
                    }
                    if (!TextUtils.isEmpty(pkg)) {
                        // Stored only for a non-empty package; afterInvoke uses it to find the
                        // label and strip the prefix.
                        hookResult.setExtra(pkg);
                        // A plain id such as chat becomes a.b_chat for package a.b, unless it is
                        // already a known plugin channel id or already prefixed.
                        if (!isPluginPackage(channelId)) {
                            if (!TextUtils.isEmpty(channelId) && !channelId.startsWith(pkg + "_")) {
                                if (Build.VERSION.SDK_INT >= 29) {
                                    args[3] = pkg + "_" + channelId;
                                } else {
                                    args[1] = pkg + "_" + channelId;
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                Log.e(getTag(), "", e);
            }
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            // From API 29 the package at index 2 is set to the host's unconditionally, after it
            // was read above.
            if (Build.VERSION.SDK_INT >= 29) {
                args[2] = context.getPackageName();
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult,
                                HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            if (invokeResult != null) {
                try {
                    String pkg = (String) hookResult.getExtra();
                    // A missing label, or a missing stored package, makes removePrefixFromChannel
                    // return without changes.
                    String pkgName = queryAppLabel(pkg);
                    removePrefixFromChannel(invokeResult, pkg, pkgName);
                } catch (Exception e) {
                    Log.e(getTag(), "", e);
                }
            }
            super.afterInvoke(receiver, method, args, invokeResult, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package for the host's; the channel argument is sent as the
     * plugin built it.
     */
    public class UpdateNotificationChannelForPackageHook extends MethodHook {

        public UpdateNotificationChannelForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package; the returned channel keeps whatever prefixes it was
     * stored with.
     */
    public class GetNotificationChannelForPackageHook extends MethodHook {

        public GetNotificationChannelForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package; the result is not filtered by owner, unlike the
     * non-package channel list hook.
     */
    public class GetNotificationChannelsForPackageHook extends MethodHook {

        public GetNotificationChannelsForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package, so the count covers whatever the system holds under the
     * host package.
     */
    public class GetNumNotificationChannelsForPackageHook extends MethodHook {

        public GetNumNotificationChannelsForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package for the host's.
     */
    public class GetDeletedChannelCountHook extends MethodHook {

        public GetDeletedChannelCountHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Turns a plugin's group id into the prefixed id it was created under before the delete
     * reaches the system.
     */
    public class DeleteNotificationChannelGroupHook extends MethodHook {

        public DeleteNotificationChannelGroupHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            try {
                if (args != null && args.length > 1 && args[0] != null) {
                    String pkg = (String) args[0];
                    String groupName = (String) args[1];
                    // Ids known as plugin group ids, and ids already starting with pkg_, stay as
                    // they are; otherwise news becomes a.b_news for package a.b.
                    if (!TextUtils.isEmpty(pkg) && !isPluginPackageChecked(groupName, false)) {
                        if (!TextUtils.isEmpty(groupName) && !groupName.startsWith(pkg + "_")) {
                            args[1] = pkg + "_" + groupName;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(getTag(), "", e);
            }
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }


    /**
     * Fetches one group by the plugin's id: the id is prefixed on the way in and the returned
     * group is stripped again.
     */
    public class GetNotificationChannelGroupHook extends MethodHook {

        public GetNotificationChannelGroupHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            try {
                if (args != null && args.length > 1) {
                    String pkg = (String) args[0];
                    String groupName = (String) args[1];
                    if (!TextUtils.isEmpty(pkg)) {
                        // Stored only for a non-empty package; afterInvoke needs it to find the
                        // label and the prefix to remove.
                        hookResult.setExtra(pkg);
                        if (!isPluginPackageChecked(groupName, false)) {
                            if (!TextUtils.isEmpty(groupName) && !groupName.startsWith(pkg + "_")) {
                                args[1] = pkg + "_" + groupName;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(getTag(), "", e);
            }
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult,
                                HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            if (invokeResult != null) {
                try {
                    String pkg = (String) hookResult.getExtra();
                    // A null stored package or a missing label makes removePrefixFromGroup return
                    // without changes.
                    String pkgName = queryAppLabel(pkg);
                    removePrefixFromGroup(invokeResult, pkg, pkgName);
                } catch (Exception e) {
                    Log.e(getTag(), "", e);
                }
            }
            super.afterInvoke(receiver, method, args, invokeResult, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package; the returned group is not stripped here.
     */
    public class GetNotificationChannelGroupForPackageHook extends MethodHook {

        public GetNotificationChannelGroupForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package; the returned groups are neither filtered nor stripped.
     */
    public class GetNotificationChannelGroupsForPackageHook extends MethodHook {

        public GetNotificationChannelGroupsForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Only swaps a plugin-managed package; unlike CreateNotificationChannelsHook, the channels in
     * the list are not prefixed.
     */
    public class CreateNotificationChannelsForPackageHook extends MethodHook {

        public CreateNotificationChannelsForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args,
                                    HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginPackageManager.getInstance().isPluginPackage(pkg, DockerClient.getDefaultUserId())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Reverses addPrefixToChannel on a channel and does nothing for a null channel or an empty
     * package or label. The prefix is found with indexOf, so everything up to and including its
     * first occurrence is removed: label Foo turns Foo_Chat into Chat, and package a.b turns
     * x_a.b_chat into chat.
     */
    private void removePrefixFromChannel(Object channel, String pkg, String pkgName) {
        if (channel == null) {
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            String name = (String) NotificationChannelHolder.getName.invoke(channel);
            String id = (String) NotificationChannelHolder.getId.invoke(channel);
            String group = (String) NotificationChannelHolder.getGroup.invoke(channel);
            if (!TextUtils.isEmpty(name)) {
                int labelPos = name.indexOf(pkgName + "_");
                if (labelPos != -1) {
                    String nameTemp = name.substring(labelPos + pkgName.length() + 1);
                    NotificationChannelHolder.setName.invoke(channel, nameTemp);
                }
            }
            if (!TextUtils.isEmpty(id)) {
                int labelPos = id.indexOf(pkg + "_");
                if (labelPos != -1) {
                    String idTemp = id.substring(labelPos + pkg.length() + 1);
                    // The id is written straight to the field through reflection, since the
                    // platform channel class has no public id setter.
                    NotificationChannelHolder.mId.set(channel, idTemp);
                }
            }
            if (!TextUtils.isEmpty(group)) {
                int labelPos = group.indexOf(pkg + "_");
                if (labelPos != -1) {
                    String groupTemp = group.substring(labelPos + pkg.length() + 1);
                    NotificationChannelHolder.setGroup.invoke(channel, groupTemp);
                }
            }
        } catch (Exception e) {
            Log.e(getTag(), "", e);
        }
    }

    /**
     * Adds the label to the channel name and the package to its id and group, each only when not
     * already present, so repeated calls do not stack prefixes. With other set only the name
     * changes; otherwise the name changes only for channels without a group.
     */
    private void addPrefixToChannel(Object channel, String pkg, String pkgName, boolean other) {
        if (channel == null) {
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            String name = (String) NotificationChannelHolder.getName.invoke(channel);
            String id = (String) NotificationChannelHolder.getId.invoke(channel);
            String group = (String) NotificationChannelHolder.getGroup.invoke(channel);
            if (other) {
                // only the name gets the label prefix
                if (!TextUtils.isEmpty(name) && !name.startsWith(pkgName + "_")) {
                    NotificationChannelHolder.setName.invoke(channel, pkgName + "_" + name);
                }
            } else {
                if (TextUtils.isEmpty(group)) {
                    if (!TextUtils.isEmpty(name) && !name.startsWith(pkgName + "_")) {
                        NotificationChannelHolder.setName.invoke(channel, pkgName + "_" + name);
                    }
                }
                if (!TextUtils.isEmpty(id) && !id.startsWith(pkg + "_")) {
                    NotificationChannelHolder.mId.set(channel, pkg + "_" + id);
                }
                if (!TextUtils.isEmpty(group) && !group.startsWith(pkg + "_")) {
                    NotificationChannelHolder.setGroup.invoke(channel, pkg + "_" + group);
                }
            }
            String name1 = (String) NotificationChannelHolder.getName.invoke(channel);
            String id1 = (String) NotificationChannelHolder.getId.invoke(channel);
            String channelId = (String) NotificationChannelHolder.getGroup.invoke(channel);

        } catch (Exception e) {
            Log.e(getTag(), "", e);
        }
    }

    /**
     * Reverses addPrefixToGroup using the same first-occurrence rule as for channels; a null group
     * or an empty package or label leaves it unchanged.
     */
    private void removePrefixFromGroup(Object group, String pkg, String pkgName) {
        if (group == null) {
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            String name = null;
            // The stored name is a CharSequence, so it is read through toString and written back
            // as a plain String.
            if (NotificationChannelGroupHolder.mName.get(group) != null) {
                name = NotificationChannelGroupHolder.mName.get(group).toString();
            }
            String id = (String) NotificationChannelGroupHolder.mId.get(group);
            if (!TextUtils.isEmpty(name)) {
                int labelPos = name.indexOf(pkgName + "_");
                if (labelPos != -1) {
                    String nameTemp = name.substring(labelPos + pkgName.length() + 1);
                    NotificationChannelGroupHolder.mName.set(group, nameTemp);
                }
            }
            if (!TextUtils.isEmpty(id)) {
                int labelPos = id.indexOf(pkg + "_");
                if (labelPos != -1) {
                    String idTemp = id.substring(labelPos + pkg.length() + 1);
                    NotificationChannelGroupHolder.mId.set(group, idTemp);
                }
            }
        } catch (Exception e) {
            Log.e(getTag(), "", e);
        }
    }

    /**
     * Prefixes a group's name with the label and, unless other is set, its id with the package;
     * both are skipped when the prefix is already there. Groups always get the name prefix, unlike
     * channels, which keep their name when they have a group.
     */
    private void addPrefixToGroup(Object group, String pkg, String pkgName, boolean other) {
        if (group == null) {
            return;
        }
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            String name = null;
            if (NotificationChannelGroupHolder.mName.get(group) != null) {
                name = NotificationChannelGroupHolder.mName.get(group).toString();
            }
            String id = (String) NotificationChannelGroupHolder.mId.get(group);
            if (other) {
                // only the name gets the label prefix
                if (!TextUtils.isEmpty(name) && !name.startsWith(pkgName + "_")) {
                    NotificationChannelGroupHolder.mName.set(group, pkgName + "_" + name);
                }
            } else {
                if (!TextUtils.isEmpty(name) && !name.startsWith(pkgName + "_")) {
                    NotificationChannelGroupHolder.mName.set(group, pkgName + "_" + name);
                }
                if (!TextUtils.isEmpty(id) && !id.startsWith(pkg + "_")) {
                    NotificationChannelGroupHolder.mId.set(group, pkg + "_" + id);
                }
            }
        } catch (Exception e) {
            Log.e(getTag(), "", e);
        }
    }


    /**
     * Asks the package manager whether a channel id is a known plugin channel id; an empty id or
     * any failure counts as not known.
     */
    private boolean isPluginPackage(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        try {
            return PluginPackageManager.getInstance().isPluginChannelId(id);
        } catch (Exception e) {
            Log.e(getTag(), "", e);
        }
        return false;
    }

    /**
     * Same check for group ids, with the flag handed to isPluginGroupId unchanged; an empty id or
     * any failure counts as not known.
     */
    private boolean isPluginPackageChecked(String id, boolean europe) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        try {
            return PluginPackageManager.getInstance().isPluginGroupId(id, europe);
        } catch (Exception e) {
            Log.e(getTag(), "", e);
        }
        return false;
    }

    /**
     * Looks up the app label through the system package manager first. If that fails, for example
     * for a package not installed on the device, it uses the framework's ApplicationInfo for the
     * default user and labels it with the host package manager. Returns null when both fail.
     */
    private String queryAppLabel(String pkg) {
        String pkgName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
            pkgName = pm.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            Log.e(getTag(), "", e);
            try {
                ApplicationInfo applicationInfo = PluginPackageManager.getInstance().getApplicationInfo(pkg, 0, DockerClient.getDefaultUserId());
                pkgName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
            } catch (Exception e1) {
                Log.e(getTag(), "", e1);
            }
        }
        return pkgName;
    }

    /**
     * Returns the text before the first underscore, so a.b_chat gives a.b; an empty string or one
     * without an underscore gives null.
     */
    private String extractPackagePrefix(String str) {
        if (!TextUtils.isEmpty(str)) {
            int pos = str.indexOf("_");
            if (pos != -1) {
                return str.substring(0, pos);
            }
        }
        return null;
    }

    /**
     * Reads the platform's internal layout class by reflection and records each public static
     * final field's int value against its name. A field that cannot be read is logged and skipped;
     * if the class cannot be loaded the map stays as it was.
     */
    public static void loadLayoutNames() {
        try {
            Class<?> r = Class.forName("com.android.internal.R$layout");
            Field[] declaredFields = r.getDeclaredFields();
            for (Field field : declaredFields) {
                if (Modifier.isPublic(field.getModifiers())
                        && Modifier.isStatic(field.getModifiers())
                        && Modifier.isFinal(field.getModifiers())) {
                    try {
                        int layoutId = field.getInt(null);
                        String layoutName = field.getName();
                        LAYOUT_NAMES.put(layoutId, layoutName);
                    } catch (IllegalAccessException e) {
                        Log.e(getTag(), "read com.android.internal.R$layout.%s",
                                e, field.getName());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(getTag(), "read com.android.internal.R$layout", e);
        }
    }

}
