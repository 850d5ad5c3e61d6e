/*
 * Decides how the panel presents a device of a given uiid: which link badges it shows, how its
 * card and home-grid tile look and which detail page opens. Apart from a few uiids checked by
 * number, every answer comes from the protocol object that UIIDCommonConfig.createProtocol
 * returns, tested against function interfaces in ordered `when` blocks where the first matching
 * branch wins. A protocol often implements several functions, so moving a branch up or down
 * changes what those devices get. The object keeps no mutable state, and each method asks
 * createProtocol again. getDeviceCardLayout and getCardVHFactory should be called with the same
 * theme and uiid, because the holder is built on the inflated layout.
 */
package com.galrenex.nspanelpro.config

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.galrenex.common.protocol.functions.AirQualityFunction
import com.galrenex.common.protocol.functions.AtmosphereLightFunction
import com.galrenex.common.protocol.functions.BreakerFunction
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.ControlPermissionFunction
import com.galrenex.common.protocol.functions.CurtainFunction
import com.galrenex.common.protocol.functions.DeviceCardAlarmFunction
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.FanLightFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.functions.LightTemperatureTypeFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.MusicPlayerFunction
import com.galrenex.common.protocol.functions.PPCSCameraFunction
import com.galrenex.common.protocol.functions.RFBridgeFunction
import com.galrenex.common.protocol.functions.RGBColorLightFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorIlluminationFunction
import com.galrenex.common.protocol.functions.SensorPressureFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.SingleKeyFunction
import com.galrenex.common.protocol.functions.StatelessFunction
import com.galrenex.common.protocol.functions.StatusSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.protocol.uiids.UIID126Protocol
import com.galrenex.common.protocol.uiids.UIID7054Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.setting_config.UIIDCommonConfig.CommunicationMode
import com.galrenex.common.setting_config.UIIDCommonConfig.StatusCardType
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.details.air_condition.MediaAirConditionActivity
import com.galrenex.nspanelpro.ui.details.button.ButtonActivity
import com.galrenex.nspanelpro.ui.details.camera.PPCSCameraActivity
import com.galrenex.nspanelpro.ui.details.curtain.CurtainControlActivity
import com.galrenex.nspanelpro.ui.details.electricity.ElectricityActivity
import com.galrenex.nspanelpro.ui.details.electricity.ElectricityPowerBreakerActivity
import com.galrenex.nspanelpro.ui.details.electricity.MultiPlugElectricityActivity
import com.galrenex.nspanelpro.ui.details.illumination.IlluminationSensorActivity
import com.galrenex.nspanelpro.ui.details.light.ChannelTypeColorLightActivity
import com.galrenex.nspanelpro.ui.details.light.ColoredLightActivity
import com.galrenex.nspanelpro.ui.details.light.DimmingLightActivity
import com.galrenex.nspanelpro.ui.details.light.FanLightActivity
import com.galrenex.nspanelpro.ui.details.light.YeeLightActivity
import com.galrenex.nspanelpro.ui.details.music_player.MusicPlayerActivity
import com.galrenex.nspanelpro.ui.details.rf_bridge.RFBridgeActivity
import com.galrenex.nspanelpro.ui.details.sensor.DeviceChartActivity
import com.galrenex.nspanelpro.ui.details.switch_.MultiSwitchActivity
import com.galrenex.nspanelpro.ui.details.switch_.NSPanelProRelayActivity
import com.galrenex.nspanelpro.ui.details.switch_.SingleSwitchActivity
import com.galrenex.nspanelpro.ui.details.switch_.T5SwitchActivity
import com.galrenex.nspanelpro.ui.details.temp_humid.AirQualityChartsActivity
import com.galrenex.nspanelpro.ui.details.temp_humid.AutoControlShowTempHumScreenActivity
import com.galrenex.nspanelpro.ui.details.temp_humid.BarometricPressureHumitureActivity
import com.galrenex.nspanelpro.ui.details.temp_humid.EnvironmentalHumitureActivity
import com.galrenex.nspanelpro.ui.details.temp_humid.TempHumChartsActivity
import com.galrenex.nspanelpro.ui.details.temp_humid.TempHumNSPanelActivity
import com.galrenex.nspanelpro.ui.details.temp_humid.WeatherStationDetailActivity
import com.galrenex.nspanelpro.ui.details.thermostat.ThermostatActivity
import com.galrenex.nspanelpro.ui.details.water_value.SmartWaterValue7048Activity
import com.galrenex.nspanelpro.ui.details.water_value.SmartWaterValueActivity
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.BaseCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.DialogSwitchClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.DualR3ClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.MusicPlayerClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.ProtectedSwitchClassicVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.SceneClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.SensorAlarmClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.SplitChannelSwitchClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.StatusClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.StatusSwitchClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.SwitchClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.UIID7054ClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.WithoutHandleClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic.YeeLightClassicCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.DialogSwitchSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.DualR3SimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.MusicPlayerSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.ProtectedSwitchSimpleVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.SceneSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.SensorAlarmSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.SplitChannelSwitchCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.StatusSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.StatusSwitchSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.SwitchSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.UIID7054SimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.WithoutHandleSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple.YeeLightSimpleCardVH
import com.galrenex.nspanelpro.ui.viewholder.main.device.light.DimmableSingleColorLight
import com.galrenex.nspanelpro.ui.viewholder.main.device.light.MultiTypeLightViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.music_player.MusicPlayerViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.sensor.AlarmSensorViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.sensor.EnvironmentalSensorViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.sensor.HumitureSensorViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.sensor.IlluminationSensorViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.sensor.SensorViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.sensor.ThermostatViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.sensor.WirelessButtonViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.switch_.DialogSwitchViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.switch_.DualR3SwitchViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.switch_.MultiSwitchViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.switch_.ProtectedSwitchViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.switch_.RelaySwitchViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.switch_.SingleSwitchViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.withoutt_handle.WithoutHandleViewHolder
import com.veltaFen.R

