/*
 * Carries a signed-in user's details in a form Gson can serialize, with each field marked @Expose
 * under a fixed JSON name. convert builds one from a core UserInfo, copying the plain fields as
 * they are. It maps the login type and each linked third-party account's type into numeric codes.
 */
package com.wellevia.global.bridge.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.wellevia.global.bridge.commom.Constant;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class CUserInfo {
    /**
     * 用户ID
     */
    @Expose
    @SerializedName("uid")
    private String uid;

    /**
     * 用户Token
     */
    @Expose
    @SerializedName("token")
    private String token;

    /**
     * 头像
     */
    @Expose
    @SerializedName("avatar")
    private String avatar;

    /**
     * 昵称
     */
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("inheritCode")
    private String inheritCode;

    /**
     * 登录类型
     */
    @Expose
    @SerializedName("loginType")
    private int loginType;

    /**
     * 第三方账号信息
     */
    @Expose
    @SerializedName("thirdUsers")
    private List<ThirdUser> thirdUsers;

    @Expose
    @SerializedName("isNewCreate")
    private boolean isNewCreate;

    @Expose
    @SerializedName("age")
    private int age;

    /**
     * 是否已成年
     */
    @Expose
    @SerializedName("isAdult")
    private boolean isAdult;

    /**
     * 用户认证国家
     */
    @Expose
    @SerializedName("ageCountryCode")
    private String ageCountryCode;

    /**
     * Prints every serialized field; null strings appear as the text null.
     */
    @Override
    public String toString() {
        return "CUserInfo{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", inheritCode=" + inheritCode +
                ", loginType=" + loginType +
                ", thirdUsers=" + thirdUsers +
                ", age=" + age +
                ", isNewCreate=" + isNewCreate +
                ", isAdult=" + isAdult +
                ", ageCountryCode=" + ageCountryCode +
                '}';
    }

    /**
     * One linked third-party account; its fields are public, and convert fills them through the
     * setters.
     */
    public static class ThirdUser {
        @Expose
        @SerializedName("uid")
        public String uid;

        @Expose
        @SerializedName("username")
        public String username;

        /**
         * Third-party user IDs
         */
        @Expose
        @SerializedName("thirdId")
        public String thirdId;

        /**
         * avatar
         */
        @Expose
        @SerializedName("avatar")
        public String avatar;

        /**
         * Third-party type
         */
        @Expose
        @SerializedName("thirdType")
        public int thirdType;

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setThirdId(String thirdId) {
            this.thirdId = thirdId;
        }

        public void setThirdType(int thirdType) {
            this.thirdType = thirdType;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Returns null for a null source; otherwise it returns an instance whose thirdUsers list is
     * non-null, and empty when the source has none.
     */
    public static CUserInfo convert(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        // The source's own text form is written to the debug log before copying.
        LogUtils.d(userInfo.toString());

        CUserInfo result = new CUserInfo();
        result.uid = userInfo.getUid();

        result.token = userInfo.getToken();
        result.name = userInfo.getName();
        result.avatar = userInfo.getAvatar();
        result.inheritCode = userInfo.getInheritCode();
        result.age = userInfo.getAge();
        result.isNewCreate = userInfo.isNewCreate();
        result.isAdult = userInfo.isAdult();
        result.ageCountryCode = userInfo.getAgeCountryCode();
        // The login type is chosen in three ways: type "ge" gives Constant.GUEST (0); with no
        // third-party type, the type string itself is parsed, so "8" gives 8; otherwise
        // ConvertUtil.clientToServer maps the third-party type.
        if ("ge".equals(userInfo.getType())) {
            result.loginType = Constant.GUEST;
        } else {
            if (userInfo.getThirdType() == null) {
                // A type string that is not a whole number makes parseInt throw a
                // NumberFormatException out of convert.
                result.loginType = Integer.parseInt(userInfo.getType());
            } else {
                result.loginType = ConvertUtil.clientToServer(userInfo.getThirdType());
            }
        }

        // A fresh list is built rather than reusing the source list, since the element types
        // differ.
        List<CUserInfo.ThirdUser> thirdUsers = new ArrayList<>();
        if (userInfo.getThirdUsers() != null) {
            for (UserInfo.ThirdUser thirdUser : userInfo.getThirdUsers()) {
                CUserInfo.ThirdUser tmp = new CUserInfo.ThirdUser();
                tmp.setUid(thirdUser.getUid());
                tmp.setUsername(thirdUser.getUsername());
                tmp.setThirdId(thirdUser.getThirdId());
                tmp.setAvatar(thirdUser.getAvatar());
                // When the mapping returns -1, the raw type string is parsed instead, so it must
                // then hold a number; any other result is used as is.
                int currentType = ConvertUtil.clientToServer(thirdUser.getThirdType());
                if (currentType == -1) {
                    tmp.setThirdType(Integer.parseInt(thirdUser.getThirdType()));
                } else {
                    tmp.setThirdType(currentType);
                }
                thirdUsers.add(tmp);
            }
        }
        result.thirdUsers = thirdUsers;

        return result;
    }

}
