/*
 * Wraps any non-null object in an ObjectWrapper. Wrapper.of returns null for a null input instead
 * of wrapping it.
 */
package com.meizu.advertise.api;

import java.util.HashMap;
import java.util.Map;

public interface ObjectWrapper {

    class Wrapper implements ObjectWrapper {
        private static Map<Object, Object> cache = new HashMap<>();
        private Object value;

        private Wrapper(Object value) {
            this.value = value;
        }

        /**
         * Each call creates a new Wrapper, so equal values get separate instances.
         */
        public static Wrapper of(Object value) {
            if(value == null) {
                return null;
            }
            return new Wrapper(value);
        }
    }
}
