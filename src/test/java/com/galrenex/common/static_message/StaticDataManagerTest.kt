package com.galrenex.common.static_message

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** On the device stand-in the licence slot is empty, so the panel has no identity. */
@RunWith(RobolectricTestRunner::class)
class StaticDataManagerTest {
    @Test
    fun identityIsEmptyWithoutLicence() {
        val context = RuntimeEnvironment.getApplication()
        // A device id is present, so the empty values below cannot come from a missing ANDROID_ID.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        StaticDataManager.initialize(context)

        assertTrue(StaticDataManager.getLicense().isEmpty())
        assertEquals("", StaticDataManager.getDeviceID())
        assertEquals("", StaticDataManager.getDeviceKey())
        assertEquals("", StaticDataManager.getModel())
    }
}
