/*
 * Runs the remote WebSocket module through its lifecycle. onInit registers four request handlers.
 * onMount launches seven coroutine collections on the given scope and keeps their jobs, and
 * onUnMount cancels those jobs. The name and panel collections share one DeviceCollectionConfig,
 * which matches devices through BleRemoteDeviceRepository and forwards status changes to
 * deviceStatusNotify. Jobs sit in a copy-on-write list, so iterating it while jobs are added does
 * not fail.
 */
package com.galrenex.localweb.web.modules.remote

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.remote.collection.startDeviceListCollection
import com.galrenex.localweb.web.modules.remote.collection.startDeviceStatusCollection
import com.galrenex.localweb.web.modules.remote.collection.startPairCollection
import com.galrenex.localweb.web.modules.remote.collection.startRelatedDevicesCollection
import com.galrenex.localweb.web.modules.remote.collection.startSessionAuthCollection
import com.galrenex.localweb.web.modules.remote.handler.DelDevicesHandler
import com.galrenex.localweb.web.modules.remote.handler.SetDeviceInfoHandler
import com.galrenex.localweb.web.modules.remote.handler.SetPairingStateHandler
import com.galrenex.localweb.web.modules.remote.handler.SyncDevicesToMatterHandler
import com.galrenex.localweb.web.modules.remote.notifier.deviceStatusNotify
import com.galrenex.localweb.web.util.DeviceCollectionConfig
import com.galrenex.localweb.web.util.cancelAll
import com.galrenex.localweb.web.util.startDeviceNameCollection
import com.galrenex.localweb.web.util.startDevicePanelCollection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Remote 模块。
 *
 * - 处理控制器发来的 setPairingState / delDevices / setDeviceInfo / syncDevicesToMatter 消息
 * - 设备列表变化时自动广播 devicesNotify
 */
class RemoteModule : BaseWsModule("remote") {

    /**
     * Holds every job launched in onMount so that onUnMount can cancel them together.
     */
    private val collectionJobs = CopyOnWriteArrayList<Job>()

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        super.onInit(manager, scope)
        // Three handlers receive the scope the module was given. SyncDevicesToMatterHandler is
        // passed without construction and gets no scope.
        registerRequest(SetPairingStateHandler(scope))
        registerRequest(DelDevicesHandler(scope))
        registerRequest(SetDeviceInfoHandler(scope))
        registerRequest(SyncDevicesToMatterHandler)
        Logger.i(TAG, "All handlers registered, collections started")
    }

    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        // Only the name and panel collections below use this context.
        val context = LocalWebModule.requireContext()
        // isModuleDevice keeps only local BLE remotes. getAddress scans every repository entry and
        // returns the key of the first one whose value has a matching deviceid, or null when none
        // match.
        val config = DeviceCollectionConfig(
            tag = TAG,
            isModuleDevice = { BleRemoteDeviceRepository.isLocalBleRemoteDevice(it.deviceId) },
            getAddress = { deviceId ->
                BleRemoteDeviceRepository.getAllBleRemoteDevices().entries
                    .firstOrNull { it.value.deviceid == deviceId }
                    ?.key
            },
            onStatusChanged = { deviceStatusNotify(it) }
        )
        // Each start call launches its job at once. Only the name and panel collections take the
        // context and config; the other five need neither.
        collectionJobs += scope.startDeviceListCollection()
        collectionJobs += scope.startDeviceStatusCollection()
        collectionJobs += scope.startDeviceNameCollection(context, config)
        collectionJobs += scope.startDevicePanelCollection(context, config)
        collectionJobs += scope.startPairCollection()
        collectionJobs += scope.startSessionAuthCollection()
        collectionJobs += scope.startRelatedDevicesCollection()
    }

    override suspend fun onUnMount() {
        // Cancels every job collected during onMount.
        collectionJobs.cancelAll()
    }

    companion object {
        const val TAG = "RemoteModule"
    }
}
