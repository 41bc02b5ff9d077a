/*
 * Stand-in for the plug-in host's Factory (com.qihoo360.i), which no registry serves: it starts an
 * activity of a plug-in. The host stand-in holds no plug-ins, so nothing starts and the answer is
 * false.
 */
package com.qihoo360.i;

import android.content.Context;
import android.content.Intent;

public class Factory {

    public static boolean startActivity(Context context, Intent intent, String plugin, String activity, int process) {
        return false;
    }
}
