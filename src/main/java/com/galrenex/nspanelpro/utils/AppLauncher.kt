/*
 * Boots and tears down the panel app's runtime. startApp runs data migrations and checks the
 * environment, then initialises a long, ordered chain of singleton managers and starts and binds a
 * set of Android services. Every binding shares one ServiceConnection. For most services it casts
 * the local binder, stores the instance in ServiceManager and reports the bind. The MatterBridge
 * service is instead reached by class name over an AIDL interface and handed manager binders.
 * bindService and both connection callbacks write boundServices, and releaseServices reads it to
 * decide whether to stop and unbind; clear separately cancels the two stored coroutine jobs and
 * removes the two listeners startApp registered.
 */
package com.galrenex.nspanelpro.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import com.galrenex.bthome.BTHomeProxyService
import com.galrenex.bthome.BTHomeService
import com.galrenex.common.ble.CkBluetoothManager
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.lan.register_mdns.RegisterMdnsManager
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.manager.back_btn_service.BackButtonServiceManager
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device_info.DeviceInfoStatusManager
import com.galrenex.common.manager.hardware.HardwareOperatorManager
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.manager.network.NetworkMonitor
import com.galrenex.common.manager.network.quality.NetworkQualityMonitor
import com.galrenex.common.manager.proximity.ProximitySensorManager
import com.galrenex.common.manager.root.RootManager
import com.galrenex.common.manager.scene.RemoteLocalSceneManager
import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.manager.tracking_data.TrackingDataManager
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Manager
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.ewelinklan.EWeLinkLanService
import com.galrenex.group.GroupService
import com.galrenex.hue.HueService
import com.galrenex.localscene.LocalSceneService
import com.galrenex.localweb.LocalWebCallback
import com.galrenex.localweb.LocalWebModule
import com.galrenex.matterhub.MatterHubService
import com.galrenex.nspanelpro.config.RelayLogManager
import com.galrenex.nspanelpro.manager.DeviceMonitorManager
import com.galrenex.nspanelpro.manager.DeviceOnlineStateListenerManager
import com.galrenex.nspanelpro.manager.EnvManager
import com.galrenex.nspanelpro.manager.FamilyDataManager
import com.galrenex.nspanelpro.manager.RemoteOtaInstallUiHandler
import com.galrenex.nspanelpro.manager.SystemKeyEventListener
import com.galrenex.nspanelpro.manager.camera.ppcscamera.PPCSCameraManager
import com.galrenex.nspanelpro.service.starter.ServiceStarter
import com.galrenex.nspanelpro.ui.common.GlobalNotifyManager
import com.galrenex.nspanelpro.ui.manager.BleRemoteDeviceManager
import com.galrenex.nspanelpro.ui.manager.MessageBoardManager
import com.galrenex.nspanelpro.ui.manager.ThermostatViewHolderManager
import com.galrenex.nspanelpro.ui.manager.WebRtcUIDelegate
import com.galrenex.nspanelpro.ui.manager.ui_delegate.UIDelegateManager
import com.galrenex.openserver.OpenServerService
import com.galrenex.syncdevicestoha.SyncDevicesToHAService
import com.galrenex.synchatomatter.SyncHAToMatterService
import com.galrenex.thermostatsystem.service.ThermostatSystemService
import com.galrenex.websocket.WebSocketProxyService
import com.galrenex.websocket.WebSocketService
import com.galrenex.websocket.handler.NotifyHandler
import com.galrenex.zigbee.ZigbeeProxyService
import com.galrenex.zigbee.ZigbeeService
import com.veltaFen.R
import com.google.gson.Gson

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Every start, bind, stop and unbind below goes through the Context passed in, so the bindings
 * belong to that Context. The constructor does no work; nothing runs until startApp is called.
 */
class AppLauncher(internal val mContext: Context) {

    //记录当前已绑定的服务实例
    private val boundServices = ConcurrentHashMap.newKeySet<String>()

