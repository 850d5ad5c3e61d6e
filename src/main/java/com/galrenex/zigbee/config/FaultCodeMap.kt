/*
 * Groups twelve fault-condition entries, each a plain string, into one read-only value object with
 * generated equality and copy.
 */
package com.galrenex.zigbee.config

/**
 * Every field must be passed when building it, since none has a default.
 */
data class FaultCodeMap(

    val noError: String,
    val neutralLiveConnectionException: String,
    val slotFirmwareException: String,
    val neutralLiveAndSlotFirmwareException: String,
    val overloadProtectionException: String,
    val battGaugeCommException: String,
    val overheatException: String,
    val powerComponentException: String,
    val waterShortageException: String,
    val waterLeakageException: String,
    val frostProtectionException: String,
    val failSafeException: String

)
