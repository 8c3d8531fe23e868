package com.quanevo.cc5;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quanevo.cc8";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleFreemium";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.0";

  public static final String ADJUST_APP_TOKEN_GOOGLE = "YOUR_ADJUST_APP_TOKEN";
  public static final String ADJUST_EVENT_GOOGLE_PURCHASE = "YOUR_ADJUST_GOOGLE_PURCHASE_EVENT";
  public static final String ADJUST_APP_TOKEN_AMAZON = "YOUR_ADJUST_APP_TOKEN";
  public static final String ADJUST_EVENT_AMAZON_PURCHASE = "YOUR_ADJUST_AMAZON_PURCHASE_EVENT";
  public static final String GAME_NAME = "Hidden - Labyrinths Of The World: When Worlds Collide";
  public static final String MORE_GAMES_URL = "http://vendor.example/category/games/";
  public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
  public static final String SERVER_PATH = "http://vendor.example/dev/index.php";
  public static final String OBB_PROVIDER = "GOOGLE";
  public static final int RESOURCE_VERSION = 3;
}
