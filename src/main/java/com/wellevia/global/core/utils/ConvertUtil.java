/*
 * Translates between the server's numeric codes for third-party account types and the client-side
 * strings that the login and bind screens use: type names, record names, logo and label resource
 * names, and click event names. One static SparseArray is filled once in the static initializer
 * and maps each code to a ThirdTypeInfo constant. Every server-to-client lookup reads that array
 * with a null default, and for an unknown code it logs and returns an empty string. The remaining
 * methods are separate conversions: share-platform hints and names under their own numbering,
 * IP-location and account-list serialization, platform and vendor codes, and bean-to-bean copies.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.commom.ResourceUtils;
import com.wellevia.global.base.utils.GmsUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.IpLocationResult;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.common.Constant;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.login.ThirdLoginData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtil {

    /**
     * Maps each server code to its client metadata. After class initialization it is only read,
     * and it is the single source for every lookup below.
     */
    private static SparseArray<ThirdTypeInfo> thirdTypeMap;

    static {
        // Keys are appended out of order (for example 11 before 9). SparseArray.append falls back
        // to a sorted insert when a key is not larger than the last one, so get works for every
        // key. The array ends with 24 entries, and codes 6, 21 and 22 have none.
        thirdTypeMap = new SparseArray<>();
        thirdTypeMap.append(0, ThirdTypeInfo.GUEST);
        thirdTypeMap.append(1, ThirdTypeInfo.FACEBOOK);
        thirdTypeMap.append(2, ThirdTypeInfo.GOOGLE);
        thirdTypeMap.append(5, ThirdTypeInfo.GOOGLE_PLAY);
        thirdTypeMap.append(7, ThirdTypeInfo.PHONE);
        thirdTypeMap.append(8, ThirdTypeInfo.EMAIL);
        thirdTypeMap.append(11, ThirdTypeInfo.APPLE);
        thirdTypeMap.append(9, ThirdTypeInfo.VK);
        thirdTypeMap.append(10, ThirdTypeInfo.NAVER);
        thirdTypeMap.append(4, ThirdTypeInfo.LINE);
        thirdTypeMap.append(12, ThirdTypeInfo.WECHAT);
        thirdTypeMap.append(3, ThirdTypeInfo.TWITTER);
        thirdTypeMap.append(13, ThirdTypeInfo.MIGRATE);
        thirdTypeMap.append(14, ThirdTypeInfo.YANDEX);
        thirdTypeMap.append(15, ThirdTypeInfo.MAILRU);
        thirdTypeMap.append(16, ThirdTypeInfo.INFIPLAY);
        thirdTypeMap.append(17, ThirdTypeInfo.HW);
        thirdTypeMap.append(18, ThirdTypeInfo.SHARE_CODE);
        thirdTypeMap.append(19, ThirdTypeInfo.HONOR);
        thirdTypeMap.append(24, ThirdTypeInfo.APJ);
        thirdTypeMap.append(25, ThirdTypeInfo.CR);
        thirdTypeMap.append(20, ThirdTypeInfo.STEAM);
        thirdTypeMap.append(26, ThirdTypeInfo.GUST_PASSWORD);
        thirdTypeMap.append(23, ThirdTypeInfo.PLAYSTATION);
    }

    /**
     * Returns true only for a code that has a map entry and is not one of the three excluded
     * codes. For example, 1 gives true, 13 gives false without logging, and 6 gives false and logs
     * because it has no entry.
     */
    public static boolean isBindTypeSupported(int serverType) {
        // share code, migrate and guest types are never bindable
        if (serverType == 18 || serverType == 13 || serverType == 0) {
            return false;
        }
        if (thirdTypeMap.get(serverType, null) != null) {
            return true;
        }
        LogUtils.e("-----------ConvertUtil----------isBindTypeSupport do not support serverType : " + serverType);
        return false;
    }

    /**
     * Guest and share code store an empty bind event. For codes 0 and 18 the result is therefore
     * empty, as it is for an unknown code, but nothing is logged.
     */
    public static String server2ClickBindEventName(int serverType) {
        ThirdTypeInfo info = thirdTypeMap.get(serverType, null);
        if (info != null) {
            return info.bindEvent;
        } else {
            LogUtils.e("-----------ConvertUtil----------server2ClickBindEventName unknown type : " + serverType);
            return "";
        }
    }

    /**
     * Returns the click event logged when a login button is pressed, for example
     * "clickGpLoginButton" for 5. Every known code has a non-empty value.
     */
    public static String server2ClickLoginEventName(int serverType) {
        ThirdTypeInfo info = thirdTypeMap.get(serverType, null);
        if (info != null) {
            return info.loginEvent;
        } else {
            LogUtils.e("-----------ConvertUtil----------server2ClickLoginEventName unknown serverType : " + serverType);
            return "";
        }
    }

    /**
     * Finds a code from its client name with a linear scan. The loop does not break, but each
     * loginType string in the enum is distinct, so at most one entry matches; for example "gp"
     * yields 5. An unknown name returns -1, and a null loginType throws NullPointerException.
     */
    public static int clientToServer(String loginType) {
        int serverType = -1;
        for (int i = 0; i < thirdTypeMap.size(); i++) {
            if (loginType.equals(thirdTypeMap.valueAt(i).loginType)) {
                serverType = thirdTypeMap.keyAt(i);
            }
        }

        if (serverType == -1) {
            LogUtils.e("-----------ConvertUtil----------clientToServer unknown serverType : " + loginType);
        }
        return serverType;
    }

    /**
     * Returns the resource name of the bind-list label, not the resolved text.
     */
    public static String server2ClientBindName(int serverType) {
        ThirdTypeInfo info = thirdTypeMap.get(serverType, null);
        if (info == null) {
            LogUtils.e("server2ClientTextName unknown serverType : " + serverType);
            return "";
        }

        return info.bindName;
    }

    /**
     * Returns a resource name for the logo. Phone, email, apple, apj and cr reuse their login
     * label name here instead of a separate logo name.
     */
    public static String server2ClientLogo(int serverType) {
        ThirdTypeInfo info = thirdTypeMap.get(serverType, null);
        if (info == null) {
            LogUtils.e("server2ClientImgName unknown serverType : " + serverType);
            return "";
        }

        return info.typeLogo;
    }

    /**
     * Returns the resource name of the login-page label, for example "global_lib_login_vk" for 9.
     */
    public static String server2ClientLoginName(int serverType) {
        ThirdTypeInfo info = thirdTypeMap.get(serverType, null);
        if (info == null) {
            LogUtils.e("server2ClientTextName unknown serverType : " + serverType);
            return "";
        }

        return info.loginName;
    }

    /**
     * Returns the client login type name, for example "google" for 2; this is the inverse of
     * clientToServer.
     */
    public static String serverToClient(int serverType) {
        ThirdTypeInfo info = thirdTypeMap.get(serverType, null);
        if (info != null) {
            return info.loginType;
        } else {
            LogUtils.e("-----------ConvertUtil----------serverToClient unknown serverType : " + serverType);
            return "";
        }
    }

    /**
     * Returns the record name, which can differ from the client name: 3 gives "X" here but
     * "twitter" from serverToClient.
     */
    public static String serverToRecord(int serverType) {
        ThirdTypeInfo info = thirdTypeMap.get(serverType, null);
        if (info != null) {
            return info.recordType;
        } else {
            LogUtils.e("-----------ConvertUtil----------serverToRecord unknown serverType : " + serverType);
            return "";
        }
    }

    /**
     * Uses share-platform numbering, where 12 is WeChat. Any other value returns an empty string
     * without logging.
     */
    public static String getWechatUninstallHint(Context context, int sharePlatform) {
        String temp = "";
        // Resolves the string against a context rewrapped with the locale from
        // LocaleUtil.getLocale, not the caller's context as passed in.
        context = LocaleUtil.wrapContext(context, LocaleUtil.getLocale(context));
        if (sharePlatform == 12) {
            temp = ResourceUtils.getString(context, "global_share_no_wx_hint");
        }
        return temp;
    }

    /**
     * Keeps input order and duplicates. Null or empty input returns a new empty list, never null.
     */
    public static List<Integer> filterLoginTypes(List<Integer> loginTypes) {
        if (loginTypes == null || loginTypes.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<Integer> finalLoginTypes = new ArrayList<>(loginTypes.size());
        for (Integer loginType : loginTypes) {
            // Each element is unboxed for the lookup, so a null element throws. Codes with no map
            // entry are dropped with a warning.
            if (thirdTypeMap.get(loginType) == null) {
                LogUtils.w("processLoginTypeData current not support third login type : " + loginType);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                    (loginType == 2 || loginType == 5)) {
                // Below Android M, Google (2) and Google Play (5) are kept only if GMS is
                // available, checked against the application context rather than any caller
                // context. From M on they pass through like any other known code.
                if (!GmsUtils.isGmsAvailable(ApplicationHolder.getContext())) {
                    LogUtils.d("SDK_INT = " + Build.VERSION.SDK_INT + " and no gms, ignore gp");
                } else {
                    finalLoginTypes.add(loginType);
                }
            } else {
                finalLoginTypes.add(loginType);
            }
        }
        return finalLoginTypes;
    }

    /**
     * Copies only non-empty fields, so a missing value becomes an absent key rather than an empty
     * string. Null input yields an empty map.
     */
    public static HashMap<String, String> ipLocationToMap(IpLocationResult ipLocationResult) {
        HashMap<String, String> map = new HashMap<>(8);
        if (ipLocationResult != null) {
            if (!TextUtils.isEmpty(ipLocationResult.getCountryAbbr())) {
                map.put("countryAbbr", ipLocationResult.getCountryAbbr());
            }
            if (!TextUtils.isEmpty(ipLocationResult.getCountry())) {
                map.put("country", ipLocationResult.getCountry());
            }
            if (!TextUtils.isEmpty(ipLocationResult.getProvince())) {
                map.put("province", ipLocationResult.getProvince());
            }
            if (!TextUtils.isEmpty(ipLocationResult.getCity())) {
                map.put("city", ipLocationResult.getCity());
            }
            if (!TextUtils.isEmpty(ipLocationResult.getIp())) {
                map.put("ip", ipLocationResult.getIp());
            }
        }
        return map;
    }

    /**
     * Share platforms use their own numbering, separate from the login map: here 16 is Instagram
     * and 17 is TikTok, while in the map those codes belong to other providers. The context is
     * rewrapped with the locale as in getWechatUninstallHint. An unknown value logs and returns an
     * empty string.
     */
    public static String getShareUninstallHint(Context context, int sharePlatform) {
        String name = "";
        context = LocaleUtil.wrapContext(context, LocaleUtil.getLocale(context));
        switch (sharePlatform) {
            case 1:
                name = ResourceUtils.getString(context, "global_share_no_fb_hint");
                break;
            case 9:
                name = ResourceUtils.getString(context, "global_share_no_vk_hint");
                break;
            case 16:
                name = ResourceUtils.getString(context, "global_share_no_ins_hint");
                break;
            case 3:
                name = ResourceUtils.getString(context, "global_share_no_tw_hint");
                break;
            case 17:
                name = ResourceUtils.getString(context, "global_share_no_tiktok_hint");
                break;
            case 4:
                name = ResourceUtils.getString(context, "global_share_no_line_hint");
                break;
            case 12:
                name = ResourceUtils.getString(context, "global_share_no_wx_hint");
                break;
            case 19:
                name = ResourceUtils.getString(context, "global_share_no_discord_hint");
                break;
            case 18:
                name = ResourceUtils.getString(context, "global_share_no_telegram_hint");
                break;
            default:
                LogUtils.e("sharePlatform2UninstallStr unknown sharePlatform : " + sharePlatform);
                break;
        }
        return name;
    }

    /**
     * ThirdLoginData -> ThirdInfo
     */
    public static ThirdInfo toThirdInfo(ThirdLoginData thirdLoginData) {
        // Copies each field into a new ThirdInfo, so thirdLoginData must be non-null.
        ThirdInfo thirdInfo = new ThirdInfo();
        thirdInfo.setThirdId(thirdLoginData.getThirdId());
        thirdInfo.setThirdAuthToken(thirdLoginData.getThirdAuthToken());
        thirdInfo.setThirdUsername(thirdLoginData.getThirdUsername());
        thirdInfo.setThirdEmail(thirdLoginData.getThirdEmail());
        thirdInfo.setThirdAvatar(thirdLoginData.getThirdAvatar());
        thirdInfo.setGoogleId(thirdLoginData.getGoogleId());
        thirdInfo.setAppleIdToken(thirdLoginData.getAppleIdToken());
        thirdInfo.setTwitterSecret(thirdLoginData.getTwitterSecret());
        thirdInfo.setLineIdToken(thirdLoginData.getLineIdToken());
        thirdInfo.setThirdCode(thirdLoginData.getThirdCode());
        thirdInfo.setExtra(thirdLoginData.getExtra());
        return thirdInfo;
    }

    /**
     * Returns fixed, unlocalized display names using the same share numbering as
     * getShareUninstallHint. An unknown value logs and returns an empty string.
     */
    public static String sharePlatformName(int sharePlatform) {
        String name = "";
        switch (sharePlatform) {
            case 1:
                name = "Facebook";
                break;
            case 9:
                name = "VK";
                break;
            case 16:
                name = "Instagram";
                break;
            case 3:
                name = "X";
                break;
            case 4:
                name = "Line";
                break;
            case 12:
                name = "WeChat";
                break;
            case 17:
                name = "Tiktok";
                break;
            case 19:
                name = "Discord";
                break;
            case 18:
                name = "Telegram";
                break;
            default:
                LogUtils.e("sharePlatform2ShareTypeStr unknown sharePlatform : " + sharePlatform);
                break;
        }
        return name;
    }

    /**
     * The checks run in priority order, so a channel that passes both platform checks gets 14.
     * Channel type 1 maps to 11, while type 0 and any unrecognized type both map to 1.
     */
    public static long getPlatformCode() {
        long platformCode;
        if (Constant.isPlatform14Channel(ApplicationHolder.getContext())) {
            platformCode = 14;
        } else if (Constant.isPlatform19Channel(ApplicationHolder.getContext())) {
            platformCode = 19;
        } else if (Constant.getChannelType(ApplicationHolder.getContext()) == 0) {
            platformCode = 1;
        } else if (Constant.getChannelType(ApplicationHolder.getContext()) == 1) {
            platformCode = 11;
        } else {
            platformCode = 1;
        }

        return platformCode;
    }

    /**
     * Turns each account into an object with userId, token and loginType. If a put throws
     * JSONException, it is logged and the partly filled object is still added, so the array has
     * one entry per account. An empty list gives "[]"; a null list throws.
     */
    public static String accountListToJson(List<AccountInfo> accountInfoList) {
        JSONArray array = new JSONArray();
        for (AccountInfo accountInfo : accountInfoList) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("userId", accountInfo.getUid());
                obj.put("token", accountInfo.getToken());
                obj.put("loginType", accountInfo.getType());
            } catch (JSONException e) {
                LogUtils.e("convertAccountList error=" + e.toString());
            }
            array.put(obj);
        }
        return array.toString();
    }

    /**
     * Now, in milliseconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Calling equals on the literal makes a null vendor safe. Any value other than "1", "2" or
     * "3", including null, gives "unknown".
     */
    public static String getCloudVendorName(String vendor) {
        String appVendorName = "unknown";
        if ("1".equals(vendor)) {
            appVendorName = "Google";
        } else if ("2".equals(vendor)) {
            appVendorName = "Microsoft";
        } else if ("3".equals(vendor)) {
            appVendorName = "Tencent";
        }
        return appVendorName;
    }

    /**
     * Null or empty input returns null rather than an empty list, so callers must check for null.
     * Otherwise each bean is copied in order, with thirdType stored as its String form.
     */
    public static List<UserInfo.ThirdUser> convertThirdUsers(List<LoginBean.ThirdUser> thirdUsers) {
        if (thirdUsers == null || thirdUsers.isEmpty()) {
            return null;
        } else {
            List<UserInfo.ThirdUser> list = new ArrayList<>();
            for (LoginBean.ThirdUser thirdUser : thirdUsers) {
                UserInfo.ThirdUser userThirdUser = new UserInfo.ThirdUser();
                userThirdUser.setAvatar(thirdUser.getAvatar());
                userThirdUser.setThirdId(thirdUser.getThirdId());
                userThirdUser.setUid(thirdUser.getUid());
                userThirdUser.setThirdType(String.valueOf(thirdUser.getThirdType()));
                userThirdUser.setUsername(thirdUser.getUsername());
                userThirdUser.setThirdEmail(thirdUser.getThirdEmail());
                list.add(userThirdUser);
            }
            return list;
        }
    }

    /**
     * Each constant holds seven strings, in the constructor's parameter order, and every
     * server-to-client lookup returns one of these fields. The values serve three purposes: client
     * names, record names, and resource names or event names.
     */
    private enum ThirdTypeInfo {
        /**
         * Has an empty bind event, consistent with code 0 being excluded in isBindTypeSupported.
         */
        GUEST("ge", "Guest", "global_lib_login_guest_logo", "global_lib_login_guest", "global_lib_bind_guest", "clickGuestButton", ""),
        FACEBOOK("fb", "Facebook", "global_lib_login_facebook_logo", "global_lib_login_facebook", "global_lib_bind_facebook", "clickFbLoginButton", "clickFbBindButton"),
        GOOGLE("google", "Google", "global_lib_login_google_logo", "global_lib_login_google", "global_lib_bind_google", "clickGoogleLoginButton", "clickGoogleBindButton"),
        GOOGLE_PLAY("gp", "GooglePlay", "global_lib_login_google_play_logo", "global_lib_login_google_play", "global_lib_bind_google_play", "clickGpLoginButton", "clickGooglePlayBindButton"),
        PHONE("phone", "Phone", "global_lib_login_phone", "global_lib_login_phone", "global_lib_bind_phone", "clickPhoneLoginButton", "clickPhoneBindButton"),
        EMAIL("email", "Email", "global_lib_login_email", "global_lib_login_email", "global_lib_bind_email", "clickEmailLoginButton", "clickEmailBindButton"),
        APPLE("apple", "Apple", "global_lib_login_apple", "global_lib_login_apple", "global_lib_bind_apple", "clickAppleLoginButton", "clickAppleBindButton"),
        VK("vk", "VK", "global_lib_login_vk_logo", "global_lib_login_vk", "global_lib_bind_vk", "clickVkLoginButton", "clickVkBindButton"),
        NAVER("naver", "Naver", "global_lib_login_naver_logo", "global_lib_login_naver", "global_lib_bind_naver", "clickNaverLoginButton", "clickNaverBindButton"),
        LINE("line", "Line", "global_lib_login_line_logo", "global_lib_login_line", "global_lib_bind_line", "clickLineLoginButton", "clickLineBindButton"),
        WECHAT("wechat", "WeChat", "global_lib_login_wechat_logo", "global_lib_login_wechat", "global_lib_bind_wechat", "clickWeChatLoginButton", "clickWeChatBindButton"),
        TWITTER("twitter", "X", "global_lib_login_twitter_logo", "global_lib_login_twitter", "global_lib_bind_twitter", "clickTwitterLoginButton", "clickTwitterBindButton"),
        MIGRATE("migrate", "InheritCode", "global_lib_login_migrate_logo", "global_lib_login_migrate_code", "global_lib_bind_migrate_code", "clickMigrateCodeLoginButton", "clickSetMigrateCodeButton"),
        YANDEX("yandex", "Yandex", "global_lib_login_yandex_logo", "global_lib_login_yandex", "global_lib_bind_yandex", "clickYandexLoginButton", "clickYandexBindButton"),
        MAILRU("mailru", "MailRu", "global_lib_login_mail_ru_logo", "global_lib_login_mail_ru", "global_lib_bind_mail_ru", "clickMailruLoginButton", "clickMailruBindButton"),
        INFIPLAY("infiplay", "Infiplay", "global_lib_login_infi_play_logo", "global_lib_login_infi_play", "global_lib_bind_infi_play", "clickInfiPlayLoginButton", "clickInfiPlayBindButton"),
        HW("huawei", "Huawei", "global_lib_login_hw_logo", "global_lib_login_hw", "global_lib_bind_hw", "clickHuaweiLoginButton", "clickHuaweiBindButton"),
        /**
         * Also has an empty bind event; its code 18 is excluded from binding as well.
         */
        SHARE_CODE("shareCode", "ShareCode", "global_lib_login_share_code_logo", "global_lib_login_share_code", "global_lib_bind_share_code", "clickShareCodeLoginButton", ""),
        HONOR("honor", "Honor", "global_lib_login_honor_logo", "global_lib_login_honor", "global_lib_bind_honor", "clickHonorLoginButton", "clickHonorBindButton"),
        APJ("apj", "APlus", "global_lib_login_apj", "global_lib_login_apj", "global_lib_bind_apj", "clickAPJLoginButton", "clickAPJBindButton"),
        CR("cr", "Crunchyroll", "global_lib_login_cr", "global_lib_login_cr", "global_lib_bind_cr", "clickCRLoginButton", "clickCRBindButton"),
        STEAM("steam", "Steam", "global_lib_login_steam_logo", "global_lib_login_steam", "global_lib_bind_steam", "clickSteamLoginButton", "clickSteamBindButton"),
        GUST_PASSWORD("guest_password", "guest_password", "global_lib_login_guest_password_logo", "global_lib_login_guest_password", "global_lib_bind_guest_password", "clickGuestPasswordLoginButton", "clickGuestPasswordBindButton"),
        PLAYSTATION("playstation", "playstation", "global_lib_login_playstation_logo", "global_lib_login_playstation", "global_lib_bind_playstation", "clickGuestPlayStationLoginButton", "clickPlaystationBindButton"),
        ;

        /**
         * client login type name
         */
        private String loginType;

        /**
         * record type name
         */
        private String recordType;

        /**
         * logo resource name
         */
        private String typeLogo;

        /**
         * 登录页展示的渠道名称
         */
        private String loginName;

        /**
         * 绑定列表展示的渠道名称
         */
        private String bindName;

        /**
         * 点击登录按钮的event
         */
        private String loginEvent;

        /**
         * 点击绑定按钮的event
         */
        private String bindEvent;

        /**
         * Stores the seven values as given; no code shown here changes them afterwards.
         */
        ThirdTypeInfo(String loginType, String recordType, String typeLogo, String loginName, String bindName, String loginEvent, String bindEvent) {
            this.loginType = loginType;
            this.recordType = recordType;
            this.typeLogo = typeLogo;
            this.loginName = loginName;
            this.bindName = bindName;
            this.loginEvent = loginEvent;
            this.bindEvent = bindEvent;
        }
    }

}
