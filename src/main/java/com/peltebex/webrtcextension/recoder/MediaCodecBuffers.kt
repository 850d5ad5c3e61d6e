/*
 * A thin wrapper that fetches a MediaCodec's input or output ByteBuffer by slot index and returns
 * null where the codec does. onOutputBuffersChanged does nothing.
 */
package com.peltebex.webrtcextension.recoder

import android.media.MediaCodec
import java.nio.ByteBuffer

class MediaCodecBuffers(private val mMediaCodec: MediaCodec) {
  fun getInputBuffer(index: Int): ByteBuffer? {
    return mMediaCodec.getInputBuffer(index)
  }

  fun getOutputBuffer(index: Int): ByteBuffer? {
    return mMediaCodec.getOutputBuffer(index)
  }

  fun onOutputBuffersChanged() {}
}
