package app.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the membership status table: a JSON array of rows {status, statusFlag, loginFlag,
 * payFlag, vipFlag}, as the pay plug-in sends it or as the app ships it (assets/member_status.json).
 */
public class MemberStatusParser {
    public static final String DEFAULT_ASSET = "member_status.json";

    /** The rows by status; a missing flag stays -1, and text that is no table gives an empty map. */
    public static Map<Integer, MemberStatusConfig> parse(String table) {
        Map<Integer, MemberStatusConfig> map = new HashMap<>();
        if (table == null) {
            return map;
        }
        try {
            JSONArray rows = new JSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                MemberStatusConfig config = new MemberStatusConfig();
                config.status = row.getInt("status");
                config.statusFlag = row.optInt("statusFlag", -1);
                config.loginFlag = row.optInt("loginFlag", -1);
                config.payFlag = row.optInt("payFlag", -1);
                config.vipFlag = row.optInt("vipFlag", -1);
                map.put(config.status, config);
            }
        } catch (JSONException e) {
            Log.w("MemberStatusParser", "not a status table: " + e);
        }
        return map;
    }

    public static String loadDefault(Context context) {
        InputStream in = BundleUtil.openAsset(context, DEFAULT_ASSET);
        return in == null ? null : String.join("\n", StreamUtils.readLines(in));
    }
}
