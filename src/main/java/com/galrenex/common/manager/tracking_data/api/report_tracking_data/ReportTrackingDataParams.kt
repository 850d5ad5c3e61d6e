/*
 * Nested data classes build one parameter object describing device usage for a tracking-data
 * report, with a report type string and a tags tree whose local section groups readings such as
 * bluetooth, camera, screen and ringtone counts.
 */
package com.galrenex.common.manager.tracking_data.api.report_tracking_data

/**
 * Defaults give a "merge" report with an all-default tags tree, so ReportTrackingDataParams()
 * needs no arguments.
 */
data class ReportTrackingDataParams(
    val type: String = TYPE_MERGE,
    val tags: Tags = Tags()
) {
    data class Tags(
        val local: LocalData = LocalData()
    )

    data class Camera(
        val RTSP: Int = 0,
        val DIY: Int = 0,
        val ewelinkCamera: Int = 0,
        val iotCamera: Int = 0,
    )

    data class Bluetooth(
        val enable: Boolean = false,
        val isPeripheralConnect: Boolean = false,
    )

    data class AlarmClock(
        val quantity: Int = 0,
        val bell: Map<String, Int> = mapOf()
    )

    data class Desktop(
        val type: Int = 1
    )

    data class Clocks(
        val alarmClock: AlarmClock = AlarmClock()
    )

    data class ScreenOnDuration(
        val times: Int
    )

    /**
     * ScreenOnDuration has no default, so a Screen cannot be built without a times value.
     */
    data class Screen(
        val screenOnDuration: ScreenOnDuration,
        val screensaver: Boolean = false,
        val model: Int? = null
    )

    data class FDroid(
        val appsFromFDroid: List<String> = listOf()
    )

    data class VoiceCall(
        val callsLastWeek: Int = 0
    )

    data class CustomRingtone(
        val uploadedRingtonesCount: Int = 0,
        val devicesUsingCustomRingtone: Int = 0
    )

    data class RemoteReboot(
        val appRebootEvents: Int = 0
    )

    data class RemoteOTA(
        val appUpgradeEvents: Int = 0
    )

    data class LocalWeb(
        val hasUsedLocalWeb: Boolean
    )

    /**
     * Bluetooth, camera, desktop and clocks always get default instances, while the other sections
     * stay null unless passed; screen is the only var here, so it can be assigned after
     * construction.
     */
    data class LocalData(
        val bluetooth: Bluetooth  = Bluetooth(),
        val camera: Camera = Camera(),
        val desktop: Desktop = Desktop(),
        val clocks: Clocks = Clocks(),
        var screen: Screen? = null,
        val fDroid: FDroid? = null,
        val voiceCall: VoiceCall? = null,
        val customRingtone: CustomRingtone? = null,
        val remoteReboot: RemoteReboot? = null,
        val remoteOTA: RemoteOTA? = null,
        val localWeb: LocalWeb? = null
    )

    /**
     * TYPE_REPLACE is the other value offered for type.
     */
    companion object {
        const val TYPE_MERGE = "merge"
        const val TYPE_REPLACE = "replace"
    }
}
