/*
 * Immutable pass or fail verdict from a file check, made only through the two factories; a failure
 * carries a message and a success carries none.
 */
package com.meizu.update.filetransfer.retry;

/**
 * The verdict of an IFileChecker, with what did not match.
 */
public class FileCheckResult {
    private final boolean mMatch;
    private final String mMessage;

    private FileCheckResult(boolean match, String message) {
        mMatch = match;
        mMessage = message;
    }

    public static FileCheckResult instanceSuccessResult() {
        return new FileCheckResult(true, null);
    }

    public static FileCheckResult instanceErrorResult(String message) {
        return new FileCheckResult(false, message);
    }

    public boolean isMatch() {
        return mMatch;
    }

    @Override
    public String toString() {
        // A success always prints "match"; a failure prints its message, which may be null.
        return mMatch ? "match" : mMessage;
    }
}
