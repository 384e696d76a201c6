package com.renroro.musicbigaward;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
