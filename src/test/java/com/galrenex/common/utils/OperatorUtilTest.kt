package com.galrenex.common.utils

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IEWeLinkService
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A control goes to the service that the device's kind and state call for, through ServiceManager. */
@RunWith(RobolectricTestRunner::class)
class OperatorUtilTest {
    @Test
    fun routesByTransport() = runBlocking<Unit> {
        val context = RuntimeEnvironment.getApplication()
        DeviceRepository.getInstance(context).saveDevices(listOf(
            DeviceEntity("plug", "switch", "Plug", uiId = 1, denyFeatures = emptyList()),
            DeviceEntity("zb", "switch", "Zigbee plug", uiId = 1000),
        ))
        val calls = mutableListOf<String>()
        var lanAnswer = 0
        ServiceManager.eWeLinkLanService = object : IEWeLinkService {
            override suspend fun sendLanRequest(deviceid: String, queryParams: Map<String, String>) = emptyMap<String, Any?>()
            override suspend fun requestDeviceStatusChange(deviceid: String, queryParams: Map<String, String>): Int {
                calls += "lan $deviceid $queryParams"
                return lanAnswer
            }
        }
        // A dynamic proxy answers every IWebSocketService method with 0 and records its name and
        // first two arguments, so the assertion shows which method handled the control.
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            calls += "${method.name} ${args[0]} ${args[1]}"
            0
        } as IWebSocketService
        val on = mapOf("switch" to "on")

        // Online both through the cloud and on the LAN, so the first control goes to the LAN
        // service.
        DeviceStatusManager.updateDeviceStatus("plug", true)
        DeviceStatusManager.updateLanDeviceStatus("plug", true)
        // The LAN service answers 0, which is passed back as is.
        assertEquals(0, OperatorUtil.changeDeviceStatus(context, "plug", on))
        // A non-zero LAN answer makes the next control retry through
        // requestRelationalDeviceStatusChange, and the caller still gets that call's 0.
        lanAnswer = 1
        assertEquals(0, OperatorUtil.changeDeviceStatus(context, "plug", on))
        assertEquals(listOf("lan plug $on", "lan plug $on", "requestRelationalDeviceStatusChange plug $on"), calls)

        DeviceStatusManager.updateLanDeviceStatus("plug", false)
        DeviceStatusManager.updateDeviceStatus("plug", false)
        // Offline on both paths.
        assertEquals(OperatorUtil.DEVICE_IS_OFFLINE, OperatorUtil.changeDeviceStatus(context, "plug", on))
        // "gone" is in no stored device.
        assertEquals(OperatorUtil.MISS_THIS_DEVICE, OperatorUtil.changeDeviceStatus(context, "gone", on))
        // a sub-device of this panel goes to the Zigbee service, here not bound
        assertEquals(OperatorUtil.ZIGBEE_CTL_ERROR, OperatorUtil.changeDeviceStatus(context, "zb", on))
    }
}
