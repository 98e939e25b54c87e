package com.branoro.connect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.yonghui.zsyh";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "yh_release";
  public static final int VERSION_CODE = 1250;
  public static final String VERSION_NAME = "1.2.5";
  // Field from build type: debug
  public static final String MAS_SCAN_LOGIN_URL = "https://portal.example/mam-api/";
}
