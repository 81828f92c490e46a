package com.meizu.flyme.activeview.listener;

/**
 * errMsg is text only; no directory is given on error.
 */
public interface OnZipExtractListener {
    void onExtractStart(String fileName);

    void onExtractError(String errMsg);

    /** result 1 means the package was extracted into dir. */
    void onExtractFinished(int result, String dir);
}
