/*
 * Unchecked exception that carries either a cause or a message.
 */
package app.core;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }

    public WrappedRuntimeException(String message) {
        super(message);
    }
}
