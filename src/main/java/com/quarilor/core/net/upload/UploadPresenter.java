/*
 * Starts multipart uploads through IUploadFileApi. Each method builds a multipart body with
 * MultipartBuilder and posts it to the given absolute URL on the IO scheduler. The result then
 * reaches the supplied FileUploadObserver on the Android main thread. That observer is both the Rx
 * subscriber and the object handed to the body builders.
 */
package com.quarilor.core.net.upload;

import com.quarilor.core.net.ApiClient;
import com.quarilor.core.net.api.IUploadFileApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

public class UploadPresenter {


    public void upLoadImg(String url,
                          File imgFile,
                          final FileUploadObserver mFileUploadObserver) {

        // The single-image path wraps the file in UploadFileRequestBody together with the observer
        // before building the part. The multi-file methods instead pass the observer straight to
        // the builder.
        UploadFileRequestBody uploadFileRequestBody = new UploadFileRequestBody(imgFile, mFileUploadObserver);
        // Nothing is sent until subscribe. subscribeOn(io) keeps the network call off the main
        // thread, and observeOn(mainThread) lets the observer update the UI.
        ApiClient.getInstance()
                .create(IUploadFileApi.class)
                .uploadFile(url,
                        MultipartBuilder.fileToMultipartBody("image", imgFile, null, uploadFileRequestBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mFileUploadObserver);
    }



    public void upLoadImages(String url,
                             List<File> imgFiles,
                             final FileUploadObserver<ResponseBody> mFileUploadObserver) {
        // Every file is sent under the part name image, with null passed as the extra map.
        ApiClient.getInstance()
                .create(IUploadFileApi.class)
                .uploadFile(url, MultipartBuilder.filesToMultipartBody("image", imgFiles, null, mFileUploadObserver))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mFileUploadObserver);
    }

    public void upLoadAudios(String url,
                             List<File> imgFiles,
                             HashMap<String, String> map,
                             final FileUploadObserver<ResponseBody> mFileUploadObserver) {
        // Audio files go under the part name tripAudio, and map is passed to the builder as well.
        ApiClient.getInstance()
                .create(IUploadFileApi.class)
                .uploadFile(url, MultipartBuilder.filesToMultipartBody("tripAudio", imgFiles, map, mFileUploadObserver))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mFileUploadObserver);
    }

}
