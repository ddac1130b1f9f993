/*
 * Runs a one-time remote init for one app, stores the switches the server returns, and then
 * uploads the log folders left on disk. initWithConfig picks its action from the current status:
 * SUCCESS and SWITCH_OFF are answered at once, while RUNNING, NO and FAILED queue the config in
 * pendingConfigs, and the last two also start init. init's callbacks set the fields and status,
 * call the subclass's prepare(), and finish in notifyInitResult. notifyInitResult informs the
 * callback and drains pendingConfigs under the same lock initWithConfig uses. After success,
 * getHistoryFiles walks root/appID/Log/day/time-group folders, prunes them, and builds one
 * CosFileModel per group for uploadHistory to send.
 */
package com.wellevia.android.library.debugsdk.core;

import android.text.TextUtils;

import com.wellevia.android.library.debugsdk.model.CosFileModel;
import com.wellevia.android.library.debugsdk.model.LogFileInfo;
import com.wellevia.android.library.debugsdk.net.DebugApiClient;
import com.wellevia.android.library.debugsdk.net.ResponseCallback;
import com.wellevia.android.library.debugsdk.net.json.InitResponseData;
import com.wellevia.android.library.debugsdk.open.DLog;
import com.wellevia.android.library.debugsdk.open.DLogConfig;
import com.wellevia.android.library.debugsdk.protocol.CLogProtocol;
import com.wellevia.android.library.debugsdk.util.DLogUtil;
import com.wellevia.android.library.debugsdk.util.NetworkUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class AbstractLogManager implements
        LogController, NetworkUtils.NetworkListener {
    /**
     * 20 × 1024 × 1024. collectModels deletes the oldest group folders of a day folder while
     * DLogUtil.getTotalSizeOfFiles reports more than this.
     */
    protected static final long MAX_TOTAL_SIZE = 20971520;
    protected final DLogConfig        config;
    /**
     * Moves from NO to RUNNING to SUCCESS, SWITCH_OFF or FAILED, and finish resets it to NO; it is
     * volatile because server callbacks and callers read it outside any lock.
     */
    protected volatile LogState.InitState status;
    /**
     * -1 means the server has not answered or finish ran, 0 means the server switched the SDK off,
     * and 1 means it enabled it. onError leaves it at -1, and onNetworkChanged checks exactly
     * that.
     */
    protected volatile int initResult;
    private LogCallback callback;
    /**
     * 0 lets every level through isLoggable; any other value admits only lower levels.
     */
    protected int logWriteLevel;
    /**
     * Taken from the server; a value above 0 turns DLog.sDebug on if it was off.
     */
    protected int consoleDebugLevel;
    /**
     * 初始化异常上报是否开启 0 --关闭 1--true
     */
    protected int userExceptionEnabled;
    /**
     * 初始化异常上报间隔
     */
    protected int userExceptionUploadInterval;
    /**
     * Configs waiting for the outcome of the current or next run, keyed by app ID. It also serves
     * as the lock shared by initWithConfig and notifyInitResult.
     */
    private final ConcurrentHashMap<String, DLogConfig> pendingConfigs;
    protected final boolean isSubApp;

    public AbstractLogManager(DLogConfig config) {
        status = LogState.InitState.NO;
        initResult = -1;
        logWriteLevel = 0;
        consoleDebugLevel = 1;
        userExceptionEnabled = -1;
        userExceptionUploadInterval=60*1000;
        pendingConfigs = new ConcurrentHashMap<>();
        this.config = config;
        // Decides whether this manager prunes other apps' folders and sets up GroupDataCache; only
        // a main app does either.
        isSubApp = !DLogUtil.isMainID(config.getmAppID());
        // A config that does not auto-init is queued now, so its listener gets the result of the
        // first run.
        if (!config.isAutoInit()) {
            pendingConfigs.put(config.getmAppID(), config);
        }
        // A non-empty domain takes priority over the net host URL as the host of the shared API
        // client.
        String url = config.getDomain();
        if (TextUtils.isEmpty(url)) {
            url = config.getmNetHost().getURL();
        }
        DebugApiClient.getInstance().setHost(url);
    }

    @Override
    public void initWithConfig(DLogConfig config) {
        // A FAILED status is treated like NO, so asking again after a failure starts a new
        // request.
        switch (status) {
            case SUCCESS:
                DebugLogManager.getInstance().notifyInit(config.getInitListener(),
                        0, null);
                break;
            case SWITCH_OFF:
                DebugLogManager.getInstance().notifyInit(config.getInitListener(),
                        105, "Debug switch was turned off.");
                break;
            case RUNNING:
                // Same lock as notifyInitResult. If the run ended before the lock was taken, the
                // config is handled by the state the run left.
                synchronized (pendingConfigs) {
                    // A second config with an app ID already queued gets code 102 and is not
                    // queued again; a new app ID waits for notifyInitResult.
                    if (status != LogState.InitState.RUNNING) {
                        initWithConfig(config);
                    } else if (pendingConfigs.containsKey(config.getmAppID())) {
                        DebugLogManager.getInstance().notifyInit(config.getInitListener(),
                                102, "Debug last task is running.");
                    } else {
                        pendingConfigs.put(config.getmAppID(), config);
                    }
                }
                break;
            case NO:
            case FAILED:
                synchronized (pendingConfigs) {
                    pendingConfigs.put(config.getmAppID(), config);
                    // If initApp answers on this same thread, notifyInitResult can still enter
                    // this lock, because Java monitors are reentrant.
                    init();
                }
                break;
        }
    }

    @Override
    public void finish() {
        Logger.d("finish: close CLogProtocol!");
        // Back to NO, so the next initWithConfig calls init again; logWriteLevel 0 makes
        // isLoggable accept every level meanwhile.
        initResult = -1;
        logWriteLevel = 0;
        status = LogState.InitState.NO;
    }

    @Override
    public boolean isLoggable(int logLevel) {
        // With logWriteLevel 4, level 3 returns true and level 4 returns false.
        return logWriteLevel == 0 || logLevel < logWriteLevel;
    }

    @Override
    public boolean isUserExceptionDisabled() {
        // Both -1 (server not yet answered) and 0 count as disabled.
        return userExceptionEnabled != 1;
    }

    @Override
    public void setCallback(LogCallback callback) {
        this.callback = callback;
    }

    /**
     * The base class skips no file.
     */
    protected boolean shouldSkip(LogFileInfo logFileInfo) {
        return false;
    }

    @Override
    public abstract boolean isUploadable(LogFileInfo logInfo);

    /**
     * Called on server success after the levels and exception settings are stored. Returning false
     * ends the run as FAILED with code 1.
     */
    protected abstract boolean prepare();

    @Override
    public void init() {
        // A run in flight is not restarted; initWithConfig queues callers that arrive during it
        // instead.
        if (status == LogState.InitState.RUNNING) {
            return;
        }
        status = LogState.InitState.RUNNING;
        DebugApiClient.getInstance().initApp(config,
                new ResponseCallback<InitResponseData>() {
                    @Override
                    public void onSuccess(InitResponseData initData) {
                        // When switched off, the run neither uploads history nor registers for
                        // network changes.
                        if (!initData.isEnableSdk()) {
                            initResult = 0;
                            status = LogState.InitState.SWITCH_OFF;
                            notifyInitResult(105,
                                    "Debug switch was turned off.");
                            return;
                        }
                        logWriteLevel = initData.getLogWriteLevel();
                        initResult = 1;
                        consoleDebugLevel = initData.getConsoleDebugLevel();
                        // This can only turn console debugging on, never off.
                        if (!DLog.sDebug) {
                            DLog.sDebug = consoleDebugLevel > 0;
                        }
                        userExceptionEnabled = initData.isEnableUserException() ?
                                1 : 0;
                        // The server value is multiplied by 1000, so 60 becomes 60000, the same
                        // unit as the constructor's 60*1000 default.
                        userExceptionUploadInterval=initData.getUserExceptionRealUploadTimeInterval()*1000;
                        if (!prepare()) {
                            status = LogState.InitState.FAILED;
                            notifyInitResult(1,
                                    "Debug failed to initiate task.");
                            return;
                        }
                        // Status is set before notifying, so an initWithConfig call that arrives
                        // after the drain is answered directly from SUCCESS.
                        status = LogState.InitState.SUCCESS;
                        notifyInitResult(0, null);
                        if (!isSubApp) {
                            GroupDataCache.getInstance().setup(config.getmAppID(),
                                    config.getmGroupID(), config.getmRootPath());
                        }
                        // History is uploaded only after listeners have been told of success.
                        uploadHistory(initData.getLogFileUploadType());
                        // Registered on both success and error, so a later network change can
                        // reach onNetworkChanged.
                        NetworkUtils.addNetworkListener(LogUploadType.DEFAULT, AbstractLogManager.this);
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                        Logger.e("init result:" + errCode + "," + errMessage);
                        // initResult stays -1 here, which marks this as a server failure that
                        // onNetworkChanged may retry.
                        status = LogState.InitState.FAILED;
                        notifyInitResult(errCode, "Debug Failed to obtain config," + errMessage);
                        NetworkUtils.addNetworkListener(LogUploadType.DEFAULT, AbstractLogManager.this);
                    }
                });
    }

    @Override
    public LogState.InitState getStatus() {
        return status;
    }

    /**
     * THREAD builds a ThreadLogController bound to sessionID; every other type gets a
     * WorkDispatcher.
     */
    public static LogController createController(DLogConfig config,
                                                 ControllerType type,
                                                 String sessionID) {
        switch (type) {
            case THREAD:
                return new ThreadLogController(config, sessionID);
            default:
                return new WorkDispatcher(config);
        }
    }

    @Override
    public void onNetworkChanged(NetworkUtils.NetworkType networkType) {
        if (networkType != null && networkType != NetworkUtils.NetworkType.NETWORK_NO) {
            // Only a failure while fetching config is retried. A prepare() failure leaves
            // initResult at 1, and a switch-off sets it to 0.
            if (status == LogState.InitState.FAILED && initResult == -1) {
                init();
            }
        }
    }

    /**
     * Returns null when a folder in the chain is missing or empty, and otherwise the models chosen
     * by upload type.
     */
    private List<CosFileModel> getHistoryFiles(final int logFileUploadType) {
        // Day folders whose parsed date is below this value are deleted as expired.
        final long expireTime = DLogUtil.getCurrentDayTime() - config.getmDay();
        File rootFile = new File(config.getmRootPath());
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            return null;
        }
        File[] appsFile = rootFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // A main app deletes every entry in the root except its own folder and "Cache",
                // plain files included; a sub-app deletes nothing at this level.
                if (!isSubApp && !config.getmAppID().equals(file.getName())
                        && !"Cache".equals(file.getName())) {
                    DLogUtil.deleteFileOrDir(file, "sdk");
                    return false;
                }
                return file.isDirectory() && config.getmAppID().equals(file.getName());
            }
        });
        if (appsFile == null || appsFile.length == 0) {
            return null;
        }
        // Only the first entry named "Log" that is a directory is used.
        File[] logDirs = appsFile[0].listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && file.getName().equals("Log");
            }
        });
        if (logDirs == null || logDirs.length == 0) {
            return null;
        }
        File[] files = logDirs[0].listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        List<CosFileModel> tempCosFileList = new ArrayList<>();
        for (File file : files) {
            // A day entry is deleted if it is a plain file, is older than expireTime, cannot be
            // listed, or is empty and not today's folder. An empty folder for today is kept.
            if (file.isFile() ||
                    DLogUtil.getDateTime(file.getName(), DLogUtil.sDate_Format) < expireTime
                    || file.listFiles() == null
                    || (file.listFiles().length == 0
                    && !file.getName().equals(DLogUtil.getCurrentDay(DLogUtil.sDate_Format))
            )
            ) {
                DLogUtil.deleteFileOrDir(file, "expired");
                continue;
            }
            collectModels(file, tempCosFileList);
        }
        // Orders models by the part of the group folder name before "-", compared as text, so the
        // last element has the greatest prefix. Any exception makes the pair compare as equal.
        Collections.sort(tempCosFileList, new Comparator<CosFileModel>() {
            @Override
            public int compare(CosFileModel o1, CosFileModel o2) {
                try {
                    return o1.getLogFile().getParentFile().getName().split("-")[0]
                            .compareTo(o2.getLogFile().getParentFile().getName().split("-")[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        List<CosFileModel> cosFileList = null;
        if (tempCosFileList.size() > 0) {
            // Type 1 keeps only the last model after sorting, type 2 keeps all, and any other
            // value leaves the list null so nothing is uploaded. Models not chosen stay on disk.
            switch (logFileUploadType) {
                case 1://只上传最新的一个文件
                    cosFileList = tempCosFileList.subList(tempCosFileList.size() - 1, tempCosFileList.size());
                    break;
                case 2://上传所有历史文件
                    cosFileList = tempCosFileList;
                    break;
                default:
                    break;
            }
        }
        if (cosFileList != null && !cosFileList.isEmpty()){
            // On a subList view, iterator.remove also removes the element from tempCosFileList.
            for (Iterator<CosFileModel> iterator =cosFileList.iterator();iterator.hasNext();){
                CosFileModel next = iterator.next();
                // Models that report empty are dropped, and their log file is deleted.
                if (next.isEmpty()){
                    Logger.i("empty cosfilemodel, remove");
                    iterator.remove();
                    try {
                        DLogUtil.deleteFileOrDir(next.getLogFile(),"empty_log");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cosFileList;
    }

    /**
     * Handles one day folder: it deletes invalid entries, trims by size, and appends one model per
     * usable group folder.
     */
    private void collectModels(File file, List<CosFileModel> modelList) {
        if (file == null || !file.exists()) {
            return;
        }
        // Keyed only by the time prefix, so a second folder with the same prefix counts as a
        // duplicate: it is neither trimmed nor collected.
        final TreeSet<File> fileTreeSet = new TreeSet<>(new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().split("-")[0].compareTo(o2.getName().split("-")[0]);
            }
        });
        // getHistoryFiles has already deleted day folders whose listing is null before calling
        // here.
        File[] timeFiles = file.listFiles();
        for (File timeFile : timeFiles) {
            if (timeFile != null && !timeFile.isFile() && timeFile.getName().contains("-")) {
                // The folder whose suffix equals the current group ID is kept out of both trimming
                // and upload. Entries that are not directories or lack "-" are deleted.
                if (!timeFile.getName().split("-")[1].equals(config.getmGroupID())) {
                    fileTreeSet.add(timeFile);
                }
            } else {
                DLogUtil.deleteFileOrDir(timeFile, "illegal_group");
            }
        }
        // Deletes the oldest prefixes first until the day folder fits under MAX_TOTAL_SIZE or no
        // candidate is left. The size still counts the excluded current-group folder.
        while (DLogUtil.getTotalSizeOfFiles(file) > MAX_TOTAL_SIZE) {
            if (fileTreeSet.size() > 0) {
                File earliest = fileTreeSet.pollFirst();
                DLogUtil.deleteFileOrDir(earliest, "over_size");
            } else {
                break;
            }
        }
        while (fileTreeSet.size() > 0) {
            File groupFile = fileTreeSet.pollFirst();
            if (groupFile != null && groupFile.isDirectory()) {
                File[] fileList = groupFile.listFiles();
                if (fileList != null && fileList.length != 0) {
                    List<File> files = new ArrayList<>();
                    // The name splits as time-objectID; a time part that is not numeric makes
                    // Long.parseLong throw out of this method.
                    String objectID = groupFile.getName().split("-")[1];
                    String productID = config.getmAppID();
                    String appID = config.getmAppKey();
                    String date = DLogUtil.getTimeString(Long.parseLong(groupFile.getName().split("-")[0]),
                            DLogUtil.sDateFormat);
                    int len = 0;
                    int logCount = 0;
                    for (File logFile : fileList) {
                        // Anything not ending in ".log" is deleted.
                        if (logFile == null || !logFile.getName().endsWith(".log")) {
                            DLogUtil.deleteFileOrDir(logFile, "illegal_file");
                            continue;
                        }
                        // Only files with a positive record count join the model, and their
                        // lengths and counts are summed.
                        if (CLogProtocol.getInstance().getLogCount(logFile.getAbsolutePath()) > 0) {
                            files.add(logFile);
                            len += CLogProtocol.getInstance().getLogLength(logFile.getAbsolutePath());
                            logCount += CLogProtocol.getInstance().getLogCount(logFile.getAbsolutePath());
                        }
                    }
                    String tagVersion = null;
                    String hotfixVersion = null;
                    String userID = null;
                    String roleID = null;
                    // Metadata comes from the group cache by objectID. Without an entry the four
                    // values stay null, and optString returns an empty string for a missing key.
                    JSONObject jsonObject = GroupDataCache.getInstance().readGroupData(objectID);
                    if (jsonObject != null) {
                        tagVersion = jsonObject.optString("tagVersion");
                        hotfixVersion = jsonObject.optString("hotfixVersion");
                        userID = jsonObject.optString("userID");
                        roleID = jsonObject.optString("roleID");
                    }
                    CosFileModel filePart = new CosFileModel(files, objectID,
                            productID, appID, productID, date, tagVersion, hotfixVersion,
                            userID, roleID, len, logCount);
                    // A model that fails isValid is dropped, but its folder stays on disk.
                    if (filePart.isValid()) {
                        modelList.add(filePart);
                    }
                } else {
                    // Group folders with no entries are deleted.
                    DLogUtil.deleteFileOrDir(groupFile, "empty_group");
                }
            }
        }

    }

    /**
     * Sends each model separately. Success deletes the model's group folder, while failure only
     * logs, so the folder is picked up again after a later successful init.
     */
    private void uploadHistory(int logFileUploadType) {
        List<CosFileModel> cosFiles = getHistoryFiles(logFileUploadType);
        if (cosFiles == null) {
            return;
        }
        for (final CosFileModel model : cosFiles) {
            DebugApiClient.getInstance().uploadFile(config, model,
                    new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Logger.i("history log " + model.getName() + " send success ");
                            try {
                                DLogUtil.deleteFileOrDir(model.getLogFile().getParentFile(), "uploaded");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMessage) {
                            try {
                                Logger.e("history log " +
                                        model.getLogFile().getParentFile().getName()
                                        + " send err: " + errCode + errMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * The callback is told first; then every queued listener gets the same code and message.
     * Clearing the map afterwards means each queued listener is notified once per run.
     */
    private void notifyInitResult(int errorCode, String msg) {
        if (callback != null) {
            callback.onInitResult(config, errorCode, msg);
        }
        synchronized (pendingConfigs) {
            for (Map.Entry<String, DLogConfig> configEntry : pendingConfigs.entrySet()) {
                if (configEntry != null && configEntry.getValue() != null &&
                        configEntry.getValue().getInitListener() != null) {
                    DebugLogManager.getInstance().notifyInit(
                            configEntry.getValue().getInitListener(),
                            errorCode,
                            msg);
                }
            }
            pendingConfigs.clear();
        }
    }
}
