package com.galrenex.nspanelpro.utils

import com.galrenex.common.model.LightControlMode
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.CurtainFunction
import com.galrenex.common.protocol.functions.FanLightFunction
import com.galrenex.common.protocol.functions.LockFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.MusicPlayerFunction
import com.galrenex.common.protocol.functions.PPCSCameraFunction
import com.galrenex.common.protocol.functions.RFBridgeFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.SingleKeyFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.config.IconResource
import com.galrenex.nspanelpro.utils.ScreenBackgroundMapper.WeatherType
import com.veltaFen.R

/**
 * Drawable ids for top-layer cards, device icons, signal, weather and scenes, chosen per theme.
 */
object ImageResProvider {

    /**
     * In the enums below, any theme name other than this one gets the simple drawable.
     */
    private const val THEME_CLASSIC = "classic"

    enum class TopLayerCardIcon(private val classic: Int, private val simple: Int) {
        AddDevice(R.drawable.toplayer_add_device, R.drawable.toplayer_add_device_simple),
        BindGateway(R.drawable.toplayer_bind_gateway, R.drawable.toplayer_bind_gateway_simple),
        Message(R.drawable.toplayer_message, R.drawable.toplayer_message_simple),
        Clock(R.drawable.toplayer_clock, R.drawable.toplayer_clock_simple),
        Theme(R.drawable.toplayer_theme, R.drawable.toplayer_theme_simple),
        Camera(R.drawable.toplayer_camera, R.drawable.toplayer_camera_simple),
        MatterBridge(R.drawable.toplayer_matter_bridge, R.drawable.toplayer_matter_bridge_simple),
        Setting(R.drawable.toplayer_setting, R.drawable.toplayer_setting_simple),
        FDroid(R.drawable.toplayer_f_droid, R.drawable.toplayer_f_droid_simple),
        AppList(R.drawable.toplayer_app_list, R.drawable.toplayer_app_list_simple);

        fun getByTheme(theme: String): Int = if (theme == THEME_CLASSIC) classic else simple
    }

    /**
     * Security icons are the same in both themes.
     */
    enum class MainSecurityIcon(private val classic: Int, private val simple: Int) {
        NoDefense(R.drawable.alter_off, R.drawable.alter_off),
        AtHome(R.drawable.at_home, R.drawable.at_home),
        LeaveHome(R.drawable.alter_on, R.drawable.alter_on),
        Sleep(R.drawable.sleep, R.drawable.sleep);

        fun getByTheme(theme: String): Int = if (theme == THEME_CLASSIC) classic else simple
    }

    enum class SecurityListItemIcon(private val classic: Int, private val simple: Int) {
        AtHome(R.drawable.at_home, R.drawable.at_home),
        LeaveHome(R.drawable.alter_on, R.drawable.alter_on),
        Sleep(R.drawable.sleep, R.drawable.sleep);

        fun getByTheme(theme: String): Int = if (theme == THEME_CLASSIC) classic else simple
    }

    /**
     * These uiid overrides win over the protocol kind. A uiid missing here falls back to
     * classicIconByKind.
     */
    private val classicIcons = mapOf(
        126 to IconResource(R.drawable.uiid_126, R.drawable.uiid_126, R.drawable.uiid_126_offline),
        14 to IconResource(R.drawable.uiid_14, R.drawable.uiid_14, R.drawable.uiid_14_offline),
        24 to IconResource(R.drawable.uiid_24, R.drawable.uiid_24, R.drawable.uiid_24_offline),
        32 to IconResource(R.drawable.uiid_32, R.drawable.uiid_32, R.drawable.uiid_32_offline),
        44 to IconResource(R.drawable.classic_44, R.drawable.classic_44, R.drawable.classic_44_offline),
        151 to IconResource(R.drawable.classic_air_condition, R.drawable.classic_air_condition, R.drawable.classic_air_condition_offline),
        133 to IconResource(R.drawable.classic_nspanel, R.drawable.classic_nspanel, R.drawable.classic_nspanel_offline)
    )

    /**
     * The simple theme's overrides; other uiids fall back to simpleIconByKind.
     */
    private val simpleIcons = mapOf(
        151 to IconResource(R.drawable.simple_air_condition, R.drawable.simple_air_condition, R.drawable.simple_air_condition_offline),
        133 to IconResource(R.drawable.simple_nspanel, R.drawable.simple_nspanel, R.drawable.simple_nspanel_offline),
        190 to IconResource(R.drawable.simple_uiid_190, R.drawable.simple_uiid_190, R.drawable.simple_uiid_190_offline)
    )

