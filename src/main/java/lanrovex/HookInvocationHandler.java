package lanrovex;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards every proxied call to target. When a() is true and b has an entry for the method, that
 * entry runs instead of target.
 */
public abstract class HookInvocationHandler extends com.dralerio.droidplugin.hook.b implements InvocationHandler {

    public Object target;

    public HookInvocationHandler(Context ctx) {
        super(ctx);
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
                if (a()) {
                    com.dralerio.droidplugin.hook.c hook = b.a(method);
                    if (hook != null) {
                        result = hook.a(target, method, args);
                    } else {
                        result = method.invoke(target, args);
                    }
                } else {
                    result = method.invoke(target, args);
                }
                return result;
            } catch (InvocationTargetException e) {
                Throwable targetException = e.getTargetException();
                if (targetException != null) {
                    if (com.dralerio.helper.f.a(method, targetException)) {
                        throw targetException;
                    } else {
                        RuntimeException re;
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
                if (com.dralerio.helper.f.a(method, e)) {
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
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
