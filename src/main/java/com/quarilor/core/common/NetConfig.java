/*
 * Keeps the backend base address and socket address in mutable static fields chosen by
 * environment. The static initialiser starts them at the production pair from Constant, and
 * setBaseURL switches both to the pair for DEV, TEST or PRODUCT. origin rewrites a single address
 * toward a system-property override and does not touch those fields. The nested classes hold
 * relative endpoint paths grouped by feature.
 */
package com.quarilor.core.common;

public class NetConfig {

  public static String WS;
  public static String BASE_URL;
  public static Enviroment mEnviroment;

  static {
    // Production is the default, so code that reads these fields before any setBaseURL call gets
    // the production pair.
    mEnviroment = Enviroment.PRODUCT;
    BASE_URL = Constant.URL.PRODUCT_URL;
    WS = Constant.WS.PRODUCT_WS;
  }

  /**
   * The setting that points the app at another backend: when the JVM system property
   * {@code api.origin} (for example {@code http://127.0.0.1:8089}) is set, the scheme, host and
   * port of {@code url} are replaced with it (ws/wss for socket addresses); otherwise the address
   * stays as the code gives it.
   */
  public static String origin(String url) {
    String origin = System.getProperty("api.origin");
    // A null url comes back as null rather than being rewritten.
    if (origin == null || origin.isEmpty() || url == null) {
      return url;
    }
    // URI.create throws IllegalArgumentException when the property is not a valid URI.
    java.net.URI to = java.net.URI.create(origin);
    String scheme = to.getScheme();
    // Any address starting with ws, including wss, takes a socket scheme derived from the
    // override: an https override gives wss and every other scheme gives ws, so an http override
    // turns a wss address into plain ws.
    if (url.startsWith("ws")) {
      scheme = "https".equals(scheme) ? "wss" : "ws";
    }
    // The path begins at the first slash after the scheme separator; a url without a separator is
    // treated as having no path.
    int start = url.indexOf("://");
    int path = start < 0 ? -1 : url.indexOf('/', start + 3);
    // Worked case: PRODUCT_URL has only its trailing slash after the host, so the result is the
    // override's scheme and authority plus one slash. PRODUCT_WS has no slash after its port, so
    // nothing follows the authority. Anything after the first slash, query included, is copied
    // unchanged.
    return scheme + "://" + to.getRawAuthority() + (path < 0 ? "" : url.substring(path));
  }

  /**
   * Changes mEnviroment, BASE_URL and WS together; a null argument sets mEnviroment to null and
   * then makes the switch throw NullPointerException.
   */
  public static void setBaseURL(Enviroment enviroment) {

    mEnviroment = enviroment;

    switch (mEnviroment) {
      // DEV takes the NATIVE addresses from Constant; there is no separate DEV set.
      case DEV:
        BASE_URL = Constant.URL.NATIVE_URL;
        WS = Constant.WS.NATIVE_WS;

        break;

      case TEST:
        BASE_URL = Constant.URL.TEST_URL;
        WS = Constant.WS.TEST_WS;

        break;

      case PRODUCT:
        BASE_URL = Constant.URL.PRODUCT_URL;
        WS = Constant.WS.PRODUCT_WS;

        break;

      default:
        break;
    }
  }

  //接口环境
  public enum Enviroment {
    DEV, TEST, PRODUCT
  }

  //用户信息 相关接口

  public static class User{

    public final static String URL_LOGIN_PASSWORD = "taxiApp/TxUser/logByPassword";
    public final static String URL_LOGIN_ENCRYPTION = "taxiApp/TxUser/log";
    public final static String URL_USER_INFO = "taxiApp/TxUser/getOneUserData";
    /**
     * Shares its name with Travel.URL_USER_REGISTER but holds a different path, so the enclosing
     * class must be named when it is used.
     */
    public final static String URL_USER_REGISTER = "/v1/cashAccess/getBalanceBlock";
  }

  //司机打车 相关接口
  public static class Travel{

    /**
     * 获取正在进行中的订单信息
     */

