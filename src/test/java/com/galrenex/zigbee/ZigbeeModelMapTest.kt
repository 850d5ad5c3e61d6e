package com.galrenex.zigbee

import cloud.CloudStandIn
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.zigbee.business.convertmodel.getTermuxPath
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Model-map sync: with the long connection up when the bridge comes online, the cloud's model list is written to the bridge's path, the bridge is told, and a paired device takes the mapped model. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeModelMapTest {
    @Test
    fun cloudModelReachesDevice() {
        val app = RuntimeEnvironment.getApplication()
        // Set before the service starts, so it has a version name from its first request on.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.0"
        val cloud = CloudStandIn()
        System.setProperty("panel.cloud", cloud.baseUrl())
        // The cloud maps S26R2ZB to S26R2ZB-EU; the wait below checks that the plug takes the
        // mapped name.
        cloud.putZigbeeModel("S26R2ZB", "S26R2ZB-EU", 7015)
        // The bridge's data folder under Termux, as on the panel.
        val termux = File("/data/data/com.termux")
        // Remembers whether this test made the Termux folder: cleanup removes the whole tree only
        // then, and otherwise just the file.
        val made = !termux.exists()
        // Parents are made and any old file deleted, so the file found later is the one this run
        // wrote.
        File(getTermuxPath()).apply { parentFile!!.mkdirs(); delete() }
        // The long connection is up; nothing else of it is needed here.
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, _ ->
            if (method.name == "isConnected") true else null
        } as IWebSocketService
        val (bridge, service) = ZigbeeRig.start()
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            // 60 seconds: the model list must be fetched and written and the bridge told before
            // the plug pairs with the mapped model.
            ZigbeeRig.waitUntil(60) { ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(ZigbeeRig.PLUG)?.rawMessage?.galrenexModel == "S26R2ZB-EU" }
        } finally {
            bridge.stop()
            ServiceManager.webSocketService = null
            System.clearProperty("panel.cloud")
            cloud.stop()
            if (made) termux.deleteRecursively() else File(getTermuxPath()).delete()
        }
    }
}
