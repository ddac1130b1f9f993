/*
 * Numeric login-type codes, used for example as CUserInfo.loginType, plus enums that tie share
 * targets and share kinds to numbers. The login codes are not contiguous: 6, 13 and 21 are
 * unassigned.
 */
package com.wellevia.global.bridge.commom;

public class Constant {

    public static final int GUEST = 0;
    public static final int FACEBOOK = 1;
    public static final int GOOGLE = 2;
    public static final int TWITTER = 3;
    public static final int LINE = 4;
    public static final int GOOGLEPLAY = 5;
    public static final int PHONE = 7;
    public static final int EMAIL = 8;
    public static final int VK = 9;
    public static final int NAVER = 10;
    public static final int APPLE = 11;
    public static final int WECHAT = 12;
    public static final int YANDEX = 14;
    public static final int MAILRU = 15;
    public static final int INFIPLAY = 16;
    public static final int HW = 17;
    public static final int SHARE_CODE = 18;
    public static final int HONOR = 19;
    public static final int STEAM = 20;

    public static final int PC = 22;
    public static final int PLAYSTATION = 23;
    public static final int APJ = 24;
    public static final int CR = 25;
    public static final int GUEST_PASSWORD = 26;


    /**
     * Each share target reports one of the login codes above, and several reuse a code under a
     * different name: Instagram gives 16 (INFIPLAY) and TIKTOK gives 17 (HW).
     */
    public enum SharePlatform {
        Facebook(Constant.FACEBOOK),
        VK(Constant.VK),
        Instagram(Constant.INFIPLAY),
        WeChatSession(Constant.WECHAT),
        /**
         * WeChatSession and WeChatTimeLine both report 12, so getSharePlatform alone cannot tell
         * them apart.
         */
        WeChatTimeLine(Constant.WECHAT),
        Twitter(Constant.TWITTER),
        LINE(Constant.LINE),
        NAVERGAME(Constant.NAVER),
        TIKTOK(Constant.HW),
        DISCORD(Constant.HONOR),
        TELEGRAM(Constant.SHARE_CODE);

        private final int sharePlatform;

        SharePlatform(int sharePlatform) {
            this.sharePlatform = sharePlatform;
        }

        public int getSharePlatform() {
            return sharePlatform;
        }
    }

    public enum ShareType {
        /**
         * Link maps to 0 and Image to 2; 1 is not used.
         */
        Link(0),
        Image(2);

        private final int shareType;

        ShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
