/*
 * Turns an install request carried in an Intent into an InstallRecord and, on start, writes that
 * record's report into a fresh dump directory on a background thread. The constructor builds an
 * inner CrashConfig that chooses the dump location and forwards its tag to the caller's config.
 * The request needs non-empty name, code and pkg extras; type 0 describes a replacement of an
 * older name and code, while types 1 and 2 describe a file with an MD5 and length. The record is
 * initialized with this inner config, and start then hands the same config to UploadThread, which
 * writes, processes and finally deletes or renames the report directory.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Map;

public class PluginInstaller {
    public final Context appContext;
    public final CrashConfig crashHandler;
    public final CrashConfig externalHandler;
    public final InstallRecord task;

    public PluginInstaller(Context context, Intent intent, CrashConfig config) {
        this.crashHandler = new CrashConfig() {
            @Override
            public boolean shouldUpload() {
                return false;
            }

            @Override
            public String getDumpPath(int i, Thread thread, Object obj) {
                String dir;
                // Captured first so the returned path ends with the time of this call.
                String currentTimeMillis = String.valueOf(System.currentTimeMillis());
                // External storage is used only when StorageUtils reports more than 10240
                // available and the storage is ready; otherwise dir stays null and the internal
                // fallback applies.
                if (StorageUtils.getAvailableSize() <= 10240 || !SceneIdUtils.isExternalStorageReady()) {
                    dir = null;
                } else {
                    StringBuilder external = new StringBuilder();
                    external.append(Environment.getExternalStorageDirectory().getPath());
                    external.append("/360/");
                    external.append(this.getName());
                    external.append(File.separator);
                    dir = external.toString();
                }
                // Make sure the external directory is writable, otherwise fall back to internal storage
                if (!TextUtils.isEmpty(dir)) {
                    try {
                        File dirFile = new File(dir);
                        if (!dirFile.exists() || !dirFile.isDirectory()) {
                            dirFile.mkdirs();
                        }
                        File testFile = new File(dir, "test");
                        // Creating and deleting a probe file proves the directory is writable; any
                        // exception clears dir so the internal files directory is used instead.
                        testFile.createNewFile();
                        testFile.delete();
                    } catch (Exception unused) {
                        dir = "";
                    }
                }
                if (TextUtils.isEmpty(dir)) {
                    dir = ApiAdapter.startBuilder(dir)
                            .append(PluginInstaller.getAppContext(PluginInstaller.this).getFilesDir())
                            .append(File.separator)
                            .toString();
                }
                StringBuilder result = new StringBuilder();
                // The result is the chosen base directory followed by a crash folder and the
                // millisecond timestamp.
                result.append(ApiAdapter.joinToBuilder(dir, "crash").append(File.separator).toString());
                result.append(currentTimeMillis);
                return result.toString();
            }

            @Override
            public String getName() {
                return "lanrovex_alert";
            }

            @Override
            public CrashConfig.Extra getExtra(int i, Thread thread, Object obj) {
                return null;
            }

            @Override
            public Map<String, String> getProperties(int i, Thread thread, Object obj) {
                return null;
            }

            @Override
            public Map<String, String> getHeaders(int i, Thread thread, Object obj) {
                return null;
            }

            @Override
            public boolean accept(int i, Thread thread, Object obj) {
                return false;
            }

            @Override
            public void onFinish(int i, Thread thread, Object obj) {
            }

            @Override
            public void configure(int[] first, int[] second, int[] third) {
            }

            @Override
            public void onReport(int i, String str, CrashConfig.Extra extra, Thread thread, Object obj) {
            }

            @Override
            public String getTag() {
                // Delegates to the caller's config; init runs only after externalHandler is
                // assigned, so a tag read during init sees that config.
                return PluginInstaller.this.externalHandler.getTag();
            }
        };
        this.appContext = context.getApplicationContext();
        InstallRecord record = null;
        if (intent != null) {
            String name = intent.getStringExtra("name");
            String code = intent.getStringExtra("code");
            String pkg = intent.getStringExtra("pkg");
            // All three extras must be non-empty, otherwise no record is built and start does
            // nothing.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pkg)) {
                // A missing type defaults to -1, which matches neither branch and leaves record
                // null.
                int type = intent.getIntExtra("type", -1);
                if (type != 0) {
                    if (type == 1 || type == 2) {
                        String filePath = intent.getStringExtra("file");
                        String md5 = intent.getStringExtra("md5");
                        long length = intent.getLongExtra("length", 0L);
                        // Types 1 and 2 need a file path; without it no record is built.
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            // Recompute the checksum when no valid MD5 was supplied
                            if (file.exists() && (md5 == null || md5.length() != 32)) {
                                byte[] digest = null;
                                BufferedInputStream inputStream = null;
                                try {
                                    try {
                                        try {
                                            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                                            inputStream = new BufferedInputStream(new FileInputStream(file));
                                            // Reads the file in 1 KB chunks so large files are
                                            // hashed without loading them whole.
                                            byte[] buffer = new byte[1024];
                                            while (true) {
                                                int read = inputStream.read(buffer);
                                                if (read == -1) {
                                                    break;
                                                }
                                                messageDigest.update(buffer, 0, read);
                                            }
                                            inputStream.close();
                                            digest = messageDigest.digest();
                                            inputStream.close();
                                        } catch (Throwable th) {
                                            if (inputStream != null) {
                                                try {
                                                    inputStream.close();
                                                } catch (Exception unused) {
                                                }
                                            }
                                            throw th;
                                        }
                                    } catch (Exception unused2) {
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                    }
                                } catch (Exception unused3) {
                                }
                                // Any failure while hashing leaves digest null, so the record then
                                // gets a null MD5.
                                md5 = digest != null ? SceneIdUtils.toHexString(digest) : null;
                            }
                            // The record id joins package, name and code with colons, e.g. pkg
                            // "a.b", name "x" and code "3" give "a.b:x:3".
                            record = new InstallRecord(type, pkg + ":" + name + ":" + code, null, filePath, md5, length);
                        }
                    }
                } else {
                    String oldName = intent.getStringExtra("old_name");
                    String oldCode = intent.getStringExtra("old_code");
                    // Type 0 carries the old identity in the same pkg:name:code form and has no
                    // file, MD5 or length.
                    record = new InstallRecord(type, pkg + ":" + name + ":" + code, pkg + ":" + oldName + ":" + oldCode, null, null, 0L);
                }
            }
        }
        this.externalHandler = config;
        this.task = record;
        InstallRecord currentTask = this.task;
        if (currentTask != null) {
            // Init happens only when a record was built.
            currentTask.init(context.getApplicationContext(), this.crashHandler);
        }
    }

    public static Context getAppContext(PluginInstaller pluginInstaller) {
        return pluginInstaller.appContext;
    }

    public void start() {
        if (this.task == null) {
            return;
        }
        // Nothing is written when the record has no report.
        if (this.task.getReport(0, null) == null) {
            return;
        }
        try {
            UploadThread uploadThread = new UploadThread();
            // Each start gets a timestamped path, which is cleared first so the thread writes into
            // an empty directory.
            uploadThread.path = this.crashHandler.getDumpPath(0, null, null);
            File file = new File(uploadThread.path);
            try {
                if (file.isDirectory()) {
                    SceneIdUtils.deleteRecursively(file.getAbsolutePath());
                } else {
                    file.delete();
                }
                // If the directory cannot be created the thread is not started; exceptions from
                // deleting are only printed and the thread still starts.
                if (!file.mkdirs()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadThread.start();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Runs off the caller's thread and reads the record and config from the enclosing installer.
     */
    public class UploadThread extends Thread {
        public String path;

        UploadThread() {
        }

        @Override
        public void run() {
            CrashHandler2.LogWriter logWriter = new CrashHandler2.LogWriter(this.path);
            PluginInstaller.this.task.writeReport(0, null, null, logWriter);
            // Closed before the directory is processed so the written report is complete.
            logWriter.close();
            File file = new File(logWriter.getDirectoryPath());
            new ReportProcessor(PluginInstaller.this.appContext, PluginInstaller.this.crashHandler, file, null).process();
            // The inner config's shouldUpload returns false, so the directory is deleted; a
            // renamed copy with an _UPLOAD suffix is kept only when it returns true.
            if (!PluginInstaller.this.crashHandler.shouldUpload()) {
                SceneIdUtils.deleteRecursively(file.getAbsolutePath());
                return;
            }
            try {
                // Keep the report and mark it for upload
                SceneIdUtils.moveFile(file, new File(file.getParentFile(), file.getName() + "_UPLOAD"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
