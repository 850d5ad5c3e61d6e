/*
 * Builds device protocols from uiids through UIIDCommonConfig.createProtocol and checks them
 * against status pushed into DeviceStatusManager. Reads go through the protocol's flows, taken
 * with first() under a 5 s timeout, so a flow that never emits fails the test rather than hanging
 * it. Writes are the param maps the protocol returns for a control. Each case uses its own device
 * id, so no case reads another's status. The cases cover toggles from cloud and LAN status,
 * brightness, a thermostat card and target, a second valve channel, air-quality thresholds,
 * light-type changes, valve faults and a smoke alarm that outlasts its reading.
 */
package com.galrenex.common.protocol

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus.Online
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction.FaultState
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.uiids.CardShowInfoFlatMapLatest
import com.galrenex.common.protocol.uiids.CardShowInfoItemDefault
import com.galrenex.common.protocol.uiids.CardShowInfoItemMapper
import com.galrenex.common.protocol.uiids.CardShowInfoItemMapper4
import com.galrenex.common.protocol.uiids.CardShowInfoNumberLambda
import com.galrenex.common.protocol.uiids.UIID266Protocol
import com.galrenex.common.protocol.uiids.UIID7047Protocol
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.toSecondsSince2000
import com.galrenex.common.utils.toStandardTimestamp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A device's uiid picks its protocol: reported status becomes card state, a control becomes the params sent. */
@RunWith(RobolectricTestRunner::class)
class DeviceProtocolTest {
    @Test
    fun switchLightAndThermostat() = runBlocking<Unit> {
        // The cast also checks that the protocol made for this uiid implements SwitchFunction.
        val switch = UIIDCommonConfig.createProtocol(1) as SwitchFunction
        DeviceStatusManager.updateDeviceStatus("sw", true, mapOf("switch" to "on"))
        assertEquals("on", withTimeout(5_000) { switch.getSwitchFlow(Online, "sw")!!.first() })
        // The toggle params hold the opposite of the current switch value, so on gives off.
        assertEquals(mapOf("switch" to "off"), switch.getToggleParams("sw"))
        // the LAN's report wins over the cloud's
        DeviceStatusManager.updateLanDeviceStatus("sw", true, mapOf("switch" to "off"))
        assertEquals(mapOf("switch" to "on"), switch.getToggleParams("sw"))

        val light = UIIDCommonConfig.createProtocol(1257) as BrightFunction
        DeviceStatusManager.updateDeviceStatus("lamp", true, mapOf("switch" to "on", "brightness" to 30))
        assertEquals(30, withTimeout(5_000) { light.getBrightFlow(Online, "lamp")!!.first() })
        // The brightness change sends only the new value, with no switch key.
        assertEquals(mapOf("brightness" to 55), light.getChangeBrightParams("lamp", 55))

        val thermostat = UIIDCommonConfig.createProtocol(7017)
        // Temperatures are in tenths: 215 becomes the card string 21.5 and 225 becomes 22.5. With
        // workMode 0, the card's target comes from manTargetTemp, and a target of 20 is sent back
        // as 200.
        DeviceStatusManager.updateDeviceStatus("trv", true, mapOf("temperature" to 215, "workMode" to 0, "manTargetTemp" to 225))
        val card = withTimeout(5_000) { (thermostat as InfoShowCardFunction).getCardShowInfo(Online, "trv")!!.first() } as Map<*, *>
        assertEquals("21.5", card["temperature"])
        assertEquals("22.5", card["targetTemperature"])
        assertEquals(mapOf("manTargetTemp" to 200f), (thermostat as TargetTemperatureFunction).getChangeTargetTemperatureParams(20f))
    }

    @Test
    fun valveToggleTurnsOffTheOpenSecondChannel() {
        val valve = UIIDCommonConfig.createProtocol(7048) as SwitchFunction
        DeviceStatusManager.updateDeviceStatus("valve", true, mapOf("switch_00" to false, "switch_01" to true))
        // With channel 00 closed and 01 open, toggling sets switch_01 to false; only that entry is
        // checked.
        assertEquals(false, valve.getToggleParams("valve")["switch_01"])
    }

    @Test
    fun pm10CardIsJudgedAgainstThePm10Threshold() = runBlocking<Unit> {
        val protocol = UIIDCommonConfig.createProtocol(266) as UIID266Protocol
        DeviceStatusManager.updateDeviceStatus("air", true, mapOf(
            "pm10" to 60, "pm2Threshold" to mapOf("max" to 50, "min" to 20), "pm10Threshold" to mapOf("max" to 100, "min" to 70)))
        // CardShowInfoFlatMapLatest emits into the collector of a flow builder, so first() takes
        // the first card it produces.
        val card = withTimeout(5_000) { flow<Any?> { CardShowInfoFlatMapLatest(protocol, Online, "air").collect(this, false) }.first() }
        // A pm10 of 60 is below the device's pm10 minimum of 70, so the label is pm10_low. Against
        // the pm2 maximum of 50 the same reading would be over the limit, so the label shows that
        // the pm10 threshold was used.
        assertEquals("60" to "pm10_low", card)

        // without a pm10 threshold of its own, the pm10 defaults apply
        DeviceStatusManager.updateDeviceStatus("air2", true, mapOf("pm10" to 60, "pm2Threshold" to mapOf("max" to 50, "min" to 20)))
        val unset = withTimeout(5_000) { flow<Any?> { CardShowInfoFlatMapLatest(protocol, Online, "air2").collect(this, false) }.first() }
        // With no pm10Threshold, 60 gets the plain pm10 label, meaning it falls inside the default
        // pm10 limits.
        assertEquals("60" to "pm10", unset)
    }

