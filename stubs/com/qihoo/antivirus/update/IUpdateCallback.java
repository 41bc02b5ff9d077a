/*
 * Part of the stand-in for the update SDK and its server (com.qihoo.antivirus.update,
 * com.qihoo360.main.upgrade), which no registry serves: a small working replacement with no network. The callback of a check or download run.
 */
package com.qihoo.antivirus.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

public interface IUpdateCallback extends IInterface {
    String DESCRIPTOR = "com.qihoo.antivirus.update.IUpdateCallback";

    void OnFileUpdate(List<UpdateFileInfo> list, long totalSize, String checkError);

    void OnFileDownloadingBegin(String fileName);

    void OnFileDownloadingProgress(String fileName, long recvBytes, long totalBytes);

    void OnFileDownloadingEnd(String fileName, long recvBytes, long totalBytes);

    void OnFileDownloadingRetry(String fileName, int retryCount, int totalRetry);

    void OnDataFilePatch(String fileName, String patchFilePath, int fileDownloadProgress, int filePatchProgress,
                         int totalFileCount, int fileIndex);

    void OnDataFileUpdated(String fileName, boolean error);

    void OnError(String errorName, int errorCode, String errorMsg);

    void OnFileUpdateComplete(boolean error);

    abstract class Stub extends Binder implements IUpdateCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
