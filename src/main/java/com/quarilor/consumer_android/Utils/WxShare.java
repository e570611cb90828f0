/*
 * Sends a web-page link to WeChat through the app-wide API object held in MyApplication.
 * setLinkShare first loads the thumbnail with Glide at 150×150. Then send builds the webpage
 * message and request, whether the image loaded or failed. So a broken or missing image URL still
 * shares the link, just without a thumbnail.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quarilor.consumer_android.Base.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Sharing to WeChat.
 */
public class WxShare {

    /**
     * Shares link as a web page with title and description, to a chat (scene 0) or the moments
     * (scene 1). imgUrl is loaded as the thumbnail; without it the link goes out bare.
     */
    public static void setLinkShare(final int scene, final String link, final String title, final String description,
                                    Context context, String imgUrl) {
        // The share goes out asynchronously from a Glide callback; nothing is sent until loading
        // ends, either way.
        Glide.with(context).asBitmap().load(imgUrl).override(150, 150).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                send(scene, link, title, description, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                send(scene, link, title, description, null);
            }

            // There is nothing to release here, because the bitmap is handed straight to send in
            // onResourceReady.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private static void send(int scene, String link, String title, String description, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" plus the current time in milliseconds, so shares get
        // distinct ids unless two are sent in the same millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only scene 1 goes to the timeline; 0 and any other value go to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        MyApplication.mWXapi.sendReq(req);
    }
}
