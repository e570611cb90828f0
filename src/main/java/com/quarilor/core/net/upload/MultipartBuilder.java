package com.quarilor.core.net.upload;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

/**
 * 组装上传文件的 MultipartBody
 */
public class MultipartBuilder {

    /**
     * 单个文件，params 为附加的表单字段，可为 null
     */
    public static MultipartBody fileToMultipartBody(String partName, File file, Map<String, String> params,
                                                    UploadFileRequestBody requestBody) {
        MultipartBody.Builder builder = formBuilder(params);
        builder.addFormDataPart(partName, file.getName(), requestBody);
        return builder.build();
    }

    /**
     * 多个文件，同一个字段名，各自回报进度
     */
    public static MultipartBody filesToMultipartBody(String partName, List<File> files, Map<String, String> params,
                                                     FileUploadObserver<ResponseBody> fileUploadObserver) {
        MultipartBody.Builder builder = formBuilder(params);
        for (File file : files) {
            builder.addFormDataPart(partName, file.getName(), new UploadFileRequestBody(file, fileUploadObserver));
        }
        return builder.build();
    }

    private static MultipartBody.Builder formBuilder(Map<String, String> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }
}
