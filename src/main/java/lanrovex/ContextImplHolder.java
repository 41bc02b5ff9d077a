package lanrovex;

import android.content.Context;

/**
 * The framework's ContextImpl, reached by reflection.
 */
public class ContextImplHolder {
    static final Class<?> Class = ActivityThreadRef.find("android.app.ContextImpl");
    public static final ReflectMethodWithArg<Context> getImpl = new ReflectMethodWithArg<>(Class, "getImpl", Context.class);
    public static final ReflectMethodWithArg<Object> setOuterContext = new ReflectMethodWithArg<>(Class, "setOuterContext", Context.class);
    public static final ReflectMethodWithArg<Context> getReceiverRestrictedContext = new ReflectMethodWithArg<>(Class, "getReceiverRestrictedContext");
}
