package com.talrolio.amazon.quellmemento;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
