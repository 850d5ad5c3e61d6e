/*
 * Turns a single-key device's key and trigTime properties into card info, and builds key-press
 * parameters under the same two property names. getCardShowInfo combines both property flows into
 * a map tagged as a message and converts numeric key codes to SingleKeyType.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.SingleKeyType
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SingleKeyFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Protocol for UIID 265.
 *
 * Features:
 * - Key press action control
 * - Supports click, double-click, and long press
 */
class UIID265Protocol : BaseProtocol(), SingleKeyFunction, InfoShowCardFunction {

    companion object {
        private const val KEY = "key"
        private const val TRIG_TIME = "trigTime"
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Any> {
        // A missing property flow is replaced by flowOf(null) so combine still emits; a
        // non-numeric value becomes null.
        val keyCodeFlow = getPropertyFlow(onlineStatus, thingId, KEY)?.map { (it as? Number)?.toInt() } ?: flowOf(null)
        val trigTimeFlow = getPropertyFlow(onlineStatus, thingId, TRIG_TIME)?.map { it as? String } ?: flowOf(null)

        return combine(keyCodeFlow, trigTimeFlow) { code, time ->
            mapOf(
                KEY to when (code) {
                    // Codes 0, 1 and 2 give click, double-click and long press; any other code, or
                    // null, gives a null key.
                    0 -> SingleKeyType.CLICK
                    1 -> SingleKeyType.DOUBLE_CLICK
                    2 -> SingleKeyType.LONG_PRESS
                    else -> null
                },
                TRIG_TIME to time,
                "type" to "message"
            )
        }
    }

    override val keyValueOptions: List<SingleKeyType> get() {
        return listOf(
            SingleKeyType.CLICK,
            SingleKeyType.DOUBLE_CLICK,
            SingleKeyType.LONG_PRESS
        )
    }

    override fun getPressKeyParams(thingId: String, key: Int): Map<String, Any> {
        // The key is passed through unchecked; trigTime is the current epoch milliseconds as a
        // string.
        return mapOf(
            KEY to key,
            TRIG_TIME to System.currentTimeMillis().toString()
        )
    }
}
