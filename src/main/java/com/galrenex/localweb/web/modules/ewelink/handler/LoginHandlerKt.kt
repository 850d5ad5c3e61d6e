/*
 * Maps a JSON request object onto LoginRequest, reading four fields in order through
 * requireString.
 */
@file:JvmName("LoginHandlerKt")

package com.galrenex.localweb.web.modules.ewelink.handler

import com.galrenex.localweb.web.util.requireString

import kotlinx.serialization.json.JsonObject

fun JsonObject.toLoginRequest() = LoginRequest(
    requireString("account"),
    requireString("password"),
    requireString("countryCode"),
    requireString("region"),
)
