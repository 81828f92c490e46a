package com.meizu.flyme.activeview.utils;

/** A failed HTTP request, with the server's status code when there was one (else -1). */
public class HttpLoadException extends Exception {
    private final int mStatusCode;

    public HttpLoadException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public HttpLoadException(String message) {
        // -1 marks a failure with no status code from the server.
        this(-1, message);
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
