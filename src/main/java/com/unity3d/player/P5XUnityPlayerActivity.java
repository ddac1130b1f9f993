/*
 * Chooses a graphics API for Unity's command line and keeps the Unity player view sized to the
 * display. The command-line hook adds a Vulkan flag only when a JSON device list marks Build.MODEL
 * true. onCreate registers the activity with CommonTool, allocates the Point fields and sizes the
 * player once. Each configuration change posts mRunnable, which resizes only in landscape and only
 * when the raw size has changed. Each resize notifies Unity through OnDisplaySizeChanged.
 */
package com.unity3d.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class P5XUnityPlayerActivity extends BaseUnityPlayerActivity
{
    /**
     * Created with the activity on the main thread, so posted runnables run there after the
     * current callback returns.
     */
    private Handler mHandler = new Handler();
    /**
     * curScreenSize is scratch space for queries, lastScreenSize is the raw size last given to
     * resizeWindow, and realDisplaySize is the clamped size applied.
     */
    private Point curScreenSize;
    private Point lastScreenSize;
    private Point realDisplaySize;
    private Runnable mRunnable;

    /**
     * Joins the two with one space and skips null or empty parts, e.g. "-a" and "-force-vulkan"
     * give "-a -force-vulkan".
     */
    private String appendCommandLineArgument(String baseCmdLine, String cliArg) {
        if (cliArg == null || cliArg.isEmpty()) {
            return baseCmdLine;
        }

        if (baseCmdLine == null || baseCmdLine.isEmpty()) {
            return cliArg;
        }

        return baseCmdLine + ' ' + cliArg;
    }

    private boolean preferES2() {
        return false;
    }

    private boolean preferES3() {
        return false;
    }

    private boolean preferVulkan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        try {
            // getExternalFilesDir can return null; the NullPointerException that follows reaches
            // the catch and yields false.
            String DownloadDirPath = this.getApplicationContext().getExternalFilesDir(null).getPath() + "/OuterPackage/";
            String VulkanDevicesFileName = "VulkanDevices";
            InputStream vulkanDevicesMapStream = null;

            // A downloaded device list takes precedence over the bundled asset
            File vulkanDevicesMapFile = new File(DownloadDirPath + VulkanDevicesFileName);
            if (vulkanDevicesMapFile.exists()){
                vulkanDevicesMapStream = new FileInputStream(vulkanDevicesMapFile);
            } else {
                vulkanDevicesMapStream = getAssets().open(VulkanDevicesFileName);
            }

            InputStreamReader vulkanDevicesMapReader = new InputStreamReader(vulkanDevicesMapStream);
            BufferedReader bufferedReader = new BufferedReader(vulkanDevicesMapReader);

            String line;
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(System.lineSeparator());
            }

            bufferedReader.close();

            vulkanDevicesMapReader.close();
            vulkanDevicesMapStream.close();

            String vulkanDevicesMapStr = stringBuilder.toString();


            // The list is a JSON object keyed by model name with boolean values. A model that is
            // not among the keys means false.
            JSONObject jsonVulkanDevicesMap = new JSONObject(vulkanDevicesMapStr);
            Boolean isDeviceSupportVulkan = false;

            if (jsonVulkanDevicesMap.has(Build.MODEL)){
                // A non-boolean value makes this cast throw ClassCastException, which the catch
                // turns into false.
                isDeviceSupportVulkan = (Boolean) jsonVulkanDevicesMap.get(Build.MODEL);
            }

            return isDeviceSupportVulkan;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void resizeWindow(Point screenSize) {

        // Stores the size before clamping, so mRunnable compares raw sizes and skips unchanged
        // ones.
        lastScreenSize.x = screenSize.x;
        lastScreenSize.y = screenSize.y;

        int width = screenSize.x;
        int height = screenSize.y;

        int finalWidth = width;
        int finalHeight = height;

        double scaleRatio = (double)width / (double)height;

        // Clamp the aspect ratio between 1.333 and 2.444
        if (scaleRatio < 1.333) {
            // Narrower than 4:3 keeps the width and cuts the height: 1200x1000 has ratio 1.2 and
            // becomes 1200x900, since 1200 / 1.333 = 900.2.
            finalHeight = (int)Math.floor(width / 1.333);
        } else if (scaleRatio > 2.444) {
            // Wider than 2.444 keeps the height and cuts the width: 2960x1080 has ratio 2.74 and
            // becomes 2639x1080, since 1080 * 2.444 = 2639.5.
            finalWidth = (int)Math.floor(height * 2.444);
        }

        FrameLayout.LayoutParams params;
        params = (FrameLayout.LayoutParams)mUnityPlayer.getLayoutParams();
        params.height = finalHeight;
        params.width = finalWidth;
        // The centred, smaller view leaves black bars from the content background.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        mUnityPlayer.setLayoutParams(params);

        realDisplaySize.x = finalWidth;
        realDisplaySize.y = finalHeight;

        Log.d("P5X", "ResizeWindow: " + realDisplaySize.toString());

        // The message is empty; the new size is not part of it.
        UnityPlayer.UnitySendMessage("MainGameObject", "OnDisplaySizeChanged", "");
    }

    @Override protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // Vulkan is checked first. Because preferES2 and preferES3 return false, the result is
        // either the Vulkan flag or the unchanged line.
        if (preferVulkan()) {
            return appendCommandLineArgument(cmdLine, "-force-vulkan");
        }
        if (preferES2()) {
            return appendCommandLineArgument(cmdLine, "-force-gles20");
        }
        if (preferES3()) {
            return appendCommandLineArgument(cmdLine, "-force-gles30");
        }
        return cmdLine;
    }

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CommonTool.setContext(this);

        // Black letterbox bars around the resized player view
        View window = getWindow().getDecorView().findViewById(android.R.id.content);
        if (window != null) {
            window.setBackgroundColor(Color.BLACK);
        }

        // These must exist before resizeWindow below, which writes into lastScreenSize and
        // realDisplaySize.
        curScreenSize = new Point();
        lastScreenSize = new Point();
        realDisplaySize = new Point();

        mRunnable = new Runnable() {
            @Override
            public void run() {
                int orientation = getResources().getConfiguration().orientation;

                getWindowManager().getDefaultDisplay().getRealSize(curScreenSize);
                Log.d("P5X", "curScreenSize:" + curScreenSize.toString()
                        + " lastScreenSize:" +lastScreenSize.toString()
                        + " " + orientation);

                // Portrait is ignored, so lastScreenSize keeps the last landscape size.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (curScreenSize.x != lastScreenSize.x || curScreenSize.y != lastScreenSize.y) {
                        resizeWindow(curScreenSize);
                    }
                }
            }
        };


        getWindowManager().getDefaultDisplay().getRealSize(curScreenSize);
        resizeWindow(curScreenSize);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);

        // Posting defers the size check until after this callback returns.
        mHandler.post(mRunnable);

    }

    /**
     * Reads the view's laid-out size, not realDisplaySize, so it can lag behind resizeWindow until
     * the next layout pass.
     */
    public int []  GetRealDisplaySize() {
        int [] size = new int[2];
        size[0] = mUnityPlayer.getWidth();
        size[1] = mUnityPlayer.getHeight();
        return size;
    }

    /**
     * Uses the activity as its context, so unlike the CommonTool method it needs no setContext.
     */
    public void JumpAppSetting() {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
