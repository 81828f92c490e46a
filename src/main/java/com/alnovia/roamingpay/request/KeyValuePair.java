/*
 * An immutable name/value parameter whose name is required and whose value may be null. toString
 * gives "name=value", or just the name when the value is null. equals compares both parts with
 * TextUtils.equals, so two null values count as equal.
 */
package com.alnovia.roamingpay.request;

import android.text.TextUtils;

public class KeyValuePair implements Param {
    private final String name;

    private final String value;

    public KeyValuePair(final String name, final String value) {
        super();
        // Rejecting a null name here lets toString and the rest of the class use name without null
        // checks.
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        if (value == null) {
            return name;
        }
        // Exact capacity for name, "=" and value; e.g. "a" and "bc" give 4.
        final int len = name.length() + 1 + value.length();
        final StringBuilder buffer = new StringBuilder(len);
        buffer.append(name);
        buffer.append("=");
        buffer.append(value);
        return buffer.toString();
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof KeyValuePair) {
            KeyValuePair that = (KeyValuePair) object;
            return TextUtils.equals(name, that.name)
                    && TextUtils.equals(value, that.value);
        }
        return false;
    }
}
