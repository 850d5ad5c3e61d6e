/*
 * Checks that the panel's settings survive a write and can be read back, both through getters and
 * through the flows that screens collect. The key store and secure config are set up again before
 * each test. setUp must keep its order: the test key store first, then SecureConfigManager, then
 * SystemSettingManager. Every wait on a flow is capped at five seconds.
 */
package com.galrenex.common.setting_config

import com.galrenex.common.setting_config.data.LocalRegionInfo
import com.galrenex.common.setting_config.data.LocalVolumeInfo
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Panel settings are stored, read back and reach the flows that screens listen to. */
@RunWith(RobolectricTestRunner::class)
class SystemSettingManagerTest {
    @Before
    fun setUp() {
        TestKeyStore.install()
        // The test fails here at once if secure config does not come up, rather than later inside
        // a setting read.
        assertTrue(SecureConfigManager.initialize(RuntimeEnvironment.getApplication()))
        SystemSettingManager.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun settingsPersistAndFlow() = runBlocking {
        val display = SystemSettingManager.getLocalDisplayInfo().copy(brightness = 40)
        SystemSettingManager.setLocalDisplayInfo(display)
        // The predicate in first skips any earlier value the flow still holds, such as the default
        // brightness, and waits for the write of 40.
        assertEquals(40, withTimeout(5_000) { SystemSettingManager.localDisplayInfoFlow.first { it.brightness == 40 } }.brightness)

        SystemSettingManager.setLocalVolumeInfo(LocalVolumeInfo(volume = 30, bootSoundEnabled = false))
        assertEquals(LocalVolumeInfo(30, false), withTimeout(5_000) { SystemSettingManager.localVolumeInfoFlow.first() })

        SystemSettingManager.setMicrophoneMute(true)
        assertTrue(withTimeout(5_000) { SystemSettingManager.getMicrophoneMuteFlow().first() })

        SystemSettingManager.musicVolume = 50
        // This uses the file's three-argument helper, so any read from 40 to 60 passes.
        assertEquals(50, SystemSettingManager.musicVolume, 10)

        val region = LocalRegionInfo("Berlin", "柏林", "Europe/Berlin", "eu", "Germany", "德国")
        SystemSettingManager.setLocalRegionInfo(region)
        assertEquals(region, SystemSettingManager.getLocalRegionInfo())
        // getRegion answers with the region field of the stored info, which is "eu" here.
        assertEquals("eu", SystemSettingManager.getRegion(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun storedStringSetIsTheFirstValue() = runBlocking {
        SecureConfigManager.putStringSet("favourites", setOf("hall", "kitchen"))
        // The producer emits into the callbackFlow, and first takes its first value. That value
        // must be the stored set, not the empty default.
        val first = withTimeout(5_000) { callbackFlow { StringSetProducer("favourites", emptySet()).produce(this) }.first() }
        assertEquals(setOf("hall", "kitchen"), first)
    }

    @Test
    fun brokenStoredDisplayFallsBackToDefaults() {
        SecureConfigManager.putString("LOCAL_SETTING_DISPLAY_INFO", "{not json")
        // Text that is not JSON under the display key gives the default info, whose brightness is
        // 80.
        assertEquals(80, SystemSettingManager.getLocalDisplayInfo().brightness)
    }
}

/**
 * Passes when actual is within delta of expected, both ends included: expected 50, actual 58 and
 * delta 10 give a gap of 8, which passes. On failure, the message is the actual value.
 */
private fun assertEquals(expected: Int, actual: Int, delta: Int) = assertTrue("$actual", kotlin.math.abs(expected - actual) <= delta)
