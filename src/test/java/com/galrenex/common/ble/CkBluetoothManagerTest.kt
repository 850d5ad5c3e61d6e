/*
 * Drives CkBluetoothManager against Robolectric's shadow Bluetooth adapter, seeded with one bonded
 * speaker and an A2DP proxy. Discovery broadcasts and a BLE scan result are then played into the
 * manager. The first test checks that the peripheral list holds the bonded device and only the
 * found headphone. It also checks that a raw advert handed to the scan callbacks arrives on
 * rawAdvFlow with its address, signal strength and bytes. The second test checks that destroy
 * leaves no receiver for found-device broadcasts. Permissions, the key store and
 * SecureConfigManager are set up before initialize in both tests.
 */
package com.galrenex.common.ble

import android.Manifest
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.TestKeyStore
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow

/** Bluetooth: bonded and found audio devices fill the peripheral list; adverts of the panel's remotes reach the raw flow. */
@RunWith(RobolectricTestRunner::class)
class CkBluetoothManagerTest {
    @Test
    fun scanAndAdverts() = runBlocking<Unit> {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val speaker = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(adapter).setBondedDevices(setOf(speaker))
        // Set before initialize, so any request the manager makes for the A2DP profile proxy gets
        // this object; Shadow.newInstanceOf creates it without calling a public constructor.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp::class.java))

        CkBluetoothManager.initialize(context)
        CkBluetoothManager.enable()
        // The speaker is present right after enable, before any broadcast, so the bonded set is
        // read in when scanning starts.
        assertEquals(true, CkBluetoothManager.getPeripheralById("00:11:22:33:44:55")?.bonded)
        assertTrue(adapter.isDiscovering)

        // Sends the system's found-device broadcast, carrying the device and its class as extras.
        fun found(address: String, deviceClass: Int) = context.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address))
            .putExtra(BluetoothDevice.EXTRA_CLASS, BluetoothClass(deviceClass)))
        found("AA:BB:CC:DD:EE:01", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
        // A phone class is sent alongside the headphone one; the key check below shows that only
        // the audio device is added.
        found("AA:BB:CC:DD:EE:02", BluetoothClass.Device.PHONE_SMART)
        // Broadcasts are delivered on the main looper, so it is idled before peripheralMap is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("00:11:22:33:44:55", "AA:BB:CC:DD:EE:01"), CkBluetoothManager.peripheralMap.value.keys)
        CkBluetoothManager.stopScan()

        CkBluetoothManager.openRawBluetoothListen()
        // The collector is started before the advert is sent, and yield lets it subscribe first,
        // so the packet is not missed by a flow that does not replay. The 5 s timeout fails the
        // test instead of hanging it if nothing arrives.
        val packet = async { withTimeout(5_000) { CkBluetoothManager.rawAdvFlow.first() } }
        yield()
        val advert = byteArrayOf(2, 1, 6, 5, 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0x12, 0x34)
        // ScanRecord.parseFromBytes needs a well-formed record. The same bytes are compared with
        // rawBytes later, so the manager must pass on the raw record rather than a re-encoding of
        // it.
        val result = ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"), ScanRecord.parseFromBytes(advert), -60, 0L)
        // The result is pushed into every callback the shadow scanner holds, which takes in the
        // one openRawBluetoothListen registered.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { (it as ScanCallback).onScanResult(ScanSettingsAll, result) }
        val received = packet.await()
        assertEquals("AA:BB:CC:DD:EE:03", received.mac)
        assertEquals(-60, received.rssi)
        assertArrayEquals(advert, received.rawBytes)
        CkBluetoothManager.closeRawBluetoothListen()
    }

    @Test
    fun destroyReleasesTheDiscoveryReceiver() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp::class.java))
        CkBluetoothManager.initialize(context)
        // destroy is called straight after initialize, with no enable in between.
        CkBluetoothManager.destroy()
        assertEquals(emptyList<Any>(), shadowOf(context).getReceiversForIntent(Intent(BluetoothDevice.ACTION_FOUND)))
    }
}

/**
 * The callback type passed with the test scan result; a file-level constant keeps the long
 * qualified name out of the call.
 */
private const val ScanSettingsAll = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES
