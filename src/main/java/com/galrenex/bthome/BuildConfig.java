package com.galrenex.bthome;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);

  public static final Boolean ENABLE_LOGS = Boolean.parseBoolean("false");

  public static final String LIBRARY_PACKAGE_NAME = "com.galrenex.bthome";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "prod";

  public static final String API_BASE_URL = "https://service-host.example/";

  public static final String DEVICE_API_KEY = "<DEVICE_API_KEY>";
}