    public static final String URL_SELECT_ORDER_IN_PROGRESS = "taxiApp/TxUser/selectOrderInProgress";
    public static final String URL_ON_LINE_TYPE_LIST = "taxiApp/Driver/getOnlineTypeList";
    public static final String URL_DRIVER_ONE_LINE = "taxiApp/Driver/driverOnline";
    public static final String URL_DRIVER_OFFLINE = "taxiApp/Driver/driverOffline";
    public static final String URL_USER_REGISTER = "taxiApp/Driver/saveDriverAddress";

    public static final String URL_UPLOAD_PHOTO = "taxiApp/image/imageUpload";

    public static final String URL_UPLOAD_AUDIO = "taxiApp/image/audioUpload";
    public static final String URL_ORDER_DB = "taxiApp/TxOrderDd/getOneOrderDd";
    public static final String URL_UPDATE_DD_ORDER_STATUS = "taxiApp/TxOrderDd/updateDdOrderStatus";
    public static final String URL_UPDATE_ORDER_PHONE_STATUS = "taxiApp/TxOrderPhone/updateOrderPhoneStatus";
    public static final String URL_ASK_FOR_THE_ORDER_PHONE = "taxiApp/TxOrderPhone/askForTheOrderPhone";
    public static final String URL_SELECT_ORDER_SIZE = "taxiApp2/driver/selectOrderSize";
    public static final String URL_SELECT_ORDER_HEAD = "taxiApp2/driver/selectOrderHead";
    public static final String URL_SELECT_ORDER_DETAIL_INFO = "taxiApp2/driver/selectOrderDetailedInformation";
    public static final String URL_RECEIVING_ORDER = "taxiApp2/driver/receivingOrder";

    public static final String URL_COMPLAINTS = "taxiApp/TxOrderPhone/complaints";
    public static final String URL_CHECK_IS_FREEZE_ONE_LINE = "taxiApp/Driver/checkIsFreezeOnline";
    public static final String URL_CALL_PHONE = "taxiApp/TxOrderPhone/callPhone";
    public static final String URL_UPLOAD_DRIVER_PHOTO = "taxiApp/Driver/uploadDriverPhoto";
    public static final String URL_UPDATE_ORDER_STATUS = "taxiApp/TxOrderController/updateOrderStatus";
  }

//即时聊天相关接口
  public static class Instant{
    public final static String URL_INSTANT_BIND = "/userCarpool/im/bind";
    public final static String URL_INSTANT_FIND_TO_USER_INFO = "/userCarpool/im/findUserImgAndName";
    public final static String URL_INSTANT_GET_OSS_INFO = "/userCarpool/im/buildUploadUrl";
    public final static String URL_INSTANT_SEND_MESSAGE = "/userCarpool/im/sendMessage";
    public final static String URL_INSTANT_GET_MESSAGE = "/userCarpool/im/getTextMessage";
    public final static String URL_INSTANT_SESSION_LIST = "/userCarpool/im/sessionList";
    public final static String URL_INSTANT_SESSION_DETAIL = "/userCarpool/im/sessionDetail";
    public final static String URL_INSTANT_SESSION_DELETE = "/userCarpool/im/sessionDelete";//删除
    public final static String URL_INSTANT_SESSION_READ = "/userCarpool/im/sessionRead";
    public final static String URL_INSTANT_GET_UN_READ = "/userCarpool/im/getUnread";
    /**
     * This constant and the next hold the same path.
     */
    public final static String URL_INSTANT_ALL_MESSAGE_READ = "/userCarpool/message/allToRead";
    public final static String URL_INSTANT_ACTIVITY_ALL_MESSAGE_READ = "/userCarpool/message/allToRead";
    public final static String URL_INSTANT_GET_ACTIVITY_MESSAGE_LIST = "/userCarpool/message/findNewest";
    public final static String URL_INSTANT_HAVE_UN_READ = "/userCarpool/message/haveUnread";
  }

  //版本更新等其他接口
  public static class Other{
    public final static String URL_APP_VERSION_UPDATE = "appVerControl/app/versionCheck";
    public final static String URL_APP_PUSH = "/pushSuccess";
    public final static String URL_APP_POLICY = "taxiApp/SysH5Url/getSysH5Url";
  }

}
