package com.wellevia.global.base.update.config;

import com.wellevia.global.base.ApplicationHolder;
import com.wellevia.global.base.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from the assets file wellevia_sdk.properties.
 */
public class UpdateConfigManager {
    private static final String CONFIG_FILE = "wellevia_sdk.properties";
    private static final UpdateConfigManager sInstance = new UpdateConfigManager();

    private Properties mConfig;

    public static UpdateConfigManager getInstance() {
        return sInstance;
    }

    private synchronized Properties config() {
        if (mConfig == null) {
            mConfig = new Properties();
            try (InputStream in = ApplicationHolder.getContext().getAssets().open(CONFIG_FILE)) {
                mConfig.load(in);
            } catch (IOException e) {
                LogUtils.e("UpdateConfigManager read " + CONFIG_FILE + " failed", e);
            }
        }
        return mConfig;
    }

    public String getAppId() {
        return config().getProperty("appId", "");
    }

    public String getServerUrl() {
        return config().getProperty("serverUrl", "");
    }

    public String getDefaultCountryCode() {
        return config().getProperty("defaultCountryCode", "");
    }

    public String getRecaptchaSiteKey() {
        return config().getProperty("recaptchaSiteKey", "");
    }

    /**
     * The setting of that name, or def when the file has none.
     */
    public String get(String key, String def) {
        return config().getProperty(key, def);
    }

    /**
     * The setting of that name as a flag: true only when it says true.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key, "false").trim());
    }

    /**
     * The setting of that name as a number, or 0 when the file has none or it is not a number.
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(get(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Changes a setting for this run (the start and the tests pick the pay channel this way).
     */
    public void set(String key, String value) {
        config().setProperty(key, value);
    }

    // --- the user center's settings ---

    /**
     * The page where the user sends the SDK's log (the user center's upload-log item).
     */
    public String getUploadLogUrl() {
        return config().getProperty("uploadLogUrl", "");
    }

    /**
     * 1 shows the user center's upload-log item.
     */
    public int getUploadLogSwitch() {
        return getInt("uploadLogSwitch");
    }

    /**
     * The page where developers send the SDK's log (shown after ten taps on the version).
     */
    public String getDevUploadLogUrl() {
        return config().getProperty("devUploadLogUrl", "");
    }
}
