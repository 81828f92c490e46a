package com.meizu.flyme.activeview.download;

import android.content.Context;

import com.meizu.flyme.activeview.json.ActiveData;

/** A host waiting on a GetActManager request: told of each step of download, extraction and loading. */
public interface GetActInterface {
    /**
     * The Context the download, extraction and loading run with.
     */
    Context getContextForTask();

    void onDownloadError();

    void onDownloadSuccess(String filePath);

    void onExtractError(String msg);

    void onExtractSuccess(String dstDir);

    void onLoadDataError();

    void onLoadDataSuccess(ActiveData activeData);
}
