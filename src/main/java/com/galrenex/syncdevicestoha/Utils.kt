/*
 * Converts between app security types, booleans and proximity statuses and lowercase protocol
 * strings, and rethrows block failures as labelled IllegalStateExceptions.
 */
package com.galrenex.syncdevicestoha

import com.galrenex.common.manager.proximity.ProximityStatus
import com.galrenex.common.repository.security.SecurityRepository

/**
 * Only Exception subclasses are caught; the message becomes the tag or caller name, then " Fail: "
 * and the original message.
 */
inline fun <T> tryOrError(tag: String? = null, block: () -> T): T {
    try {
        return block()
    } catch (e: Exception) {
        // Without a tag, the name of the calling method is used in the message
        val tagOrCaller = tag ?: Thread.currentThread().stackTrace[2].methodName
        error("$tagOrCaller Fail: ${e.message}")
    }
}

/**
 * A null or unknown type falls back to "none".
 */
fun getSecurityModeByType(securityType: Int?) = when (securityType) {
    SecurityRepository.SecurityType.NoDefense.value -> "none"
    SecurityRepository.SecurityType.AtHome.value -> "home"
    SecurityRepository.SecurityType.LeaveHome.value -> "away"
    SecurityRepository.SecurityType.Sleep.value -> "sleep"
    else -> "none"
}

/**
 * An unknown string, including a case variant such as "Away", maps to NoDefense.
 */
fun getSecurityTypeByMode(securityMode: String) = when (securityMode) {
    "none" -> SecurityRepository.SecurityType.NoDefense.value
    "home" -> SecurityRepository.SecurityType.AtHome.value
    "away" -> SecurityRepository.SecurityType.LeaveHome.value
    "sleep" -> SecurityRepository.SecurityType.Sleep.value
    else -> SecurityRepository.SecurityType.NoDefense.value
}

fun Boolean.toOnOff() = if (this) "on" else "off"

/**
 * Only the exact lowercase "on" is true.
 */
fun isOn(value: String) = value == "on"

/**
 * Any status other than Near is reported as "far".
 */
fun ProximityStatus.toProtocol() = if (this == ProximityStatus.Near) "near" else "far"
