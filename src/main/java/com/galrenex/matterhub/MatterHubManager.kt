/*
 * Keeps the Matter hub's shared state as a singleton and turns mDNS discoveries and server
 * commands into Matter subscribe and unsubscribe work. The mDNS listener passes each resolved
 * service through handleResolvedMatterService, which filters by TXT record, fabric and a
 * two-second per-node debounce before startSubscribeMatterByNodeId launches the subscription on
 * managerScope. Server messages (subscribe, unsubscribe, node management, remove) change the
 * reportServer and keepAlive flags in myMatterDeviceSubsInfoMap, or run deleteMatter, which defers
 * to MatterSubscriptionManager when a subscription is already in progress. initializeWhenLogin
 * must run before anything reads controllerInfoManager, and release stops the timer, drops
 * listeners and clears every cache.
 */
package com.galrenex.matterhub

import android.content.Context
import android.util.Log
import com.galrenex.common.lan.MdnsManager
import com.galrenex.common.lan.lan_info.LanServiceData
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IMatterHubService
import com.galrenex.matterhub.chip.ClustersHelper
import com.galrenex.matterhub.chip.MatterClientManager
import com.galrenex.matterhub.chip.SubscriptionHelper
import com.galrenex.matterhub.chip.data.EndpointInfo
import com.galrenex.matterhub.controllerInfo.ControllerInfo
import com.galrenex.matterhub.controllerInfo.ControllerInfoManager
import com.galrenex.matterhub.devices.addToDefaultScreenList
import com.galrenex.matterhub.devices.clearNodeIdDirtyData
import com.galrenex.matterhub.devices.diffMatterBridgeSubDevices
import com.galrenex.matterhub.devices.handleDeviceRelation
import com.galrenex.matterhub.handler.MatterStatusHandler
import com.galrenex.matterhub.utils.ChipUtility
import com.galrenex.matterhub.utils.ControllerUtility
import com.galrenex.matterhub.utils.IntervalReportUtility
import com.galrenex.matterhub.utils.LoopTimer
import com.galrenex.matterhub.utils.ProtocolUtility
import com.google.gson.JsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object MatterHubManager {
    private const val TAG = "MatterHubManager"

    /**
     * Created and started in initializeWhenLogin and stopped in release; it stays null until login
     * setup runs.
     */
    private var loopTimer: LoopTimer? = null

    //是否初始化状态
    enum class InitStatus {
        INIT,
        INITIALIZING
    }

    /**
     * initialize proceeds only while this is INIT, so once it is switched to INITIALIZING any
     * later call returns without doing anything.
     */
    internal var initStatus: InitStatus = InitStatus.INIT

    //是否保持连接状态（用户手动更改或者自动定时上报）
    data class MatterDeviceSubsInfo(
        val nodeId: Long,
        var keepAlive: Boolean,
        var reportServer: Boolean,
        var endpointInfoList: List<EndpointInfo>
    )

    //加到 server 必须信息结构体
    data class ServerMatterInfo(
        val subDeviceEndpointValue: Int,
        val deviceId: String,
        val uiId: Int,
        val endpointList: JsonArray
    )

    data class AddDevicesMatterInfo(
        val endpointInfoList: List<EndpointInfo>,
        val protocolData: MatterMappingEntityManager.CKDeviceProtocolData
    )

    //挂网mDNS的过滤字段
    private val TextRecordFilter = setOf("CK_D")

    //mDNS 监听注册结果，释放时用于移除监听
    private var lanListenerMap: MutableMap<String, Int>? = null

    //管理器自己的协程 scope
    internal val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    //存储订阅的所有Matter设备对象设备的可用信息：必须直连信息+mdns过来的信息
    internal val myMatterDeviceSubsInfoMap = ConcurrentHashMap<Long, MatterDeviceSubsInfo>()

    //设备上次处理时间记录
    private val lastProcessedTime = ConcurrentHashMap<Long, Long>()

    /**
     * Last resolved data per service fullName, used only to avoid repeating the log line when the
     * same data is resolved again; it is cleared by cleanLanStatusCallback and release.
     */
    private val lastServiceMap = mutableMapOf<String, LanServiceData>()

    //记录mDns发现的第一个matter设备是否被订阅状态的监听器
    private var firstDiscoveredMatterDeviceListener: (() -> Unit)? = null

    private val matterServiceListener = object : MdnsManager.CKServiceListener {


        override fun serviceResolved(lanServiceData: LanServiceData) {
            // The fullName is the key for the log cache, while the subscription logic parses the
            // shorter name field below.
            val compressedFabricIdNodeId = lanServiceData.fullName
            // The log is skipped for unchanged data, but handling still runs on every resolve;
            // repeated resolves are throttled later by the debounce in
            // handleResolvedMatterService.
            if (lastServiceMap[compressedFabricIdNodeId] != lanServiceData) {
                Logger.d(
                    "MATTER_HUB",
                    "MatterHubManager [serviceResolved] lanServiceData: $compressedFabricIdNodeId"
                )
            }
            lastServiceMap[compressedFabricIdNodeId] = lanServiceData
            handleResolvedMatterService(lanServiceData)
        }


        override fun serviceRemoved(lanServiceData: LanServiceData) {
            val compressedFabricIdNodeId = lanServiceData.fullName

            Logger.d(
                "MATTER_HUB",
                "MatterHubManager [serviceRemoved] lanServiceData: $compressedFabricIdNodeId"
            )
            lastServiceMap.remove(compressedFabricIdNodeId)

            val name = lanServiceData.name
            // A name splits into fabric and node only when it has exactly one dash, e.g.
            // "1623180437BDAEC352194647-0000000000000001" gives fabric "1623180437BDAEC352194647"
            // and node "0000000000000001"; any other shape yields two empty strings and the
            // removal is ignored.
            val (compressedFabricId, nodeIdStr) =
                if (name.split("-").size == 2) {
                    name.split("-")
                } else {
                    listOf("", "")
                }

            //服务移除时处理对应的 Matter 设备
            if (compressedFabricId.isNotEmpty() && nodeIdStr.isNotEmpty()) {
                // Parsed as unsigned hex and then reinterpreted, so node IDs above Long.MAX_VALUE
                // become negative keys, e.g. "FFFFFFFFFFFFFFFF" becomes -1; every nodeId
                // conversion here uses the same rule so map keys match.
                val nodeId = nodeIdStr.toULong(16).toLong()
                // handleServiceRemoved is a suspend function and this callback is not, so it runs
                // on managerScope and the callback returns at once.
                managerScope.launch {
                    handleServiceRemoved(nodeId)
                }
            }
        }

        override fun cleanLanStatusCallback() {
            Logger.d(
                TAG,
                "[cleanLanStatusCallback] call "
            )
            // After the LAN state is reset, the next resolve of any service logs again because
            // nothing is cached.
            lastServiceMap.clear()
        }
    }

    //重新订阅需要的各种回调缓存
    internal val activeCallbacks =
        ConcurrentHashMap<Long, Triple<SubscriptionHelper.ReportCallbackForDevice, SubscriptionHelper.SubscriptionEstablishedCallbackForDevice, SubscriptionHelper.ReSubscriptionAttemptCallbackForDevice?>>()

    /**
     * Assigned only in initializeWhenLogin, so reading it before login setup throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var controllerInfoManager: ControllerInfoManager

    private var hubControllerInfo: ControllerInfo? = null

    //初始化 Matter通路方法，注意初始化唯一性，当前使用单例设计
    //用自己的协程的scope,在需要及时处理的方法里调用延迟处理耗时任务
    fun initialize(context: Context) {
        if (initStatus != InitStatus.INIT) {
            Logger.d("MATTER_HUB", "$TAG [initialize] 正在初始化或者已经初始化过了")
            return
        }
        // The status is set before the coroutine is launched, so a second call made while setup is
        // still running is rejected by the check above.
        initStatus = InitStatus.INITIALIZING
        managerScope.launch {
            // The launched coroutine's own scope is passed through to initializeMatterHub.
            initializeMatterHub(context, this)
        }
    }

    //注册监听器
    fun registerFirstDiscoveredMatterDeviceListener(block: () -> Unit) {
        Log.i("MATTER_HUB", "$TAG " + "registerFirstDiscoveredMatterDeviceListener 注册matter订阅成功监听")
        // Only one listener is kept: a later registration replaces the earlier one. It is invoked
        // from handleServerSubscribeMsg when a subscribed device is not yet in the local database.
        firstDiscoveredMatterDeviceListener = block
    }

    //检查并补齐需要关联的Matter子设备
    suspend fun diffMatterSubDeviceAndRelation() {
        val methodName = "diffMatterSubDeviceAndRelation():"
        try {
            val context = MatterHubService.applicationContext

            // Walks every aggregator (bridge) device, gathers the sub-device IDs from its reported
            // "subDevices" status, and relates any that the user's device list lacks. Example: hub
            // H reports sub-devices A and B while the user list holds H and A, so only B is
            // appended to the relation as type "device", index 0.
            val userDeviceList =
                DeviceRepository.getInstance(context).getAllDevices()
            val userDeviceIdList = userDeviceList.map { it.deviceId }

            val matterHubDeviceList = userDeviceList.filter { ChipUtility.isAggregatorUiId(it.uiId) }

            val needRelatedMatterSubDeviceIds = mutableListOf<String>()
            matterHubDeviceList.forEach { matterHubDevice ->
                val matterHubDeviceStatus = DeviceStatusManager.getStatus(
                    matterHubDevice.deviceId
                )
                Log.i(
                    "MATTER_HUB",
                    "$TAG $methodName deviceId: ${matterHubDevice.deviceId}, params: ${matterHubDeviceStatus}"
                )

                // A hub with no "subDevices" status is skipped, not treated as having zero
                // children.
                if (!matterHubDeviceStatus.containsKey("subDevices")) return@forEach
                // The unchecked casts throw if the status has another shape; the catch at the end
                // of the method logs that and abandons the whole pass.
                val subDevices = matterHubDeviceStatus["subDevices"] as List<*>
                val matterSubDeviceIdList = subDevices.map {
                    (it as Map<*, *>)["deviceid"] as String
                }
                needRelatedMatterSubDeviceIds.addAll(matterSubDeviceIdList)
            }

            val dirtyMatterSubDeviceIds =
                needRelatedMatterSubDeviceIds.filter { it !in userDeviceIdList }
            Logger.i(
                "MATTER_HUB",
                "$TAG $methodName needRelatedMatterSubDeviceIds: ${dirtyMatterSubDeviceIds}"
            )
            if (dirtyMatterSubDeviceIds.isEmpty()) {
                Logger.d(
                    "MATTER_HUB",
                    "无需要调关联接口的 Matter 子设备"
                )
                return
            }

            // 发现新设备，获取当前全局关联列表
            val currentRelation = userDeviceList.map {
                mapOf(
                    "type" to it.type,
                    "index" to it.index,
                    "id" to it.deviceId
                )
            }.toMutableList()

            dirtyMatterSubDeviceIds.forEach { dirtyDeviceId ->
                val newEntry = mapOf(
                    "type" to "device",
                    "index" to 0,
                    "id" to dirtyDeviceId
                )
                currentRelation.add(newEntry)
            }

            Logger.i(
                "MATTER_HUB",
                "$TAG $methodName relation: $currentRelation"
            )
            val relationResult =
                handleDeviceRelation(context, currentRelation)
            // Devices accepted by the relation call are then put on the default screen list.
            addToDefaultScreenList(relationResult)

        } catch (e: Exception) {
            Log.e("MatterHubManager", "$methodName catch error: $e")
        }
    }

    //登录后，初始化要使用的一些数据={统计数据间隔延迟发送}
    internal suspend fun initializeWhenLogin(context: Context) {
        // The first run is five minutes after login and repeats every five minutes until release
        // stops the timer.
        loopTimer = LoopTimer().apply {
            start(
                initialDelay = 5.minutes,
                interval = 5.minutes
            ) {
                subscribeNodesOnLogin()
            }
        }
        controllerInfoManager = ControllerInfoManager(context)
        // Reads the controller info right after the manager is created, which is the only place
        // the lateinit field is assigned.
        hubControllerInfo = controllerInfoManager?.getControllerInfo()

        //添加mdns监听
        val serviceTypes = listOf("_matter._tcp.local.")
        // The returned registration map is kept so release can remove exactly these mDNS
        // listeners.
        lanListenerMap =
            MdnsManager.addJmdnsListener(
                context,
                serviceTypes,
                matterServiceListener
            )
    }


    //请求matter状态改变
    suspend fun requestMatterStatusChange(
        context: Context,
        deviceId: String,
        queryParams: Map<String, Any>
    ): Int {
        try {
            // A missing device is turned into an exception so it takes the same -1 path as any
            // other failure.
            val deviceEntity =
                DeviceRepository.getInstance(context).getDeviceById(deviceId)
                    ?: throw Exception("not have this device")

            val matterReportParams = ProtocolUtility.matterControl(deviceEntity, queryParams)
            if (matterReportParams != null) {
                // The report is launched on managerScope and not awaited, so a 0 result means
                // control parameters were built, not that the server received them.
                reportToServer(deviceId, matterReportParams)
            }
            return if (matterReportParams != null) 0 else -1
        } catch (ex: Exception) {
            Logger.e(
                "MATTER_HUB",
                "MatterHubManager requestMatterStatusChange(): deviceId: $deviceId, catch  ex: ${ex.message}"
            )
            return -1
        }
    }

    //处理server请求matter状态
    suspend fun sendMatterRequest(
        context: Context,
        deviceId: String,
        queryParams: Map<String, Any>,
        serverMessage: Map<String, Any?>?
    ): Map<String, Any> {
        try {
            val deviceEntity =
                DeviceRepository.getInstance(context).getDeviceById(deviceId)
                    ?: throw Exception("not have this device")

            // Unlike requestMatterStatusChange, the serverMessage is also passed, and the built
            // parameters are returned to the caller instead of being reported.
            val matterReportParams = ProtocolUtility.matterControl(
                deviceEntity,
                queryParams,
                serverMessage
            )
            // A null result and a failure both return an empty map, so callers cannot tell them
            // apart by the value alone.
            return matterReportParams ?: emptyMap<String, Any>()
        } catch (ex: Exception) {
            Logger.e(
                "MATTER_HUB",
                "MatterHubManager sendMatterRequest(): deviceId: $deviceId, catch  ex: ${ex.message}"
            )
            return emptyMap()
        }
    }

    //根据 nodeIdStr 删除 Matter 设备
    suspend fun handleRemoveMatterMsg(nodeIdStr: String) {
        // Throws NumberFormatException if nodeIdStr is not hex, before any state is touched.
        val nodeId = nodeIdStr.toULong(16).toLong()
        val deviceId = MatterMappingEntityManager.getDeviceIdByKey(nodeId.toString())
        val matterSubDeviceIds = mutableListOf<String>()
        if (deviceId != null) {
            val allDeviceEntityList =
                DeviceRepository.getInstance(MatterHubService.applicationContext)
                    .getAllDevices()

            // Children are devices whose parentid is the mapped device, with the device itself
            // excluded; the list is only logged here.
            val subDevices =
                allDeviceEntityList.filter { it.parentid != null && it.parentid == deviceId && it.deviceId != deviceId }

            matterSubDeviceIds.addAll(subDevices.map { it.deviceId })
        }

        Logger.i(
            "MATTER_HUB",
            "MatterHubManager handleRemoveMatterMsg(): nodeId: $nodeId, deviceId: $deviceId, matterSubDeviceIds: ${matterSubDeviceIds}"
        )

        if (matterSubDeviceIds.isEmpty()) {
        }

        //取消订阅
        myMatterDeviceSubsInfoMap[nodeId]?.let {
            if (it.keepAlive) {
                deleteMatter(nodeId)
            }
        }

        // Mapping cleanup for the node runs whether or not there was a live subscription.
        MatterMappingEntityManager.handleNodeIdBeDeleteMsg(nodeId)
    }

    fun reportToServer(deviceId: String, queryParams: Map<String, Any?>) {
        managerScope.launch {
            // Fire-and-forget: the call returns before ReportToServer has run, and it is invoked
            // through its operator invoke.
            ReportToServer(deviceId, queryParams)()
        }
    }

    //判断是否是上报到server的
    fun isServerNeedReport(nodeId: Long): Boolean {
        // Unknown nodes count as not reporting to the server.
        return myMatterDeviceSubsInfoMap[nodeId]?.reportServer == true
    }

    val keepAliveSubsNodeIdList: List<Long>
        get() = myMatterDeviceSubsInfoMap.filter { it.value.keepAlive }.keys.toList()

    fun isKeepAliveNodeId(nodeId: Long): Boolean {
        return myMatterDeviceSubsInfoMap[nodeId]?.keepAlive == true
    }

    private fun handleResolvedMatterService(lanDeviceService: LanServiceData) {
        //name: "1623180437BDAEC352194647-0000000000000001"
        val name = lanDeviceService.name
        // The TXT record keys are checked against TextRecordFilter below; any match stops the
        // subscription.
        val txt = lanDeviceService.txt //txt: {CM=1, DT=256, VP=65521+32769, PH=32813, PI=, D=2400}
        val (compressedFabricId, nodeIdStr) =
            if (name.split("-").size == 2) {
                name.split("-")
            } else {
                listOf("", "")
            }
        Log.d(TAG, "compressedFabricId: [$compressedFabricId], nodeIdStr: [$nodeIdStr]")
        if (compressedFabricId.isNotEmpty() && nodeIdStr.isNotEmpty()) {
            val nodeId = nodeIdStr.toULong(16).toLong()

            //进行订阅之前先过滤掉不符合规则的字段
            for (filterField in TextRecordFilter) {
                if (txt.containsKey(filterField)) {
                    Log.d(
                        TAG,
                        "[handleResolvedMatterService] 当前服务存在需要过滤的字段，不进行订阅 nodeId: [$nodeId]"
                    )
                    return
                }
            }

            //本机 controller 的 compressedFabricId 转成大写16进制
            val finalSelfCompressedFabricId =
                java.lang.Long.toHexString(MatterClientManager.getDeviceController()?.compressedFabricId ?: 0L)
                    .uppercase()
            val compatibleCompressId = compressedFabricId.trimStart('0')
            Log.d(
                "MATTER_HUB",
                "$TAG compressedFabricId: $compressedFabricId, compatibleCompressId: $compatibleCompressId" +
                        "-- finalSelfCompressedFabricId: $finalSelfCompressedFabricId"
            )
            // Services on another fabric are ignored, so the hub only subscribes to nodes it
            // commissioned.
            if (finalSelfCompressedFabricId != compatibleCompressId) {
                Log.d(
                    "MATTER_HUB",
                    "$TAG [handleResolvedMatterService] 当前服务与hub不在同一个fabric上，不进行处理"
                )
                return
            }

            Logger.d(
                "MATTER_HUB",
                "$TAG [startSubscribeMatterByNodeId] 发现Fabric下 Matter 服务, " + "开始处理此次订阅消息 $lanDeviceService"
            )

            // The check and the timestamp update are done under one lock so two resolves of the
            // same node cannot both pass. Example: processed at 10000 ms, a resolve at 11500 ms is
            // skipped (1500 < 2000), one at 12100 ms is handled; a skipped call leaves the stored
            // time unchanged.
            synchronized(lastProcessedTime) {
                val currentTime = System.currentTimeMillis()
                val lastTime = lastProcessedTime[nodeId]
                if (lastTime != null && (currentTime - lastTime < 2000L)) {
                    Logger.d(
                        "MATTER_HUB", " $TAG " +
                                "⏸️ 设备 $nodeId 在 ${currentTime - lastTime}ms 前刚处理过，跳过"
                    )
                    return
                }
                lastProcessedTime[nodeId] = currentTime
            }
            // Called outside the lock; startSubscribeMatterByNodeId does its own in-progress and
            // keepAlive checks.
            startSubscribeMatterByNodeId(nodeId)
        }
    }

    //Retry失败重试时配置延迟类型参数，进行重试
    internal suspend fun <Result> matterCustomRetry(
        retryTimes: Int,
        isValidResult: (Result) -> Boolean,
        block: suspend () -> Result
    ): Result {
        // Forwards the retry count, validity check and block to ControllerUtility with
        // Duration.ZERO as the delay argument.
        return ControllerUtility.retryWithDynamicParams(
            retryTimes,
            Duration.ZERO,
            isValidResult,
            { block() }
        )
    }

    //处理上报统计数据处理逻辑：{
    //      处理删除长连接结构：params: {"subCmd":0,"matterNodeId":"00578336AB88140E","cmd":"matterNodeManagement"}
    //      间隔上报可达长连接：params: {"subCmd":1,"matterNodeId":"00578336AB88140E","cmd":"matterNodeManagement"}
    //  }
    suspend fun handleMatterNodeManagementNotify(params: JSONObject) {
        // The node ID arrives as unsigned hex, e.g. "00578336AB88140E", and is converted the same
        // way as mDNS names so it matches the map keys.
        val matterNodeIdUhex = params.getString("matterNodeId")
        val matterDeviceNodeId = matterNodeIdUhex.toULong(16).toLong()
        val subCmd = params.getInt("subCmd")
        // Only subCmd 0 (delete the long connection) and 1 (interval reachability report) are
        // handled; any other value does nothing.
        if (subCmd == 0) {
            Logger.i("MATTER_HUB", "$TAG 收到删除长连接(): params: $params")
            //删除长连接(): params: {"subCmd":0,"matterNodeId":"00578336AB88140E","cmd":"matterNodeManagement"}
            deleteMatter(matterDeviceNodeId)
        }

        if (subCmd == 1) {
            Logger.i("MATTER_HUB", "$TAG 收到间隔上报可达长连接(): params: $params")
            //间隔上报可达长连接(): params: {"subCmd":1,"matterNodeId":"00578336AB88140E","cmd":"matterNodeManagement"}
            IntervalReportUtility.intervalReport(matterDeviceNodeId)
        }
    }

    suspend fun deleteMatter(nodeId: Long) {
        // The unpair step is awaited first, before the subscription state is examined.
        SubscriptionHelper.awaitUnPairDevice(nodeId)
        // 🔥 如果正在订阅，标记为待取消
        if (MatterSubscriptionManager.isSubscribing(nodeId)) {
            MatterSubscriptionManager.makeAsPendingUnsubscribe(nodeId)
            return
        }
        unsubscribeMatter(nodeId)
    }


    //取消订阅
    suspend fun unsubscribeMatter(nodeId: Long) {
        Logger.d("MATTER_HUB", "$TAG 开始取消订阅 $nodeId")

        // 🔥 检查是否正在取消订阅
        if (MatterSubscriptionManager.isUnsubscribing(nodeId)) {
            Logger.w("MATTER_HUB", "$TAG $nodeId 正在取消订阅中，不需要再取消订阅")
            return
        }

        // The cached callbacks are dropped before the await, so nothing can set the subscription
        // up again from this cache during teardown.
        activeCallbacks.remove(nodeId)
        MatterSubscriptionManager.makeAsUnsubscribing(nodeId)

        val matterDeviceSubsInfo = myMatterDeviceSubsInfoMap[nodeId]
        try {
            SubscriptionHelper.awaitUnsubscribeToPeriodicUpdates(nodeId)
            MatterSubscriptionManager.makeAsIdle(nodeId)
        } catch (e: Exception) {
            Logger.e(
                "MATTER_HUB",
                "$TAG awaitUnsubscribeToPeriodicUpdates catch e:${e.message}"
            )
            // On failure the node is marked pending-unsubscribe instead of idle, so the teardown
            // is still recorded as outstanding.
            MatterSubscriptionManager.makeAsPendingUnsubscribe(nodeId)
        }
        // The tracked entry is removed even when the unsubscribe call failed above.
        if (matterDeviceSubsInfo != null) {
            Logger.d(
                "MATTER_HUB",
                "$TAG 从myMatterDeviceSubsInfoMap中移除此 nodeId: [$nodeId] 存储的信息"
            )
            // keepAlive is cleared on the shared object before the async cleanup gets it, so that
            // coroutine sees it as no longer kept alive.
            matterDeviceSubsInfo.keepAlive = false
            managerScope.launch {
                MatterHubManagerUnsubscribeMatter(matterDeviceSubsInfo)()
            }

            myMatterDeviceSubsInfoMap.remove(nodeId)
        }
    }

    //{"subscribeMatterDevice":"0001976B582C4169","cmd":"subscribeMatterDevice","matterDeviceId":"6a3e42781f36720463ad1022","matterDeviceUiid":136}
    suspend fun handleServerSubscribeMsg(params: JSONObject): Boolean {
        val matterNodeIdUhex = params.getString(IMatterHubService.SUBSCRIBE_MATTER_KEY)
        val matterDeviceId = params.getString("matterDeviceId")
        val matterDeviceUiid = params.getInt("matterDeviceUiid")
        Logger.i("MATTER_HUB", "$TAG handleServerSubscribeMsg(): params: $params")

        val matterDeviceNodeId = matterNodeIdUhex.toULong(16).toLong()
        // Read once at the start, so a subscription created while this suspending method runs is
        // not seen by the result check at the end.
        val currentSubsInfo = myMatterDeviceSubsInfoMap[matterDeviceNodeId]
        Logger.i(
            "MATTER_HUB",
            "$TAG handleServerSubscribeMsg(): currentSubsInfo: $currentSubsInfo"
        )

        clearNodeIdDirtyData(matterDeviceNodeId, matterDeviceId)

        //检查数据库中是否有该 Matter 设备
        val localDevice =
            DeviceRepository.getInstance(MatterHubService.applicationContext)
                .getDeviceById(matterDeviceId)
        val deviceExist = localDevice != null
        Logger.d(
            "MATTER_HUB", "数据库中是否有该 Matter 设备 $matterDeviceId：${deviceExist}" +
                    " ${localDevice?.matterNodeId} $matterNodeIdUhex"
        )

        // 如果数据库没有这个设备，也就是第一次订阅
        if (!deviceExist) {
            Logger.d("MATTER_HUB", "第一次订阅的 Matter 设备，添加到默认分屏，并显示通知")
            // A device absent from the local database counts as subscribed for the first time,
            // which triggers the default-screen add and the registered listener.
            addToDefaultScreenList(matterDeviceId)

            // 启动设备第一次订阅的监听器变量
            firstDiscoveredMatterDeviceListener?.invoke()
        }

        //重复订阅，但是 nodeId 发生了改变
        if (localDevice != null && localDevice.matterNodeId.toString() != matterNodeIdUhex) {
            Logger.d(
                "MATTER_HUB",
                "$matterDeviceId matterNodeId 不一致，更新最新的 ${localDevice.matterNodeId} -> $matterNodeIdUhex"
            )
            DeviceRepository.getInstance(MatterHubService.applicationContext)
                .upsertDevice(
                    localDevice.copy(
                        matterNodeId = matterNodeIdUhex
                    )
                )

            // 更新 nodeId 之后重新获取和关联子设备
            if (ChipUtility.isAggregatorUiId(matterDeviceUiid)) {
                // After a node ID change on a bridge, its sub-device relations are checked again.
                diffMatterSubDeviceAndRelation()
            }
        }

        if (ChipUtility.isAggregatorUiId(matterDeviceUiid)) {
            val connectedDevicePointer =
                matterCustomRetry(
                    3,
                    { true }
                ) {
                    SubscriptionHelper.connectedDevicePointer(matterDeviceNodeId)
                }
            val endpointInfoList =
                ClustersHelper.readEndpointInfoList(connectedDevicePointer, matterDeviceNodeId)
            //子设备处理
            diffMatterBridgeSubDevices(matterDeviceNodeId, matterDeviceId, endpointInfoList)

        }

        // The result is true only if the node was already being tracked; in that case client-side
        // interval reporting stops, server reporting is turned on, and every kept-alive node is
        // reported again.
        if (currentSubsInfo != null) {
            //收到server 订阅， 停止 client 的间隔上报
            IntervalReportUtility.shouldStopIntervalReport(matterDeviceNodeId)
            currentSubsInfo.reportServer = true
            //将所有保持连接的 matter 设备更新到服务器
            keepAliveSubsNodeIdList.forEach {
                MatterStatusHandler.reportMatterEntity(it)
            }
            return true
        } else {
            return false
        }
    }

    fun handleServerUnSubscribeMsg(params: JSONObject): Boolean {
        val matterNodeIdUhex = params.getString(IMatterHubService.UN_SUBSCRIBE_MATTER_KEY)
        val matterDeviceNodeId = matterNodeIdUhex.toULong(16).toLong()
        Logger.d(
            "MATTER_HUB",
            "$TAG handleServerUnSubscribeMsg(): params: $params"
        )

        val currentSubsInfo = myMatterDeviceSubsInfoMap[matterDeviceNodeId]
        Logger.d(
            "MATTER_HUB",
            "$TAG handleServerUnSubscribeMsg(): currentSubsInfo: $currentSubsInfo"
        )
        if (currentSubsInfo != null) {
            // Only server reporting is turned off; the subscription and keepAlive stay in place,
            // and the method returns true even for an unknown node.
            currentSubsInfo.reportServer = false
        }

        return true
    }

    //处理 PartsList 变化
    fun handlePartsListChange(nodeId: Long) {
        managerScope.launch {
            // The fully qualified name calls the package-level function of the same name instead
            // of this member, which would otherwise call itself.
            com.galrenex.matterhub.handlePartsListChange(nodeId)
        }
    }

    //开始订阅：从 MDNS 上拿到最新数据之后去订阅
    internal fun startSubscribeMatterByNodeId(nodeId: Long) {
        // Nothing can be subscribed until the Matter controller exists, so the call returns early.
        if (MatterClientManager.getDeviceController() == null) {
            Logger.d("MATTER_HUB", "$TAG 未初始化 ControllerInfo: [$nodeId]")
            return
        }

        // 🔥 检查是否正在订阅
        if (MatterSubscriptionManager.isSubscribing(nodeId)) {
            Logger.d(
                "MATTER_HUB",
                "$TAG [startSubscribeMatterByNodeId] 当前nodeId: [$nodeId] 正在订阅中，不进行处理"
            )
            return
        }

        val matterDeviceSubsInfo = myMatterDeviceSubsInfoMap[nodeId]
        // A node that is already kept alive is skipped; an entry with keepAlive false, or no
        // entry, goes on to subscribe.
        if (matterDeviceSubsInfo?.keepAlive == true) {
            Logger.d(
                "MATTER_HUB",
                "$TAG [startSubscribeMatterByNodeId] 当前nodeId: [$nodeId] 已经订阅成功了，不进行处理"
            )
            return
        }

        Logger.d(
            "MATTER_HUB",
            "$TAG [startSubscribeMatterByNodeId] ✈️ 开始订阅 nodeId:[$nodeId]"
        )
        managerScope.launch {
            // The current entry, which may be null, is passed along so the subscriber can reuse
            // its flags or create a new one.
            MatterHubManagerStartSubscribeMatterByNodeId(matterDeviceSubsInfo, nodeId)()
        }
    }

    fun refreshEndpointInfoListByNodeId(
        nodeId: Long,
        endpointInfoList: List<EndpointInfo>
    ) {
        // Does nothing for a node that is not tracked, so it never creates an entry.
        myMatterDeviceSubsInfoMap[nodeId]?.endpointInfoList =
            endpointInfoList
    }


    //SDK退出后调用方法，用于释放资源，关闭定时器
    fun release() {
        Logger.i("MATTER_HUB", "release() call")
        // Listener removal runs asynchronously on managerScope, so it may finish after release
        // returns.
        lanListenerMap?.let {
            managerScope.launch {
                ReleaseRemoveJmdnsListener(it)()
            }
        }
        loopTimer?.stop()
        // The maps are cleared synchronously, before the launched cleanup coroutines run.
        myMatterDeviceSubsInfoMap.clear()
        activeCallbacks.clear()
        managerScope.launch {
            // managerScope itself is not cancelled here, so these launched jobs still run after
            // release returns.
            ReleaseCleanup()()
        }
        lastServiceMap.clear()

    }
}
