package com.meizu.flyme.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the system's identifier service client (com.meizu.flyme.identifier), a part of the
 * device: it answers supported, and gives each id as a random UUID made once per process (the
 * stats library's CachedIdFetcher keeps them across runs).
 */
public class FlymeIdentifier {
    private static final String UDID = UUID.randomUUID().toString().replace("-", "");
    private static final String OAID = UUID.randomUUID().toString();
    private static final String VAID = UUID.randomUUID().toString();
    private static final String AAID = UUID.randomUUID().toString();

    public static boolean isSupported() {
        return true;
    }

    public static String getUdid(Context context) {
        return UDID;
    }

    public static String getOaid(Context context) {
        return OAID;
    }

    public static String getVaid(Context context) {
        return VAID;
    }

    public static String getAaid(Context context) {
        return AAID;
    }
}
