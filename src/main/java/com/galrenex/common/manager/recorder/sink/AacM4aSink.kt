/*
 * Encodes PCM chunks to AAC-LC with MediaCodec and stores them in an MPEG-4 file through
 * MediaMuxer. start must run first to create the encoder and the muxer. Each write queues one
 * input buffer and then drains every output buffer ready so far. The muxer track is added, and the
 * muxer started, only once the encoder reports its output format. stop sends end-of-stream, drains
 * until the encoder flags it, and then stops and releases both objects, ignoring errors at each
 * step.
 */
package com.galrenex.common.manager.recorder.sink

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File

class AacM4aSink : IAudioSink {

    private lateinit var muxer: MediaMuxer
    private lateinit var codec: MediaCodec

    private var trackIndex = -1
    private var muxerStarted = false

    private val bufferInfo = MediaCodec.BufferInfo()
    private var presentationTimeUs = 0L

    override fun start(file: File, sampleRate: Int, channels: Int) {

        val format = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC,
            sampleRate,
            channels
        )

        // The encoder is set to 64 kbps AAC Low Complexity. write copies each chunk into a single
        // input buffer, so a chunk must fit in it.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64_000)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024)

        codec = MediaCodec.createEncoderByType(
            MediaFormat.MIMETYPE_AUDIO_AAC
        )

        codec.configure(
            format,
            null,
            null,
            MediaCodec.CONFIGURE_FLAG_ENCODE
        )

        codec.start()

        muxer = MediaMuxer(
            file.absolutePath,
            MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
        )

        trackIndex = -1
        muxerStarted = false
        presentationTimeUs = 0
    }

    override fun write(pcm: ByteArray, size: Int) {

        /* ================= 送入 PCM ================= */
        val inputIndex = codec.dequeueInputBuffer(10_000)

        if (inputIndex >= 0) {
            val inputBuffer = codec.getInputBuffer(inputIndex)!!
            inputBuffer.clear()
            inputBuffer.put(pcm, 0, size)

            // For 16-bit mono at 16000 Hz, a 3200-byte chunk is 1600 samples, and 1600 * 1000000 /
            // 16000 gives 100000 µs.
            val samples = size / 2           // ✅ PCM 16bit = 2 byte
            val durationUs = samples * 1_000_000L / 16000

            codec.queueInputBuffer(
                inputIndex,
                0,
                size,
                presentationTimeUs,
                0
            )

            // The timestamp advances after queueing, so each buffer is stamped with the time of
            // its first sample.
            presentationTimeUs += durationUs
        }

        /* ================= 取出 AAC ================= */
        var outIndex = codec.dequeueOutputBuffer(bufferInfo, 0)

        while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {

            when (outIndex) {

                // The muxer can start only after a track exists. Output that arrives before this
                // point is released without being written.
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    trackIndex = muxer.addTrack(codec.outputFormat)
                    muxer.start()
                    muxerStarted = true
                }

                else -> {
                    if (outIndex >= 0) {
                        val outBuffer = codec.getOutputBuffer(outIndex)!!

                        if (bufferInfo.size > 0 && muxerStarted) {
                            outBuffer.position(bufferInfo.offset)
                            outBuffer.limit(
                                bufferInfo.offset + bufferInfo.size
                            )
                            muxer.writeSampleData(
                                trackIndex,
                                outBuffer,
                                bufferInfo
                            )
                        }

                        // Every dequeued output buffer is handed back, whether or not it was
                        // written, so the encoder can reuse it.
                        codec.releaseOutputBuffer(outIndex, false)
                    }
                }
            }

            // ⭐ 关键：不要 break，一直取完
            outIndex = codec.dequeueOutputBuffer(bufferInfo, 0)
        }
    }

    override fun stop() {
        try {
            // An empty buffer carries the end-of-stream flag at the last timestamp, and the drain
            // runs only if that buffer was queued.
            val eosIndex = codec.dequeueInputBuffer(10_000)
            if (eosIndex >= 0) {
                codec.queueInputBuffer(eosIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                drainUntilEndOfStream()
            }
        } catch (_: Exception) {
        }

        try {
            codec.stop()
            codec.release()
        } catch (_: Exception) {
        }

        try {
            // The muxer is stopped only if it was started, because stopping one that never started
            // throws.
            if (muxerStarted) {
                muxer.stop()
            }
            muxer.release()
        } catch (_: Exception) {
        }
    }

    private fun drainUntilEndOfStream() {
        while (true) {
            // Each call waits up to 10 ms. Timeouts simply loop again, and the method returns only
            // after the buffer carrying the end-of-stream flag.
            val outIndex = codec.dequeueOutputBuffer(bufferInfo, 10_000)
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.outputFormat)
                muxer.start()
                muxerStarted = true
            } else if (outIndex >= 0) {
                val outBuffer = codec.getOutputBuffer(outIndex)!!
                if (bufferInfo.size > 0 && muxerStarted) {
                    outBuffer.position(bufferInfo.offset)
                    outBuffer.limit(bufferInfo.offset + bufferInfo.size)
                    muxer.writeSampleData(trackIndex, outBuffer, bufferInfo)
                }
                codec.releaseOutputBuffer(outIndex, false)
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return
            }
        }
    }
}
