package com.veltaFen

import android.content.Intent
import android.content.IntentFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The program's start-up (MainApplication.onCreate, then MainActivity) on a panel without a licence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, shadows = [ShadowSoLoader::class, ShadowReactLoadApp::class])
class ActivationGateTest {
    /** Licence slot 7 of the device is empty: create and resume each hand the panel to the factory app in a new, cleared task; no splash. */
    @Test
    fun unlicensedPanelStartsFactoryApp() {
        // Installs a launcher activity named MainActivity as the factory app, so the gate has a
        // target to resolve.
        val factory = RnRig.installFactoryActivity("MainActivity")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addIntentFilterForActivity(factory, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = shadowOf(controller.get())
        // nextStartedActivity removes the intent it returns, so reading it once after create and
        // again after resume separates the two starts.
        val onCreate = activity.nextStartedActivity
        controller.start().resume()
        val onResume = activity.nextStartedActivity

        for (started in listOf(onCreate, onResume)) {
            assertEquals(factory, started.component)
            // The flags must be exactly these two, with no others set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        }
        assertNull(ShadowDialog.getLatestDialog()) // no splash
    }
}
