package com.galrenex.nspanelpro.ui

import android.content.Intent
import android.view.View
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IEWeLinkService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.nspanelpro.ui.details.switch_.SingleSwitchActivity
import com.veltaFen.R
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** A switch's detail page sends the toggle to its device when the switch is pressed. */
@RunWith(RobolectricTestRunner::class)
class DeviceDetailTest : BehindGate() {
    @Test
    fun switchPageTogglesTheDevice() {
        val context = RuntimeEnvironment.getApplication()
        runBlocking { DeviceRepository.getInstance(context).saveDevices(listOf(DeviceEntity("plug1", "switch", "Desk lamp", uiId = 1, parentid = null, denyFeatures = emptyList()))) }
        DeviceStatusManager.updateDeviceStatus("plug1", true)
        DeviceStatusManager.updateLanDeviceStatus("plug1", true)
        val sent = CopyOnWriteArrayList<String>()
        ServiceManager.eWeLinkLanService = object : IEWeLinkService {
            override suspend fun sendLanRequest(deviceid: String, queryParams: Map<String, String>) = emptyMap<String, Any?>()
            override suspend fun requestDeviceStatusChange(deviceid: String, queryParams: Map<String, String>): Int {
                sent += "$deviceid $queryParams"
                return 0
            }
        }
        val intent = Intent(context, SingleSwitchActivity::class.java).putExtra("deviceId", "plug1").putExtra("uiId", 1)
        val page = Robolectric.buildActivity(SingleSwitchActivity::class.java, intent).setup().get()

        page.findViewById<View>(R.id.touchable_switch).tap()

        waitUntil("toggle sent") { sent.any { it.startsWith("plug1 ") && "switch" in it } }
    }
}
