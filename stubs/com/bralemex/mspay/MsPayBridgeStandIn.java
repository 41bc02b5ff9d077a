/*
 * Stand-in for the "mspay" pay plug-in's bridge (billing, not rebuilt): it answers every account as
 * unpaid. init sends no status table (so the app's bundled table applies); queryPayInfo reports
 * membership status 2 (no member), no end time and no device limit.
 */
package com.bralemex.mspay;

import android.os.RemoteException;

import app.core.IMsPayBridge;
import app.core.MemberRuleCallback;

public class MsPayBridgeStandIn extends IMsPayBridge.Stub {
    @Override
    public void init(MemberRuleCallback callback) throws RemoteException {
        new IMsPayBridge.CallbackProxy(callback.asBinder()).onError(-1);
    }

    @Override
    public void queryPayInfo(String qid, String q, String t, MemberRuleCallback callback) throws RemoteException {
        new IMsPayBridge.CallbackProxy(callback.asBinder()).onResult("{\"mem_status\": 2, \"mem_end_time\": \"\", \"device_limit\": -1}");
    }
}
