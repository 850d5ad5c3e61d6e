package com.galrenex.thermostatsystem.service

import com.galrenex.common.log.Logger
import com.galrenex.common.model.Antifrost
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatSystemInput
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Handlers return 0 on success and 400 on a body that contradicts its address; every change is
 * reported to the service with APP_SOURCE.
 */
class ThermostatAppProtocolManager(
    private val service: IThermostatSystemService,
    private val appSender: ThermostatAppMessageSender,
) {

    private val mutex = Mutex()

    /**
     * At most one lease exists at a time; it is read and replaced only while holding mutex.
     */
    private var lease: ListenLease? = null

    private suspend fun cancelListen(request: ListenRequest): Int {
        // The lease check and its ending run under the mutex, so a concurrent listen change cannot
        // replace the lease between the match and the end.
        return mutex.withLock {
            // Only the lease that matches both target and resources is ended.
            if (lease?.request?.target == request.target && lease?.request?.resources == request.resources) {
                endLeaseLocked()
                Logger.i(
                    TAG,
                    "取消 App 温控监听：scope=${request.target.scope.wireValue}，" +
                        "systemId=${request.target.systemId}，roomId=${request.target.roomId}"
                )
            }
            // Returns 0 whether or not a lease was ended, so cancelling a listen that is not
            // active, or was replaced by another target or resource set, still counts as success.
            0
        }
    }

    private suspend fun updateSystem(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val systemJson = payload.getJSONObject("system")
        // The id inside the body must match the addressed system.
        if (systemJson.optString("id") != systemId) return 400
        service.updateSystem(
            ThermostatSystemInput(
                id = systemId,
                name = systemJson.requiredString("name"),
                temperatureUnit = TemperatureUnit.valueOf(systemJson.requiredString("temperatureUnit")),
                antifrost = Antifrost(
                    targetTempC = systemJson.getJSONObject("antiFrost").getDouble("targetTempC").toFloat(),
                ),
                executionDevice = parseExecutionDevice(systemJson.getJSONObject("executionDevice")),
            ),
            APP_SOURCE,
        )
        return 0
    }

    private suspend fun deleteSystem(payload: JSONObject): Int {
        service.deleteSystem(payload.requiredString("systemId"), APP_SOURCE)
        return 0
    }

    private suspend fun updateRoom(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val roomId = payload.requiredString("roomId")
        val roomJson = payload.getJSONObject("room")
        // A room body whose id differs from the addressed roomId is rejected with 400 before any
        // parsing, so no partial update reaches the service.
        if (roomJson.optString("id") != roomId) return 400
        service.updateRoom(parseRoomInput(systemId, roomId, roomJson), APP_SOURCE)
        return 0
    }

    private suspend fun deleteRoom(payload: JSONObject): Int {
        service.deleteRoom(
            payload.requiredString("systemId"),
            payload.requiredString("roomId"),
            APP_SOURCE,
        )
        return 0
    }

    private suspend fun updatePreference(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val roomId = payload.requiredString("roomId")
        val preference = parsePreference(payload.getJSONObject("preference"))
        service.updatePreference(
            systemId,
            roomId,
            preference,
            APP_SOURCE,
        )
        return 0
    }

    private suspend fun deletePreference(payload: JSONObject): Int {
        service.deletePreference(
            payload.requiredString("systemId"),
            payload.requiredString("roomId"),
            payload.requiredString("preferenceId"),
            APP_SOURCE,
        )
        return 0
    }

    private suspend fun updateSchedule(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val roomId = payload.requiredString("roomId")
        // allowMissingId lets an update carry a schedule without an id; deleteSchedule, by
        // contrast, requires scheduleId.
        val schedule = parseSchedule(payload.getJSONObject("schedule"), allowMissingId = true)
        service.updateSchedule(
            systemId,
            roomId,
            schedule,
            APP_SOURCE,
        )
        return 0
    }

    private suspend fun deleteSchedule(payload: JSONObject): Int {
        service.deleteSchedule(
            payload.requiredString("systemId"),
            payload.requiredString("roomId"),
            payload.requiredString("scheduleId"),
            APP_SOURCE,
        )
        return 0
    }

    private suspend fun setRoomMode(payload: JSONObject): Int {
        val systemId = payload.requiredString("systemId")
        val roomId = payload.requiredString("roomId")
        // An unrecognised mode string yields 400 rather than an exception, unlike missing required
        // fields, which throw from requiredString or getJSONObject.
        val mode = ControlMode.fromValue(payload.requiredString("mode")) ?: return 400
        service.setRoomMode(
            systemId,
            roomId,
            mode,
            APP_SOURCE,
        )
        return 0
    }

    private suspend fun setManualTargetTemperature(payload: JSONObject): Int {
        service.setManualTargetTemperature(
            payload.requiredString("systemId"),
            payload.requiredString("roomId"),
            payload.getDouble("targetTempC").toFloat(),
            APP_SOURCE,
        )
        return 0
    }

    private data class ListenTarget(
        val scope: StateListenScope,
        val systemId: String? = null,
        val roomId: String? = null,
    )

    private data class ListenRequest(
        val target: ListenTarget,
        val resources: Set<ThermostatRuntimeResource>,
    )

    /**
     * fromVersion records the version a lease started from, kept together with the request it
     * answers.
     */
    private data class ListenLease(
        val request: ListenRequest,
        val fromVersion: Long,
    )

    companion object {
        private const val TAG = "ThermostatAppProtocol"
        private val APP_SOURCE = ThermostatChangeSource.EWELINKE_APP
    }
}
