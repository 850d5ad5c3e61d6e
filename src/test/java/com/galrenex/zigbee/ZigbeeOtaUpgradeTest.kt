package com.galrenex.zigbee

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.eventbus.ZigbeeWsEventBus.ZigbeeEvent.OtaProgress
import com.galrenex.common.eventbus.ZigbeeWsEventBus.ZigbeeEvent.OtaResult
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sub-device OTA upgrade: the app's request reaches the bridge, its progress events come out as upgrading, and its finish leaves the device on the new firmware. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeOtaUpgradeTest {
    @Test
    fun upgradeRunsToFinish() {
        val (bridge, service) = ZigbeeRig.start()
        val events = CopyOnWriteArrayList<ZigbeeWsEventBus.ZigbeeEvent>()
        // A separate scope so the collector, which never ends, can be cancelled in finally.
        val watcher = CoroutineScope(Dispatchers.IO)
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG) != null }
            // started undispatched: the collector has subscribed (the bus keeps no replay) before the upgrade is asked for
            watcher.launch(start = CoroutineStart.UNDISPATCHED) { ZigbeeWsEventBus.events.collect { events += it } }
            // 1.0.5 is the firmware version the device is expected to report at the end.
            service.handleSubDeviceUpgrade(ZigbeeRig.PLUG, JSONObject().put("version", "1.0.5"))
            // 60 seconds: the upgrade goes through its progress steps before finishing.
            ZigbeeRig.waitUntil(60) { events.any { it is OtaResult && it.upgradeState == "finish" } }
            // each bridge message is handled on its own coroutine, so the progress events need not come in the order sent
            ZigbeeRig.waitUntil { events.any { it is OtaProgress && it.serialNumber == ZigbeeRig.PLUG && it.otaPercentage?.toInt() == 100 } }
            // The active OTA state is cleared once the upgrade finishes.
            assertNull(service.getActiveOtaState(ZigbeeRig.PLUG))
            // Polled on its own: the new firmware version may arrive after the finish event.
            ZigbeeRig.waitUntil { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG)?.rawMessage?.firmwareVersion == "1.0.5" }
        } finally {
            // Cancelled first, so the collector does not outlive the test.
            watcher.cancel()
            bridge.stop()
        }
    }
}
