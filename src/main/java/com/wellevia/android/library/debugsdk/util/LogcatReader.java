/*
 * Runs logcat once to dump the recent log of the current process and returns it as one string. On
 * Android N and later logcat filters by process id itself. On older releases a larger tail is read
 * and only lines containing the pid between spaces, as the threadtime format prints it, are kept.
 * If the process cannot be run or read, the exception message is appended in place of the missing
 * lines.
 */
package com.wellevia.android.library.debugsdk.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LogcatReader {
    /**
     * Older releases read 100 * 1.2 = 120 lines, because the pid filter runs afterwards and drops
     * other processes' lines from that tail.
     */
    private static final double SCALE_FACTOR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 1 : 1.2;

    private static final int LOG_LINES = 100;

    public static String readLogcat() {

        StringBuilder sbLog = new StringBuilder();
        int pid = android.os.Process.myPid();
        boolean isFilterByPid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        String strPid = Integer.toString(pid);
        // The surrounding spaces keep pid 12 from matching inside 123 or inside a timestamp.
        String strPidFlag = " " + strPid + " ";

        List<String> command = new ArrayList<>();
        command.add("/system/bin/logcat");
        // With -d logcat dumps and exits, so readLine eventually returns null instead of blocking
        // on new output.
        command.add("-d");
        command.add("-v");
        command.add("threadtime");
        command.add("-t");
        command.add(Integer.toString(isFilterByPid ? LOG_LINES : (int) (LOG_LINES * SCALE_FACTOR)));
        if (isFilterByPid) {
            command.add("--pid");
            command.add(strPid);
        }

        BufferedReader bufferedReader = null;
        try {
            Process process = new ProcessBuilder().command(command)
                    .start();

            // 未使用 --pid 时，按行内的进程号过滤
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (isFilterByPid || line.contains(strPidFlag)) {
                    sbLog.append(line).append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sbLog.append(e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // 忽略关闭异常
                }
            }
        }
        // The result always ends with a newline, even when nothing matched or only an error
        // message was appended.
        return sbLog.append("\n").toString();
    }

}
