/*
 * Exercises the camera screens under Robolectric. The list shows a stored RTSP camera, and a tap
 * on its row starts the details screen. The creator screen stores a camera whose name and URL come
 * from answers fed to its input screens. The settings screen's delete question is gone after a
 * recreate. Screens are driven through their views and Robolectric's record of started activities,
 * and stored results are polled through the repository.
 */
package com.galrenex.nspanelpro.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.nspanelpro.ui.activity.camera.CameraListActivity
import com.galrenex.nspanelpro.ui.activity.camera.RTSPCameraCreatorActivity
import com.galrenex.nspanelpro.ui.activity.camera.RTSPCameraDetailsActivity
import com.galrenex.nspanelpro.ui.activity.camera.RTSPCameraSettingsActivity
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The cameras list shows the stored cameras and a tap opens one; an RTSP camera added with its name and URL is stored;
 * the delete question on a camera's settings closes when the screen is recreated.
 */
@RunWith(RobolectricTestRunner::class)
class CameraListTest : BehindGate() {
    @Test
    fun listsStoredCameraAndOpensIt() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // A uiId 10002 camera with an rtspUrl tag is what the list shows, and what the creator
            // test later looks for.
            DeviceRepository.getInstance(app).saveDevices(listOf(DeviceEntity("cam1", "camera", "Porch", uiId = 10002,
                tags = mapOf("rtspUrl" to "rtsp://127.0.0.1:8554/porch"))))
        }
        val screen = Robolectric.buildActivity(CameraListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.cameraRecyclerView)
        waitUntil("camera row") { "Porch" in texts(list) }
        // Once a row shows, the empty-list layout is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.emptyCameraLayout).visibility)

        list.getChildAt(0).performClick()
        // The tap opens no screen under Robolectric, so the result is read back as the next
        // started activity.
        assertEquals(RTSPCameraDetailsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun addedRtspCameraIsStored() {
        val app = RuntimeEnvironment.getApplication()
        val creator = Robolectric.buildActivity(RTSPCameraCreatorActivity::class.java).setup().get()
        // Each row opens an input screen for a result. The test answers it with RESULT_OK and the
        // text under result_text, as that screen would.
        fun enter(row: Int, text: String) {
            creator.findViewById<View>(row).tap()
            shadowOf(creator).receiveResult(shadowOf(creator).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("result_text", text))
        }
        enter(R.id.deviceNameOption, "Garage")
        enter(R.id.rtspUrlOption, "rtsp://127.0.0.1:8554/garage")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the nav bar ignores taps within its debounce time of the panel's start
        // The nav bar's right action is either a text or an icon, and whichever is shown is
        // clicked.
        listOf(R.id.tvNavRightText, R.id.btnNavRightIconLayout).map { creator.findViewById<View>(R.id.rtspCameraNavBar).findViewById<View>(it) }
            .first { it.isShown }.performClick()

        // The save may finish after the click, so the repository is polled for a uiId 10002 device
        // carrying both the name and the URL.
        waitUntil("camera stored") {
            runBlocking { DeviceRepository.getInstance(app).getDevicesByUiIds(listOf(10002)) }
                .any { it.name == "Garage" && it.tags?.get("rtspUrl") == "rtsp://127.0.0.1:8554/garage" }
        }
    }

    @Test
    fun deleteQuestionClosesWhenTheSettingsScreenIsRecreated() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RTSPCameraSettingsActivity::class.java)
            .putExtra("camera_id", "cam1").putExtra("camera_name", "Porch").putExtra("rtsp_url", "rtsp://127.0.0.1:8554/porch")
        val settings = Robolectric.buildActivity(RTSPCameraSettingsActivity::class.java, intent).setup()
        // The delete button raises a question dialog once the main looper runs.
        settings.get().findViewById<View>(R.id.deleteDeviceBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The lambda reads get() on each call, so after recreate it looks at the new activity
        // instance.
        val questions = { settings.get().supportFragmentManager.fragments.filterIsInstance<GlobalDialog.NormalDialogFragment>() }
        assertEquals(1, questions().size)

        // the panel is turned while the question shows: its answer's listener is gone, so the question goes too
        settings.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After the recreate and an idle, no question fragment remains.
        assertEquals(0, questions().size)
    }
}
