/*
 * Gson target for the home page service list: a code, then data.list of entries, each with a
 * title, image, redirect URL and contact phone read through getters.
 */
package com.quarilor.consumer_android.Entity;

import java.util.List;

/**
 * The home page service posts response (Gson).
 */
public class GoodsIndex {
    public int code;
    /**
     * Gson fills this public field directly; it is null when the JSON has no data, so check it
     * before reading data.list.
     */
    public Data data;

    public static class Data {
        public List<GoodsIndexBean> list;
    }

    public static class GoodsIndexBean {
        private String title;
        private String image;
        /**
         * The snake_case names match the JSON keys, because Gson uses field names when no
         * annotation renames them.
         */
        private String redirect_url;
        private String contact_phone;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getRedirect_url() {
            return redirect_url;
        }

        public String getContact_phone() {
            return contact_phone;
        }
    }
}
