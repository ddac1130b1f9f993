/*
 * Routes log lines, extra-file reports and user exceptions from the public API to LogController
 * workers. It uses either one shared worker (logWorker, used when appMode is set) or one worker
 * per app id kept in workersByAppId. Log lines that arrive before their worker reports SUCCESS are
 * held in a size-capped buffer. onConfigResult replays or discards them once the worker's
 * configuration result comes back. User metadata lives in GroupDataCache and is copied into each
 * report, and listener callbacks are delivered on the main thread through runOnMain.
 */
package com.wellevia.android.library.debugsdk.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellevia.android.library.debugsdk.model.LogEntry;
import com.wellevia.android.library.debugsdk.model.LogFileInfo;
import com.wellevia.android.library.debugsdk.model.ReportFilesInfo;
import com.wellevia.android.library.debugsdk.net.json.UserExceptionAction;
import com.wellevia.android.library.debugsdk.open.DLog;
import com.wellevia.android.library.debugsdk.open.DLogConfig;
import com.wellevia.android.library.debugsdk.open.IDLogInitListener;
import com.wellevia.android.library.debugsdk.open.IDLogReportFilesListener;
import com.wellevia.android.library.debugsdk.util.DLogUtil;
import com.wellevia.android.library.debugsdk.util.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DebugLogManager implements LogCallback {

    /**
     * Set once a shared worker is created; it switches buffered-log replay and recordThrowable to
     * single-worker behaviour.
     */
    private boolean appMode;
    /**
     * App id of the shared worker; recordUserException writes each action as a debug line under
     * it.
     */
    private String appId;
    /**
     * Shared worker; when non-null it takes every log call regardless of the app id passed in.
     */
    private LogController logWorker;
    private final ConcurrentHashMap<String, LogController> workersByAppId = new ConcurrentHashMap<>();
    /**
     * Result of DLogUtil.isValidManifestConfig, kept once non-zero; initialize picks its branch
     * from it, and reportExtraFiles refuses to run when it is 1.
     */
    private int initMode = 0; //1 sdk模式， 2 manifes签名错误，3 app模式，4 读取配置失败
    /**
     * Entries waiting for a worker; every access in this class synchronizes on this list.
     */
    private final List<LogEntry> pendingEntries = new ArrayList<>();
    /**
     * Sum of message lengths (characters, not bytes) of the buffered entries, held at or below
     * 5000 by cacheLog.
     */
    private volatile int pendingBytes = 0;
    private volatile Handler mainHandler;

    private static volatile DebugLogManager instance;

    /**
     * Lazily created singleton using double-checked locking; the volatile field makes the fully
     * built instance visible to other threads.
     */
    public static DebugLogManager getInstance() {
        if (instance == null) {
            synchronized (DebugLogManager.class) {
                if (instance == null) {
                    instance = new DebugLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * The handler is bound to the main looper, so tasks posted by runOnMain from any thread run on
     * the main thread.
     */
    private DebugLogManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Branches in priority order. An app id that DLogUtil.isMainID accepts, with no shared worker
     * yet, creates the shared worker. Once a shared worker exists, every later config goes to it.
     * Otherwise the manifest check chooses between an error callback, app mode built from the
     * manifest, or one worker per app id.
     */
    public void initialize(DLogConfig config) {
        // SDK 统一模式初始化
        if (DLogUtil.isMainID(config.getmAppID()) && logWorker == null) {
            appMode = true;
            appId = config.getmAppID();
            // Creates and starts the shared worker; this manager registers as its callback so
            // configuration results reach onConfigResult.
            logWorker = AbstractLogManager.createController(config, ControllerType.NORMAL, "dlog-thread-union");
            logWorker.setCallback(this);
            logWorker.init();
            return;
        }

        // After a shared worker exists, any config, whatever its app id, only reconfigures that
        // worker.
        if (logWorker != null) {
            // SDK 统一模式
            logWorker.initWithConfig(config);
            return;
        }

        // Only a zero result makes the check run again on the next call; any other value is kept
        // for the life of the process.
        if (initMode == 0) {
            // 如果未初始化过，先判定签名
            initMode = DLogUtil.isValidManifestConfig(DLogCore.SdkConfig.SdkAppContext.appContext);
        }

        // Results 4 and 2 report failure to the listener with code 1 and create no worker.
        if (initMode == 4) {
            getInstance().notifyInit(config.getInitListener(), 1, "Read AndroidManifest Debug_Config failed!");
        } else if (initMode == 2) {
            getInstance().notifyInit(config.getInitListener(), 1, "AndroidManifest Debug_Config  Invalid!");
        } else if (initMode == 3) {
            // App mode: the shared worker is built from the manifest config with auto-init set,
            // then the caller's config is applied on top through initWithConfig.
            DLogConfig.Builder autoConfigBuilder = DLogUtil.getAutoConfigBuilder(DLogCore.SdkConfig.SdkAppContext.appContext);
            if (autoConfigBuilder == null) {
                getInstance().notifyInit(config.getInitListener(), 1, "APP Mode ,But Read AndroidManifest Debug_Config failed!");
                return;
            }
            autoConfigBuilder.setAutoInit(true);

            DLogConfig autoConfig = autoConfigBuilder.build();
            appMode = true;
            appId = autoConfig.getmAppID();
            logWorker = AbstractLogManager.createController(autoConfig, ControllerType.NORMAL, "dlog-thread-union");
            logWorker.setCallback(this);
            logWorker.init();
            logWorker.initWithConfig(config);
        } else if (initMode == 1) {
            // Per-app mode: the first config for an app id creates and starts a dedicated worker
            // whose thread is named after that id; a repeated config for the same id only
            // reconfigures the existing worker.
            if (!workersByAppId.containsKey(config.getmAppID())) {
                LogController worker = AbstractLogManager.createController(config, ControllerType.NORMAL, "dlog-thread-" + config.getmAppID());
                worker.setCallback(this);
                worker.init();
                workersByAppId.put(config.getmAppID(), worker);
                return;
            }

            workersByAppId.get(config.getmAppID()).initWithConfig(config);
        } else {
            // Any other manifest result reports code 2 with an empty message.
            getInstance().notifyInit(config.getInitListener(), 2, "");
        }


    }


    /**
     * Checks run in order. A missing app id or text drops the line. No worker, or a worker not yet
     * at SUCCESS, buffers it through cacheLog. A switched-off worker, or a level the worker
     * rejects, drops it. Otherwise a WRITE request is built and handed to the worker.
     */
    public void log(String appId, String tag, String log, String className, String methodName, int lineNumber, int level) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(log)) {
            DLogCore.InternalLog.d("source or log is null.");
            return;
        }

        // The shared worker wins over the per-app map, so in app mode the appId argument only
        // labels the entry.
        LogController logWorker = this.logWorker != null ? this.logWorker : workersByAppId.get(appId);

        if (logWorker == null) {
            DLogCore.InternalLog.d("logHandler is null.");
            cacheLog(appId, tag, log, className, methodName, lineNumber, level);
            return;
        }

        if (logWorker.getStatus() == DLogCore.SdkConfig.InitState.SWITCH_OFF) {
            DLogCore.InternalLog.d("init switch off.");
            return;
        }

        // Any state other than SWITCH_OFF and SUCCESS buffers the line for replay in
        // onConfigResult.
        if (logWorker.getStatus() != DLogCore.SdkConfig.InitState.SUCCESS) {
            cacheLog(appId, tag, log, className, methodName, lineNumber, level);
            return;
        }

        if (!logWorker.isLoggable(level)) {
            DLogCore.InternalLog.d("log not enable.");
            return;
        }

        LogFileInfo logFileInfo = new LogFileInfo();
        logFileInfo.type = LogFileInfo.RequestType.WRITE;

        LogEntry entry = new LogEntry();
        entry.appId = appId;
        entry.tag = tag;
        entry.source = className;
        entry.stack = methodName;
        entry.line = lineNumber;
        entry.level = level;
        // Decided on the calling thread by comparing its looper with the main one.
        entry.mainThread = Looper.getMainLooper() == Looper.myLooper();
        entry.message = log;

        logFileInfo.entry = entry;
        // The boolean returned by the worker is not used here.
        logWorker.isUploadable(logFileInfo);
    }

    public boolean isAppMode() {
        return appMode;
    }

    public void setUserId(String userId) {
        GroupDataCache.getInstance().setUserId(userId);
    }

    public void setTagVersion(String tagVersion) {
        GroupDataCache.getInstance().setTagVersion(tagVersion);
    }

    public void setRoleId(String roleId) {
        GroupDataCache.getInstance().setRoleId(roleId);
    }

    /**
     * Walks the SDK root directory recursively and returns every file ending in .log; a missing
     * root gives an empty list.
     */
    public List<File> listLogFiles() {
        List<File> files = new ArrayList<>();
        String logRootDir = DLogUtil.getRootDir(DLogCore.SdkConfig.SdkAppContext.appContext);
        collectLogFiles(new File(logRootDir), files);
        return files;
    }

    /**
     * The guard order sets the listener code: 100 in per-app mode, 104 with no shared worker or a
     * worker not at SUCCESS, and 105 when the worker is switched off. Each refusal also returns
     * false. Otherwise the worker's answer is returned.
     */
    public synchronized boolean reportExtraFiles(List<String> paths, String remark, IDLogReportFilesListener listener) {
        if (initMode == 1) {
            DLogCore.InternalLog.d("reportExtraFiles: no call for SDK mode.");
            notifyFinish(listener, 100, "", "ReportFile is no call for SDK mode.");
            return false;
        }

        if (logWorker == null) {
            DLogCore.InternalLog.d("reportExtraFiles: not init");
            notifyFinish(listener, 104, "", "ReportFile needs to be called after init success.");
            return false;
        }

        if (logWorker.getStatus() == DLogCore.SdkConfig.InitState.SWITCH_OFF) {
            DLogCore.InternalLog.d("reportExtraFiles: init switch off.");
            notifyFinish(listener, 105, "", "ReportFile Debug switch was turned off.");
            return false;
        }

        if (logWorker.getStatus() != DLogCore.SdkConfig.InitState.SUCCESS) {
            DLogCore.InternalLog.d("reportExtraFiles :init not success.");
            notifyFinish(listener, 104, "", "ReportFile needs to be called after init success.");
            return false;
        }

        LogFileInfo logFileInfo = new LogFileInfo();
        logFileInfo.type = LogFileInfo.RequestType.REPORT_EXTRA_FILES;

        ReportFilesInfo reportFilesInfo = new ReportFilesInfo();
        reportFilesInfo.userId = GroupDataCache.getInstance().getUserId();
        reportFilesInfo.roleId = GroupDataCache.getInstance().getRoleId();
        reportFilesInfo.tagVersion = GroupDataCache.getInstance().getTagVersion();
        reportFilesInfo.hotfixVersion = GroupDataCache.getInstance().getHotfixVersion();

        // remark 最多150字
        reportFilesInfo.remark = DLogUtil.subStringAndAppendEnd(remark, 150);

        // The caller's path list is stored as given.
        reportFilesInfo.filePaths = paths;
        reportFilesInfo.listener = listener;

        logFileInfo.reportFiles = reportFilesInfo;

        return logWorker.isUploadable(logFileInfo);
    }

    public void recordUserExceptionWithLevel(DLog.UserExceptionCategory category, String name, String reason,
                                             List<String> callStack, Map<String, String> extraInfo, String offlineParams,
                                             DLog.UserExceptionPriority level) {
        // A null priority falls back to Low.
        recordUserException(category, name, reason, callStack, extraInfo, offlineParams, level == null ? DLog.UserExceptionPriority.Low.getValue() : level.getValue());
    }

    /**
     * Needs the shared worker, so per-app workers never receive user exceptions. A null category,
     * or an empty name or reason, drops the call. Name, reason and call stack are capped at 200,
     * 500 and 5000 through DLogUtil helpers.
     */
    public void recordUserException(DLog.UserExceptionCategory category, String name, String reason, List<String> callStack,
                                    Map<String, String> extraInfo, String offlineParams, int level) {
        if (category == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(reason)) {
            DLogCore.InternalLog.d("userException: invalid params ");
            return;
        }
        if (logWorker == null) {
            DLogCore.InternalLog.d("userException: app not init  ");
            return;
        }
        if (logWorker.isUserExceptionDisabled()) {
            DLogCore.InternalLog.d("userException: the func is closed ");
            return;
        }
        LogFileInfo logFileInfo = new LogFileInfo();
        logFileInfo.type = LogFileInfo.RequestType.USER_EXCEPTION;

        UserExceptionAction action = new UserExceptionAction();
        action.userId = GroupDataCache.getInstance().getUserId();
        action.roleId = GroupDataCache.getInstance().getRoleId();
        action.tagVersion = GroupDataCache.getInstance().getTagVersion();
        action.hotfixVersion = GroupDataCache.getInstance().getHotfixVersion();
        action.category = String.valueOf(category.getValue());
        action.name = DLogUtil.subStringAndAppendEnd(name, 200);
        action.reason = DLogUtil.subStringAndAppendEnd(reason, 500);
        action.callStack = DLogUtil.getErrorData(callStack, 5000);

        // The extraInfo map takes precedence; the offlineParams string is used, with the same
        // limits, only when the map is null.
        if (extraInfo != null) {
            action.extraInfo = DLogUtil.getErrorExtraInfo(extraInfo, 20, 200, 10);
        } else {
            action.extraInfo = DLogUtil.getErrorExtraInfo(offlineParams, 20, 200, 10);
        }

        // Uses the cached device IP when one is set, otherwise asks DeviceUtil on this thread.
        action.deviceIp = DLogCore.SdkConfig.SdkAppContext.cachedDeviceIp == null ? DeviceUtil.getDeviceIp() : DLogCore.SdkConfig.SdkAppContext.cachedDeviceIp;
        // The timestamp is in whole seconds; duration subtracts SdkAppContext.startTime from it.
        action.timestamp = System.currentTimeMillis() / 1000;
        action.duration = action.timestamp - DLogCore.SdkConfig.SdkAppContext.startTime;

        Thread thread = Thread.currentThread();
        // For example, a thread named worker with id 42 in state RUNNABLE gives
        // worker(id=42,State=RUNNABLE).
        action.threadInfo = thread.getName() + "(id=" + thread.getId() + ",State=" + thread.getState() + ")";

        action.uuid = DLogUtil.generateUUID();
        action.priority = level;
        logFileInfo.userException = action;

        // The action is also written as an ordinary debug line under the shared app id before the
        // worker gets it.
        DLog.d(appId, "DebugLog", action.toString());

        logWorker.isUploadable(logFileInfo);
    }

    /**
     * Only in app mode. Unwraps the throwable to its deepest cause and reports that cause's class
     * and message as a high-priority JAVA user exception. The outer exception's line stays at the
     * head of the call stack.
     */
    public void recordThrowable(Throwable throwable, Map<String, String> extraInfo, String offlineParams) {
        if (!appMode || logWorker == null) {
            DLogCore.InternalLog.d("userException: not app mode ");
            return;
        }
        if (throwable == null || throwable.getMessage() == null) {
            DLogCore.InternalLog.d("userException: invalid params ");
            return;
        }
        if (logWorker.isUserExceptionDisabled()) {
            DLogCore.InternalLog.d("userException: the func is closed ");
            return;
        }

        String exceptionName = throwable.getClass().getName();
        String exceptionReason = throwable.getMessage();

        Throwable cause = throwable;
        // Follows getCause until the end of the chain.
        while (cause != null && cause.getCause() != null) {
            cause = cause.getCause();
        }

        List<String> callStack = new ArrayList<>();
        // Example: RuntimeException("wrap") caused by IOException("disk") gives
        // java.lang.RuntimeException:wrap, Caused by:, java.io.IOException:disk, then the
        // IOException frames. The reported name and reason become java.io.IOException and disk. A
        // root cause with a null message leaves the reason null, so recordUserException drops the
        // report.
        if (cause == throwable) {
            callStack.add(exceptionName + ":" + exceptionReason);
            DLogUtil.getStackTrace(callStack, cause);
        } else {
            String rootExceptionName = cause.getClass().getName();
            String rootExceptionReason = cause.getMessage();
            callStack.add(exceptionName + ":" + exceptionReason);
            callStack.add("Caused by:");
            callStack.add(rootExceptionName + ":" + rootExceptionReason);
            DLogUtil.getStackTrace(callStack, cause);
            exceptionName = rootExceptionName;
            exceptionReason = rootExceptionReason;
        }

        recordUserException(DLog.UserExceptionCategory.JAVA, exceptionName, exceptionReason,
                callStack, extraInfo, offlineParams, DLog.UserExceptionPriority.High.getValue());
    }

    public void setHotfixVersion(String hotfixVersion) {
        GroupDataCache.getInstance().setHotfixVersion(hotfixVersion);
    }

    /**
     * Buffers a line while no worker can take it. A message over 5000 characters is never
     * buffered. Eviction works on a copy, so if enough room can't be freed, the buffer stays
     * exactly as it was and the new line is dropped.
     */
    private void cacheLog(String appId, String tag, String message, String source, String stack, int line, int level) {
        if (message.length() > 5000) {
            return;
        }

        synchronized (pendingEntries) {
            int newBytes = pendingBytes + message.length();
            List<LogEntry> tmp = new ArrayList<>();
            tmp.addAll(pendingEntries);
            // Example: 4800 characters buffered plus a 300-character message gives 5100; evicting
            // a lower-level entry of 250 brings it to 4850, which fits.
            while (newBytes > 5000) {
                int index = findEvictionIndex(tmp, level);
                // -1 means only higher-level entries remain, and those are never evicted for this
                // message.
                if (index == -1) {
                    break;
                }
                LogEntry entry = tmp.remove(index);
                // An entry without a message is removed without changing the running total.
                if (entry == null || entry.message == null) {
                    continue;
                }
                newBytes -= entry.message.length();
            }

            if (newBytes > 5000) {
                // 缓冲区剩余空间不够，放弃缓存
                return;
            }

            LogEntry entry = new LogEntry();
            entry.appId = appId;
            entry.tag = tag;
            entry.source = source;
            entry.stack = stack;
            entry.line = line;
            entry.level = level;
            entry.mainThread = Looper.getMainLooper() == Looper.myLooper();
            entry.message = message;
            tmp.add(entry);

            // The copy replaces the buffer only after the new entry is known to fit.
            pendingEntries.clear();
            pendingEntries.addAll(tmp);
            pendingBytes = newBytes;
        }
    }

    /**
     * Picks the first entry with the lowest level strictly below the incoming level; failing that,
     * the first entry at the same level; otherwise -1. Example: levels [3,1,2,1] with incoming
     * level 2 give index 1.
     */
    private int findEvictionIndex(List<LogEntry> entries, int level) {
        int lowestIndex = -1;
        int index = -1;
        int lowestLevel = level;
        // 优先删除低级别日志，其次删除同级别日志
        for (int i=0; i < entries.size(); i++) {
            LogEntry entry = entries.get(i);
            if (entry.level < lowestLevel) {
                lowestLevel = entry.level;
                lowestIndex = i;
            }

            if (entry.level == level && index == -1) {
                index = i;
            }
        }

        if (lowestIndex == -1 && index == -1) {
            return -1;
        }

        if (lowestIndex == -1) {
            return index;
        }

        return lowestIndex;
    }

    /**
     * Only codes 0 and 105 touch the buffer; any other code leaves it for a later result. Code 0
     * replays matching entries through log, and code 105 removes them without logging. In app mode
     * every entry matches; otherwise only entries with the config's app id match.
     */
    @Override
    public void onConfigResult(DLogConfig config, int code, String message) {
        if (code != 0 && code != 105) {
            return;
        }

        synchronized (pendingEntries) {
            int index = 0;
            // The index advances only when an entry is kept, because each removal shifts the next
            // entry into the current slot.
            while (index < pendingEntries.size()) {
                LogEntry entry = pendingEntries.get(index);
                if (entry == null || entry.message == null) {
                    pendingEntries.remove(index);
                    continue;
                }
                if (appMode) {
                    pendingEntries.remove(index);
                    pendingBytes -= entry.message.length();
                    // SDK 统一模式且配置成功
                    if (code == 0) {
                        log(entry.appId, entry.tag, entry.message, entry.source, entry.stack, entry.line, entry.level);
                    }
                    continue;
                }

                if (config.getmAppID().equals(entry.appId)) {
                    pendingEntries.remove(index);
                    pendingBytes -= entry.message.length();
                    // SDK 独立模式模式且配置成功
                    if (code == 0) {
                        log(entry.appId, entry.tag, entry.message, entry.source, entry.stack, entry.line, entry.level);
                    }
                    continue;
                }

                index++;
            }
        }
    }

    /**
     * Skips a null listener and turns a null message into an empty string before calling back on
     * the main thread.
     */
    public synchronized void notifyInit(final IDLogInitListener initListener, final int code, final String message) {
        if (initListener == null) {
            return;
        }

        runOnMain(new Runnable() {
            @Override
            public void run() {
                initListener.onInitComplete(code, message == null ? "" : message);
            }
        });
    }

    /**
     * Delivered like notifyInit; a null file name or message becomes an empty string.
     */
    public synchronized void notifyProgress(final IDLogReportFilesListener listener, final float progress, final String currentFile, final int code, final String message) {
        if (listener == null) {
            return;
        }

        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress, currentFile == null ? "" : currentFile, code, message == null ? "" : message);
            }
        });
    }

    public synchronized void notifyFinish(final IDLogReportFilesListener listener, final int code, final String path, final String message) {
        if (listener == null) {
            return;
        }

        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(code, path == null ? "" : path, message == null ? "" : message);
            }
        });
    }

    /**
     * On the main thread the task runs inline and finishes before this returns; from any other
     * thread it is posted and runs later.
     */
    public synchronized void runOnMain(Runnable task) {
        if (task == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }

        mainHandler.post(task);
    }

    /**
     * Depth-first walk; listFiles returning null for an unreadable directory is treated as empty.
     */
    private void collectLogFiles(File dir, List<File> output) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectLogFiles(file, output);
            } else if (file.isFile() && file.getName().endsWith(".log")) {
                output.add(file);
            }
        }
    }

    /**
     * Returns the live buffer, not a copy; the lock is held only while the reference is returned.
     */
    public List<LogEntry> getCachedEntries() {
        synchronized (pendingEntries) {
            return pendingEntries;
        }
    }
}
