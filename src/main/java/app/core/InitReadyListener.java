/*
 * Runs once the ad SDK reports it is initialized and loads an interstitial for the stored scene
 * and slot pair. The work is posted to the daemon handler. It first counts a load-request report
 * carrying the scene id, an optional source tag and "-1" for cpm and rid, then starts the load.
 * The load result is reported under "_ok" or "_err" event names, and a successful load also marks
 * the pair loaded in SplashVideoTracker.
 */
package app.core;

import android.text.TextUtils;

import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.l.ZtInitListener;
import com.qihoo.news.zt.base.l.ZtIntersAdLoadListenerAdapter;
import com.qihoo.news.zt.base.m.ZtAdDataModel;
import com.qihoo.news.zt.sdk.ZtInterstitialAd;
import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

public class InitReadyListener
  implements ZtInitListener
{
  public final int mSceneType;
  public final int mSlotType;
  public final String mfrom;

  /**
   * The manager argument is not stored; only the pair and the source tag are kept.
   */
  public InitReadyListener(SplashAdManager manager, int sceneType, int slotType, String from)
  {
    this.mSceneType = sceneType;
    this.mSlotType = slotType;
    this.mfrom = from;
  }

  @Override
  public void onInited()
  {
	  DaemonHandler.postToDaemon(new Runnable()
    {
      @Override
      public void run() {
        String scenId = SceneIdUtils.getSceneId(InitReadyListener.this.mSceneType, InitReadyListener.this.mSlotType);
        String from = InitReadyListener.this.mfrom;
        // The try covers only the report, so a reporting failure still lets the ad load run.
        try {
          HashMap<String, String> values = new HashMap<String, String>();
          values.put("scene_id", scenId);
          // A null or empty source leaves the "from" key out of the report.
          if (!TextUtils.isEmpty(from))
            values.put("from", from);
          values.put("cpm", "-1");
          values.put("rid", "-1");
          ReportClient.countReport("sk_main_splash_insert_load", values);
        } catch (Exception ex) {
          ex.printStackTrace();
        }

        // SplashAdManager later asks ZtInterstitialAd.with for the same pair to check isLoad and
        // to show.
        ZtInterstitialAd.with(InitReadyListener.this.mSceneType, InitReadyListener.this.mSlotType)
          .load(new ZtIntersAdLoadListenerAdapter()
        {
          @Override
          public void onIntersAdLoad() {
            super.onIntersAdLoad();
            AdUtils.reportEvent("sk_main_splash_insert_load_ok", SceneIdUtils.getSceneId(InitReadyListener.this.mSceneType, InitReadyListener.this.mSlotType), (ZtAdDataModel) null);

            // Records the pair as loaded so the tracker knows this interstitial is available.
            SplashVideoTracker.markLoaded(InitReadyListener.this.mSceneType, InitReadyListener.this.mSlotType);
          }

          @Override
          public void onIntersAdLoadError(ZtError error)
          {
            super.onIntersAdLoadError(error);
            // The SDK error is passed in place of the null ad model used on success.
            AdUtils.reportEvent("sk_main_splash_insert_load_err", SceneIdUtils.getSceneId(InitReadyListener.this.mSceneType, InitReadyListener.this.mSlotType), error);
          }
        });
      } } );
  }
}
