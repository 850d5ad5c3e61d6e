/*
 * Splits framed binary messages carrying image, MP4 or snapshot data into pieces and routes each
 * piece by request id to a MediaSaver, using CkFetchRecorder to look up and complete the pending
 * fetch. A frame holds one kind byte (1 image, 2 MP4, 3 snapshot), two marker bytes (25 then 25
 * start, 24 content, 23 last), a four-byte request id and the payload from offset 7. Pieces for
 * one id must come as start, content, last.
 */
package com.gardalor.WebRTCModule;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

class CKMessagerInterceptor {
  private static final String TAG = "CKMessagerInterceptor";
  CkFetchRecorder recorder;
  MediaSaver saver;

  public CKMessagerInterceptor(CkFetchRecorder recorder, Context context) {
    this.recorder = recorder;
    this.saver = new MediaSaver(context);
  }

  /**
   * These predicates read bytes 0 to 2 unchecked, so callers must supply at least three bytes;
   * intercept ensures eight.
   */
  boolean isMp4PieceStart(byte[] buffer) {
    return buffer[0] == 2 && buffer[1] == 25 && buffer[2] == 25;
  }

  boolean isMp4PieceContent(byte[] buffer) {
    return buffer[0] == 2 && buffer[1] == 25 && buffer[2] == 24;
  }

  boolean isMp4LastPiece(byte[] buffer) {
    return buffer[0] == 2 && buffer[1] == 25 && buffer[2] == 23;
  }

  boolean isImagePieceStart(byte[] buffer) {
    return buffer[0] == 1 && buffer[1] == 25 && buffer[2] == 25;
  }

  boolean isImagePieceContent(byte[] buffer) {
    return buffer[0] == 1 && buffer[1] == 25 && buffer[2] == 24;
  }

  boolean isImageLastPiece(byte[] buffer) {
    return buffer[0] == 1 && buffer[1] == 25 && buffer[2] == 23;
  }

  boolean isSnapShotPieceStart(byte[] buffer) {
    return buffer[0] == 3 && buffer[1] == 25 && buffer[2] == 25;
  }

  boolean isSnapShotPieceContent(byte[] buffer) {
    return buffer[0] == 3 && buffer[1] == 25 && buffer[2] == 24;
  }

  boolean isSnapShotLastPiece(byte[] buffer) {
    return buffer[0] == 3 && buffer[1] == 25 && buffer[2] == 23;
  }

  /**
   * Reads bytes 3 to 6 big-endian, ByteBuffer's default; bytes 0,0,1,2 give 258, used as the key
   * "258".
   */
  int getRequestId(byte[] buffer) {
    ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 3, 4);
    return byteBuffer.getInt();
  }


  public boolean intercept(byte[] buffer) {

	  // Seven header bytes plus at least one payload byte are required; false means the frame was
	  // not consumed.
	  if (buffer == null || buffer.length <= 7) {
		  return false;

	  }
	  // MP4 and image frames share one path; only records with toMp4 set update sizes from the
	  // frame.
	  if (isMp4PieceStart(buffer) || isImagePieceStart(buffer)) {
		  String requestId = String.valueOf(getRequestId(buffer));
      CKFetchRecord record = recorder.getRecord(requestId);
      // An unknown id is still reported as consumed, and nothing is opened for it.
      if (record == null) {
        Log.w(TAG, "intercept start, unknown request:" + requestId);
        return true;
      }

      if (record.getToMp4()) {
        record.setTotalSize(buffer);
	    }
      Log.i(TAG, "intercept start:" + requestId);
		  saver.openFile(requestId, record.getName());
		  return true;
	  }
	  if (isMp4PieceContent(buffer) || isImagePieceContent(buffer)) {
	    String requestId = String.valueOf(getRequestId(buffer));
      CKFetchRecord record = recorder.getRecord(requestId);
      if (record != null && record.getToMp4()) {
        record.setProgressSize(buffer);
      }
 	  // The payload is written even without a record; only the size update needs one.
 	  saver.writePiece(requestId, Arrays.copyOfRange(buffer, 7, buffer.length));

		  return true;

	  }
	  if (isMp4LastPiece(buffer) || isImageLastPiece(buffer)) {
	    String requestId = String.valueOf(getRequestId(buffer));
      CKFetchRecord record = recorder.getRecord(requestId);
      if (record != null && record.getToMp4()) {
        record.setProgressSize(buffer);
      }
		  Log.i(TAG, "intercept end:" + requestId);
		  saver.writeLastPiece(requestId, Arrays.copyOfRange(buffer, 7, buffer.length));
		  // Resolves the promise and drops the record, so later frames with this id find none.
		  recorder.finishFetch(requestId);
		  return true;

	  }


	  if (isSnapShotPieceStart(buffer)) {
		  String requestId = String.valueOf(getRequestId(buffer));
		  Log.i(TAG, "intercept snap start:" + requestId);
		  CKFetchRecord record = recorder.getRecord(requestId);
		  if (record == null) {
			  Log.w(TAG, "intercept snap start, unknown request:" + requestId);
			  return true;
		  }
		  saver.openStream(requestId, record.getName(), record.getRelativePath(), record.getPath());
		  return true;

	  }
	  if (isSnapShotPieceContent(buffer)) {
		  String requestId = String.valueOf(getRequestId(buffer));
		  saver.writeStreamPiece(requestId, Arrays.copyOfRange(buffer, 7, buffer.length));

		  return true;

	  }
	  if (isSnapShotLastPiece(buffer)) {
		  String requestId = String.valueOf(getRequestId(buffer));
		  Log.i(TAG, "intercept snap end:" + requestId);
		  saver.writeLastStreamPiece(requestId, Arrays.copyOfRange(buffer, 7, buffer.length));
		  recorder.finishFetch(requestId);
		  return true;

	  }
	  // Frames with no known kind and marker pass through as not intercepted.
	  return false;
  }
}
