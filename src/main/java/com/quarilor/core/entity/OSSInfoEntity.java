/*
 * Holds a file's URL, content type, and its absolute and relative paths.
 */
package com.quarilor.core.entity;

public class OSSInfoEntity {

    public String url;
    public String contentType;
    public String absolutePath;
    public String relativePath;
}
