package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.LightMode
import com.galrenex.common.model.LightType
import com.galrenex.common.model.getLightTypeDefaultConfig
import com.galrenex.common.protocol.delegate.SwitchDelegate
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.LightModeFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * Protocol for UIID 7008 lights: switch, brightness, color temperature and light modes.
 */
class UIID7008Protocol: BaseProtocol(), SwitchFunction, BrightFunction, MultiTypeLightFunction, ColorTemperatureFunction, LightModeFunction {

    companion object {
        private const val TAG = "UIID7008Protocol"
        private const val BRIGHT_KEY = "brightness"
        private const val COLOR_TEMP_KEY  = "colorTemp"
        private const val LIGHT_TYPE_KEY = "ltype"
    }

    // MARK: - Switch Function

    @Volatile private var latestBrightness: Int? = null
    /**
     * These two caches are written by the status flows and by the parameter builders. Each command
     * must carry both br and ct, so a change to one value re-sends the last known value of the
     * other.
     */
    @Volatile private var latestColorTemp:  Int? = null

    /**
     * Supplies the switch flow and the toggle parameters, so switching follows the shared switch
     * handling while the rest of this class handles the light settings.
     */
    private val switchDelegate = SwitchDelegate()

    override fun getSwitchFlow(onlineStatus: OnlineStatus, thingID: String): Flow<String>? =
        switchDelegate.getSwitchFlow(onlineStatus, thingID)

    override fun getToggleParams(thingID: String): Map<String, Any?> =
        switchDelegate.getToggleParams(thingID)

    // 1. 添加亮度状态Flow（同步更新 latestBrightness）
    override fun getBrightFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        // 直接监听brightness
        val brightFlow = getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY)?.map { it as? Number } ?: emptyFlow()
        // 监听normal.br
        val normalBrFlow = getPropertyFlow(onlineStatus, thingID, "normal")?.map {
            (it as? Map<*, *>)?.get("br") as? Number
        } ?: emptyFlow()

        // Brightness may arrive either as a top-level brightness property or inside the normal map
        // as br. Both sources feed one stream, and every numeric value also refreshes
        // latestBrightness.
        return merge(brightFlow, normalBrFlow)
            .map { num ->
                num?.safeToInt()?.let { latestBrightness = it }
                // Emits the original Number, not the truncated Int kept in the cache, so 42.7 is
                // emitted as 42.7 but cached as 42.
                num
            }
            .distinctUntilChanged()
    }

    // 2. 实现亮度调节参数生成
    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any?> {
        // A bright value that is not a Number leaves the cache unchanged but is still sent as br
        // unchanged.
        bright.safeToInt()?.let { latestBrightness = it }
        // Falls back to 100 until a colour temperature has been seen or set. For example, bright =
        // 60 with no cached ct gives ltype "normal" and normal {br: 60, ct: 100}.
        val currentCT = latestColorTemp ?: 100
        return mapOf(
            LIGHT_TYPE_KEY to "normal",
            "normal" to mapOf(
                "br" to bright,
                "ct" to currentCT
            )
        )
    }

    override fun getPropertyFlow(
        onlineStatus: OnlineStatus,
        thingID: String,
        key: String
    ): Flow<*>? {
        // Only an online device gets a property flow. Otherwise the result is null, and the
        // brightness and colour-temperature flows replace it with emptyFlow, so they complete
        // without emitting.
        return when (onlineStatus) {
            OnlineStatus.Online -> DeviceStatusManager.observeStatusProperty(thingID, key)
            else -> null
        }
    }

    // 1. 实现色温状态Flow（同步更新 latestColorTemp）
    override fun getCCTFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        // 监听顶层colorTemp
        val cctTopFlow = getPropertyFlow(onlineStatus, thingID, COLOR_TEMP_KEY)?.map { it?.safeToInt() } ?: emptyFlow()
        // 同时监听normal.ct
        val cctNormalFlow = getPropertyFlow(onlineStatus, thingID, "normal")?.map {
            (it as? Map<*, *>)?.get("ct") as? Number
        }?.map { it?.safeToInt() } ?: emptyFlow()

        // 合并两个来源，任意一个有值就返回
        return merge(cctTopFlow, cctNormalFlow)
            .map { cctValue ->
                cctValue?.also { latestColorTemp = it }
            }
            .distinctUntilChanged()
    }

    // 2. 实现色温调节参数生成（“normal → ct + br”嵌套结构）
    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any?> {
        // A non-numeric temperature produces an empty map and leaves latestColorTemp untouched.
        val targetCT = temperature.safeToInt() ?: return emptyMap()
        latestColorTemp = targetCT
        // Keeps the last seen brightness so a colour-temperature change does not reset it. With no
        // cached value, temperature 50 gives normal {br: 100, ct: 50}.
        val currentBright = latestBrightness ?: 100
        return mapOf(
            LIGHT_TYPE_KEY to "normal", // 标识普通模式
            "normal" to mapOf(          // 核心：将色温放在normal内
                "br" to currentBright, // 保留当前亮度
                "ct" to targetCT   // 目标色温值
            )
        )
    }

    /**
     * 扩展函数：安全将 Any? 转换为 Int（处理各种数字类型）
     */
    fun Any?.safeToInt(): Int? {
        // Any Number is truncated toward zero by toInt, so 3.9 becomes 3. Strings and every other
        // type give null.
        return when (this) {
            is Number -> this.toInt()
            else -> null
        }
    }

    override val supportLightTypeList: List<LightType> get() {
        return listOf(LightType.CCT, LightType.LightMode)
    }

    override fun getLightModeList(): List<LightMode> {
        return listOf(
            LightMode.bright,
            LightMode.read,
            LightMode.computer,
            LightMode.nightLight
        )
    }

    /**
     * The parameters are keyed by the mode name, for example LightMode.read gives ltype "read" and
     * read mapped to its settings.
     */
    override fun getChangeLightModeParams(thingID: String, lightMode: LightMode): Map<String, Any?> {
        val statusData = DeviceStatusManager.getStatusProperty(thingID, lightMode.name)

        // Stored status data for the mode takes priority. The default config for that mode name is
        // used only when no status is stored.
        val finalData = statusData ?: getLightTypeDefaultConfig(lightMode.name)

        return mapOf(
            LIGHT_TYPE_KEY to lightMode.name,
            lightMode.name to finalData
        )
    }

    override fun getCurrentLightModeFlow(onlineStatus: OnlineStatus, thingId: String): Flow<LightMode?>? {
        @Suppress("UNCHECKED_CAST")
        val typeFlow = getPropertyFlow(onlineStatus, thingId, LIGHT_TYPE_KEY) as? Flow<String?>
        // A null value, or a name that matches no LightMode entry, maps to null.
        return typeFlow?.map { typeName ->
            typeName?.let { name -> LightMode.entries.firstOrNull { it.name == name } }
        }
    }

    /**
     * 光源类型不被监听，始终返回 null
     */
    override fun getLightTypeFlow(onlineStatus: OnlineStatus, thingID: String): Flow<LightType?>? {
        return null
    }
}
