/*
 * Shows the app-wide loading dialog over a real activity, which serves only as host, and checks
 * that the dialog's only text is the given message resource. Dismissal happens in finally, so
 * later tests do not start with the dialog open.
 */
package com.galrenex.nspanelpro.ui

import android.os.Looper
import com.galrenex.nspanelpro.ui.activity.camera.RTSPCameraSettingsActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.veltaFen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app-wide loading dialog shows the message it is given. */
@RunWith(RobolectricTestRunner::class)
class GlobalLoadingTest : BehindGate() {
    @Test
    fun loadingDialogShowsTheGivenMessage() {
        val screen = Robolectric.buildActivity(RTSPCameraSettingsActivity::class.java).setup().get()
        GlobalLoading.show(screen, R.string.SCANING_WAIT_PLEASE)
        // Idling the main looper runs any work show queued, so the dialog is present before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        try {
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(true, dialog.isShowing)
            assertEquals(listOf(screen.getString(R.string.SCANING_WAIT_PLEASE)), texts(dialog.window!!.decorView))
        } finally {
            GlobalLoading.dismiss()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
