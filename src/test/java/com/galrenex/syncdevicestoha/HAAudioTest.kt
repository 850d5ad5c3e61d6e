package com.galrenex.syncdevicestoha

import android.media.MediaMetadataRetriever
import android.os.Looper
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.audio.SpeakerManager
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.galrenex.testing.DeviceKeyStore
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** HA audio: HA starts and stops a recording (a WAV file under filesDir, listed to HA), then has the speaker play it. */
@RunWith(RobolectricTestRunner::class)
class HAAudioTest {
    private val ha = HASide("ha-audio-test")
    private val arrived = ha.arrived
    /**
     * Errors from any thread are caught by the default handler and must stay empty once recording
     * stops.
     */
    private val crashes = CopyOnWriteArrayList<Throwable>()
    private var controller: ServiceController<SyncDevicesToHAService>? = null

    /** Waits with the clock running (the player's own thread schedules its work on it). */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "not done in time" }
            // Moves the looper's clock 50 ms per pass, so timed work on it falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The first kept message that matches; the others stay kept, as HA's information may come before the update's result. */
    private fun next(topic: String, match: (JSONObject) -> Boolean): JSONObject {
        var got: Pair<String, JSONObject>? = null
        // Looks again on each pass. got holds the match once there is one.
        until { got = arrived.firstOrNull { it.first == topic && match(it.second) }; got != null }
        // Only the matched message is removed. Earlier ones stay for later next() calls.
        arrived.remove(got)
        return got!!.second
    }

    private fun update(audio: JSONObject): JSONObject {
        ha.publish("bridge/system/audio/update/information", audio)
        // Any result message will do. The test reads "received" from it.
        return next("bridge/system/audio/update-result/information") { true }
    }

    @After
    fun stop() {
        SpeakerManager.stopPlaying()
        controller?.destroy()
        ShadowAudioRecord.clearSource()
        // Undone so other tests see uncaught errors again.
        Thread.setDefaultUncaughtExceptionHandler(null)
        ha.close()
    }

    @Test
    fun recordingIsListedAndPlayed() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // The microphone: each read gives the 20 ms of a tone captured meanwhile, as the device's mic driver paces it.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(20)
                // 640 bytes are 320 16-bit little-endian samples. Only the high byte is set, +40
                // or −40, flipping every 32 bytes: a square wave 16 samples high, 16 low.
                for (i in 0 until minOf(size, 640) step 2) audioData[offset + i + 1] = if (i % 64 < 32) 40 else -40
                return minOf(size, 640)
            }
        })
        ha.connect("bridge/system/audio/information", "bridge/system/audio/update-result/information")
        // The HA side is connected first, so it catches the service's first information message.
        controller = Robolectric.buildService(SyncDevicesToHAService::class.java).create()
        // it subscribes once connected: asked again until a read is answered
        until { ha.publish("bridge/system/audio/information/read", JSONObject()); arrived.poll(500, TimeUnit.MILLISECONDS)?.first == "bridge/system/audio/information" }

        assertTrue(update(JSONObject().put("microphone", JSONObject().put("action", "start"))).getBoolean("received"))
        // single(): starting the microphone creates exactly one file.
        val file = File(app.filesDir, "audio_recordings").listFiles()!!.single()
        // A 44-byte WAV header plus 32,000 bytes. At 640 bytes per 20 ms read, that is one second,
        // matching the 1000 ms duration set below.
        until { file.length() > 44 + 32_000 }
        // The media framework's reading of the file's duration (Robolectric has no decoder).
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        assertTrue(update(JSONObject().put("microphone", JSONObject().put("action", "stop"))).getBoolean("received"))
        // The list holds just this recording.
        val listed = next("bridge/system/audio/information") { it.getJSONArray("file_list").toString() == "[\"${file.name}\"]" }
        assertEquals("Stopped", listed.getJSONObject("microphone").getString("rec_status"))
        assertEquals(listOf<Throwable>(), crashes)

        val speaker = JSONObject().put("action", "start").put("selected_file", file.name).put("play_mode", "Loop")
        assertTrue(update(JSONObject().put("speaker", speaker)).getBoolean("received"))
        next("bridge/system/audio/information") { it.getJSONObject("speaker").let { s -> s.getString("play_status") == "Playing" && s.getString("play_title") == file.name } }
    }
}
