/*
 * Intercepts calls on a user-manager binder interface and sends most of them to the object
 * returned by MiniUserManager.getInstance(). The constructor keeps the wrapped interface's binder.
 * registerHooks fills the inherited hooks map with one handler per intercepted method, keyed by
 * method name. Each handler's beforeInvoke logs the method and defers to MethodHandler. Its
 * afterInvoke runs the superclass step and then makes a reflective call under the same method
 * name, in one of three ways: it writes the return into the HookResult, hands the HookResult to
 * HookHelper.invokeAndSetResult, or drops the return for setter-style methods. The asBinder entry
 * instead answers with the saved binder.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.special.MiniUserManager;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;
import com.dralerio.droidplugin.hook.handle.MethodHandler;
import com.dralerio.helper.Log;

import app.core.HookHelper;
import app.core.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lanrovex.ReflectUtils;

/**
 * Hook for the {@code IUserManager} binder.
 */
public final class UserManagerHook2 extends BinderHook {

    /**
     * Holds the class's simple name, "UserManagerHook2"; every handler reads it through getTag()
     * and uses it as the tag for its info-level log line.
     */
    public static final String TAG14 = UserManagerHook2.class.getSimpleName();

    /**
     * Captured once in the constructor from the wrapped interface, so the asBinder hook hands back
     * this same reference on every call.
     */
    public final IBinder binder;

    /**
     * The origin must be non-null: its asBinder() is called right after the superclass receives
     * it, so a null origin throws a NullPointerException from this constructor.
     */
    public UserManagerHook2(Context hostContext, IInterface origin) {
        super(hostContext, origin);
        this.binder = origin.asBinder();
    }

    /**
     * {@code asBinder}帮助类，返回原始的 binder
     */
    public class AsBinderHook extends MethodHook {

