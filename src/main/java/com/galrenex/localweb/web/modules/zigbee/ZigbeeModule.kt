/*
 * Bridges Zigbee sub-device management to the WebSocket layer by registering request handlers and
 * running state-collection coroutines for as long as the module is mounted. onInit registers the
 * handlers only after the Zigbee service is ready, and each handler that needs the service gets
 * the instance that exists at that moment. onMount registers a bind-state listener and starts the
 * collections. onUnMount undoes both. Jobs are kept in two lists: one is tied to the mount
 * lifecycle, and the other is tied to the service being bound.
 */
package com.galrenex.localweb.web.modules.zigbee

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.zigbee.collection.startCommissionCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startDeviceListCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startDeviceStatusCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startFirmwareVersionCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startOtaCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startRelatedDevicesCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startRepeaterGatewayCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startRepeaterPairCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startSessionZigbeeAuthCollection
import com.galrenex.localweb.web.modules.zigbee.collection.startSupportMatterSubDevicesCollection
import com.galrenex.localweb.web.modules.zigbee.handler.ChannelScanHandler
import com.galrenex.localweb.web.modules.zigbee.handler.ChannelSwitchHandler
import com.galrenex.localweb.web.modules.zigbee.handler.CheckFirmwareHandler
import com.galrenex.localweb.web.modules.zigbee.handler.DelDevicesHandler
import com.galrenex.localweb.web.modules.zigbee.handler.SetCommissionStateHandler
import com.galrenex.localweb.web.modules.zigbee.handler.SetDeviceInfoHandler
import com.galrenex.localweb.web.modules.zigbee.handler.SetRepeaterPairStateHandler
import com.galrenex.localweb.web.modules.zigbee.handler.SyncDevicesToMatterHandler
import com.galrenex.localweb.web.modules.zigbee.handler.UnpairRepeaterGatewayHandler
import com.galrenex.localweb.web.modules.zigbee.handler.UpgradeFirmwareHandler
import com.galrenex.localweb.web.modules.zigbee.notifier.deviceStatusNotify
import com.galrenex.localweb.web.modules.zigbee.service.IconManager
import com.galrenex.localweb.web.util.DeviceCollectionConfig
import com.galrenex.localweb.web.util.cancelAll
import com.galrenex.localweb.web.util.startDeviceNameCollection
import com.galrenex.localweb.web.util.startDevicePanelCollection
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Zigbee 设备管理 WebSocket 模块。
 *
 * 负责将 Zigbee 子设备的状态、OTA、入网、中继器和 Matter 同步等业务
 * 映射到 WebSocket 消息处理链路，并在连接生命周期内管理相关收集任务。
 *
 * @see BaseWsModule
 * @see WsMessageManager
 */
class ZigbeeModule : BaseWsModule("zigbee") {

    /** 用于管理所有收集协程的生命周期 */
    private val collectionJobs = CopyOnWriteArrayList<Job>()
    /**
     * Holds only the session-auth collection that is started on each bind of the Zigbee service;
     * unbind and unmount clear it through cancelAll, separately from the mount-scoped jobs.
     */
    private val zigbeeCollectionJobs = CopyOnWriteArrayList<Job>()

    /**
     * Registered in onMount and unregistered in onUnMount, so bind callbacks only take effect
     * while the module is mounted.
     */
    private val zigbeeServiceBoundListener = object : ServiceBindStateListener {
        // Every bind appends one new job. Because onUnbound cancels the list, a bind/unbind/bind
        // sequence leaves one live job rather than two.
        override fun onBound() {
            // 启动会话鉴权收集
            zigbeeCollectionJobs.addAll(
                listOf(
                    scope.startSessionZigbeeAuthCollection()
                )
            )
        }

        // Cancels only the service-dependent jobs; the mount-scoped collections in collectionJobs
        // keep running while the service is unbound.
        override fun onUnbound() {
            // 取消相关收集任务
            zigbeeCollectionJobs.cancelAll()
        }
    }

    /**
     * 模块初始化。
     * 仅完成依赖准备（请求处理器注册、图标管理器初始化等）。
     *
     * @param manager WebSocket 消息管理器，用于注册请求处理器
     * @param scope 模块级协程作用域，用于发起需要等待的异步操作
     */
    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        // The base initialization runs first, before anything in this module uses manager or
        // scope.
        super.onInit(manager, scope)

        // 初始化 IconManager
        IconManager.init()
        Logger.d(TAG, "IconManager initialized")

