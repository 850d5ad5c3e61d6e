/*
 * Keeps two in-memory maps keyed by id, scanned BTHome devices and their bridge information, and
 * writes both to the repository in the background after most changes. restore merges the saved
 * maps in. Most mutators then edit a map and call persistAsync, which copies both maps under a
 * version number so a copy older than one already written is skipped. Devices move from scanned to
 * added to synced through flags set on the shared device objects. Queries filter on those flags,
 * and getSyncableDevices joins added devices with their bridge entry by id.
 */
package com.galrenex.bthome.domain.device

import android.util.Log
import com.galrenex.bthome.gateway.repository.DeviceRepository
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.BTHomeDevice
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DeviceManager(
    private val repository: DeviceRepository
) {

    // deviceId -> device
    private val devices = mutableMapOf<String, BTHomeDevice>()

    /**
     * Keyed by serial number, while remove and getSyncableDevices look entries up by device id, so
     * the two keys are expected to match.
     */
    private val bridgeDevices = mutableMapOf<String, BTHomeDeviceInformation>()

    /**
     * SupervisorJob keeps one failed save from cancelling later save coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val saveLock = Mutex()

    /**
     * Raised under synchronized(this) for each copy; savedVersion holds the newest version written
     * and is only touched under saveLock.
     */
    private var saveVersion = 0L

    private var savedVersion = 0L

    /**
     * Uses putAll rather than replacing, so entries already in memory stay unless the loaded data
     * has the same id; a null map is skipped.
     */
    suspend fun restore() {
        val (loadedDevices, loadedBridges) = repository.load()
        loadedDevices?.let { devices.putAll(it) }
        loadedBridges?.let { bridgeDevices.putAll(it) }
        Logger.d("BTHomeGateway","初始化数据： bridgeDevices：$bridgeDevices -----devices-----:$devices ")
    }

    private fun persistAsync() {
        // Each save runs as its own coroutine on the IO dispatcher with a copy of the maps; an
        // older copy is never written after a newer one, and callers return before the write finishes.
        val devicesSnapshot: MutableMap<String, BTHomeDevice>
        val bridgeSnapshot: MutableMap<String, BTHomeDeviceInformation>
        val version: Long
        synchronized(this) {
            devicesSnapshot = devices.toMutableMap()
            bridgeSnapshot = bridgeDevices.toMutableMap()
            // Taking the number in the same block as the copies keeps version order equal to copy
            // order. For example, copies 3 and 4 are launched; if 4 gets the lock first,
            // savedVersion becomes 4 and 3 is skipped.
            version = ++saveVersion
        }
        scope.launch {
            saveLock.withLock {
                if (version > savedVersion) {
                    repository.save(devicesSnapshot, bridgeSnapshot)
                    savedVersion = version
                }
            }
        }
    }

    // =====================================================
    // ======== BridgeDevice（M 层）
    // =====================================================

    fun saveBridgeDevice(device: BTHomeDeviceInformation) {
        bridgeDevices[device.serialNumber] = device
        persistAsync()
    }

    fun getBridgeDevice(deviceId: String): BTHomeDeviceInformation? {
        return bridgeDevices[deviceId]
    }

    fun getAllBridgeDevices():List<BTHomeDeviceInformation>{
        return bridgeDevices.values.toList()
    }

    fun getAllDevices(): List<BTHomeDevice> {
        return devices.values.toList()
    }

    fun getDevice(deviceId: String): BTHomeDevice? {
        return devices[deviceId]
    }

    // ---------------- 扫描阶段 ----------------

    fun upsertScannedDevice(
        id: String,
        name: String?,
        encrypted: Boolean
    ): Boolean {
        val existing = devices[id]

        val device = existing ?: BTHomeDevice(
            id = id,
            isEncrypted = encrypted
        ).also {
            devices[id] = it
        }

        device.name = name
        device.isEncrypted = encrypted
        device.isScanned = true

        // Only a first sighting starts a save; repeat scans update name and flags in memory only.
        // The return value tells the caller whether the device was new.
        if (existing == null) {
            persistAsync()
        }

        return existing == null
    }

    fun updateDeviceName(deviceId: String, name: String) {
        devices[deviceId]?.name = name
    }

    // ---------------- bindKey ----------------

    fun bindKey(deviceId: String, key: String): Boolean {
        persistAsync()
        return true
    }

    // ---------------- M1 → M2 ----------------

    fun markAdded(deviceId: String) {
        // Unknown ids are passed over by the safe calls, but a save still starts.
        devices[deviceId]?.isScanned = false
        devices[deviceId]?.isAdded = true
        persistAsync()
    }

    // ---------------- M2 同步 ----------------

    fun markSynced(deviceId: String, synced: Boolean = true) {
        devices[deviceId]?.isSynced = synced
        persistAsync()
    }

    fun markSupport(deviceId: String,isSupport: Boolean) {
        Log.d("BTHomeGateway","markSupport: $isSupport")
        devices[deviceId]?.isSupport = isSupport
        persistAsync()
    }

    // ---------------- remove ----------------

    fun remove(deviceId: String) {
        devices.remove(deviceId)
        bridgeDevices.remove(deviceId)
        persistAsync()
    }

    // ---------------- 查询 ----------------

    fun getScanned(): List<BTHomeDevice> =
        devices.values.filter { !it.isAdded }

    fun getAdded(): List<BTHomeDevice> =
        devices.values.filter { it.isAdded }

    fun getSyncedIds(): List<String> =
        devices.values.filter { it.isSynced }.map { it.id }

    /**
     * Added devices with no bridge entry are dropped; added A and B with only A in bridgeDevices
     * gives one element.
     */
    fun getSyncableDevices(): List<BTHomeDeviceInformation> {
        return devices.values
            .filter { it.isAdded }    // added
            .mapNotNull { bridgeDevices[it.id] } // 取出对应的 BridgeDeviceInformation
    }
}
