package com.mr.general.aaarecord;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mr.general.voice.recorder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.5";
  // Fields from build type: release
  public static final boolean PRINT_LOG = false;
  public static final boolean TRACK = true;
  public static final boolean SHOW_AD = true;
}
