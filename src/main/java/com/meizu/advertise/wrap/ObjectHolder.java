/*
 * Root holder type. SimpleHolder keeps one wrapped object in a package-visible field.
 */
package com.meizu.advertise.wrap;

public interface ObjectHolder {
    class SimpleHolder implements ObjectHolder {
        Object value;

        public SimpleHolder(Object value) {
            this.value = value;
        }
    }
}
