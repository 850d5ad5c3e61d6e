/*
 * Supplies, per device, the parameter keys that mark forbidden status data.
 */
package com.galrenex.websocket.config.forbid_status_process

interface IForbidStatusProcessConfig {
    fun getForbidParamsKeys(deviceId: String): List<String>
}
