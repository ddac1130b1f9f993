/*
 * Runs SDK startup and holds process-wide crash metadata in a single enum instance. init refuses
 * repeat calls by state, stores the context and strategy, sets up networking, and makes sure
 * pre-init info is loaded before calling initApp. initApp asks the server for a flag set that
 * decides which crash handlers start, records the outcome in sInitState, and reports it to the
 * listener on the main thread. The same instance keeps the user, role, version and extra-info
 * values, serializes extra info as JSON, tracks a PSO phase with a marker file, and can pause,
 * resume or stop the running handlers.
 */
package com.wellevia.android.library.crashsdk.sys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.wellevia.android.common.moshi.JsonAdapter;
import com.wellevia.android.common.moshi.Moshi;
import com.wellevia.android.library.crashsdk.block.BlockCrashHandler;
import com.wellevia.android.library.crashsdk.block.tracer.AnrRecoverChecker;
import com.wellevia.android.library.crashsdk.javacrash.JavaCrashHandler;
import com.wellevia.android.library.crashsdk.log.Logger;
import com.wellevia.android.library.crashsdk.nativecrash.NativeCrashHandler;
import com.wellevia.android.library.crashsdk.net.DataCallback;
import com.wellevia.android.library.crashsdk.net.FlagSet;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.net.json.DataJSON;
import com.wellevia.android.library.crashsdk.open.ICrashInitListener;
import com.wellevia.android.library.crashsdk.open.UserStrategy;
import com.wellevia.android.library.crashsdk.sigquit.SigQuitCrashHandler;
import com.wellevia.android.library.crashsdk.utils.PreInitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CrashCore<br>
 * Description: sdk 的主要管理类，init方法，extraInfo等接口的管理<br>
 * 包含内容： <br>
 *       1、init，sdk 的 init 总入口<br>
 *       2、addExtraInfo，sdk 的辅助方法，增加sExtraInfoMap 键值对<br>
 *       3、getExtraInfo，sdk 的辅助方法，得到sExtraInfoMap 值<br>
 */

public enum CrashCore {

    /**
     * The single constant makes INSTANCE the one holder of all instance fields below, so every
     * caller shares the same state.
     */
    INSTANCE;

    public static final Logger LOG = Logger.getLogger("CrashSDK.CrashCore");

    /**
     * 上下文
     */
    public static Context sContext = null;
    /**
     * 用户策略
     */
    public static UserStrategy sUserStrategy = null;

    /**
     * 角色ID
     */
    public String sRoleID;

    /**
     * 用户ID
     */
    public String sUserID;

    /**
     * tag version
     */
    public String sTagVersion;

    /**
     * hotfix version
     */
    public String sHotfixVersion;
    /**
     * 初始化sdk 的状态
     */
    private volatile Constant.InitState sInitState = Constant.InitState.NO;

