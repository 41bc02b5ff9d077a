package app.core;

/**
 * The pay plug-in's answer to init (its status table), handed to the caller's callback.
 */
public class InitBridgeCallback extends ListenerHolder {
    public InitBridgeCallback(final BridgeCallback callback) {
        listener = new PayInfoListener() {
            @Override
            public void onResult(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(int code) {
                callback.onFailure(code);
            }
        };
    }
}
