package com.galrenex.nspanelpro

import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.veltaFen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Licence gate on the device stand-in (licence slot empty): the Application and MainActivity stop where the code says. */
@RunWith(RobolectricTestRunner::class)
class LicenceGateTest {
    @Test
    fun unlicensedPanelStartsTheProductionTestApp() {
        // Installed before the activity starts, so the gate's start has a target.
        val productionTest = installProductionTestApp()
        // MainApplication.onCreate returned before it set its context
        assertNull(MainApplication::class.java.getDeclaredField("context").apply { isAccessible = true }.get(null))

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(productionTest, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component)
        // The main layout was never inflated, so its view pager is absent.
        assertNull(activity.findViewById(R.id.viewPager2))
    }
}
