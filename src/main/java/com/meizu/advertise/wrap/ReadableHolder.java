/*
 * Extends WritableHolder without adding methods. ReadableHolderImpl stores the wrapped value
 * through WritableHolderImpl.
 */
package com.meizu.advertise.wrap;

public interface ReadableHolder extends WritableHolder {

    class ReadableHolderImpl extends WritableHolder.WritableHolderImpl implements ReadableHolder {
        public ReadableHolderImpl(Object value) {
            super(value);
        }
    }

}
