/*
 * Exposes device and app resource readings to React Native JavaScript as promise-returning
 * methods. Memory comes from ActivityManager and Debug, storage from StatFs on the data directory,
 * and app CPU either from this process's /proc stat file or from one run of the top command. The
 * stat-based CPU reading is a delta: static fields keep the previous sample across calls and
 * instances, so each result covers the time since the last call. Sizes are reported in whole
 * megabytes.
 */
package com.veltaFen.react;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Locale;

@ReactModule(name = SystemInfoModule.MODULE_NAME)
public class SystemInfoModule extends ReactContextBaseJavaModule {
  /**
   * Static, so every instance shares one sampling window; the first window starts when the class
   * loads.
   */
  private static long lastRecordCPUTime = SystemClock.uptimeMillis(); // 上次记录的CPU时间戳
  /**
   * Sum of utime and stime ticks at the previous sample; it starts at 0, so the first reading
   * covers all CPU time since the process started.
   */
  private static long lastUsedCPUTime; // 上次记录的CPU占用总情况
  private RandomAccessFile mProcStatFile;

  private final ReactApplicationContext mReactContext;
  public static final String MODULE_NAME = "SystemInfoModule";
  private static final File pidStatFile = new File("/proc/" + android.os.Process.myPid() + "/stat");


  private static final String[] cmd = {"sh", "-c", "getconf CLK_TCK"};
  /**
   * Clock ticks per second, used to turn elapsed wall time into the number of ticks one core could
   * have run.
   */
  private static int CLK_TCK = 100;


  public SystemInfoModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
  }

  @ReactMethod
  public void getSystemInfo(Promise promise) {
    Log.i(MODULE_NAME, "getSystemInfo");
    WritableMap result = Arguments.createMap();
    result.putMap("memoryInfo", getMemoryInfo());
    result.putMap("cpuInfo", getCpuInfo());
    promise.resolve(result);
  }

  @ReactMethod
  public void getCpu(Promise promise) {
    Log.i(MODULE_NAME, "getAppCpuUsagesBySh");
    WritableMap result = getCpuInfo();
    promise.resolve(result);
  }

  @ReactMethod
  public void getMemory(Promise promise) {
    Log.i(MODULE_NAME, "getMemory");
    WritableMap result = getMemoryInfo();
    promise.resolve(result);
  }

  public String getName() {
    return MODULE_NAME;
  }

  private double toMB(long bytes) {
    // Both divisions are on long, so the fraction is dropped before widening to double: 1,572,864
    // bytes gives 1.0, and 2,000,000 bytes also gives 1.0.
    return bytes / 1024 / 1024;
  }

  //获取系统内存、app 内存
  private WritableMap getMemoryInfo() {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(memoryInfo);
    Debug.MemoryInfo appMemoryInfo = new Debug.MemoryInfo();
    Debug.getMemoryInfo(appMemoryInfo);
    // Total PSS is in kilobytes; scaling it to bytes lets toMB treat it like the ActivityManager
    // byte counts.
    long appMemory = appMemoryInfo.getTotalPss() * 1024L;
    WritableMap memoryInfoWr = Arguments.createMap();

    //内存总大小、app使用的内存、系统free内存、系统使用的内存
    memoryInfoWr.putDouble("systemTotal", toMB(memoryInfo.totalMem));
    memoryInfoWr.putDouble("appUsed", toMB(appMemory));
    memoryInfoWr.putDouble("systemFree", toMB(memoryInfo.availMem));
    memoryInfoWr.putDouble("systemUsed", toMB(memoryInfo.totalMem - memoryInfo.availMem));

    return memoryInfoWr;
  }

  //获取app CPU占比
  private WritableMap getCpuInfo() {
    WritableMap cpuInfoWr = Arguments.createMap();
    double cpu = 0;
    try {
      FileInputStream in = new FileInputStream(pidStatFile);
      BufferedReader readBuf = new BufferedReader(new InputStreamReader(in));
      //读取当前进程的stat信息
      String procStatString = readBuf.readLine();
      readBuf.close();
      // Indexes 13 and 14 of the space-split line are utime and stime, counted in clock ticks.
      String[] procStats = procStatString.split(" ");
      //获取当前app进程的utime和stime
      long appCpuTime = Long.parseLong(procStats[13]) + Long.parseLong(procStats[14]);
      //获取上次调用和本次调用的时间差和CPU时间片差
      long appUsedCPUTime = appCpuTime - lastUsedCPUTime;
      long curRecordCPUTime = SystemClock.uptimeMillis();
      // Ticks one core could run since the last sample: 500 ms elapsed at 100 ticks per second
      // gives 50.
      double idle = (curRecordCPUTime - lastRecordCPUTime) / 1000F * CLK_TCK;
      //记录当前值用于下次调用
      lastRecordCPUTime = curRecordCPUTime;
      lastUsedCPUTime = appCpuTime;

      // Example: 20 ticks used out of 50 is 40 percent of one core, and divided over 4 cores the
      // reported value is 10.0.
      cpu = appUsedCPUTime / idle * 100.0 / Runtime.getRuntime().availableProcessors();
      // Rounds to two decimals; Locale.ROOT keeps a dot separator so parseDouble can read the text
      // back.
      cpu = Double.parseDouble(String.format(Locale.ROOT, "%.2f", cpu));


      Log.i(MODULE_NAME, "getCpuUsagesBySh: " + cpu);
    } catch (Exception e) {
      // A failure reading or parsing the stat line reports 0 and leaves the previous sample in
      // place.
      e.printStackTrace();
    }
    cpuInfoWr.putDouble("appCpuUsed", cpu);


    return cpuInfoWr;
  }

  /**
   * App CPU Usages By Top Command
   */
  @ReactMethod
  public void getAppCpuUsagesByTop(Promise promise) {
    try {
      // Asks top for one batch-mode pass that prints only each process's command line and %CPU.
      String[] cmd = new String[]{"top", "-n", "1", "-q", "-oCMDLINE,%CPU", "-s2", "-b"};
      Process process = Runtime.getRuntime().exec(cmd);
      InputStream inputStream = process.getInputStream();
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      String line;
      double cpu = 0;
      while ((line = bufferedReader.readLine()) != null) {
        // The first line containing the package name wins. Removing the name and every space
        // leaves just the %CPU number, so a line with the name and 12.5 parses to 12.5. If no line
        // matches, 0 is resolved.
        if (line.contains(mReactContext.getPackageName())) {
          line = line.replace(mReactContext.getPackageName(), "").replaceAll(" ", "");
          cpu = Double.parseDouble(line);
          break;
        }
      }
      bufferedReader.close();
      Log.i(MODULE_NAME, "getCpuUsagesByTop: " + cpu);
      promise.resolve(cpu);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(e);
    }
  }

  //获取内部存储空间
  @ReactMethod
  public void getStorage(Promise promise) {
    StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
    long bytesTotal = sf.getTotalBytes();//获取Android 内部存储空间大小
    long free = sf.getFreeBytes(); //获取Android 内部空间的 剩余空间
    WritableMap storageInfoWr = Arguments.createMap();
    storageInfoWr.putDouble("total", toMB(bytesTotal));
    storageInfoWr.putDouble("free", toMB(free));
    // Used is total minus free bytes, and each of the three values is truncated to whole
    // megabytes.
    storageInfoWr.putDouble("used", toMB(bytesTotal - free));
    promise.resolve(storageInfoWr);
  }
}
