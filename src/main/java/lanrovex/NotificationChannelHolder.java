package lanrovex;

import android.app.NotificationChannel;

/**
 * A notification channel's id, name and group, read and set by reflection (its id has no setter).
 */
public class NotificationChannelHolder {
    public static final ReflectMethodWithArg<String> getId = new ReflectMethodWithArg<>(NotificationChannel.class, "getId");
    public static final ReflectMethodWithArg<CharSequence> getName = new ReflectMethodWithArg<>(NotificationChannel.class, "getName");
    public static final ReflectMethodWithArg<String> getGroup = new ReflectMethodWithArg<>(NotificationChannel.class, "getGroup");
    public static final ReflectMethodWithArg<Void> setName = new ReflectMethodWithArg<>(NotificationChannel.class, "setName", CharSequence.class);
    public static final ReflectMethodWithArg<Void> setGroup = new ReflectMethodWithArg<>(NotificationChannel.class, "setGroup", String.class);
    public static final FieldAccessor<String> mId = new FieldAccessor<>(NotificationChannel.class, "mId");
}
