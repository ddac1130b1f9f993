/*
 * Read-only holder for a share's link, title and image path; getWebLink returns the field named
 * webPageUrl.
 */
package com.wellevia.global.bridge.bean;

public class CShareInfo {

    /**
     * 分享内容链接
     */
    private String webPageUrl;

    /**
     * 分享标题
     */
    private String title;

    /**
     * 分享图片路径
     */
    private String imagePath;

    public String getTitle() {
        return title;
    }

    public String getWebLink() {
        return webPageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }
}
