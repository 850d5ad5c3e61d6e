package com.galrenex.bthome

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Looper
import com.galrenex.bthome.gateway.datastore.bthomeDataStore
import com.galrenex.bthome.gateway.repository.DeviceRepository
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.service_manager.BTHomeDevice
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceHubService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.testing.DeviceKeyStore
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** BTHomeService started and bound as AppLauncher does, its proxy in the hub, a Matter bridge that records syncs; on the test broker. */
internal class BTHomeRig {
    val app = RuntimeEnvironment.getApplication()
    val matterSyncs = CopyOnWriteArrayList<Pair<String, Boolean>>()
    val service: BTHomeService

    init {
        // The key store is installed before SecureConfigManager.initialize.
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // the panel's ROM grants the manifest's Bluetooth permissions
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        CkBluetoothManager.initialize(app)
        val hub = Robolectric.buildService(ServiceHubService::class.java).create().get()
        // bindService to ServiceHubService is answered with this hub's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ServiceHubService::class.java), hub.onBind(Intent()))
        // This Matter bridge is a dynamic proxy. Only handleDeviceMatterSync does work. hashCode
        // and toString are answered because the proxy is also used as an ordinary object.
        val matter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMatterBridgeService::class.java)) { _, method, args ->
            when (method.name) {
                "handleDeviceMatterSync" -> {
                    // The call is recorded as an (id, synced) pair and resolved, so the service's
                    // sync completes.
                    matterSyncs += args[0] as String to args[1] as Boolean
                    (args[2] as IPromiseCallback).onResolve()
                }
                "hashCode" -> 0
                "toString" -> "MatterBridgeService"
                else -> null
            }
        } as IMatterBridgeService
        // attachInterface makes a same-process asInterface return the proxy directly, with no
        // transact.
        pumping { ServiceHub.getInstance(app).registerMatterBridgeService(Binder().apply { attachInterface(matter, IMatterBridgeService.DESCRIPTOR) }) }

        service = Robolectric.buildService(BTHomeService::class.java).create().get()
        ServiceManager.btHomeService = service
        BTHomeProxyService.startBTHomeProxyService(app)
    }

    /** Opens discovery as the app's socket request does, once the gateway answers on the broker. */
    fun discover() {
        val on = JSONObject("""{"addBtDevice":{"state":"on","duration":180}}""")
        val end = System.currentTimeMillis() + 60_000
        // Polls every 500 ms for up to 60 s. A thrown exception or a non-true answer counts as the
        // gateway not answering yet.
        while (runCatching { pumping { service.handleAddDeviceDiscover(on) } }.getOrDefault(false) != true) {
            assertTrue("gateway did not answer", System.currentTimeMillis() < end)
            Thread.sleep(500)
        }
    }

    /** Feeds an advert to the scan callback the BLE manager registered. */
    fun advertise(mac: String, advert: ByteArray) {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // The BLE manager registers its scan callback asynchronously, so the advert waits for it.
        waitUntil { scanner.scanCallbacks.isNotEmpty() }
        val result = ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(advert), -60, System.nanoTime())
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** The devices the gateway stored. */
    fun stored(): Map<String, BTHomeDevice> = pumping { DeviceRepository(app.bthomeDataStore).load().first ?: emptyMap() }

    /** Runs [block] off the main thread while the main looper keeps turning. */
    fun <T> pumping(block: suspend () -> T): T {
        // The block runs on IO so that it may wait on main-thread work, which waitUntil drives by
        // idling the looper. runBlocking then only takes the finished result or rethrows its
        // exception.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        waitUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Under Robolectric, posted main-thread tasks run only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * Spaces are ignored; for example, "02CA09" gives the bytes 0x02, 0xCA, 0x09.
         */
        fun hex(s: String): ByteArray = s.replace(" ", "").chunked(2).map { it.toInt(16).toByte() }.toByteArray()

        /** Flags, BTHome v2 service data (UUID 0xFCD2, little-endian) and a complete local name. */
        fun advert(serviceData: ByteArray, name: String): ByteArray {
            val uuid = hex("D2FC") + serviceData
            // Each AD structure's length byte counts its type byte plus data. Seven service bytes
            // give a UUID block of 9 and a length of 10. The name length uses char count, so names
            // must be ASCII.
            return hex("020106") + byteArrayOf((uuid.size + 1).toByte(), 0x16) + uuid +
                byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray()
        }
    }
}
