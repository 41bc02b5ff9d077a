package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra parameters sent with every upgrade request, on top of the channel ones.
 */
public class RequestParams {
    private static final RequestParams instance = new RequestParams();
    public final Map<String, String> params = new HashMap<>();

    public static RequestParams getInstance() {
        return instance;
    }
}