    private fun classicIconByKind(uiId: Int, deviceId: String): IconResource {
        val protocol = UIIDCommonConfig.createProtocol(uiId)
        // The first matching branch wins, so a protocol that implements several interfaces gets
        // the earliest one. Reordering the branches changes icons.
        return when {
            protocol is PPCSCameraFunction -> IconResource(R.drawable.camera_classic, R.drawable.camera_classic, R.drawable.camera_offline_classic)
            protocol is CurtainFunction -> IconResource(R.drawable.zigbee_curtain, R.drawable.zigbee_curtain, R.drawable.zigbee_curtain_offline)
            protocol is MusicPlayerFunction -> IconResource(R.drawable.classic_music_light, R.drawable.classic_music_light_off, R.drawable.classic_music_light_offline)
            protocol is TargetTemperatureFunction -> IconResource(R.drawable.thermostat, R.drawable.thermostat, R.drawable.thermostat_offline)
            protocol is SensorTemperatureFunction || protocol is SensorHumidityFunction ->
                IconResource(R.drawable.tem_hum, R.drawable.tem_hum, R.drawable.tem_hum_offline)
            protocol is SingleKeyFunction -> IconResource(R.drawable.wireless_button, R.drawable.wireless_button, R.drawable.wireless_button_offline)
            // A lock that is also a multi-switch skips this branch and gets a switch icon.
            protocol is LockFunction && protocol !is MultiSwitchFunction -> IconResource(R.drawable.classic_lock, R.drawable.classic_lock, R.drawable.classic_lock_offline)
            protocol is MultiTypeLightFunction || protocol is RGBColorLightFunction || protocol is ColorTemperatureFunction ->
                IconResource(R.drawable.two_color, R.drawable.two_color_off, R.drawable.two_color_offline)
            // A failed switch-count read counts as 1. Counts outside 2..4 get the single-switch
            // icon.
            protocol is MultiSwitchFunction -> when (runCatching { protocol.getSwitchCount(deviceId) }.getOrDefault(1)) {
                2 -> IconResource(R.drawable.switch2, R.drawable.switch2_off, R.drawable.switch2_offline)
                3 -> IconResource(R.drawable.switch3, R.drawable.switch3_off, R.drawable.switch3_offline)
                4 -> IconResource(R.drawable.switch4, R.drawable.switch4_off, R.drawable.switch4_offline)
                else -> IconResource(R.drawable.switch1, R.drawable.switch1, R.drawable.switch1_offline)
            }
            // In the classic theme these kinds share the socket icon. The simple theme gives fan
            // light, RF bridge and bright lights their own icons.
            protocol is SwitchFunction || protocol is BrightFunction || protocol is FanLightFunction || protocol is RFBridgeFunction ->
                IconResource(R.drawable.socket, R.drawable.socket, R.drawable.socket_offline)
            else -> IconResource(R.drawable.third_party, R.drawable.third_party, R.drawable.third_party_offline)
        }
    }

