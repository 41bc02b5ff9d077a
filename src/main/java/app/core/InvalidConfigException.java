/*
 * Checked exception that carries only a message string.
 */
package app.core;

public class InvalidConfigException extends Exception {
    public InvalidConfigException(String exceptionStr) {
        super(exceptionStr);
    }
}
