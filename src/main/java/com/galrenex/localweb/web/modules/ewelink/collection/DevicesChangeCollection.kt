/*
 * Launches an IO coroutine that watches the repository's flow of all devices, drops the entry
 * whose deviceId equals this device's static ID, and calls the argument-less devicesNotify once
 * the filtered list changes and then stays quiet for 800 ms.
 */
package com.galrenex.localweb.web.modules.ewelink.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.ewelink.notifier.devicesNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

private const val TAG = "EwelinkModule.startDevicesChangeCollection"

fun CoroutineScope.startDevicesChangeCollection(): Job {
    return launch(Dispatchers.IO) {
        try {
            val app = LocalWebModule.requireContext()
            val staticDeviceId = StaticDataManager.getDeviceID()
            // distinctUntilChanged compares the filtered lists, so updates to this device's own
            // entry push nothing, and debounce(800) turns three updates within 500 ms into one
            // push 800 ms after the last.
            DeviceRepository.getInstance(app)
                .getAllDevicesFlow()
                // leave out this device itself
                .map { list ->
                    list.filter { device -> device.deviceId != staticDeviceId }
                }
                .distinctUntilChanged()
                .debounce(800)
                .collect {
                    Logger.d(TAG, "设备数据发生变化，推送 devicesNotify")
                    devicesNotify()
                }
        } catch (e: Exception) {
            // Any exception here ends the job and is only logged, so watching and pushing stop.
            Logger.e(TAG, "监听设备变化失败: $e")
        }
    }
}
