/*
 * Helpers that turn BLE remote data into app values. A numeric type code maps to a default display
 * name, and a six-hex-digit parameter string splits into three byte values. A hex counter plus
 * that parameter become a status map keyed by UIID174Protocol constants. Other helpers build a
 * sub-device entity whose parent is this panel's device ID, and add a device ID to "screenList1"
 * before reporting the updated list and sort list over the WebSocket service.
 */
package com.galrenex.nspanelpro.ui.manager

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.uiids.UIID174Protocol
import com.galrenex.common.repository.ble_remote.ItemBleRemoteDeviceInfo
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager

object BleRemoteDeviceUtils {
    private const val TAG = "BleRemoteDeviceUtils"

    // ==================== 设备类型映射 ====================
    private val defaultNameMap = mapOf(
        174 to DefaultName("R5", "R5"),
        177 to DefaultName("S-MATE", "S-MATE")
    )

    // ==================== 设备编码映射 ====================
    val deviceUiidMap = mapOf(
        "06" to 174,  // R5
        "07" to 177   // S-MATE
    )

    // ==================== 设备名称处理 ====================
    fun getDefaultName(uiid: Int, addr: String): String {
        // An unmapped uiid falls back to the last four characters of addr, so uiid 1 with addr
        // "AA:BB:CC:DD" gives "deviceC:DD"; an addr shorter than four characters is used whole.
        return defaultNameMap[uiid]?.en ?: "device${addr.takeLast(4)}"
    }

    // ==================== 设备操作处理 ====================
    fun getRemoteOperationInfo(para: String): Triple<Int, Int, Int> {
        // 校验参数长度
        require(para.length == 6) { "Para 参数长度必须为6个字符" }

        // 截取每2个字符并转换
        val outlet = para.substring(0, 2).toInt(16)
        // Each two-character pair is parsed as hex, so "0A0214" gives outlet 10, key 2 and
        // trigTime 20; a non-hex pair throws NumberFormatException.
        val key = para.substring(2, 4).toInt(16)
        val trigTime = para.substring(4, 6).toInt(16)

        return Triple(outlet, key, trigTime)
    }

    fun handleDeviceStatusUpdate(
        count: String,
        para: String,
        deviceInfo: ItemBleRemoteDeviceInfo
    ): Map<String, Any> {
        // count is hex, so "1F" becomes 31; the trigTime parsed from para is dropped, and
        // TRIG_TIME holds the current wall-clock milliseconds instead.
        val newCount = count.toInt(16)
        // 解析操作信息
        val (outlet, key) = getRemoteOperationInfo(para)
        val parsed = mapOf(
            UIID174Protocol.BLE_ADDR_KEY to deviceInfo.addr,
            UIID174Protocol.OUTLET_KEY to outlet,
            UIID174Protocol.PRESS_KEY to key,
            UIID174Protocol.COUNT_KEY to newCount,
            UIID174Protocol.TRIG_TIME to System.currentTimeMillis()
        )
        return parsed
    }

    // ==================== 设备列表处理 ====================
    suspend fun addDeviceToScreenList(deviceId: String) {
        val screenListId = "screenList1"

        val screenList = PannelsRepository.getScreenList(screenListId)
        // If the ID is already listed, the method returns early, so nothing is duplicated or
        // reported.
        if (screenList.contains(deviceId)) return

        // The screen list result is written back with setScreenList below, while the sort list
        // result only goes into the report payload here.
        val updatedScreenList = PannelsRepository.addIdToScreenList(deviceId, screenListId)
        val updatedScreenSortList =
            PannelsRepository.addIdToScreenSortList(
                id = deviceId,
                screenListKey = screenListId
            )

        // 保存到仓库
        PannelsRepository.setScreenList(screenListId, updatedScreenList)
        Logger.d(TAG, "新增设备后 修改 screenList 成功：${updatedScreenList}")

        // 上报设备变化
        val updatePayload = mapOf(
            screenListId to updatedScreenList,
            "screenSortList" to updatedScreenSortList
        )
        // If webSocketService is null, the report is skipped, but the screen list has already been
        // saved.
        ServiceManager.webSocketService?.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update,
            updatePayload
        )

        Logger.d(TAG, "上报默认添加到设备分屏 1 $updatePayload")
    }

    // ==================== 实体转换 ====================
    fun createDeviceEntity(
        uiid: Int,
        deviceId: String,
        addr: String,
        apikey:String,
        familyId: String?,
    ) = DeviceEntity(
        deviceId = deviceId,
        type = "subDevice",
        name = getDefaultName(uiid, addr),
        uiId = uiid,
        apikey = apikey,
        parentid = StaticDataManager.getDeviceID(),
        familyId = familyId
    )
}
