package com.pridaria.game2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ludonauts.knightsrage2";
  public static final String BUILD_TYPE = "submission_unsigned";
  public static final String FLAVOR = "fat";
  public static final int VERSION_CODE = 85;
  public static final String VERSION_NAME = "1.0.24";
}
