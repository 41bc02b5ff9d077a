package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's event hub: the timer, the statistics and the broadcaster register with it, and the
 * authguide library's EventReceiver hands it the library's events.
 */
public class AuthEventHandler {
    public final List<Object> listeners = new ArrayList<>();

    public void add(Object listener) {
        listeners.add(listener);
    }
}
