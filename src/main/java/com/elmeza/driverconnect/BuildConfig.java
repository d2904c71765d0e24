package com.elmeza.driverconnect;

import com.elmeza.driverconnect.constants.AppType;
import com.elmeza.driverconnect.constants.Environment;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final Environment ENVIRONMENT = Environment.PRODUCTION;
  public static final AppType APP_TYPE = AppType.DRIVER_CONNECT;
  public static final String APPLICATION_ID = "com.elmeza.driverconnect.exampledealer";
  public static final String VERSION_NAME = "3.7.1";
  public static final int VERSION_CODE = 37100;
  public static final String FLAVOR = "DCGeneric";
  public static final boolean ENABLE_APP_INDEXING = false;
  public static final boolean ENABLE_API_FILE_LOGGING = false;
  public static final boolean ENABLE_NEW_RELIC = true;
  public static final boolean ENABLE_GEOFENCING = true;
  public static final String GIT_COMMIT_HASH = "77e58ae";
  public static final String BUILD_TYPE = "release";
  public static final String TEST_ACCOUNT_EMAIL = null;
  public static final String TEST_ACCOUNT_PASSWORD = null;
  public static final String BUILD_DATE = "03/26/20 22:31";

}
