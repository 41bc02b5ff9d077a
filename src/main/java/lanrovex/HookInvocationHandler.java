/*
 * Acts as a dynamic-proxy handler that runs each call on target or, when enabled, through the
 * MethodHook that getHook returns. Subclasses decide both through isEnabled and getHook, and
 * setTarget must be called before proxied calls because target is the receiver. Exceptions are
 * unwrapped from reflection and reshaped, so that only unchecked throwables or ones the interface
 * method declares leave invoke; any other throwable is wrapped in a RuntimeException that keeps
 * its message and cause.
 */
package lanrovex;

import android.content.Context;
import android.text.TextUtils;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards every proxied call to target. When isEnabled() is true and getHook has an entry for the
 * method, that entry runs instead of target.
 */
public abstract class HookInvocationHandler implements InvocationHandler {

    public Object target;
    public final Context context;

    public HookInvocationHandler(Context ctx) {
        context = ctx;
    }

    public abstract boolean isEnabled();

    public abstract MethodHook getHook(Method method);

    /**
     * Whether the caller can receive e as it is: an unchecked throwable or one that the method
     * declares.
     */
    static boolean isDeclared(Method method, Throwable e) {
        // isInstance also matches subclasses. Example: a FileNotFoundException from a method
        // declaring IOException returns true, but from a method declaring nothing it returns false
        // and invoke wraps it.
        if (e instanceof RuntimeException || e instanceof Error) {
            return true;
        }
        for (Class<?> type : method.getExceptionTypes()) {
            if (type.isInstance(e)) {
                return true;
            }
        }
        return false;
    }

    //used to call target methods
    public void setTarget(Object obj) {
        target = obj;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            try {
                Object result = null;
                if (isEnabled()) {
                    MethodHook hook = getHook(method);
                    if (hook != null) {
                        result = hook.handle(target, method, args);
                    } else {
                        result = method.invoke(target, args);
                    }
                } else {
                    result = method.invoke(target, args);
                }
                return result;
            } catch (InvocationTargetException e) {
                // A null target exception means there is no underlying cause, so the
                // InvocationTargetException itself is wrapped.
                Throwable targetException = e.getTargetException();
                if (targetException != null) {
                    if (isDeclared(method, targetException)) {
                        throw targetException;
                    } else {
                        RuntimeException re;
                        // The wrapper copies only a non-empty message, and initCause keeps the
                        // original throwable for stack traces.
                        if (!TextUtils.isEmpty(targetException.getMessage())) {
                            re = new RuntimeException(targetException.getMessage());
                        } else {
                            re = new RuntimeException();
                        }
                        re.initCause(targetException);
                        throw re;
                    }
                } else {
                    RuntimeException re;
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        re = new RuntimeException(e.getMessage());
                    } else {
                        re = new RuntimeException();
                    }
                    re.initCause(e);
                    throw re;
                }
            } catch (Throwable e) {
                // Reached by throws from the hook or from reflection, such as
                // IllegalAccessException; these are wrapped unless the method declares a matching
                // type.
                if (isDeclared(method, e)) {
                    throw e;
                } else {
                    RuntimeException re;
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        re = new RuntimeException(e.getMessage());
                    } else {
                        re = new RuntimeException();
                    }
                    re.initCause(e);
                    throw re;
                }
            }
        } catch (Throwable thrown) {
            // invoke declares no checked exceptions, so declared ones leave through sneakyThrow
            // unchanged, and the proxy never needs to wrap them in UndeclaredThrowableException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so thrown is rethrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
