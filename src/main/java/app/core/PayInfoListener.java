package app.core;

/**
 * Receives what the pay plug-in sends back through a MemberRuleCallback.
 */
public interface PayInfoListener {
    void onResult(String result);

    void onError(int code);
}
