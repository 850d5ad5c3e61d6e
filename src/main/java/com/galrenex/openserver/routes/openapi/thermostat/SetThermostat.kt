/*
 * Handles a request to set a thermostat's target temperature. It lets the shared validator answer
 * first, then parses the JSON body with Gson and reads the device id from the tid parameter. It
 * checks the setpoint value and unit, and stores the temperature through the thermostat repository
 * under manualTemplate. Any exception becomes a paramsError reply.
 */
package com.galrenex.openserver.routes.openapi.thermostat

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.ThermostatRepository
import com.galrenex.openserver.RequestValidator
import com.galrenex.openserver.utils.OpenApiResponseUtil
import com.google.gson.Gson
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall

private const val TAG = "SetThermostats"

suspend fun setThermostats(context: Context, call: RoutingCall) {
    try {
        // A non-null validator result is sent back as the whole reply and the handler stops; only
        // a null result lets processing continue.
        RequestValidator.assertUniversalRequest(call)?.apply {
            // 返回处理结果
            call.respond(OpenApiResponseUtil.createSuccessResponse(this))
            return
        }

        val requestBodyString = call.receiveText()
        val gson = Gson()
        // Gson fills fields reflectively, so a body without target_setpoint leaves it null, and
        // the destructuring below then throws into the catch.
        val request = gson.fromJson(requestBodyString, SetThermostatRequest::class.java)
        // 从请求参数中获取设备ID
        val tid = call.parameters["tid"] ?:
        throw IllegalArgumentException("tid不能为空")
        Logger.d(TAG, "设置温控器数据 tid: $tid, request: $request")
        // 解析温度值和单位
        val (tempValue, unit) = request.target_setpoint

        // 验证温度值和单位非空
        if (tempValue.isEmpty() || unit.isEmpty()) {
            throw IllegalArgumentException("温度值和单位不能为空")
        }

        // 验证温度值范围和单位
        val temperature = tempValue.toFloatOrNull() ?:
        throw IllegalArgumentException("温度值格式错误")
        // The range is inclusive: "16" and "31" pass, while "15.9" or "31.5" throw.
        if (temperature !in 16f..31f) {
            throw IllegalArgumentException("The temperature value must be between 16 and 31 degrees.")
        }
        // This is an exact comparison, so an uppercase "C" is rejected.
        if (unit != "c") {
            throw IllegalArgumentException("The temperature unit must be Celsius (C)")
        }

        val thermostatRepository = ThermostatRepository.getInstance(context)

        // All checks run before this write, so only an accepted value reaches the repository; a
        // false return is raised as an error.
        val ret = thermostatRepository.localUpdateTCDateMap(
            tid,
            mapOf("manualTemplate" to temperature))
        if (!ret) {
            throw IllegalStateException("Failed to update thermostat data.")
        }
        call.respond(
            OpenApiResponseUtil.createSuccessResponse(
                OpenApiResponseUtil.success()
            )
        )
    } catch (e: Exception) {
        // Parse, null and validation failures all end here and are replied to with the exception
        // message as a paramsError.
        Logger.d(TAG, "setThermostats failed: $e")
        call.respond(
            OpenApiResponseUtil.createSuccessResponse(
                OpenApiResponseUtil.paramsError(e.message.toString())
            )
        )
    }
}
