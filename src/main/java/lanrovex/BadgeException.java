package lanrovex;

/** What BroadcastUtils throws when no receiver resolves a badge broadcast. */
public class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }
}
