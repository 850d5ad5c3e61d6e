/*
 * Routes an upgrade message by its "deviceid": when it matches this panel's own ID, the panel is
 * upgraded through the OTA service; otherwise the params go to the zigbee service for a
 * sub-device. A panel message with params.otaInfo is parsed with Gson and passed on as a download
 * request. A panel message without it asks the OTA service to start a cloud upgrade. Replies are
 * Gson JSON strings that echo sequence, apikey and deviceid with an error code.
 */
package com.galrenex.websocket.handler

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.tracking_data.recordAppUpgradeRecord
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.service_manager.IOtaService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import org.json.JSONObject

object UpgradeHandler {

    private const val TAG = "UpgradeHandler"

    suspend fun handleMessage(context: Context, message: JSONObject): String {
        val deviceId = message.getString("deviceid")
        // The upgrade record is written before the OTA service is checked, so it is recorded even
        // when the later steps return an error.
        if (deviceId == StaticDataManager.getDeviceID()) {
            // 中控屏升级
            recordAppUpgradeRecord(context)
            return handlePanelUpgrade(message)
        }

        return handleSubDeviceUpgrade(message, deviceId)
    }

    private suspend fun handlePanelUpgrade(message: JSONObject): String {
        // This runs before the otaInfo check, so both panel paths reply with error 400 when no OTA
        // service is bound.
        val otaService = ServiceManager.otaService ?: run {
            Logger.w(TAG, "OTA服务未绑定")
            return createErrorResponse(message)
        }

        // 处理中控屏下载OTA Json的请求
        val params = message.optJSONObject("params")
        // A missing params object makes the safe call yield null, and null == true is false, so
        // such messages fall through to the cloud upgrade.
        if (params?.has("otaInfo") == true) {
            return handlePanelDownloadFirmware(message, params)
        }

        // 通知中控屏触发云端升级
        val result = otaService.requestPanelUpgrade()
        return if (result.success) {
            createSuccessResponse(message)
        } else {
            Logger.w(TAG, "中控屏升级指令失败: ${result.reason}")
            createErrorResponse(message, result.errorCode)
        }
    }

    // 中控屏下载 OTA 文件
    private suspend fun handlePanelDownloadFirmware(
        message: JSONObject, params: JSONObject
    ): String {
        // The outer catch turns a failed restore check, a missing otaInfo or a Gson parse failure
        // into a 400 reply.
        return try {
            Logger.d(TAG, "处理中控屏下载 OTA: $params")

            // 先确保恢复完成，再允许触发下载
            check(ServiceManager.otaService!!.isRestoreCompleted()) { "未恢复完成下载任务，不允许触发下载" }

            // 处理 OTA 指令
            val otaInfo = params.getJSONObject("otaInfo")
            // 1. 反序列化信息
            val otaResponse = Gson().fromJson(
                otaInfo.toString(), OtaResponse::class.java
            )

            // 2. 通知 OTA 管理器开始处理
            val requestRes = ServiceManager.otaService!!.requestDownload(otaResponse)

            // 3. 处理 Request 结果
            try {
                // 判断是否发起请求失败
                if (requestRes.code != IOtaService.OtaRequestDownloadResult.SUCCESS.code) {
                    Logger.e(TAG, "请求中控屏下载失败：$requestRes")
                    // A non-SUCCESS request code is sent back as the reply's error value instead
                    // of the default 400.
                    return createErrorResponse(message, requestRes.code)
                }

                // 处理回复应答
                createSuccessResponse(message)
            } catch (e: Exception) {
                Logger.e(TAG, "处理 OTA 下载失败：", e)
                createErrorResponse(message)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "处理 OTA 下载失败：", e)
            createErrorResponse(message)
        }
    }

    private fun handleSubDeviceUpgrade(message: JSONObject, deviceid: String): String {
        // getJSONObject throws when params is absent, and no catch here stops the exception from
        // reaching the caller.
        val params = message.getJSONObject("params")
        // If zigbeeService is null, the call is skipped and a success reply is still returned.
        ServiceManager.zigbeeService?.handleSubDeviceUpgrade(deviceid, params)
        return createSuccessResponse(message)
    }

    /**
     * Each echoed field is read with getString, which throws if the incoming message lacks it.
     */
    private fun createSuccessResponse(message: JSONObject): String {
        val response = mapOf(
            "error" to 0,
            "sequence" to message.getString("sequence"),
            "apikey" to message.getString("apikey"),
            "deviceid" to message.getString("deviceid")
        )
        return Gson().toJson(response)
    }

    /**
     * Uses 400 when no service-specific code is available.
     */
    private fun createErrorResponse(message: JSONObject, errorCode: Int = 400): String {
        val response = mapOf(
            "error" to errorCode,
            "sequence" to message.getString("sequence"),
            "apikey" to message.getString("apikey"),
            "deviceid" to message.getString("deviceid")
        )
        return Gson().toJson(response)
    }
}
