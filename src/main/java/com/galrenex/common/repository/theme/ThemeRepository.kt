/*
 * Keeps the device's theme name and one ordered LayoutItem list per theme name in
 * DeviceInfoRepository, readable directly or as flows. Two persisted flags gate first-run setup.
 * initGuestDefaultTheme sets up guests once, until hasBeenInitTheme is set, and hands logged-in
 * users to initLoggedInDefaultTheme. That method does nothing once hasBeenSetTheme is recorded,
 * picks layout2 to layout4 from the devices present, and reports the result over the websocket
 * service. All layout writes go through setLayoutInfo; replaceDevicesInLayoutItems rewrites device
 * IDs across layout1–layout12 and reports every changed layout in one message.
 */
package com.galrenex.common.repository.theme

import android.content.Context
import android.util.Log
import com.galrenex.common.config.SUPPORT_CALLING_UI_IDS
import com.galrenex.common.config.SUPPORT_SHORTCUT_CAMERA_UI_IDS
import com.galrenex.common.model.LayoutItem
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.VersionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 主题布局数据仓库
 */
object ThemeRepository {

    /**
     * 所有主题布局名称列表(layout1到layout12)
     */
    val LAYOUT_THEME_NAMES = (1..12).map { "layout$it" }

    private const val TAG = "ThemeRepository"

    /**
     * Persisted flag; once true, initGuestDefaultTheme skips everything except its theme2/relay
     * migration.
     */
    var hasBeenInitTheme: Boolean
        get() = SecureConfigManager.getBoolean("HAS_BEEN_INIT_THEME")
        set(value) = SecureConfigManager.putBoolean("HAS_BEEN_INIT_THEME", value)

    /**
     * Persisted flag written by recordHasBeenSetTheme; when true, initLoggedInDefaultTheme leaves
     * the theme and layouts untouched.
     */
    var hasBeenSetTheme: Boolean
        get() = SecureConfigManager.getBoolean("HAS_BEEN_SET_THEME")
        set(value) = SecureConfigManager.putBoolean("HAS_BEEN_SET_THEME", value)

    suspend fun initGuestDefaultTheme(context: Context) {
        // Runs on every call, before the hasBeenInitTheme check, so a stored theme2 or relay theme
        // is switched to classic1 each time, with layout2 reset to a single weather-time item.
        if (theme == "theme2" || theme == "relay") {
            theme = "classic1"
            setLayoutInfo(
                "layout2", mutableListOf(LayoutItem("weather-time", null))
            )
        }
        if (hasBeenInitTheme) {
            Log.d(TAG, "已经设置过主题，不再初始化")
            return
        }
        // Guests get theme layout2 with weather-time plus a login item. On 278 models the theme is
        // classic1 instead, and layout2 still receives the weather-time-only list.
        if (!UserRepository.getInstance(context).isLoggedIn()) {
            Log.d(TAG, "未登录，初始化主题")
            val initLayout = mutableListOf(LayoutItem("weather-time", null))
            if (VersionUtils.is278()) {
                theme = "classic1"
            } else {
                initLayout.add(LayoutItem("login", null))
                theme = "layout2"
            }
            setLayoutInfo("layout2", initLayout)
        } else {
            initLoggedInDefaultTheme(context)
        }
        // Set on both paths, even when initLoggedInDefaultTheme returned early because
        // hasBeenSetTheme was already true.
        hasBeenInitTheme = true
    }

    /**
     * 初始化默认主题
     */
    suspend fun initLoggedInDefaultTheme(context: Context) {
        if (hasBeenSetTheme) {
            return
        }
        // On 278 models only the classic1 theme name is stored; no layout is written and nothing
        // is reported.
        if (VersionUtils.is278()) {
            Log.d(TAG, "登录完成，278型号初始化主题 classic1")
            theme = "classic1"
            return
        }
        // mutableSetOf keeps insertion order, so layout items come out as camera, security,
        // voice-call; security is never removed.
        val hasDeviceTypeSet = mutableSetOf("camera", "security", "voice-call")

        val deviceRepository = DeviceRepository.getInstance(context)
        var hasCamera =
            deviceRepository.getDevicesByUiIds(SUPPORT_SHORTCUT_CAMERA_UI_IDS).isNotEmpty()
        // True when no calling-capable device is found, which is the case that drops voice-call
        // below.
        var hasVoiceCall = deviceRepository.getDevicesByUiIds(SUPPORT_CALLING_UI_IDS).isEmpty()
        if (!hasCamera) {
            hasDeviceTypeSet.remove("camera")
        }
        if (hasVoiceCall) {
            hasDeviceTypeSet.remove("voice-call")
        }
        // Example: cameras present and no calling devices leaves {camera, security}, size 2,
        // giving layout3; results range from layout2 (security only) to layout4.
        val defaultTheme = "layout" + (hasDeviceTypeSet.size + 1)
        Log.d(TAG, "登录完成，初始化主题 $defaultTheme $hasDeviceTypeSet")
        theme = defaultTheme
        setLayoutInfo(
            defaultTheme,
            (listOf(LayoutItem(type = "weather-time")) + hasDeviceTypeSet.map { device ->
                LayoutItem(
                    type = device
                )
            })
        )
        // Reads the stored theme once into a local that shadows the property, so the report key
        // and the layout lookup use the same value.
        val theme = theme
        // Skipped silently when the websocket service is null.
        ServiceManager.webSocketService?.reportDeviceMessage(
            StaticDataManager.getDeviceID(),
            IWebSocketService.ReportType.Update,
            mapOf(
                "theme" to theme,
                theme to getLayoutInfo(theme),
            ),
        )
    }

