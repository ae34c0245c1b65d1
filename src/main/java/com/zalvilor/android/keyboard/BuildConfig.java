package com.zalvilor.android.keyboard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvilor.android.keyboard";
  public static final String BUILD_TYPE = "release-google_play";
  public static final String FLAVOR = "hawk";
  public static final int VERSION_CODE = 20170228;
  public static final String VERSION_NAME = "1.4.2";
  // Fields from build type: release-google_play
  public static final Boolean DEBUG_MODE = false; /**
   *  APPs authority
   */
  public static final String DICT_AUTHORITY = "com.zalvilor.android.keyboard.dictionarypack.aosp";
  public static final String IME_AUTHORITY = "com.zalvilor.android.keyboard.selfdefine";
}
