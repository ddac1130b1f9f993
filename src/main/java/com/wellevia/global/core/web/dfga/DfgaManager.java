/*
 * Singleton that builds analytics events for web page open start, finish, error and custom game
 * events and forwards them to a pluggable delegate. Each report method packs its fields and the
 * SDK version into a HashMap and passes it to uploadEvent. Until setDelegate runs, initAppInfo and
 * uploadEvent return without doing anything, so earlier events are lost.
 */
package com.wellevia.global.core.web.dfga;

import android.content.Context;

import com.wellevia.global.base.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 数据打点管理。
 */
public class DfgaManager implements IDfgaInterface {

    /**
     * Null until setDelegate; afterwards never null, because null input installs
     * DfgaReflectionProxy.
     */
    private IDfgaInterface delegate;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static DfgaManager instance = null;

    private DfgaManager() {

    }

    /**
     * 单例模式获取 DfgaManager。
     *
     * @return DfgaManager
     */
    public static DfgaManager getInstance() {
        if (instance == null) {
            synchronized (DfgaManager.class) {
                if (instance == null) {
                    instance = new DfgaManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始打开网页事件。
     *
     * @param url  url
     * @param type 类型
     */
    public void reportOpenWebUrlStart(String url, String type) {
        // Raw HashMap with url, type and a fixed version string; a null url or type is stored as a
        // null value.
        HashMap hint = new HashMap();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("sdkVersion", "4.14.2");
        uploadEvent("startOpenWebUrlASDK", hint);
    }

    @Override
    public void initAppInfo(Context context, String sdkVersion) {
        if (null == delegate) {
            return;
        }
        delegate.initAppInfo(context, sdkVersion);
        LogUtils.d("dfga taskVersion = " + sdkVersion);
    }

    @Override
    public void uploadEvent(String eventId, HashMap hint) {
        // Without a delegate the event is neither sent nor logged.
        if (null == delegate) {
            return;
        }
        delegate.uploadEvent(eventId, hint);
        LogUtils.d("dfga eventKey = " + eventId);
        // Logs every hint entry after the delegate has received the map.
        for (Object key : hint.keySet()) {
            LogUtils.d("key = " + key.toString() + ", value = " + hint.get(key));
        }
    }

    /**
     * 设置代理，为空时使用反射代理。
     *
     * @param delegate delegate
     */
    public void setDelegate(IDfgaInterface delegate) {
        // Null selects the reflection proxy rather than clearing the delegate.
        if (null != delegate) {
            this.delegate = delegate;
        } else {
            this.delegate = new DfgaReflectionProxy();
        }
    }

    /**
     * 网页打开完成事件。
     *
     * @param type 类型
     * @param url  url
     */
    public void reportOpenWebUrlFinish(String url, String type) {
        HashMap hint = new HashMap();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("sdkVersion", "4.14.2");
        uploadEvent("finishOpenWebUrlASDK", hint);
    }

    /**
     * 网页加载失败事件。
     *
     * @param type  类型
     * @param url   url
     * @param error 错误
     */
    public void reportOpenWebUrlError(String url, String type, String error) {
        HashMap hint = new HashMap();
        hint.put("url", url);
        hint.put("type", type);
        hint.put("error", error);
        hint.put("sdkVersion", "4.14.2");
        uploadEvent("errorOpenWebUrlASDK", hint);
    }

    /**
     * 游戏自定义字段。
     *
     * @param event 事件
     * @param value 内容
     */
    public void reportCustomizeEvent(String event, JSONObject value) {
        HashMap hint = new HashMap();
        hint.put("event", event);
        hint.put("sdkVersion", "4.14.2");
        // A null value omits the "value" key; otherwise the JSON is stored as its string form.
        if (value != null) {
            hint.put("value", value.toString());
        }
        uploadEvent("customizeWebUrlASDK", hint);
    }
}
