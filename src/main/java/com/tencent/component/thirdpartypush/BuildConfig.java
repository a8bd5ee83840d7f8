package com.tencent.component.thirdpartypush;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.component.thirdpartypush";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_REVISION = "b85e9a2";
}
