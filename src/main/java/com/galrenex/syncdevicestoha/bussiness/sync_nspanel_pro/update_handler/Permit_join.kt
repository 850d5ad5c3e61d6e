/*
 * Opens or closes joining mode on the zigbee service according to permit_join, and reports whether
 * the service accepted the request. Service responses map to a Boolean, while a missing field or
 * service throws instead of returning false.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.syncdevicestoha.isOn
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 开启或关闭加网模式
 *
 * @param data 消息参数
 * @return true: 表示成功, false: 表示失败
 */
suspend fun handlePermitJoin(data: NSPanelProUpdateParams): Boolean {
    try {
        val permitJoin = data.permit_join!!
        // Having no zigbee service is an error, not a false result.
        val zigbeeService = ServiceManager.zigbeeService ?: error("zigbeeService 为 null")
        val result = if (isOn(permitJoin)) {
            //开启加网模式
            val response: MqttResponse? = zigbeeService.startDiscover()
            // A null response compares unequal to 0, so it yields false; error 0 gives true, and
            // error 1 gives false.
            if (response?.error == 0) {
                true
            } else {
                false
            }
        } else {
            //关闭加网模式
            val response: MqttResponse? = zigbeeService.stopDiscover()
            if (response?.error == 0) {
                true
            } else {
                false
            }
        }
        return result
    } catch (e: Exception) {
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
