/*
 * Image-message body holding the image URL, an optional video URL and optional on-screen bounds.
 * getUrl and setUrl read and write the same image_url field. With the one-argument constructor,
 * videoUrl stays null.
 */
package com.quarilor.core.chat.entity;

import android.graphics.Rect;
import android.os.Parcel;

public class ImageBodyEntity extends MessageBodyEntity {
    public String image_url;
    private android.graphics.Rect mBounds;
    private String videoUrl;

    public ImageBodyEntity(String image_url) {
        this.image_url = image_url;
    }

    /**
     * The video URL comes first and the image URL second.
     */
    public ImageBodyEntity(String videoUrl, String image_url) {
        this.image_url = image_url;
        this.videoUrl = videoUrl;
    }

    public String getUrl() {
        return image_url;
    }

    public void setUrl(String url) {
        this.image_url = url;
    }

    public void setBounds(Rect bounds) {
        mBounds = bounds;
    }

    public Rect getBounds() {
        return mBounds;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Reads the image URL, then the bounds, then the video URL. A parcel written in any other
     * order would fill the wrong fields.
     */
    protected ImageBodyEntity(Parcel in) {
        image_url = in.readString();
        mBounds = in.readParcelable(Rect.class.getClassLoader());
        videoUrl = in.readString();
    }
}
