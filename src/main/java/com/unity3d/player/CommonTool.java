/*
 * Static helpers that read device facts: build properties, total memory, CPU frequency limits, the
 * CPU model and core count from kernel files, whether a package is installed, and whether emulator
 * marker files exist. Other helpers launch store and settings screens. Every helper that touches
 * the shared context (memory, installed apps, launching) throws NullPointerException until
 * setContext has run; the game activity calls it in onCreate. Readers of kernel files swallow I/O
 * and parse errors and fall back to 0 or an empty string.
 */
package com.unity3d.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

// 获取设备硬件相关的信息。
public class CommonTool {

  /**
   * Shared by every helper that needs system services; set only by setContext and never cleared
   * here.
   */
  private static Context _context;


  public static void setContext(Context context) {
    _context = context;
  }


  private static ActivityManager getActivityManager() {
    return (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);
  }


  // 获取型号
  public static String getModel() {
    return Build.MODEL;
  }

  // 获取品牌
  public static String etBrand() {
    return Build.BRAND;
  }

  // 获取设备名
  public static String getDevice() {
    return Build.DEVICE;
  }

  // 获取硬件名
  public static String getHardware() {
    return Build.HARDWARE;
  }

  // 获取制造商
  public static String getManufacturer() {
    return Build.MANUFACTURER;
  }

  // 获取总内存大小
  public static int getTotalRAM() {
    ActivityManager manager = getActivityManager();
    ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
    manager.getMemoryInfo(outInfo);
    // totalMem is in bytes, so dividing by 1024*1024 gives whole MiB, rounded down: 8589934592
    // bytes gives 8192.
    long memsize = outInfo.totalMem / (0x400L * 0x400L);
    return (int)memsize;
  }


