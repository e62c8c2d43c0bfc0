package org.teltevik.churchofgod;

public final class BuildConfig {

  public static final String APPLICATION_ID = "org.teltevik.churchofgod";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 10106;
  public static final String VERSION_NAME = "1.0";
}
