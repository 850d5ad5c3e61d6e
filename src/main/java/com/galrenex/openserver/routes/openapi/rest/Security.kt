/*
 * Handles three open API requests that cancel, switch and list security modes. Each handler runs
 * inside call.withValidatedRequest and catches any exception, logging it under TAG and responding
 * with a paramsError result wrapped by createSuccessResponse. Cancelling and setting both end in
 * SecurityManager.changeSecurityType, but setting first checks the security_id parameter and that
 * the chosen setting has triggers. Listing reads the three stored settings and the current
 * securityType from SecurityRepository and marks which one is active.
 */
package com.galrenex.openserver.routes.openapi.rest

import android.content.Context

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.openserver.ResponseData
import com.galrenex.openserver.StatusResponse
import com.galrenex.openserver.utils.OpenApiResponseUtil
import com.galrenex.openserver.withValidatedRequest

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import org.json.JSONArray

private const val TAG = "Security"

/**
 * 取消安防模式
 */
suspend fun cancelSecurity(context: Context, call: RoutingCall) {
    call.withValidatedRequest {
        try {
            // Cancelling passes the NoDefense type value to the same changeSecurityType call that
            // setSecurity uses.
            SecurityManager.getInstance(context).changeSecurityType(SecurityRepository.SecurityType.NoDefense.value)
            call.respond<StatusResponse>(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.success()))
        } catch (e: Exception) {
            Logger.e(TAG, "cancelSecurity 调用失败：${e.message}")
            // Unlike setSecurity, the exception message is only logged and is not sent to the
            // client.
            call.respond<StatusResponse>(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError()))
        }
    }
}

/**
 * 设置安防模式
 */
suspend fun setSecurity(context: Context, call: RoutingCall) {
    call.withValidatedRequest {
        try {
            val securityId = call.parameters["security_id"]
            if (securityId.isNullOrEmpty()) {
                throw IllegalStateException("security_id error")
            }
            
            // A non-numeric value such as "abc" throws NumberFormatException here, and its message
            // becomes the error text in the response.
            val securityIdInt = securityId.toInt()
            // Only the ids 1, 2 and 3 are accepted, matching the three settings listed by
            // getSecurityList; "4" is rejected here.
            if (securityIdInt !in listOf(1, 2, 3)) {
                throw IllegalStateException("security_id error")
            }
            
            val securityKey = SecurityRepository.getSecurityKeyByType(securityIdInt)
            val securitySetting: SecuritySetting? = SecurityRepository.getSecuritySetting(securityKey)
            
            // A missing setting or one without triggers is rejected before the type changes, so
            // the current mode stays as it was.
            if (securitySetting == null || securitySetting.triggers.isEmpty()) {
                throw IllegalStateException("Failed, please add a sensor first to enable Smart Security in eWeLink App")
            }
            
            // The mode changes only after every check above has passed.
            SecurityManager.getInstance(context).changeSecurityType(securityIdInt)
            call.respond<StatusResponse>(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.success()))
        } catch (e: Exception) {
            // Exceptions without a message fall back to "wrong params", so the response always
            // carries some error text.
            val errorMessage = e.message ?: "wrong params"
            Logger.e(TAG, "setSecurity 调用失败：$errorMessage")
            call.respond<StatusResponse>(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError(errorMessage)))
        }
    }
}

/**
 * 获取安防列表
 */
suspend fun getSecurityList(context: Context, call: RoutingCall) {
    call.withValidatedRequest {
        try {
            val security1 = SecurityRepository.getSecuritySetting1()
            val security2 = SecurityRepository.getSecuritySetting2()
            val security3 = SecurityRepository.getSecuritySetting3()
            val securityType = SecurityRepository.securityType

            val securities = listOf(security1, security2, security3)
            
            // sid is the 1-based position of the setting; missing settings are skipped
            val securityList = securities.mapIndexedNotNull { index, securitySetting ->
                securitySetting?.let {
                    // For example, with securityType 2, only the entry with sid 2 gets enable
                    // true.
                    mapOf(
                        "sid" to index + 1,
                        "name" to it.name,
                        "enable" to (securityType == index + 1)
                    )
                }
            }
            
            // The list is sent as JSON array text, so clients receive a single string value.
            val list = mapOf("securityList" to JSONArray(securityList).toString())
            // The response is built directly rather than through OpenApiResponseUtil.success(), so
            // that the list map can be sent as its payload.
            call.respond<StatusResponse>(OpenApiResponseUtil.createSuccessResponse(ResponseData(
                0,
                list,
                ""
            )))
        } catch (e: Exception) {
            Logger.e(TAG, "getSecurityList 调用失败：${e.message}")
            call.respond<StatusResponse>(OpenApiResponseUtil.createSuccessResponse(OpenApiResponseUtil.paramsError()))
        }
    }
}
