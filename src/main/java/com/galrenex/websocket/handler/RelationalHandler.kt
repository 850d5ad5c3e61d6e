/*
 * Applies relational change messages from the websocket to local repositories and in-memory device
 * status. Each message carries a "type" that selects a handler for renames, room or family moves,
 * deletions of devices, groups or scenes, and status updates. A device or scene deletion removes
 * it from the repository and from the split-screen lists, and reports the changed list back over
 * the websocket; a device deletion also clears its status, security effects and Matter
 * registration. Status updates parse the JSON on the caller's thread, then apply the update in a
 * new coroutine on Dispatchers.Default, so they finish after handleMessage returns. A missing
 * required key makes getString, getBoolean or getInt throw, which stops that message.
 */
package com.galrenex.websocket.handler

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceUIActiveManager
import com.galrenex.common.manager.device_info.DeviceInfoStatusManager
import com.galrenex.common.manager.family_data.FamilyDataSyncTrigger
import com.galrenex.common.manager.music_player.PlaybackProgressManager
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.common.repository.energy.EnergyRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.repository.five_color_bulb.FiveColorBulbRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.JsonUtils.toMap
import com.galrenex.websocket.api.scene.GetSceneRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object RelationalHandler {
    const val TAG = "RelationalHandler"

    /**
     * Routes on "type"; any type not listed, including a missing-ctype case never reached here,
     * falls through to the device status update. Within "delete" an unknown ctype is ignored, and
     * "device" and "group" share the same cleanup path.
     */
    suspend fun handleMessage(context: Context, msg: JSONObject) {
        val type = msg.getString("type")
        when (type) {
            "rename" -> handleRename(context, msg)
            "changeRoom" -> handleChangeRoom(context, msg)
            "delete" -> {
                val id = msg.getString("id")
                when (msg.getString("ctype")) {
                    "device", "group" -> {
                        handleDeleteDeviceMsg(context, id)
                        // Runs only after handleDeleteDeviceMsg has finished, so the UI-active
                        // state is cancelled after the stored data and status are gone.
                        DeviceUIActiveManager.cancelDeviceUIActive(id)
                    }
                    "scene" -> handleDeleteSceneMsg(context, id)
                }
            }
            "update" -> {
                val ctype = msg.getString("ctype")
                // Read for every "update" message, so an update without "deviceid" throws here
                // even when ctype is "device" or "group".
                val deviceid = msg.getString("deviceid")
                when (ctype) {
                    "device" -> {
                        updateRelationalDeviceStatus(context, msg)
                    }
                    "group" -> {
                        updateRelationalGroupStatus(msg)
                    }
                    "demGroup" -> {
                        // Energy group changes are applied only when the message targets this
                        // hub's own device ID; messages for other device IDs are dropped.
                        if (deviceid == StaticDataManager.getDeviceID()) {
                            EnergyRepository.getInstance(context).handleGroupsChange(msg)
                        }
                    }
                }
            }

            else -> {
                // Any other type is treated as a device status push and must carry "id" and
                // "online".
                updateRelationalDeviceStatus(context, msg)
            }

        }
    }

    /**
     * Deletes the scene from the scene repository first, then removes it from every split-screen
     * list. A report is sent only when some list held it. A null webSocketService skips the report
     * without logging, and an exception from the report is logged and swallowed.
     */
    private suspend fun handleDeleteSceneMsg(context: Context, id: String) {
        SceneRepository.getInstance(context).deleteSceneById(id)
        // A null result means no split-screen list contained this id; otherwise the returned map
        // is the updated list data that is sent as an Update report.
        val findPannelItemMap = PannelsRepository.removeItemFormAllScreenList(id)
        if (findPannelItemMap == null) {
            Logger.d(TAG,"场景$id 在分屏列表中未找到")
        } else {
            try {
                ServiceManager.webSocketService?.reportDeviceMessage(
                    StaticDataManager.getDeviceID(),
                    IWebSocketService.ReportType.Update,
                    findPannelItemMap
                )
                Logger.d(TAG, "删除场景成功: $findPannelItemMap")
            } catch (e: Exception) {
                Logger.e(TAG, "删除场景失败" + e.message)
            }
        }

    }

    /**
     * The order matters: the entity is read before it is deleted, because matterNodeId and uiId
     * are lost afterwards. Status clearing, the security effect, split-screen removal and the
     * multi-channel refresh run even when the device was not in the database.
     */
    private suspend fun handleDeleteDeviceMsg(context: Context, deviceId: String) {
        Logger.d(TAG, "handleDeleteDeviceMsg deviceId $deviceId")
        
        // 在删除设备之前，先获取设备的matterNodeId
        var matterNodeId: String? = null
        
        val deviceRepository = DeviceRepository.getInstance(context)
        val deviceEntity: DeviceEntity? = deviceRepository.getDeviceById(deviceId)
        
        if (deviceEntity != null) {
            Logger.d(TAG, "从数据库中删除设备：$deviceId")
            
            // 获取matterNodeId以便后续清理
            matterNodeId = deviceEntity.matterNodeId
            
            // 清除该设备协议中的本地存储数据
            val protocol = UIIDCommonConfig.createProtocol(deviceEntity.uiId)
            // Only protocols that implement LocalFunction keep per-device local data, so other
            // uiIds skip this step.
            if (protocol is LocalFunction) {
                protocol.clearLocalData(deviceId)
            }
            
            deviceRepository.deleteDeviceById(deviceId)
        }
        
        // 无论是否在数据库中找到设备，都要清除设备状态数据
        DeviceStatusManager.clearDeviceStatusByDeviceId(deviceId)
        
        // 删除设备后，处理安防相关的影响
        SecurityManager.getInstance(context).handleDeviceDeletedEffect(deviceId)

        // Same list removal and Update report as for scenes, with failures of the report logged
        // and not rethrown.
        val findPannelItemMap = PannelsRepository.removeItemFormAllScreenList(deviceId)
        if (findPannelItemMap == null) {
            Logger.d(TAG,"设备$deviceId 在分屏列表中未找到")
        } else {
            try {
                ServiceManager.webSocketService?.reportDeviceMessage(
                    StaticDataManager.getDeviceID(),
                    IWebSocketService.ReportType.Update,
                    findPannelItemMap
                )
                Logger.d(TAG, "删除设备成功: $findPannelItemMap")
            } catch (e: Exception) {
                Logger.e(TAG, "删除设备失败" + e.message)
            }
        }
        
        // 通知Matter服务移除该设备
        if (matterNodeId != null) {
            // Uses the node ID captured before deletion; a device without a stored matterNodeId,
            // or one missing from the database, sends nothing to the Matter service.
            ServiceManager.matterHubService?.handleRemoveMatterMsg(matterNodeId)
        }
        //更新多通道列表中的数据
        DeviceInfoStatusManager.handleMultiChannelDevicesData(context)

        Logger.d(TAG, "handleDeleteDeviceMsg deviceId $deviceId completed!")
    }

    /**
     * "id" and "online" are read synchronously, so a missing key throws to the caller before any
     * coroutine starts. A "params" value that is present must be a JSON object because of the
     * cast; when absent, an empty object is used. The launched coroutine is not tied to any
     * lifecycle, and its result is not awaited.
     */
    private fun updateRelationalDeviceStatus(context: Context, msg: JSONObject) {
        val id = msg.getString("id")
        val online = msg.getBoolean("online")
        var params = JSONObject()
        if (msg.has("params")) {
            params = msg.get("params") as JSONObject
        }
        // 使用次要线程更新设备状态
        CoroutineScope(Dispatchers.Default).launch {
            val repository = DeviceRepository.getInstance(context)
            val deviceEntity = repository.getDeviceById(id)

            // The uiIds 22 and 259 get an extra handler before the generic status update. Other
            // uiIds, and ids not found in the repository (a null uiId), get only the generic
            // update.
            when (deviceEntity?.uiId) {
                22 -> {
                    FiveColorBulbRepository.setWhiteColorStatus(id, params.toMap() as Map<String, Any>)
                }
                259 -> PlaybackProgressManager.onCloudEvent(id, online, params.toMap() as Map<String, Any>)
            }
            // Applied for every id, whether or not the device is stored locally.
            DeviceStatusManager.updateDeviceStatus(id, online, params.toMap() as Map<String, Any>)
        }
    }

    /**
     * Same parsing as the device path without "online"; the group status is always recorded as
     * online, as the inner comment notes.
     */
    private fun updateRelationalGroupStatus(msg: JSONObject) {
        val id = msg.getString("id")
        var params = JSONObject()
        if (msg.has("params")) {
            params = msg.get("params") as JSONObject
        }

        // 使用次要线程更新设备状态
        CoroutineScope(Dispatchers.Default).launch {
            // 群组状态按在线处理
             DeviceStatusManager.updateDeviceStatus(id, true, params.toMap() as Map<String, Any>)
        }
    }

    /**
     * A device message carrying "ck_channel_name" renames a channel instead of the device, and a
     * device message without it must carry "name". A group message without "name" is ignored. For
     * a scene, the message's name is not used; the scene is fetched again from the server instead.
     */
    private suspend fun handleRename(context: Context, msg: JSONObject) {
        val id = msg.get("id") as String
        // Compared with == against strings, so a missing ctype throws here, while a non-string
        // ctype matches no branch and the message does nothing.
        val ctype = msg.get("ctype")
        Log.d("rename", "ctype: ${msg.get("ctype")}")
        
        if (ctype == "device") {
            if (msg.has("ck_channel_name")) {
                val channelRepository = ChannelNameRepository.getInstance(context)
                channelRepository.handleChannelNameChange(id, msg.getString("ck_channel_name"))
            } else {
                val repository = DeviceRepository.getInstance(context)
                repository.handleDeviceNameChange(id, msg.getString("name"))
            }
        } else if (ctype == "group") {
           if (!msg.has("name")) {
               return
           }
            val repository = DeviceRepository.getInstance(context)
            repository.handleDeviceNameChange(id, msg.getString("name"))
        } else if (ctype == "scene") {
            // Requests only this id and stores the first scene returned. A failed response, a null
            // body or an empty scene list leaves the local scene unchanged.
            val response = HttpClient.getInstance().execute(
                GetSceneRequest(context, listOf(id))
            )
            if (response.isSuccess) {
                val sceneResponse = response.getOrNull()

                sceneResponse?.scenes?.firstOrNull()?.let {scene ->
                    val repository = SceneRepository.getInstance(context)
                    repository.updateScene(
                        SceneEntity(
                            scene.id,
                            scene.name,
                            scene.iconIndex,
                            scene.index,
                            familyId = scene.familyid,
                            scene.operations
                        )
                    )
                }

            }
        }
    }

    /**
     * "params" and its int "deviceMoveType" are required. The four string fields are optional:
     * optString gives "" when a key is missing, and takeIf turns blank values into null, so
     * "familyid": "  " counts as absent. Move types 0, 3 and 4 have extra family handling. The
     * device record is updated afterwards for every move type.
     */
    private suspend fun handleChangeRoom(context: Context, msg: JSONObject) {
        val deviceId = msg.getString("id")
        val params = msg.getJSONObject("params")
        
        val familyId = params.optString("familyid").takeIf { it.isNotBlank() }
        val familyName = params.optString("familyName").takeIf { it.isNotBlank() }
        val roomId = params.optString("roomId").takeIf { it.isNotBlank() }
        val roomName = params.optString("roomName").takeIf { it.isNotBlank() }
        val moveType = params.getInt("deviceMoveType")

        Logger.d(TAG, "handleChangeRoom: deviceId=$deviceId, familyId=$familyId, roomId=$roomId, deviceMoveType=$moveType")

        // 处理设备移动类型
        when (moveType) {
            0 -> {
                // 修改家庭名称
                if (familyId != null && familyName != null) {
                    val familyRepository = FamilyInfoRepository.getInstance(context)
                    val familyEntity = familyRepository.getFamilyById(familyId)
                    if (familyEntity != null) {
                        // Only the family name is changed; a familyId not found in the repository
                        // is skipped without logging.
                        familyRepository.updateFamily(familyEntity.copy(name = familyName))
                    }
                }
            }
            3 -> {
                // 删除房间：触发家庭数据同步
                Logger.i(TAG, "删除房间：触发家庭数据同步")
                FamilyDataSyncTrigger.triggerSync(context)
            }
            4 -> {
                // 删除家庭：触发家庭数据同步
                Logger.i(TAG, "删除家庭：触发家庭数据同步")
                FamilyDataSyncTrigger.triggerSync(context)
            }
        }

        val deviceRepository = DeviceRepository.getInstance(context)
        val deviceEntity = deviceRepository.getDeviceById(deviceId)
        if (deviceEntity != null) {
            // familyId, familyName and roomId fall back to the stored values when absent, so a
            // message without "roomId" keeps the device's room.
            val updatedDevice = deviceEntity.copy(
                familyId = familyId ?: deviceEntity.familyId,
                familyName = familyName ?: deviceEntity.familyName,
                roomId = roomId ?: deviceEntity.roomId
            )
            // roomName is parsed and logged but not written to the device record.
            deviceRepository.updateDevice(updatedDevice)
            
            Logger.d(TAG, "Updated device: $deviceId, familyId=$familyId, familyName=$familyName, roomId=$roomId, roomName=$roomName")
        }
    }

}
