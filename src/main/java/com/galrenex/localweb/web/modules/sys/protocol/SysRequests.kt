/*
 * Turns parsed JSON bodies into the typed request classes, with one JsonObject extension per
 * request that reads each field through the shared helpers. Login yields null when a field is
 * missing, while the other converters rely on those helpers or throw IllegalArgumentException
 * themselves.
 */
package com.galrenex.localweb.web.modules.sys.protocol

import com.galrenex.localweb.web.util.intOrNull
import com.galrenex.localweb.web.util.requireBoolean
import com.galrenex.localweb.web.util.requireString
import com.galrenex.localweb.web.util.requireStringList
import com.galrenex.localweb.web.util.stringOrNull

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

fun JsonObject.toLoginRequest(): LoginRequest? {
    val credentialType = stringOrNull("credentialType") ?: return null
    // The credential is read from the field whose name is the credentialType value, so
    // {"credentialType":"token","token":"abc"} gives credentialText "abc".
    val credentialText = stringOrNull(credentialType) ?: return null
    return LoginRequest(credentialType = credentialType, credentialText = credentialText)
}

fun JsonObject.toInitBridgeRequest(): InitBridgeRequest {
    return InitBridgeRequest(
        password = requireString("password"),
        timeZone = requireString("timeZone"),
        timestamp = requireString("timestamp"),
    )
}

fun JsonObject.toSetPasswordRequest(): SetPasswordRequest {
    return SetPasswordRequest(
        password = requireString("password"),
        oldPassword = stringOrNull("oldPassword"),
    )
}

/**
 * A missing duration falls back to 300 here, because passing null would not trigger the
 * constructor default.
 */
fun JsonObject.toSetForgotPasswordStateRequest(): SetForgotPasswordStateRequest {
    return SetForgotPasswordStateRequest(
        state = requireString("state"),
        duration = intOrNull("duration") ?: 300,
    )
}

fun JsonObject.toVerifyResetCodeRequest(): VerifyResetCodeRequest {
    return VerifyResetCodeRequest(code = requireString("code"))
}

/**
 * localLogs becomes false when requireBoolean yields null.
 */
fun JsonObject.toFeedbackRequest(): FeedbackRequest {
    return FeedbackRequest(
        name = requireString("name"),
        email = requireString("email"),
        description = requireString("description"),
        attachments = requireStringList("attachments"),
        localLogs = requireBoolean("localLogs") ?: false,
    )
}

fun JsonObject.toLocationRequest(): LocationRequest {
    return LocationRequest(
        lon = requireString("lon"),
        lat = requireString("lat"),
        cityName = requireString("cityName"),
    )
}

/**
 * Values are taken as primitive content, so {"a":"Lamp","b":1} maps to a→"Lamp" and b→"1"; a
 * nested object or array value makes jsonPrimitive throw.
 */
fun JsonObject.toSetSwitchesOutletNameRequest(): SetSwitchesOutletNameRequest {
    val switchesOutletName = this["switchesOutletName"] as? JsonObject
        ?: throw IllegalArgumentException("缺少参数: switchesOutletName")
    val map = switchesOutletName.entries.associate { entry -> entry.key to entry.value.jsonPrimitive.content }
    return SetSwitchesOutletNameRequest(switchesOutletName = map)
}

fun JsonObject.toSetCustomDomainRequest(): SetCustomDomainRequest {
    // enable is mandatory, while domain may be absent whether or not enable is true.
    val enable = requireBoolean("enable") ?: throw IllegalArgumentException("缺少参数: enable")
    val domain = stringOrNull("domain")
    return SetCustomDomainRequest(enable = enable, domain = domain)
}
