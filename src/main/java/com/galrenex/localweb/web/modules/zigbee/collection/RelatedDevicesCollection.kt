/*
 * Launches an IO coroutine that turns the related-devices manager's ID-change callback into a
 * flow. For each new distinct list, it refreshes device state through devicesNotify with the
 * Zigbee service. The ID list itself is only logged. Any exception during setup or collection is
 * logged and ends the coroutine.
 */
package com.galrenex.localweb.web.modules.zigbee.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.model.IRelatedDeviceIdsChangedListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.zigbee.notifier.devicesNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private const val TAG = "ZigbeeModule.startRelatedDevicesCollection"

fun CoroutineScope.startRelatedDevicesCollection(): Job {
    return launch(Dispatchers.IO) {
        try {
            Logger.i(TAG, "监听 RelatedDevices 信息")

            val context = LocalWebModule.requireContext()
            val relatedDevicesManager = RelatedDevicesManager.getInstance(context)

            val relatedDeviceIdsChanged = callbackFlow {
                val callback = object : IRelatedDeviceIdsChangedListener.Stub() {
                    override fun onChanged(
                        oldList: MutableList<String>,
                        newList: MutableList<String>
                    ) {
                        // trySend never blocks the callback thread, and if the channel cannot
                        // accept the list, that list is dropped.
                        trySend(newList)
                    }
                }
                val handle = relatedDevicesManager.registerRelatedDeviceIdsChanged(callback)
                // Unregisters the listener when the collector is cancelled or the flow closes.
                awaitClose { handle.destroy() }
            }.distinctUntilChanged()
            // distinctUntilChanged skips consecutive lists with equal contents, so a repeated
            // callback with the same IDs triggers no notify.
            relatedDeviceIdsChanged.collect { ids ->
                Logger.i(TAG, "RelatedDevices 信息更新 $ids")
                devicesNotify(ServiceManager.zigbeeService)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "监听 RelatedDevices 信息失败: $e")
        }
    }
}
