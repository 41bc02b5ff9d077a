package android.accounts.special;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The accounts of the clone that runs in this process, kept apart from the device's: added,
 * read, renamed and removed here with their passwords, user data and auth tokens. Calls that need
 * the account type's authenticator are answered as unsupported, and a stored token when there is
 * one.
 */
public class MiniAccountManager {
    private static final MiniAccountManager sInstance = new MiniAccountManager();
    private final Map<Account, Entry> accounts = new LinkedHashMap<>();

    private static class Entry {
        String password;
        String previousName;
        final Map<String, String> userData = new HashMap<>();
        final Map<String, String> authTokens = new HashMap<>();
    }

    public static MiniAccountManager getInstance() {
        return sInstance;
    }

    public synchronized Account[] getAccounts(String type, String opPackageName) {
        List<Account> list = new ArrayList<>();
        for (Account account : accounts.keySet()) {
            if (type == null || type.equals(account.type)) {
                list.add(account);
            }
        }
        return list.toArray(new Account[0]);
    }

    public Account[] getAccountsAsUser(String type, int userId, String opPackageName) {
        return getAccounts(type, opPackageName);
    }

    public Account[] getAccountsByTypeForPackage(String type, String packageName, String opPackageName) {
        return getAccounts(type, opPackageName);
    }

    public void getAccountsByFeatures(IAccountManagerResponse response, String type, String[] features, String opPackageName) throws RemoteException {
        Bundle result = new Bundle();
        result.putParcelableArray(AccountManager.KEY_ACCOUNTS, features == null || features.length == 0 ? getAccounts(type, opPackageName) : new Account[0]);
        response.onResult(result);
    }

    public synchronized boolean addAccountExplicitly(Account account, String password, Bundle extras) {
        if (account == null || accounts.containsKey(account)) {
            return false;
        }
        Entry entry = new Entry();
        entry.password = password;
        if (extras != null) {
            for (String key : extras.keySet()) {
                entry.userData.put(key, extras.getString(key));
            }
        }
        accounts.put(account, entry);
        return true;
    }

    public boolean addAccount(Account account, String password, Bundle extras) {
        return addAccountExplicitly(account, password, extras);
    }

    public void addAccount(IAccountManagerResponse response, String accountType, String authTokenType, String[] features,
                           boolean expectActivityLaunch, Bundle options) throws RemoteException {
        unsupported(response);
    }

    public synchronized boolean removeAccountExplicitly(Account account) {
        return accounts.remove(account) != null;
    }

    public void removeAccount(IAccountManagerResponse response, Account account, boolean expectActivityLaunch) throws RemoteException {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, removeAccountExplicitly(account));
        response.onResult(result);
    }

    public synchronized void renameAccount(IAccountManagerResponse response, Account account, String newName) throws RemoteException {
        Entry entry = accounts.get(account);
        Bundle result = new Bundle();
        Account renamed = entry != null ? new Account(newName, account.type) : null;
        if (entry != null && (renamed.equals(account) || !accounts.containsKey(renamed))) {
            accounts.remove(account);
            entry.previousName = account.name;
            accounts.put(renamed, entry);
            account = renamed;
        }
        // the account as it stands: a refused rename answers with the old name
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        response.onResult(result);
    }

    public synchronized String getPreviousName(Account account) {
        Entry entry = accounts.get(account);
        return entry != null ? entry.previousName : null;
    }

    public synchronized String getPassword(Account account) {
        Entry entry = accounts.get(account);
        return entry != null ? entry.password : null;
    }

    public synchronized void setPassword(Account account, String password) {
        Entry entry = accounts.get(account);
        if (entry != null) {
            entry.password = password;
            entry.authTokens.clear();
        }
    }

    public void clearPassword(Account account) {
        setPassword(account, null);
    }

    public synchronized String getUserData(Account account, String key) {
        Entry entry = accounts.get(account);
        return entry != null ? entry.userData.get(key) : null;
    }

    public synchronized void setUserData(Account account, String key, String value) {
        Entry entry = accounts.get(account);
        if (entry != null) {
            entry.userData.put(key, value);
        }
    }

    public synchronized String peekAuthToken(Account account, String authTokenType) {
        Entry entry = accounts.get(account);
        return entry != null ? entry.authTokens.get(authTokenType) : null;
    }

    public synchronized void setAuthToken(Account account, String authTokenType, String authToken) {
        Entry entry = accounts.get(account);
        if (entry != null) {
            entry.authTokens.put(authTokenType, authToken);
        }
    }

    public synchronized void invalidateAuthToken(String accountType, String authToken) {
        for (Map.Entry<Account, Entry> e : accounts.entrySet()) {
            if (e.getKey().type.equals(accountType)) {
                e.getValue().authTokens.values().remove(authToken);
            }
        }
    }

    public void getAuthToken(IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure,
                             boolean expectActivityLaunch, Bundle options) throws RemoteException {
        String token = peekAuthToken(account, authTokenType);
        if (token == null) {
            unsupported(response);
            return;
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        response.onResult(result);
    }

    public void hasFeatures(IAccountManagerResponse response, Account account, String[] features, String opPackageName) throws RemoteException {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
        response.onResult(result);
    }

    public synchronized boolean accountAuthenticated(Account account) {
        return accounts.containsKey(account);
    }

    public AuthenticatorDescription[] getAuthenticatorTypes(int userId) {
        return new AuthenticatorDescription[0];
    }

    public void confirmCredentials(IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch) throws RemoteException {
        unsupported(response);
    }

    public void updateCredentials(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivityLaunch, Bundle options) throws RemoteException {
        unsupported(response);
    }

    public void editProperties(IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) throws RemoteException {
        unsupported(response);
    }

    public void getAuthTokenLabel(IAccountManagerResponse response, String accountType, String authTokenType) throws RemoteException {
        unsupported(response);
    }

    public void updateAppPermission(Account account, String authTokenType, int uid, boolean value) {
    }

    public boolean addSharedAccountAsUser(Account account, int userId) {
        return false;
    }

    public Account[] getSharedAccountsAsUser(int userId) {
        return new Account[0];
    }

    public boolean removeSharedAccountAsUser(Account account, int userId) {
        return false;
    }

    public boolean renameSharedAccountAsUser(Account account, String newName, int userId) {
        return false;
    }

    private static void unsupported(IAccountManagerResponse response) throws RemoteException {
        if (response != null) {
            response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "no authenticator in this process");
        }
    }
}