    /**
     * One connection object serves every bound service, so each callback must tell services apart
     * by the component's class name. boundServices above is a concurrent key set because these
     * callbacks arrive on the main thread, while bindService and releaseServices run on whatever
     * thread calls them.
     */
    private val serviceConnection = object : ServiceConnection {
        // Runs when the system hands back the binder. The name is recorded before the dispatch
        // below, so the set reflects the connection whichever branch is taken.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            Log.d(TAG, "绑定服务：${className.shortClassName}")

            //记录服务已连接
            boundServices.add(className.shortClassName)

            Log.d(TAG, "服务连接状态更新：boundServices = $boundServices")

            // Branches compare shortClassName with the full class name. A branch matches only when
            // ComponentName reports the full name, which it does for a class outside the
            // component's package; any other name falls to the else branch and is logged as
            // unknown.
            when (className.shortClassName) {
                WebSocketService::class.java.name -> {
                    // The cast assumes a local binder from the same process, and the service
                    // object is taken straight from it rather than through IPC.
                    val webSocketService = (service as WebSocketService.WebSocketServiceBinder).service
                    ServiceManager.webSocketService = webSocketService
                    // The instance is stored in ServiceManager before onServiceBound is called, so
                    // anything that reacts to the bind can already read the field;
                    // websocketServiceBindStateListener.onBound reads
                    // ServiceManager.webSocketService.
                    ServiceManager.onServiceBound(ServiceType.WebSocketService)
                }

                OpenServerService::class.java.name -> {
                    val openServerService =
                        (service as OpenServerService.OpenServerServiceBinder).service
                    ServiceManager.openServerService = openServerService
                    ServiceManager.onServiceBound(ServiceType.OpenServerService)
                }

                LocalSceneService::class.java.name -> {
                    val localSceneService =
                        (service as LocalSceneService.LocalSceneServiceBinder).getService()
                    ServiceManager.localSceneService = localSceneService
                    ServiceManager.onServiceBound(ServiceType.LocalSceneService)
                }

                MatterHubService::class.java.name -> {
                    // 绑定服务并获取 MatterHubService 的实例
                    val matterHubService =
                        (service as MatterHubService.MatterHubServiceBinder).getService()
                    ServiceManager.matterHubService = matterHubService
                    ServiceManager.onServiceBound(ServiceType.MatterHubService)
                }

                HueService::class.java.name -> {
                    //绑定服务并获取 HueService 的实例
                    val hueService = (service as HueService.HueServiceBinder).getService()
                    ServiceManager.hueService = hueService
                    ServiceManager.onServiceBound(ServiceType.HueService)
                }

                GroupService::class.java.name -> {
                    //绑定服务并获取 GroupService 的实例
                    val groupService = (service as GroupService.GroupServiceBinder).getService()
                    ServiceManager.groupService = groupService
                    ServiceManager.onServiceBound(ServiceType.GroupService)
                }

                ThermostatSystemService::class.java.name -> {
                    //绑定服务并获取 ThermostatSystemService 的实例
                    val thermostatSystemService = (service as ThermostatSystemService.SyncThermostatSystemServiceBinder).service
                    ServiceManager.thermostatSystemService = thermostatSystemService
                    ServiceManager.onServiceBound(ServiceType.ThermostatSystemService)
                }

                EWeLinkLanService::class.java.name -> {
                    //绑定服务并获取 EWeLinkLanService 的实例
                    val eWeLinkLanService =
                        (service as EWeLinkLanService.EWeLinkLanServiceBinder).service
                    ServiceManager.eWeLinkLanService = eWeLinkLanService
                    ServiceManager.onServiceBound(ServiceType.EWeLinkLanService)
                }

                SyncDevicesToHAService::class.java.name -> {
                    //绑定服务并获取 SyncDevicesToHAService 的实例
                    val syncDevicesToHAService =
                        (service as SyncDevicesToHAService.SyncDevicesToHAServiceBinder).service
                    ServiceManager.syncToHAService = syncDevicesToHAService
                    ServiceManager.onServiceBound(ServiceType.SyncDevicesToHAService)
                }

                SyncHAToMatterService::class.java.name -> {
                    Logger.i(TAG, "绑定SyncHAToMatterService成功")
                    //绑定服务并获取 SyncHaToMatterService 的实例
                    val syncHaToMatterServiceService =
                        (service as SyncHAToMatterService.SyncHAToMatterServiceBinder).service
                    ServiceManager.syncHAToMatterService = syncHaToMatterServiceService
                    ServiceManager.onServiceBound(ServiceType.SyncHAToMatterService)
                }

                BTHomeService::class.java.name -> {
                    // 绑定 BTHomeService 服务
                    val bthomeService =
                        (service as BTHomeService.BTHomeServiceBinder).getService()
                    ServiceManager.btHomeService = bthomeService
                    ServiceManager.onServiceBound(ServiceType.BTHomeService)
                }

                "com.galrenex.matterbridge.service.MatterBridgeService" -> {
                    // MatterBridgeService is matched by a string rather than a class reference,
                    // and its binder goes through IMatterBridgeService.Stub.asInterface, so it is
                    // used as an AIDL interface, not a local cast. Four manager binders are handed
                    // to it so it can call DeviceStatusManager, DeviceRepository, RelayManager and
                    // SecurityManager. Nothing is stored in ServiceManager and onServiceBound is
                    // not called for it.
                    try {
                        val matterBridgeService =
                            IMatterBridgeService.Stub.asInterface(service)
                        //注册 DeviceStatusManager 的 Binder
                        matterBridgeService.registerDeviceStatusManagerBinder(DeviceStatusManager.asBinder())

                        //注册 DeviceRepository 的 Binder
                        matterBridgeService.registerDeviceRepositoryBinder(
                            DeviceRepository.getInstance(mContext).asBinder()
                        )

                        //注册 RelayManager 的 Binder
                        matterBridgeService.registerRelayManagerBinder(
                            RelayManager.asBinder()
                        )

                        //注册 SecurityManager 的 Binder
                        matterBridgeService.registerSecurityManagerBinder(
                            SecurityManager.getInstance(mContext)
                                .asBinder()
                        )
                    } catch (e: Exception) {
                        // Any failure from asInterface or a register call is only logged;
                        // registrations after the failing one are skipped, and the name stays in
                        // boundServices.
                        Logger.e(TAG, "MatterBridgeService onServiceConnected Fail: $e")
                    }
                }

                // Zigbee follows the same cast, store and notify order as the services above.
                ZigbeeService::class.java.name -> {
                    val zigbeeService = (service as ZigbeeService.ZigbeeServiceBinder).service
                    ServiceManager.zigbeeService = zigbeeService
                    ServiceManager.onServiceBound(ServiceType.ZigbeeService)
                }

                else -> Log.w(TAG, "未知服务类型：${className.shortClassName}")
            }
        }

