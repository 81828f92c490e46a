package com.meizu.statsapp.v3;

/**
 * Stand-in for the usage-stats SDK's kind of reporter (com.meizu.statsapp.v3.c); the app is an APP.
 */
public enum c {
    APP
}
