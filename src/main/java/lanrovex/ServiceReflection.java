package lanrovex;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.IBinder;

/**
 * Service.attach, which gives a service made outside the framework its context and token.
 */
public class ServiceReflection {
    public static final ReflectMethodWithArg<Object> attach = new ReflectMethodWithArg<>(Service.class, "attach", Context.class,
            ActivityThreadRef.Class, String.class, IBinder.class, Application.class, Object.class);
}
