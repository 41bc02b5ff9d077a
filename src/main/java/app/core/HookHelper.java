package app.core;

import android.os.special.MiniUserManager;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.InvocationTargetException;

import lanrovex.ReflectUtils;

/**
 * Answers a user-manager call from the clone's own users: the same-named method of
 * MiniUserManager, whose value becomes the call's result.
 */
public class HookHelper {

    public static void invokeAndSetResult(String name, Object[] args, MethodHook.HookResult hookResult)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        hookResult.setResult(ReflectUtils.invokeMethod(MiniUserManager.getInstance(), name, args));
    }
}
