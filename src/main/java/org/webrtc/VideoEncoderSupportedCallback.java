package org.webrtc;

import android.media.MediaCodecInfo;

/**
 * Callback interface to check if a specific codec is supported or not.
 */
public interface VideoEncoderSupportedCallback {
  /** Callback to check if Vp8 hardware encoder is supported or not **/
  default boolean isSupportedVp8(MediaCodecInfo info) {
    // Vp8 hardware encoding is reported unsupported unless an implementation overrides this.
    return false;
  }
  /** Callback to check if Vp9 hardware encoder is supported or not **/
  default boolean isSupportedVp9(MediaCodecInfo info) {
    // Vp9 likewise defaults to unsupported; only H264 must be implemented.
    return false;
  }
  /** Callback to check if H264 hardware encoder is supported or not **/
  boolean isSupportedH264(MediaCodecInfo info);
}
