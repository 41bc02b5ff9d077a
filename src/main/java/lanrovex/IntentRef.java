package lanrovex;

import android.content.Intent;
import android.os.IBinder;

/**
 * Intent's hidden binder extras, which carry a caller's binders along with an intent.
 */
public class IntentRef {
    public static final ReflectMethodWithArg<Object> putExtra = new ReflectMethodWithArg<>(Intent.class, "putExtra", String.class, IBinder.class);
    public static final ReflectMethodWithArg<IBinder> getIBinderExtra = new ReflectMethodWithArg<>(Intent.class, "getIBinderExtra", String.class);
}
