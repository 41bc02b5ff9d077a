/*
 * Part of the stand-in for the update SDK and its server (com.qihoo.antivirus.update,
 * com.qihoo360.main.upgrade), which no registry serves: a small working replacement with no network. One file the server offers.
 */
package com.qihoo.antivirus.update;

import java.util.Map;

public class UpdateFileInfo {
    public String name;
    public String desc;
    public String path;
    public String ver;
    public int flag;
    public long size;
    public boolean allowDownload;
    public Map<String, String> extra;

    /** Whether the download run fetches this file. */
    public void allowDownload(boolean allow) {
        allowDownload = allow;
    }
}
