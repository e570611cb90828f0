/*
 * Mutable holder of one group member's display data: url, name, start and end addresses and an
 * exceptional-case text. All are Strings with a getter and setter each, and none is checked.
 */
package com.quarilor.consumer_android.Entity;

/**
 * One member of a carpool group that did not form.
 */
public class FailureJoininDetailsBean {
    private String url;
    private String name;
    private String startaddress;
    private String endaddress;
    /**
     * Stays null until set, so a caller that displays it must handle null.
     */
    private String exceptionalCase;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartaddress() {
        return startaddress;
    }

    public void setStartaddress(String startaddress) {
        this.startaddress = startaddress;
    }

    public String getEndaddress() {
        return endaddress;
    }

    public void setEndaddress(String endaddress) {
        this.endaddress = endaddress;
    }

    public String getExceptionalCase() {
        return exceptionalCase;
    }

    public void setExceptionalCase(String exceptionalCase) {
        this.exceptionalCase = exceptionalCase;
    }
}
