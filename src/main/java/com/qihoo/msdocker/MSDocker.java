package com.qihoo.msdocker;

public class MSDocker {
    /**
     * Where the clones' external storage is redirected: the parent of the app's external cache
     * folder unless set before the engine starts.
     */
    public static String sSdcardRedirectionDir;
}
