package com.galrenex.thermostatsystem.service

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import java.util.concurrent.CancellationException
import org.json.JSONObject

/**
 * App 到 Thermostat System 的反向温控指令入口。
 *
 * 这里只负责协议解析、参数校验和错误映射；业务状态变更交给 IThermostatSystemService 完成。
 */
class ThermostatAppProtocolManager(
    private val service: IThermostatSystemService,
) {
    /**
     * Returns 0 on success and 400 for unparseable JSON, an unknown action, a rejected listen
     * duration or any non-cancellation exception; other codes come only from the per-action
     * helpers.
     */
    suspend fun handle(sequence: String, action: String, payloadJson: String): Int {
        // A malformed payload is rejected before the try block, so it is never logged as a failed
        // action.
        val payload = runCatching { JSONObject(payloadJson) }.getOrNull() ?: return 400
        return try {
            Logger.d("ThermostatAppProtocol", "收到 App 温控操作：action=$action")
            when (action) {
                "createSystemConfig" -> createSystem(sequence, payload)
                "createRoomConfig" -> createRoom(sequence, payload)
                "setManualTargetTemperature" -> setManualTargetTemperature(payload)
                // 服务调用没有返回码，正常完成即视为成功
                "startConfiguredBoost" -> {
                    service.startConfiguredBoost(
                        payload.requiredString("systemId"),
                        payload.requiredString("roomId"),
                        APP_SOURCE,
                    )
                    0
                }
                "listenThermostatChanges" -> {
                    // Only a listen duration of exactly 60 seconds is accepted; a missing value
                    // defaults to 0 and is rejected.
                    if (payload.optInt("durationSeconds", 0) != 60) {
                        400
                    } else {
                        listen(sequence, payload.parseListenRequest())
                    }
                }
                "cancelThermostatListen" -> cancelListen(payload.parseListenRequest(requireDuration = false))
                "updatePreference" -> updatePreference(payload)
                "deletePreference" -> deletePreference(payload)
                "setRoomMode" -> setRoomMode(payload)
                "cancelRoomRetry" -> {
                    service.cancelRoomRetry(
                        payload.requiredString("systemId"),
                        payload.requiredString("roomId"),
                        APP_SOURCE,
                    )
                    0
                }
                "startBoost" -> startBoost(payload)
                "cancelBoost" -> cancelBoost(payload)
                "updateSystemConfig" -> updateSystem(payload)
                "deleteSystemConfig" -> deleteSystem(payload)
                "updateRoomConfig" -> updateRoom(payload)
                "deleteRoomConfig" -> deleteRoom(payload)
                "updateSchedule" -> updateSchedule(payload)
                "deleteSchedule" -> deleteSchedule(payload)
                "importRoomSchedules" -> importRoomSchedules(payload)
                else -> 400
            }
        } catch (exception: CancellationException) {
            // Cancellation must propagate so the calling coroutine is actually cancelled; catching
            // it with the generic handler would turn it into a 400 result.
            throw exception
        } catch (exception: Exception) {
            // Missing required fields and service failures all land here, so the caller sees one
            // generic 400 and only the log keeps the reason.
            Logger.w("ThermostatAppProtocol", "App 温控操作处理失败：action=$action，原因=${exception.message}")
            400
        }
    }

    companion object {
        /**
         * Every change made through this entry point is attributed to the app source.
         */
        private val APP_SOURCE = ThermostatChangeSource.EWELINKE_APP
    }
}
