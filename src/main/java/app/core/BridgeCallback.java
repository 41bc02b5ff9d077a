package app.core;

/**
 * The answer of a call to the pay plug-in: its text, or an error code.
 */
public interface BridgeCallback {
    void onSuccess(String result);

    void onFailure(int code);
}
