/*
 * Singleton that drives repeater pairing with a gateway over MQTT and records the results. Each
 * command method publishes a CubeRequestBody as JSON to CUBE_CONNECTOR_REQUEST_TOPIC, and the
 * outcomes arrive through the onGateway* methods, which are called with already-decoded maps.
 * Paired gateway info is stored as JSON in SecureConfigManager, so the getter, hasPairedGateway
 * and the flow all read it back from storage. Pairing progress is kept only in memory, and the
 * single listener is notified after each state change is stored.
 */
package com.galrenex.zigbee.business.network_role

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.zigbee.CUBE_CONNECTOR_REQUEST_TOPIC
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.cubeconnector.CubeRequestBody
import com.google.gson.Gson
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

object RepeatRoleManager {
    private const val TAG = "RepeatRoleManager"
    private const val PAIRED_GATEWAY_INFO = "PAIRED_GATEWAY_INFO"

    private val gson = Gson()

    /**
     * Only one listener is held. Setting a new one replaces the old one, and null silences all
     * callbacks.
     */
    private var repeatRoleUpdatedListener: RepeatRoleUpdatedListener? = null

    /**
     * Re-reads and parses storage on every access rather than caching.
     */
    val hasPairedGateway: Boolean
        get() = pairedGatewayInfo != null

    var pairedGatewayInfo: PairedGatewayInfo?
        get() {
            // Malformed or unreadable JSON is logged and yields null instead of throwing, so
            // callers treat it the same as "not paired".
            return try {
                val info = SecureConfigManager.getString(PAIRED_GATEWAY_INFO)
                gson.fromJson(info, PairedGatewayInfo::class.java)
            } catch (e: Exception) {
                Log.e(TAG, "获取配对网关信息失败 ${e.message}")
                null
            }
        }
        set(value) {
            // A null value is written as Gson's "null" JSON, which the getter parses back to null;
            // this is how onGatewayUnpaired clears the record.
            SecureConfigManager.putString(PAIRED_GATEWAY_INFO, gson.toJson(value))
        }

    /**
     * Each stored string is re-parsed. A parse failure emits null rather than terminating the
     * flow.
     */
    val pairedGatewayInfoFlow: Flow<PairedGatewayInfo?>
        get() = SecureConfigManager.getStringFlow(PAIRED_GATEWAY_INFO)
            .map { json ->
                try {
                    gson.fromJson(json, PairedGatewayInfo::class.java)
                } catch (e: Exception) {
                    Log.e(TAG, "获取配对网关信息失败 ${e.message}")
                    null
                }
            }

    /**
     * 开始配对网关
     */
    suspend fun startRepeaterPair(): MqttResponse? {
        // Uses a fresh UUID per request. Start and stop share the pairAndJoinNetwork action and
        // differ only in the pair flag.
        return ZigbeeManager.mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC,
            Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    mapOf("pair" to true),
                    "pairAndJoinNetwork"
                )
            )
        )
    }

    /**
     * 停止配对网关
     */
    suspend fun stopRepeaterPair(): MqttResponse? {
        return ZigbeeManager.mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC,
            Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    mapOf("pair" to false),
                    "pairAndJoinNetwork"
                )
            )
        )
    }

    /**
     * 取消配对网关
     */
    suspend fun unPairGateway(): MqttResponse? {
        // The unpair action takes no parameters, hence the empty map.
        return ZigbeeManager.mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC,
            Gson().toJson(
                CubeRequestBody(
                    UUID.randomUUID().toString(),
                    "cube-adapter-zigbee",
                    emptyMap<String, Any>(),
                    "unpairAndLeaveNetwork"
                )
            )
        )
    }

    /**
     * panID must be a String and channel any Number, so a JSON 15.0 becomes 15. Info is stored
     * before the listener fires, so the callback sees the new pairedGatewayInfo. A missing or
     * mistyped field only logs; nothing is stored.
     */
    fun onGatewayPaired(data: Map<*, *>) {
        val panID = data["panID"] as? String
        val channel = (data["channel"] as? Number)?.toInt()

        if (panID != null && channel != null) {
            Logger.i(TAG, "网关配对成功 | panID=$panID | channel=$channel")
            PairedGatewayInfo(
                panID = panID,
                channel = channel
            ).let { info ->
                pairedGatewayInfo = info
                repeatRoleUpdatedListener?.onGatewayPaired(info)
            }
        } else {
            Logger.d(
                TAG, "配对网关信息异常 | panID=$panID | channel=$channel"
            )
        }
    }

    fun onGatewayPairing(
        data: Map<*, *>,
        startTime: Long? = null
    ) {
        val countdown = (data["countdown"] as? Number)?.toInt()
        val isPairing = data["pairing"] as? Boolean
        Logger.i(TAG, "网关配对状态改变 | 是否配对中=$isPairing | 配对时间=$countdown | 开始时间=$startTime")
        // A missing or non-Boolean pairing flag leaves state untouched and skips the listener.
        if (isPairing != null) {
            // Example: pairing=true with no startTime stamps the current time; pairing=false with
            // no startTime gives null.
            val actualStartTime = startTime ?: if (isPairing) System.currentTimeMillis() else null
            currentPairingState = if (isPairing) {
                RepeaterPairingState(
                    isPairing = true,
                    countdown = countdown,
                    startTime = actualStartTime
                )
            } else {
                null
            }
            repeatRoleUpdatedListener?.onGatewayPairing(
                pairing = isPairing,
                countdown = countdown,
                startTime = actualStartTime
            )
        }
    }

    /**
     * Clears storage before notifying, so the listener sees hasPairedGateway as false.
     */
    fun onGatewayUnpaired() {
        pairedGatewayInfo = null
        repeatRoleUpdatedListener?.onGatewayUnpaired()
    }

    /**
     * Lost when the process restarts. It is written only by onGatewayPairing, and ending pairing
     * resets it to null.
     */
    var currentPairingState: RepeaterPairingState? = null
        private set

    fun setRepeatRoleUpdatedListener(listener: RepeatRoleUpdatedListener?) {
        repeatRoleUpdatedListener = listener
    }
}
