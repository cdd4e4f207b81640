/*
 * Serializable record of an attachment's URL, width and height; the constructor sets all three
 * once and there are no setters.
 */
package com.valneren.jang.ennasb.cmn;

import java.io.Serializable;

public class AttachmentType implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mUrl;
    private int mWidth;
    private int mHeight;

    public AttachmentType(String url, int width, int height) {
        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }
    public String getUrl() {
        return mUrl;
    }
    public int getWidth() {
        return mWidth;
    }

}
