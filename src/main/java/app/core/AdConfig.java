/*
 * Decides whether an ad of a given main and slide type may be preloaded or shown, using a JSON
 * config keyed "mainType-slideType" and timestamps kept in MMKV. loadAdConfig fills the shared
 * adConfig first, from the files-dir copy or else the bundled asset. launchTime must also be set,
 * because both checks count minutes from it. isPreloadAllowed and isShowAllowed apply the same
 * flag, start and interval rules, with preload moving both thresholds earlier by "preload"
 * minutes, and both then defer to checkDayLimit. recordShowTime writes the timestamp that
 * getLastShowTime reads, so the interval only restarts when callers record each show.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

        /**
         * Config shared by every static check. While it is null, the getJSONObject calls throw,
         * both checks fall into their catch and checkDayLimit, and checkDayLimit's own catch
         * returns true, so all ads pass.
         */
        public static JSONObject adConfig;

        /**
         * Epoch millis that the "start" thresholds count from. If it is left at 0, elapsed minutes
         * are huge and every start check passes.
         */
        public static long launchTime;

        /**
         * Defaults to true and changes only when the loaded JSON has a "supportCache" key.
         */
        public static boolean supportCache = true;

        public AdConfig() {
        }

        //控制预加载
        public static boolean isPreloadAllowed(int mainType, int slideType) {
            // For example, mainType 1 and slideType 2 give "1-2". The same key selects the
            // day-limit record and, with a prefix, the last-show timestamp.
            String key = mainType+"-"+slideType;
            try {
                JSONObject conf = adConfig.getJSONObject(key);
                if (!conf.getBoolean("flag")) {
                    return false;
                }
                long c_time = System.currentTimeMillis();

                // Example: start 10 and preload 2 allow preloading from minute 8 after launch.
                // Minutes come from integer division, so 7.9 elapsed minutes count as 7 and are
                // refused.
                int startMinute = conf.getInt("start") - conf.getInt("preload");
                if ((c_time - launchTime) / 1000 / 60 >= startMinute) {
                    // With interval 30 and preload 2, a preload is allowed 28 minutes after the
                    // last recorded show. A type that was never shown reads 0 and always passes.
                    int intervalMinute = conf.getInt("interval") - conf.getInt("preload");
                    long lastShowTime = getLastShowTime(mainType, slideType);
                    //判断距离上次展示时间
                    return (c_time - lastShowTime) / 1000 / 60 >= intervalMinute && checkDayLimit(mainType, slideType, false);
                }

            } catch (Exception e) {
                // A missing key, a missing field or a wrong type all land here, so an unconfigured
                // type is limited only by the daily cap.
                return checkDayLimit(mainType, slideType, false);
            }
            // Reached only while the start threshold has not yet passed.
            return false;
        }

        //控制展示
        public static boolean isShowAllowed(int mainType, int slideType) {
            String key = mainType+"-"+slideType;
            try {
                JSONObject conf = adConfig.getJSONObject(key);
                if (!conf.getBoolean("flag")) {
                    return false;
                }
                long c_time = System.currentTimeMillis();
                // Same rule as preloading, without the offset: start 10 allows shows from whole
                // minute 10 after launch.
                int startMinute = conf.getInt("start");
                if ((c_time - launchTime) / 1000 / 60 >= startMinute) {
                    int intervalMinute = conf.getInt("interval");
                    long lastShowTime = getLastShowTime(mainType, slideType);
                    return (c_time - lastShowTime) / 1000 / 60 >= intervalMinute && checkDayLimit(mainType, slideType);
                }
            } catch (Exception e) {
                // Failures fall back to the daily cap, as in isPreloadAllowed.
                return checkDayLimit(mainType, slideType);
            }
            return false;
        }

        public static boolean checkDayLimit(int mainType, int slideType) {
            return checkDayLimit(mainType, slideType, true);
        }

        /** With count false the answer is the same, and the day's record is left as it is. */
        private static boolean checkDayLimit(int mainType, int slideType, boolean count) {
            try {
                String key = mainType+"-"+slideType;
                JSONObject conf1 = adConfig.getJSONObject(key);
                if (conf1 == null) {
                    return true;
                }

                // The default of -1 means no daily cap. Any other value below 1 blocks the type
                // entirely.
                int maxTimes = conf1.optInt("day_max_times", -1);
                if (maxTimes == -1) {
                    return true;
                }
                if (maxTimes <= 0) {
                    return false;
                }
                // The record is stored as "yyyy-MM-dd&count" under the ad key plus "_DAY_TIMES".
                String dayTimeKey = key + "_DAY_TIMES";
                // The date is formatted in the device's default time zone, so the day rolls over
                // at local midnight.
                String format = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                if (MMKV.defaultMMKV().containsKey(dayTimeKey)) {
                    String saveStr = MMKV.defaultMMKV().getString(dayTimeKey,"");
                    if (TextUtils.isEmpty(saveStr)) {
                        if (count) MMKV.defaultMMKV().putString(dayTimeKey, format + "&1").apply();
                        return true;
                    }
                    // A record that does not split into exactly two parts is overwritten with
                    // today and count 1.
                    String[] split = saveStr.split("&");
                    if (split != null && split.length == 2) {
                        String saveDate = split[0];
                        String saveTimes = split[1];
                        // A stored date other than today starts the new day at count 1.
                        if (format.equals(saveDate)) {
                            // A non-numeric count throws here and the outer catch returns true.
                            int times = Integer.parseInt(saveTimes);
                            // With day_max_times 3, a stored count of 2 passes and a stored count
                            // of 3 is refused.
                            if (times < maxTimes) {
                                if (count) MMKV.defaultMMKV().putString(dayTimeKey, format + "&" + (times + 1)).apply();
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            if (count) MMKV.defaultMMKV().putString(dayTimeKey, format + "&1").apply();
                            return true;
                        }
                    } else {
                        if (count) MMKV.defaultMMKV().putString(dayTimeKey, format + "&1").apply();
                        return true;
                    }

                } else {
                    // On the first call for a key, the record is created with count 1 and the
                    // method falls through to return true.
                    if (count) MMKV.defaultMMKV().putString(dayTimeKey, format + "&1").apply();
                }
            } catch (Exception e) {
                return true;
            }

            return true;
        }

        public static long getLastShowTime(int mainType, int slideType) {
            // Key is, for example, "ad_show_time_1-2". It reads 0 when nothing was recorded.
            long lastShowTime = MMKV.defaultMMKV().getLong("ad_show_time_" + mainType +"-"+ slideType, 0);
            return lastShowTime;
        }

        public static void recordShowTime(int mainType, int slideType) {
            long c_time = System.currentTimeMillis();
            MMKV.defaultMMKV().putLong("ad_show_time_" + mainType +"-"+ slideType, c_time).apply();
        }

        /**
         * Loads the config in this process when none is loaded yet.
         */
        public static void prepare() {
            if (adConfig == null) {
                loadAdConfig(SdkManager.application);
            }
        }

        public static void loadAdConfig(Context cxt) {
            // A copy in the app's files directory takes precedence over the bundled asset of the
            // same name.
            File file = new File(cxt.getFilesDir(), "ad_v5_config.json");
            boolean config_exist = false;
            try {
                if (file.exists()) {
                    // readFileText returns null for files over 64 KiB, and parsing that null
                    // throws into the catch just like invalid JSON does.
                    String content = readFileText(file);
                    adConfig = new JSONObject(content);
                    if (adConfig.has("supportCache")) {
                        supportCache = adConfig.optBoolean("supportCache");
                    }
                    config_exist = true;
                }

            } catch (Exception e) {
                // A file that cannot be used is deleted, so later loads go straight to the asset.
                file.delete();

            }
            if (!config_exist) {
                try {
                    // Falls back to the bundled asset when no usable files-dir config was parsed.
                    adConfig = new JSONObject(readAssetText(cxt, "ad_v5_config.json"));
                    if (adConfig.has("supportCache")) {
                        supportCache = adConfig.optBoolean("supportCache");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        adConfig = new JSONObject(readAssetText(cxt, "ad_v5_config.json"));
                        if (adConfig.has("supportCache")) {
                            supportCache = adConfig.optBoolean("supportCache");
                        }
                    } catch (Exception e1) {
                    }
                }
            }

        }

        /**
         * Reads the whole asset into a string with the default charset. It returns null on any
         * failure and always closes the stream.
         */
        public static String readAssetText(Context c, String assetName) {
            InputStream inputStream = null;
            try {
                inputStream = c.getAssets().open(assetName);
                StringBuilder outputStream = new StringBuilder();
                int len = 0;
                int BUFFER_SIZE = 8192;
                byte[] buf = new byte[BUFFER_SIZE];
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.append(new String(buf, 0, len));
                }
                return outputStream.toString();
            } catch (Exception e) {
                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

    public static String readFileText(File file) {
        // Files over 65536 bytes are refused with null, and so is a null file.
        if (file == null || file.length() > (1024 * 64) ) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int len = 0;
            int BUFFER_SIZE = 8192;
            byte[] buf = new byte[BUFFER_SIZE];
            while ((len = is.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            return outputStream.toString();
        }
        catch(Exception e){
            return null;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

    }
    }
