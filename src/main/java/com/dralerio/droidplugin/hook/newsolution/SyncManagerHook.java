/*
 * Intercepts calls on a sync and content-observer binder interface and sends them, by method name,
 * to the SyncManager singleton instead of the wrapped base object. registerHooks fills the
 * inherited hooks map with one MethodHook per interface method. Each handler's invoke first checks
 * the shapes of the arguments. Account-based calls then also ask MiniAccountManager whether it
 * returns accounts of that type for the default user and current process. When the checks pass,
 * the handler puts SyncManager's answer (or null) into HookResult and returns true; otherwise it
 * defers to super.invoke with the same arguments.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.accounts.Account;
import android.accounts.special.MiniAccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ISyncStatusObserver;
import android.content.SyncRequest;
import android.content.pm.PackageManager;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.reflect.Method;

import lanrovex.SyncFramework;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.SyncManager;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;

public class SyncManagerHook extends BinderHook {
    public static final String TAG = SyncManagerHook.class.getSimpleName();

    /**
     * Binder of the wrapped base interface, captured once in the constructor so that AsBinder can
     * return it directly. The constructor calls asBinder on base immediately, so base must be
     * non-null.
     */
    public final IBinder binder;

    public SyncManagerHook(Context hostContext, IInterface base) {
        super(hostContext, base);
        binder = base.asBinder();
    }

    /**
     * Map keys are interface method names. Plain and AsUser variants share one handler class
     * because every handler reads only the leading arguments. The trailing user argument of an
     * AsUser call is therefore never consulted, and account checks always use
     * DockerClient.getDefaultUserId() instead. A new handler must also be registered here under
     * the exact method name to take effect.
     */
    @Override
    public void registerHooks() {
        hooks.put("unregisterContentObserver", new UnregisterContentObserver(context));
        hooks.put("registerContentObserver", new RegisterContentObserver(context));
        hooks.put("notifyChange", new NotifyChange(context));
        hooks.put("requestSync", new RequestSync(context));
        hooks.put("sync", new Sync(context));
        hooks.put("syncAsUser", new Sync(context));
        hooks.put("cancelSync", new CancelSync(context));
        hooks.put("cancelSyncAsUser", new CancelSync(context));
        hooks.put("getSyncAutomatically", new GetSyncAutomatically(context));
        hooks.put("getSyncAutomaticallyAsUser", new GetSyncAutomatically(context));
        hooks.put("setSyncAutomatically", new SetSyncAutomatically(context));
        hooks.put("setSyncAutomaticallyAsUser", new SetSyncAutomatically(context));
        hooks.put("getPeriodicSyncs", new GetPeriodicSyncs(context));
        hooks.put("addPeriodicSync", new AddPeriodicSync(context));
        hooks.put("removePeriodicSync", new RemovePeriodicSync(context));
        hooks.put("getIsSyncable", new GetIsSyncable(context));
        hooks.put("getIsSyncableAsUser", new GetIsSyncable(context));
        hooks.put("setIsSyncable", new SetIsSyncable(context));
        hooks.put("isSyncActive", new IsSyncActive(context));
        hooks.put("getCurrentSyncs", new GetCurrentSyncs(context));
        hooks.put("getCurrentSyncsAsUser", new GetCurrentSyncs(context));
        hooks.put("isSyncPending", new IsSyncPending(context));
        hooks.put("isSyncPendingAsUser", new IsSyncPending(context));
        hooks.put("addStatusChangeListener", new AddStatusChangeListener(context));
        hooks.put("removeStatusChangeListener", new RemoveStatusChangeListener(context));
        hooks.put("setMasterSyncAutomatically", new SetMasterSyncAutomatically(context));
        hooks.put("setMasterSyncAutomaticallyAsUser", new SetMasterSyncAutomatically(context));
        hooks.put("getMasterSyncAutomatically", new GetMasterSyncAutomatically(context));
        hooks.put("getMasterSyncAutomaticallyAsUser", new GetMasterSyncAutomatically(context));
        hooks.put("getSyncAdapterPackagesForAuthorityAsUser", new GetSyncAdapterPackages(context));
        hooks.put("asBinder", new AsBinder(context));
    }


    /**
     * Always true, so this class never switches itself off.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Answers asBinder with the binder captured from base at construction. The call never reaches
     * SyncManager or super.invoke.
     */
    public final class AsBinder extends MethodHook {

        public AsBinder(Context hostContext) {
            super(hostContext);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(binder);
            return true;
        }
    }

    /**
     * Handles requestSync when the first three arguments are an Account, a String authority and a
     * Bundle of extras. Example: if getAccountsAsUser returns a non-null value for the account's
     * type, the request goes to SyncManager.requestSync and the call returns null. If it returns
     * null, or an argument has another type or is null (instanceof fails on null), super.invoke
     * runs instead.
     */
    public final class RequestSync extends MethodHook {

        public RequestSync(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 2 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Bundle) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                Bundle extras = (Bundle) args[2];
                // Only a null return counts as an unknown account type. Any non-null value,
                // including an empty result, routes the call to SyncManager. The same rule holds
                // in every account-checked handler below.
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    SyncManager.getInstance().requestSync(account, authority, extras);
                    hookResult.setResult(null);
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Unlike the other handlers, this one never defers to super.invoke. It always sets a null
     * result and returns true, so a call with fewer than five arguments is not forwarded anywhere.
     */
    public static class NotifyChange extends MethodHook {

        public NotifyChange(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            if (args != null && args.length > 4) {
                // The fourth argument can arrive as a Boolean or as an Integer. true becomes 1 and
                // false becomes 0, while an Integer is passed through unchanged as the flag value.
                // SyncManager therefore always receives an int.
                int notifyFlag = 0;
                if (args[3] instanceof Boolean) {
                    notifyFlag = ((Boolean) args[3]) ? 1 : 0;
                } else {
                    notifyFlag = (Integer) args[3];
                }
                if (args[0] instanceof Uri) {
                    SyncManager.getInstance().notifyChange((Uri) args[0],
                            (IContentObserver) args[1],
                            (Boolean) args[2], notifyFlag, (Integer) args[4]);
                } else if (args[0] instanceof Uri[]) {
                    for (Uri uri : (Uri[]) args[0]) {
                        SyncManager.getInstance().notifyChange(uri,
                                (IContentObserver) args[1],
                                (Boolean) args[2], notifyFlag, (Integer) args[4]);
                    }
                }
            }
            hookResult.setResult(null);
            return true;
        }
    }

    /**
     * Registers the observer with SyncManager and then still continues to super.invoke. The
     * observer is thus recorded in both places, with SyncManager receiving the Uri, the Boolean
     * second argument, the observer and the fourth argument as an Integer.
     */
    public static class RegisterContentObserver extends MethodHook {

        public RegisterContentObserver(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // At least four arguments are required because args[0] to args[3] are cast below. The
            // fifth argument is rewritten only when present. The rewrite happens before
            // super.invoke, so the continued call carries the modified value, not the caller's.
            if (args != null && args.length > 3) {
                int sdkVersion = Build.VERSION.SDK_INT;
                // pin the trailing target SDK argument to 22
                if (args.length > 4) {
                    args[4] = 22;
                }
                SyncManager.getInstance().registerContentObserver((Uri) args[0], (Boolean) args[1], (IContentObserver) args[2], (Integer) args[3]);
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Mirrors registration. The observer is removed from SyncManager and the call then continues
     * to super.invoke, so both sides drop it. The fifth argument, when present, is rewritten the
     * same way before continuing.
     */
    public final class UnregisterContentObserver extends MethodHook {

        public UnregisterContentObserver(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0) {
                int sdkVersion = Build.VERSION.SDK_INT;
                if (args.length > 4) {
                    args[4] = 22;
                }
                SyncManager.getInstance().unregisterContentObserver((IContentObserver) args[0]);
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Handles sync and syncAsUser, whose first argument is a SyncRequest rather than an Account
     * and authority pair.
     */
    public final class Sync extends MethodHook {

        public Sync(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof SyncRequest) {
                // The Account is obtained for this request through SyncFramework.mAccountToSync. A
                // null account is treated like an unknown account type, and the call goes to
                // super.invoke without reaching SyncManager.
                Account account = (Account) SyncFramework.mAccountToSync.get(args[0]);
                if (account != null && MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    SyncManager.getInstance().sync((SyncRequest) args[0]);
                    hookResult.setResult(null);
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * The ComponentName third argument is optional. It is used only when present and of that type;
     * otherwise null is passed. Example: a call with only (account, authority) reaches
     * SyncManager.cancelSync with a null component, and so does one whose third argument is not a
     * ComponentName.
     */
    public final class CancelSync extends MethodHook {

        public CancelSync(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                ComponentName cn = null;
                if (args.length > 2 && args[2] instanceof ComponentName) {
                    cn = (ComponentName) args[2];
                }
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    SyncManager.getInstance().cancelSync(account, authority, cn);
                    hookResult.setResult(null);
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Query handlers like this one place SyncManager's return value in HookResult instead of null.
     * The caller therefore sees SyncManager's state for that account and authority, not the
     * wrapped service's.
     */
    public final class GetSyncAutomatically extends MethodHook {

        public GetSyncAutomatically(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    hookResult.setResult(SyncManager.getInstance().getSyncAutomatically(account, authority));
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * The instanceof Boolean test guards the unboxing of the third argument. A null or non-Boolean
     * value falls through to super.invoke instead of throwing a NullPointerException or
     * ClassCastException.
     */
    public final class SetSyncAutomatically extends MethodHook {

        public SetSyncAutomatically(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 2 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Boolean) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                boolean sync = (Boolean) args[2];
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    SyncManager.getInstance().setSyncAutomatically(account, authority, sync);
                    hookResult.setResult(null);
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Uses the same optional-ComponentName rule as CancelSync. The list returned by
     * SyncManager.getPeriodicSyncs becomes the call's result.
     */
    public final class GetPeriodicSyncs extends MethodHook {

        public GetPeriodicSyncs(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                ComponentName cn = null;
                if (args.length > 2 && args[2] instanceof ComponentName) {
                    cn = (ComponentName) args[2];
                }
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    hookResult.setResult(SyncManager.getInstance().getPeriodicSyncs(account, authority, cn));
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * The poll frequency must be boxed as a Long. An Integer value fails the instanceof Long test,
     * so the call goes to super.invoke even when the account type is known.
     */
    public final class AddPeriodicSync extends MethodHook {

        public AddPeriodicSync(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 3 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Bundle && args[3] instanceof Long) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                Bundle extras = (Bundle) args[2];
                long pollFrequency = (Long) args[3];
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    SyncManager.getInstance().addPeriodicSync(account, authority, extras, pollFrequency);
                    hookResult.setResult(null);
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * All three leading arguments must match, including the extras Bundle. A null Bundle fails
     * instanceof, so that call reaches super.invoke rather than SyncManager.removePeriodicSync.
     */
    public final class RemovePeriodicSync extends MethodHook {

        public RemovePeriodicSync(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 2 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Bundle) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                Bundle extras = (Bundle) args[2];
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    SyncManager.getInstance().removePeriodicSync(account, authority, extras);
                    hookResult.setResult(null);
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * The result is SyncManager.getIsSyncable's value for the account and authority. An unknown
     * account type leaves the answer to super.invoke.
     */
    public final class GetIsSyncable extends MethodHook {

        public GetIsSyncable(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    hookResult.setResult(SyncManager.getInstance().getIsSyncable(account, authority));
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * The syncable value is checked with instanceof Integer before unboxing, so a null third
     * argument falls through instead of throwing. The value is passed to SyncManager unchanged.
     */
    public final class SetIsSyncable extends MethodHook {

        public SetIsSyncable(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 2 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Integer) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                int syncable = (Integer) args[2];
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    SyncManager.getInstance().setIsSyncable(account, authority, syncable);
                    hookResult.setResult(null);
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Uses the same optional-ComponentName rule as CancelSync. SyncManager.isSyncActive's answer
     * becomes the result.
     */
    public final class IsSyncActive extends MethodHook {

        public IsSyncActive(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                ComponentName cn = null;
                if (args.length > 2 && args[2] instanceof ComponentName) {
                    cn = (ComponentName) args[2];
                }
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    hookResult.setResult(SyncManager.getInstance().isSyncActive(account, authority, cn));
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Serves both getCurrentSyncs and getCurrentSyncsAsUser with SyncManager's list. It checks
     * neither arguments nor accounts, so these calls never reach super.invoke.
     */
    public final class GetCurrentSyncs extends MethodHook {

        public GetCurrentSyncs(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(SyncManager.getInstance().getCurrentSyncs());
            return true;
        }
    }

    /**
     * Uses the same optional-ComponentName rule as CancelSync. SyncManager.isSyncPending's answer
     * becomes the result.
     */
    public final class IsSyncPending extends MethodHook {

        public IsSyncPending(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                ComponentName cn = null;
                if (args.length > 2 && args[2] instanceof ComponentName) {
                    cn = (ComponentName) args[2];
                }
                if (MiniAccountManager.getInstance().getAccountsAsUser(account.type, DockerClient.getDefaultUserId(), DockerClient.getProcessName()) != null) {
                    hookResult.setResult(SyncManager.getInstance().isSyncPending(account, authority, cn));
                    return true;
                }
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * No account check is made here. Any call whose arguments are an Integer followed by an
     * ISyncStatusObserver is registered with SyncManager, and the Integer is passed as-is.
     */
    public final class AddStatusChangeListener extends MethodHook {

        public AddStatusChangeListener(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 1 && args[0] instanceof Integer && args[1] instanceof ISyncStatusObserver) {
                SyncManager.getInstance().addStatusChangeListener((Integer) args[0], (ISyncStatusObserver) args[1]);
                hookResult.setResult(null);
                return true;
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Removes the observer from SyncManager only. No account check is involved, and a null or
     * mistyped first argument falls through to super.invoke.
     */
    public final class RemoveStatusChangeListener extends MethodHook {

        public RemoveStatusChangeListener(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof ISyncStatusObserver) {
                SyncManager.getInstance().removeStatusChangeListener((ISyncStatusObserver) args[0]);
                hookResult.setResult(null);
                return true;
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * The setting is passed to SyncManager with no account lookup. The AsUser variant maps here as
     * well, and its user argument is not read.
     */
    public final class SetMasterSyncAutomatically extends MethodHook {

        public SetMasterSyncAutomatically(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                SyncManager.getInstance().setMasterSyncAutomatically(((Boolean) args[0]).booleanValue());
                hookResult.setResult(null);
                return true;
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }

    /**
     * Always answered from SyncManager for both the plain and AsUser variants, without any
     * argument check.
     */
    public final class GetMasterSyncAutomatically extends MethodHook {

        public GetMasterSyncAutomatically(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(SyncManager.getInstance().getMasterSyncAutomatically());
            return true;
        }
    }

    /**
     * Only the String authority in the first argument is checked. The second argument is cast to
     * Integer as the user and passed to SyncManager alongside the authority.
     */
    public final class GetSyncAdapterPackages extends MethodHook {

        public GetSyncAdapterPackages(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                hookResult.setResult(SyncManager.getInstance().getSyncAdapterPackagesForAuthorityAsUser(((String) args[0]), ((Integer) args[1])));
                return true;
            }
            return super.invoke(receiver, method, args, hookResult);
        }
    }
}
