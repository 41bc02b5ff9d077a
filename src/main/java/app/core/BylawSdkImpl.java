package app.core;

/**
 * The "bylawsdk" binder the persistent process registers with the plug-in host: IBylawSdk's stub,
 * whose transactions read their answers from BylawHost.
 */
public class BylawSdkImpl extends IBylawSdk.Stub {
}