    private fun simpleIconByKind(uiId: Int, deviceId: String): IconResource {
        val protocol = UIIDCommonConfig.createProtocol(uiId)
        return when {
            protocol is PPCSCameraFunction -> IconResource(R.drawable.camera_simple, R.drawable.camera_simple, R.drawable.camera_offline_simple)
            protocol is CurtainFunction -> IconResource(R.drawable.simple_curtain, R.drawable.simple_curtain, R.drawable.simple_curtain_offline)
            protocol is MusicPlayerFunction -> IconResource(R.drawable.simple_music_player, R.drawable.simple_music_player_off, R.drawable.simple_music_player_offline)
            // Checked before the temperature and sensor branches, so a fan light that also matches
            // those still gets the fan icon.
            protocol is FanLightFunction -> IconResource(R.drawable.simple_fan_light, R.drawable.simple_fan_light_off, R.drawable.simple_fan_light_offline)
            protocol is RFBridgeFunction -> IconResource(R.drawable.simple_rf_bridge, R.drawable.simple_rf_bridge, R.drawable.simple_rf_bridge_offline)
            protocol is TargetTemperatureFunction -> IconResource(R.drawable.simple_thermostat, R.drawable.simple_thermostat, R.drawable.simple_thermostat_offline)
            protocol is SensorTemperatureFunction || protocol is SensorHumidityFunction ->
                IconResource(R.drawable.simple_tem_hum, R.drawable.simple_tem_hum, R.drawable.simple_tem_hum_offline)
            protocol is SingleKeyFunction -> IconResource(R.drawable.simple_button1, R.drawable.simple_button1, R.drawable.simple_button1_offline)
            protocol is LockFunction && protocol !is MultiSwitchFunction -> IconResource(R.drawable.simple_lock, R.drawable.simple_lock, R.drawable.simple_lock_offline)
            // Unlike in the classic theme, a colour-temperature-only light gets a different icon
            // from multi-type and RGB lights.
            protocol is MultiTypeLightFunction || protocol is RGBColorLightFunction ->
                IconResource(R.drawable.simple_five_color, R.drawable.simple_five_color_off, R.drawable.simple_five_color_offline)
            protocol is ColorTemperatureFunction -> IconResource(R.drawable.simple_two_color, R.drawable.simple_two_color_off, R.drawable.simple_two_color_offline)
            protocol is BrightFunction -> IconResource(R.drawable.simple_light, R.drawable.simple_light_off, R.drawable.simple_light_offline)
            protocol is MultiSwitchFunction -> when (runCatching { protocol.getSwitchCount(deviceId) }.getOrDefault(1)) {
                2 -> IconResource(R.drawable.simple_switch2, R.drawable.simple_switch2_off, R.drawable.simple_switch2_offline)
                3 -> IconResource(R.drawable.simple_switch3, R.drawable.simple_switch3_off, R.drawable.simple_switch3_offline)
                4 -> IconResource(R.drawable.simple_switch4, R.drawable.simple_switch4_off, R.drawable.simple_switch4_offline)
                else -> IconResource(R.drawable.simple_switch1, R.drawable.simple_switch1, R.drawable.simple_switch1_offline)
            }
            // Only a plain switch protocol that matched nothing above reaches this branch.
            protocol is SwitchFunction -> IconResource(R.drawable.simple_socket, R.drawable.simple_socket_off, R.drawable.simple_socket_offline)
            else -> IconResource(R.drawable.simple_click, R.drawable.simple_click, R.drawable.simple_click_offline)
        }
    }

    /**
     * Offline wins over on and off: isOnline false with isOn true gives the offline drawable.
     */
    private fun pick(icon: IconResource, isOnline: Boolean, isOn: Boolean): Int = when {
        !isOnline -> icon.offlineStatus
        isOn -> icon.onStatus
        else -> icon.offStatus
    }

    /**
     * Both flags default to true, so omitting them gives the online, on drawable.
     */
    fun getDeviceIconResId(uiId: Int, deviceId: String, isOnline: Boolean = true, isOn: Boolean = true): Int =
        pick(classicIcons[uiId] ?: classicIconByKind(uiId, deviceId), isOnline, isOn)

    fun getSimpleDeviceIconResId(uiId: Int, deviceId: String, isOnline: Boolean = true, isOn: Boolean = true): Int =
        pick(simpleIcons[uiId] ?: simpleIconByKind(uiId, deviceId), isOnline, isOn)

    /** The icon a user chose for a switch-type device: 0 light, 1 socket, 2 fan; other values a plain switch. */
    fun getIconOfDeviceIconType(iconType: Number, isOnline: Boolean, isOn: Boolean): Int = pick(
        when (iconType.toInt()) {
            0 -> IconResource(R.drawable.two_color, R.drawable.two_color_off, R.drawable.two_color_offline)
            1 -> IconResource(R.drawable.socket, R.drawable.socket, R.drawable.socket_offline)
            2 -> IconResource(R.drawable.classic_air_condition, R.drawable.classic_air_condition, R.drawable.classic_air_condition_offline)
            else -> IconResource(R.drawable.switch1, R.drawable.switch1, R.drawable.switch1_offline)
        }, isOnline, isOn
    )

    fun getSimpleIconOfDeviceIconType(iconType: Number, isOnline: Boolean, isOn: Boolean): Int = pick(
        when (iconType.toInt()) {
            0 -> IconResource(R.drawable.simple_light, R.drawable.simple_light_off, R.drawable.simple_light_offline)
            1 -> IconResource(R.drawable.simple_socket, R.drawable.simple_socket_off, R.drawable.simple_socket_offline)
            2 -> IconResource(R.drawable.simple_fan_light, R.drawable.simple_fan_light_off, R.drawable.simple_fan_light_offline)
            else -> IconResource(R.drawable.simple_switch1, R.drawable.simple_switch1, R.drawable.simple_switch1_offline)
        }, isOnline, isOn
    )

    /**
     * Only uiid 7044 gets the smoke-sensor drawable; every other uiid gets the generic warning.
     */
    fun getExceptionIcon(uiId: Int): Int =
        if (uiId == 7044) R.drawable.smoke_sensor_detail else R.drawable.tc_ic_warning