    @Test
    fun lightTypeChangeWithoutTheModeReportedSendsAFlatDefault() {
        val light = UIIDCommonConfig.createProtocol(136) as MultiTypeLightFunction
        DeviceStatusManager.updateDeviceStatus("bulb", true, mapOf("switch" to "on", "ltype" to "white", "white" to mapOf("br" to 40, "ct" to 20)))
        // Moving a white bulb to RGB when no color block is stored sends full white, 255 on each
        // channel, at brightness 1; the white block's br of 40 is not carried over.
        assertEquals(mapOf("ltype" to "color", "color" to mapOf("r" to 255, "g" to 255, "b" to 255, "br" to 1)), light.getChangeLightTypeParam(LightType.RGB, "bulb"))
    }

    @Test
    fun valveFaultsAreListed() = runBlocking<Unit> {
        val valve = UIIDCommonConfig.createProtocol(7047) as UIID7047Protocol
        // An hour from now, in the seconds-since-2000 form the status carries. The expected faults
        // hold the same instant converted back with toStandardTimestamp.
        val delayEnd = (System.currentTimeMillis() + 3_600_000).toSecondsSince2000()
        DeviceStatusManager.updateDeviceStatus("valve7047", true, mapOf(
            "errorDetail" to mapOf("waterLeakage" to true), "battery" to 10, "manualRainDelayTime" to "$delayEnd",
            "delayEndtime" to "$delayEnd", "delayReason" to "rain", "adjustByRain" to mapOf("value" to 50, "enable" to true)))
        val faults = withTimeout(5_000) { valve.getFaultStateFlow(Online, "valve7047").first() }
        val end = delayEnd.toStandardTimestamp()
        // The faults are listed in a fixed order: leakage, low battery with its level, the manual
        // delay, then the automatic rain delay. Both delays end at the same converted time.
        assertEquals(listOf(FaultState.WaterLeakage, FaultState.BatteryLow(10), FaultState.ManualRainDelay(end), FaultState.AutoRainDelay(end)), faults)
    }

    @Test
    fun smokeCardStaysExceptionalWhileTheAlarmIsKept() = runBlocking<Unit> {
        val smoke = UIIDCommonConfig.createProtocol(7044) as InfoShowCardFunction
        DeviceStatusManager.updateDeviceStatus("smoke", true, mapOf(
            "smoke" to 1, "smokeAlarm" to 1, "smokeValue" to 30, "smokeUnit" to "%", "trigTime" to 1_700_000_000_000))
        // The first card is awaited so the alarm reading is taken in before the next update
        // replaces it.
        withTimeout(5_000) { smoke.getCardShowInfo(Online, "smoke")!!.first() }
        // the smoke clears with a new reading; the alarm stays on until it is cancelled
        DeviceStatusManager.updateDeviceStatus("smoke", true, mapOf("smoke" to 0, "smokeValue" to 5))
        // The flow is filtered for the card with smoke 0, skipping any card that still shows the
        // first reading.
        val card = withTimeout(5_000) { smoke.getCardShowInfo(Online, "smoke")!!.first { (it as? Map<*, *>)?.get("smoke") == 0 } } as Map<*, *>
        assertEquals(true, card["isException"])
    }

    @Test
    fun reversedReadingBetweenTheLimitsIsNormal() = runBlocking<Unit> {
        // Each mapper is built with max 53, min 35 and the flag set to true. A reading of 40 lies
        // between those limits, so each returns the plain pm2_5 label rather than the high or the
        // low one.
        val threshold = UIID266Protocol.Threshold(max = 53f, min = 35f)
        assertEquals("40" to "pm2_5", CardShowInfoNumberLambda(53f, 35f, true, "pm2_5", "pm2_5_height", "pm2_5_low", "pm2_5")(40, threshold))
        assertEquals("40" to "pm2_5", CardShowInfoItemMapper(53f, 35f, true, "pm2_5", "pm2_5_height", "pm2_5_low", "pm2_5")(40, threshold))
        assertEquals("40" to "pm2_5", CardShowInfoItemMapper4(53f, 35f, true, "pm2_5", "pm2_5_height", "pm2_5_low", "pm2_5")(40, threshold))
        val protocol = UIIDCommonConfig.createProtocol(266) as UIID266Protocol
        // CardShowInfoItemDefault takes the protocol and the reading as a string; only the label
        // half of its result is checked.
        assertEquals("pm2_5", CardShowInfoItemDefault(protocol, 53f, 35f, true, "pm2_5", "pm2_5_height", "pm2_5_low", "pm2_5")("40", threshold).second)
    }
}
