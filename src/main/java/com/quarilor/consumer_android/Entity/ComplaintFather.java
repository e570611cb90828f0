package com.quarilor.consumer_android.Entity;

/**
 * A complaint category: its title and icon resource.
 */
public class ComplaintFather {
    private String title;
    private int image;

    public ComplaintFather(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
