/*
 * Plain mutable holder for one shop review. Each field is read and written through its own getter
 * and setter pair, with no validation and no derived values.
 */
package com.quarilor.consumer_android.Entity;

import java.util.ArrayList;

/**
 * One review of a shop: the user's comment, mark and photos, and the shop's replies.
 */
public class Comment {
    private String comment;
    private String commentName;
    private String image;
    /**
     * A primitive int, so it reads 0 when never set; nothing here bounds its range.
     */
    private int giveMark;
    /**
     * A long that reads 0 when never set; this class converts nothing.
     */
    private long time;
    /**
     * The getter and setter pass this array reference straight through without copying, so a
     * caller's later changes to the array show in this object.
     */
    private String[] name;
    /**
     * Both lists are passed straight through by reference like the name array, and stay null until
     * a setter is called.
     */
    private ArrayList<String> imageList;
    private ArrayList<String> shopComment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getGiveMark() {
        return giveMark;
    }

    public void setGiveMark(int giveMark) {
        this.giveMark = giveMark;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String[] getName() {
        return name;
    }

    public void setName(String[] name) {
        this.name = name;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<String> getShopComment() {
        return shopComment;
    }

    public void setShopComment(ArrayList<String> shopComment) {
        this.shopComment = shopComment;
    }
}
