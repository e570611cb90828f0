package com.quarilor.consumer_android.Entity;

/**
 * An entry of the store page menu: name and icon resource.
 */
public class Menu {
    private String name;
    private int img;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }
}
