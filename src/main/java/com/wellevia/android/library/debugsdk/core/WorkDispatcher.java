/*
 * Turns each request into work by looking up the LogWork registered for its request type. prepare
 * builds that table from the inherited config fields, and isUploadable dispatches to it, falling
 * back to shouldSkip for types with no entry.
 */
package com.wellevia.android.library.debugsdk.core;

import com.wellevia.android.library.debugsdk.core.work.LogWork;
import com.wellevia.android.library.debugsdk.core.work.ReportFilesWork;
import com.wellevia.android.library.debugsdk.core.work.UserExceptionWork;
import com.wellevia.android.library.debugsdk.core.work.WriteWork;
import com.wellevia.android.library.debugsdk.model.LogFileInfo;
import com.wellevia.android.library.debugsdk.open.DLogConfig;

import java.util.HashMap;
import java.util.Map;

public class WorkDispatcher extends AbstractLogManager {

    private final Map<LogFileInfo.RequestType, LogWork> workByType = new HashMap<>();

    public WorkDispatcher(DLogConfig config) {
        super(config);
    }

    /**
     * An invalid request is rejected before any lookup; a registered work's execute result is
     * returned as is.
     */
    @Override
    public boolean isUploadable(LogFileInfo logFileInfo) {
        if (!logFileInfo.isValid()) {
            return false;
        }
        // 按请求类型分发给对应任务
        if (workByType != null && workByType.containsKey(logFileInfo.type)) {
            LogWork work = workByType.get(logFileInfo.type);
            return work.execute(logFileInfo);
        }

        // Types with no registered work are uploadable unless shouldSkip says to skip them.
        return !shouldSkip(logFileInfo);
    }

    /**
     * WRITE work needs logWriteLevel above zero. Extra-file reports and user exceptions are
     * registered only when isSubApp is false, user exceptions also only while they are enabled.
     * Returns false if any registered work is not ready.
     */
    @Override
    protected boolean prepare() {
        // 处理日志写入任务
        if (logWriteLevel > 0) {
            workByType.put(LogFileInfo.RequestType.WRITE, new WriteWork(config, consoleDebugLevel));
        }

        if (!isSubApp) {// 主应用支持上报额外文件、用户异常
            workByType.put(LogFileInfo.RequestType.REPORT_EXTRA_FILES, new ReportFilesWork(config));

            if (!isUserExceptionDisabled()) {
                workByType.put(LogFileInfo.RequestType.USER_EXCEPTION, new UserExceptionWork(config, userExceptionUploadInterval));
            }
        }

        // 判断经过子任务初始化后是否失败，任何一个失败则初始化失败
        for (Map.Entry<LogFileInfo.RequestType, LogWork> next : workByType.entrySet()) {
            if (next == null || next.getValue() == null) {
                continue;
            }
            if (next.getValue().isReady()) {
                continue;
            }
            // 直接返回失败
            return false;
        }

        return true;
    }
}
