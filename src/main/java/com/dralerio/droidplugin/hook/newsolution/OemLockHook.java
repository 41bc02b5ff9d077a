/*
 * Answers calls made through a binder interface from a single PersistentManager instance instead
 * of passing them on. registerHooks fills the inherited hooks map with one MethodHook per method
 * name, and each hook's invoke reads or changes the manager's state and puts the reply into the
 * HookResult. Every hook here uses that one singleton, so a write, a wipe and a later read all act
 * on the same stored data. isEnabled always returns true.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.client.PersistentManager;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;

import java.lang.reflect.Method;

public class OemLockHook extends BinderHook {

    public OemLockHook(Context context, IInterface base) {
        super(context, base);
    }

    public static final String TAG = OemLockHook.class.getSimpleName();

    /**
     * Keys must match the interface's method names exactly; a method whose name is not put here
     * gets no hook from this class.
     */
    @Override
    public void registerHooks() {
        hooks.put("write", new WriteHook(context));
        hooks.put("read", new ReadHook(context));
        hooks.put("wipe", new WipeHook(context));
        hooks.put("getDataBlockSize", new GetDataBlockSizeHook(context));
        hooks.put("getMaximumDataBlockSize", new GetMaximumDataBlockSizeHook(context));
        hooks.put("setOemUnlockEnabled", new SetOemUnlockEnabledHook(context));
        hooks.put("getOemUnlockEnabled", new GetOemUnlockEnabledHook(context));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Replies with whatever disableAll() returns on the shared manager, and always returns true.
     */
    public class GetOemUnlockEnabledHook extends MethodHook {

        public GetOemUnlockEnabledHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) {
            result.setResult(PersistentManager.getInstance().disableAll());
            return true;
        }
    }

    public class SetOemUnlockEnabledHook extends MethodHook {

        public SetOemUnlockEnabledHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) {
            // Only a Boolean first argument is stored. A null or empty argument array, or a first
            // argument of another type, returns false and leaves the result unset.
            if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                PersistentManager.getInstance().setEnabled((Boolean) args[0]);
                // A null reply is set only after the flag has been handed to the manager.
                result.setResult(null);
                return true;
            }
            return false;
        }
    }

    /**
     * Replies with the manager's getTimestamp() value, whatever that call yields, and always
     * returns true.
     */
    public class GetMaximumDataBlockSizeHook extends MethodHook {

        public GetMaximumDataBlockSizeHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) {
            result.setResult(PersistentManager.getInstance().getTimestamp());
            return true;
        }
    }

    /**
     * Replies with the manager's getState() value, and always returns true.
     */
    public class GetDataBlockSizeHook extends MethodHook {

        public GetDataBlockSizeHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) {
            result.setResult(PersistentManager.getInstance().getState());
            return true;
        }
    }

    public class WipeHook extends MethodHook {

        public WipeHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) {
            // reset() runs on the shared manager before the null reply, so later ReadHook and
            // GetDataBlockSizeHook calls see whatever state it leaves.
            PersistentManager.getInstance().reset();
            result.setResult(null);
            return true;
        }
    }

    public class ReadHook extends MethodHook {

        public ReadHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) {
            // The array the manager returns is set as the reply as is; this hook makes no copy of
            // it.
            byte[] rslt = PersistentManager.getInstance().getPersistentData();
            result.setResult(rslt);
            return true;
        }
    }

    public class WriteHook extends MethodHook {

        public WriteHook(Context context) {
            super(context);
        }

        @Override
        public boolean invoke(Object receiver, Method method, Object[] args, HookResult result) {
            // Only the array length is checked. args[0] is cast to byte[], so a null first
            // argument passes on to writeData, while any other type throws ClassCastException. The
            // int that writeData returns becomes the reply.
            if (args != null && args.length > 0) {
                int rslt = PersistentManager.getInstance().writeData((byte[]) args[0]);
                result.setResult(rslt);
                return true;
            }
            return false;
        }
    }
}
