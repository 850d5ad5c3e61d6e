package com.galrenex.nspanelpro.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.nspanelpro.ui.activity.camera.CameraListActivity
import com.galrenex.nspanelpro.ui.activity.camera.RTSPCameraDetailsActivity
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The cameras list shows the stored cameras; a tap opens the camera's details. */
@RunWith(RobolectricTestRunner::class)
class CameraListTest : BehindGate() {
    @Test
    fun listsStoredCameraAndOpensIt() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            DeviceRepository.getInstance(app).saveDevices(listOf(DeviceEntity("cam1", "camera", "Porch", uiId = 10002,
                tags = mapOf("rtspUrl" to "rtsp://127.0.0.1:8554/porch"))))
        }
        val screen = Robolectric.buildActivity(CameraListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.cameraRecyclerView)
        waitUntil("camera row") { "Porch" in texts(list) }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.emptyCameraLayout).visibility)

        list.getChildAt(0).performClick()
        assertEquals(RTSPCameraDetailsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
