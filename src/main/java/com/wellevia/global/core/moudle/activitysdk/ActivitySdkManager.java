/*
 * Connects a web activity page to the game SDK. It configures and initialises ActivitySDK, opens
 * pages or surveys in it, and routes each JavaScript action the page sends back to a processor.
 * Actions arrive as JSON strings in handleAction, which reads funcname (or type, when funcname is
 * custom), picks a processor class from a lazily built name table, creates an instance and passes
 * it the raw action and the ResultCallBack the page waits on. openActivity and showSurvey both run
 * initActivitySdk first, because that is what installs the action listener. Replies are JSON built
 * by createJsResultJson.
 */
package com.wellevia.global.core.moudle.activitysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.wellevia.global.base.update.config.UpdateConfigManager;
import com.wellevia.global.base.utils.CodingUtils;
import com.wellevia.global.base.utils.JsonUtils;
import com.wellevia.global.base.utils.LogUtils;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.Header;
import com.wellevia.global.core.bean.js_bean.JsResultBean;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.activitysdk.processor.ActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.BindActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.EventADActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.EventActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.GetProductActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.GetUserActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.OpenCenterActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.OpenElvaActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.OpenFAQSActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.OpenWebActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.PayActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.ShareActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.SwitchActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.ThirdLoginActionProcessor;
import com.wellevia.global.core.moudle.activitysdk.processor.WXPayProcessor;
import com.wellevia.global.core.web.ActivityConfig;
import com.wellevia.global.core.web.ActivitySDK;
import com.wellevia.global.core.web.callback.ResultCallBack;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivitySdkManager {

    /**
     * Handlers are stored as classes, not instances. findProcessor therefore creates a fresh
     * processor for every action, and each class needs an accessible no-argument constructor.
     */
    private static final Class<? extends ActionProcessor> userInfoProcessor = GetUserActionProcessor.class;
    private static final Class<? extends ActionProcessor> payProcessor = PayActionProcessor.class;
    private static final Class<? extends ActionProcessor> productProcessor = GetProductActionProcessor.class;
    private static final Class<? extends ActionProcessor> switchAccountProcessor = SwitchActionProcessor.class;
    private static final Class<? extends ActionProcessor> accountCenterProcessor = OpenCenterActionProcessor.class;
    private static final Class<? extends ActionProcessor> bindAccountProcessor = BindActionProcessor.class;
    private static final Class<? extends ActionProcessor> shareProcessor = ShareActionProcessor.class;
    private static final Class<? extends ActionProcessor> elvaProcessor = OpenElvaActionProcessor.class;
    private static final Class<? extends ActionProcessor> faqsProcessor = OpenFAQSActionProcessor.class;
    private static final Class<? extends ActionProcessor> adProcessor = EventADActionProcessor.class;
    private static final Class<? extends ActionProcessor> eventProcessor = EventActionProcessor.class;
    private static final Class<? extends ActionProcessor> openWebProcessor = OpenWebActionProcessor.class;
    private static final Class<? extends ActionProcessor> wxPayProcessor = WXPayProcessor.class;
    private static final Class<? extends ActionProcessor> thirdLoginProcessor = ThirdLoginActionProcessor.class;

    /**
     * Opens a URL in ActivitySDK, found only by its class name. It logs a warning and returns when
     * the class cannot be loaded. Unlike openActivity, it does not run initActivitySdk, so this
     * call sets up no action listener and no header.
     */
    public static void openUrlByReflection(Activity activity, String url) {
        if (!isActivitySdkAvailable()) {
            LogUtils.w("--ActivitySDKManager--openUrlByReflection error: ActivitySDK does not exist");
            return;
        }
        try {
            Class<?> clazz = Class.forName("com.wellevia.global.core.web.ActivitySDK");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object instance = getInstanceMethod.invoke(null);
            Method showWebViewMethod = clazz.getMethod("showWebViewWithUrl", Activity.class, String.class);
            showWebViewMethod.invoke(instance, activity, url);
        } catch (Exception e) {
            // Any reflective failure is only logged. This covers a missing getInstance or
            // showWebViewWithUrl(Activity, String) method as well as an exception thrown inside
            // the call.
            LogUtils.e("--ActivitySDKManager--openUrlByReflection error url:" + e);
        }
    }

    /**
     * Built once by getProcessorMap and never changed afterwards.
     */
    private static HashMap<String, Class<? extends ActionProcessor>> processorMap = null;

    /**
     * Synchronized so that two threads arriving before the first build cannot both create the
     * table. Keys are exact funcname values, or type values when funcname is custom; for example,
     * gameAddCash resolves to PayActionProcessor.
     */
    private static synchronized HashMap<String, Class<? extends ActionProcessor>> getProcessorMap() {
        if (processorMap == null) {
            processorMap = new HashMap<>(12);
            processorMap.put("getUserMes", userInfoProcessor);
            processorMap.put("gameAddCash", payProcessor);
            processorMap.put("getProductList", productProcessor);
            processorMap.put("switchAccount", switchAccountProcessor);
            processorMap.put("openAccountCenter", accountCenterProcessor);
            processorMap.put("bindAccount", bindAccountProcessor);
            processorMap.put("shareMessage", shareProcessor);
            processorMap.put("openAIHelpElva" , elvaProcessor);
            processorMap.put("openAIHelpFAQS",faqsProcessor);
            processorMap.put("trackEventAD",adProcessor);
            processorMap.put("sdkTrackEvent",eventProcessor);
            processorMap.put("openWebURL",openWebProcessor);
            processorMap.put("wechatPay" , wxPayProcessor);
            processorMap.put("getThirdLoginConfig" , thirdLoginProcessor);
        }
        return processorMap;
    }

    /**
     * Checks for ActivitySDK by name only. Class.forName loads and initialises the class but
     * creates no instance.
     */
    public static boolean isActivitySdkAvailable() {
        try {
            Class.forName("com.wellevia.global.core.web.ActivitySDK"); // 动态加载ActivitySDK类
            return true; // 类存在，返回true
        } catch (ClassNotFoundException e) {
            return false; // 类不存在，返回false
        }
    }

    /**
     * ActivitySDK is referenced directly here rather than by reflection, so it must be present.
     */
    public static void releaseActivitySdk() {
        ActivitySDK.getInstance().release();
    }

    /**
     * Adds the action listener, sign info, header and close handling to the given builder, then
     * initialises the singleton. It runs on every openActivity and showSurvey call.
     */
    private static void initActivitySdk(final Context context, ActivityConfig.Builder builder) {
        // Reading ActivityConfig.CREATOR forces ActivityConfig to load. If the class is absent,
        // the NoClassDefFoundError ends setup here with a log entry and no init.
        try {
            // 如果ActivityConfig 类不存在，不做处理
            Parcelable.Creator<ActivityConfig> creator = ActivityConfig.CREATOR;
        } catch (NoClassDefFoundError ex) {
            LogUtils.e("--ActivitySDKManager--\nActivitySDK does not exist\n" + ex);
            return;
        }

        // The header JSON is encoded with CodingUtils.encode and sent to the page as
        // X-Client-Data.
        String header = Header.getHeaderJson();
        String data = CodingUtils.encode(header);

        // Each JavaScript action goes straight to handleAction with this Context, and some
        // processors cast that Context to Activity. Sign info uses the app id and the game_key
        // config value, which defaults to an empty string.
        builder.setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
            @Override
            public void onJsAction(String actionStr, ResultCallBack iActionJsResultCallBack) {
                handleAction(context, actionStr, iActionJsResultCallBack);
            }
        }).addSignInfo(UpdateConfigManager.getInstance().getAppId(), UpdateConfigManager.getInstance().get("game_key", "")).addHeadInfo("X-Client-Data", data).setOnWebCloseListener(new ActivitySDK.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                // The activity detail callback is notified once and then cleared, so a later close
                // cannot reach a stale callback.
                if (SdkManager.getInstance().getActivityDetailCallback() != null) {
                    SdkManager.getInstance().getActivityDetailCallback().onWebClose();
                    SdkManager.getInstance().setActivityDetailCallback(null);
                }
            }
        }).setDebug(false);
        ActivitySDK.getInstance().init(builder.build());
        LogUtils.d("--ActivitySDKManager--ActivitySDK init finish");
    }

    /**
     * Shows a survey and forwards its close and finish events to callback. The callback must be
     * non-null, because both listeners call it unconditionally.
     */
    public static void showSurvey(final Activity activity, String url, final IGlobalSdkAPICallback.ISurveyCallback callback) {
        initActivitySdk(activity, new ActivityConfig.Builder());
        ActivitySDK.getInstance().showSurveyUrl(activity, url, new ActivitySDK.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                callback.onWebClose();
            }
        }, new ActivitySDK.OnSurveyFinishListener() {
            @Override
            public void onSurveyFinish(String url, String status) {
                callback.onFinish(url,status);
            }
        });

    }

    /**
     * A null builder is replaced by a default one. The caller's settings therefore come first, and
     * initActivitySdk then adds the listener, sign info and header.
     */
    public static void openActivity(Activity activity, ActivityConfig.Builder builder, String url, boolean isBase64) {
        if (builder == null) {
            builder = new ActivityConfig.Builder();
        }
        initActivitySdk(activity, builder);

        String templateUrl = url;
        // When isBase64 is true the url is decoded with CodingUtils.decode first; otherwise it is
        // used as given.
        if (isBase64) {
            templateUrl = CodingUtils.decode(templateUrl);
        }
        LogUtils.d("--ActivitySDKManager--open Activity : templateUrl is " + templateUrl);
        ActivitySDK.getInstance().showWebViewWithUrl(activity, templateUrl);
    }

    public static void closeActivitySdk() {
        ActivitySDK.getInstance().close();
    }

    /**
     * 处理 来自js的 行为
     */
    public static void handleAction(Context context, String action, ResultCallBack resultCallback) {
        LogUtils.e("--ActivitySDKManager--" + action);
        // A null or empty action gets an immediate -1 reply, so the page still receives a result.
        if (TextUtils.isEmpty(action)) {
            resultCallback.onResult(createJsResultJson(-1, "参数错误"));
            LogUtils.e("--ActivitySDKManager--action is empty!!");
            return;
        }

        final ActionProcessor processor;
        JSONObject actionObj;
        // Malformed JSON is answered with -1, and no processor runs.
        try {
            actionObj = new JSONObject(action);
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onResult(createJsResultJson(-1, "json解析失败"));
            return;
        }
        // optString returns an empty string for a missing key. That finds no entry, so the default
        // processor is used.
        final String funcName = actionObj.optString("funcname");
        final String type = actionObj.optString("type");
        // The processor receives the original string, not actionObj, and parses it again itself.
        // For example, funcname custom with type sdkTrackEvent selects EventActionProcessor, while
        // funcname getUserMes selects GetUserActionProcessor.
        processor = findProcessor(funcName, type);
        processor.processAction(context, action, resultCallback);
    }

    /**
     * Never returns null. ActionProcessor.defaultProcessor is returned for unknown names or when
     * instantiation fails.
     */
    private static ActionProcessor findProcessor(String funcName, String type) {
        ActionProcessor processor = ActionProcessor.defaultProcessor;
        Class<? extends ActionProcessor> processorClass;
        HashMap<String, Class<? extends ActionProcessor>> map = getProcessorMap();
        if ("custom".equals(funcName)) {
            processorClass = map.get(type);
        } else {
            processorClass = map.get(funcName);
        }
        if (processorClass != null) {
            try {
                // Reflection errors are logged, and the default processor is kept.
                processor = processorClass.newInstance();
            } catch (Exception e) {
                LogUtils.e("--ActivitySDKManager--processor error : " + e.getMessage());
            }
        }
        return processor;
    }

    /**
     * Wraps code and message in a JsResultBean whose data is an empty string. Codes used by the
     * processors are 0 for success, -1 for failure or bad input, and -2 for a cancelled payment.
     */
    public static String createJsResultJson(int code, String message) {
        String resultJson = JsonUtils.toJson(new JsResultBean<>(code, message, ""));
        LogUtils.d("--ActivitySDKManager--createJsResultJson = " + resultJson);
        return resultJson;
    }
}
