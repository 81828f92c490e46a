package com.meizu.flyme.activeview.listener;

public interface OnDownloadListener {
    void onDownloadStart(String url);

    /**
     * An error is reported by code alone, with no file path.
     */
    void onDownloadError(int errCode);

    /** result 1 means the file at filePath is complete. */
    void onDownloadFinished(int result, String filePath);
}
