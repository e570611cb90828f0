package com.quarilor.consumer_android.Entity;

/**
 * The goods categories of the home page (Gson, one bean per element of data[]).
 */
public class CategoryIndex {

    public static class CategoryIndexBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
