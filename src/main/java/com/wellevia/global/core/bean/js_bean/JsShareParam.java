/*
 * Which URL matters depends on messageType: webPageURL for a link (0) and imageURL for an image
 * (1). A field the page leaves out stays null.
 */
package com.wellevia.global.core.bean.js_bean;

/**
 * The data of shareMessage: where to share (platformType), a link (messageType 0) or an image (1).
 */
public class JsShareParam {
    private int platformType;
    /**
     * A missing messageType reads as 0, the link case.
     */
    private int messageType;
    private String webPageURL;
    private String imageURL;

    public int getPlatformType() {
        return platformType;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getWebPageURL() {
        return webPageURL;
    }

    public String getImageURL() {
        return imageURL;
    }
}