/**
 * Maps each UIID to its screens: wave icons, card layout and card view holder, home-grid renderer
 * and detail activity. The device kind is read from the functions its protocol
 * ([UIIDCommonConfig.createProtocol]) implements; a few UIIDs have a screen of their own.
 */
object UIIDConfig {

    /**
     * Link kinds a device can be reached over; getWaves turns the device's communication modes
     * into a list of these for display.
     */
    enum class Wave { ws, lan, ble, bleRemote, zigbee, ha, matter, hue, gsm, virtual }

    /**
     * Picks between the two card families; the layout and factory methods test only for CLASSIC,
     * so SIMPLE is what their else side handles.
     */
    enum class Theme { CLASSIC, SIMPLE }

    /** The uiid of scene cards (a scene card item keeps the default uiid). */
    private const val SCENE_UIID = 0

    /** The panel itself: its relays and its intercom. */
    private const val NSPANEL_PRO_UIID = 278

    /** Panels from this firmware on answer calls with the new calling protocol. */
    private const val NEW_CALLING_PROTOCOL_MIN_VERSION = "4.0.0"

    /** Protocols that ask for a confirmation before they switch (their confirmationHandler). */
    private val confirmSwitchUiIds = setOf(190, 198, 226, 262)

    /**
     * Uiid 198 is also in confirmSwitchUiIds, and the card factories test that set first, so only
     * 197 gets the YeeLight card holders; getActivityClass tests this set by itself, so both uiids
     * can open YeeLightActivity there.
     */
    private val yeeLightUiIds = setOf(197, 198)

    private val matterLightUiIds = setOf(20006, 20007, 20008)

    /**
     * Keeps the order of UIIDCommonConfig.getCommunicationModes, and mapNotNull drops modes with
     * no badge, so a device whose only mode is Hardware gets an empty list. The `when` has no
     * else, so a new CommunicationMode constant will not compile until it is mapped here.
     */
    fun getWaves(uiId: Int): List<Wave> = UIIDCommonConfig.getCommunicationModes(uiId).mapNotNull {
        when (it) {
            CommunicationMode.WebSocket -> Wave.ws
            CommunicationMode.EWeLinkLan -> Wave.lan
            CommunicationMode.Zigbee -> Wave.zigbee
            CommunicationMode.Matter -> Wave.matter
            CommunicationMode.BleRemote -> Wave.bleRemote
            CommunicationMode.HUE -> Wave.hue
            CommunicationMode.GROUP -> Wave.virtual
            // Null, so mapNotNull leaves this mode out of the list.
            CommunicationMode.Hardware -> null
        }
    }

