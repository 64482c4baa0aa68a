package com.velrefen;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velrefen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "2.1.4";
  public static final String API_HOST = "http://203.0.113.10:8115/AppService/";
  public static final String API_HOST_OLD = "http://service.portal.example/AppService/";
  public static final String WS_URL = "ws://message.portal.example:9999/pubservice";
  public static final String MAP_URL = "http://static.maps.example/apparea/index.html#/";
  public static final String MAP_HOME_URL = "http://service.portal.example/iot-shore/index.html";
}
