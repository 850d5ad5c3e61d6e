/*
 * Routes incoming notify messages by their "cmd" field and keeps a registry of listeners for each
 * cmd. handleMessage reads cmd and params. It then updates repositories directly (scene icon,
 * device or channel name, family), calls services (Zigbee, Matter, OTA, factory restore), or
 * passes refresh params to the listeners registered under that cmd. The listener map is a single
 * mutable map held by this singleton object, with no locking in the shown code.
 */
package com.galrenex.websocket.handler

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.family_data.FamilyDataSyncTrigger
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.static_message.StaticDataManager
import org.json.JSONObject

object NotifyHandler {
    const val TAG: String = "NotifyHandler"
    const val REFRESH_NOTIFY_CMD: String = "refreshNotify" // 刷新
    const val RENAME_NOTIFY_CMD: String = "renameNotify" // 修改名字
    const val NSPANEL_PRO_NOTIFY: String = "nspanelProNotify" // nspanelPro 相关
    const val DELETE_NOTIFY: String = "deleteNotify" // 删除
    const val MATTER_NODE_MANAGEMENT_NOTIFY: String = "matterNodeManagementNotify" // matter 节点管理消息

    interface NotifyHandlerListener {
        fun onReceivedNotify(params: JSONObject?)
    }

    /**
     * Keyed by cmd string. Each list keeps registration order, and the same listener can appear
     * twice because add does not check for duplicates.
     */
    private val myListeners: MutableMap<String, MutableList<NotifyHandlerListener>> = mutableMapOf()


    // 监听对应 cmd
    fun registerNotifyHandlerListener(cmd: String, listener: NotifyHandlerListener): String {
        Log.i(TAG, "registerNotifyHandlerListener cmd: $cmd")
        // The list is created on the first registration for a cmd, and later registrations append
        // to it. The return value is just the cmd that was passed in.
        if (myListeners[cmd] == null) {
            val arrayList = mutableListOf<NotifyHandlerListener>()
            arrayList.add(listener)
            myListeners[cmd] = arrayList
        } else {
            myListeners[cmd]?.add(listener)
        }
        return cmd
    }

    // 取消监听对应 cmd
    fun removeNotifyHandlerListener(cmd: String, listener: NotifyHandlerListener) {
        // MutableList.remove drops only the first matching entry, and a list that becomes empty
        // stays in the map. Nothing happens if the cmd was never registered.
        myListeners[cmd]?.remove(listener)
    }

    fun clearAllNotifyHandleListener() {
        myListeners.clear()
    }

    fun triggerNotifyHandlerListener(cmd: String, params: JSONObject) {
        Log.i(TAG, "triggerNotifyHandlerListener cmd: $cmd, params: $params, myListeners[cmd]: ${myListeners[cmd]?.size}")

        // Listeners run synchronously, in registration order, on the caller's thread. If the cmd
        // has no list, nothing happens.
        myListeners[cmd]?.forEach { listener ->
            listener.onReceivedNotify(params)
        }
    }

    // 处理收到消息，分类 cmd
    suspend fun handleMessage(context: Context, message: JSONObject) {
        // JSONObject.get throws if "cmd" is missing, and the cast fails if it is not a String.
        // getJSONObject throws if "params" is missing, so every message needs both.
        val cmd = message["cmd"] as String
        val params = message.getJSONObject("params")
        Log.i(TAG, "收到 notify 消息 message: $message")
        when (cmd) {
            NSPANEL_PRO_NOTIFY -> {
                handleNspanelProNotify(context, params)
            }

            REFRESH_NOTIFY_CMD -> {
                Log.i(TAG, "收到 $REFRESH_NOTIFY_CMD 消息")
                // A missing "type" becomes an empty string, which sends the message to the refresh
                // branch.
                val type = if (params.has("type")) {
                    params.getString("type")
                } else ""
                // 更新场景图标
                if ("updateSenceIcon" == type) {
                    Log.i(TAG, "更新场景图标")
                    val sceneId = params.getString("id")
                    val iconIndex = params.getInt("iconIndex")
                    SceneRepository.getInstance(context).updateSceneIconIndex(sceneId, iconIndex)
                } else {
                    // 刷新
                    Log.i(TAG, "准备刷新首页")
                    // For example, params {"type":"device"} reach every listener registered under
                    // "refreshNotify".
                    triggerNotifyHandlerListener(cmd, params)
                }
            }

            RENAME_NOTIFY_CMD -> {
                val deviceId = params.getString("deviceid")
                // When ck_channel_name is present, only the channel name changes and "name" is
                // never read. Otherwise "name" is required.
                if (params.has("ck_channel_name")) {
                    ChannelNameRepository.getInstance(context)
                        .handleChannelNameChange(deviceId, params.getString("ck_channel_name"))
                } else {
                    // 先修改数据库
                    DeviceRepository.getInstance(context)
                        .handleDeviceNameChange(deviceId, params.getString("name"))
                    // 若是控屏自己修改的名称，更新 DeviceInfoRepository 中的设备名称
                    if (deviceId == StaticDataManager.getDeviceID()) {
                        DeviceInfoRepository.setDeviceName(context, params.getString("name"))
                    }
                }
            }

            DELETE_NOTIFY -> {
                Log.i(
                    TAG,
                    "准备重置中控屏"
                )
                // 解绑配对网关
                val hasZigbee = ServiceManager.zigbeeService?.getHasPairedGateway() == true
                if (hasZigbee) {
                    Log.i(
                        TAG,
                        "解绑配对网关"
                    )
                    ServiceManager.zigbeeService?.unPairGateway()
                }
                // 恢复出厂
                SystemSettingManager.restoreNsPro()
            }

            MATTER_NODE_MANAGEMENT_NOTIFY -> {
                // Does nothing if matterHubService is null.
                ServiceManager.matterHubService?.handleMatterNodeManagementNotify(params)
            }

            else -> {
                // Unknown cmds are only logged.
                Logger.d(TAG, "未处理 notify 类型 $$message")
            }
        }
    }

    suspend fun handleNspanelProNotify(context: Context, params: JSONObject) {
        // getString throws when "type" is missing, and unrecognised types are ignored.
        when (params.getString("type")) {
            // 切换面板家庭
            "changeFamily" -> {
                val familyId = params.getString("familyId")
                val familyName = params.getString("familyName")
                val deviceMoveType = params.getInt("deviceMoveType")
                // 仅这两种设备迁移类型需要同步家庭数据
                if (deviceMoveType == 2 || deviceMoveType == 4) {
                    Log.i(TAG, "changeFamily: 触发家庭数据同步")
                    FamilyDataSyncTrigger.triggerSync(context = context)
                }
                // 更新数据
                DeviceInfoRepository.setNsPanelProFamilyId(context, familyId)
                val familyInfoRepository = FamilyInfoRepository.getInstance(context)
                val familyEntity = familyInfoRepository.getFamilyById(familyId)
                familyEntity?.let {
                    // 更新数据库的名称
                    familyInfoRepository.updateFamily(familyEntity.copy(name = familyName))
                }
            }
            "newFirmwareRelease" -> {
                // Does nothing if otaService is null.
                ServiceManager.otaService?.receiveUpdate()
            }
            else -> {
                // do nothing
            }
        }
    }
}
