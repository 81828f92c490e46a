package com.meizu.statsapp.v3;

/**
 * Stand-in for the usage-stats SDK's global switches (com.meizu.statsapp.v3.GlobalConfig): the
 * script-bridge debug switch, off.
 */
public class GlobalConfig {
    public static boolean JsHandler = false;
}
