package com.ixsadex.smartosconfig;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