    /** Stateless devices (remotes, buttons) have no online state to show. */
    fun hideOfflineStatusUiIds(uiId: Int): Boolean =
        UIIDCommonConfig.createProtocol(uiId) is StatelessFunction

    /** Alarm devices flash their exception icon. */
    fun getExceptionBlinkIcon(uiId: Int): Boolean =
        UIIDCommonConfig.createProtocol(uiId) is DeviceCardAlarmFunction

    /**
     * When isException is false, defaultColor comes back unchanged with no resource lookup;
     * otherwise alarmColor is resolved through MainApplication.context on every call.
     */
    fun getExceptionTextColorInt(uiid: Int, isException: Boolean, defaultColor: Int): Int =
        if (isException) ContextCompat.getColor(MainApplication.context, R.color.alarmColor) else defaultColor

    /** Plain switches (not lights) may carry a user-chosen icon in their deviceIconType tag. */
    fun getSupportCustomDeviceIconDevice(uiId: Int): Boolean {
        // Example: a dimmable switch that implements SwitchFunction and BrightFunction gives
        // false, as does a multi-channel device that also shows an info card; a plain
        // SwitchFunction or MultiSwitchFunction protocol gives true.
        val protocol = UIIDCommonConfig.createProtocol(uiId)
        return (protocol is SwitchFunction || protocol is MultiSwitchFunction) &&
                protocol !is BrightFunction && protocol !is InfoShowCardFunction && protocol !is PPCSCameraFunction
    }

    /**
     * True only for uiid 278 with a non-null firmware string for which
     * VersionUtils.compareVersionStr against "4.0.0" returns 0 or 1; every other result, a null
     * version or any other uiid gives false.
     */
    fun getSupportNewCallingProtocol(uiId: Int, firmwareVersion: String?): Boolean =
        uiId == NSPANEL_PRO_UIID && firmwareVersion != null &&
                VersionUtils.compareVersionStr(firmwareVersion, NEW_CALLING_PROTOCOL_MIN_VERSION) in 0..1

    /** The dual-relay device opens the page of its work mode instead of one fixed page. */
    fun clickCardSpecialHandleUiId(uiId: Int): Boolean = uiId == 126

    /**
     * Uiids 278, 151 and 7048 return a fixed page before any protocol is built. Every other uiid
     * is matched by function, most specific first. A null result means no detail page, and
     * getMainThingRenderer relies on that null to decide whether a plain tile is shown.
     */
    fun getActivityClass(uiId: Int): Class<*>? {
        if (uiId == NSPANEL_PRO_UIID) return NSPanelProRelayActivity::class.java
        if (uiId == 151) return MediaAirConditionActivity::class.java
        if (uiId == 7048) return SmartWaterValue7048Activity::class.java
        val protocol = UIIDCommonConfig.createProtocol(uiId)
        return when {
            protocol is PPCSCameraFunction -> PPCSCameraActivity::class.java
            protocol is MusicPlayerFunction -> MusicPlayerActivity::class.java
            protocol is FanLightFunction -> FanLightActivity::class.java
            protocol is RFBridgeFunction -> RFBridgeActivity::class.java
            protocol is IrrigationFunction -> SmartWaterValueActivity::class.java
            protocol is AtmosphereLightFunction -> T5SwitchActivity::class.java
            protocol is CurtainFunction -> CurtainControlActivity::class.java
            protocol is TargetTemperatureFunction -> ThermostatActivity::class.java
            protocol is StatusSwitchFunction -> AutoControlShowTempHumScreenActivity::class.java
            protocol is AirQualityFunction -> AirQualityChartsActivity::class.java
            // Only uiid 1779 with both pressure and humidity gets the weather-station page; any
            // other pressure sensor falls through to the barometric page on the next branch.
            protocol is SensorPressureFunction && protocol is SensorHumidityFunction && uiId == 1779 ->
                WeatherStationDetailActivity::class.java
            protocol is SensorPressureFunction -> BarometricPressureHumitureActivity::class.java
            protocol is SensorIlluminationFunction -> IlluminationSensorActivity::class.java
            // The three temperature branches run from narrowest to widest: a temperature sensor
            // that also has switch channels, then uiid 266, then any temperature or humidity
            // sensor. For example, a humidity-only protocol reaches TempHumChartsActivity.
            protocol is SensorTemperatureFunction && protocol is MultiSwitchFunction -> TempHumNSPanelActivity::class.java
            protocol is SensorTemperatureFunction && uiId == 266 -> EnvironmentalHumitureActivity::class.java
            protocol is SensorTemperatureFunction || protocol is SensorHumidityFunction -> TempHumChartsActivity::class.java
            protocol is SingleKeyFunction -> ButtonActivity::class.java
            protocol is BreakerFunction -> ElectricityPowerBreakerActivity::class.java
            // The multi-channel electricity test has to come before the plain one, or metering
            // strips would open the single-plug page.
            protocol is ElectricityFunction && protocol is MultiSwitchFunction -> MultiPlugElectricityActivity::class.java
            protocol is ElectricityFunction -> ElectricityActivity::class.java
            protocol is LightTemperatureTypeFunction -> ChannelTypeColorLightActivity::class.java
            // This uiid check sits below the channel-type light branch and above the generic
            // colored-light branch, so 197 or 198 reaches YeeLightActivity only if no earlier
            // function matched.
            uiId in yeeLightUiIds -> YeeLightActivity::class.java
            protocol is MultiTypeLightFunction || protocol is RGBColorLightFunction -> ColoredLightActivity::class.java
            protocol is BrightFunction || protocol is ColorTemperatureFunction -> DimmingLightActivity::class.java
            // A protocol with both MultiSwitchFunction and SwitchFunction stops here, so
            // single-switch pages only get protocols without channels.
            protocol is MultiSwitchFunction -> MultiSwitchActivity::class.java
            protocol is SwitchFunction -> SingleSwitchActivity::class.java
            // Reached only by info-only protocols that matched none of the sensor branches above;
            // anything else gives null.
            protocol is InfoShowCardFunction -> DeviceChartActivity::class.java
            else -> null
        }
    }