    /**
     * 额外信息
     */
    private volatile String sExtraInfo;
    /**
     * 额外信息键值对，最多保留 10 个
     */
    private volatile Map<String, String> sExtraInfoMap = Collections
            .synchronizedMap(new LinkedHashMap<String, String>() {
                @Override
                public boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                    // This is called after each put. When the size goes above
                    // Constant.maxExtraInfoCount (10), the oldest entry is dropped, so at most 10
                    // pairs are kept.
                    return sExtraInfoMap.size() > Constant.maxExtraInfoCount;
                }
            });

    /**
     * 是否设置了额外文件
     */
    public boolean isSubExtraFile = false;
    /**
     * 额外文件的路径
     */
    public String extraFilePath = null;
    /**
     * 额外文件的错误状态
     */
    public String extraFileState;


    /**
     * 是否在PSO的一个阶段
     */
    private boolean isPSOPhase = false;

    /**
     * hasPSOCrashed and resetPSOCrashFlag look for this name under context.getFilesDir(); the file
     * existing is the flag itself.
     */
    public static final String PSO_FILE_NAME = "crash_pso.txt";

    /**
     * 首次初始化的开始时间
     */
    public static long sProgressStartTime = 0L;

    /**
     * Null until initApp succeeds on the server side; each success replaces it with a new
     * synchronized list, and unInstallCrashSDK checks for null.
     */
    private volatile List<CrashHandler> mCrashHandlers;

    /**
     * Kept apart from the list so that pauseBlockCheck and resumeBlockCheck can stop and start
     * only the SigQuit and block handlers.
     */
    private volatile CrashHandler mSigQuitCrashHandler;
    private volatile CrashHandler mBlockCrashHandler;

    //统计anr恢复的检查器
    private AnrRecoverChecker anrRecoverChecker;

    public static CrashCore[] asArray() {
        return new CrashCore[]{INSTANCE};
    }
    

    /**
     * 注册 crash sdk
     *
     * @param context  上下文
     * @param strategy 用户策略
     */
    public synchronized void init(Context context, NetCoreAPI.Net net,
                                             UserStrategy strategy, ICrashInitListener initListener) {

        // Because the method is synchronized, a second caller sees RUNNING after the first has set
        // it. RUNNING, SUCCESS and SWITCH_OFF return codes 101, 0 and 103; NO and FAILED fall
        // through, so a failed init can be retried.
        if (sInitState == Constant.InitState.RUNNING){

            callbackInMainThread(initListener,101,"already init,last task is running");
            return ;
        }
        if(sInitState == Constant.InitState.SUCCESS){
            callbackInMainThread(initListener,0,"already init,and init success");
            return ;
        }

        if(sInitState == Constant.InitState.SWITCH_OFF){
            callbackInMainThread(initListener,103,"already init,and init switch off");
           return;
        }

        // Set before any asynchronous work; the final state is written later, inside initApp's
        // callbacks.
        sInitState = Constant.InitState.RUNNING;

        LOG.log("METHOD.init");
        sUserStrategy = strategy;
        sContext = context;

        // Only the first call that reaches here records the time; retries after FAILED keep the
        // original start.
        if (sProgressStartTime == 0L) {
            sProgressStartTime = SystemClock.elapsedRealtime();
        }


        // Networking must be set up before initApp, which sends its request through
        // NetCoreAPI.INSTANCE.
        NetCoreAPI.INSTANCE.initNet(sUserStrategy.getDomain(), net);

        // If PreInitUtils already has info, initApp runs at once on this thread; otherwise it runs
        // from loadInfo's onLoaded callback, on whichever thread calls it.
        if( !TextUtils.isEmpty(PreInitUtils.getInfo()) ){
            /** 信息已存在，直接初始化app */
            initApp(initListener);
        }else{

            PreInitUtils.loadInfo(sContext, net, new PreInitUtils.Callback() {
                @Override
                public void onLoaded() {
                    initApp(initListener);
                }
            });
        }
    }

    /**
     * The result arrives later through DataCallback. An exception thrown at once by
     * NetCoreAPI.initApp is caught below and becomes FAILED with code 1.
     */
    public final void initApp(final ICrashInitListener initListener){

        try {

            NetCoreAPI.INSTANCE.initApp(sContext, new DataCallback<DataJSON>() {

                @Override
                public void onSuccess(DataJSON data) {

                    // The server's msw value is turned into flags, and each feature below starts
                    // only when its bit is set.
                    FlagSet fs = new FlagSet(data.getMsw());

                    // 日志开关
                    Logger.setLogEnabled(fs.hasFlag(FlagSet.FLAG_LOG));

                    LOG.log("init.onSuccess：" + data);
                    CrashHandlerFactory mCrashHandlerFactory = new CrashHandlerFactoryImpl();

                    // A fresh list on each success, so handlers from an earlier run are no longer
                    // reachable through it.
                    mCrashHandlers = Collections.synchronizedList(new ArrayList<CrashHandler>());

                    //java  + native 总开关
                    if (fs.hasFlag(FlagSet.FLAG_CRASH_HANDLERS)) {
                        // Under the crash-handlers flag, the Java and native handlers are added
                        // together, and the SigQuit handler is created only once native start has
                        // returned true.
                        CrashHandler crashHandler = mCrashHandlerFactory.create(JavaCrashHandler.class);
                        mCrashHandlers.add(crashHandler);
                        crashHandler.start();

                        CrashHandler  nativeHandler = mCrashHandlerFactory.create(NativeCrashHandler.class);
                        mCrashHandlers.add(nativeHandler);
                        // The Java handler is already started when native start fails, so it is
                        // stopped again. Returning here leaves the state FAILED and skips SigQuit,
                        // block and the ANR recover checker.
                        if(!nativeHandler.start()){

                            crashHandler.stop();
                            sInitState = Constant.InitState.FAILED;
                            callbackInMainThread(initListener, 1,
                                    "init native crash monitor failed");
                            //如果 native crash 注册失败，则终止初始化过程。
                            return;
                        } else {

                            /**anr的信号监听*/
                            crashHandler = mCrashHandlerFactory.create(SigQuitCrashHandler.class);
                            // Stored as well as listed so that pause and resume can reach it
                            // directly.
                            mSigQuitCrashHandler = crashHandler;
                            mCrashHandlers.add(crashHandler);

                            crashHandler.start();
                        }
                    }


                    // block 总开关
                    if (fs.hasFlag(FlagSet.FLAG_BLOCK_HANDLER)) {
                        // The block handler depends only on its own flag, so it can run even when
                        // the crash-handlers flag is off.
                        CrashHandler crashHandler = mCrashHandlerFactory.create(BlockCrashHandler.class);
                        mBlockCrashHandler = crashHandler;
                        mCrashHandlers.add(crashHandler);

                        crashHandler.start();
                    }

                    // Reached even when neither flag is set; init then reports code 0 with no
                    // handler running.
                    sInitState = Constant.InitState.SUCCESS;
                    callbackInMainThread(initListener, 0, "init success");

                    // Created only on the first success; pauseBlockCheck and resumeBlockCheck
                    // later stop and restart this same object.
                    if(anrRecoverChecker == null){
                        anrRecoverChecker = new AnrRecoverChecker();
                        anrRecoverChecker.start();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errMsg) {

                    // Code 103 maps to SWITCH_OFF, which makes later init calls return 103 at
                    // once; any other code maps to FAILED, which allows a retry.
                    if(errorCode == 103){
                        sInitState = Constant.InitState.SWITCH_OFF;
                    }else{
                        sInitState = Constant.InitState.FAILED;
                    }

                    callbackInMainThread(initListener, errorCode, errMsg);
                    LOG.log("init.onFailure：resultCode=" + errorCode + ",errMsg=" + errMsg);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            sInitState = Constant.InitState.FAILED;
            // getMessage can be null; callbackInMainThread replaces a null message with an empty
            // string.
            callbackInMainThread(initListener, 1, e.getMessage());
        }
    }
    
    /**
     * Calls the listener directly when already on the main looper, and otherwise posts it there,
     * so onInitComplete always runs on the main thread. A null listener is ignored.
     */
    public synchronized void callbackInMainThread(final ICrashInitListener initListener, final int code, final String message){

        if(initListener == null) return;

        if (Looper.myLooper() == Looper.getMainLooper()) {

            initListener.onInitComplete(code, message == null ? "" : message);
        } else {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInitComplete(code, message == null ? "" : message);
                }
            });
        }
    }

    /**
     * 提供辅助信息给服务端
     *
     * @param extraInfo 辅助信息
     */
    public void reportExtraInfo(String extraInfo) {
            LOG.log("METHOD.reportExtraInfo");

            // Replaced wholesale on each call; getExtraInfo uses it only when the key-value map is
            // empty.
            this.sExtraInfo = extraInfo;
    }

    /**
     * Removing an existing key first moves it to the tail, because re-putting a key into a
     * LinkedHashMap keeps its old position. Example: with keys a to j stored (10), re-adding c
     * makes it the newest, and adding k evicts a. Returns false only when an exception is thrown.
     */
    public boolean addExtraInfo(String key, String value) {

        try {
            if (null == sExtraInfoMap) {
                return false;
            }
            //先删除，后添加，保证加入到队尾
            if(sExtraInfoMap.containsKey(key)){
                sExtraInfoMap.remove(key) ;
            }
            sExtraInfoMap.put(key, value);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Plain setters that log the value and store it on the shared instance, with no validation;
     * null is stored as given.
     */
    public void setRoleID(String roleID){
        LOG.log("METHOD.setRoleID:" + roleID);
        sRoleID = roleID;
    }

    public void setUserID(String userID){
        LOG.log("METHOD.setUserID:" + userID);
        sUserID = userID;
    }

    public void setTagVersion(String tagVersion){
        LOG.log("METHOD.setTagVersion:" + tagVersion);
        sTagVersion = tagVersion;
    }

    public void setHotfixVersion(String hotfixVersion){
        LOG.log("METHOD.setHotfixVersion:" + hotfixVersion);
        sHotfixVersion = hotfixVersion;
    }

    /**
     * Priority: a non-empty map is serialized as a JSON object; otherwise a non-empty sExtraInfo
     * is wrapped, e.g. "x" becomes {"default":"x"}; otherwise sExtraInfo itself is returned, which
     * may be null or empty.
     */
    public String getExtraInfo() {
        // 有 map 时优先使用 map
        if(sExtraInfoMap != null && !sExtraInfoMap.isEmpty()){
            try {
                JsonAdapter<Map> jsonAdapter = new Moshi.Builder().build().adapter(Map.class);
                // Iterating a synchronizedMap requires holding its lock, and toJson iterates, so
                // concurrent addExtraInfo calls wait here.
                synchronized (sExtraInfoMap) {
                    return jsonAdapter.toJson(sExtraInfoMap);
                }
            } catch (Exception e) {
                // A serialization failure returns an empty string and does not fall back to
                // sExtraInfo.
                return "";
            }
        }

        // 仅有 sExtraInfo 字段
        if (!TextUtils.isEmpty(sExtraInfo)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("default", sExtraInfo);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // If wrapping fails, the raw string is returned instead of JSON.
                return sExtraInfo;
            }
        }

        return sExtraInfo;
    }

    /**
     * 开始一个PSO阶段
     */
    public synchronized void startPSOTracking() {
        // The phase flag lives only in memory and is guarded by the INSTANCE lock; it is separate
        // from the marker file.
        isPSOPhase = true;
    }

    /**
     * 结束PSO阶段
     */
    public synchronized void endPSOTracking() {
        isPSOPhase = false;
    }

    /**
     * 判断是否在PSO阶段
     */
    public synchronized boolean isPSOTracking() {
        return isPSOPhase;
    }

    /****
     * 判断PSO阶段是否发生过crash
     */
    public synchronized boolean hasPSOCrashed(Context context) {
        File file = new File(context.getFilesDir(), PSO_FILE_NAME);
        return file.exists();
    }

    public synchronized boolean resetPSOCrashFlag(Context context) {
        File file = new File(context.getFilesDir(), PSO_FILE_NAME);
        // File.delete returns false when the marker is absent, so false can simply mean there was
        // no PSO crash.
        return file.delete();
    }

    /**
     * Does nothing unless init succeeded. Stops only the SigQuit and block handlers and the ANR
     * checker, leaving the Java and native handlers running.
     */
    public synchronized void pauseBlockCheck() {

        if(sInitState != Constant.InitState.SUCCESS) return;

        if(mSigQuitCrashHandler != null) {
            mSigQuitCrashHandler.stop();
        }

        if (mBlockCrashHandler != null) {
            mBlockCrashHandler.stop();
        }

        if(anrRecoverChecker != null){
            anrRecoverChecker.stop();
        }
    }

    /**
     * Mirrors pauseBlockCheck, starting the same three objects again; null ones are skipped.
     */
    public synchronized void resumeBlockCheck() {

        if(sInitState != Constant.InitState.SUCCESS) return;

        if(mSigQuitCrashHandler != null) {
            mSigQuitCrashHandler.start();
        }

        if (mBlockCrashHandler != null) {
            mBlockCrashHandler.start();
        }

        if(anrRecoverChecker != null){
            anrRecoverChecker.start();
        }
    }

    /**
     * Stops every listed handler, including the Java and native ones, but leaves sInitState
     * unchanged, so a later init still returns "already init".
     */
    public void unInstallCrashSDK() {

        LOG.log("unRegisterCrashSDK");
        if(mCrashHandlers!= null && !mCrashHandlers.isEmpty()){
            for(CrashHandler crashHandler:mCrashHandlers){
                if(crashHandler != null){
                    crashHandler.stop();
                }
            }

            // Stopped only inside the non-empty branch, so with no handlers listed the checker is
            // left running.
            if(anrRecoverChecker != null){
                anrRecoverChecker.stop();
            }
        }
    }
}
