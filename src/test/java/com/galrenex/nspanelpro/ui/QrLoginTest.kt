package com.galrenex.nspanelpro.ui

import android.view.View
import cloud.CloudStandIn
import com.galrenex.common.repository.UserRepository
import com.galrenex.nspanelpro.ui.activity.LoginActivity
import com.veltaFen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The QR login page asks the cloud for a code and polls its status: a code scanned and confirmed in the user's app logs the
 * panel in; when the cloud does not answer the page shows the no-network notice after its retries.
 */
@RunWith(RobolectricTestRunner::class)
class QrLoginTest : BehindGate() {
    @Test
    fun noCloudAnswerShowsTheNetworkNotice() {
        System.setProperty("panel.cloud", "http://127.0.0.1:9") // nothing listens here
        try {
            val page = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // The notice shows only after the page's retries run out, so this wait has to outlast
            // them.
            waitUntil("no-network notice") { page.findViewById<View>(R.id.unConnectWifi).visibility == View.VISIBLE }
            // While the notice is up the tip stays hidden.
            assertEquals(View.GONE, page.findViewById<View>(R.id.tvTip).visibility)
        } finally {
            System.clearProperty("panel.cloud")
        }
    }

    @Test
    fun confirmedCodeLogsThePanelIn() {
        val cloud = CloudStandIn()
        System.setProperty("panel.cloud", cloud.baseUrl())
        try {
            val page = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // A non-null key means the page has fetched a code; the mask text goes once the code
            // is drawn.
            waitUntil("QR code shown") { cloud.qrKey() != null && page.findViewById<View>(R.id.qrMaskText).visibility == View.GONE }
            assertFalse(UserRepository.getInstance(page).isLoggedIn())

            // Confirms the fetched code as the user's app would; the page learns of it only by
            // polling.
            cloud.confirmQrCode(cloud.qrKey(), "eu")

            waitUntil("logged in and the page closed") { UserRepository.getInstance(page).isLoggedIn() && page.isFinishing }
        } finally {
            System.clearProperty("panel.cloud")
            // Stopped after the property is cleared, so nothing new is sent to the stopped server.
            cloud.stop()
        }
    }
}
