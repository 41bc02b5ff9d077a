package lanrovex;

import android.app.Notification;
import android.graphics.drawable.Icon;

/**
 * A notification's icon fields, set by reflection.
 */
public class NotificationHolder {
    public static final FieldAccessor<Icon> mSmallIcon = new FieldAccessor<>(Notification.class, "mSmallIcon");
    public static final FieldAccessor<Icon> mLargeIcon = new FieldAccessor<>(Notification.class, "mLargeIcon");
}
