/*
 * Writes raw PCM after a placeholder WAV header, counts the bytes written, and patches the header
 * sizes on stop.
 */
package com.galrenex.common.manager.recorder.sink

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

class WavSink : IAudioSink {

    private lateinit var out: RandomAccessFile

    private var total = 0

    override fun start(file: File, sampleRate: Int, channels: Int) {

        out = RandomAccessFile(file, "rw")

        total = 0

        writeWavHeader(out, sampleRate, channels)
    }

    override fun write(pcm: ByteArray, size: Int) {

        out.write(pcm, 0, size)

        total += size
    }

    @Throws(IOException::class)
    override fun stop() {

        // stop without a prior start returns here instead of failing on the uninitialized file.
        if (!::out.isInitialized) return

        fixWavHeader(out, total)

        out.close()
    }
}
