/*
 * Feeds PlaybackProgressManager a playing event at position 5000 and checks the position it writes
 * to DeviceStatusManager. After one round of main-looper tasks the stored position is 6000. An
 * offline event then freezes it, even as three more seconds of looper time pass.
 */
package com.galrenex.common.manager.music_player

import android.os.Looper
import com.galrenex.common.manager.device.DeviceStatusManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A playing speaker's progress ticks on locally between cloud events; an offline event stops it. */
@RunWith(RobolectricTestRunner::class)
class PlaybackProgressManagerTest {
    @Test
    fun offlineEventStopsTheTicker() {
        PlaybackProgressManager.onCloudEvent("speaker", true, mapOf("playbackState" to "PLAYBACK_STATE_PLAYING", "positionMillis" to 5000))
        // Runs only the main-looper tasks due now; the stored position then reads 6000, which is
        // 1000 past the 5000 sent.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(6000L, DeviceStatusManager.getDeviceStatus("speaker")?.status?.get("positionMillis"))

        PlaybackProgressManager.onCloudEvent("speaker", false, emptyMap())
        // Three seconds of looper time would run any tick still posted, so the unchanged 6000
        // shows that the offline event stopped the ticker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(6000L, DeviceStatusManager.getDeviceStatus("speaker")?.status?.get("positionMillis"))
    }
}
