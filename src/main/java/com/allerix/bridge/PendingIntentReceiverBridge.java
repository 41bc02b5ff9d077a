/*
 * Receives broadcasts fired by wrapped pending intents, restores the caller's information from the
 * intent, and sends the wrapped intent again through PluginManagerService under the recorded uid
 * and user. Nothing is delivered when the intent or the restored info is null, when an
 * alarm-counted intent's creator package is not installed for that user, or when its action
 * matches the blocked logout pattern.
 */
package com.allerix.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralerio.droidplugin.pm.PluginManagerService;

import lanrovex.DockerIntent;

public class PendingIntentReceiverBridge extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent!= null){
            DockerIntent.CallerIntentInfo callerIntentInfo= DockerIntent.restoreIntent(intent,false);
            if(callerIntentInfo != null){
                // counted alarms are only delivered when the plugin service accepts them
                if(callerIntentInfo.hasAlarmCount()){
                    if(!PluginManagerService.getInstance().isPackageInstalled(callerIntentInfo.creator,callerIntentInfo.userId)){
                        return;
                    }
                }

                // Actions that begin with the given package prefix and end with LOGOUT_ACTION are
                // dropped here and are not rebroadcast.
                if(callerIntentInfo.intent != null
                        && callerIntentInfo.intent.getAction() != null
                        && callerIntentInfo.intent.getAction().startsWith("com.whatsapp")
                        && callerIntentInfo.intent.getAction().endsWith("LOGOUT_ACTION"))
                {
                    return;
                }

                PluginManagerService.getInstance().sendBroadcast(callerIntentInfo.uid, callerIntentInfo.intent, callerIntentInfo.userId);

            }
        }
    }
}
