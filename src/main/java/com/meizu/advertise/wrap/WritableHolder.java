/*
 * Marker subtype of ObjectHolder. WritableHolderImpl adds nothing beyond the value that
 * SimpleHolder stores.
 */
package com.meizu.advertise.wrap;

public interface WritableHolder extends ObjectHolder {

    class WritableHolderImpl extends ObjectHolder.SimpleHolder implements WritableHolder {
        public WritableHolderImpl(Object value) {
            super(value);
        }
    }

}
