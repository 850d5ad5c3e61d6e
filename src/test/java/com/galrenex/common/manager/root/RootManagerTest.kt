package com.galrenex.common.manager.root

import com.galrenex.common.manager.eventually
import com.galrenex.common.static_message.StaticDataManager
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cloud's "rooted" setting lands in the device's root flag, which then keeps OTA updates away. */
@RunWith(RobolectricTestRunner::class)
class RootManagerTest {
    @Test
    fun rootedSetsRootFlagAndStopsOta() {
        RootManager.handleRoot(true)
        // handleRoot may set the flag off this thread, so the test waits for it before asking
        // whether OTA is allowed.
        eventually { StaticDataManager.getRootFlag() }
        assertFalse(StaticDataManager.canOTA())

        // Clearing the flag again leaves it false for later tests in this process.
        RootManager.handleRoot(false)
        eventually { !StaticDataManager.getRootFlag() }
    }
}
