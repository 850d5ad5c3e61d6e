/*
 * Watches the manager's list of supported Matter sub-devices on the IO dispatcher and sends a
 * zigbee device notification whenever a different list arrives. A listener callback is turned into
 * a flow, and the returned job keeps collecting until it is cancelled or fails.
 */
package com.galrenex.localweb.web.modules.zigbee.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManager
import com.galrenex.common.model.ISupportMatterSubDevicesChangedListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.zigbee.notifier.devicesNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

private const val TAG = "ZigbeeModule.startSupportMatterSubDevicesCollection"

fun CoroutineScope.startSupportMatterSubDevicesCollection(): Job =
    this.launch(Dispatchers.IO) {
        try {
            Logger.i(TAG, "监听 SupportMatterSubDevices 信息")
            val context = LocalWebModule.requireContext()
            val manager = SupportMatterSubDevicesManager.getInstance(context)
            // The listener stays registered only while the flow is collected, because cancelling
            // the job runs awaitClose, which destroys the registration.
            val changedFlow = callbackFlow {
                val listener = object : ISupportMatterSubDevicesChangedListener.Stub() {
                    override fun onChanged(
                        oldList: List<String>,
                        newList: List<String>,
                    ) {
                        // trySend does not suspend the callback, so if the flow's buffer is full
                        // the list is dropped.
                        trySend(newList)
                    }
                }
                val closeable = manager.registerSupportMatterSubDevicesChanged(listener)
                awaitClose {
                    closeable.destroy()
                }
            }.distinctUntilChanged()
            // Because of distinctUntilChanged, equal consecutive lists such as ["a"] then ["a"]
            // cause only one notification.
            changedFlow.collect { list ->
                Logger.i(TAG, "SupportMatterSubDevices 信息更新 $list")
                devicesNotify(ServiceManager.zigbeeService)
            }
        } catch (e: Exception) {
            // Any failure during setup or collection is logged, and the coroutine then ends
            // without retrying.
            Logger.e(TAG, "监听 SupportMatterSubDevices 信息失败: $e")
        }
    }
