package hu.lanroto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hu.lanroto";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 160;
  public static final String VERSION_NAME = "13.3";
}
