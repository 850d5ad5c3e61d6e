/*
 * A mutable holder that pairs a codec input slot index with its bytes, length, timestamp and
 * end-of-stream flag.
 */
package com.peltebex.webrtcextension.recoder

import java.nio.ByteBuffer

class InputBuffer{
  var timestamp: Long = 0
  var dataLength = 0
  var source: ByteArray? = null
  var data: ByteBuffer? = null
  var isEndOfStream = false
  var inputBufferIndex = 0
}
