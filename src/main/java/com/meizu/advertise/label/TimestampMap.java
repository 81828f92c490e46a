/*
 * Holds a mutable map from string keys to long timestamps, exposed as a CacheHolder.
 */
package com.meizu.advertise.label;

import com.meizu.advertise.api.CacheHolder;

import java.util.HashMap;

public class TimestampMap implements CacheHolder {
    public HashMap<String, Long> timestamps = new HashMap<String, Long>();
}
