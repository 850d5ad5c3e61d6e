/*
 * Sets up recording from a React context. It makes a directory under the app's files dir and
 * builds a WebRTCVideoRecorder that writes record.mp4 there, using the shared root EGL context. It
 * also builds a JavaAudioDeviceModule whose track-start callback registers a samples callback that
 * hands each batch to the recorder. init must run before anything reads the lateinit fields.
 */
package com.peltebex.webrtcextension.recoder

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.gardalor.WebRTCModule.EglUtils
import java.io.File
import kotlin.jvm.JvmStatic
import org.webrtc.EglBase
import org.webrtc.audio.JavaAudioDeviceModule
import org.webrtc.audio.setAudioTrackSamplesReadyCallback

object InitVideoAndAudio {

  lateinit var reactContext: ReactApplicationContext
  lateinit var videoRecorder: WebRTCVideoRecorder
  lateinit var audioDeviceModule: JavaAudioDeviceModule

  @JvmStatic
  fun init(_reactContext: ReactApplicationContext) {
    // This must be set before createFile runs, because createFile reads reactContext.filesDir.
    reactContext = _reactContext
    val videoDir = createFile()
    Log.i("InitVideoAndAudio", videoDir.absolutePath)
    Log.i("videoDir", "${videoDir.absolutePath}")
    val rootEglBaseContext: EglBase.Context = EglUtils.getRootEglBaseContext()
    videoRecorder = WebRTCVideoRecorder(videoDir, rootEglBaseContext, true, reactContext)
    audioDeviceModule = JavaAudioDeviceModule.builder(reactContext)
      .setAudioTrackStateCallback(object : JavaAudioDeviceModule.AudioTrackStateCallback {
        override fun onWebRtcAudioTrackStart() {
          // The callback is registered on each track start and reads audioDeviceModule and
          // videoRecorder, which init has already set.
          audioDeviceModule.setAudioTrackSamplesReadyCallback { samples: JavaAudioDeviceModule.AudioSamples ->
            val format = samples.audioFormat
            val channelCount = samples.channelCount
            val sampleRate = samples.sampleRate
            val data = samples.data
            videoRecorder.onWebRtcAudioRecordSamplesReady(samples)
          }
        }

        override fun onWebRtcAudioTrackStop() {

        }
      })
      .setSamplesReadyCallback {

      }
      .createAudioDeviceModule()
  }


  @JvmStatic
  fun createFile(): File {
    val dirsPath = "${reactContext.filesDir}${File.separator}eWeLink"
    val videoDir = File(dirsPath)
    // If the directory already exists, it is only logged. Otherwise mkdir creates just this last
    // level.
    if (videoDir.isDirectory) {
      Log.i("videoDir", "isDirectory${videoDir.exists()}${videoDir.path}")
    } else {
      Log.i("videoDir", "mkdir")
      videoDir.mkdir()
    }
    // Every call returns the same path, so each recording goes to one fixed file name.
    return File(videoDir, "record.mp4")
  }
}
