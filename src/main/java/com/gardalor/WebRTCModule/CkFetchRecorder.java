/*
 * Keeps pending fetch requests keyed by request id until their last piece arrives, then completes
 * them. Each recordFetch overload builds a CKFetchRecord for one kind of destination, and
 * registering an id again replaces its earlier record.
 */
package com.gardalor.WebRTCModule;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import java.util.HashMap;
import java.util.Map;

public class CkFetchRecorder {
  private static final String TAG = "CkFetchRecorder";
  // 具体未关闭的fetch请求
  private final Map<String, CKFetchRecord> map = new HashMap<>();

  public CkFetchRecorder() {
  }

  public void recordFetch(String requestid, String name, Promise promise) {
    CKFetchRecord record = new CKFetchRecord(requestid, name, false, null, promise);
    record.getRelativePath();
    this.map.put(requestid, record);
  }

  public void recordFetch(String requestid, String name, boolean toMp4, ReactContext reactContext, Promise promise) {
    CKFetchRecord record = new CKFetchRecord(requestid, name, toMp4, reactContext, promise);
    this.map.put(requestid, record);
  }

  public void recordFetch(String requestid, String name, String relativePath, String path, Promise promise) {
    CKFetchRecord record = new CKFetchRecord(requestid, name, relativePath, path, promise);
    this.map.put(requestid, record);
  }

  public CKFetchRecord getRecord(String requestid) {

    return this.map.get(requestid);
  }

  /**
   * Unknown ids are ignored; a known one is finished, its promise resolved with 1 and removed, so
   * a repeat call does nothing.
   */
  public void finishFetch(String requestid) {
    CKFetchRecord record = this.map.get(requestid);
    if (record!= null) {
      record.finish();
      record.getPromise().resolve(1);
      this.map.remove(requestid);
    }
  }
}
