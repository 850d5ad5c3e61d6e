package com.galrenex.common.manager.operator

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.bindTo
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import java.lang.reflect.Proxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Another process controls a device through the bound OperatorManagerService; the promise tells the outcome. */
@RunWith(RobolectricTestRunner::class)
class OperatorManagerTest {
    @Test
    fun controlFromAnotherProcess() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // An empty denyFeatures list means no feature of the lamp is refused.
        DeviceRepository.getInstance(context).saveDevices(listOf(DeviceEntity("lamp", "switch", "Lamp", uiId = 1, denyFeatures = emptyList())))
        DeviceStatusManager.updateDeviceStatus("lamp", true)
        val sent = mutableListOf<String>()
        // Every call is recorded with its first two arguments and answers 0. A method whose return
        // type cannot take an Int would throw ClassCastException.
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            sent += "${method.name} ${args[0]} ${args[1]}"
            0
        } as IWebSocketService
        val operator = bindTo(OperatorManagerService::class.java) { OperatorManager.getInstance(context) }

        suspend fun control(deviceId: String): Boolean {
            val outcome = CompletableDeferred<Boolean>()
            // Exactly one of the two callbacks completes the outcome; a second completion is
            // ignored.
            operator.changeDeviceStatus(deviceId, mapOf("switch" to "on"), object : IPromiseCallback.Stub() {
                override fun onResolve() { outcome.complete(true) }
                override fun onReject() { outcome.complete(false) }
            })
            // If neither callback comes, withTimeout throws after 10 s.
            return withTimeout(10_000) { outcome.await() }
        }

        assertEquals(true, control("lamp"))
        // The payload prints as the Map's toString, "{switch=on}".
        assertEquals(listOf("requestRelationalDeviceStatusChange lamp {switch=on}"), sent)
        // An unknown device id must be rejected.
        assertEquals(false, control("gone"))
    }
}