        /**
         * Takes only the context for the MethodHook superclass. The binder comes from the
         * enclosing UserManagerHook2, so this class is not static and must be created from an
         * instance, as registerHooks does.
         */
        public AsBinderHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Sets the result from getBinder on the enclosing instance and returns true. Unlike the
         * handlers below, it neither logs nor calls its superclass's beforeInvoke.
         */
        @Override
        public final boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(getBinder(UserManagerHook2.this));
            return true;
        }
    }

    /**
     * Handles createUser by calling the method of that name on MiniUserManager.getInstance(), with
     * the parameter types fixed to (String, int), and storing what that call returns.
     */
    public static class CreateUserHandler extends MethodHandler {
        /**
         * Every handler constructor only forwards the host context to MethodHandler; the handlers
         * declare no fields of their own.
         */
        public CreateUserHandler(Context hostContext) {
            super(hostContext);
        }

        /**
         * Writes an info log of "method:" followed by the Method's string form, then runs
         * MethodHandler's own beforeInvoke, and returns true whatever that step did. Logging comes
         * first, so the entry is written even if the superclass step throws one of the declared
         * exceptions. The same three steps recur in every handler below.
         */
        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        /**
         * Runs MethodHandler's afterInvoke first and only then the replacement call, so the
         * setResult below overwrites any result the superclass step stored in hookResult. A
         * reflective failure, such as a missing method, propagates as one of the declared
         * exceptions; nothing is caught here.
         */
        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);

            // The two types fix which method is looked up by name, so args must line up with them:
            // for example, args of {"Work", 0} supplies the String first and the int value second.
            Class[] parameterTypes = {String.class, int.class};
            // The args array is handed over as received. An exception thrown by the target leaves
            // this method through the declared throws clause.
            Object value = ReflectUtils.invokeMethodWithTypes(MiniUserManager.getInstance(), "createUser", parameterTypes, args);
            // The reflective return becomes the hook's result and is passed to setResult even when
            // it is null.
            hookResult.setResult(value);
        }
    }

    /**
     * Handles getApplicationRestrictions the same way as createUser but with a single String
     * parameter type, so args is expected to carry one String.
     */
    public static class GetApplicationRestrictionsHandler extends MethodHandler {
        public GetApplicationRestrictionsHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);

            Class[] parameterTypes = {String.class};
            Object value = ReflectUtils.invokeMethodWithTypes(MiniUserManager.getInstance(), "getApplicationRestrictions", parameterTypes, args);
            // Unlike the name-only handlers further down, this one writes the result itself rather
            // than passing hookResult to HookHelper.
            hookResult.setResult(value);
        }
    }

    /**
     * Passes argument arrays through on their way to the two restriction setters. Both methods
     * hand back the very array they receive, so nothing is copied, reordered or converted.
     */
    public static class SdkArgsAdapter {

        /**
         * Given an array a, returns a itself, so a null array comes back as null and an empty one
         * as the same empty array.
         */
        public static Object[] prepareArgsForSdk(Method method, Object[] args) {
            int sdkInt = Build.VERSION.SDK_INT;
            return args;
        }

        /**
         * Entry point the handlers call. It forwards to prepareArgsForSdk with the same two
         * arguments and returns that result unchanged.
         */
        public static Object[] prepareArgs(Method method, Object[] args) {
            return prepareArgsForSdk(method, args);
        }

    }

    /**
     * Handles getUserInfo by passing the method name, the raw args and hookResult to
     * HookHelper.invokeAndSetResult; this class itself makes no MiniUserManager call.
     */
    public static class GetUserInfoHandler extends MethodHandler {
        public GetUserInfoHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        /**
         * The helper receives hookResult directly, so this method writes nothing into it. The
         * helper runs only after MethodHandler's afterInvoke has finished.
         */
        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getUserInfo", args, hookResult);
        }
    }

    /**
     * Same delegation as getUserInfo, keyed by "getUserRestrictions". That string must match both
     * the key registered in registerHooks and the target's method name, since nothing ties them
     * together at compile time.
     */
    public static class GetUserRestrictionsHandler extends MethodHandler {
        public GetUserRestrictionsHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getUserRestrictions", args, hookResult);
        }
    }

    /**
     * Delegates hasUserRestriction to HookHelper with args unchanged, so the helper sees whatever
     * argument count and order the caller used.
     */
    public static class HasUserRestrictionHandler extends MethodHandler {
        public HasUserRestrictionHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        /**
         * Exceptions from the helper are not caught here; they leave through the declared throws
         * clause.
         */
        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("hasUserRestriction", args, hookResult);
        }
    }

    /**
     * Handles setUserRestrictions as a call whose return is discarded. The args pass through
     * SdkArgsAdapter and then go to MiniUserManager's method of that name.
     */
    public static class SetUserRestrictionsHandler extends MethodHandler {
        public SetUserRestrictionsHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);

            // Reassigning the parameter only changes this method's local reference. With the
            // adapter as shown, it is the same array, so the caller's args object is what reaches
            // the target.
            args = SdkArgsAdapter.prepareArgs(method, args);

            // Unlike the typed calls above, no parameter types are given. hookResult is not
            // touched, so it keeps whatever MethodHandler's afterInvoke left in it.
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "setUserRestrictions", args);
        }
    }

    /**
     * Delegates getProfileParent to HookHelper after the superclass step; the log line from
     * beforeInvoke is the only output this class produces itself.
     */
    public static class GetProfileParentHandler extends MethodHandler {
        public GetProfileParentHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getProfileParent", args, hookResult);
        }
    }

    /**
     * Routes getCredentialOwnerProfile through HookHelper.invokeAndSetResult, the same path the
     * other query handlers take.
     */
    public static class GetCredentialOwnerProfileHandler extends MethodHandler {
        public GetCredentialOwnerProfileHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getCredentialOwnerProfile", args, hookResult);
        }
    }

    /**
     * Unlike createUser, which calls MiniUserManager directly with fixed types,
     * createProfileForUser goes through HookHelper with the untyped args array.
     */
    public static class CreateProfileForUserHandler extends MethodHandler {
        public CreateProfileForUserHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("createProfileForUser", args, hookResult);
        }
    }

    /**
     * Forwards setUserEnabled to MiniUserManager by name with the original args, without
     * SdkArgsAdapter, and ignores what the call returns.
     */
    public static class SetUserEnabledHandler extends MethodHandler {
        public SetUserEnabledHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "setUserEnabled", args);
        }
    }

    /**
     * Although removeUser changes state like the setters, it goes through HookHelper with
     * hookResult handed on, instead of leaving hookResult alone as the setters do.
     */
    public static class RemoveUserHandler extends MethodHandler {
        public RemoveUserHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("removeUser", args, hookResult);
        }
    }

    /**
     * Forwards setUserName by name to MiniUserManager; the reflective return is dropped and
     * hookResult is left unchanged.
     */
    public static class SetUserNameHandler extends MethodHandler {
        public SetUserNameHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "setUserName", args);
        }
    }

    /**
     * Forwards setUserIcon the same way as setUserName; the icon object in args is passed through
     * as received.
     */
    public static class SetUserIconHandler extends MethodHandler {
        public SetUserIconHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "setUserIcon", args);
        }
    }

    /**
     * Handles getUserIcon with an untyped reflective call whose return is stored in hookResult. It
     * is the only untyped MiniUserManager call here that sets a result itself.
     */
    public static class GetUserIconHandler extends MethodHandler {
        public GetUserIconHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);

            // The icon value is fetched before setResult, so a failing reflective call leaves
            // hookResult as MethodHandler's afterInvoke left it.
            Object value = ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "getUserIcon", args);

            int sdkInt = Build.VERSION.SDK_INT;
            hookResult.setResult(value);
        }
    }

    /**
     * Delegates getUsers to HookHelper; args goes through as received, including when it is empty.
     */
    public static class GetUsersHandler extends MethodHandler {
        public GetUsersHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getUsers", args, hookResult);
        }
    }

    /**
     * Delegates getProfiles to HookHelper, using the same name string it is registered under.
     */
    public static class GetProfilesHandler extends MethodHandler {
        public GetProfilesHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getProfiles", args, hookResult);
        }
    }

    /**
     * Delegates canAddMoreManagedProfiles; this handler writes no result of its own and leaves
     * that to the helper, which receives hookResult.
     */
    public static class CanAddMoreManagedProfilesHandler extends MethodHandler {
        public CanAddMoreManagedProfilesHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("canAddMoreManagedProfiles", args, hookResult);
        }
    }

    /**
     * Delegates getUserCreationTime by name; like the other HookHelper handlers, it does nothing
     * after the helper returns.
     */
    public static class GetUserCreationTimeHandler extends MethodHandler {
        public GetUserCreationTimeHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getUserCreationTime", args, hookResult);
        }
    }

    /**
     * Delegates isRestricted through HookHelper; the before-step still returns true after the
     * superclass step, as in every handler.
     */
    public static class IsRestrictedHandler extends MethodHandler {
        public IsRestrictedHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("isRestricted", args, hookResult);
        }
    }

    /**
     * Delegates getUserSerialNumber to HookHelper with args as received.
     */
    public static class GetUserSerialNumberHandler extends MethodHandler {
        public GetUserSerialNumberHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getUserSerialNumber", args, hookResult);
        }
    }

    /**
     * Delegates getUserHandle to HookHelper; the string passed is the method name that gets looked
     * up, not the class name.
     */
    public static class GetUserHandleHandler extends MethodHandler {
        public GetUserHandleHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getUserHandle", args, hookResult);
        }
    }

    /**
     * The second handler that runs args through SdkArgsAdapter before a by-name call to
     * MiniUserManager; the call's return is discarded.
     */
    public static class SetSystemControlledUserRestrictionHandler extends MethodHandler {
        public SetSystemControlledUserRestrictionHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);

            // Same pass-through as in the setUserRestrictions handler: the array handed to the
            // target is the one received.
            args = SdkArgsAdapter.prepareArgs(method, args);

            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "setSystemControlledUserRestriction", args);
        }
    }

    /**
     * Forwards setApplicationRestrictions without parameter types, whereas the
     * getApplicationRestrictions handler fixes them; the return is ignored.
     */
    public static class SetApplicationRestrictionsHandler extends MethodHandler {
        public SetApplicationRestrictionsHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "setApplicationRestrictions", args);
        }
    }

    /**
     * Per-user form of the application-restrictions query, delegated to HookHelper rather than
     * called with fixed types like getApplicationRestrictions.
     */
    public static class GetApplicationRestrictionsForUserHandler extends MethodHandler {
        public GetApplicationRestrictionsForUserHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getApplicationRestrictionsForUser", args, hookResult);
        }
    }

    /**
     * Forwards removeRestrictions to MiniUserManager by name and leaves hookResult alone.
     */
    public static class RemoveRestrictionsHandler extends MethodHandler {
        public RemoveRestrictionsHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "removeRestrictions", args);
        }
    }

    /**
     * Forwards setDefaultGuestRestrictions to MiniUserManager and drops the return, while the
     * matching getter below takes the HookHelper route.
     */
    public static class SetDefaultGuestRestrictionsHandler extends MethodHandler {
        public SetDefaultGuestRestrictionsHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "setDefaultGuestRestrictions", args);
        }
    }

    /**
     * Delegates getDefaultGuestRestrictions to HookHelper with hookResult.
     */
    public static class GetDefaultGuestRestrictionsHandler extends MethodHandler {
        public GetDefaultGuestRestrictionsHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("getDefaultGuestRestrictions", args, hookResult);
        }
    }

    /**
     * Delegates markGuestForDeletion through HookHelper, so hookResult is handed on even though
     * the method changes state.
     */
    public static class MarkGuestForDeletionHandler extends MethodHandler {
        public MarkGuestForDeletionHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("markGuestForDeletion", args, hookResult);
        }
    }

    /**
     * Despite the set prefix, this handler goes through HookHelper with hookResult, unlike the
     * setters that call MiniUserManager directly.
     */
    public static class SetRestrictionsChallengeHandler extends MethodHandler {
        public SetRestrictionsChallengeHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("setRestrictionsChallenge", args, hookResult);
        }
    }

    /**
     * Delegates checkRestrictionsChallenge; the value in args is passed on without being inspected
     * here.
     */
    public static class CheckRestrictionsChallengeHandler extends MethodHandler {
        public CheckRestrictionsChallengeHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("checkRestrictionsChallenge", args, hookResult);
        }
    }

    /**
     * Delegates hasRestrictionsChallenge to HookHelper with args unchanged.
     */
    public static class HasRestrictionsChallengeHandler extends MethodHandler {
        public HasRestrictionsChallengeHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("hasRestrictionsChallenge", args, hookResult);
        }
    }

    /**
     * Forwards setGuestEnabled to MiniUserManager by name; the result of that call is discarded.
     */
    public static class SetGuestEnabledHandler extends MethodHandler {
        public SetGuestEnabledHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "setGuestEnabled", args);
        }
    }

    /**
     * Delegates isGuestEnabled to HookHelper, so the read side and the setGuestEnabled write side
     * take different paths.
     */
    public static class IsGuestEnabledHandler extends MethodHandler {
        public IsGuestEnabledHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            HookHelper.invokeAndSetResult("isGuestEnabled", args, hookResult);
        }
    }

    /**
     * Forwards wipeUser by name to MiniUserManager and discards any return value; hookResult keeps
     * what the earlier steps left.
     */
    public static class WipeUserHandler extends MethodHandler {
        public WipeUserHandler(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object obj, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(UserManagerHook2.getTag(), StringHelper.concatTo(StringHelper.builder("method:"), method));
            super.beforeInvoke(obj, method, args, hookResult);
            return true;
        }

        @Override
        public void afterInvoke(Object obj, Method method, Object[] args, Object returnValue, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(obj, method, args, returnValue, hookResult);
            ReflectUtils.invokeMethod(MiniUserManager.getInstance(), "wipeUser", args);
        }
    }

    /**
     * Fills the inherited hooks map, keyed by method name, with a fresh handler per name, each
     * built with the inherited context. A key repeated later would replace the earlier entry
     * because put overwrites, but each name appears once here. A method name not listed gets no
     * entry in this map.
     */
    @Override
    public void registerHooks() {

        // asBinder is the one entry that is a MethodHook rather than a MethodHandler, and the one
        // that needs this instance, because it reads the captured binder.
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("createUser", new CreateUserHandler(context));
        hooks.put("getApplicationRestrictions", new GetApplicationRestrictionsHandler(context));
        hooks.put("getUserInfo", new GetUserInfoHandler(context));
        hooks.put("getUserRestrictions", new GetUserRestrictionsHandler(context));
        hooks.put("hasUserRestriction", new HasUserRestrictionHandler(context));
        hooks.put("setUserRestrictions", new SetUserRestrictionsHandler(context));
        hooks.put("getProfileParent", new GetProfileParentHandler(context));
        hooks.put("getCredentialOwnerProfile", new GetCredentialOwnerProfileHandler(context));
        hooks.put("createProfileForUser", new CreateProfileForUserHandler(context));
        hooks.put("setUserEnabled", new SetUserEnabledHandler(context));
        hooks.put("removeUser", new RemoveUserHandler(context));
        hooks.put("setUserName", new SetUserNameHandler(context));
        hooks.put("setUserIcon", new SetUserIconHandler(context));
        hooks.put("getUserIcon", new GetUserIconHandler(context));
        hooks.put("getUsers", new GetUsersHandler(context));
        hooks.put("getProfiles", new GetProfilesHandler(context));
        hooks.put("canAddMoreManagedProfiles", new CanAddMoreManagedProfilesHandler(context));
        hooks.put("getUserCreationTime", new GetUserCreationTimeHandler(context));
        hooks.put("isRestricted", new IsRestrictedHandler(context));
        hooks.put("getUserSerialNumber", new GetUserSerialNumberHandler(context));
        hooks.put("getUserHandle", new GetUserHandleHandler(context));


        // Handled like setUserRestrictions, with args passed through SdkArgsAdapter before the
        // by-name call.
        hooks.put("setSystemControlledUserRestriction", new SetSystemControlledUserRestrictionHandler(context));

        hooks.put("setApplicationRestrictions", new SetApplicationRestrictionsHandler(context));
        hooks.put("getApplicationRestrictionsForUser", new GetApplicationRestrictionsForUserHandler(context));
        hooks.put("removeRestrictions", new RemoveRestrictionsHandler(context));
        hooks.put("setDefaultGuestRestrictions", new SetDefaultGuestRestrictionsHandler(context));
        hooks.put("getDefaultGuestRestrictions", new GetDefaultGuestRestrictionsHandler(context));
        hooks.put("markGuestForDeletion", new MarkGuestForDeletionHandler(context));
        hooks.put("setRestrictionsChallenge", new SetRestrictionsChallengeHandler(context));
        hooks.put("checkRestrictionsChallenge", new CheckRestrictionsChallengeHandler(context));
        hooks.put("hasRestrictionsChallenge", new HasRestrictionsChallengeHandler(context));
        hooks.put("setGuestEnabled", new SetGuestEnabledHandler(context));
        hooks.put("isGuestEnabled", new IsGuestEnabledHandler(context));

        // Adding a method means adding both a handler class and a put here, with the key spelled
        // exactly as the method name.
        hooks.put("wipeUser", new WipeUserHandler(context));
    }

    /**
     * Static accessor for TAG14, called by every handler when it logs.
     */
    public static String getTag() {
        return TAG14;
    }

    /**
     * Static accessor used by AsBinderHook. The argument must be non-null, and the result is the
     * binder saved at construction.
     */
    public static IBinder getBinder(UserManagerHook2 userManagerHook2) {
        return userManagerHook2.binder;
    }

    /**
     * Returns true without checking the SDK level or the context, so this method never reports the
     * hook as disabled.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
