package app.core;

/** AuthGuide's result listener when none is handed in: logs the result. */
public class DefaultAuthResultListener implements AuthGuide.AuthResultListener {
    public final AuthGuide authGuide;

    public DefaultAuthResultListener(AuthGuide authGuide) {
        this.authGuide = authGuide;
    }

    @Override
    public void onAuthResult(int type, int authCode, String extra) {
        SceneIdUtils.log(GuideConfig.logTag, "auth result " + type + " code " + authCode + " " + extra);
    }
}
