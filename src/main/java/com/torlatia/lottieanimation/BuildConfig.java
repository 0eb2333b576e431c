package com.torlatia.lottieanimation;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.torlatia.lottieanimation";
  public static final String BUILD_TYPE = "debug";
}
