/*
 * Appends permission test records to a JSON file on external storage and provides small file
 * helpers for that. appendTestCase reads the whole file, parses it as an object holding
 * test_case_array, appends one entry and rewrites the file. It is synchronized so that concurrent
 * calls in one process do not interleave their read-modify-write. The helpers signal failure by
 * returning false or null, and they print or log exceptions rather than throwing them.
 */
package app.core;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试工具类
 * <p>
 * 把权限相关的记录以json方式保存到本地文件系统
 */
public class AuthTestLogger {
    /**
     * The path is fixed when the class loads, under the external storage root.
     */
    public static String testDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "authguideTest";
    public static String testCaseFileName = "authguideTestCase";

    /**
     * Replaces the file's contents. Null bytes return false without opening the file, and an open
     * or write error returns false.
     */
    public static boolean writeBytesToFile(byte[] bytes, File file) {
        boolean res = false;
        if (bytes == null) {
            return res;
        } else {
            FileOutputStream fout = null;

            try {
                fout = new FileOutputStream(file);
                fout.write(bytes);
                res = true;
                fout.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fout);
            }

            return res;
        }
    }

    public synchronized static void appendTestCase(String action, long timestamp, int authCode, int status, String extraInfo) {
        File file = new File(testDir + File.separator + testCaseFileName);
        byte[] byteArray = null;
        // A new file is created empty. If that fails, for example because the directory is
        // missing, the error is only logged.
        if (file.exists()) {
            byteArray = readFileBytes(file);
        } else {
            try {
                file.createNewFile();
            } catch (Exception e) {
                Log.e(GuideConfig.logTag, e.getMessage(), e);
            }
        }

        String s = "";
        // A missing or empty file gives empty text, which starts a fresh JSON object.
        if (byteArray != null) {
            s = new String(byteArray);
        }

        try {
            // Malformed existing content throws JSONException, which is logged, and the record is
            // then not written.
            JSONObject obj = TextUtils.isEmpty(s) ? new JSONObject() : new JSONObject(s);
            JSONArray arr = obj.has("test_case_array") ? obj.getJSONArray("test_case_array") : new JSONArray();
            JSONObject input = new JSONObject();
            input.put("action", action);
            input.put("timestamp", timestamp);
            input.put("auth_code", authCode);
            input.put("status", status);
            input.put("extra_info", extraInfo);
            arr.put(input);
            obj.put("test_case_array", arr);
            writeBytesToFile(obj.toString().getBytes(), file);
        } catch (JSONException e) {
            Log.e(GuideConfig.logTag, e.getMessage(), e);
        }

    }

    public static final void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                SceneIdUtils.log(GuideConfig.logTag, e.toString());
            }
        }

    }

    /**
     * Sizes the array from the channel and fills it with a single read. Returns null when the file
     * cannot be opened.
     */
    public static byte[] readFileBytes(File file) {
        byte[] res = null;
        FileInputStream fin = null;
        FileChannel fc = null;

        try {
            fin = new FileInputStream(file);
            fc = fin.getChannel();
            res = new byte[(int) fc.size()];
            fc.read(ByteBuffer.wrap(res));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fc);
            closeQuietly(fin);
        }

        return res;
    }

    /**
     * Returns true when the path is already a directory or mkdirs creates it, and false when a
     * non-directory file already exists there.
     */
    public static boolean createDirectory(String directory) {
        boolean res = false;
        File f = new File(directory);
        if (f.isDirectory()) {
            res = true;
        } else if (!f.exists()) {
            res = f.mkdirs();
        }

        return res;
    }
}