        Logger.d(TAG, "Waiting for ZigbeeService...")
        // The block is deferred until the service is ready, so no handlers are registered before
        // then. Requests that arrive earlier find no handler in this module.
        ServiceManager.runWhenServiceReady<IZigbeeService, Unit>(ServiceType.ZigbeeService) {
            // The ready callback relies on ServiceManager.zigbeeService being set by this point;
            // the non-null assertion throws otherwise.
            val zigbeeService = ServiceManager.zigbeeService!!
            // 注册请求处理器
            registerRequest(SetCommissionStateHandler(zigbeeService))
            registerRequest(DelDevicesHandler(zigbeeService))
            // SetDeviceInfoHandler and ChannelScanHandler also receive the module scope, which
            // lets them launch work that outlives a single request call.
            registerRequest(SetDeviceInfoHandler(zigbeeService, scope))
            registerRequest(CheckFirmwareHandler(zigbeeService))
            registerRequest(UpgradeFirmwareHandler(zigbeeService))
            // Registered as an object without the service instance, unlike the other handlers.
            registerRequest(SyncDevicesToMatterHandler)
            registerRequest(SetRepeaterPairStateHandler(zigbeeService))
            registerRequest(UnpairRepeaterGatewayHandler(zigbeeService))
            registerRequest(ChannelScanHandler(zigbeeService, scope))
            registerRequest(ChannelSwitchHandler(zigbeeService))

            Logger.i(TAG, "All handlers registered, collections started")
        }
    }

    /**
     * 模块挂载。
     * 启动所有状态收集协程（设备列表、在线状态、设备名称、入网状态等）。
     *
     * 请求处理器在 onInit() 中注册。
     */
    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        Log.d(TAG, "onMount")
        // Registering the listener here means the session-auth collection starts when the service
        // binds, which may happen after mount.
        ServiceManager.registerServiceBindStateListener(ServiceType.ZigbeeService, zigbeeServiceBoundListener)
        val context = LocalWebModule.requireContext()
        // The gateway's own device ID decides which devices count as this module's devices. A
        // device qualifies only if its type is "subDevice", its parentid equals this ID and it has
        // a zigbeeMac. A sub-device whose parent is another gateway, or whose zigbeeMac is null,
        // is filtered out. The config is built once and shared by the name and panel collections.
        // Its address lookup returns the stored zigbeeMac for a uiid, or null if no device is
        // found.
        val deviceID = StaticDataManager.getDeviceID()

        // 预创建设备收集配置，避免每个 flow 重复构建
        val config = DeviceCollectionConfig(
            tag = TAG,
            isModuleDevice = { device ->
                device.type == "subDevice"
                        && device.parentid == deviceID
                        && device.zigbeeMac != null
            },
            getAddress = { uiid ->
                DeviceRepository.getInstance(context).getDeviceById(uiid)?.zigbeeMac
            },
            onStatusChanged = { device ->
                deviceStatusNotify(device, ServiceManager.zigbeeService)
            }
        )

        // 开启各项状态监听协程
        val jobs = listOf(
            scope.startDeviceListCollection(),
            scope.startDeviceStatusCollection(),
            scope.startDeviceNameCollection(context, config),
            scope.startDevicePanelCollection(context, config),
            scope.startCommissionCollection(),
            scope.startOtaCollection(),
            scope.startFirmwareVersionCollection(),
            scope.startRelatedDevicesCollection(),
            scope.startSupportMatterSubDevicesCollection(),
            scope.startRepeaterPairCollection(),
            scope.startRepeaterGatewayCollection(),
        )
        // Stored so that onUnMount can cancel all eleven collections together.
        collectionJobs.addAll(jobs)
    }

    /**
     * Unmounting undoes onMount. The handlers registered in onInit are not touched.
     */
    override suspend fun onUnMount() {
        Log.d(TAG, "onUnmount")
        // The listener is removed before any cancellation, so a later bind callback cannot add a
        // session-auth job after the lists have been cleared.
        ServiceManager.unregisterServiceBindStateListener(ServiceType.ZigbeeService, zigbeeServiceBoundListener)
        // Cancels every collection started in onMount.
        collectionJobs.cancelAll()
        // Also cancels the session-auth job, because no unbind callback will reach this listener
        // after unregistration.
        zigbeeCollectionJobs.cancelAll()
    }

    companion object {
        /**
         * Tag used by both Logger and Log, and passed into DeviceCollectionConfig.
         */
        const val TAG = "ZigbeeModule"
    }
}
