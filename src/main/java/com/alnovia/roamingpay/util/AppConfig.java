package com.alnovia.roamingpay.util;

/**
 * Build-time switches of the order flow. All off in a released build: no demo, no faked soft
 * SIM, no stress test, no timing toasts, and the slot is asked only when it is unknown.
 */
public class AppConfig {
  /**
   * These are compile-time constants, so a change takes effect only in code compiled after it.
   */
  public static final boolean DEMO_MODE = false;
  public static final boolean FAKE_SOFTSIM = false;
  public static final boolean STRESS_TEST = false;
  public static final boolean ALWAYS_ASK_SLOT = false;
  public static final boolean SHOW_FAILURE_TIME = false;
  public static final boolean SHOW_SUCCESS_TIME = false;
}
