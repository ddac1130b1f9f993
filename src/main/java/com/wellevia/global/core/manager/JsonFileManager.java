/*
 * Maps each cached data set to a fixed file name in one of three directories: app files, app
 * cache, or the storage directory from FileUtils. It then hands reading and writing to
 * JsonFileUtils. Most reads return through a LoadCallback, while the init config and third-party
 * account config are read synchronously. readAllConfig runs those two synchronous reads on an IO
 * thread and delivers both together on the main thread. The two config file names carry the
 * current app id, so the writer and reader of each must build the name the same way.
 */
package com.wellevia.global.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.FileUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.bean.AllConfigBean;
import com.wellevia.global.core.bean.AnnounceList;
import com.wellevia.global.core.bean.CountryCodeBean;
import com.wellevia.global.core.bean.GetConfigBean;
import com.wellevia.global.core.utils.JsonFileUtils;
import com.wellevia.global.login.ThirdAccountConfigBean;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonFileManager {
    private static class InstanceHolder {
        private static JsonFileManager instance = new JsonFileManager();
    }

    public static JsonFileManager getInstance() {
        return InstanceHolder.instance;
    }

    private JsonFileManager() {
    }

    public void writeIpLocationData(Context context, Map<String, String> data) {
        JsonFileUtils.writeToFile(getFilesFile(context, "WelleVia_IpLocationData"), data);
    }

    public void readIpLocationData(Context context, JsonFileUtils.LoadCallback<HashMap<String, String>> callback) {
        // The anonymous TypeToken subclass keeps the generic map type, which erasure would
        // otherwise lose, so Gson can rebuild a HashMap of strings.
        JsonFileUtils.readTypeFromFileAsync(getFilesFile(context, "WelleVia_IpLocationData"),
                new TypeToken<HashMap<String, String>>() {
        }.getType(), callback);
    }

    public void writeAnnounce(Context context, int type, AnnounceList announceList) {
        // Type 1 uses the "before" file, and any other value, including 0 or negative numbers,
        // uses the "after" file; readAnnounce applies the same rule.
        if (type == 1) {
            JsonFileUtils.writeToFile(getStorageFile(context, "AnnounceCache_before"),
                    announceList);
        } else {
            JsonFileUtils.writeToFile(getStorageFile(context, "AnnounceCache_after"),
                    announceList);
        }
    }

    public void readAnnounce(Context context, int type, JsonFileUtils.LoadCallback<AnnounceList> callback) {
        File file;
        if (type == 1) {
            file = getStorageFile(context, "AnnounceCache_before");
        } else {
            file = getStorageFile(context, "AnnounceCache_after");
        }

        JsonFileUtils.readFromFileAsync(file, AnnounceList.class, callback);
    }

    public void readCountryCode(Context context, JsonFileUtils.LoadCallback<CountryCodeBean> callback) {
        File file = getStorageFile(context, "WelleVia_CountryCodeCache");
        JsonFileUtils.readFromFileAsync(file, CountryCodeBean.class, callback);
    }

    public void writeCountryCode(Context context, CountryCodeBean countryCodeBean) {
        File file = getStorageFile(context, "WelleVia_CountryCodeCache");
        JsonFileUtils.writeToFile(file, countryCodeBean);
    }

    public void writeLoggedEvents(Context context, List<String> data) {
        JsonFileUtils.writeToFile(getCacheFile(context, "WelleVia_LoggedEvents"), data);
    }

    public void readLoggedEvents(Context context, JsonFileUtils.LoadCallback<List<String>> callback) {
        JsonFileUtils.readTypeFromFileAsync(getCacheFile(context, "WelleVia_LoggedEvents"),
                new TypeToken<List<String>>() {
                }.getType(), callback);
    }

    public void writeInitConfig(Context context, GetConfigBean data) {
        // 根据appid区分文件
        String appId = UpdateConfigManager.getInstance().getAppId();
        // With a non-empty app id the name becomes the prefix plus "-" plus the id, for example
        // app id "123" gives "SDKInitCache_4.14.2-123". With an empty app id the bare prefix is
        // used, so configs of different apps stay apart.
        String fileName = "SDKInitCache_4.14.2";
        if (!TextUtils.isEmpty(appId)) {
            fileName = fileName + "-" + appId;
            LogUtils.d("setInitConfigAsy = " + fileName);
        }

        JsonFileUtils.writeToFile(getCacheFile(context, fileName), data);
    }

    /**
     * 同步
     * 
     * @param context
     * @return
     */
    public GetConfigBean readInitConfig(Context context) {
        // 根据appid区分文件
        String appId = UpdateConfigManager.getInstance().getAppId();
        // This must build the same name as writeInitConfig, or the cached config written earlier
        // is not found.
        String fileName = "SDKInitCache_4.14.2";
        if (!TextUtils.isEmpty(appId)) {
            fileName = fileName + "-" + appId;
            LogUtils.d("getInitConfigSyn = " + fileName);
        }

        return JsonFileUtils.readFromFile(getCacheFile(context, fileName), GetConfigBean.class);
    }

    public void writeThirdAccountConfig(Context context, ThirdAccountConfigBean data) {
        // 根据appid区分文件
        String appId = UpdateConfigManager.getInstance().getAppId();
        // The same app-id suffix rule as the init config, applied to the third-party account
        // cache.
        String fileName = "ThirdAccountCache_4.14.2";
        if (!TextUtils.isEmpty(appId)) {
            fileName = fileName + "-" + appId;
            LogUtils.d("setThirdConfigAsy = " + fileName);
        }

        JsonFileUtils.writeToFile(getCacheFile(context, fileName), data);
    }

    public ThirdAccountConfigBean readThirdAccountConfig(Context context) {
        // 根据appid区分文件
        String appId = UpdateConfigManager.getInstance().getAppId();
        // This must stay in step with writeThirdAccountConfig's naming so that reads hit the
        // written file.
        String fileName = "ThirdAccountCache_4.14.2";
        if (!TextUtils.isEmpty(appId)) {
            fileName = fileName + "-" + appId;
            LogUtils.d("getThirdConfigSyn = " + fileName);
            
        }

        return JsonFileUtils.readFromFile(getCacheFile(context, fileName), ThirdAccountConfigBean.class);
    }

    public void readAllConfig(Context context, JsonFileUtils.LoadCallback<AllConfigBean> callback) {
        // The init config is checked first, so when both files are missing only the init-config
        // error reaches the callback.
        Observable.create((ObservableOnSubscribe<AllConfigBean>) emitter -> {
            GetConfigBean initConfigBean = readInitConfig(context);
            ThirdAccountConfigBean thirdAccountConfigBean = readThirdAccountConfig(context);
            if (initConfigBean == null) {
                emitter.onError(
                        new IOException(String.format("initConfig cache file is no exits!")));
            } else if (thirdAccountConfigBean == null) {
                emitter.onError(
                        new IOException(String.format("thirdConfig cache file is no exits!")));
            } else {
                emitter.onNext(new AllConfigBean(initConfigBean, thirdAccountConfigBean));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AllConfigBean>() {
                    // onError and onNext forward to the callback only if it is non-null, so a null
                    // callback just discards the result.
                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }

                    @Override
                    public void onNext(AllConfigBean allConfigBean) {
                        if (callback != null) {
                            callback.onSuccess(allConfigBean);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 放在files目录下的文件
     * 
     * @param context
     * @param fileName
     * @return
     */
    private File getFilesFile(Context context, String fileName) {
        // Under the app's internal files directory, which Android keeps until the app's data is
        // cleared.
        return new File(context.getFilesDir(), fileName);
    }

    /**
     * 放在cache目录下的文件
     * 
     * @param context
     * @param fileName
     * @return
     */
    private File getCacheFile(Context context, String fileName) {
        // Under the app's cache directory, which the system may empty, so readers must cope with a
        // missing file.
        return new File(context.getCacheDir(), fileName);
    }

    /**
     * 放在存储目录下的文件
     * 
     * @param context
     * @param fileName
     * @return
     */
    private File getStorageFile(Context context, String fileName) {
        // The directory comes from FileUtils.getStorageDir, so its location depends on that
        // helper.
        return new File(FileUtils.getStorageDir(context), fileName);
    }
}
