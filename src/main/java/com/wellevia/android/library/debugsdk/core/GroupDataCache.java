/*
 * Keeps user id, role id, tag version and hotfix version in memory and persists them, keyed by
 * groupKey, into Cache/group_data.json under cacheRoot. Scheduled file work runs on this class's
 * own HandlerThread. Each setter schedules one flush 60 seconds later, and scheduleGroupRemoval
 * posts key removals. setup must run first to set groupKey and cacheRoot; until then flushes do
 * nothing and removals are ignored. setup also prunes the JSON file to groups that still have log
 * directories.
 */
package com.wellevia.android.library.debugsdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.wellevia.android.library.debugsdk.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDataCache extends HandlerThread {

    private final int msgFlush = 1;
    private final int msgRemove = 2;
    private final int flushDelayMillis = 60 * 1000;
    private volatile String groupKey;
    private volatile String userId;
    private volatile String roleId;
    private volatile String tagVersion;
    private volatile String hotfixVersion;
    private volatile String cacheRoot;

    private static volatile GroupDataCache inst;

    private Handler handler;

    private GroupDataCache() {
        super("DLogDataCache-Thread");
        // The thread is started before getLooper, which waits until the looper exists, so the
        // handler below is bound to this thread.
        this.start();
        handler = new Handler(this.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case msgFlush:
                        flushGroupData();
                        break;
                    case msgRemove:
                        Object obj = msg.obj;
                        if (obj != null && obj instanceof String) {
                            removeGroup((String) obj);
                        }
                        break;
                }
            }
        };
    }

    public static GroupDataCache getInstance() {
        if (inst == null) {
            synchronized (GroupDataCache.class) {
                if (inst == null) {
                    inst = new GroupDataCache();
                }
            }
        }

        return inst;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getTagVersion() {
        return tagVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setHotfixVersion(String hotfixVersion) {
        this.hotfixVersion = hotfixVersion;
        // A pending flush already covers this change, so setter calls coalesce: setUserId at 0 s
        // and setRoleId at 10 s produce one flush at 60 s that writes both.
        if (!handler.hasMessages(msgFlush)) {
            handler.sendEmptyMessageDelayed(msgFlush, flushDelayMillis);
        }
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
        if (!handler.hasMessages(msgFlush)) {
            handler.sendEmptyMessageDelayed(msgFlush, flushDelayMillis);
        }
    }

    public void setTagVersion(String tagVersion) {
        this.tagVersion = tagVersion;
        if (!handler.hasMessages(msgFlush)) {
            handler.sendEmptyMessageDelayed(msgFlush, flushDelayMillis);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
        if (!handler.hasMessages(msgFlush)) {
            handler.sendEmptyMessageDelayed(msgFlush, flushDelayMillis);
        }
    }

    /**
     * Scans two levels below cacheRoot/rootDir/Log/: each bundle directory, then each of its
     * subdirectories whose name contains a hyphen. From each it takes the part between the first
     * and second hyphen (x-main-1 gives main). Returns null when the Log directory is missing or
     * empty; otherwise the list always contains groupKey.
     */
    private List<String> listGroupDirs(String rootDir) {
        String logRootDir = cacheRoot + File.separator + rootDir + File.separator + "Log" + File.separator;

        File root = new File(logRootDir);
        if (!root.exists() || !root.isDirectory()) return null;

        File[] files = root.listFiles();
        if (files == null || files.length == 0) return null;

        List<String> result = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {
            File bundle = files[i];
            if (bundle == null || !bundle.exists() || !bundle.isDirectory()) continue;
            File[] subDir = bundle.listFiles();
            if (subDir == null || subDir.length == 0) continue;
            for (int j = 0; j < subDir.length; j++) {
                File dir = subDir[j];
                if (dir == null || !dir.exists() || !dir.isDirectory()) continue;
                String dirName = dir.getName();
                if (TextUtils.isEmpty(dirName)) continue;
                if (!dirName.contains("-")) continue;
                result.add(dirName.split("-")[1]);
            }
        }

        if (!result.contains(groupKey)) { // 下面要覆写内容，故一定要有groupKey，不然会丢失本次头信息
            result.add(groupKey);
        }

        return result;
    }

    /**
     * Runs on the handler thread; the file is rewritten only when the key is present.
     */
    private void removeGroup(String tag) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(cacheRoot)) return;
        String filePath = cacheRoot + File.separator + "Cache" + File.separator + "group_data.json";

        // 先读文件
        String content = FileUtil.readFile(filePath);
        if (TextUtils.isEmpty(content)) return;

        try {
            // 重新写入读取到的文件，写的内容不需要tag的key
            JSONObject result = new JSONObject(content);
            if (result.has(tag)) {
                result.remove(tag);
                FileUtil.writeFile(filePath, result.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread. Returns null before setup, when the file is empty or
     * unparsable, or when the tag has no stored object.
     */
    public JSONObject readGroupData(String tag) {
        if (TextUtils.isEmpty(groupKey) || TextUtils.isEmpty(cacheRoot) || TextUtils.isEmpty(tag)) return null;
        String filePath = cacheRoot + File.separator + "Cache" + File.separator + "group_data.json";

        // 先读文件
        String content = FileUtil.readFile(filePath);
        if (TextUtils.isEmpty(content)) return null;

        try {
            JSONObject result = new JSONObject(content);
            if (result.has(tag)) {
                return result.optJSONObject(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Pruning runs synchronously on the caller's thread. If any value was set before setup, a
     * flush is scheduled so those values reach the file now that the key and directory are known.
     */
    public void setup(String rootDir, String tagName, String cacheDir) {
        groupKey = tagName;
        cacheRoot = cacheDir;

        // 读取log_bundleID下log所有文件夹，组建成groupTag列表
        syncGroupData(rootDir);

        if (userId == null && roleId == null && tagVersion == null && hotfixVersion == null) return;

        if (!handler.hasMessages(msgFlush)) {
            handler.sendEmptyMessageDelayed(msgFlush, flushDelayMillis);
        }
    }

    /**
     * Rewrites only this groupKey's entry and keeps other groups; unparsable content is replaced
     * by a fresh object. In org.json, put with a null value removes the key, so unset fields are
     * left out of the stored object.
     */
    private void flushGroupData() {
        if (TextUtils.isEmpty(groupKey) || TextUtils.isEmpty(cacheRoot)) return;
        String filePath = cacheRoot + File.separator + "Cache" + File.separator + "group_data.json";

        // 先读文件
        String content = FileUtil.readFile(filePath);
        JSONObject result = null;
        try {
            result = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new JSONObject();
        }

        // 对result的groupKey操作
        JSONObject tagData = new JSONObject();
        try {
            tagData.put("tagVersion", tagVersion);
            tagData.put("hotfixVersion", hotfixVersion);
            tagData.put("userID", userId);
            tagData.put("roleID", roleId);

            // 写入tag
            result.put(groupKey, tagData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 重新写入读取到的文件
        FileUtil.writeFile(filePath, result.toString());
    }

    /**
     * Keeps only the groups that listGroupDirs finds. Example: a file {"a":{...},"b":{...}} with
     * groups [a, main] is rewritten as {"a":{...}}, because putOpt skips groups with no stored
     * object. No groups deletes the file, while empty content or an empty object leaves it
     * untouched.
     */
    private void syncGroupData(String rootDir) {
        String filePath = cacheRoot + File.separator + "Cache" + File.separator + "group_data.json";

        // 读取log_bundleID下log所有文件夹，组建成groupTag列表
        List<String> groups = listGroupDirs(rootDir);

        // log_bundleID下无文件夹， 删除file
        if (groups == null || groups.isEmpty()) {
            FileUtil.deleteFile(filePath);
            return;
        }

        // 先读group_data.json文件
        String content = FileUtil.readFile(filePath);
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            JSONObject result = new JSONObject();
            // 读取json数据
            JSONObject json = new JSONObject(content);
            if (json.length() == 0) return;

            // 遍历groups，对json涉及group的数据进行转储
            for (int i = 0; i < groups.size(); i++) {
                String group = groups.get(i);
                result.putOpt(groups.get(i), json.opt(group));
            }

            // 重新写入group_data.json
            FileUtil.writeFile(filePath, result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getHotfixVersion() {
        return hotfixVersion;
    }

    /**
     * Ignored until setup has set groupKey; the removal is posted without delay.
     */
    public void scheduleGroupRemoval(String group) {
        if (TextUtils.isEmpty(groupKey) || TextUtils.isEmpty(group)) return;
        Message message = handler.obtainMessage();
        message.what = msgRemove;
        message.obj = group;
        handler.sendMessage(message);
    }
}
