/*
 * Unchecked exception type that adds no fields or constructors.
 */
package app.core;

public class AppRuntimeException extends RuntimeException {
}
