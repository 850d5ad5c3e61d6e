/*
 * Starts an OTA upgrade for one Zigbee sub-device, identified by serial number. After parsing the
 * request, where failures are thrown as error 10002, it looks up the device, checks the ota
 * capability by device ID, and only then calls handleSubDeviceUpgrade with an empty JSONObject.
 * The reply is ok() as soon as that call returns, which does not on its own show that the upgrade
 * finished.
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.toUpgradeFirmwareRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.json.JSONObject

/**
 * Zigbee 模块 — 升级 Zigbee 设备固件
 *
 * 动作：`zigbee.upgradeFirmware`
 *
 * - 按 serialNumber 定位子设备，不存在时返回 fail(20000)
 * - 不支持 OTA 时返回 fail(20009)
 * - 以空 JSONObject 触发 OTA 升级，返回 ok()
 */
class UpgradeFirmwareHandler(
    private val zigbeeService: IZigbeeService,
) : BaseWsMessageHandler(ZigbeeActions.UPGRADE_FIRMWARE) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val req = try {
            context.dataObject()?.toUpgradeFirmwareRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(WsHandleResult(10002, buildJsonObject { put("message", e.message) }, actionRsp))
        }

        Logger.d(TAG, "upgradeFirmware serialNumber=${req.serialNumber}")

        val child = zigbeeService.getZigbeeDeviceByDeviceMac(req.serialNumber)
            ?: return fail(20000) // 子设备不存在

        // The capability check comes before the upgrade call, so an unsupported device gets
        // fail(20009) and no upgrade request is sent.
        if (!zigbeeService.subDeviceSupportsCapability(child.deviceid, "ota")) {
            Logger.w(TAG, "device ${child.deviceid} does not support OTA")
            return fail(20009)
        }
        zigbeeService.handleSubDeviceUpgrade(child.deviceid, JSONObject())

        return ok()
    }

    private companion object {
        const val TAG = "ZigbeeModule"
    }
}
