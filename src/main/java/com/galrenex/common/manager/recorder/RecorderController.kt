/*
 * Captures 16 kHz mono 16-bit PCM from the microphone with AudioRecord and streams it to an
 * IAudioSink on a background thread. start opens the sink, starts capture and launches the reader
 * thread. pause and resume only change the shared volatile state, which the thread polls to drop
 * or forward each chunk. stop returns to IDLE, waits briefly for the thread, closes the sink and
 * runs the finished callback, and release then frees the AudioRecord.
 */
package com.galrenex.common.manager.recorder

import android.Manifest
import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import androidx.annotation.RequiresPermission
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.recorder.sink.IAudioSink
import java.io.File

class RecorderController @RequiresPermission(Manifest.permission.RECORD_AUDIO) constructor(
    private val sink: IAudioSink,
) {

    private val sampleRate = 16000
    private val channel = AudioFormat.CHANNEL_IN_MONO
    private val format = AudioFormat.ENCODING_PCM_16BIT

    /**
     * This is the smallest buffer AudioRecord accepts for this rate, channel and format, and it
     * sizes both the recorder and every read chunk.
     */
    private val bufferSize =
        android.media.AudioRecord.getMinBufferSize(sampleRate, channel, format)

    private var recordThread: Thread? = null

    private val pcmProcessor = PcmProcessor()

    // ================== 状态 ==================
    enum class RecorderState { IDLE, RECORDING, PAUSED, RELEASED }

    /**
     * Caller threads write this and the reader thread polls it, so it is volatile to make each
     * change visible to the loop without locking.
     */
    @Volatile
    private var state: RecorderState = RecorderState.IDLE
    fun isIDle() = state == RecorderState.IDLE
    fun isRecording() = state == RecorderState.RECORDING
    fun isPaused() = state == RecorderState.PAUSED
    fun isReleased() = state == RecorderState.RELEASED
    fun checkReleased() {
        if (isReleased()) {
            throw IllegalStateException("AudioRecord has been released!")
        }
    }

    // ================== 底层资源 ==================
    private val recorder =
        AudioRecord(
            MediaRecorder.AudioSource.MIC,
            sampleRate,
            channel,
            format,
            bufferSize
        )

    init {
        disableSystemAudioEffects(recorder)
    }

    /**
     * Each create call returns null when that effect is unavailable for the session, so only the
     * effects that exist get switched off.
     */
    private fun disableSystemAudioEffects(audioRecord: AudioRecord) {
        val sessionId = audioRecord.audioSessionId

        AutomaticGainControl.create(sessionId)?.apply {
            setEnabled(false)
            Log.d(TAG, "AGC disabled")
        }

        NoiseSuppressor.create(sessionId)?.apply {
            setEnabled(false)
            Log.d(TAG, "NS disabled")
        }

        AcousticEchoCanceler.create(sessionId)?.apply {
            setEnabled(false)
            Log.d(TAG, "AEC disabled")
        }
    }

    private var finishedListener: (() -> Unit)? = null

    // ================== 录制 ==================
    fun start(
        file: File,
        listener: RecordingFinishedListener? = null
    ) {
        checkReleased()
        // Any running session is ended first, which closes the previous file and fires the
        // previous listener before it is replaced.
        stop()
        finishedListener = {
            Logger.i(TAG, "录制结束回调触发")
            listener?.onFinished()
        }
        // The sink is opened before capture starts; if capture fails, the sink is closed and the
        // error is rethrown, leaving state IDLE.
        sink.start(file, sampleRate, 1)
        try {
            recorder.startRecording()

            val recordState = recorder.recordingState
            if (recordState != AudioRecord.RECORDSTATE_RECORDING) {
                throw IllegalStateException(
                    "录音开启失败: recordingState=$recordState"
                )
            }
        } catch (e: Throwable) {
            sink.stop()
            throw e
        }

        state = RecorderState.RECORDING

        recordThread = Thread {
            val buffer = ByteArray(bufferSize)
            // The loop keeps reading while paused, so audio captured during a pause is consumed
            // and dropped instead of reaching the sink after resume.
            while (isRecording() || isPaused()) {
                val read = recorder.read(buffer, 0, buffer.size)
                if (read > 0) {
                    if (isPaused()) continue
                    val peak = pcmProcessor.process(buffer, read)
                    @SuppressLint("DefaultLocale")
                    val gainText = String.format("%.2f", pcmProcessor.gain)
                    Log.d(TAG, "peak=$peak  gain=$gainText")
                    sink.write(buffer, read)
                }
            }
        }.also { it.start() }
    }

    fun pause() {
        checkReleased()
        state = RecorderState.PAUSED
    }

    fun resume() {
        checkReleased()
        state = RecorderState.RECORDING
    }

    fun stop() {
        checkReleased()
        // Returning early here means a second stop call neither closes the sink again nor fires
        // the listener twice.
        if (isIDle()) return
        // IDLE is set first so the reader loop exits, and join then waits at most 200 ms for that
        // thread.
        state = RecorderState.IDLE

        recorder.stop()

        recordThread?.join(200)
        recordThread = null

        sink.stop()

        finishedListener?.invoke()
    }

    fun release() {
        if (isReleased()) return
        stop()
        state = RecorderState.RELEASED
        recorder.release()
    }

    companion object {
        private const val TAG = "RecorderController"
    }

    interface RecordingFinishedListener {
        fun onFinished()
    }

}
