/*
 * Curtain protocol contract. Reading side: streams the open percentage and, optionally, a curtain
 * status (null by default), and reports calibration as a Boolean. Writing side: returns parameter
 * maps for open, pause, close and a target percentage.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface CurtainFunction {

    fun getPercentFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Int>?

    fun getCurtainStatusFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? = null

    fun getCalibState(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Boolean

    fun getOpenParams(): Map<String, Any?>

    fun getPauseParams(): Map<String, Any?>

    fun getCloseParams(): Map<String, Any?>

    fun getPercentParams(percent: Int): Map<String, Any?>
}
