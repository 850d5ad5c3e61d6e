/*
 * Loads a whole file into memory and hands its bytes, with the request id, to a new
 * DataFrameSender bound to the given channel. A null channel or path, a missing file or a failed
 * open is logged and ends the call with nothing sent.
 */
package com.gardalor.WebRTCModule;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.webrtc.DataChannel;

public class DataChannelSender {
  private static final String TAG = "DataChannelSender";
  void sendFile(DataChannel dataChannel, String filePath, String requestId) {
    Log.i(TAG, "发送文件: " + filePath);
    if (dataChannel == null) {
      Log.e(TAG, "dataChannel is null");
      return;
    }
    if (filePath == null) {
      Log.e(TAG, "filePath is null");
      return;
    }
    File file = new File(filePath);
    if (!file.exists()) {
      Log.e(TAG, filePath + " 文件不存在");
      return;
    }
    FileInputStream fileInputStream = null;
    try {
      fileInputStream = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return;
    }
    BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);

    // Copies in 1024-byte chunks, writing only len bytes so a short last read adds no stale bytes;
    // a 2500-byte file reads 1024, 1024, then 452.
    byte[] b = new byte[1024];
    try {
      // 将文件流读取到字节输出流中
      int len;
      while ((len = bufferedInputStream.read(b)) > 0) {
        bufferedOutputStream.write(b, 0, len);
      }
      // 刷新缓冲区
      bufferedOutputStream.flush();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        bufferedInputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        bufferedOutputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Closing the byte array stream leaves its contents readable, so the whole file arrives here
    // as one array.
    byte[] buffer = byteArrayOutputStream.toByteArray();
    new DataFrameSender(dataChannel, requestId).send(buffer);
  }
}
