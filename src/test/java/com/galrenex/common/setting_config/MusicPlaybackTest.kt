package com.galrenex.common.setting_config

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.media.MediaPlayer
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State

/** Alarm and notice sounds play from the app's assets: an endless one until it is stopped, a short one for its duration. */
@RunWith(RobolectricTestRunner::class)
class MusicPlaybackTest {
    /** The app's assets as the packaged app holds them (stored, so the player can read them in place). */
    private fun packagedAssets(): AssetManager {
        // This path is relative to the module directory the tests run from.
        val root = File("../src/main/assets")
        val apk = File.createTempFile("assets", ".apk").apply { deleteOnExit() }
        ZipOutputStream(apk.outputStream()).use { out ->
            root.walkTopDown().filter { it.isFile }.forEach { file ->
                val bytes = file.readBytes()
                // Entries sit under "assets/" as in an APK, so AssetManager finds them by their
                // path inside assets.
                out.putNextEntry(ZipEntry("assets/" + file.relativeTo(root).path).apply {
                    // ZipOutputStream requires size and CRC to be set before writing a STORED
                    // entry.
                    method = ZipEntry.STORED; size = bytes.size.toLong(); crc = CRC32().apply { update(bytes) }.value
                })
                out.write(bytes)
            }
        }
        // The fresh AssetManager holds only this archive.
        return AssetManager::class.java.getDeclaredConstructor().newInstance().apply { addAssetPath(apk.path) }
    }

    @Test
    fun playsUntilStoppedOrForItsDuration() {
        val assets = packagedAssets()
        val context = object : ContextWrapper(RuntimeEnvironment.getApplication()) { override fun getAssets() = assets }
        val players = LinkedBlockingQueue<MediaPlayer>()
        // Every media file reports 60 000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Each new player goes into the queue, so the test gets the one the manager created.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.put(player) }
        val stops = LinkedBlockingQueue<String>()
        fun listener(name: String) = object : SystemSettingManager.OnMusicStopListener { override fun onStopMusic() { stops.put(name) } }
        // This polls the player's state for up to 5 s, then allows 200 ms more before the test
        // acts on it.
        fun awaitStarted(player: MediaPlayer) {
            val until = System.currentTimeMillis() + 5_000
            while (shadowOf(player).state != State.STARTED) { assertTrue(System.currentTimeMillis() < until); Thread.sleep(20) }
            Thread.sleep(200)
        }

        SystemSettingManager.startMusicPlay(context, "ring", "alarm1.mp3", isInfinite = true, volume = 80, onMusicStopListener = listener("alarm"), relatedId = "alarm")
        val alarm = players.poll(5, SECONDS)!!
        awaitStarted(alarm)
        assertTrue(alarm.isLooping)
        // A stop for another relatedId leaves the alarm playing.
        SystemSettingManager.stopMusicPlay("another alert")
        assertEquals(State.STARTED, shadowOf(alarm).state)
        SystemSettingManager.stopMusicPlay("alarm")
        assertEquals("alarm", stops.poll(5, SECONDS))
        assertEquals(State.END, shadowOf(alarm).state)

        // A non-looping sound with playDuration 300 must stop on its own within the 5 s wait,
        // although the media lasts 60 s.
        SystemSettingManager.startMusicPlay(context, "defense", "openDefense.wav", isInfinite = false, volume = 50, playDuration = 300, onMusicStopListener = listener("notice"))
        val notice = players.poll(5, SECONDS)!!
        assertEquals("notice", stops.poll(5, SECONDS))
        assertEquals(State.END, shadowOf(notice).state)
    }
}
