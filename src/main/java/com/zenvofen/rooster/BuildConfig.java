package com.zenvofen.rooster;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
