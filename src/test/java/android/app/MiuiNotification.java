package android.app;

/**
 * The part that a MIUI device's framework adds to a notification, as the badge parser reads it:
 * the message count that the launcher's badge shows.
 */
public class MiuiNotification {
    public int messageCount;

    public MiuiNotification(int messageCount) {
        this.messageCount = messageCount;
    }
}
