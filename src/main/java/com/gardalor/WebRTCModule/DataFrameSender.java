/*
 * Splits a byte array into binary frames and sends them over a WebRTC DataChannel. send first
 * emits a frame carrying the 4-byte big-endian content length. It then sends full 1024-byte middle
 * frames and ends with a last frame holding the remainder. Each frame starts with a 7-byte header:
 * headByte, direction, index marker, then requestId as a big-endian int. Before each send, the
 * calling thread sleeps in 10 ms steps while the channel is open and more than 1 MiB is buffered.
 */
package com.gardalor.WebRTCModule;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.LockSupport;

import org.webrtc.DataChannel;

public class DataFrameSender {
  private static final String TAG = "DataFrameSender";
  private final byte headByte;
  /**
   * Index markers tell the receiver whether a frame is the length frame, a content frame or the
   * closing frame.
   */
  static byte INDEX_FIRST = 25;
  static byte INDEX_MIDDLE = 24;
  static byte INDEX_LAST = 23;
  static byte DIRECTION_SEND = 32;
  DataChannel dataChannel;
  private final String requestId;
  private int frameContentLength = 1024; // 每一个数据帧内容的长度
  // 类型、方向、index 三个字节的长度
  static int HEAD_BYTES_LENGTH = 3;
  // requestId的字节长度
  static int REQUEST_ID_BYTES_LENGTH = 4;
  // 通道里待发的字节超过这个数时，等它发出去再发下一帧（缓冲满时 send 会丢掉这一帧）
  static long MAX_BUFFERED_AMOUNT = 1024 * 1024;

  public DataFrameSender(DataChannel dataChannel, byte headByte, String requestId) {
    this.dataChannel = dataChannel;
    this.headByte = headByte;
    this.requestId = requestId;
  }

  public DataFrameSender(DataChannel dataChannel, String requestId) {
    // Frames from this constructor use type byte 5.
    this(dataChannel,  (byte) 5, requestId);

  }

  /**
   * 将完整的二进制包拆成数据帧，然后依次发送：先发送总长度，再发送内容帧，最后发送剩余部分
   */
  void send(byte[] content) {
    int contentLength = content.length;
    byte[] contentLengthBytes = ByteBuffer.allocate(4).putInt(contentLength).array();
    sendFrame(contentLengthBytes, DataFrameSender.INDEX_FIRST);
    // 能拆成正好frameContentLength长度的数据帧的帧数

    int intact = contentLength / frameContentLength;
    for (int i = 0; i < intact; i++) {
      sendFrame(content, i * frameContentLength, frameContentLength, DataFrameSender.INDEX_MIDDLE);
    }
    // 发送剩余不足一帧的数据作为最后一帧
    sendFrame(content, intact * frameContentLength, contentLength % frameContentLength, DataFrameSender.INDEX_LAST);
  }

  /**
   * 1byte类型 + 1 byte 方向 + 1byte index + 4byte StreamId + content
   */
  void sendFrame(byte[] content, byte index) {
    this.sendFrame(content, 0, content.length, index);
  }

  /**
   * 1byte类型 + 1 byte 方向 + 1byte index + 4byte StreamId + content
   */
  void sendFrame(byte[] content, int offset, int length, byte index) {
    byte[] buffer = new byte[DataFrameSender.HEAD_BYTES_LENGTH + length + DataFrameSender.REQUEST_ID_BYTES_LENGTH];
    buffer[0] = this.headByte;
    buffer[1] = DataFrameSender.DIRECTION_SEND;
    buffer[2] = index;
    // requestId is parsed on every frame. If it is not numeric, each frame is logged and skipped,
    // so nothing of the message reaches the channel.
    int requestId = 0;
    try {
      requestId = Integer.parseInt(this.requestId);
    } catch (NumberFormatException e) {
      Log.e(TAG, "index=" + index + ", requestId (" + this.requestId + ") 包含不可解析为数字的字符");
      return;
    }

    byte[] receiveByteArray = ByteBuffer.allocate(4).putInt(requestId).array();
    // Request id fills bytes 3..6; content starts at byte 7.
    System.arraycopy(receiveByteArray, 0, buffer, HEAD_BYTES_LENGTH, REQUEST_ID_BYTES_LENGTH);
    System.arraycopy(content, offset, buffer, DataFrameSender.HEAD_BYTES_LENGTH + DataFrameSender.REQUEST_ID_BYTES_LENGTH, length);
    ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
    // true marks the frame as binary rather than text.
    DataChannel.Buffer toSend = new DataChannel.Buffer(byteBuffer, true);
    // If the channel leaves OPEN while waiting, the loop ends and send is still called.
    while (dataChannel.bufferedAmount() > MAX_BUFFERED_AMOUNT && dataChannel.state() == DataChannel.State.OPEN) {
      LockSupport.parkNanos(10_000_000L);
    }
    dataChannel.send(toSend);
  }
}
