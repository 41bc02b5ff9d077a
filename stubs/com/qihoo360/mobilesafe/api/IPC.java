/*
 * Stand-in for the maker's host API com.qihoo360.mobilesafe.api.IPC, which no registry serves: the
 * process questions and the broadcast to all processes, answered by the plug-in host stand-in.
 */
package com.qihoo360.mobilesafe.api;

import android.content.Context;
import android.content.Intent;

public class IPC {

    public static boolean isPersistentProcess() {
        return com.qihoo360.replugin.base.IPC.isPersistentProcess();
    }

    public static boolean isUIProcess() {
        return com.qihoo360.replugin.base.IPC.isUIProcess();
    }

    public static void sendLocalBroadcast2All(Context context, Intent intent) {
        com.qihoo360.replugin.base.IPC.sendLocalBroadcast2All(context, intent);
    }
}
