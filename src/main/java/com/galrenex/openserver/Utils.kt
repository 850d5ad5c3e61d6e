/*
 * Helpers for the open server: finding the device's IPv4 address and the local domain, issuing and
 * checking random UUID tokens through OpenAiDataManager, and validating request parameters. The
 * validators return null when a value passes, or a params-error ResponseData from
 * OpenApiResponseUtil, so a caller can return any non-null result directly.
 */
package com.galrenex.openserver

import android.content.Context
import android.net.ConnectivityManager
import com.galrenex.openserver.utils.OpenApiResponseUtil
import java.net.Inet4Address
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

private const val NON_PUBLIC_DOMAIN = "NSPanelPro.local"
private const val PUBLIC_DOMAIN = "eWeLinkSmartPanel.local"

// First IPv4 address of the active network, or null when there is none
fun getActiveIPv4(context: Context): String? {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = manager.activeNetwork ?: return null
    val linkProperties = manager.getLinkProperties(activeNetwork) ?: return null
    return linkProperties.linkAddresses
        .firstOrNull { it.address is Inet4Address }
        ?.address
        ?.hostAddress
}

fun getOpenApiDomain(): String {
    return NON_PUBLIC_DOMAIN
}

@OptIn(ExperimentalUuidApi::class)
fun registerNewToken(): String {
    var newToken = Uuid.random().toString()
    OpenAiDataManager.registerToken(newToken)
    return newToken
}

fun verifyToken(token: String): Boolean {
    // A null token map counts as having no tokens, so every token then fails.
    return OpenAiDataManager.getTokenMap()?.containsKey(token) ?: false
}

inline fun <reified T> typeVerify(value: Any?): ResponseData? {
    // The explicit null test rejects null even when T is a nullable type.
    return if (value != null && value is T) {
        null
    } else {
        OpenApiResponseUtil.paramsError()
    }
}

fun valueAndTypeVerify(value: Any?, range: IntRange): ResponseData? {
    val typeVerify = typeVerify<Number>(value)
    if (typeVerify != null) return typeVerify
    value as Number
    // toInt truncates toward zero, so 3.7 checked against 0..3 becomes 3 and passes.
    return if (value.toInt() in range) {
        null
    } else {
        OpenApiResponseUtil.paramsError()
    }
}
