package com.veltaFen

import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.veltaFen.react.BusinessPackage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BusinessPackageTest {
    /** JS sets the music volume to 50 of 100 and reads it back through the package's MusicMediaModule. */
    @Test
    fun musicVolumeSetAndReadThroughTheRegisteredModule() {
        val host = MainApplication().reactNativeHost
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST") val packages = getPackages.invoke(host) as List<ReactPackage>
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val module = packages.filterIsInstance<BusinessPackage>().single()
            .createNativeModules(context).single { it.name == "MusicMediaModule" }

        module.javaClass.getMethod("setSystemVolume", Int::class.javaPrimitiveType).invoke(module, 50)
        var volume: Any? = null
        val promise = PromiseImpl({ volume = it[0] }, { throw AssertionError("rejected: ${it.toList()}") })
        module.javaClass.getMethod("getSystemVolume", Promise::class.java).invoke(module, promise)

        // 50 of 100 is step 7 of the stream's 15; read back, 7 of 15 truncates to 46
        assertEquals(46, volume)
    }
}
