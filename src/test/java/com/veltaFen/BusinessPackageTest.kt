package com.veltaFen

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessPackageTest {
    /** JS sets the music volume to 50 of 100 and reads it back through the package's MusicMediaModule. */
    @Test
    fun musicVolumeSetAndReadThroughTheRegisteredModule() {
        val module = RnRig.module("MusicMediaModule")
        // setSystemVolume is looked up with the primitive int class. A boxed Integer parameter
        // would not match.
        module.javaClass.getMethod("setSystemVolume", Int::class.javaPrimitiveType).invoke(module, 50)
        val volume = RnRig.resolve(module, "getSystemVolume")

        // 50 of 100 is step 7 of the stream's 15; read back, 7 of 15 truncates to 46
        assertEquals(46, volume)
    }
}
