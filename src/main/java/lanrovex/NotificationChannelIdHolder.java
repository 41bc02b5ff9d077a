package lanrovex;

import android.app.Notification;

public class NotificationChannelIdHolder {
    public static final FieldAccessor<String> mChannelId = new FieldAccessor<>(Notification.class, "mChannelId");
}
