package lanrovex;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;

import java.util.List;

/**
 * A notification channel group's id, name and channels, read and set by reflection.
 */
public class NotificationChannelGroupHolder {
    public static final FieldAccessor<String> mId = new FieldAccessor<>(NotificationChannelGroup.class, "mId");
    public static final FieldAccessor<CharSequence> mName = new FieldAccessor<>(NotificationChannelGroup.class, "mName");
    public static final FieldAccessor<List<NotificationChannel>> mChannels = new FieldAccessor<>(NotificationChannelGroup.class, "mChannels");
}
