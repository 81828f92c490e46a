/*
 * An unchecked wrapper for reflection failures, keeping the original failure as its cause.
 */
package com.meizu.creator.commons.utils.reflect;

public class ReflectException extends RuntimeException {
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
