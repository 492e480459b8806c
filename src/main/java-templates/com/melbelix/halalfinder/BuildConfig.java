package com.melbelix.halalfinder;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.melbelix.halalfinder";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.1.0";
  public static final String BASE_URL = "${halalfinder.baseUrl}";
  public static final Boolean USE_MOCK = ${halalfinder.useMock};
}
