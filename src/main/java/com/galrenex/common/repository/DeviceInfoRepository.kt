package com.galrenex.common.repository

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.lang.reflect.Type

/**
 * The panel's own device info: the params the cloud keeps for this panel (stored as the raw
 * string each one arrives in, parsed with Gson on read) and its name and family.
 */
object DeviceInfoRepository {
    private const val TAG = "DeviceInfoRepository"
    /**
     * Each param lives under this prefix, e.g. "temp" is stored as "DEVICE_INFO_PARAM_temp".
     */
    private const val PARAM_PREFIX = "DEVICE_INFO_PARAM_"
    private const val NAME_KEY = "DEVICE_INFO_NAME"
    private const val FAMILY_ID_KEY = "DEVICE_INFO_FAMILY_ID"
    private val gson = Gson()

    fun setDeviceInfoParam(key: String, value: String) {
        SecureConfigManager.putString(PARAM_PREFIX + key, value)
    }

    fun <T> getDeviceInfoParam(key: String, typeToken: Type, default: T?): T =
        parse(SecureConfigManager.getString(PARAM_PREFIX + key), typeToken, default)

    fun <T> getDeviceInfoParamFlow(key: String, typeToken: Type, default: T?): Flow<T> =
        SecureConfigManager.getStringFlow(PARAM_PREFIX + key).map { parse(it, typeToken, default) }

    @Suppress("UNCHECKED_CAST")
    private fun <T> parse(raw: String, typeToken: Type, default: T?): T {
        // Nothing stored yet gives default; the cast is unchecked, so a null default reaches
        // callers as T.
        if (raw.isEmpty()) return default as T
        // A string param stored bare, e.g. abc, is returned as is; only a quoted string goes
        // through Gson.
        if (typeToken == String::class.java && !raw.startsWith("\"")) return raw as T
        return try {
            // JSON null falls back to default; unparsable text is logged and also gives default.
            gson.fromJson<T>(raw, typeToken) ?: default as T
        } catch (e: Exception) {
            Logger.e(TAG, "解析参数失败: $raw ${e.message}")
            default as T
        }
    }

    /**
     * Takes the device info of the home page: its params one by one, its name and family.
     */
    fun setDeviceInfo(context: Context, deviceInfo: Map<String, JsonElement>) {
        // Primitives are stored via asString, so "5" and 5 both become 5 and strings lose their
        // quotes; objects and arrays keep their JSON text.
        deviceInfo["params"]?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { (key, value) ->
            setDeviceInfoParam(key, if (value.isJsonPrimitive) value.asString else value.toString())
        }
        deviceInfo["name"]?.takeIf { it.isJsonPrimitive }?.let { setDeviceName(context, it.asString) }
        // The cloud names the family "familyid", at the top or inside "family".
        (deviceInfo["familyid"] ?: deviceInfo["family"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("familyid"))
            ?.takeIf { it.isJsonPrimitive }?.let { setNsPanelProFamilyId(context, it.asString) }
    }

    fun setDeviceName(context: Context, name: String) {
        SecureConfigManager.putString(NAME_KEY, name)
    }

    fun getNsPanelProName(default: String = ""): String =
        SecureConfigManager.getString(NAME_KEY).ifEmpty { default }

    fun getNsPanelProNameFlow(default: String = ""): Flow<String> =
        SecureConfigManager.getStringFlow(NAME_KEY).map { it.ifEmpty { default } }

    fun setNsPanelProFamilyId(context: Context, familyId: String) {
        SecureConfigManager.putString(FAMILY_ID_KEY, familyId)
    }

    fun getNsPanelProFamilyId(): String = SecureConfigManager.getString(FAMILY_ID_KEY)

    /**
     * Empty when no family id is stored or no family has that id.
     */
    suspend fun getNsPanelProFamilyName(context: Context): String =
        FamilyInfoRepository.getInstance(context).getFamilyById(getNsPanelProFamilyId())?.name ?: ""

    /**
     * Tells the cloud which of the panel's services this build brings.
     */
    suspend fun reportSupportFeature() {
        // Without a web socket service nothing is reported; only services bound right now are
        // listed, by enum name.
        val ws = ServiceManager.webSocketService ?: return
        val features = com.galrenex.common.service_manager.ServiceType.entries
            .filter { ServiceManager.isServiceBound(it) }
            .map { it.name }
        try {
            ws.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                mapOf("supportFeature" to features)
            )
        } catch (e: Exception) {
            Logger.e(TAG, "上报支持功能失败: ${e.message}")
        }
    }
}