    /**
     * Only the classic theme calls this. Environmental, air-quality and weather-station cards
     * share the composite layout; every other status type, including any added later, gets the
     * classic status card.
     */
    private fun statusLayout(statusType: StatusCardType): Int = when (statusType) {
        StatusCardType.ENVIRONMENTAL, StatusCardType.AIR_QUALITY, StatusCardType.WEATHER_STATION -> R.layout.status_composite_card
        else -> R.layout.status_classic_card
    }

    /**
     * The scene uiid 0 returns before any protocol is built; in the simple theme it reuses
     * switch_simple_card. Otherwise status-switch protocols first, then info-only cards, and
     * everything else gets the switch card of the theme.
     */
    fun getDeviceCardLayout(theme: Theme, uiId: Int): Int {
        if (uiId == SCENE_UIID) return if (theme == Theme.CLASSIC) R.layout.scene_classic_card else R.layout.switch_simple_card
        val protocol = UIIDCommonConfig.createProtocol(uiId)
        val statusType = UIIDCommonConfig.getStatusCardType(uiId)
        return if (theme == Theme.CLASSIC) {
            when {
                protocol is StatusSwitchFunction -> R.layout.switch_status_classic_card
                // An info card that also has switch channels fails this test and gets the switch
                // layout, matching the way getCardVHFactory gives such protocols a switch holder.
                protocol is InfoShowCardFunction && protocol !is SwitchFunction && protocol !is MultiSwitchFunction -> statusLayout(statusType)
                else -> R.layout.switch_classic_card
            }
        } else {
            when {
                protocol is StatusSwitchFunction -> R.layout.status_switch_simple_card
                protocol is InfoShowCardFunction && protocol !is SwitchFunction && protocol !is MultiSwitchFunction -> R.layout.status_simple_card
                else -> R.layout.switch_simple_card
            }
        }
    }

