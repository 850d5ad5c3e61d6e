/*
 * Handles a request that changes one Zigbee sub-device, found by serial number. It parses the
 * request, stores a custom icon if one is supplied, and starts the name and panel updates on the
 * injected scope. A parsing failure is thrown as error 10002, and an unknown serial number returns
 * fail(20000). The icon is saved before the reply is sent, but the name and panel updates are
 * launched and not awaited, so ok() does not show that they succeeded.
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.toSetDeviceInfoRequest
import com.galrenex.localweb.web.modules.zigbee.service.IconManager
import com.galrenex.localweb.web.util.DeviceInfoUpdateHelper
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Zigbee 模块 — 设置 Zigbee 设备名称和面板布局
 *
 * 动作：`zigbee.setDeviceInfo`
 *
 * 当前落地：
 * - 按 `serialNumber` 定位 Zigbee 子设备。
 * - `name`：更新设备显示名称。
 * - `panel`：将 Zigbee 子设备移动到指定面板。
 * - `iconContent`：自定义图标（尚无自定义图标时存储到本地）。
 */
class SetDeviceInfoHandler(
    private val zigbeeService: IZigbeeService,
    private val scope: CoroutineScope,
) : BaseWsMessageHandler(ZigbeeActions.SET_DEVICE_INFO) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val req = try {
            // A null data object and a RequestParamException from conversion both reach the catch
            // below, so missing data and malformed data get the same error reply.
            context.dataObject()?.toSetDeviceInfoRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(WsHandleResult(10002, buildJsonObject { put("message", e.message) }, actionRsp))
        }

        Logger.d(TAG, "setDeviceInfo serialNumber=${req.serialNumber}, name=${req.name}, panel=${req.panel}")

        val child = zigbeeService.getZigbeeDeviceByDeviceMac(req.serialNumber)
            ?: return fail(20000) // 子设备不存在

        // This shadows the handler parameter, so the name update below receives the module context
        // rather than the WsMessageContext.
        val context = LocalWebModule.requireContext()

        if (req.iconContent != null) {
            val msg = child.rawMessage
            // If an icon is already registered for this model and manufacturer pair, it is kept
            // and the uploaded content is ignored.
            if (IconManager.resolveCustomIcon(msg.model, msg.manufacturer) != null) {
                // skip saving icon if it was already resolved
            } else {
                val iconName = IconManager.saveIconFile(req.iconContent, msg.model, msg.manufacturer)
                // If saving returns null, no icon entry is registered and the request still
                // returns ok().
                if (iconName != null) {
                    IconManager.newCustomIcon(msg.model, iconName, msg.model, msg.manufacturer)
                }
            }
        }

        if (req.name != null) {
            scope.launch { DeviceInfoUpdateHelper.updateDeviceName(context, child.deviceid, req.name) }
        }

        if (req.panel != null) {
            scope.launch {
                // Moving and reporting run in order inside one coroutine, so changes are reported
                // only after the move has returned.
                val panelChanges = DeviceInfoUpdateHelper.moveDeviceToPanel(child.deviceid, req.panel)
                DeviceInfoUpdateHelper.reportPanelChanges(panelChanges)
            }
        }

        return ok()
    }

    private companion object {
        const val TAG = "ZigbeeModule"
    }
}