        // The system calls this when a bound service's connection is lost, for example when its
        // process dies, and not when unbindService is called. So this path clears state after a
        // crash or kill rather than after releaseServices.
        override fun onServiceDisconnected(className: ComponentName) {
            Log.d(TAG, "服务断开连接：${className.shortClassName}")

            //记录服务已断开
            boundServices.remove(className.shortClassName)

            Log.d(TAG, "服务断开状态更新：boundServices = $boundServices")

            // Each branch clears the ServiceManager field before onServiceUnbound, the reverse of
            // the connect order, so nothing reacting to the unbind reads a dead instance.
            when (className.shortClassName) {
                WebSocketService::class.java.name -> {
                    ServiceManager.webSocketService = null
                    ServiceManager.onServiceUnbound(ServiceType.WebSocketService)
                }

                OpenServerService::class.java.name -> {
                    ServiceManager.openServerService = null
                    ServiceManager.onServiceUnbound(ServiceType.OpenServerService)
                }

                LocalSceneService::class.java.name -> {
                    ServiceManager.localSceneService = null
                    ServiceManager.onServiceUnbound(ServiceType.LocalSceneService)
                }

                MatterHubService::class.java.name -> {
                    ServiceManager.matterHubService = null
                    ServiceManager.onServiceUnbound(ServiceType.MatterHubService)
                }

                HueService::class.java.name -> {
                    ServiceManager.hueService = null
                    ServiceManager.onServiceUnbound(ServiceType.HueService)
                }

                BTHomeService::class.java.name -> {
                    ServiceManager.btHomeService = null
                    ServiceManager.onServiceUnbound(ServiceType.BTHomeService)
                }

                GroupService::class.java.name -> {
                    ServiceManager.groupService = null
                    ServiceManager.onServiceUnbound(ServiceType.GroupService)
                }

                ThermostatSystemService::class.java.name -> {
                    ServiceManager.thermostatSystemService = null
                    ServiceManager.onServiceUnbound(ServiceType.ThermostatSystemService)
                }

                EWeLinkLanService::class.java.name -> {
                    ServiceManager.eWeLinkLanService = null
                    ServiceManager.onServiceUnbound(ServiceType.EWeLinkLanService)
                }

                SyncDevicesToHAService::class.java.name -> {
                    ServiceManager.syncToHAService = null
                    ServiceManager.onServiceUnbound(ServiceType.SyncDevicesToHAService)
                }

                SyncHAToMatterService::class.java.name -> {
                    ServiceManager.syncHAToMatterService = null
                    ServiceManager.onServiceUnbound(ServiceType.SyncHAToMatterService)
                }

                "com.galrenex.matterbridge.service.MatterBridgeService" -> {
                    // MatterBridge has no ServiceManager field to clear; its disconnect goes to
                    // logMatterBridgeServiceDisconnected on an IO coroutine, keeping that work off
                    // the main-thread callback. The scope is created on the spot and no Job is
                    // kept, so clear cannot cancel it.
                    CoroutineScope(Dispatchers.IO).launch {
                        logMatterBridgeServiceDisconnected()
                    }
                }

                ZigbeeService::class.java.name -> {
                    ServiceManager.zigbeeService = null
                    ServiceManager.onServiceUnbound(ServiceType.ZigbeeService)
                }

                else -> Log.w(TAG, "未知服务类型断开连接：${className.shortClassName}")
            }
        }
    }

    // 添加监听，获取需要刷新的 notify
    private val refreshNotifyHandlerListener = RefreshNotifyHandlerListener(this)

    /**
     * Attaches connection-status reporting to the WebSocket service each time it is bound: the
     * first callback runs reportAfterBind and the second onAppThermostatDisconnected. startApp
     * registers it and clear removes it, both with this same object.
     */
    private val websocketServiceBindStateListener = object : ServiceBindStateListener {
        override fun onBound() {
            // Because of the safe call, no status listener is registered for this bind if the
            // instance is already null when this runs.
            ServiceManager.webSocketService?.registerConnectStatusListener(
                ConnectStatusCallback(
                    { this@AppLauncher.reportAfterBind() },
                    { this@AppLauncher.onAppThermostatDisconnected() }
                )
            )
        }

        override fun onUnbound() {
        }

    }

    // 添加网络连接观察协程
    private fun startInternetReachabilityTracking() {
        // Cancelling the previous job first keeps at most one tracker running if this is called
        // again.
        internetReachabilityJob?.cancel()
        // trackInternetReachability runs on IO for the lifetime of this job, and clear cancels it
        // through internetReachabilityJob.
        internetReachabilityJob = CoroutineScope(Dispatchers.IO).launch {
            trackInternetReachability()
        }
    }

    /**
     * Set only when startApp finds the user logged out. It waits for the first logged-in emission
     * and is cancelled by clear.
     */
    private var loggedInJob: Job? = null

    /**
     * Holds the tracker from startInternetReachabilityTracking so it can be replaced or cancelled.
     */
    private var internetReachabilityJob: Job? = null

    /**
     * 开启服务的总入口
     */
    suspend fun startApp() {
        //初始化 UI 代理管理类
        UIDelegateManager.initialize(mContext)
        // The UI delegates and both migrations run before the environment check below, so they
        // happen even on a launch that returns early.
        Logger.i(TAG, "初始化 UI 代理管理类完成")
        //旧数据迁移
        OldDataCover.getInstance(mContext).cover()
        Logger.i(TAG, "旧数据迁移完成")

        //旧铃声迁移
        RingtoneV2Repository.convertOldCustomRingtone()
        Logger.i(TAG, "旧铃声迁移完成")

        // A false result means the environment is still being prepared and the app is expected to
        // restart. startApp stops here with no database, manager or service started, and a later
        // releaseServices returns at once because nothing was bound.
        if (!EnvManager.processEnv(mContext)) {
            Logger.i(TAG, "正在初始化环境，ready 后会重启，无需现在处理后续初始化业务逻辑的流程。")
            return
        }

        // 初始化数据库
        AppDatabase.getInstance(mContext)
        // getInstance is called only for its side effect; the returned instance is discarded.
        Logger.i(TAG, "初始化数据库")

        //已保存的设备数据加载
        var list = DeviceRepository.getInstance(mContext).getAllDevices()
        // The loaded list is only logged. The device cache used later is filled separately by
        // initializeDeviceCache.
        Logger.i(TAG, "已保存设备数据: $list")

        //初始化网络监听器
        NetworkMonitor.initialize(mContext)
        Logger.i(TAG, "初始化网络监听器")

        // 初始化当前中控屏实体及默认通道名称
        initPanelEntity()
        // initPanelEntity runs after NetworkMonitor and before any service below is started, so
        // the panel's own device row and default channel names are written first.
        Logger.i(TAG, "初始化中控屏实体")

        //初始化 ROOT 管理类
        RootManager.initialize()
        Logger.i(TAG, "初始化 ROOT 管理类完成")

        //初始化本地场景日志管理类
        SceneManager.initialize(mContext)
        Logger.i(TAG, "初始化本地场景日志管理类完成")

        //初始化本地场景管理类
        RemoteLocalSceneManager.getInstance(mContext).initialize()
        Logger.i(TAG, "初始化本地场景管理类完成")

        //初始化闹钟管理类
        AlarmManager.getInstance(mContext).initialize()
        Logger.i(TAG, "初始化闹钟管理类完成")

        //初始化蓝牙管理类
        CkBluetoothManager.initialize(mContext)
        Logger.i(TAG, "初始化蓝牙管理类完成")

        //初始化接近传感器
        ProximitySensorManager.initialize(mContext)
        Logger.i(TAG, "初始化接近传感器")

        // 注册长连接刷新监听
        ServiceManager.registerServiceBindStateListener(
            ServiceType.WebSocketService,
            websocketServiceBindStateListener
        )
        // The bind listener is registered ahead of startWebSocketService, so it is already in
        // place when that first bind is reported.
        Logger.i(TAG, "注册长连接刷新状态监听")
        AnomalyRecorder.record("RegisterMainWSListener")

        //初始化自定义铃声管理类
        RingtoneV2Manager.initialize(mContext)
        Logger.i(TAG, "初始化自定义铃声管理类")

        //初始化埋点管理类
        TrackingDataManager.initialize(mContext)
        Logger.i(TAG, "初始化埋点管理类")

        //开启网络质量指标检测
        NetworkQualityMonitor.start()
        Logger.i(TAG, "开启网络质量指标检测")

        //开启所有服务
        ServiceStarter.startAllService(mContext)
        // ServiceStarter and ServiceHub start their own sets first. Each start…Service helper that
        // follows pairs a start request with bindService through the shared connection. The three
        // proxy services are only started here, never bound.
        Logger.i(TAG, "开启所有服务")
        ServiceHub.startService(mContext)
        Logger.i(TAG, "启动ServiceHub服务")
        startWebSocketService(mContext)
        Logger.i(TAG, "启动WebSocket服务")
        WebSocketProxyService.startWebSocketProxyService(mContext)
        Logger.i(TAG, "启动WebSocket代理服务")
        startEWeLinkLanService(mContext)
        Logger.i(TAG, "启动eWeLink局域网服务")
        startMatterHubService(mContext)
        Logger.i(TAG, "启动MatterHub服务")
        // MatterBridge is loaded by reflection. In a build without it, startMatterBridgeService
        // logs an error and startup continues.
        startMatterBridgeService(mContext)
        Logger.i(TAG, "启动MatterBridge服务")
        startZigbeeService(mContext)
        Logger.i(TAG, "启动 Zigbee 服务")
        ZigbeeProxyService.startZigbeeProxyService(mContext)
        Logger.i(TAG, "启动 Zigbee 代理服务")
        startLocalSceneService(mContext)
        Logger.i(TAG, "启动localScene服务")
        startOpenServerService(mContext)
        Logger.i(TAG, "启动 http server 服务")

        // startService and bindService return before the services are running, so this and the
        // steps after it do not wait for the services requested above.
        RegisterMdnsManager.init(mContext)
        Logger.i(TAG, "初始化注册 mdns 服务")

        DeviceInfoStatusManager.initialize()
        Logger.i(TAG, "初始化 DeviceInfoStatusManager 完成")

        startHueService(mContext)
        Logger.i(TAG, "启动Hue服务")
        startGroupService(mContext)
        Logger.i(TAG, "启动Group服务")
        startSyncDevicesToHAService(mContext)
        Logger.i(TAG, "启动SyncDevicesToHA服务")
        startBTHomeService(mContext)
        Logger.d(TAG, "启动 BTHome 服务")
        BTHomeProxyService.startBTHomeProxyService(mContext)
        Logger.i(TAG, "启动 BTHome 代理服务")
        startSyncHAToMatterService(mContext)
        Logger.i(TAG, "启动SyncHAToMatter服务")

        //初始化访客默认的主题
        ThemeRepository.initGuestDefaultTheme(mContext)
        Logger.i(TAG, "初始化默认主题")
        Logger.i(TAG, "初始化锁屏管理类")

        // 预加载设备
        DeviceRepository.getInstance(mContext).initializeDeviceCache()
        // The device cache is preloaded before DeviceStatusManager.init on the next step and
        // before the thermostat service is started.
        Logger.i(TAG, "预加载设备")

        //初始化设备状态管理类
        DeviceStatusManager.init(mContext)
        Logger.i(TAG, "初始化设备状态管理类")

        // 启动温控系统服务
        startThermostatSystemService(mContext)
        Logger.d(TAG, "启动温控系统服务")

        // 注册监听，获取消息通知
        NotifyHandler.registerNotifyHandlerListener(
            NotifyHandler.REFRESH_NOTIFY_CMD,
            refreshNotifyHandlerListener
        )
        // clear removes this with the same command key and listener object, so both calls must
        // keep using refreshNotifyHandlerListener.
        Logger.i(TAG, "注册 refresh notify 消息监听")

        //初始化轻智能设备管理类
        BleRemoteDeviceManager.getInstance().initialize(mContext)
        Logger.i(TAG, "初始化轻智能设备管理类")

        //初始化设备监视器管理类
        DeviceMonitorManager.getInstance().initialize(mContext)
        Logger.i(TAG, "初始化设备监视器管理类")

        //初始化留言板管理类
        MessageBoardManager.init(mContext)
        Logger.i(TAG, "初始化留言板管理类")

        WebRtcUIDelegate.startListen()
        Logger.i(TAG, "初始化 WebRtc UI 代理")

        //初始化家庭数据管理器
        FamilyDataManager.initialize()
        Logger.d(TAG, "初始化家庭数据管理器")

        // 初始化继电器管理类
        RelayManager.initialize(mContext)
        Logger.d(TAG, "初始化继电器管理类")

        // Whatever operation HardwareOperatorManager passes in is written through RelayLogManager
        // with mContext. The lambda keeps mContext referenced while it stays installed.
        HardwareOperatorManager.relayLogRecorder = { operation ->
            RelayLogManager.record(mContext, operation)
        }
        Logger.d(TAG, "注册 relay 操作日志回调")

        // 初始化 LocalWebModule
        LocalWebModule.initialize(mContext, localWebCallback = object : LocalWebCallback {
            // A successful eWeLink login reported by the local web module is forwarded to
            // SettingUtil with its region.
            override suspend fun onEWelinkLoginSuccess(region: String) {
                SettingUtil.onNSPProLoginSuccess(mContext, region)
            }
        })
        // getPort is read after initialize returns, so the log shows the port the module reports
        // once it is set up.
        Logger.i(TAG, "初始化 LocalWebModule 完成，端口: ${LocalWebModule.getPort()}")

        //初始化安防管理类
        SecurityManager.getInstance(mContext).initialize()
        Logger.i(TAG, "初始化安防管理类完成")

        // Both are initialised after SecurityManager, and no log line marks their completion.
        DeviceOnlineStateListenerManager.initialize(mContext)
        RemoteOtaInstallUiHandler.init(mContext)

        //初始化无障碍返回服务管理类
        BackButtonServiceManager.init(object : BackButtonServiceManager.BackButtonServiceListener {
            // Handles a WebSocket request to enable or disable the accessibility button. The
            // request is ignored while this app's own package is on top, as read through root by
            // SystemKeyEventListener.
            override fun onEnableAccessibilityButtonWSUpdate(enable: Boolean) {
                Logger.d(
                    TAG,
                    "收到长连接 $enable 悬浮球， ${BackButtonServiceManager.isServiceRunning}"
                )
                if (SystemKeyEventListener.getTopPackageNameByRoot() == mContext.packageName) {
                    Logger.d(TAG, "收到长连接 $enable 悬浮球，当前屏在前台，忽略")
                    return
                }

                Log.d(TAG, "onEnableAccessibilityButtonWSUpdate: 开始启用禁用悬浮球")

                // The change itself runs on IO through applyAccessibilityButtonWsUpdate, in a
                // fresh scope that clear does not cancel.
                CoroutineScope(Dispatchers.IO).launch {
                    applyAccessibilityButtonWsUpdate(enable)
                }
            }
        })
        Logger.d(TAG, "初始化无障碍返回服务管理类")

        // 开启天气轮询
        if (!UserRepository.getInstance(mContext).isLoggedIn()) {
            // A logged-out panel polls weather every 3600 * 1000 = 3,600,000 ms, which is one
            // hour.
            CityInfoRepository.getInstance(mContext).startWeatherPolling(3600 * 1000L)
            // 监听登录状态
            // 登录后停止轮询
            loggedInJob = CoroutineScope(Dispatchers.Default).launch {
                // The catch names java.util.concurrent.CancellationException, which
                // kotlinx.coroutines' CancellationException aliases on the JVM. Cancelling
                // loggedInJob from clear therefore ends here with a log, and polling is not
                // stopped by this path.
                try {
                    Log.d(TAG, "开启登录状态监听")
                    // first suspends until a logged-in value is emitted. Only then is weather polling stopped.
                    UserRepository.getInstance(mContext).getLoggedInFlow().first { isLoggedIn ->
                        isLoggedIn
                    }
                    // first ends the collection after the first true value, so polling stops once,
                    // and a later logout does not restart it from here.
                    Logger.d(TAG, "登录易微联，停止天气轮询")
                    CityInfoRepository.getInstance(mContext).stopWeatherPolling()
                } catch (e: CancellationException) {
                    // 协程被取消
                    Log.e(TAG, "关闭登录状态监听")
                }
            }
        } else {
            // In the logged-in branch no weather polling starts and loggedInJob stays null.
            Logger.i(TAG, "已登录，请求首页接口")

            HomePageRequestUtils.request(mContext)
            try {
                // await suspends startApp itself until the first home-page request completes. The
                // camera, thermostat view and reachability setup after this block all wait on that
                // request.
                HomePageRequestUtils.firstRequestCompleted.await()

                // The delayed follow-up is launched on IO only if await returns normally. Any
                // Throwable from await is swallowed, and startApp carries on either way.
                CoroutineScope(Dispatchers.IO).launch {
                    requestHomePageAfterDelay()
                }
            } catch (e: Throwable) {
            }
            // Started whether or not the await succeeded.
            observeHomePageRequestFinish()
        }

        //初始化摄像头管理类
        PPCSCameraManager.initialize(mContext)

        //初始化温控视图管理类
        ThermostatViewHolderManager.init(mContext)

        // 开始监听 LAN/WAN 变化以进行公网检测
        startInternetReachabilityTracking()
        // Reachability tracking is the last step, so it begins only after everything above has
        // finished, including any home-page wait.
        Logger.i(TAG, "开启监听网络连接进行公网检测")
    }

    /**
     * 观察首页请求完成的 Flow
     */
    fun observeHomePageRequestFinish() {
        // Each call launches another coroutine in a fresh IO scope. No Job is kept, so clear does
        // not cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            observeHomePageRequestPending()
        }
    }

    /**
     * 恢复用户的息屏时间
     */
    @Suppress("TooGenericExceptionCaught")
    fun startAfterGifAndLauncher() {
        // Any exception from restoring the timeout is logged at debug level and swallowed, so
        // callers never see it.
        try {
            SystemSettingManager.restoreUserScreenOffTimeout(mContext)
        } catch (e: Exception) {
            Logger.d(TAG, "startAfterGifAndLauncher 异常 ${e.message}")
        }
    }

    /**
     * 注销监听并停止后台任务
     */
    fun clear() {
        // Undoes the two listener registrations, the ringtone manager and the two stored jobs from
        // startApp, but leaves service bindings to releaseServices. The listener objects passed
        // here must be the same instances that were registered.
        ServiceManager.unregisterServiceBindStateListener(
            ServiceType.WebSocketService,
            websocketServiceBindStateListener
        )
        NotifyHandler.removeNotifyHandlerListener(
            NotifyHandler.REFRESH_NOTIFY_CMD,
            refreshNotifyHandlerListener
        )
        RingtoneV2Manager.destroy()

        // 销毁天气轮询
        loggedInJob?.cancel()

        // 停止网络连接监听
        internetReachabilityJob?.cancel()

        // 停止网络质量指标检测
        NetworkQualityMonitor.stop()
    }

    /**
     * 注销所有绑定服务
     */
    fun releaseServices() {
        // An empty set means nothing is recorded as bound, so neither stop nor unbind is tried.
        // Because the set is cleared below on success, a second call after a successful release
        // returns here.
        if (boundServices.isEmpty()) {
            Log.d(TAG, "没有服务需要注销")
            return
        }

        try {
            // Services are sent stop requests before the binding is dropped, so once unbound
            // nothing keeps them alive.
            stopAllServices()
            // The shared serviceConnection is passed once. boundServices and the notify listeners
            // are cleared only if this returns without throwing.
            mContext.unbindService(serviceConnection)
            boundServices.clear()
            Log.d(TAG, "所有服务已成功注销")

            //清除所有服务事件的回调
            NotifyHandler.clearAllNotifyHandleListener()
        } catch (e: IllegalArgumentException) {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered. That case is logged at debug level, and boundServices and the notify
            // listeners are left as they were.
            Log.d(TAG, "服务未注册，无需注销", e)
        } catch (e: Exception) {
            Log.e(TAG, "注销服务时发生错误", e)
        }
    }

    /**
     * 停止所有服务
     */
    private fun stopAllServices() {
        // LocalWebModule is stopped first, then each service in turn. Each stopService call is a
        // request that returns without waiting for the service to finish.
        Log.d(TAG, "正在停止所有服务...")
        // All stops share one try block. The first exception skips every stop after it.
        try {
            // 停止局域网 Web 服务器
            LocalWebModule.stop()

            // 停止 WebSocket 服务
            stopWebSocketService(mContext)
            // 停止 eWeLink 局域网服务
            mContext.stopService(Intent(mContext, EWeLinkLanService::class.java))
            // 停止 Zigbee 服务
            stopZigbeeService(mContext)
            // 停止 MatterHub 服务
            stopMatterHubService(mContext)
            // 停止 LocalScene 服务
            stopLocalSceneService(mContext)
            // 停止 OpenServer 服务
            stopOpenServerService(mContext)
            // 停止 Hue 服务
            stopHueService(mContext)
            // 停止 Group 服务
            stopGroupService(mContext)
            // 停止 SyncDevicesToHA 服务
            stopSyncDevicesToHAService(mContext)
            // 停止 MatterBridge 服务
            try {
                // Only ClassNotFoundException from the reflective lookup is caught here, so a
                // build without MatterBridge still stops the thermostat, SyncHAToMatter and BTHome
                // services. Any other exception falls to the outer catch.
                stopMatterBridgeService(mContext)
            } catch (e: ClassNotFoundException) {
                Logger.e(TAG, "MatterBridgeService stop Fail: $e")
            }
            // 停止温控系统服务
            stopThermostatSystemService(mContext)
            // 停止 SyncHAToMatter 服务
            stopSyncHAToMatterService(mContext)
            // 停止 BTHome 服务
            stopBTHomeService(mContext)
        } catch (e: Exception) {
            // The error is only logged, so releaseServices still goes on to unbind.
            Log.e(TAG, "停止服务时发生错误", e)
        }
    }

    /**
     * Requests a BIND_AUTO_CREATE binding through the shared connection and skips any class whose
     * simple name is already in boundServices. The name is recorded as soon as bindService returns
     * true, before onServiceConnected, so a repeated call while waiting is skipped. A false result
     * or an exception leaves the set unchanged.
     */
    private fun bindService(serviceClass: Class<*>) {
        //检查服务是否已经绑定
        if (boundServices.contains(serviceClass.simpleName)) {
            Log.d(TAG, "服务 ${serviceClass.simpleName} 已经绑定")
            return
        }

        try {
            val intent = Intent(mContext, serviceClass)
            // BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding
            // exists. The Boolean only says the bind request was accepted.
            val result = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            Log.d(TAG, "开始绑定服务：${serviceClass.simpleName}, 绑定结果：$result")

            //更新服务状态
            if (result) {
                boundServices.add(serviceClass.simpleName)
                Log.d(TAG, "服务绑定成功，更新状态：boundServices = $boundServices")
            }
        } catch (e: Exception) {
            Log.e(TAG, "绑定服务 ${serviceClass.simpleName} 失败", e)
        }
    }

    /**
     * 启动 WebSocket 服务（使用startService + bindService方式）
     *
     * @param context Application Context
     */
    private fun startWebSocketService(context: Context) {
        // startService comes first so the service is started as well as bound. An Android service
        // in that state keeps running after unbind until it is stopped, and stopWebSocketService
        // ends it with stopService.
        Log.d(TAG, "正在启动WebSocket服务...")

        // 步骤1：使用startService启动服务
        val startIntent = Intent(context, WebSocketService::class.java).apply {
            // The START_SERVICE action marks this intent as a start request for WebSocketService.
            action = WebSocketService.START_SERVICE
        }
        context.startService(startIntent)
        Logger.d(TAG, "WebSocketService startService")
        Log.d(TAG, "服务启动请求已发送")

        // 步骤2：使用 bindService 方式绑定服务
        bindService(WebSocketService::class.java)
    }

    /**
     * 停止 WebSocket 服务
     *
     * @param context Application Context
     */
    private fun stopWebSocketService(context: Context) {
        // Only stopService is sent here; the binding is dropped by the unbindService in
        // releaseServices.
        Log.d(TAG, "正在关闭WebSocket服务...")

        val stopIntent = Intent(context, WebSocketService::class.java)
        context.stopService(stopIntent)

        Log.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 停止 MatterBridgeService 服务
     *
     * @param context Application Context
     */
    private fun stopMatterBridgeService(context: Context) {
        // Class.forName throws ClassNotFoundException when the class is absent. This method does
        // not catch it and leaves it to the inner catch in stopAllServices.
        Log.d(TAG, "正在关闭MatterBridge服务...")

        val stopIntent =
            Intent(
                context,
                Class.forName("com.galrenex.matterbridge.service.MatterBridgeService")
            )
        context.stopService(stopIntent)

        Log.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 启动 EWeLinkLanService 服务（使用startService + bindService方式）
     *
     * @param context Application Context
     */
    private fun startEWeLinkLanService(context: Context) {
        // Uses the same start-then-bind order as WebSocketService, with the action given as a
        // string literal instead of a constant.
        Log.d(TAG, "正在启动eWeLink局域网服务...")

        // 步骤1：使用startService启动服务
        val startIntent = Intent(context, EWeLinkLanService::class.java).apply {
            action = "com.galrenex.websocket.START_SERVICE"
        }
        context.startService(startIntent)
        Logger.d(TAG, "EWeLinkLanService startService")
        Log.d(TAG, "服务启动请求已发送")

        // 步骤2：使用 bindService 方式绑定服务
        bindService(EWeLinkLanService::class.java)
    }

    /**
     * 启动 MatterHub 服务
     *
     * @param context context
     */
    private fun startMatterHubService(context: Context) {
        // Starts the hub through its own starter, registers the first-device listener, and only
        // then requests the binding.
        Logger.d(TAG, "正在启动MatterHub服务...")

        // 启动 MatterHubService
        MatterHubService.startMatterHubService(mContext)
        Logger.d(TAG, "服务启动请求已发送")

        // 注册第一台 Matter 设备通知监听器
        MatterHubService.registerFirstDiscoveredMatterDeviceListener {
            // One timestamp feeds both the on-screen notice and the saved message, so both carry
            // the same trigger time.
            val timestamp = System.currentTimeMillis()
            val notifyInfo = NotifyInfo(
                message = context.getString(R.string.MATTER_FOUND_NOTIFY),
                trigTime = timestamp,
                type = NotificationType.FOUND_MATTER
            )
            // The notice is set directly in the callback; only the save below moves to IO.
            GlobalNotifyManager.setCurrentMsg(notifyInfo)
            CoroutineScope(Dispatchers.IO).launch {
                saveMatterFoundMessage(context, timestamp)
            }
        }

        // 绑定 MatterHubService 服务
        bindService(MatterHubService::class.java)
    }

    /**
     * 启动 MatterBridgeService 服务
     *
     * @param context Application Context
     */
    private fun startMatterBridgeService(context: Context) {
        // The class is loaded by name, so this code needs no class reference. Any exception,
        // including ClassNotFoundException, is logged, and startup continues without MatterBridge.
        Logger.d(TAG, "正在启动MatterBridge服务...")

        try {
            val serviceClass = Class.forName("com.galrenex.matterbridge.service.MatterBridgeService")
            val intent = Intent(context, serviceClass).apply {
                action = "com.galrenex.matterbridge.START_SERVICE"
            }
            // bindService is reached only if startService did not throw, so a failed start leaves
            // nothing bound for MatterBridge.
            context.startService(intent)
            Logger.d(TAG, "MatterBridgeService startService")

            // 绑定 MatterBridgeService 服务
            bindService(serviceClass)
        } catch (e: Exception) {
            Logger.e(TAG, "MatterBridgeService start Fail: $e")
        }
    }

    /**
     * 启动 Zigbee 服务
     *
     * @param context context
     */
    private fun startZigbeeService(context: Context) {
        // Started through ZigbeeService's own starter, then bound through the shared connection.
        // ZigbeeProxyService is started separately in startApp.
        Logger.d(TAG, "正在启动 Zigbee 服务...")

        // 启动 ZigbeeService
        ZigbeeService.startZigbeeService(context)
        Logger.d(TAG, "服务启动请求已发送")

        // 绑定 ZigbeeService 服务
        bindService(ZigbeeService::class.java)
    }

    /**
     * 停止 Zigbee 服务
     *
     * @param context Application Context
     */
    private fun stopZigbeeService(context: Context) {
        // Sends stopService only; the binding stays until releaseServices unbinds.
        Logger.d(TAG, "正在关闭 Zigbee 服务...")

        val stopIntent = Intent(context, ZigbeeService::class.java)
        context.stopService(stopIntent)

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 停止 MatterHub 服务
     *
     * @param context Application Context
     */
    private fun stopMatterHubService(context: Context) {
        Logger.d(TAG, "正在关闭 MatterHub 服务...")

        val stopIntent = Intent(context, MatterHubService::class.java)
        context.stopService(stopIntent)

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 启动 LocalSceneService 服务（使用startService + bindService方式）
     *
     * @param context Application Context
     */
    private fun startLocalSceneService(context: Context) {
        // Like WebSocketService, this is started with an explicit action and then bound.
        Log.d(TAG, "正在启动LocalScene服务...")

        // 步骤1：使用startService启动服务
        val startIntent = Intent(context, LocalSceneService::class.java).apply {
            action = LocalSceneService.START_LOCAL_SCENE_SERVICE
        }
        context.startService(startIntent)
        Logger.d(TAG, "LocalSceneService startService")
        Log.d(TAG, "服务启动请求已发送")

        // 步骤2：使用 bindService 方式绑定服务
        bindService(LocalSceneService::class.java)
    }

    /**
     * 停止 LocalScene 服务
     *
     * @param context Application Context
     */
    private fun stopLocalSceneService(context: Context) {
        Logger.d(TAG, "正在关闭 MatterHub 服务...")

        val stopIntent = Intent(context, LocalSceneService::class.java)
        context.stopService(stopIntent)

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 启动 OpenServer 服务
     *
     * @param context context
     */
    private fun startOpenServerService(context: Context) {
        // Started via OpenServerService's starter, then bound; onServiceConnected publishes the
        // instance as ServiceManager.openServerService.
        Logger.d(TAG, "正在启动 OpenServer 服务...")

        // 启动 OpenServerService
        OpenServerService.startOpenServerService(context)
        Logger.d(TAG, "服务启动请求已发送")

        // 绑定 OpenServerService 服务
        bindService(OpenServerService::class.java)
    }

    /**
     * 停止 OpenServer 服务
     *
     * @param context Application Context
     */
    private fun stopOpenServerService(context: Context) {
        Logger.d(TAG, "正在关闭 startOpenServerService 服务...")

        val stopIntent = Intent(context, OpenServerService::class.java)
        context.stopService(stopIntent)

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 启动 Hue 服务
     *
     * @param context Application Context
     */
    private fun startHueService(context: Context) {
        // The service is started with mContext rather than the context parameter, then bound.
        Log.d(TAG, "正在启动Hue服务...")

        // 启动 HueService
        HueService.startHueService(mContext)
        Log.d(TAG, "服务启动请求已发送")

        // 绑定 HueService 服务
        bindService(HueService::class.java)
    }

    /**
     * 停止 Hue 服务
     *
     * @param context Application Context
     */
    private fun stopHueService(context: Context) {
        Logger.d(TAG, "正在关闭 hue 服务...")

        val stopIntent = Intent(context, HueService::class.java)
        context.stopService(stopIntent)

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 启动 Group 服务
     *
     * @param context Application Context
     */
    private fun startGroupService(context: Context) {
        // Group follows the Hue pattern: started with mContext, then bound through the shared
        // connection.
        Log.d(TAG, "正在启动 Group 服务...")

        // 启动 GroupService
        GroupService.startGroupService(mContext)
        Log.d(TAG, "服务启动请求已发送")

        // 绑定 GroupService 服务
        bindService(GroupService::class.java)
    }

    /**
     * 停止 Group 服务
     *
     * @param context Application Context
     */
    private fun stopGroupService(context: Context) {
        Logger.d(TAG, "正在关闭 Group 服务...")

        val stopIntent = Intent(context, GroupService::class.java)
        context.stopService(stopIntent)

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 启动 SyncDevicesToHA 服务
     *
     * @param context Application Context
     */
    private fun startSyncDevicesToHAService(context: Context) {
        // Started through the service's own starter with the context parameter; onServiceConnected
        // stores it as ServiceManager.syncToHAService.
        Logger.d(TAG, "正在启动 SyncDevicesToHAService 服务...")

        // 启动 SyncDevicesToHAService
        SyncDevicesToHAService.startSyncDevicesToHAService(context)
        Logger.d(TAG, "服务启动请求已发送")

        // 绑定 SyncDevicesToHAService 服务
        bindService(SyncDevicesToHAService::class.java)
    }

    /**
     * 停止 SyncDevicesToHA 服务
     *
     * @param context Application Context
     */
    private fun stopSyncDevicesToHAService(context: Context) {
        Logger.d(TAG, "正在关闭 SyncDevicesToHAService 服务...")

        val stopIntent = Intent(context, SyncDevicesToHAService::class.java)
        context.stopService(stopIntent)

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 启动 SyncHAToMatter 服务
     *
     * @param context Application Context
     */
    private fun startSyncHAToMatterService(context: Context) {
        // Started and bound the same way; its connect branch also writes an info log when the
        // binding arrives.
        Logger.d(TAG, "正在启动 SyncHAToMatterService 服务...")

        // 启动 SyncHAToMatterService
        SyncHAToMatterService.startSyncHAToMatterService(context)
        Logger.d(TAG, "服务启动请求已发送")

        // 绑定 SyncHAToMatterService 服务
        bindService(SyncHAToMatterService::class.java)
    }

    /**
     * 停止 SyncHAToMatter 服务
     *
     * @param context Application Context
     */
    private fun stopSyncHAToMatterService(context: Context) {
        Logger.d(TAG, "正在关闭 SyncHAToMatterService 服务...")

        val stopIntent = Intent(context, SyncHAToMatterService::class.java)
        context.stopService(stopIntent)

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 启动 温控系统服务
     *
     * @param context Application Context
     */
    private fun startThermostatSystemService(context: Context) {
        // Called near the end of startApp, after DeviceStatusManager.init, so the thermostat
        // service is requested after the device cache is preloaded.
        Logger.d(TAG, "正在启动 startThermostatSystem 服务...")

        // 启动 ThermostatSystemService
        ThermostatSystemService.startThermostatSystemService(context)
        Logger.d(TAG, "服务启动请求已发送")

        // 绑定 ThermostatSystemService 服务
        bindService(ThermostatSystemService::class.java)
    }

    /**
     * 停止 ThermostatSystem 服务
     *
     * @param context Application Context
     */
    private fun stopThermostatSystemService(context: Context) {
        Logger.d(TAG, "正在关闭 ThermostatSystemService 服务...")

        context.stopService(Intent(context, ThermostatSystemService::class.java))

        Logger.d(TAG, "服务关闭请求已发送")
    }

    /**
     * 初始化当前中控屏实体，并在未设置时写入默认的通道名称
     */
    private suspend fun initPanelEntity() {
        // Builds this panel's own DeviceEntity from static device data, upserts it and marks it
        // online. Default channel names are written only when the stored panel entity has none.
        val devId = StaticDataManager.getDeviceID()
        // VersionUtils.is278() picks the model string, which feeds only the display name below;
        // productModel is built from StaticDataManager instead.
        val model = if (VersionUtils.is278()) {
            "NSPanel Pro Relay"
        } else {
            "NSPanel Pro"
        }

        val displayName = DeviceInfoRepository.getNsPanelProName(model)
        val displayBrandId = DeviceInfoRepository.getNsPanelProFamilyId()

        val systemVersion = VersionUtils.getAppVersion(mContext)
        // uiId is converted to Int here and used both as the entity's uiId and inside
        // displayModel.
        val uiId = StaticDataManager.getUiId().toInt()
        // For example, a model of X with uiId 3 gives a productModel of X(3).
        val displayModel = "${StaticDataManager.getModel()}($uiId)"
        // An empty family id is stored as null rather than an empty string. familyName is read
        // from FamilyInfoRepository at this point, and brandName is fixed.
        val deviceEntity = DeviceEntity(
            deviceId = devId,
            type = "device",
            name = displayName,
            productModel = displayModel,
            firmwareVersion = systemVersion,
            uiId = uiId,
            familyId = displayBrandId.ifEmpty { null },
            familyName = mContext.let {
                FamilyInfoRepository.getInstance(it).getCurrentFamilyName()
            },
            brandName = "SONOFF"
        )

        val deviceRepository = DeviceRepository.getInstance(mContext)
        // The upsert lets this run on every launch: the row is inserted the first time and
        // replaced afterwards.
        deviceRepository.upsertDevice(deviceEntity)
        DeviceStatusManager.updateDeviceStatus(devId, true)

        //看看通道名称是否已经设置了，没的话，设置默认的
        val channelNameRepository = ChannelNameRepository.getInstance(mContext)
        // The check reads the panel entity back from the repository rather than using
        // deviceEntity, which has no tags, so tags already stored for the panel are taken into
        // account.
        val panelDeviceEntity = deviceRepository.getPanelEntity()
        // Any non-null value under channelNameKey counts as already set, so existing names are
        // never overwritten here.
        if (panelDeviceEntity?.tags?.get(ChannelNameRepository.channelNameKey) != null) {
            return
        }
        // Names are requested for exactly 2 outlets.
        val outletNames = CommonUtil.getMultiOutletNames(
            mContext, deviceEntity, 2
        )
        // List indexes become map keys: names [A, B] become {0=A, 1=B}.
        val outletNamesMap = outletNames.withIndex().associate { (index, value) -> index to value }
        // Gson writes Int map keys as strings, so that map serialises to {"0":"A","1":"B"}.
        val outletNamesSerialized = Gson().toJson(outletNamesMap)
        // The names are stored under devId, the same id used for the upserted entity.
        channelNameRepository.setChannelName(devId, outletNamesSerialized)
    }

    /**
     * 启动 BTHomeService 服务
     */
    private fun startBTHomeService(context: Context) {
        // Started through BTHomeService's starter and bound; BTHomeProxyService is started
        // separately in startApp.
        Logger.d(TAG, "正在启动 BTHomeService 服务...")

        // 启动 BTHomeService
        BTHomeService.startBTHomeService(context)
        Logger.d(TAG, "服务启动请求已发送")

        // 绑定 BTHomeService 服务
        bindService(BTHomeService::class.java)
    }

    /**
     * 停止 BTHomeService 服务
     */
    private fun stopBTHomeService(context: Context) {
        Logger.d(TAG, "正在关闭 BTHomeService 服务...")

        // Only a stop request is sent; unbinding happens in releaseServices.
        context.stopService(Intent(context, BTHomeService::class.java))

        Logger.d(TAG, "服务关闭请求已发送")
    }

    companion object {
        /**
         * Shared by the Log and Logger calls in this class.
         */
        const val TAG = "AppLauncher"
    }

}
