package com.hp.app.customer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hp.app.customer";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "30313246314430";
  public static final int VERSION_CODE = 210;
  public static final String VERSION_NAME = "2.1.0";
}
