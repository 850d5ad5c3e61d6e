/*
 * Syncs each serial number in the given map to Matter in parallel, looking it up among the Zigbee
 * proxy's devices and recording it in shared thread-safe success or failure lists.
 * syncZigbeeDevices starts one IO coroutine per map entry and waits for all of them.
 * syncSubDeviceToMatter does the lookup and the sync call, with one shared semaphore letting at
 * most five sync calls run at once.
 */
package com.galrenex.matterbridge.business.bridge

import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.matterbridge.service.MatterBridgeService
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Zigbee设备同步
 */
internal suspend fun CoroutineScope.syncZigbeeDevices(
    syncMap: Map<String, Boolean>,
    failedSerialNumbers: CopyOnWriteArrayList<String>,
    successSerialNumbers: CopyOnWriteArrayList<String>
): List<Unit> {
    val serviceHub = ServiceHub.getInstance(MatterBridgeService.applicationContext)
    // Fails with IllegalStateException before any job starts, so neither list is changed.
    val zigbeeProxyService = serviceHub.getZigbeeProxyService()
        ?: error("获取 ZigbeeProxyService 失败")

    val jobs = ArrayList<Deferred<Unit>>()
    val zigbeeDeviceMap = zigbeeProxyService.zigbeeDeviceMap
    // 最多同时同步 5 个设备
    val semaphore = Semaphore(5)

    syncMap.forEach {
        jobs.add(
            async(Dispatchers.IO) {
                syncSubDeviceToMatter(
                    zigbeeDeviceMap,
                    it.key,
                    failedSerialNumbers,
                    semaphore,
                    successSerialNumbers,
                    it.value,
                )
            }
        )
    }
    // If any job throws, awaitAll throws too; otherwise the list holds one Unit per map entry.
    return jobs.awaitAll()
}

private suspend fun syncSubDeviceToMatter(
    subDeviceMap: Map<String, SubDevice>,
    serialNumber: String,
    failedSerialNumbers: CopyOnWriteArrayList<String>,
    semaphore: Semaphore,
    successSerialNumbers: CopyOnWriteArrayList<String>,
    isSyncMatter: Boolean
) {
    val zigbeeDevice = subDeviceMap[serialNumber]
    // An unknown serial is marked failed at once, without taking a permit.
    if (zigbeeDevice == null) {
        failedSerialNumbers.add(serialNumber)
        return
    }
    semaphore.acquire()
    // The permit is released in finally so that a throwing sync call does not hold it forever and
    // stall later jobs.
    val result = try {
        MatterBridgeDeviceManager.handleDeviceMatterSync(
            zigbeeDevice.deviceid,
            isSyncMatter
        )
    } finally {
        semaphore.release()
    }
    // If the sync call threw, the serial is added to neither list.
    if (result) {
        successSerialNumbers.add(serialNumber)
    } else {
        failedSerialNumbers.add(serialNumber)
    }
}
