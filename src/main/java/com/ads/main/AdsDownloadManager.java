/*
 * Declares only the download progress callback, which RsHttpUtilsTest expects to hear about
 * cancelled downloads.
 */
package com.ads.main;

public class AdsDownloadManager {

    /**
     * Told of a download's progress; the caller of RsHttpUtils.httpDownload hands it in.
     */
    public interface ManagerCallBack {
        void onLoading(long total, long current, boolean isUploading);

        void onCancelled();
    }
}
