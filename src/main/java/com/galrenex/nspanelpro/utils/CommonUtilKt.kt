/*
 * Helpers for switching the locale, building a displayed version string from the app, ROM and cube
 * versions, and checking whether the app is in the foreground. Both generateAppPublicVersion
 * overloads join four parts: the app version without its last component, then the app, ROM and
 * cube versions with their dots removed.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.content.res.Configuration
import com.galrenex.common.ota.OtaResponse
import com.galrenex.common.utils.roundToPrecision
import com.galrenex.nspanelpro.manager.SystemKeyEventListener
import com.galrenex.ota.domain.model.VersionManager
import com.lorrorex.platform.util.getLocaleForLanguageCode
import java.util.Locale

fun Context.updateLocale(newLocaleCode: String): Context {
    val localeToSwitchTo = newLocaleCode.getLocaleForLanguageCode()
    // This changes the process-wide default locale as a side effect. Only the returned context
    // resolves resources in the new locale; the receiver keeps its old configuration.
    Locale.setDefault(localeToSwitchTo)
    val newConfig = Configuration(resources.configuration)
    newConfig.setLocale(localeToSwitchTo)
    return createConfigurationContext(newConfig)
}

fun versionStringToNumber(version: String): String {
    return version.replace(".", "")
}

suspend fun generateAppPublicVersion(context: Context, separator: String = " - ") =
    VersionManager.getAppVersion(context).let { appVersion ->
        listOf(
            appVersion.substringBeforeLast("."),
            versionStringToNumber(appVersion),
            versionStringToNumber(VersionManager.getRomVersion()),
            versionStringToNumber(VersionManager.getCubeVersion().orEmpty()),
        ).joinToString(separator)
    }

suspend fun generateAppPublicVersion(context: Context, otaResponse: OtaResponse, separator: String = " - "): String {
    val apkVersion = otaResponse.apk?.externalVersion
    val romVersion = otaResponse.rom?.externalVersion
    val cubeVersion = otaResponse.cube?.externalVersion
    // 本地版本总是读取，OTA 提供的版本优先
    val localAppVersion = VersionManager.getAppVersion(context)
    // Each part falls back to its local value on its own. For example, OTA app "2.5.1", local ROM
    // "1.0.3" and no cube version give "2.5 - 251 - 103 - ", with an empty last part.
    val appVersion = apkVersion ?: localAppVersion
    val appNumber = versionStringToNumber(appVersion)
    val romNumber = versionStringToNumber(romVersion ?: VersionManager.getRomVersion())
    val cubeNumber = versionStringToNumber(cubeVersion ?: VersionManager.getCubeVersion().orEmpty())
    return listOf(
        appVersion.substringBeforeLast("."),
        appNumber,
        romNumber,
        cubeNumber,
    ).joinToString(separator)
}

/**
 * 判断是否在后台
 */
fun isAppInBackground(context: Context): Boolean {
    // Any top package other than this app's own counts as background.
    return SystemKeyEventListener.getTopPackageNameByRoot() != context.packageName
}

/**
 * Two decimals, rounded half up, e.g. 1.005f gives 1.01f
 */
fun Float.roundTo2(): Float = roundToPrecision(2)
