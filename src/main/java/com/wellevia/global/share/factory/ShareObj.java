/*
 * Describes one share request: a platform code, a share type, and either a web link or an image
 * Uri. Callers fill it through the nested Builder's chained setters and take the result from
 * build. The object has no setters of its own, so the Builder is the only code here that writes
 * its fields.
 */
package com.wellevia.global.share.factory;

import android.net.Uri;

/**
 * What to share and where: the platform (bridge.commom.Constant's codes), a link (type 0) or an
 * image (type 2).
 */
public class ShareObj {
    private int sharePlatform;
    private int shareType;
    private String webLink;
    private Uri imgUri;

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

    public static class Builder {
        /**
         * The builder writes straight into this single instance, and build hands out that same
         * instance. Calling build twice therefore returns one object, and setters called after
         * build still change it.
         */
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

        /**
         * The platform's scene; no share here reads it, so it is not kept.
         */
        public Builder setShareScene(int shareScene) {
            // The value is dropped and the builder returned, so the call can sit in a chain
            // without changing the result.
            return this;
        }

        public ShareObj build() {
            return mShareObj;
        }
    }
}
