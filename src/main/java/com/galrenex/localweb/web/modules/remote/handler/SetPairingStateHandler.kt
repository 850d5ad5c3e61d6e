/*
 * Switches sub-device pairing through DeviceInfoRepository parameters. Every request first sets
 * addType to ble. Enabling sets addSubDevState on with addTimeOut 10 and starts a timer that turns
 * the state off after 10 seconds. Disabling turns it off at once. The handler keeps the pending
 * timer in job, and each request cancels the previous one. For example, enabling at 0 s and again
 * at 6 s cancels the first timer, so the state goes off at 16 s, not 10 s.
 */
package com.galrenex.localweb.web.modules.remote.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.remote.RemoteActions
import com.galrenex.localweb.web.modules.remote.protocol.toSetPairingStateRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * remote.setPairingState — 设置配对状态
 * 直接调用 DeviceInfoRepository 设置 addType=ble, addSubDevState=on/off
 */
class SetPairingStateHandler(
    private val scope: CoroutineScope
) : BaseWsMessageHandler(RemoteActions.SET_PAIRING_STATE) {

    /**
     * Pending auto-off timer from the last enable. It is null until the first enable and is not
     * reset after it fires; cancelling a finished job has no effect.
     */
    private var job: Job? = null

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val action = this.actionRsp
        val request = try {
            context.dataObject()?.toSetPairingStateRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            throw WsRequestException(
                WsHandleResult(10002, buildJsonObject { put("message", e.message) }, action)
            )
        }

        Logger.d("RemoteModule", "setPairingState enable=${request.enable}")

        // 取消上一个定时任务
        job?.cancel()

        // Written for both enable and disable, before the branch.
        DeviceInfoRepository.setDeviceInfoParam("addType", "ble")

        if (request.enable) {
            DeviceInfoRepository.setDeviceInfoParam("addSubDevState", "on")
            // The string 10 written here goes together with the 10_000 ms delay below.
            DeviceInfoRepository.setDeviceInfoParam("addTimeOut", "10")
            job = scope.launch {
                // If no later request cancels it, this switches pairing off after 10 s; addType is
                // left as ble.
                delay(10_000L)
                DeviceInfoRepository.setDeviceInfoParam("addSubDevState", "off")
            }
        } else {
            // By this point any pending timer is already cancelled, so the state stays off.
            DeviceInfoRepository.setDeviceInfoParam("addSubDevState", "off")
        }

        // Returned after the repository writes, without waiting for the timer.
        return ok()
    }
}
