/*
 * Front end for account actions: most methods forward to AccountHelper, which holds the login
 * state, the remote UI service binder and the pending login callback. init prepares AccountHelper,
 * resets the member status and refreshes the reward SDK. openLoginPage stores the caller's
 * callback, registers a UI callback with the remote account service until one registration
 * succeeds, then starts the login activity.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.IInterface;
import android.os.Parcel;

import com.qihoo360.mobilesafe.accounts.a.LoginRegisterActivity;
import com.qihoo360.replugin.RePlugin;
import com.valtarel.fenshen.qreward.QRewardSdk;

/**
 * 账户 UI 管理器
 */
public class AccountUiManager {

    public static volatile AccountUiManager instance;

    /**
     * Lazily creates one shared instance, checking again under the class lock so concurrent first
     * callers build only one.
     */
    public static AccountUiManager getInstance() {
        if (instance == null) {
            synchronized (AccountUiManager.class) {
                if (instance == null) {
                    instance = new AccountUiManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        AccountHelper.init(context);

        ((MemberManager) MemberManager.getInstance()).resetMemStatus();
        QRewardSdk.refresh();
    }

    public String getUserId() {
        return AccountHelper.getUserId();
    }

    public String getUserName() {
        return AccountHelper.getUserName();
    }

    public String getUserToken() {
        return AccountHelper.getUserToken();
    }

    public String getUserPhone() {
        return AccountHelper.getUserPhone();
    }

    public boolean isLoggedIn() {
        return AccountHelper.isLoggedIn();
    }

    public void logout() {
        AccountHelper.logout();
    }

    public void openLoginPage(Context context, LoginCallback callback) {
        // Each call replaces the previously stored callback, even when registration was already
        // done.
        AccountHelper.loginCallback = callback;

        if (!AccountHelper.callbackRegistered) {
            try {
                // The binder is fetched again when none is held, or the held one is dead or does
                // not answer a ping.
                if (AccountHelper.uiService == null
                        || !AccountHelper.uiService.asBinder().isBinderAlive()
                        || !AccountHelper.uiService.asBinder().pingBinder()) {
                    AccountHelper.uiService = IAccountUIManager.AccountUIManagerStub.asInterface(RePlugin.fetchBinder("accounts", "account_ui_manager"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            IAccountUIManager service = AccountHelper.uiService;
            if (service != null) {
                try {
                    IInterface uiCallback = new AccountUiCallback();
                    // The cast assumes asInterface returned a proxy; any other object throws, is
                    // caught, and leaves registration for the next call.
                    IAccountUIManager.AccountUIManagerStub.Proxy2 proxy = (IAccountUIManager.AccountUIManagerStub.Proxy2) service;
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // Registers the UI callback with the remote account service
                        data.writeInterfaceToken("com.qihoo360.mobilesafe.accounts.IAccountUIManager");
                        data.writeStrongBinder(uiCallback.asBinder());
                        // Transaction code 1 carries the callback binder; readException rethrows
                        // an error sent back by the remote side, so the flag below is set only on
                        // success.
                        proxy.remote.transact(1, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                    AccountHelper.callbackRegistered = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The login activity is started whether or not registration succeeded.
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        intent.putExtra("user_op", 1);
        intent.putExtra("init_user", "");
        context.startActivity(intent);
    }

    public String getSessionKey() {
        return AccountHelper.getSessionKey();
    }
}
