package app.core;

/**
 * A MemberRuleCallback binder with the listener it hands the pay plug-in's answer to.
 */
public abstract class ListenerHolder extends MemberRuleCallback.Stub {
    public PayInfoListener listener;
}
