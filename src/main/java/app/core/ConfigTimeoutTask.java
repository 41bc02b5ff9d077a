package app.core;

/**
 * Runs 30 s after AuthGuide's setup: when no ROM guide entries have come by then, the ROM's own
 * tables (filled at setup) stay in use.
 */
public class ConfigTimeoutTask implements Runnable {
    public final AuthGuide authGuide;

    public ConfigTimeoutTask(AuthGuide authGuide) {
        this.authGuide = authGuide;
    }

    @Override
    public void run() {
        if (AuthGuide.guideEntries == null) {
            SceneIdUtils.log(GuideConfig.logTag, "no guide config in time, rom defaults stay");
        }
    }
}
