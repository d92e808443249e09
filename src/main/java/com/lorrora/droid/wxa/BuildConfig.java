package com.lorrora.droid.wxa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrora.droid.ilx5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "myapp";
  public static final int VERSION_CODE = 123;
  public static final String VERSION_NAME = "4.12.3";
}
