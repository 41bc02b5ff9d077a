/*
 * Serves package-installer binder calls from the PackageInstallerManager singleton rather than
 * passing them on. registerHooks maps each method name to a static MethodHook subclass. Each hook
 * logs the call under TAG, checks argument count and types, forwards the values to the manager and
 * sets the reply in the HookResult. Sessions that these hooks create, label, give icons, open,
 * abandon or flag all live in that one manager, so a session id returned by createSession is what
 * later calls look up. Every invoke here returns true, even when the arguments do not match and
 * the manager is not called.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.PackageInstaller;
import android.content.pm.VersionedPackage;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.dralerio.droidplugin.client.PackageInstallerManager;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;

import java.lang.reflect.Method;

public class PackageInstallerHook extends BinderHook {
    public static final String TAG = PackageInstallerHook.class.getSimpleName();
    public PackageInstallerHook(Context context, IInterface base) {
        super(context, base);
    }

    /**
     * It is static so the nested static hook classes, which have no outer instance, can use the
     * tag in their log lines.
     */
    public static String getTag() {
        return TAG;
    }
    public @Override
    void registerHooks() {
        hooks.put("createSession", new CreateSessionHook(context));
        hooks.put("updateSessionAppIcon", new UpdateSessionAppIconHook(context));
        hooks.put("updateSessionAppLabel", new UpdateSessionAppLabelHook(context));
        hooks.put("abandonSession", new AbandonSessionHook(context));
        hooks.put("openSession", new OpenSessionHook(context));
        hooks.put("getSessionInfo", new GetSessionInfoHook(context));
        hooks.put("getAllSessions", new GetAllSessionsHook(context));
        hooks.put("getMySessions", new GetMySessionsHook(context));
        hooks.put("registerCallback", new RegisterCallbackHook(context));
        hooks.put("unregisterCallback", new UnregisterCallbackHook(context));
        int sdkInt = Build.VERSION.SDK_INT;
        // Indexes 0, 3 and 4 mean the package is read from the first argument and the status
        // IntentSender from the fourth, and at least four arguments are needed before
        // uninstallPackage is called.
        hooks.put("uninstall", new UninstallHook(context, 0, 3, 4));
        hooks.put("setPermissionsResult", new SetPermissionsResultHook(context));
    }

    public @Override
    boolean isEnabled() {
        return true;
    }

    /**
     * Records the accept or deny decision through setSessionFlag, using the int session id in the
     * first argument and the Boolean in the second. The reply is null whether or not the types
     * match.
     */
    public static class SetPermissionsResultHook extends MethodHook {
        public SetPermissionsResultHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "setPermissionsResult");
            if (args != null && args[0] instanceof Integer && args[1] instanceof Boolean) {
                int sessionId = (int) args[0];
                boolean accepted = (Boolean) args[1];
                PackageInstallerManager.getInstance().setSessionFlag(sessionId, accepted);
            }
            result.setResult(null);
            return true;
        }
    }

    public static class UninstallHook extends MethodHook {
        /**
         * Positions read from the argument array, and the least length it must have before the
         * manager is called.
         */
        public final int packageIndex;
        public final int intentSenderIndex;
        public final int minArgCount;
        public UninstallHook(Context context, int packageIndex, int intentSenderIndex, int minArgCount) {
            super(context);
            this.packageIndex = packageIndex;
            this.intentSenderIndex = intentSenderIndex;
            this.minArgCount = minArgCount;
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "uninstall");
            // From API 26 the package comes as a VersionedPackage.
            if (args != null && args.length > packageIndex && packageIndex >= 0 && args[packageIndex] instanceof VersionedPackage) {
                // The VersionedPackage is replaced in place with its package name so the String
                // check below accepts either form. This changes the args array itself.
                args[packageIndex] = ((VersionedPackage) args[packageIndex]).getPackageName();
            }
            // Needs at least minArgCount arguments and a String at packageIndex; otherwise the
            // manager is not called and only the null reply is set. With the registered 0, 3, 4, a
            // four-argument call reads the package from args[0] and the receiver from args[3].
            if (args != null && (args.length >= minArgCount) && (packageIndex >= 0) && args[packageIndex] instanceof String) {
                IntentSender statusReceiver = null;
                if (intentSenderIndex > 0 || args[intentSenderIndex] instanceof IntentSender) {
                    statusReceiver = (IntentSender) args[intentSenderIndex];
                }
                PackageInstallerManager.getInstance().uninstallPackage((String) args[packageIndex], statusReceiver);
            }
            result.setResult(null);
            return true;
        }
    }

    /**
     * Uses indexOfArg to find the callback argument. Only a non-negative index leads to
     * unregistering it with the manager, and the reply is null in both cases.
     */
    public static class UnregisterCallbackHook extends MethodHook {
        public UnregisterCallbackHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "unregisterCallback");
            int index = indexOfArg(args, IPackageInstallerCallback.class, 0);
            if (index >= 0) {
                IPackageInstallerCallback callback = (IPackageInstallerCallback) args[index];
                PackageInstallerManager.getInstance().unregisterCallback(callback);
            }
            result.setResult(null);
            return true;
        }
    }

    /**
     * Uses indexOfArg to find the callback argument. Only a non-negative index registers it with
     * the manager, and the reply is null in both cases.
     */
    public static class RegisterCallbackHook extends MethodHook {
        public RegisterCallbackHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "registerCallback");
            int index = indexOfArg(args, IPackageInstallerCallback.class, 0);
            if (index >= 0) {
                IPackageInstallerCallback callback = (IPackageInstallerCallback) args[index];
                PackageInstallerManager.getInstance().registerCallback(callback);
            }
            result.setResult(null);
            return true;
        }
    }

    public static class GetMySessionsHook extends MethodHook {
        public GetMySessionsHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "getMySessions");
            // When indexOfArg finds no String argument the result is left unset, yet true is still
            // returned.
            int index = indexOfArg(args, String.class, 0);
            if (index >= 0) {
                String pkgName = (String) args[index];
                result.setResult(PackageInstallerManager.getInstance().getSessionsByPackage(pkgName));
            }
            return true;
        }
    }

    public static class GetAllSessionsHook extends MethodHook {
        public GetAllSessionsHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "getAllSessions");
            result.setResult(PackageInstallerManager.getInstance().getAllSessions());
            return true;
        }
    }

    public static class GetSessionInfoHook extends MethodHook {
        public GetSessionInfoHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "getSessionInfo");
            // The session id must be the first argument, as an Integer. Any other shape gets a
            // null reply instead of a manager lookup.
            if (args != null && args.length >= 1 && args[0] instanceof Integer) {
                result.setResult(PackageInstallerManager.getInstance().getSessionInfo((int) args[0]));
            } else {
                result.setResult(null);
            }
            return true;
        }
    }

    public static class OpenSessionHook extends MethodHook {
        public OpenSessionHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "openSession");
            // Uses the same check as GetSessionInfoHook. An Integer first argument gets the
            // manager's openSession result, and anything else gets null.
            if (args != null && args.length >= 1 && args[0] instanceof Integer) {
                result.setResult(PackageInstallerManager.getInstance().openSession((int) args[0]));
            } else {
                result.setResult(null);
            }
            return true;
        }
    }

    public static class AbandonSessionHook extends MethodHook {
        public AbandonSessionHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "abandonSession");
            // A non-Integer first argument is ignored, and the reply is null in both cases.
            if (args != null && args.length >= 1 && args[0] instanceof Integer) {
                int sessionId = (int) args[0];
                PackageInstallerManager.getInstance().abandonSession(sessionId);
            }
            result.setResult(null);
            return true;
        }
    }

    public static class UpdateSessionAppLabelHook extends MethodHook {
        public UpdateSessionAppLabelHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "updateSessionAppLabel");
            // Both the Integer session id and the String label must be present. An incomplete call
            // changes nothing and still gets a null reply.
            if (args != null && args.length >= 2 && args[0] instanceof Integer && args[1] instanceof String) {
                String name = (String) args[1];
                PackageInstallerManager.getInstance().setSessionName((int) args[0], name);
            }
            result.setResult(null);
            return true;
        }
    }

    public static class UpdateSessionAppIconHook extends MethodHook {
        public UpdateSessionAppIconHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "updateSessionAppIcon");
            // Needs an Integer session id and a Bitmap. Otherwise the icon is not set, and the
            // reply is null either way.
            if (args != null && args.length >= 2 && args[0] instanceof Integer && args[1] instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) args[1];
                PackageInstallerManager.getInstance().setSessionIcon((int) args[0], bitmap);
            }
            result.setResult(null);
            return true;
        }
    }

    public static class CreateSessionHook extends MethodHook {
        public CreateSessionHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) throws RemoteException {
            Log.i(getTag(), "createSession");
            // The reply stays -1 unless the first argument is SessionParams and the second a
            // String. A malformed call therefore gets -1 rather than an exception, while a
            // matching one gets the id the manager returns.
            int sessionId = -1;
            if (args != null && args.length >= 2 && args[0] instanceof PackageInstaller.SessionParams && args[1] instanceof String) {
                sessionId = PackageInstallerManager.getInstance().createSession((PackageInstaller.SessionParams) args[0], (String) args[1]);
            }
            result.setResult(sessionId);
            return true;
        }
    }
}
