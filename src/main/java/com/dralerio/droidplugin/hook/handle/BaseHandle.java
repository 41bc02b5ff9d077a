package com.dralerio.droidplugin.hook.handle;

import android.content.Context;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * A handler that lets the call through to the original; the hooks extend it where they change
 * only some arguments or answers.
 */
public class BaseHandle extends MethodHook {

    public BaseHandle(Context context) {
        super(context);
    }
}