    /**
     * Returns a constructor lambda instead of a holder, so a list adapter can call it once per
     * inflated view. The protocol and status type are read once here and captured, so every holder
     * made by one returned lambda shares the same protocol instance.
     */
    fun getCardVHFactory(theme: Theme, uiId: Int): (View, Context) -> BaseCardVH {
        if (uiId == SCENE_UIID) {
            return if (theme == Theme.CLASSIC) { v, c -> SceneClassicCardVH(v, c) } else { v, c -> SceneSimpleCardVH(v, c) }
        }
        val protocol: BaseProtocol = UIIDCommonConfig.createProtocol(uiId)
        val statusType = UIIDCommonConfig.getStatusCardType(uiId)
        return if (theme == Theme.CLASSIC) {
            when {
                // The concrete protocol classes for 126 and 7054 are tested before any function
                // interface, so these devices never reach the generic switch holders below.
                protocol is UIID126Protocol -> { v, c -> DualR3ClassicCardVH(v, c, protocol) }
                protocol is UIID7054Protocol -> { v, c -> UIID7054ClassicCardVH(v, c, protocol) }
                protocol is MusicPlayerFunction -> { v, c -> MusicPlayerClassicCardVH(v, c, protocol) }
                // Status switches come before alarms, and alarms come before info-only cards, so a
                // protocol that has several of these functions gets the first holder listed.
                protocol is StatusSwitchFunction -> { v, c -> StatusSwitchClassicCardVH(v, c, protocol, statusType) }
                protocol is DeviceCardAlarmFunction -> { v, c -> SensorAlarmClassicCardVH(v, c, protocol, statusType) }
                protocol is InfoShowCardFunction && protocol !is SwitchFunction && protocol !is MultiSwitchFunction ->
                    { v, c -> StatusClassicCardVH(v, c, protocol, statusType) }
                // A permission-guarded switch takes the protected holder even if its uiid is also
                // in the confirmation set, because this branch is tested first.
                protocol is ControlPermissionFunction && protocol is SwitchFunction -> { v, c -> ProtectedSwitchClassicVH(v, c, protocol) }
                // Tested before the YeeLight set, so uiid 198, which is in both sets, gets the
                // dialog holder; only 197 reaches the YeeLight holder on the next line.
                protocol is SwitchFunction && uiId in confirmSwitchUiIds -> { v, c -> DialogSwitchClassicCardVH(v, c, protocol) }
                protocol is SwitchFunction && uiId in yeeLightUiIds -> { v, c -> YeeLightClassicCardVH(v, c, protocol) }
                protocol is SwitchFunction -> { v, c -> SwitchClassicCardVH(v, c, protocol, true) }
                protocol is MultiSwitchFunction -> { v, c -> SplitChannelSwitchClassicCardVH(v, c, protocol) }
                else -> { v, c -> WithoutHandleClassicCardVH(v, c) }
            }
        } else {
            // Keeps the same branch order as the classic side, so a device matches the same kind
            // of holder in both themes; only the simple card classes differ.
            when {
                protocol is UIID126Protocol -> { v, c -> DualR3SimpleCardVH(v, c, protocol) }
                protocol is UIID7054Protocol -> { v, c -> UIID7054SimpleCardVH(v, c, protocol) }
                protocol is MusicPlayerFunction -> { v, c -> MusicPlayerSimpleCardVH(v, c, protocol) }
                protocol is StatusSwitchFunction -> { v, c -> StatusSwitchSimpleCardVH(v, c, protocol, statusType) }
                protocol is DeviceCardAlarmFunction -> { v, c -> SensorAlarmSimpleCardVH(v, c, protocol, statusType) }
                protocol is InfoShowCardFunction && protocol !is SwitchFunction && protocol !is MultiSwitchFunction ->
                    { v, c -> StatusSimpleCardVH(v, c, protocol, statusType) }
                protocol is ControlPermissionFunction && protocol is SwitchFunction -> { v, c -> ProtectedSwitchSimpleVH(v, c, protocol) }
                protocol is SwitchFunction && uiId in confirmSwitchUiIds -> { v, c -> DialogSwitchSimpleCardVH(v, c, protocol) }
                protocol is SwitchFunction && uiId in yeeLightUiIds -> { v, c -> YeeLightSimpleCardVH(v, c, protocol) }
                protocol is SwitchFunction -> { v, c -> SwitchSimpleCardVH(v, c, protocol, true) }
                protocol is MultiSwitchFunction -> { v, c -> SplitChannelSwitchCardVH(v, c, protocol, false) }
                else -> { v, c -> WithoutHandleSimpleCardVH(v, c) }
            }
        }
    }

