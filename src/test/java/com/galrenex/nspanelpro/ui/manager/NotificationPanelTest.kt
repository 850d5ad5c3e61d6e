/*
 * Opens MainActivity with the stored guestMode parameter set to true. It checks that the camera
 * card, dimmed to half alpha for a guest, answers a tap with the VISITOR_TIPS toast and starts no
 * activity. The parameter is set back to false in finally.
 */
package com.galrenex.nspanelpro.ui.manager

import android.view.View
import android.widget.TextView
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.nspanelpro.ui.BehindGate
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.waitUntil
import com.veltaFen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The top layer's cards on a panel in guest mode: the ones a guest may not use only say so. */
@RunWith(RobolectricTestRunner::class)
class NotificationPanelTest : BehindGate() {
    @Test
    fun guestTappingTheCameraCardIsToldInsteadOfLetIn() {
        val app = RuntimeEnvironment.getApplication()
        DeviceInfoRepository.setDeviceInfoParam("guestMode", "true")
        try {
            val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val camera = host.findViewById<View>(R.id.cardCamera)
            // An alpha of 0.5 is how the card shows it is held back from the guest, and waiting
            // for it also means guest mode has been read.
            waitUntil("camera card dimmed for the guest") { camera.alpha == 0.5f }
            // nextStartedActivity takes one entry off the queue per call. The loop drains launches
            // made while the host started, so the check after the click sees only what the click
            // did.
            while (shadowOf(app).nextStartedActivity != null) Unit

            camera.performClick()
            // Runs the main looper's pending work, so any launch or toast posted by the click has
            // happened before the checks.
            ShadowLooper.idleMainLooper()
            assertEquals(null, shadowOf(app).nextStartedActivity)
            assertEquals(app.getString(R.string.VISITOR_TIPS),
                ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString())
        } finally {
            // the stored settings outlive the test in this sandbox
            DeviceInfoRepository.setDeviceInfoParam("guestMode", "false")
        }
    }
}
