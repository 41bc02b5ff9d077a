/*
 * Reports the outcome of a full-screen video load to ReportClient under the scene id built from
 * sceneType and sceneSlot. Success also marks the scene and slot as loaded in SplashVideoTracker,
 * and failure reports an error code and message.
 */
package app.core;

import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.l.ZtFullScreenLoadListener;
import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

public class SplashVideoLoadListener implements ZtFullScreenLoadListener {

    public final int sceneType;
    public final int sceneSlot;

    public SplashVideoLoadListener(SplashAdManager session, int sceneType, int sceneSlot) {
        this.sceneType = sceneType;
        this.sceneSlot = sceneSlot;
    }

    @Override
    public void onFullScreenError(ZtError error) {
        // A null error is reported as code 0 with an empty message, and a null message becomes "",
        // so no value put into the map is null.
        int code = 0;
        String msg = "";
        if (error != null) {
            code = error.getErrorCode();
            msg = error.getErrorMsg();
        }
        if (msg == null) {
            msg = "";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", SceneIdUtils.getSceneId(sceneType, sceneSlot));
        params.put("error_code", "" + code);
        params.put("error_msg", msg);
        ReportClient.countReport("sk_splash_video_load_err", params);
    }

    @Override
    public void onFullScreenLoad() {
        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", SceneIdUtils.getSceneId(sceneType, sceneSlot));
        ReportClient.countReport("sk_splash_video_load", params);
        // The count is reported before the tracker is marked.
        SplashVideoTracker.markLoaded(sceneType, sceneSlot);
    }
}
