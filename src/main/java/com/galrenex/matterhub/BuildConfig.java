package com.galrenex.matterhub;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galrenex.matterhub";
  public static final Boolean ENABLE_LOGS = Boolean.parseBoolean("false");
  public static final String API_BASE_URL = "https://api.vendor.example/";
  public static final String DEVICE_API_KEY = "123456";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "prod";
}
