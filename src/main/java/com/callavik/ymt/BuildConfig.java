package com.callavik.ymt;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
