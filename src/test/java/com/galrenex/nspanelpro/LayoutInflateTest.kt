package com.galrenex.nspanelpro

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.testing.DeviceKeyStore
import com.veltaFen.R
import com.veltaFen.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.InvocationTargetException

/** Every binding inflates its layout under the app's theme: each view it binds exists with its type. */
@RunWith(RobolectricTestRunner::class)
class LayoutInflateTest {
    @Test
    fun everyBindingInflates() {
        val app = RuntimeEnvironment.getApplication()
        // the stored settings MainApplication opens behind the licence gate, which some views read while they inflate
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.Theme_NSPanelPro))
        // Binding classes are found by listing the folder that holds ActivityMainBinding.class;
        // this works only while classes sit on disk, not in a jar.
        val folder = File(ActivityMainBinding::class.java.getResource("ActivityMainBinding.class")!!.toURI()).parentFile
        val bindings = folder.list()!!.filter { it.endsWith("Binding.class") }
            .map { Class.forName("com.veltaFen.databinding." + it.removeSuffix(".class")) }
            .filter { ViewBinding::class.java.isAssignableFrom(it) }
        // Lower bound, so a scan that finds few or no bindings cannot pass with an empty failure
        // list.
        assertTrue(bindings.size > 300)
        val failures = bindings.mapNotNull { binding ->
            try {
                // Bindings for merge-rooted layouts have only inflate(LayoutInflater, ViewGroup)
                // and need a real parent, hence the FrameLayout.
                binding.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.contentEquals(arrayOf(LayoutInflater::class.java)) }
                    ?.invoke(null, inflater)
                    ?: binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
                        .invoke(null, inflater, FrameLayout(inflater.context))
                null
            } catch (e: InvocationTargetException) {
                "${binding.simpleName}: ${e.targetException}"
            }
        }
        // Compared with an empty list, so the failure message names every failing binding.
        assertEquals(emptyList<String>(), failures)
    }
}
