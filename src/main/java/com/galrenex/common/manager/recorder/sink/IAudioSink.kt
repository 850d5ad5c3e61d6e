/*
 * Lets a recorder open a file, push PCM chunks in order, then finalize it.
 */
package com.galrenex.common.manager.recorder.sink

import java.io.File
import java.io.IOException

interface IAudioSink {

    fun start(file: File, sampleRate: Int, channels: Int)

    fun write(pcm: ByteArray, size: Int)

    @Throws(IOException::class)
    fun stop()
}
