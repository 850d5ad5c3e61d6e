/*
 * Starts an IO-dispatcher coroutine that watches the related-device id list and calls
 * devicesNotify() each time a different list arrives. A callbackFlow turns the manager's listener
 * into a flow, and ending the flow removes that listener. Setup and collection errors are logged,
 * not rethrown.
 */
package com.galrenex.localweb.web.modules.remote.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.model.IRelatedDeviceIdsChangedListener
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.remote.notifier.devicesNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Shared by every log line in this file.
 */
private const val TAG = "Remote.startRelatedDevicesCollection"

/**
 * 监听 RelatedDevices 信息变化
 */
fun CoroutineScope.startRelatedDevicesCollection(): Job {
    return launch(Dispatchers.IO) {
        try {
            Logger.i(TAG, "监听 RelatedDevices 信息")
            val relatedDevicesManager = RelatedDevicesManager.getInstance(LocalWebModule.requireContext())
            val flow = callbackFlow {
                val callback = relatedDevicesManager.registerRelatedDeviceIdsChanged(object : IRelatedDeviceIdsChangedListener.Stub() {
                    override fun onChanged(oldList: List<String>, newList: List<String>) {
                        // onChanged is not a suspend function, so trySend is used; oldList is
                        // ignored.
                        trySend(newList)
                    }
                })
                // Keeps the producer open until the collector stops, then destroys the
                // registration.
                awaitClose { callback.destroy() }
            }
                .distinctUntilChanged()
            // Equal consecutive lists, such as [a, b] twice, reach this block once.
            flow.collect { newIds ->
                Logger.i(TAG, "RelatedDevices 信息更新 $newIds")
                devicesNotify()
            }
        } catch (e: Exception) {
            // The returned Job completes normally after a logged failure.
            Logger.e(TAG, "监听 RelatedDevices 信息失败: $e")
        }
    }
}
