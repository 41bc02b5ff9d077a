package app.core;

/**
 * The app's notification channels: messages, the running (foreground) notice, and progress.
 */
public enum NotificationChannelInfo {
    MSAFE_CHANNEL_NORMAL("msafe_channel_normal", "Messages", "Notices from the app"),
    MSAFE_CHANNEL_FOREGROUND("msafe_channel_foreground", "Running", "Shown while the app keeps working in the background"),
    MSAFE_CHANNEL_PROGRESS("msafe_channel_progress", "Progress", "Progress of downloads and upgrades");

    public final String channelId;
    public final String channelName;
    public final String channelDescription;

    NotificationChannelInfo(String channelId, String channelName, String channelDescription) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
    }

    public String getId() {
        return channelId;
    }
}
