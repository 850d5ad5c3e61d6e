/*
 * Routes gateway events about BTHome devices into the device, scan and sync managers and answers
 * them with socket pushes. Handlers for one serial number take that device's coroutine Mutex from
 * deviceMutexMap, so their read, save and publish steps for the device run one after another.
 * Authentication depends on call order: setPendingAuthDevice must store an id before
 * onBindKeyResult arrives, or the result is dropped.
 */
package com.galrenex.bthome.gateway.adapter

import android.util.Log
import com.galrenex.bthome.domain.device.DeviceManager
import com.galrenex.bthome.domain.scen.ScanManager
import com.galrenex.bthome.domain.sync.SocketPushManager
import com.galrenex.bthome.domain.sync.SyncManager
import com.galrenex.bthome.model.GatewaySender
import com.galrenex.bthome.util.JsonExt
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MqttAdapter(

    private val deviceManager: DeviceManager,
    private val scanManager: ScanManager,
    private val syncManager: SyncManager,
    private val socketPushManager: SocketPushManager,
    private val sender: GatewaySender,
) {

    // 按设备加锁（防脏写）
    private val deviceMutexMap = ConcurrentHashMap<String, Mutex>()

    private fun getDeviceMutex(mac: String): Mutex {
        // The first call for a mac creates its Mutex, and later calls return that same one, which
        // makes the locking per device.
        return deviceMutexMap.getOrPut(mac) { Mutex() }
    }

    // 当前正在认证的设备
    private var pendingAuthDeviceId: String? = null


    /**
     启动或关闭扫描配对
     */
    fun onDiscovering(payload: Map<String, Any?>) {
        // A missing or non-Boolean discovering flag drops the event. countdown falls back to 180
        // when absent or not a number, and 60.5 would become 60.
        val discovering = payload["discovering"] as? Boolean ?: return
        val countdown = (payload["countdown"] as? Number)?.toInt() ?: 180

        if (discovering) {
            sender.sendSocket(mapOf("addBtDeviceTs" to System.currentTimeMillis()))
            scanManager.startScan(countdown)
        } else {
            scanManager.stopScan()
            sender.sendSocket(
                mapOf(
                    "addBtDevice" to mapOf(
                        "state" to "off",
                        "duration" to 0
                    )
                )
            )
        }
    }

    /**
     扫描到设备
     */
    suspend fun onDiscovered(payload: Map<String, Any?>) {
        try {
            val message = JsonExt.parsePayload(payload)
            if (message == null) {
                Logger.d("BTHomeGateway", "onDiscovered parsePayload message is null")
                return
            }

            Logger.d("BTHomeGateway", "onDiscovered parsePayload message ${message}")

            val serialNumber = message.serialNumber
            val mutex = getDeviceMutex(serialNumber)
            mutex.withLock {
               val name = getName(message)

                    val isEncrypted = message.linkLayerType.contains("Enc")
                    val isNew = deviceManager.upsertScannedDevice(
                        serialNumber, name, isEncrypted
                    )

                    val finalMessage = message.copy(friendlyName = name)

                    deviceManager.saveBridgeDevice(finalMessage)

                    Logger.d("BTHomeGateway", "onDiscovered parsePayload 是否是新设备 $isNew")

                    // Publishing happens only for a device the upsert reported as new that also
                    // has capabilities. The returned result is recorded through markSupport.
                    if (isNew && finalMessage.capabilities.isNotEmpty()) {
                  val res =  syncManager.publishDeviceInformation(finalMessage, false)
                        Log.d("BTHomeGateway", "publishDeviceInformation res: ${res}")
                        deviceManager.markSupport(serialNumber, res)
                    }

                    // Discovery pushes are throttled, so a device found within a second of the
                    // last push shows up only in a later push.
                    if (socketPushManager.shouldPush()) {
                        socketPushManager.pushDeviceList(deviceManager.getAllDevices())
                    }

            }
        }catch (e:Exception) {
            // Any exception from parsing or from the managers is logged here and not rethrown to
            // the caller.
            Logger.d("BTHomeGateway", "onDiscovered err: ${e}")
        }
    }

    /**
     * Example: a blank friendlyName with serial A4C1380012AB gives "BTHome 12AB". A serial shorter
     * than four characters is appended whole.
     */
    private fun getName(message: BTHomeDeviceInformation): String {
        val name = message.friendlyName.ifBlank { "BTHome" }
        val postfix = message.serialNumber.takeLast(4)
        return "$name $postfix"
    }

    /**
     认证结果
     */
    suspend fun onBindKeyResult(payload: Map<String, Any?>) {
        // A missing or non-Boolean success counts as failure. The pending id is cleared in both
        // cases, inside that device's lock.
        val success = payload["success"] as? Boolean ?: false

        val deviceId = pendingAuthDeviceId ?: return

        val mutex = getDeviceMutex(deviceId)
        mutex.withLock {
            if (success) {
                deviceManager.markAdded(deviceId)
                socketPushManager.pushDeviceList(deviceManager.getAllDevices())
            }

            pendingAuthDeviceId = null
        }
    }

    /**
     设备属性
     */
    suspend fun onDeviceInfo(payload: Map<String, Any?>) {
        val message = JsonExt.parsePayload(payload) ?: return
        val serialNumber = message.serialNumber

        // Info for a device unknown to deviceManager is ignored before any lock is taken.
        val device = deviceManager.getDevice(serialNumber)
        if (device == null) {
            Logger.d("BTHomeGateway", "onDeviceInfo, 该设备未添加")
            return
        }

        val mutex = getDeviceMutex(serialNumber)
        mutex.withLock {
          val name = getName(message)

            deviceManager.updateDeviceName(serialNumber, name)

            // 判断是否要同步能力
            val isEncrypted = message.linkLayerType.contains("Enc")
            val finalMessage = message.copy(friendlyName = name)

            deviceManager.saveBridgeDevice(finalMessage)

            // Capabilities are published only for encrypted devices (linkLayerType containing
            // "Enc") that carry capabilities and are not yet marked as supported.
            if (isEncrypted
                && finalMessage.capabilities.isNotEmpty()
                && !device.isSupport
            ) {

                val res = syncManager.publishDeviceInformation(finalMessage, false)

                Log.d("BTHomeGateway", "publishDeviceInformation res: ${res}")
                deviceManager.markSupport(serialNumber, res)
            }

            // Unlike the push in onDiscovered, this one is not throttled.
            socketPushManager.pushDeviceList(deviceManager.getAllDevices())
        }
    }

    suspend fun onDeleted(deviceId: String) {

        // Runs without the per-device mutex, in this order: sync deletion, then local removal,
        // then the refreshed list.
        syncManager.deleteSync(deviceId)

        deviceManager.remove(deviceId)

        socketPushManager.pushDeviceList(deviceManager.getAllDevices())
    }

    //添加设备
    fun setPendingAuthDevice(id: String) {
        // Only one pending id is held, so a second call before the bind result replaces the first.
        pendingAuthDeviceId = id
    }
}
