package com.galrenex.common;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);

  public static final String VERSION_ENVIRONMENT = "Sonoff_228";

  public static final Boolean ENABLE_LOGS = Boolean.parseBoolean("false");

  public static final Boolean INCLUDE_LOG_CAT = ENABLE_LOGS;

  public static final Boolean IS_TEST = INCLUDE_LOG_CAT;

  public static final String LIBRARY_PACKAGE_NAME = "com.galrenex.common";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "prod";

  public static final String API_BASE_URL = "https://service-host.example/";

  public static final String DEVICE_API_KEY = "<DEVICE_API_KEY>";
}