    /**
     * distinctUntilChanged suppresses repeated emissions of the same name; an unset theme reads as
     * the empty string.
     */
    val themeFlow: Flow<String>
        get() = DeviceInfoRepository.getDeviceInfoParamFlow(
            "theme", object : TypeToken<String>() {}.type, ""
        ).distinctUntilChanged()

    var theme: String
        get() = DeviceInfoRepository.getDeviceInfoParam(
            "theme", object : TypeToken<String>() {}.type, ""
        )
        set(value) {
            DeviceInfoRepository.setDeviceInfoParam("theme", value)
        }

    /**
     * Emits null while no layout is stored under the name.
     */
    fun getLayoutFlow(layoutName: String) = DeviceInfoRepository.getDeviceInfoParamFlow<List<LayoutItem>?>(
        layoutName, object : TypeToken<List<LayoutItem>>() {}.type, null
    )

    /**
     * 获取布局
     * @param layoutName 布局名
     * 注意Key 的格式为 layout1, layout2, layout3, layout4, layout5, layout6...
     */
    fun getLayoutInfo(layoutName: String): List<LayoutItem>? {
        // Returns null when nothing is stored under the name; callers below treat that as an empty
        // layout.
        return DeviceInfoRepository.getDeviceInfoParam<List<LayoutItem>?>(
            layoutName, object : TypeToken<List<LayoutItem>>() {}.type, null
        )
    }

    /**
     * Serializes the list to a JSON string with Gson before storing. Any exception is logged and
     * swallowed, so callers get no signal of a failed write.
     */
    fun setLayoutInfo(
        layoutName: String, layoutInfo: List<*>
    ) {
        try {
            val layoutInfoStr = Gson().toJson(layoutInfo)
            DeviceInfoRepository.setDeviceInfoParam(
                layoutName, layoutInfoStr
            )
        } catch (e: Exception) {
            Log.d(TAG, "设置简约布局配置失败", e)
        }
    }

    fun isMainContainsDeviceId(deviceId: String): Boolean {
        return getLayoutInfo(theme)?.any { it.type == "device" && it.payload?.id == deviceId }
            ?: false
    }

    /**
     * 获取当前主题布局中设备和场景类型项的ID集合
     * @return 当前主题布局中所有设备和场景ID组成的集合
     */
    fun getCurrentLayoutItemIds(): Set<String> {
        val layoutInfo = getLayoutInfo(theme) ?: return emptySet()
        // Only device and scene items with a non-null payload id count; repeated ids collapse into
        // one entry.
        return layoutInfo.filter { it.type == "device" || it.type == "scene" }
            .mapNotNull { it.payload?.id }
            .toSet()
    }

    /**
     * The parameter shadows the theme property, so this checks the given name, not the stored one.
     */
    fun isClassicLayout(theme: String): Boolean {
        return theme == "classic" || theme == "classic1"
    }

    fun recordHasBeenSetTheme(isSet: Boolean) {
        hasBeenSetTheme = isSet
    }

    /**
     * 遍历所有主题布局(layout1到layout12)，将布局中的旧设备ID替换为新设备ID
     * @param replacements 旧设备ID -> 新设备ID 的映射
     */
    suspend fun replaceDevicesInLayoutItems(replacements: Map<String, String>) {
        // An empty map returns before any storage read or report.
        if (replacements.isEmpty()) return
        val newIds = replacements.values.toSet()
        val changedLayouts = mutableMapOf<String, List<LayoutItem>>()
        // Only layout1 to layout12 are scanned; names with no stored layout are skipped.
        for (layoutName in LAYOUT_THEME_NAMES) {
            val layout = getLayoutInfo(layoutName) ?: continue
            val occupiedIdsInLayout = mutableListOf<LayoutItem>()
            var gettingModified = false
            // First pass drops a device item whose id is already a target id when another device
            // item in the same layout maps onto it. Example: with {A→B} and items [device A,
            // device B], device B is dropped here and the second pass turns A into B, leaving
            // [device B] instead of two B entries.
            for (item in layout) {
                // 已使用新设备ID的设备项会与替换后的项重复，直接移除
                if (item.type == "device" && item.payload?.id != null && item.payload.id in newIds &&
                    layout.any { it.type == "device" && replacements[it.payload?.id] == item.payload.id }
                ) {
                    gettingModified = true
                } else {
                    occupiedIdsInLayout.add(item)
                }
            }
            // Second pass copies each device item whose id is a replacement key, giving it the new
            // id. payload!! holds because a null id cannot match a String key.
            val updatedLayout = occupiedIdsInLayout.map { item ->
                val modifiedId: String? =
                    if (item.type == "device") replacements[item.payload?.id] else null
                if (modifiedId != null) {
                    gettingModified = true
                    item.copy(payload = item.payload!!.copy(id = modifiedId))
                } else {
                    item
                }
            }
            // Unchanged layouts are neither rewritten nor reported.
            if (gettingModified) {
                setLayoutInfo(layoutName, updatedLayout)
                changedLayouts[layoutName] = updatedLayout
                Log.i(TAG, "替换主题布局[$layoutName]中的设备ID完成")
            }
        }
        // 批量上报变化的主题布局
        if (changedLayouts.isNotEmpty()) {
            // One Update report carries every changed layout, keyed by its layout name; nothing is
            // sent if the websocket service is null.
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                changedLayouts,
            )
        }
    }
}
