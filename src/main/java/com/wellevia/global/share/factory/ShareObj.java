package com.wellevia.global.share.factory;

import android.net.Uri;

/**
 * What to share and where: the platform (bridge.commom.Constant's codes), a link (type 0) or an
 * image (type 2), and the platform's scene.
 */
public class ShareObj {
    private int sharePlatform;
    private int shareType;
    private String webLink;
    private Uri imgUri;
    private int shareScene;

    public int getSharePlatform() {
        return sharePlatform;
    }

    public int getShareType() {
        return shareType;
    }

    public String getWebLink() {
        return webLink;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    public int getShareScene() {
        return shareScene;
    }

    public static class Builder {
        private final ShareObj mShareObj = new ShareObj();

        public Builder setSharePlatform(int sharePlatform) {
            mShareObj.sharePlatform = sharePlatform;
            return this;
        }

        public Builder setShareType(int shareType) {
            mShareObj.shareType = shareType;
            return this;
        }

        public Builder setWebLink(String webLink) {
            mShareObj.webLink = webLink;
            return this;
        }

        public Builder setImgUri(Uri imgUri) {
            mShareObj.imgUri = imgUri;
            return this;
        }

        public Builder setShareScene(int shareScene) {
            mShareObj.shareScene = shareScene;
            return this;
        }

        public ShareObj build() {
            return mShareObj;
        }
    }
}
