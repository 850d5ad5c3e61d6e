/*
 * Validates and applies a screen-settings request received over the websocket: lock types and PIN
 * codes, visible panels, per-screen layouts and names, multi-channel device groups and sort
 * orders. Every value it stores is also collected into one payload, which is reported once after
 * all writes are done. Screens are then notified and an ok result is returned. When layouts
 * change, IDs dropped from the edited screens are split into those still used by the current theme
 * and those that are not, and both sets are passed to associateUnlinkedScreenIds.
 */
package com.galrenex.localweb.web.modules.screen.handler

import android.util.Log

import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.pin_code.PinCodeRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.repository.thermostat_system.ThermostatSystemRepositoryImpl
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.PendingReportManager
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.screen.ScreenActions
import com.galrenex.localweb.web.modules.screen.notifier.screenConfigNotify
import com.galrenex.localweb.web.modules.screen.protocol.resolveThermostatSystemSortList
import com.galrenex.localweb.web.modules.screen.protocol.toSetScreenConfigRequest
import com.galrenex.localweb.web.modules.screen.protocol.ScreenConfigRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.WsRequestException

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SetScreenConfigHandler : BaseWsMessageHandler(ScreenActions.SET_SCREEN_CONFIG) {
    companion object {
        /**
         * Matches exactly four digits: "1234" passes, while "123" or "12345" fail.
         */
        private val PIN_CODE_REGEX = Regex("^\\d{4}$")
    }

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // Missing data and parameter errors both become a WsRequestException carrying code 10002
        // and the parse message, so no settings are written.
        val req: ScreenConfigRequest = try {
            context.dataObject()?.toSetScreenConfigRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(WsHandleResult(10002, buildJsonObject {
                put("message", e.message)
            }, actionRsp))
        }
        Log.d("LocalWebModule","SetScreenConfigHandler: $req")

        // PinCode合法性校验
        if (req.unLockTypes.values.any { it !in listOf("none", "pinCode") }) {
            // Every unlock type must be "none" or "pinCode", otherwise the request fails with
            // 90000.
            return fail(90000)
        }
        if (req.unLockPinCodes.values.any { !PIN_CODE_REGEX.matches(it) }) {
            return fail(90001)
        }
        // A screen switched to "pinCode" must get its PIN in this same request; a PIN stored
        // earlier does not satisfy this check.
        if (req.unLockTypes.any { (key, value) -> value == "pinCode" && !req.unLockPinCodes.containsKey(key) }) {
            return fail(90001)
        }

        // The old layouts must be read before the writes below overwrite them, or the diff would
        // compare the new layout with itself. Only screens named in this request are read.
        val originalLayoutConfig = req.screenLists.keys.associateWith { key ->
            PannelsRepository.getScreenList(key)
        }

        // 需要保存到磁盘中的数据同上报服务器
        val reportPayload = mutableMapOf<String, Any>()

        // 保存可显示的面板
        req.showablePannels?.let {
            PannelsRepository.setShowablePannels(it)
            reportPayload["showablePannels"] = it
            // The thermostat panel flag is true only when "thermostatSystem" is among the showable
            // panels.
            SecureConfigManager.putBoolean(
                ConfigConstants.ENABLE_THERMOSTAT_SYSTEM_PANEL, it.contains("thermostatSystem")
            )
        }

        // 保存页面锁定方式
        req.unLockTypes.forEach { (key, value) ->
            PinCodeRepository.setPinCodeType(key, value)
            // For example, key "home" is reported as "homeUnLockType".
            reportPayload["${key}UnLockType"] = value
        }
        // 保存页面锁定密码
        req.unLockPinCodes.forEach { (key, value) ->
            PinCodeRepository.setPinCode(key, value)
            reportPayload["${key}UnLockPinCode"] = value
        }

        // 保存工矿布局配置
        req.screenLists.forEach { (key, value) ->
            PannelsRepository.setScreenList(key, value)
            reportPayload[key] = value
        }

        // 保存页面名称
        req.screenNames.forEach { (key, value) ->
            PannelsRepository.setScreenName(key, value)
            // A null name is reported as an empty string.
            reportPayload[key] = value ?: ""
        }

        // 保存多联机设备分组
        req.multiChannelDevices?.let {
            PannelsRepository.setMultiChannelDevices(it)
            reportPayload["multiChannelDevices"] = it
        }

        // 保存各面板内部排序
        req.screenSortList?.let { sortMap ->
            PannelsRepository.setScreenSortMap(sortMap)
            reportPayload["screenSortList"] = sortMap
            // The thermostat system order is updated only when the sort map has a
            // "thermostatSystem" entry.
            sortMap["thermostatSystem"]?.let { sortList ->
                val finalList = resolveThermostatSystemSortList(sortList)
                ThermostatSystemRepositoryImpl.getInstance(LocalWebModule.requireContext())
                    .updateThermostatSystemOrder(finalList)
            }
        }

        if (req.screenLists.isNotEmpty()) {
            // 计算布局清理的步骤 -> 从原先的布局中提取增量的部分 -> 配置与增量做差, 获取未使用到的部分 ->
            // 与主题配置部分做交集, 剩余的设备需要加入未使用区域;
            val inUserConfig = req.screenLists.values.flatten().distinct()
            // Example: old IDs [A,B,C], new [A], theme uses B, so unAssociated is [B,C], inactive
            // is [A,B] and unlinked is [C].
            val unAssociatedConfig = originalLayoutConfig.values.flatten().distinct() - inUserConfig
            val uiConfig = ThemeRepository.getCurrentLayoutItemIds()
            val unAssociatedUIConfig = unAssociatedConfig.filter { uiConfig.contains(it) }

            val projectedToInactive = (inUserConfig + unAssociatedUIConfig).distinct()
            val projectedToUnlinked = (unAssociatedConfig - unAssociatedUIConfig).distinct()
            if (projectedToInactive.isNotEmpty() || projectedToUnlinked.isNotEmpty()) {
                associateUnlinkedScreenIds(ids = projectedToInactive, removedIds = projectedToUnlinked)
            }
        }

        // The report is sent only when something was stored, while the notification and the ok
        // result always follow.
        if (reportPayload.isNotEmpty()) {
            PendingReportManager.onWSReportHandle(reportPayload)
        }
        screenConfigNotify()
        return ok()
    }
}