    /** The home-grid renderer of a device: its view holder and that holder's layouts per screen. */
    fun getMainThingRenderer(uiId: Int, deviceId: String): GridConfig.Renderer? {
        // Builds the protocol first even for uiid 278, which the first branch then catches by
        // number. Each branch pairs a holder constructor reference with the layout map it
        // inflates. A null result means the device gets no home-grid tile.
        val protocol = UIIDCommonConfig.createProtocol(uiId)
        return when {
            uiId == NSPANEL_PRO_UIID -> GridConfig.Renderer(listOf(::RelaySwitchViewHolder), RelaySwitchViewHolder.screenLayoutMap)
            // The dual-relay holder reuses the multi-switch layouts instead of having layouts of
            // its own.
            protocol is UIID126Protocol -> GridConfig.Renderer(listOf(::DualR3SwitchViewHolder), MultiSwitchViewHolder.screenLayoutMap)
            protocol is MusicPlayerFunction -> GridConfig.Renderer(listOf(::MusicPlayerViewHolder), MusicPlayerViewHolder.screenLayoutMap)
            protocol is TargetTemperatureFunction -> GridConfig.Renderer(listOf(::ThermostatViewHolder), ThermostatViewHolder.screenLayoutMap)
            protocol is SingleKeyFunction -> GridConfig.Renderer(listOf(::WirelessButtonViewHolder), WirelessButtonViewHolder.screenLayoutMap)
            protocol is DeviceCardAlarmFunction -> GridConfig.Renderer(listOf(::AlarmSensorViewHolder), AlarmSensorViewHolder.screenLayoutMap)
            protocol is SensorIlluminationFunction -> GridConfig.Renderer(listOf(::IlluminationSensorViewHolder), IlluminationSensorViewHolder.screenLayoutMap)
            // Uiid 266 gets the environmental tile whatever its functions are, but only if none of
            // the branches above matched it first.
            protocol is AirQualityFunction || uiId == 266 ->
                GridConfig.Renderer(listOf(::EnvironmentalSensorViewHolder), EnvironmentalSensorViewHolder.screenLayoutMap)
            (protocol is SensorTemperatureFunction || protocol is SensorHumidityFunction) && protocol !is SwitchFunction && protocol !is MultiSwitchFunction ->
                GridConfig.Renderer(listOf(::HumitureSensorViewHolder), HumitureSensorViewHolder.screenLayoutMap)
            protocol is InfoShowCardFunction && protocol !is SwitchFunction && protocol !is MultiSwitchFunction ->
                GridConfig.Renderer(listOf(::SensorViewHolder), SensorViewHolder.screenLayoutMap)
            // Tested before BrightFunction, so a light that has both brightness and color
            // temperature gets the multi-type holder; only brightness-only lights reach the next
            // line.
            protocol is MultiTypeLightFunction || protocol is ColorTemperatureFunction || protocol is RGBColorLightFunction ->
                GridConfig.Renderer(listOf(::MultiTypeLightViewHolder), MultiTypeLightViewHolder.screenLayoutMap)
            protocol is BrightFunction -> GridConfig.Renderer(listOf(::DimmableSingleColorLight), DimmableSingleColorLight.screenLayoutMap)
            // The protected and confirm-dialog holders both reuse the single-switch layout map, so
            // only their click handling differs from a plain switch.
            protocol is ControlPermissionFunction && protocol is SwitchFunction ->
                GridConfig.Renderer(listOf(::ProtectedSwitchViewHolder), SingleSwitchViewHolder.screenLayoutMap)
            protocol is SwitchFunction && uiId in confirmSwitchUiIds ->
                GridConfig.Renderer(listOf(::DialogSwitchViewHolder), SingleSwitchViewHolder.screenLayoutMap)
            // Multi-channel is tested before single-switch for the same reason as in
            // getActivityClass: a protocol with both functions would otherwise get a one-channel
            // tile.
            protocol is MultiSwitchFunction -> GridConfig.Renderer(listOf(::MultiSwitchViewHolder), MultiSwitchViewHolder.screenLayoutMap)
            protocol is SwitchFunction -> GridConfig.Renderer(listOf(::SingleSwitchViewHolder), SingleSwitchViewHolder.screenLayoutMap)
            // A device with no controls it can use still gets a tile if it has a detail page to
            // open. This calls getActivityClass, which builds the protocol again; with no page,
            // the result is null.
            getActivityClass(uiId) != null -> GridConfig.Renderer(listOf(::WithoutHandleViewHolder), WithoutHandleViewHolder.screenLayoutMap)
            else -> null
        }
    }
}
