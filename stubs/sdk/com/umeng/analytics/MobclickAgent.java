// Stand-in for Umeng's MobclickAgent (page analytics). Nothing leaves the app.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
