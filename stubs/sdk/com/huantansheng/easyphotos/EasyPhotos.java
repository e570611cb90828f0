// Stand-in for EasyPhotos (com.huantansheng.easyphotos, not served): the album hands on to the
// system picker (and camera), through ui.EasyPhotosActivity, which returns the picked images to the
// caller's onActivityResult under RESULT_PHOTOS as ArrayList<Photo>.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class EasyPhotos {

    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new AlbumBuilder(activity, isShowCamera);
    }

    public static class AlbumBuilder {

        private final Activity activity;
        private final Intent intent;

        AlbumBuilder(Activity activity, boolean isShowCamera) {
            this.activity = activity;
            intent = new Intent(activity, EasyPhotosActivity.class)
                    .putExtra(EasyPhotosActivity.EXTRA_CAMERA, isShowCamera);
        }

        /** The FileProvider authority under which the camera writes its photo. */
        public AlbumBuilder setFileProviderAuthority(String authority) {
            intent.putExtra(EasyPhotosActivity.EXTRA_AUTHORITY, authority);
            return this;
        }

        public AlbumBuilder setCount(int count) {
            intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
            return this;
        }

        public AlbumBuilder setMinWidth(int minWidth) {
            intent.putExtra(EasyPhotosActivity.EXTRA_MIN_WIDTH, minWidth);
            return this;
        }

        public AlbumBuilder setMinHeight(int minHeight) {
            intent.putExtra(EasyPhotosActivity.EXTRA_MIN_HEIGHT, minHeight);
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
