/*
 * Enumerates three results: SUCCESS, FAIL and EXISTED.
 */
package app.core;

public enum InstallResult {
	SUCCESS,
	FAIL,
	EXISTED,
}
