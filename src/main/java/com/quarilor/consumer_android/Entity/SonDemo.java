/*
 * Wraps a single String, sontext, with constructors, an accessor and mutator, and a toString of
 * the form SonDemo{sontext='...'}.
 */
package com.quarilor.consumer_android.Entity;

public class SonDemo {
    private String  sontext;

    public SonDemo(String sontext) {
        this.sontext = sontext;
    }

    public SonDemo() {
    }

    public String getSontext() {
        return sontext;
    }

    public void setSontext(String sontext) {
        this.sontext = sontext;
    }

    @Override
    public String toString() {
        return "SonDemo{" +
                "sontext='" + sontext + '\'' +
                '}';
    }
}
