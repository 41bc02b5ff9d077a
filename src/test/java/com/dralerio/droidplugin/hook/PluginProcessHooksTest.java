package com.dralerio.droidplugin.hook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManager;
import android.accounts.IAccountManagerResponse;
import android.app.Application;
import android.app.IAlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;
import android.os.IUserManager;
import android.os.ServiceManager;
import android.os.UserHandle;

import com.dralerio.droidplugin.DockerEnvironment;
import com.dralerio.droidplugin.client.DockerClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * A clone's calls to system services in a stub process, made as its framework code makes them:
 * through the service's binder, which the process's start hooked.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginProcessHooksTest {
    static final String CLONE = "com.example.clone";

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> calls = new ArrayList<>();

    /** A device service that records what reaches it, hooked again as the process's start does. */
    private <T extends IInterface> void recordService(String name, Class<T> type) {
        Object original = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + Arrays.toString(args));
            Class<?> r = method.getReturnType();
            return r == int.class ? 0 : r == boolean.class ? (Object) false : null;
        });
        // Robolectric's manager registers its own service when it is first made: made first here.
        app.getSystemService(name);
        ShadowServiceManager.addBinderService(name, type, type.cast(original));
        DockerEnvironment.getInstance().initProcess(app, DockerClient.getProcessName());
    }

    @Test
    public void theCloneReachesTheDeviceServicesUnderTheHostPackage() throws Exception {
        recordService(Context.ALARM_SERVICE, IAlarmManager.class);
        assertTrue(DockerEnvironment.getInstance().getInstalledHooks().keySet().containsAll(Arrays.asList(
                Context.ACCOUNT_SERVICE, Context.APP_OPS_SERVICE, Context.USER_SERVICE)));

        IAlarmManager alarm = IAlarmManager.Stub.asInterface(ServiceManager.getService(Context.ALARM_SERVICE));
        alarm.canScheduleExactAlarms(CLONE);
        assertFalse(alarm.setTime(0L));
        // A method that no handler takes reaches the device's service as it was called.
        alarm.getNextAlarmClock(7);

        assertEquals(Arrays.asList("asBinder", "canScheduleExactAlarms[" + app.getPackageName() + "]", "getNextAlarmClock[7]"),
                calls.subList(calls.size() - 3, calls.size()).stream().map(c -> c.replace("null", "")).collect(java.util.stream.Collectors.toList()));
        // The manager objects that the host already holds answer through the hook too.
        assertTrue(Proxy.isProxyClass(readField(app.getSystemService(Context.ALARM_SERVICE), "mService").getClass()));
    }

    @Test
    public void theCloneKeepsItsOwnAccountsAndSeesOneUser() throws Exception {
        IAccountManager accounts = IAccountManager.Stub.asInterface(ServiceManager.getService(Context.ACCOUNT_SERVICE));
        Account account = new Account("me@clone", "com.example.clone.account");
        assertTrue(accounts.addAccountExplicitly(account, "secret", null, CLONE));
        assertFalse(accounts.addAccountExplicitly(account, "again", null, CLONE));
        accounts.setUserData(account, "k", "v");
        assertArrayEquals(new Account[]{account}, accounts.getAccountsAsUser(null, 0, CLONE));
        assertEquals("secret", accounts.getPassword(account));
        assertEquals("v", accounts.getUserData(account, "k"));
        // The device's own accounts do not hold it.
        assertEquals(0, AccountManager.get(app).getAccounts().length);
        // A rename onto another account's name keeps both accounts and their passwords.
        Account other = new Account("you@clone", account.type);
        assertTrue(accounts.addAccountExplicitly(other, "other secret", null, CLONE));
        List<Bundle> replies = new ArrayList<>();
        IAccountManagerResponse reply = new IAccountManagerResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                replies.add(value);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        };
        accounts.renameAccount(reply, account, other.name);
        assertEquals(account.name, replies.get(0).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("secret", accounts.getPassword(account));
        assertEquals("other secret", accounts.getPassword(other));
        // the account manager's calls of this Android: features asked with the user id, removal as the user
        accounts.hasFeatures(reply, account, new String[0], 0, CLONE);
        assertTrue(replies.get(1).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        accounts.removeAccountAsUser(reply, other, false, 0);
        assertTrue(replies.get(2).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertTrue(accounts.removeAccountExplicitly(account));
        assertEquals(0, accounts.getAccountsAsUser(null, 0, CLONE).length);

        IUserManager users = IUserManager.Stub.asInterface(ServiceManager.getService(Context.USER_SERVICE));
        int me = UserHandle.myUserId();
        assertEquals(1, users.getUsers(true, true, true).size());
        users.setUserName(me, "Clone owner");
        assertEquals("Clone owner", users.getUserInfo(me).name);
        assertFalse(users.removeUser(me));
        assertNull(users.getProfileParent(me));
    }

    static Object readField(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
