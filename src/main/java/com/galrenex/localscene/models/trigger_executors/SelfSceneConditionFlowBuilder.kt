/*
 * Turns a scene's condition map into Boolean flows, one for each recognized key, and each flow
 * re-evaluates its condition whenever its upstream source emits. Security and trigger conditions
 * map event flows from ServiceManager.localSceneService. Switch and local-key conditions subscribe
 * to UIID278Protocol flows for the device id from StaticDataManager. A builder returns null when
 * its source is missing or its input is unusable, and the caller then drops that condition, so the
 * list can be shorter than the map. The securityType builder also reads the sibling currentType
 * entry.
 */
package com.galrenex.localscene.models.trigger_executors

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localscene.models.checkSwitchesCondition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * 将 DeviceParams 中声明的条件字段翻译为 Flow<Boolean> 列表。
 *
 * 识别的字段：
 *   - securityType / currentType：复合安防条件（以 securityType 为入口，
 *     同时读取同级的 currentType 字段）
 *   - trigger              ：告警触发/解除（字符串匹配）
 *   - switches             ：多通道开关状态匹配（设备开关状态去重后逐次评估）
 *   - localKeyPass         ：本地钥匹配状态
 *
 * 未识别的条件字段输出警告并忽略。
 */
object SelfSceneConditionFlowBuilder {

    private const val TAG = "LocalSceneExecutor"

    /**
     * @param deviceParams 条件参数
     * @return 各条件对应的 Flow<Boolean> 列表
     */
    fun buildConditionFlows(
        deviceParams: Map<String, Any>?,
    ): List<Flow<Boolean>> {
        // Flows are added in the map's iteration order, and a null or empty map yields an empty
        // list.
        val flows = mutableListOf<Flow<Boolean>>()
        deviceParams?.entries?.forEach { (key, value) ->
            when (key) {
                "securityType" -> buildSecurityTypeFlow(value, deviceParams)?.let { flows.add(it) }
                "trigger" -> buildTriggerFlow(value)?.let { flows.add(it) }
                // currentType 由 securityType 分支读取，此处跳过
                "currentType" -> Unit
                "switches" -> buildSwitchesFlow(value)?.let { flows.add(it) }
                "localKeyPass" -> buildLocalKeyPassFlow(value)?.let { flows.add(it) }
                else -> Logger.w(TAG, "未知条件类型: $key，跳过")
            }
        }
        // If every builder returned null, the list is empty and callers get no condition at all
        // rather than a false one.
        return flows
    }

    // ---- 复合安放状态条件 ----

    /**
     * 每当安防类型变化事件到达时重新判定：
     * `事件中的 securityType == value && SecurityRepository.currentType == deviceParams["currentType"]`。
     */
    private fun buildSecurityTypeFlow(value: Any?, deviceParams: Map<String, Any>): Flow<Boolean>? {
        // A non-numeric value becomes null, which keeps the flow but forces matched to false on
        // every event; for example, securityType "2" given as a String never matches.
        val expectedSecurityType = (value as? Number)?.toInt()
        val expectedCurrentType = (deviceParams["currentType"] as? Number)?.toInt()
        // Without the service, the condition is left out entirely instead of evaluating to false.
        val service = ServiceManager.localSceneService ?: return null
        return service.securityTypeChangedEvents?.map { securityType ->
            val actual = SecurityRepository.currentType
            val matched = expectedSecurityType != null &&
                    securityType == expectedSecurityType &&
                    expectedCurrentType != null &&
                    actual == expectedCurrentType
            Logger.d(TAG, "安防条件检查: securityType=$securityType, expectedSecurityType=$expectedSecurityType, currentType=$actual, matched=$matched")
            matched
        }
    }

    // ---- 告警触发/解除条件 ----

    private fun buildTriggerFlow(value: Any?): Flow<Boolean>? {
        val service = ServiceManager.localSceneService ?: return null
        return service.triggerOrReleaseAlarmEvents?.map { currentTrigger ->
            val matched = currentTrigger == value
            Logger.d(TAG, "trigger 条件检查: trigger=$currentTrigger, expected=$value, matched=$matched")
            matched
        }
    }

    // ---- 多通道开关状态匹配 ----
    // 订阅 UIID278 MultiSwitchFunction 的实时开关状态 Flow，
    // 状态去重后用当前值即时评估匹配结果。

    private fun buildSwitchesFlow(value: Any?): Flow<Boolean>? {
        val multiSwitchFunction = UIID278Protocol()
        val deviceID = StaticDataManager.getDeviceID()
        // A value that is not a list gives an empty requirement list, and list elements that are
        // not maps are silently dropped.
        val requiredChannels: List<MultiSwitchFunction.SwitchChannel> =
            (value as? List<*>)
                ?.filterIsInstance<Map<*, *>>()
                ?.map { item -> MultiSwitchFunction.SwitchChannel.fromMap(item) }
                ?: emptyList()

        val switchFlow = multiSwitchFunction.getSwitchFlow(
            DeviceStatusManager.OnlineStatus.Online, deviceID,
        ) ?: return null
        // distinctUntilChanged skips re-evaluation when consecutive switch states are equal, and
        // mapNotNull turns unusable emissions into no output instead of false.
        return switchFlow.distinctUntilChanged().mapNotNull { currentSwitches ->
            val currentChannels = currentSwitches as? List<MultiSwitchFunction.SwitchChannel> ?: run {
                Logger.d(TAG, "currentSwitches 不是 List<SwitchChannel>")
                return@mapNotNull null
            }
            checkSwitchesCondition(currentChannels, requiredChannels).also { matched ->
                Logger.d(TAG, "开关条件检查: current=$currentChannels, required=$requiredChannels, matched=$matched")
            }
        }
    }

    // ---- 本地钥匹配状态 ----

    private fun buildLocalKeyPassFlow(value: Any?): Flow<Boolean>? {
        val localKeyPassFunction = UIID278Protocol()
        val deviceID = StaticDataManager.getDeviceID()

        // outlet must be numeric: {"outlet": 1.0} gives 1, while {"outlet": "1"} gives null and
        // the condition is skipped.
        val targetOutlet = (value as? Map<*, *>)?.get("outlet")?.let { (it as? Number)?.toInt() }
        if (targetOutlet == null) {
            Logger.w(TAG, "localKeyPass.outlet 参数非法，跳过该条件")
            return null
        }

        return localKeyPassFunction.getLocalKeyPassFlow(
            DeviceStatusManager.OnlineStatus.Online, deviceID
        )?.map { localKeyPass ->
            (localKeyPass?.outlet == targetOutlet).also { matched ->
                Logger.d(TAG, "localKeyPass 条件检查: localKeyPass=$localKeyPass, targetOutlet=$targetOutlet, matched=$matched")
            }
        }
    }
}
