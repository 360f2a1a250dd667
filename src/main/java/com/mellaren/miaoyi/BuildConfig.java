package com.mellaren.miaoyi;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
