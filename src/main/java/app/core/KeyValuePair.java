/*
 * Holds a string key and value, printed as key=value.
 */
package app.core;

public class KeyValuePair {
	public String key;
	public String value;
	@Override
	public String toString() {
		return key + "=" + value;
	}
}
