package com.meizu.update.filetransfer.retry;

/**
 * Judges whether a downloaded file is the one that was expected.
 */
public interface IFileChecker {

    boolean isFileLengthMatch(long fileLength);

    void enableCheck(boolean enableCheck);

    /** A version to name in the download log; null for none. */
    String getLogVersion();
}
