package com.galrenex.nspanelpro.ui

import android.view.View
import com.galrenex.nspanelpro.ui.activity.LoginActivity
import com.veltaFen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The QR login page asks the cloud for a code; when the cloud does not answer it shows the no-network notice after its retries. */
@RunWith(RobolectricTestRunner::class)
class QrLoginTest : BehindGate() {
    @Test
    fun noCloudAnswerShowsTheNetworkNotice() {
        System.setProperty("panel.cloud", "http://127.0.0.1:9") // nothing listens here
        try {
            val page = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            waitUntil("no-network notice") { page.findViewById<View>(R.id.unConnectWifi).visibility == View.VISIBLE }
            assertEquals(View.GONE, page.findViewById<View>(R.id.tvTip).visibility)
        } finally {
            System.clearProperty("panel.cloud")
        }
    }
}
