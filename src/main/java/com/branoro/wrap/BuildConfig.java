package com.branoro.wrap;

/**
 * The build settings of the app's wrap library: a debug build, as the app's own BuildConfig.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
