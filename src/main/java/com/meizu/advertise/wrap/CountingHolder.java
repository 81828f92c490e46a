/*
 * Marker holder type with no methods of its own. CountingHolderImpl only passes the wrapped value
 * up to SimpleHolder.
 */
package com.meizu.advertise.wrap;

public interface CountingHolder extends ObjectHolder {

    class CountingHolderImpl extends ObjectHolder.SimpleHolder implements CountingHolder {
        public CountingHolderImpl(Object value) {
            super(value);
        }
    }

}
