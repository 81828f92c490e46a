package com.meizu.gslb.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.meizu.gslb.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1000005;
  public static final String VERSION_NAME = "1.0.5";
  // Fields from default config.
  public static final boolean DEBUG = false;
  public static final boolean isInternational = false;
  public static final boolean isChinaUnicom = false;
  public static final boolean isChinaTelecom = false;
  public static final boolean isChinaMobile = false;
  public static final String CARRIER = null;
}
