package com.talderex.push;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talderex.push";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 221;
  public static final String VERSION_NAME = "2.1.1";
  // Fields from default config.
  public static final String GIT_SHA = "b4fce97";
  public static final String BUILD_TIME = "2019-03-25 10:51:43";}
