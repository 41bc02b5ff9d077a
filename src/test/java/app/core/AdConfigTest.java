package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad frequency gate's daily cap. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }


    @Test
    public void dailyCapRefusesOnceReached() throws Exception {
        AdConfig.adConfig = new JSONObject("{\"6-1\": {\"day_max_times\": 2}}");

        assertTrue(AdConfig.checkDayLimit(6, 1));
        assertTrue(AdConfig.checkDayLimit(6, 1));
        assertFalse(AdConfig.checkDayLimit(6, 1));
        assertTrue(AdConfig.checkDayLimit(1, 1));
    }

    @Test
    public void onlyTheShowCountsAgainstTheCapAndACapOfZeroRefusesEveryShow() throws Exception {
        AdConfig.adConfig = new JSONObject("{\"2-1\": {\"day_max_times\": 1}, \"3-1\": {\"day_max_times\": 0}}");

        assertTrue(AdConfig.isPreloadAllowed(2, 1));
        assertTrue(AdConfig.isShowAllowed(2, 1));
        assertFalse(AdConfig.isShowAllowed(2, 1));
        assertFalse(AdConfig.isShowAllowed(3, 1));
    }
}
