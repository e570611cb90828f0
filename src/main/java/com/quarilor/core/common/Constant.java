/*
 * Holds fixed backend addresses and storage paths; several paths depend on the Context from
 * AppliContext and are computed once when this class loads.
 */
package com.quarilor.core.common;

import android.os.Environment;

import com.quarilor.core.utils.AppUtils;

import java.io.File;

public class Constant {

  public static class URL {
    public static final String TEST_URL = "http://203.0.113.10:60081/";
    public static final String PRODUCT_URL = "https://api.carpool-app.example/";
    public static final String NATIVE_URL = "http://192.168.1.195:81/";
    public static final String NATIVE_TAXI_URL = "http://192.168.1.195:81/";
  }

  public static class WS {
    public static final String TEST_WS = "ws://203.0.113.10:60348";
    public static final String PRODUCT_WS = "wss://api.carpool-app.example:2348";
    public static final String NATIVE_WS = "ws://192.168.1.187:2348";
  }

  /**
   * Evaluated during class initialisation; if AppliContext.init has not run yet, get throws and
   * loading this class fails.
   */
  public static final String packageName = AppUtils.getPackageName(AppliContext.get());

  public static class Param {
    public static final String mPacketName = "com.quarilor.driver_side_android";
  }

  public static final String DOWNLOAD_DIR = "/download/";
  /**
   * Root folder on shared external storage, named after the package name read at runtime rather
   * than the fixed Param value.
   */
  public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packageName;
  public static final String OPEN_LOGIN_PAGE = "open_login_page";

  /**
   * 外部缓存目录路径（外部存储不可用时使用内部缓存目录）
   */
  public static final String ABSOLUTE_PATH = getCachePath();

  /**
   * Called only from the ABSOLUTE_PATH initialiser, so the chosen directory stays fixed for the
   * life of the process even if external storage becomes available later.
   */
  private static String getCachePath() {
    File dir = AppliContext.get().getExternalCacheDir();
    if (dir == null) {
      dir = AppliContext.get().getCacheDir();
    }
    return dir.getAbsolutePath();
  }

}
