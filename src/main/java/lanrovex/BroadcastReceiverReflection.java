package lanrovex;

import android.content.BroadcastReceiver;

/**
 * The pending result of a receiver called outside the framework's dispatch.
 */
public class BroadcastReceiverReflection {
    public static final ReflectMethodWithArg<Object> setPendingResult = new ReflectMethodWithArg<>(BroadcastReceiver.class, "setPendingResult", BroadcastReceiver.PendingResult.class);
    public static final ReflectMethodWithArg<BroadcastReceiver.PendingResult> getPendingResult = new ReflectMethodWithArg<>(BroadcastReceiver.class, "getPendingResult");
}
