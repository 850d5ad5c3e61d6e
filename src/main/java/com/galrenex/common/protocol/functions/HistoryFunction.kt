/*
 * Reads recent history in two ways: by parsing a supplied history string, or by suspending with a
 * context and a day count. It also streams the last 30 days. The defaults return an empty map or
 * null.
 */
package com.galrenex.common.protocol.functions

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface HistoryFunction {

    fun readRecentHistory(thingID: String, history: String): Map<String, Any> {
        return mapOf()
    }

    suspend fun readRecentHistory(context: Context, thingID: String, dayCount: Int): Map<String, Any> {
        return mapOf()
    }

    fun getLast30DaysHistoryFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return null
    }
}
