package app.core;

/**
 * Joins the guide's event hub; status changes themselves go out from AuthGuide.setAuthStatus2
 * through GuideConfig.broadcastDispatcher.
 */
public class AuthBroadcaster {

    public void register(AuthEventHandler handler) {
        handler.add(this);
    }
}
