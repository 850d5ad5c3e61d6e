package com.veltaFen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veltaFen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 2026111001;
  public static final String VERSION_NAME = "4.10.0";
  public static final boolean SHOW_CHECK_OTA = false;
  public static final boolean SHOW_ROM_INSTALLATION = false;
  public static final boolean SHOW_Z2M_INSTALLATION = false;
  public static final boolean SHOW_LOCAL_WEB_INSTALLATION = false;
  public static final String API_BASE_URL = "https://api.vendor.example/";
  public static final String DEVICE_API_KEY = "123456";
  public static final String DISTRIBUTION_HASH = "YOUR_DISTRIBUTION_HASH";
  public static final Boolean ENABLE_LOGS = Boolean.parseBoolean("false");
}
