/*
 * Sends account-manager binder calls made on a wrapped service to MiniAccountManager instead.
 * registerHooks fills the inherited hooks map, keyed by method name, with one handler per call.
 * Each handler except the asBinder one logs in beforeInvoke. In afterInvoke it prepares the
 * argument array, calls a MiniAccountManager method of the same or a close name by reflection with
 * an explicit parameter-type list, and for some calls stores the returned value as the hook
 * result. Response callbacks are wrapped in ResponseProxy so replies reach the caller's object
 * through reflection, and several getters pad a short argument array with DockerClient's process
 * name.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.accounts.Account;
import android.accounts.IAccountManagerResponse;
import android.accounts.special.MiniAccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;
import com.dralerio.droidplugin.hook.handle.MethodHandler;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import lanrovex.ReflectUtils;
import lanrovex.UserCheck;

/**
 * Keeps the service's binder next to the context and hooks map it gets from BinderHook.
 * AsBinderHook is a non-static inner class because it reads this instance's binder through
 * getBinder.
 */
public final class AccountManagerHook extends BinderHook{

	/**
	 * Captured once in the constructor from service.asBinder(). AsBinderHook hands it back, so
	 * asBinder on the hooked interface yields the binder of the service given at construction.
	 */
	public final IBinder binder;
	/**
	 * service must be non-null, since asBinder is called on it right after super runs.
	 */
	public AccountManagerHook(Context context,IInterface service) {
		super(context, service);
		this.binder =  service.asBinder();
	}
	/**
	 * Each key is a method name, and each put creates a new handler bound to the host context.
	 * removeAccount and removeAccountAsUser therefore share a class but not an instance.
	 */
	@Override
	public void registerHooks() {
		hooks.put("asBinder", new AsBinderHook(context));
		hooks.put("getAccountsAsUser", new GetAccountsAsUserHook(context));
		hooks.put("getAccounts", new GetAccountsHook(context));
		hooks.put("getAccountsByTypeForPackage", new GetAccountsByTypeHook(context));

		hooks.put("addAccount", new AddAccountHook(context));
		hooks.put("addAccountExplicitly", new AddAccountExplicitlyHook(context));
		hooks.put("clearPassword", new ClearPasswordHook(context));
		hooks.put("confirmCredentials", new ConfirmCredentialsHook(context));
		// The as-user form is sent to a handler that copies the array and keeps only four values,
		// so trailing extras do not reach the four-type confirmCredentials signature.
		hooks.put("confirmCredentialsAsUser", new ConfirmCredentialsWithUiHook(context));
		hooks.put("editProperties", new EditPropertiesHook(context));
		hooks.put("getAuthToken", new GetAuthTokenHook(context));
		hooks.put("getAuthenticatorTypes", new GetAuthenticatorTypesHook(context));
		hooks.put("getPassword", new GetPasswordHook(context));
		hooks.put("getPreviousName", new GetPreviousNameHook(context));
		hooks.put("getUserData", new GetUserDataHook(context));
		hooks.put("hasFeatures", new HasFeaturesHook(context));
		hooks.put("invalidateAuthToken", new InvalidateAuthTokenHook(context));
		hooks.put("peekAuthToken", new PeekAuthTokenHook(context));
		hooks.put("removeAccount", new RemoveAccountHook(context));
		// removeAccountAsUser carries more values than removeAccount. RemoveAccountHook cuts the
		// array to three so both names fit one MiniAccountManager signature.
		hooks.put("removeAccountAsUser", new RemoveAccountHook(context));
		hooks.put("removeAccountExplicitly", new RemoveAccountExplicitlyHook(context));
		hooks.put("setAuthToken", new SetAuthTokenHook(context));
		hooks.put("setPassword", new SetPasswordHook(context));
		hooks.put("setUserData", new SetUserDataHook(context));
		hooks.put("updateCredentials", new UpdateCredentialsHook(context));
		hooks.put("updateAppPermission", new UpdateAppPermissionHook(context));

		hooks.put("getAuthTokenLabel", new GetAuthTokenLabelHook(context));
		hooks.put("accountAuthenticated", new AccountAuthenticatedHook(context));
		hooks.put("addSharedAccountAsUser", new AddSharedAccountHook(context));
		hooks.put("getSharedAccountsAsUser", new GetSharedAccountsHook(context));

		hooks.put("removeSharedAccountAsUser", new RemoveSharedAccountHook(context));
		hooks.put("renameAccount", new RenameAccountHook(context));
		hooks.put("renameSharedAccountAsUser", new RenameSharedAccountHook(context));
		hooks.put("getAccountsByFeatures", new GetAccountsByFeaturesHook(context));

		// Added only from API 26 on, where this call exists in the platform account-manager
		// interface. Older releases get no entry under this name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			hooks.put("addAccountExplicitlyWithVisibility", new AddAccountExplicitlyWithVisibilityHook(context));
		}
	}

	/**
	 * Returns true with no condition, so this hook never reports itself disabled.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
	/**
	 * The log tag every handler reads through getTag(); it is the simple class name,
	 * "AccountManagerHook".
	 */
	public static final String tag = AccountManagerHook.class.getSimpleName();
	public static HashMap<IAccountManagerResponse,Object> callbacks = new HashMap<IAccountManagerResponse, Object>();

	// Forwards account manager responses to the original response object via reflection.
	public static class ResponseProxy extends  IAccountManagerResponse.Stub{

		public final Object target;
		/**
		 * target is the caller's original response object. It is held as a plain Object and
		 * reached only by method name through ReflectUtils, never through a typed interface.
		 */
		public ResponseProxy(Object target) {
			this.target = target;
		}

		/**
		 * Forwards the code and message to target's onError by name. Lookup, access and
		 * target-side failures are printed and not rethrown, so this binder callback always
		 * returns normally.
		 */
		@Override
		public void onError(int errorCode, String errorMessage) {
			try {
				ReflectUtils.invokeMethod(target, "onError", errorCode, errorMessage);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Same forwarding as onError, for onResult. The Bundle goes through as given, null
		 * included, and any reflection failure is printed rather than thrown.
		 */
		@Override
		public void onResult(Bundle result) {
			try {
				ReflectUtils.invokeMethod(target, "onResult", result);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static helpers that adjust a raw binder argument array by method name before it is sent to
	 * MiniAccountManager.
	 */
	public static class ArgsFixer{
		/**
		 * Returns exactly what fixArgs returns, which is the same array it was given, edited in
		 * place. A caller that keeps its old reference sees the same edits.
		 */
		public static Object[] prepareArgs(Method method, Object[] objects) {
			Object[] _objects = fixArgs(method, objects);
			int sdkInt =  Build.VERSION.SDK_INT;
			return _objects;
		}

		// Replaces the uid argument of some calls with the virtual uid.
		public static Object[] fixArgs(Method method, Object[] _objects) {
			// Names are compared ignoring case. For getAccountsForPackage the second value becomes
			// the virtual uid; for updateAppPermission it is the third. For example, {pkg, 10123,
			// op} becomes {pkg, vuid, op}. Any other name leaves the array untouched. The array
			// must be long enough for the index written.
			int sdkInt =  Build.VERSION.SDK_INT;
			if (method.getName().equalsIgnoreCase("getAccountsForPackage")) {
				_objects[1] = DockerClient.getVuid();
			}else if (method.getName().equalsIgnoreCase("updateAppPermission")) {
				_objects[2] = DockerClient.getVuid();
			}
			return _objects;
		}
	}
	/**
	 * Static accessor used by AsBinderHook to read the binder stored on the given instance; aThis
	 * must be non-null.
	 */
	public static IBinder getBinder(AccountManagerHook aThis) {
		return aThis.binder;
	}
	/**
	 * Static so the static nested handlers below can log under the shared tag.
	 */
	public static String getTag() {
		return tag;
	}

	/**
	 * Answers asBinder with the binder stored in the enclosing AccountManagerHook.
	 */
	public class AsBinderHook extends MethodHook {

		public AsBinderHook(Context hostContext) {
			super(hostContext);
		}
		/**
		 * Sets the result from the stored binder and returns at once. Unlike every other handler
		 * here, it neither logs nor calls super.
		 */
		@Override
		public final boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
			hookResult.setResult(getBinder(AccountManagerHook.this));
			return true;
		}
	}

	/**
	 * Replaces the answer to getAccountsAsUser with the accounts MiniAccountManager returns for
	 * the same request.
	 */
	public static class GetAccountsAsUserHook extends MethodHandler {

		public GetAccountsAsUserHook(Context hostContext) {
			super(hostContext);
		}
		/**
		 * Logs the method name, runs the base handler and returns true whatever the base returned.
		 * The same shape repeats in every handler below this one.
		 */
		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}

		/**
		 * Runs after the base call. The result it received is ignored and replaced by the accounts
		 * from MiniAccountManager.
		 */
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
			// prepareArgs only edits arrays for getAccountsForPackage and updateAppPermission, so
			// here it returns args as received.
			args = ArgsFixer.prepareArgs(method, args);

			// Two incoming values are padded with the process name to fill (String, int, String).
			// For example, {type, 0} becomes {type, 0, processName}. With three or more values the
			// array goes as it is, so it must already match those three types.
			Object[] invokeArgs = args.length < 3 ? new Object[]{args[0],args[1],DockerClient.getProcessName()} : args;
			Object accounts = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getAccountsAsUser", new Class[]{String.class, int.class, String.class}, invokeArgs);
			// Stored before super.afterInvoke runs, and the same accounts are passed to super as
			// its result.
			hookResult.setResult(accounts);
			super.afterInvoke(receiver, method, args, accounts, hookResult);
		}
	}
	/**
	 * Registered under getAccountsByTypeForPackage; it answers with MiniAccountManager's accounts
	 * for that call.
	 */
	public static class GetAccountsByTypeHook extends MethodHandler {

		public GetAccountsByTypeHook(Context hostContext) {
			super(hostContext);
		}
		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method   method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}

		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// prepareArgs does not match this method name, so args come back unchanged.
			args = ArgsFixer.prepareArgs(method, args);

			// A two-value array {type, packageName} gains the process name as a third String; the
			// typed call needs (String, String, String). Longer arrays are passed without change.
			Object[] invokeArgs = args.length < 3 ? new Object[]{args[0],args[1],DockerClient.getProcessName()} : args;
			Object accounts = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getAccountsByTypeForPackage", new Class[]{String.class, String.class, String.class}, invokeArgs);
			hookResult.setResult(accounts);
			super.afterInvoke(receiver, method, args, accounts, hookResult);
		}
	}
	/**
	 * Answers getAccounts with the accounts MiniAccountManager returns.
	 */
	public static class GetAccountsHook extends MethodHandler {

		public GetAccountsHook(Context hostContext) {
			super(hostContext);
		}
		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}

		@Override
		public void afterInvoke(Object receiver, final Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			args = ArgsFixer.prepareArgs(method, args);

			// Uses <= 1, so a one-value array {type} becomes {type, processName}. args must hold
			// at least one value because args[0] is read. Two or more values go through as
			// received.
			Object[] invokeArgs = args.length <= 1 ? new Object[]{args[0],DockerClient.getProcessName()} : args;
			Object accounts = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getAccounts", new Class[]{String.class, String.class}, invokeArgs);
			hookResult.setResult(accounts);
			super.afterInvoke(receiver, method, args, accounts, hookResult);
		}
	}

	/**
	 * Forwards addAccount to MiniAccountManager only when the gate below passes. The array length
	 * selects which signature is used.
	 */
	public static class AddAccountHook extends MethodHandler {
		public AddAccountHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Forwards only when the plugin package manager's state equals 1 and the default user
			// id passes UserCheck. Otherwise the hook result is set to null and MiniAccountManager
			// is not called.
			if (PluginPackageManager.getInstance().getState() == 1 && UserCheck.isAllowed(DockerClient.getDefaultUserId())) {

				Class<?>[] typeArr = null;
				// A three-value array is sent as (Account, String, Bundle) with no callback to
				// wrap. Any other length is taken as the six-value callback form whose first value
				// is the response.
				if (args.length == 3) {
					typeArr = new Class<?>[]{Account.class, String.class, Bundle.class};
				}else {
					// The wrap replaces args[0] in the caller's array, so super.afterInvoke below
					// also receives the proxy.
					args[0] = new ResponseProxy(args[0]);
					typeArr = new Class<?>[]{IAccountManagerResponse.class, String.class, String.class, String[].class, boolean.class, Bundle.class};
				}
				// result is reassigned, so super gets MiniAccountManager's value. On the denied
				// branch, super still gets the original result parameter while hookResult holds
				// null.
				result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "addAccount", typeArr, args);
				hookResult.setResult(result);
			}else {
				hookResult.setResult(null);
			}
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Sends addAccountExplicitly to MiniAccountManager and returns its answer as the hook result.
	 */
	public static class AddAccountExplicitlyHook extends MethodHandler {
		public AddAccountExplicitlyHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			Class<?>[] typeArr = new Class<?>[]{Account.class, String.class, Bundle.class};
			// copyOf keeps the first three values and pads with null if fewer arrive. For example,
			// {account, password, extras, x} becomes {account, password, extras}. The caller's
			// array is not changed.
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "addAccountExplicitly", typeArr, java.util.Arrays.copyOf(args, 3));
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Sends clearPassword to MiniAccountManager for the given Account.
	 */
	public static class ClearPasswordHook extends MethodHandler {
		public ClearPasswordHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			Class<?>[] typeArr = new Class<?>[]{Account.class};
			// args are passed as received against the single Account type. The return value is
			// dropped and hookResult is left as it was.
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "clearPassword", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Sends confirmCredentials to MiniAccountManager with the caller's response wrapped in a
	 * ResponseProxy.
	 */
	public static class ConfirmCredentialsHook extends MethodHandler {
		public ConfirmCredentialsHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Wrapping in place means the caller's array already holds the proxy when
			// super.afterInvoke runs.
			args[0] = new ResponseProxy(args[0]);

			// Four typed values: response, Account, options Bundle and a boolean. The array must
			// already have that length, since it is not trimmed here.
			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, Account.class, Bundle.class, boolean.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "confirmCredentials", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Registered for confirmCredentialsAsUser and sent on as plain confirmCredentials.
	 */
	public static class ConfirmCredentialsWithUiHook extends MethodHandler {
		public ConfirmCredentialsWithUiHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] objs, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Works on a copy, so objs keeps the caller's own response object. super.afterInvoke
			// below receives the untouched array.
			Object[] _objs = new Object[objs.length];
			System.arraycopy(objs, 0, _objs, 0, _objs.length);
			_objs[0] = new ResponseProxy(_objs[0]);

			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, Account.class, Bundle.class, boolean.class};
			// copyOf(_objs, 4) keeps response, Account, Bundle and boolean, and drops any later
			// values. An array with fewer than four values would be padded with null.
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "confirmCredentials", typeArr, java.util.Arrays.copyOf(_objs, 4));
			super.afterInvoke(receiver, method, objs, result, hookResult);
		}
	}
	/**
	 * Sends editProperties to MiniAccountManager with a wrapped response.
	 */
	public static class EditPropertiesHook extends MethodHandler {
		public EditPropertiesHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			args[0] = new ResponseProxy(args[0]);

			// Three typed values: response, a String and a boolean. args are not trimmed, so they
			// must arrive in that order and length.
			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, String.class, boolean.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "editProperties", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Sends getAuthToken to MiniAccountManager with a wrapped response.
	 */
	public static class GetAuthTokenHook extends MethodHandler {
		public GetAuthTokenHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			args[0] = new ResponseProxy(args[0]);

			// Six typed values: response, Account, String, two booleans and a Bundle. No return
			// value is stored in hookResult, so answers can reach the caller only through the
			// proxy.
			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, Account.class, String.class, boolean.class, boolean.class, Bundle.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getAuthToken", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Answers getAuthenticatorTypes from MiniAccountManager.
	 */
	public static class GetAuthenticatorTypesHook extends MethodHandler {
		public GetAuthenticatorTypesHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// prepareArgs leaves this method name alone, so the single int is sent as received.
			args = ArgsFixer.prepareArgs(method, args);
			Class<?>[] typeArr = new Class<?>[]{int.class};
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getAuthenticatorTypes", typeArr, args);
			// MiniAccountManager's answer replaces whatever the base call produced, and it is also
			// passed to super.
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Answers getPassword from MiniAccountManager for the given Account.
	 */
	public static class GetPasswordHook extends MethodHandler {
		public GetPasswordHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			Class<?>[] typeArr = new Class<?>[]{Account.class};
			// args go as received against the single Account type, and the returned password
			// becomes the hook result.
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getPassword", typeArr, args);
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Answers getPreviousName from MiniAccountManager for the given Account.
	 */
	public static class GetPreviousNameHook extends MethodHandler {
		public GetPreviousNameHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method   method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			Class<?>[] typeArr = new Class<?>[]{Account.class};
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getPreviousName", typeArr, args);
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Answers getUserData from MiniAccountManager.
	 */
	public static class GetUserDataHook extends MethodHandler {
		public GetUserDataHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Typed as (Account, String) with the key as the second value; the String it returns
			// becomes the hook result.
			Class<?>[] typeArr = new Class<?>[]{Account.class, String.class};
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getUserData", typeArr, args);
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Sends hasFeatures to MiniAccountManager with a wrapped response and a padded or trimmed
	 * argument list.
	 */
	public static class HasFeaturesHook extends MethodHandler {
		public HasFeaturesHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// prepareArgs does not match hasFeatures, so the array is unchanged before the wrap.
			args = ArgsFixer.prepareArgs(method, args);
			args[0] = new ResponseProxy(args[0]);

			// With fewer than four values, the process name is added as the fourth String. For
			// example {proxy, account, features} becomes {proxy, account, features, processName}.
			// Otherwise the last value is the package (from API 33 a user id comes before it).
			// invokeArgs is built after the wrap, so the proxy is always its first value.
			Object[] invokeArgs = args.length < 4 ? new Object[]{args[0],args[1],args[2],DockerClient.getProcessName()} : new Object[]{args[0],args[1],args[2],args[args.length - 1]};
			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, Account.class, String[].class, String.class};
			// Nothing is stored in hookResult here; the caller learns the answer only through the
			// proxy's callbacks.
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "hasFeatures", typeArr, invokeArgs);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Sends invalidateAuthToken to MiniAccountManager.
	 */
	public static class InvalidateAuthTokenHook extends MethodHandler {
		public InvalidateAuthTokenHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Typed as two Strings with no Account. The call's return value is ignored and
			// hookResult is not set.
			Class<?>[] typeArr = new Class<?>[]{String.class, String.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "invalidateAuthToken", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Answers peekAuthToken from MiniAccountManager.
	 */
	public static class PeekAuthTokenHook extends MethodHandler {
		public PeekAuthTokenHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			Class<?>[] typeArr = new Class<?>[]{Account.class, String.class};
			// Typed as (Account, String). The cached token it returns, null included, becomes the
			// hook result.
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "peekAuthToken", typeArr, args);
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Handles both removeAccount and removeAccountAsUser through one three-value removeAccount
	 * call.
	 */
	public static class RemoveAccountHook extends MethodHandler {
		public RemoveAccountHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// prepareArgs changes nothing for removeAccount. The array is cut to (response, Account,
			// boolean) to fit the type list below: removeAccountAsUser adds the user id.
			args = ArgsFixer.prepareArgs(method, args);
			// Wrapped before the copy below, so the three-value copy starts with the proxy, and
			// the caller's args also hold it.
			args[0] = new ResponseProxy(args[0]);

			Class<?>[] cTypes = new Class<?>[]{IAccountManagerResponse.class, Account.class, boolean.class};

			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "removeAccount", cTypes, java.util.Arrays.copyOf(args, 3));
			// The value MiniAccountManager returns becomes the hook result and is passed on to
			// super.
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends removeAccountExplicitly to MiniAccountManager and returns its answer.
	 */
	public static class RemoveAccountExplicitlyHook extends MethodHandler {
		public RemoveAccountExplicitlyHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			Class<?>[] typeArr = new Class<?>[]{Account.class};
			// args go as received against the single Account type.
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "removeAccountExplicitly", typeArr, args);
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends setAuthToken to MiniAccountManager.
	 */
	public static class SetAuthTokenHook extends MethodHandler {
		public SetAuthTokenHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Three values go as received: the Account and two Strings. Nothing is stored in
			// hookResult.
			Class<?>[] typeArr = new Class<?>[]{Account.class, String.class, String.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "setAuthToken", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends setPassword to MiniAccountManager.
	 */
	public static class SetPasswordHook extends MethodHandler {
		public SetPasswordHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Typed as (Account, String); the array is not trimmed, and the return value is not
			// kept.
			Class<?>[] typeArr = new Class<?>[]{Account.class, String.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "setPassword", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends setUserData to MiniAccountManager.
	 */
	public static class SetUserDataHook extends MethodHandler {
		public SetUserDataHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Typed as Account, key and value; args pass through unchanged and hookResult is
			// untouched.
			Class<?>[] typeArr = new Class<?>[]{Account.class, String.class, String.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "setUserData", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends updateCredentials to MiniAccountManager with a wrapped response.
	 */
	public static class UpdateCredentialsHook extends MethodHandler {
		public UpdateCredentialsHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			args[0] = new ResponseProxy(args[0]);

			// Five typed values: response, Account, a String, a boolean and a Bundle.
			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, Account.class, String.class, boolean.class, Bundle.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "updateCredentials", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends updateAppPermission to MiniAccountManager.
	 */
	public static class UpdateAppPermissionHook extends MethodHandler {
		public UpdateAppPermissionHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// fixArgs has a case for this method name, but it runs only through prepareArgs, which
			// this handler does not call. The third value is therefore sent as received.
			Class<?>[] typeArr = new Class<?>[]{Account.class, String.class, int.class, boolean.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "updateAppPermission", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends getAuthTokenLabel to MiniAccountManager with a wrapped response.
	 */
	public static class GetAuthTokenLabelHook extends MethodHandler {
		public GetAuthTokenLabelHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			args[0] = new ResponseProxy(args[0]);

			// Typed as the response and two Strings; answers can arrive only through the proxy.
			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, String.class,String.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getAuthTokenLabel", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Answers accountAuthenticated from MiniAccountManager.
	 */
	public static class AccountAuthenticatedHook extends MethodHandler {
		public AccountAuthenticatedHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			Class<?>[] typeArr = new Class<?>[]{Account.class};
			// The value returned for the given Account becomes the hook result.
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "accountAuthenticated", typeArr, args);
			hookResult.setResult(result);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends addSharedAccountAsUser to MiniAccountManager.
	 */
	public static class AddSharedAccountHook extends MethodHandler {
		public AddSharedAccountHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Typed as (Account, int), matching the as-user signature. The return value is dropped
			// and hookResult is not set.
			Class<?>[] typeArr = new Class<?>[]{Account.class, int.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "addSharedAccountAsUser", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends getSharedAccountsAsUser to MiniAccountManager.
	 */
	public static class GetSharedAccountsHook extends MethodHandler {
		public GetSharedAccountsHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			Class<?>[] typeArr = new Class<?>[]{int.class};
			// The single int is sent as received. The value MiniAccountManager returns is not
			// copied into hookResult.
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getSharedAccountsAsUser", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Sends removeSharedAccountAsUser to MiniAccountManager.
	 */
	public static class RemoveSharedAccountHook extends MethodHandler {
		public RemoveSharedAccountHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Typed as (Account, int). The return value is not kept, so hookResult is left as the
			// base call left it.
			Class<?>[] typeArr = new Class<?>[]{Account.class, int.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "removeSharedAccountAsUser", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends renameAccount to MiniAccountManager with a wrapped response.
	 */
	public static class RenameAccountHook extends MethodHandler {
		public RenameAccountHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			args[0] = new ResponseProxy(args[0]);

			// Typed as response, Account and the new name. The rename outcome can only come back
			// through the proxy.
			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, Account.class, String.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "renameAccount", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends renameSharedAccountAsUser to MiniAccountManager.
	 */
	public static class RenameSharedAccountHook extends MethodHandler {
		public RenameSharedAccountHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}

		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Typed as Account, new name and int user value, all passed as received without a
			// wrapped callback.
			Class<?>[] typeArr = new Class<?>[]{Account.class,String.class, int.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "renameSharedAccountAsUser", typeArr, args);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}

	/**
	 * Sends getAccountsByFeatures to MiniAccountManager with a wrapped response.
	 */
	public static class GetAccountsByFeaturesHook extends MethodHandler {
		public GetAccountsByFeaturesHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// prepareArgs does not match this method name, so the array is unchanged before the
			// wrap on the next line.
			args = ArgsFixer.prepareArgs(method, args);
			args[0] = new ResponseProxy(args[0]);

			// Three values {proxy, type, features} gain the process name as a fourth String. With
			// four or more values the array goes as received and must fit the four types. It is
			// built after the wrap, so it starts with the proxy.
			Object[] invokeArgs = args.length <= 3 ? new Object[]{args[0],args[1],args[2],DockerClient.getProcessName()} : args;
			Class<?>[] typeArr = new Class<?>[]{IAccountManagerResponse.class, String.class, String[].class, String.class};
			ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "getAccountsByFeatures", typeArr, invokeArgs);
			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
	/**
	 * Extends MethodHook rather than MethodHandler and is a non-static inner class. It is
	 * registered only on API 26 and above.
	 */
	public class AddAccountExplicitlyWithVisibilityHook extends MethodHook {
		public AddAccountExplicitlyWithVisibilityHook(Context hostContext) {
			super(hostContext);
		}

		@Override
		public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
			Log.i(getTag(), "method.name:" + method.getName());
			super.beforeInvoke(receiver, method, args, hookResult);
			return true;
		}
		@Override
		public void afterInvoke(Object receiver, Method method, Object[] args, @SuppressWarnings("SameParameterValue") Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {


			Class<?>[] typeArr = new Class<?>[]{Account.class, String.class, Bundle.class};
			// drops the visibility map so the plain addAccountExplicitly signature matches
			Object[] invokeArgs = args.length >= 4 ? new Object[]{args[0],args[1],args[2]} : args;
			// Sent to plain addAccountExplicitly. An array with fewer than four values goes
			// through unchanged against the three types.
			result = ReflectUtils.invokeMethodWithTypes(MiniAccountManager.getInstance(), "addAccountExplicitly", typeArr, invokeArgs);
			// The answer becomes the hook result. The caller's original args, visibility value
			// included, go on to super.
			hookResult.setResult(result);

			super.afterInvoke(receiver, method, args, result, hookResult);
		}
	}
}
