package com.tutk.Kalay.general;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wwm.nightowlx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pKalay_DVRNVR";
  public static final int VERSION_CODE = 20181207;
  public static final String VERSION_NAME = "2.2.12.3";
  public static final boolean LOG_DEBUG = false;
}
