/*
 * Holds an app update check result: version, size, message, flags and download location.
 */
package com.quarilor.core.entity;

public class AppUpdateEntity {
    public String newestVersion;
    public String fileSize;
    public String message;
    public int isForce;
    public int isNewest;
    public String isCheckTest;//0代表测试版   1代表正式版
    public String downloadLocation;
}
