package app.core;

import android.content.Context;

import com.qihoo360.pref.PrefHelper;

/**
 * The account state behind AccountUiManager: the signed-in account's id, name, token, phone and
 * session key (stored in the default preferences; empty while nobody is signed in), the account
 * plug-in's UI service and the login callback waiting for it.
 */
public class AccountHelper {
    public static IAccountUIManager uiService;
    public static boolean callbackRegistered = false;
    public static LoginCallback loginCallback;

    public static void init(Context context) {
        callbackRegistered = false;
    }

    public static String getUserId() {
        return PrefHelper.getString("account_user_id", "");
    }

    public static String getUserName() {
        return PrefHelper.getString("account_user_name", "");
    }

    public static String getUserToken() {
        return PrefHelper.getString("account_user_token", "");
    }

    public static String getUserPhone() {
        return PrefHelper.getString("account_user_phone", "");
    }

    public static String getSessionKey() {
        return PrefHelper.getString("account_session_key", "");
    }

    public static boolean isLoggedIn() {
        return !getUserId().isEmpty();
    }

    public static void logout() {
        for (String key : new String[]{"account_user_id", "account_user_name", "account_user_token", "account_user_phone", "account_session_key"}) {
            PrefHelper.setString(key, "");
        }
    }
}
