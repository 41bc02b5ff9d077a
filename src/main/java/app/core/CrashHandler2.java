/*
 * Supplies the shared helpers that concrete crash handlers build on, while subclasses implement
 * init and onCrash. getErrorInfo turns a throwable into one line of text, and readPropertyFromFile
 * reuses it so that a failed read returns the error text in place of a value. getProcessName
 * stores its answer in a static field, so all instances share it after the first lookup. The
 * nested LogWriter is handed to onCrash and keeps at most one appending writer open within a fixed
 * directory.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

/**
 * Base class for crash handlers: error text helpers, process name lookup
 * and a writer for log files.
 */
public abstract class CrashHandler2 {

    /**
     * Static cache for getProcessName; it holds "unknow" once a lookup has started but found no
     * process with this pid.
     */
    public static String processName;

    /**
     * Returns an empty string for null or when the stack trace is empty; otherwise prefers the
     * localized message, then the plain message.
     */
    public String getErrorInfo(Throwable ex) {

        String errorInfo = "";
        if (ex != null && ex.getStackTrace().length > 0) {
            if (ex.getLocalizedMessage() != null) {
                errorInfo = ex.getLocalizedMessage();
            } else if (ex.getMessage() != null) {
                errorInfo = ex.getMessage();
            } else {
                // Neither message exists, so every frame is appended in order as
                // "[line]class:method", e.g. "[42]a.B:run[7]a.C:call".
                for (StackTraceElement element : ex.getStackTrace()) {
                    errorInfo = new StringBuilder(errorInfo).append("[")
                            .append(element.getLineNumber()).append("]")
                            .append(element.getClassName()).append(":")
                            .append(element.getMethodName()).toString();
                }
            }
        }

        return errorInfo;

    }

    /**
     * value must be non-null. A multi-line value is quoted with CRLF after the opening quote and a
     * tab before the closing one; a value with spaces is just quoted, e.g. ("k","a b") gives k="a
     * b", and ("k","ab") gives k=ab.
     */
    public String formatKeyValue(String key, String value) {

        if (value.contains("\n")) {
            return key + "=\"\r\n" + value + "\t\"";
        } else if (value.contains(" ")) {
            return key + "=\"" + value + "\"";
        } else {
            return key + "=" + value;

        }

    }

    public String getProcessName(Context context) {
        // Only the first call with an empty cache queries the system; later calls return the
        // cached name.
        if (TextUtils.isEmpty(processName)) {
            int pid = android.os.Process.myPid();
            try {
                // Set before the query so that a missing match, or an exception after this line,
                // leaves "unknow" rather than an empty cache.
                processName = "unknow";
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                        .getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                    }

                }

                return processName;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return processName;

    }

    /**
     * Returns the property text, "UNKNOW" when the key is missing or empty, or getErrorInfo text
     * when opening or parsing the file throws.
     */
    public String readPropertyFromFile(String filePath, String key) {
        FileInputStream fis = null;
        String value = null;
        Properties prop = new Properties();
        try {
            fis = new FileInputStream(new File(filePath));
            prop.load(fis);
            value = prop.getProperty(key);
            if (TextUtils.isEmpty(value)) {
                value = "UNKNOW";
            }
        } catch (Exception e) {
            value = getErrorInfo(e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return value;
    }

    public abstract void init(Context ctx, CrashConfig company);

    public abstract void onCrash(int errorCode, Thread t, Object ex,
                                 LogWriter logWriter);
    
    
    /**
     * The writer and fileName are public and change together in openFile; writeLine and flush
     * quietly do nothing while writer is null.
     */
    public static class LogWriter{
        public FileWriter writer;
        public String fileName;
        public final String directory;

        public LogWriter(String dir){
            this.directory = dir;
        }

        public void writeLine(String text) {
            if(writer!=null)
            try {
                // Each line ends in CRLF regardless of platform.
                writer.append(text + "\r\n");
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        /**
         * Calling again with the same name keeps the current writer. A new name closes the old
         * writer and opens the file in append mode; if that open fails, writer stays null.
         */
        public void openFile(String fileName) {
            if(!fileName.equals(this.fileName)){
                this.fileName = fileName;
                if(this.writer!=null){
                    close();
                }
                try {
                    this.writer = new FileWriter(directory + File.separator + this.fileName, true);
                } catch (Exception e) {
                }
            }
        }

        public String getDirectoryPath() {
            return directory + File.separator;
        }

        public void close(){
            if(writer!=null){
                try {
                    writer.flush();
                    writer.close();
                    writer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void flush(){
            if(writer!=null){
                try {
                    writer.flush();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

}
