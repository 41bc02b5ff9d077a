/*
 * Throws IllegalArgumentException with a String.format message when a checked condition is false.
 */
package lanrovex;

public class Preconditions {
    public static void checkArgument(boolean expression, String format, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }
}
