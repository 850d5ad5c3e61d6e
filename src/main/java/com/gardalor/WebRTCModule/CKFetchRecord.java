/*
 * Holds one fetch request's id, name, paths and JavaScript promise, and can report download
 * progress to JavaScript. setTotalSize reads a size from a header array and, on its first call,
 * starts a main-looper Runnable that emits a "TimeLapseVideoDownLoadData" event with progress and
 * total every interval. setProgressSize adds each chunk's size to the running progress. finish
 * stops the timer, sends a last event with progress equal to total, then zeroes both counters.
 * Only the constructor taking a ReactContext creates the handler and runnable, so progress
 * reporting needs that constructor.
 */
package com.gardalor.WebRTCModule;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.nio.ByteBuffer;

public class CKFetchRecord {
  private String requestid;
  private String name;
  private String path;
  private String relativePath;
  private Promise promise;
  // mp4
  private boolean toMp4 = false;
  private WritableMap sendData;
  private ReactContext reactContext;
  private int totalSize = 0;
  private int progressSize = 0;
  private Handler handler;
  private boolean isRunning;
  private Runnable runnable;
  /**
   * Delay between progress events while the timer runs.
   */
  private int intervalMillis = 500; // 定义间隔时间（毫秒）

  public CKFetchRecord(String requestid, String name, String relativePath, String path, Promise promise) {
    this.requestid = requestid;
    this.name = name;
    this.relativePath = relativePath;
    this.path = path;
    this.promise = promise;
  }

  public CKFetchRecord(String requestid, String name, Promise promise) {
    this(requestid, name, null, null, promise);
  }

  public CKFetchRecord(String requestid, String name, boolean toMp4, ReactContext reactContext, Promise promise) {
    this(requestid, name, null, null, promise);
    this.toMp4 = toMp4;
    this.reactContext = reactContext;
    this.handler = new Handler(Looper.getMainLooper());
    this.runnable = new Runnable() {
      @Override
      public void run() {
        // finish clears this flag, so the next run neither reports nor reschedules itself.
        if (isRunning) {
          // 上报当前下载进度
          setDownloadProgrrss();
          // 继续延迟执行Runnable
          handler.postDelayed(this, intervalMillis);
        }

      }
    };

  }

  /**
   * Returns a new array, so the caller's bytes stay in their order.
   */
  public static byte[] reverseByteArray(byte[] array) {
    byte[] reversedArray = new byte[array.length];
    for (int i = 0; i < array.length; i++) {
      reversedArray[i] = array[array.length - 1 - i];
    }
    return reversedArray;
  }

  // 从反转后的字节数组中读取总大小，并开始定时上报进度
  public void setTotalSize(byte[] byteArray) {
    // After reversal, bytes 7..10 are original bytes len-8 down to len-11. So this reads original
    // bytes len-11..len-8 as a little-endian int. For an 11-byte array, that is bytes 0..3. The
    // array needs at least 11 bytes.
    ByteBuffer buffer = ByteBuffer.wrap(CKFetchRecord.reverseByteArray(byteArray), 7, 4);
    totalSize = buffer.getInt();
    // Only the first call starts the timer; later calls just replace totalSize, so the runnable is
    // never queued twice.
    if (isRunning == false) {
      isRunning = true;
      handler.post(runnable);
    }
  }

  public void setProgressSize(byte[] byteArray) {
    // Unlike the total, this reads bytes 7..10 big-endian without reversal and accumulates across
    // calls until finish.
    ByteBuffer buffer = ByteBuffer.wrap(byteArray, 7, 4);
    progressSize += buffer.getInt();
  }


  public int getTotalSize() {
    return totalSize;
  }

  /**
   * If the timer never started, no final event is sent; the counters are only reset.
   */
  public void finish() {
    if (isRunning) {
      isRunning = false;
      handler.removeCallbacks(runnable);
      // Makes the final event report the download as complete.
      progressSize = totalSize;
      setDownloadProgrrss();
    }

    totalSize = 0;
    progressSize = 0;
  }

  /**
   * Uses reactContext, which only the ReactContext constructor sets.
   */
  public void setDownloadProgrrss() {
    sendData = Arguments.createMap();
    sendData.putInt("recordProgress", progressSize);
    sendData.putInt("recordTotal", totalSize);
    DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    eventEmitter.emit("TimeLapseVideoDownLoadData", sendData);
  }


  public boolean getToMp4() {
    return toMp4;
  }

  public String getRequestid() {
    return requestid;
  }

  public String getName() {
    return name;
  }

  public String getRelativePath() {
    return relativePath;
  }

  public String getPath() {
    return path;
  }

  public Promise getPromise() {
    return promise;
  }
}
