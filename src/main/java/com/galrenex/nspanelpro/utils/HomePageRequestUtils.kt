/*
 * Fetches the home page data page by page and stores each part in local repositories: user, device
 * info, city and family data, plus devices, groups and scenes from every page. request loops,
 * asking for the next page from the last index of a full device or scene list, and retries a
 * failing page until maxRetries consecutive failures. Later pages turn off the family, city, user
 * and device info requests. After the last page it either appends new device and scene IDs to the
 * panel screen lists or deletes local devices that no page listed, then runs the Matter and camera
 * follow-ups. A pending flag stops overlapping calls, and firstRequestCompleted is completed when
 * the first attempt ends.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.camera.base.BaseCameraManager
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device_info.DeviceInfoStatusManager
import com.galrenex.common.model.DeviceOrGroup
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.repository.city_info.CityInfoResponse
import com.galrenex.common.repository.familyInfo.FamilyInfo
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.matterhub.MatterMappingEntityManager
import com.galrenex.nspanelpro.apis.homepage.HomePageRequest
import com.galrenex.nspanelpro.config.LocalDeviceUiId
import com.galrenex.zigbee.MacAddressConverter
import com.galrenex.zigbee.device.from_home_api.UIIDKeysConfig
import com.google.gson.JsonElement
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.withLock

/**
 * As a singleton, the pending flag, the deferred and the migration flag are shared by every caller
 * in the process.
 */
object HomePageRequestUtils {

    private const val TAG = "HomePageRequestUtils"

    /**
     * Set at the start of request and cleared in its finally block; a call made while it is true
     * returns at once and does not touch firstRequestCompleted.
     */
    private val _isRequestPending = MutableStateFlow(false)

    val isRequestPendingFlow: StateFlow<Boolean> = _isRequestPending.asStateFlow()

    val isRequestPending: Boolean get() = _isRequestPending.value

    /**
     * Completed once, and later completions in finally have no effect, so waiting code resumes
     * after the first attempt finishes, including when it stopped at maxRetries or threw.
     */
    val firstRequestCompleted = CompletableDeferred<Unit>()

    /**
     * Read once when the object is initialised. It becomes true only after a request has stored
     * every page without hitting maxRetries, and from then on it changes how receiveDeviceOrGroup
     * updates this panel's own sub-devices.
     */
    private var migrateDevicesFlag = SecureConfigManager.getBoolean("MIGRATE_HOMEPAGE_DEVICES_SUCCESS_FLAG", false)

