package app.core;

import android.util.Log;

import org.json.JSONObject;

/**
 * The pay plug-in's answer to queryPayInfo: a JSON object {mem_status, mem_end_time,
 * device_limit}, which is stored before the caller's callback hears it. An answer that can't be
 * read fails with -124.
 */
public class PayInfoBridgeCallback extends ListenerHolder {
    public PayInfoBridgeCallback(final BridgeCallback callback) {
        listener = new PayInfoListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject info = new JSONObject(result);
                    MsPayPluginHelper.updateMemberStatus(info.getInt("mem_status"), info.optString("mem_end_time", ""),
                            info.optInt("device_limit", -1));
                } catch (Exception e) {
                    Log.w("PayInfoBridgeCallback", "unreadable pay info: " + e);
                    if (callback != null) {
                        callback.onFailure(-124);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int code) {
                if (callback != null) {
                    callback.onFailure(code);
                }
            }
        };
    }
}