    fun getClassicCameraShortcutIconResId(uiId: Int): Int = when (uiId) {
        // Only uiid 87 gets the gateway camera drawable.
        87 -> R.drawable.camera_colored_gateway
        else -> R.drawable.camera_colored
    }

    /** Five bars from the signal level 0..4 of [CommonUtil.getRssiLevel]. */
    fun getWifiImageIdByRssi(rssi: Int): Int = when (CommonUtil.getRssiLevel(rssi)) {
        0 -> R.drawable.common_wifi_1
        1 -> R.drawable.common_wifi_2
        2 -> R.drawable.common_wifi_3
        3 -> R.drawable.common_wifi_4
        else -> R.drawable.common_wifi_5
    }

    fun getGsmImageIdByRssi(rssi: Int): Int = when (CommonUtil.getRssiLevel(rssi)) {
        0 -> R.drawable.gsm1
        1 -> R.drawable.gsm2
        2 -> R.drawable.gsm3
        3 -> R.drawable.gsm4
        else -> R.drawable.gsm5
    }

    /**
     * A null code, or a null from fromId, gives the generic weather drawable. With no else branch,
     * a new WeatherType must be added here before this compiles.
     */
    fun getWeatherIconForCode(weatherCode: Int?): Int = when (weatherCode?.let { WeatherType.fromId(it) }) {
        WeatherType.SUN -> R.drawable.sunny
        WeatherType.RAIN -> R.drawable.showers
        WeatherType.SNOW -> R.drawable.snow
        WeatherType.THUNDER -> R.drawable.t_storms
        WeatherType.CLOUD -> R.drawable.cloudy
        WeatherType.SANDSTORM -> R.drawable.smog
        null -> R.drawable.weather
    }

    fun getForecastBackgroundDrawable(weather: Int?): Int = when (weather?.let { WeatherType.fromId(it) }) {
        WeatherType.SUN -> R.drawable.sun_background_image
        WeatherType.RAIN -> R.drawable.rain_background_image
        WeatherType.SNOW -> R.drawable.snow_background_image
        WeatherType.THUNDER -> R.drawable.thunder_background_image
        // Cloud and sandstorm share one background.
        WeatherType.CLOUD, WeatherType.SANDSTORM -> R.drawable.cloud_background_image
        null -> R.drawable.bg_forecast
    }

    /**
     * A stored iconIndex picks an icon by its position, so reordering this list changes existing
     * scenes' icons. A null, negative or out-of-range index (12 or more) gets the first icon.
     */
    private val sceneIcons = listOf(
        R.drawable.shared_scene, R.drawable.sunny, R.drawable.sleep, R.drawable.at_home,
        R.drawable.turn_on, R.drawable.turn_off, R.drawable.bright_light, R.drawable.soft_light,
        R.drawable.warm_light, R.drawable.cold_light, R.drawable.colorful_light, R.drawable.atmosphere_light
    )

    /** Scene icon by its index; an index outside the list gets the first icon. */
    fun getSceneIcon(iconIndex: Int?): Int = sceneIcons.getOrNull(iconIndex ?: 0) ?: sceneIcons[0]

    /**
     * Twelve backgrounds whose indices line up with sceneIcons. Out-of-range and null indices get
     * the first one.
     */
    private val sceneClassicBackgrounds = listOf(
        R.drawable.classic_scene_background_0, R.drawable.classic_scene_background_1,
        R.drawable.classic_scene_background_2, R.drawable.classic_scene_background_3,
        R.drawable.classic_scene_background_4, R.drawable.classic_scene_background_5,
        R.drawable.classic_scene_background_6, R.drawable.classic_scene_background_7,
        R.drawable.classic_scene_background_8, R.drawable.classic_scene_background_9,
        R.drawable.classic_scene_background_10, R.drawable.classic_scene_background_11
    )

    fun getSceneClassicIcon(iconIndex: Int?): Int =
        sceneClassicBackgrounds.getOrNull(iconIndex ?: 0) ?: sceneClassicBackgrounds[0]

    /** The mode button's icon: the mode a tap switches to, lit when the light is on and online. */
    fun getLightModeIcon(mode: LightControlMode, isActive: Boolean): Int = when (mode) {
        // An inactive Bright button shows the same drawable as an inactive Temperature button.
        LightControlMode.Bright -> if (isActive) R.drawable.bright_light else R.drawable.temp_off
        LightControlMode.Temperature -> if (isActive) R.drawable.temp_on else R.drawable.temp_off
        LightControlMode.Color -> if (isActive) R.drawable.color_on else R.drawable.color_off
    }
}
