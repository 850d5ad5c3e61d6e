/*
 * Builds the 44-byte PCM WAV header with little-endian fields, and later rewrites its two size
 * fields once the data length is known.
 */
@file:JvmName("WavSinkKt")

package com.galrenex.common.manager.recorder.sink

import java.io.IOException
import java.io.RandomAccessFile

fun writeWavHeader(out: RandomAccessFile, sampleRate: Int, channels: Int) {

    // Truncating the file first drops any older content at this path.
    out.setLength(0)
    out.seek(0)

    val bitsPerSample = 16
    // For 16000 Hz mono, this gives 16000 * 1 * 2 = 32000 bytes per second.
    val byteRate = sampleRate * channels * (bitsPerSample / 8)

    out.writeBytes("RIFF")
    writeLEInt(out, 0)
    out.writeBytes("WAVE")

    out.writeBytes("fmt ")
    writeLEInt(out, 16)
    writeLEShort(out, 1)
    writeLEShort(out, channels)
    writeLEInt(out, sampleRate)
    writeLEInt(out, byteRate)
    writeLEShort(out, channels * (bitsPerSample / 8))
    writeLEShort(out, bitsPerSample)

    out.writeBytes("data")
    writeLEInt(out, 0)
}

@Throws(IOException::class)
fun fixWavHeader(out: RandomAccessFile, pcmBytes: Int) {

    out.seek(4)
    // The RIFF size is the file length minus its first 8 bytes: the data plus 36 header bytes.
    writeLEInt(out, pcmBytes + 36)

    // Offset 40 holds the data chunk's byte count.
    out.seek(40)
    writeLEInt(out, pcmBytes)
}

@Throws(IOException::class)
fun writeLEInt(out: RandomAccessFile, value: Int) {
    // The lowest byte is written first, as WAV requires.
    out.write(value and 0xff)
    out.write((value shr 8) and 0xff)
    out.write((value shr 16) and 0xff)
    out.write((value shr 24) and 0xff)
}

@Throws(IOException::class)
fun writeLEShort(out: RandomAccessFile, value: Int) {
    out.write(value and 0xff)
    out.write((value shr 8) and 0xff)
}
