/*
 * Reads the current process name from a file whose path is decoded at run time, and closes streams
 * while printing any close failure.
 */
package com.qihoo.news.zt.base.u;

import app.core.StringDecrypter;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;

public class ProcessUtils {

    /**
     * 获取当前进程的名称，如异常，返回null；
     * 
     * @return 当前进程名称
     */
    public static String getCurrentProcessName() {
        FileInputStream in = null;
        try {
            String fn = StringDecrypter.decode("");
            in = new FileInputStream(fn);
            
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // Reading stops at the first zero byte, at end of stream, or after 256 bytes, so a
            // longer name is cut at 256.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            // When nothing was read, control falls through and null is returned.
            if (len > 0) {
                String s = new String(buffer, 0, len, StringDecrypter.decode(""));
                return s;
            }
        } catch (Throwable e) {
            // 读取失败时返回null
        } finally {
            // Runs on every path; closeIO accepts the null left when opening failed.
            closeIO(in);
        }
        return null;
    }
    
    /**
     * Close the Closeable object, such as InputStream, OutputStream and so on.
     * 
     * @param io Closeable object
     */
    public static void closeIO(final Closeable io) {
        // Null input is ignored so callers can pass a stream that was never opened.
        if (null == io)
            return;
        
        try {
            io.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

}