    /**
     * 请求首页信息
     * @param maxRetries 最大重试次数，默认3次
     * @param region 大区
     */
    suspend fun request(context: Context, maxRetries: Int = 3, region: String? = null) {

        // 如果存在 pending 状态的首页接口请求，直接返回不重复请求
        if (_isRequestPending.value) {
            Log.d(TAG, "存在 pending 状态的首页接口请求，不重复请求")
            return
        }

        _isRequestPending.value = true

        try {
            // Non-null start values keep the loop condition true until a page has been stored;
            // after that each is the index returned by receiveDeviceOrGroup or receiveScenes, or
            // null once that list came back short.
            var deviceBeginIndex: Int? = -9999999
            var sceneBeginIndex: Int? = -9999999
            val deviceIds = ArrayList<String>()
            val sceneIds = ArrayList<String>()
            // Becomes true when a device info page lacks showablePannels in its params, and then
            // stays true for the rest of the call.
            var isBind = false
            // Collects device and group IDs from every page; when isBind is false, local devices
            // outside these IDs and this panel's own ID are deleted.
            val idsByType = mapOf(
                "device" to mutableListOf<String>(),
                "group" to mutableListOf<String>()
            )
            // Counts consecutive failures only, because each stored page resets it to 0.
            var currentRetries = 0
            var pageIndex = 0

            do {
                try {
                    val request = HomePageRequest(context, region)
                    if (pageIndex == 0) {
                        // 如果当前正在请求城市信息，则不获取城市信息
                        request.needCityInfo = !CityInfoRepository.isRequestingPending
                    } else {
                        // Both indices are sent as they stand, so when only scenes still have more
                        // pages, deviceBeginIndex goes out as null.
                        request.deviceBeginIndex = deviceBeginIndex
                        request.sceneBeginIndex = sceneBeginIndex
                        request.needFamily = false
                        request.needCityInfo = false
                        request.needUserInfo = false
                        request.needDeviceInfo = false
                    }

                    val result = HttpClient.getInstance().execute(request)

                    if (result.isSuccess) {
                        val response = result.getOrNull()
                        Logger.d(TAG, "HomePage-response: $response")

                        response?.let {
                            // 处理用户信息
                            it.userInfo?.let { userInfo ->
                                receiveUserInfo(context, userInfo, region)
                            }

                            it.devicesAndGroups.forEach { item ->
                                when (item) {
                                    is DeviceOrGroup.Device -> {
                                        idsByType["device"]?.add(item.deviceId)
                                    }

                                    is DeviceOrGroup.Group -> {
                                        idsByType["group"]?.add(item.groupId)
                                    }
                                }
                            }

                            // These overwrite the previous page's indices; for example 30 devices
                            // and 12 scenes give the last device's index and null, so the loop
                            // asks for one more page with sceneBeginIndex null.
                            deviceBeginIndex = receiveDeviceOrGroup(context, it.devicesAndGroups)
                            sceneBeginIndex = receiveScenes(context, it.scenes)

                            if (it.devicesAndGroups.isNotEmpty()) {
                                val deviceIdList = it.devicesAndGroups
                                    .filterIsInstance<DeviceOrGroup.Device>()
                                    .map { device -> device.deviceId }
                                val groupIdList = it.devicesAndGroups
                                    .filterIsInstance<DeviceOrGroup.Group>()
                                    .map { group -> group.groupId }
                                val finalIdList = deviceIdList + groupIdList
                                // Within each page, device IDs come before group IDs; the
                                // collected list feeds the screenList1 append when isBind is true.
                                deviceIds.addAll(finalIdList)
                                Log.i(TAG, "requestHomePage(): finalIdList: $finalIdList, deviceIds: $deviceIds, deviceIdList: $deviceIdList, groupIdList: $groupIdList")
                            }

                            if (it.scenes.isNotEmpty()) {
                                // Scene IDs from all pages feed the screenList4 append when isBind
                                // is true.
                                sceneIds.addAll(it.scenes.map { scene -> scene.id })
                            }

                            it.deviceInfo?.let { deviceInfo ->
                                receiveDeviceInfo(context, deviceInfo)
                                // Only pages carrying deviceInfo are checked, and later pages set
                                // needDeviceInfo to false.
                                if (!isBind) {
                                    isBind = deviceInfo["params"]?.asJsonObject?.let { params ->
                                        !params.has("showablePannels")
                                    } ?: false
                                }
                            }

                            // 处理城市信息
                            it.cityInfo?.let { cityInfo ->
                                receiveCityInfo(context, cityInfo)
                            }

                            // 处理家庭数据
                            it.familyInfo?.let { familyInfo ->
                                receiveFamilyInfo(context, familyInfo)
                            }
                        }
                        // 重置重试计数器
                        currentRetries = 0
                        // pageIndex only advances once the page is stored. A first page that fails,
                        // in the request or while it is stored, is therefore retried with the full
                        // set of family, city, user and device info flags.
                        pageIndex++
                    } else {
                        // A failed result leaves both indices unchanged, so the same page is
                        // requested again on the next pass.
                        currentRetries++
                        val exception = result.exceptionOrNull()
                        Logger.e(TAG, "获取首页数据失败: ${exception?.message}, 当前重试次数: $currentRetries")

                        // 如果达到最大重试次数，结束请求
                        if (currentRetries >= maxRetries) {
                            Logger.e(TAG, "达到最大重试次数(${maxRetries})，停止请求")
                            // Returning here still runs the finally block but skips the migration
                            // flag, panel update and deletion below, so a partial listing never
                            // prunes local devices.
                            return
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions while storing a page count the same way, and the page is then
                    // fetched and upserted again.
                    currentRetries++
                    Logger.e(TAG, "请求发生异常: ${e.message}, 当前重试次数: $currentRetries")
                    Log.e(TAG, "请求发生异常: ", e)

                    // 如果达到最大重试次数，结束请求
                    if (currentRetries >= maxRetries) {
                        Logger.e(TAG, "达到最大重试次数(${maxRetries})，停止请求")
                        return
                    }
                }
            } while ((deviceBeginIndex != null || sceneBeginIndex != null) && currentRetries < maxRetries)

            // Reached only after every page was stored.
            if (!migrateDevicesFlag) {
                migrateDevicesFlag = true
                SecureConfigManager.putBoolean("MIGRATE_HOMEPAGE_DEVICES_SUCCESS_FLAG", true)
            }

            if (isBind) {
                // Sub-device IDs from the zigbee service are empty when the service or its map is
                // null; they are appended together with the response IDs.
                val subDeviceIds = ServiceManager.zigbeeService?.getZigbeeDeviceMap()?.values?.map { it.deviceid } ?: emptyList()

                val pannels = PannelsRepository.getShowablePannels().toMutableList()
                Logger.d(
                    TAG,
                    "isBind: subDeviceIds=$subDeviceIds, deviceIds=$deviceIds, sceneIds=$sceneIds, existingPannels=$pannels"
                )
                // The lock keeps this read, append and write of screenList1, screenList4 and the
                // showable panels from interleaving with other code holding panelMutex.
                PannelsRepository.panelMutex.withLock {
                    val existing = PannelsRepository.getAllScreenDeviceIds().toSet()
                    // Order is kept and duplicates are dropped; for example subDeviceIds [a],
                    // deviceIds [b, c, a] and existing {c} give [a, b].
                    val newDeviceIds = (subDeviceIds + deviceIds).filter { it !in existing }.distinct()
                    Logger.d(
                        TAG,
                        "isBind: newDeviceIds=$newDeviceIds, existing=$existing"
                    )
                    if (newDeviceIds.isNotEmpty()) {
                        val updated = PannelsRepository.appendIdListToScreenList(newDeviceIds, "screenList1")
                        PannelsRepository.setScreenList("screenList1", updated)
                        // thingList is added once, and only when new device IDs were appended.
                        if (!pannels.contains("thingList")) {
                            pannels.add("thingList")
                        }
                    }
                    val existingScenes = PannelsRepository.getScreenList("screenList4").toSet()
                    // Only scene IDs not yet in screenList4 are appended, and sceneList is added
                    // to the panels only when some were.
                    val newSceneIds = sceneIds.filter { it !in existingScenes }
                    if (newSceneIds.isNotEmpty()) {
                        val updatedScenes = PannelsRepository.appendIdListToScreenList(newSceneIds, "screenList4")
                        PannelsRepository.setScreenList("screenList4", updatedScenes)
                        if (!pannels.contains("sceneList")) {
                            pannels.add("sceneList")
                        }
                    }
                    // Written back even when nothing was appended.
                    PannelsRepository.setShowablePannels(pannels)
                }

                // Reported only when isBind is true, after the panel lists are saved.
                DeviceInfoStatusManager.reportDeviceInfo(context)
            }

            ServiceManager.matterHubService?.diffMatterSubDeviceAndRelation()

            // Deletion uses IDs gathered across all pages, so local devices that no page listed
            // are removed.
            if (!isBind) {
                // 以下是 其他全量更新逻辑
                val deviceId = StaticDataManager.getDeviceID()
                DeviceRepository.getInstance(context)
                    .deleteDevicesExcept(
                        idsByType["device"]!!.toList() + idsByType["group"]!!.toList() + deviceId,
                        LocalDeviceUiId.allValues
                    )
            }
            BaseCameraManager.getInstance().reportCameraList(context)
        } catch (e: Exception) {
            Logger.e(TAG, "首页接口请求执行失败 $e")
            // The finally block runs before the exception leaves this method.
            throw e
        } finally {
            firstRequestCompleted.complete(Unit)
            // Cleared after the deferred is completed, so a new request can start only after that.
            _isRequestPending.value = false
        }
    }

    private fun receiveCityInfo(context: Context, response: CityInfoResponse) {
        Log.d(TAG, "获取到城市数据: $response")
        CityInfoRepository.getInstance(context).setCityInfo(response)
    }

    /**
     * Upserts each device or group with its status, and returns the last item's index when the
     * page holds exactly 30 items, otherwise null, which ends device paging.
     */
    private suspend fun receiveDeviceOrGroup(context: Context, deviceAndGroups: List<DeviceOrGroup>): Int? {
        // 请求到设备列表
        Log.d(TAG, "请求到设备列表")

        deviceAndGroups.forEach { item ->
            when (item) {
                is DeviceOrGroup.Device -> {
                    var subDeviceJointMac:String? = null
                    // A zigbee MAC is derived only for sub-devices whose parentid is this panel's
                    // device ID and that are not local BLE remotes; all others keep a null
                    // zigbeeMac.
                    if (item.type == "subDevice") {
                        if (item.params["parentid"]?.toString() == StaticDataManager.getDeviceID()
                            && !BleRemoteDeviceRepository.isLocalBleRemoteDevice(item.deviceId)
                        ) {
                            val subDevId = "${item.params["subDevId"]}"
                            subDeviceJointMac = MacAddressConverter.handleBigEndianJointUiidAddress(subDevId)
                        }
                    }

                    val deviceEntity = DeviceEntity(
                        deviceId = item.deviceId,
                        type = item.type,
                        name = item.name,
                        productModel = item.productModel,
                        firmwareVersion = item.params["fwVersion"]?.toString(),
                        secretKey = item.secretKey, // 可能为 null
                        matterNodeId = item.matterNodeId,
                        matterFabricId = item.matterFabricId,
                        uiId = item.uiId,
                        apikey = item.apikey,
                        parentid = item.params["parentid"]?.toString(),
                        zigbeeMac = subDeviceJointMac,
                        tags = item.tags,
                        devGroups = item.devGroups,
                        denyFeatures = item.denyFeatures,
                        familyId = item.familyId,
                        roomId = item.roomId,
                        brandName = item.brandName,
                        index = item.index
                    )

                    DeviceRepository.getInstance(context).upsertDevice(deviceEntity)
                    Log.d(TAG, "已更新设备数据: ${deviceEntity.deviceId}")

                    // Mapped when either the entity or the raw params carry a Matter node ID.
                    if (deviceEntity.matterNodeId != null || item.params.containsKey("matterNodeId")) {
                        MatterMappingEntityManager.upsertToMappingTable(deviceEntity, item.params)
                    }

                    Logger.d(TAG, "准备更新设备状态，迁移标志位: $migrateDevicesFlag")
                    // Before the migration flag is set, every device gets its full status.
                    // Afterwards this panel's own sub-devices skip this step and only get the
                    // retained keys from handleSubDeviceStatus.
                    if (!migrateDevicesFlag || deviceEntity.parentid != StaticDataManager.getDeviceID()) {
                        DeviceStatusManager.updateDeviceStatus(item.deviceId, item.online, item.params)
                    }

                    if (deviceEntity.parentid == StaticDataManager.getDeviceID()) {
                        handleSubDeviceStatus(deviceEntity, item.params)
                    }
                }

                is DeviceOrGroup.Group -> {
                    Log.d(TAG, "分组数据: ${item.groupId}")
                    val deviceEntity = DeviceEntity(
                        deviceId = item.groupId,
                        type = "group",
                        name = item.name,
                        uiId = item.uiId,
                        familyId = item.familyId,
                        index = item.index
                    )

                    DeviceRepository.getInstance(context).upsertDevice(deviceEntity)
                    // Groups are always marked online.
                    DeviceStatusManager.updateDeviceStatus(item.groupId, true, item.params)
                }
            }
        }

        Log.d(TAG,"need next ${deviceAndGroups.size}")
        // Only a page of exactly 30 items triggers another request from the last item's index; 29
        // or 31 items end paging.
        if (deviceAndGroups.size == 30) {
            return when (val last = deviceAndGroups.last()) {
                is DeviceOrGroup.Device -> last.index
                is DeviceOrGroup.Group -> last.index
            }
        } else {
            return null
        }
    }

    /**
     * Inserts the scenes and returns the last scene's index as an Int when exactly 30 came back,
     * otherwise null.
     */
    private suspend fun receiveScenes(context: Context, scenes: List<SceneEntity>): Int? {
        Log.d(TAG, "获取到场景数据，数量: ${scenes.size}")
        SceneRepository.getInstance(context).insertScenes(scenes)
        Log.d(TAG, "已保存场景数据到数据库，数量: ${scenes.size}")

        if (scenes.size == 30) {
            return scenes.last().index.toInt()
        } else {
            return null
        }
    }

    private fun receiveDeviceInfo(context: Context, deviceInfo: Map<String, JsonElement>) {
        Logger.d(TAG, "获取到NSPro数据: $deviceInfo")
        DeviceInfoRepository.setDeviceInfo(context, deviceInfo)
    }

    /**
     * A given region overwrites userRegion on the incoming object. at and rt are copied from the
     * stored user info, or from a new UserInfo() when none is stored, so the response never
     * replaces them.
     */
    private fun receiveUserInfo(context: Context, userInfo: UserRepository.UserInfo, region: String? = null) {
        Log.d(TAG, "获取到用户数据: $userInfo, region: $region")
        region?.let { userInfo.userRegion = it }
        var info = UserRepository.getInstance(context).getUserInfo()
        if (info == null) {
            info = UserRepository.UserInfo()
        }
        UserRepository.getInstance(context).setUserInfo(
            userInfo.copy(
                at = info.at,
                rt = info.rt
            )
        )
    }

    private fun receiveFamilyInfo(context: Context, familyInfo: FamilyInfo) {
        Log.d(TAG, "获取到家庭数据: $familyInfo")
        FamilyInfoRepository.getInstance(context).setFamilyInfo(familyInfo)
    }

    /**
     * Keeps only the params named by the keys config found for the entity's uiId, and does nothing
     * when no config exists.
     */
    private fun handleSubDeviceStatus(localSubDevice: DeviceEntity, subDeviceParams: Map<String, Any>) {
        val uiId = localSubDevice.deviceId
        val subDeviceId = localSubDevice.uiId
        val retainedParamsKeys = UIIDKeysConfig.getKeysConfig(subDeviceId)?.getRetainedParamsKeys()
        if (retainedParamsKeys != null) {
            val retainedParams = subDeviceParams.filterKeys { retainedParamsKeys.contains(it) }
            Logger.i(TAG, "从首页接口初始化子设备 $uiId 状态 $retainedParams")
            DeviceStatusManager.updateDeviceStatus(
                localSubDevice.deviceId,
                DeviceStatusManager.getOnlineStatusByDeviceId(localSubDevice.deviceId) == DeviceStatusManager.OnlineStatus.Online,
                retainedParams
            )
        }
    }
}