  // 获取CPU最大频率（单位MHZ）
  // "/system/bin/cat" 命令行
  // "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" 存储最大频率的文件的路径
  public static int getMaxCpuFreq() {
    String result = "";
    int iFreq = 0;
    try {
      // 获取CPU最大频率文件的文件内容
      String[] args =
          {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
      // The file is read through a cat child process; the kernel reports the value in kHz.
      ProcessBuilder cmd = new ProcessBuilder(args);
      Process process = cmd.start();
      // 从返回的输入流中读取信息
      InputStream is = process.getInputStream();
      byte[] buf = new byte[24];
      while (is.read(buf) != -1) {
        String rQuery = new String(buf);
        result += rQuery;
      }
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
      // This makes the parse below fail, so a missing cat or file ends with a return value of 0.
      result = "N/A";
    }
    // 将读取的内容进行转化
    try {
      // trim drops the newline and the zero chars left in the unused part of the 24-byte buffer,
      // because trim removes every char up to U+0020.
      iFreq = Integer.parseInt(result.trim());
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    // Integer division turns kHz into MHz and drops the remainder, e.g. 1804800 / 1000 = 1804.
    return iFreq / 1000;
  }


  // 获取CPU最小频率（单位MHZ）
  // "/system/bin/cat" 命令行
  // "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" 存储最小频率的文件的路径
  public static int getMinCpuFreq() {
    String result = "";
    int iFreq = 0;
    try {
      // 获取CPU最小频率文件的文件内容
      String[] args =
          {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
      ProcessBuilder cmd = new ProcessBuilder(args);
      Process process = cmd.start();
      // 从返回的输入流中读取信息
      InputStream is = process.getInputStream();
      byte[] buf = new byte[24];
      while (is.read(buf) != -1) {
        String rQuery = new String(buf);
        result += rQuery;
      }
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
      result = "N/A";
    }
    // 将读取的内容进行转化
    try {
      iFreq = Integer.parseInt(result.trim());
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    // Same conversion as the maximum: 300000 kHz gives 300, and an unreadable or non-numeric file
    // gives 0.
    return iFreq / 1000;
  }


  // 获取cpu型号
  public static String getCpuName() {
    String line = "";
    String name = "";
    try {
      FileReader localFileReader = new FileReader("/proc/cpuinfo");
      BufferedReader localBufferedReader = new BufferedReader(localFileReader);
      line = localBufferedReader.readLine();
      // Takes the text after the first colon and its following whitespace on the first line that
      // names the model ("model name", "Processor" or "Hardware"; "processor" lines give the
      // core's index), e.g. "Processor\t: AArch64 rev 4" gives "AArch64 rev 4". Returns "" if
      // the file cannot be opened or names no model.
      while (line != null && !line.matches("(model name|Processor|Hardware)\\s*:\\s+\\S.*")) {
        line = localBufferedReader.readLine();
      }
      localBufferedReader.close();
      if (line == null) {
        return name;
      }
      // The limit of 2 keeps later colons inside the model text. The regex above guarantees text
      // after the colon, so str[1] exists.
      String[] str = line.split(":\\s+", 2);
      int i = 0;
      for (; i < str.length; i++) {
      }
      name = str[1];
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return name;
  }


  // 获取cpu核心总数
  public static int getCpuCount() {
    int count = 0;
    String info;
    try {
      FileReader localFileReader = new FileReader("/proc/cpuinfo");
      BufferedReader br = new BufferedReader(localFileReader);
      // Counts lines containing lowercase "processor", which /proc/cpuinfo prints once per core. A
      // capitalised "Processor" line does not match, and an unreadable file gives 0.
      while ((info = br.readLine()) != null) {
        if (info.contains("processor")) {
          count = count + 1;
        }
      }
      br.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return count;
  }


  // 判断app是否安装
  public static boolean isInstalledApp(String packageName) {
    final PackageManager packageManager = _context.getPackageManager();// 获取packagemanager

    // Flags 0 asks for basic package info only. The loop compares names exactly and
    // case-sensitively and returns at the first match.
    List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

    if (packageInfos != null) {
      for (int i = 0; i < packageInfos.size(); i++) {
        PackageInfo item = packageInfos.get(i);
        String pn =item.packageName;

        if (pn.equals(packageName))
            return true;

      }
    }
    return false;
  }


  /**
   * appPkg is parsed as the whole URI to view, not used as a bare package name. marketPkg limits
   * which installed app may handle it, and null arguments throw on isEmpty.
   */
  public static void launchAppDetail(String appPkg, String marketPkg) {
    if (appPkg.isEmpty() || marketPkg.isEmpty())  {
      Log.d("CommonTool", "launchAppDetail: packageName is empty");
      return;
    }
    Uri uri = Uri.parse(appPkg);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.setPackage(marketPkg);
    // Required because _context need not be an Activity. If no app matches marketPkg,
    // startActivity throws ActivityNotFoundException.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    _context.startActivity(intent);
  }

  /**
   * Opens this app's system details page. Although it is an instance method, it reads the static
   * context, so setContext must have run.
   */
  public void JumpAppSetting() {
    Intent intent = new Intent();

    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", _context.getPackageName(), null);
    intent.setData(uri);
    _context.startActivity(intent);
  }


  // 判断雷电模拟器
  public static boolean IsLDSimulator(){
    String path = "/system/lib/libldutils.so";
    File file = new File(path);



    // Only the existence of this library file decides the result; the file is never read.
    if (file.exists()){
      Log.i("ld", "是");
      return true;
    }
    Log.i("ld", "否");
    return false;
  }

  // 判断腾讯模拟器
  public static boolean IsTencentSimulator(){
    String[] paths = {"/dev/virtpipe-common-syzs",
        "/dev/virtpipe-common-syzsaow",
        "/dev/virtpipe-common-yyb",};

    boolean isexist = false;
    String path = "";
    // The bound 3 matches the array length. The first existing path stops the loop, so any one
    // device node gives true.
    for (int i = 0; i < 3; ++i) {
      path = paths[i];
      File file = new File(path);
      if (file.exists()){
        isexist = true;
        break;
      }
    }

    return isexist;
  }

}
