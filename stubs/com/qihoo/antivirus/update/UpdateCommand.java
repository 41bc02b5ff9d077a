/*
 * Part of the stand-in for the update SDK and its server (com.qihoo.antivirus.update,
 * com.qihoo360.main.upgrade), which no registry serves: a small working replacement with no network.
 * The "server" is a local folder, named by the system property fenshen.update.dir (by default
 * <filesDir>/v5_update). For an update config such as res/xml/qihoo_update_config.xml it reads the
 * descriptor qihoo_update_config.json there: a JSON array of files, each
 * {"name", "desc", "ver", "flag", "extra": {...}}, whose bytes lie beside it under the same name.
 * The upgrade package (flag 4, or 6 when forced) is always offered and the app decides by its
 * version; any other file is offered unless the app's files dir already holds it at the same size.
 * A check reports the offered files; a download run copies each file the app allows into the files
 * dir in chunks, reporting the bytes received over the run's total. Runs are asynchronous, one at a
 * time, on the SDK's own thread.
 */
package com.qihoo.antivirus.update;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateCommand {
    public static final String DIR_PROPERTY = "fenshen.update.dir";
    private static final int CHUNK = 8192;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "update-sdk"));

    public static void checkOnly(Context context, String config, String versionBuild, Map<String, String> params,
                                 boolean background, IUpdateCallback callback) {
        worker.execute(() -> {
            List<UpdateFileInfo> files = new ArrayList<>();
            String error = readOffer(context, config, files);
            callback.OnFileUpdate(files, totalSize(files, false), error);
            callback.OnFileUpdateComplete(error != null);
        });
    }

    public static void downloadOnly(Context context, String config, String versionBuild, Map<String, String> params,
                                    boolean background, IUpdateCallback callback) {
        worker.execute(() -> {
            List<UpdateFileInfo> files = new ArrayList<>();
            String error = readOffer(context, config, files);
            callback.OnFileUpdate(files, totalSize(files, false), error);
            if (error != null) {
                callback.OnFileUpdateComplete(true);
                return;
            }
            long total = totalSize(files, true);
            long received = 0;
            boolean failed = false;
            for (UpdateFileInfo file : files) {
                if (!file.allowDownload) {
                    continue;
                }
                File target = new File(context.getFilesDir(), file.name);
                callback.OnFileDownloadingBegin(file.name);
                try (InputStream in = new FileInputStream(file.path); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[CHUNK];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        received += n;
                        callback.OnFileDownloadingProgress(file.name, received, total);
                    }
                } catch (IOException e) {
                    failed = true;
                    callback.OnError(file.name, 2, e.getMessage());
                    callback.OnDataFileUpdated(target.getAbsolutePath(), true);
                    continue;
                }
                callback.OnFileDownloadingEnd(file.name, received, total);
                callback.OnDataFileUpdated(target.getAbsolutePath(), false);
            }
            callback.OnFileUpdateComplete(failed);
        });
    }

    public static File serverDir(Context context) {
        String dir = System.getProperty(DIR_PROPERTY);
        return dir != null && !dir.isEmpty() ? new File(dir) : new File(context.getFilesDir(), "v5_update");
    }

    private static long totalSize(List<UpdateFileInfo> files, boolean allowedOnly) {
        long total = 0;
        for (UpdateFileInfo file : files) {
            if (!allowedOnly || file.allowDownload) {
                total += file.size;
            }
        }
        return total;
    }

    /** Fills files with what the folder offers; returns the check error, or null. */
    private static String readOffer(Context context, String config, List<UpdateFileInfo> files) {
        File dir = serverDir(context);
        String base = new File(config).getName().replaceFirst("\\.xml$", "");
        File descriptor = new File(dir, base + ".json");
        if (!descriptor.isFile()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(descriptor.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                UpdateFileInfo info = new UpdateFileInfo();
                info.name = entry.getString("name");
                info.desc = entry.optString("desc");
                info.ver = entry.optString("ver");
                info.flag = entry.optInt("flag");
                File source = new File(dir, info.name);
                if (!source.isFile()) {
                    return "missing file " + info.name;
                }
                info.path = source.getAbsolutePath();
                info.size = source.length();
                JSONObject extra = entry.optJSONObject("extra");
                if (extra != null) {
                    info.extra = new HashMap<>();
                    for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        info.extra.put(key, extra.getString(key));
                    }
                }
                File local = new File(context.getFilesDir(), info.name);
                boolean isPackage = info.flag == 4 || info.flag == 6;
                if (isPackage || !local.isFile() || local.length() != info.size) {
                    files.add(info);
                }
            }
            return null;
        } catch (Exception e) {
            return "bad descriptor " + descriptor.getName() + ": " + e.getMessage();
        }
    }
}
