package app.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The ad function switches of ad_function_config.ini (at AgreementUtil.adPath), as last loaded.
 */
public class AdFunctionConfig {
    public static volatile Snapshot current;

    public static void init(Context context) {
        current = new Snapshot(context);
    }

    /** The file's key=value entries when it was read; empty when there is no file. */
    public static class Snapshot {
        public final Properties values = new Properties();

        public Snapshot(Context context) {
            String path = AgreementUtil.adPath;
            if (path != null && new File(path).isFile()) {
                try (InputStream in = new FileInputStream(path)) {
                    values.load(in);
                } catch (IOException e) {
                    Log.w("AdFunction", "cannot read " + path, e);
                }
            }
        }
    }
}
