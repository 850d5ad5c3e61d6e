package com.galrenex.nspanelpro.config

import android.content.Context
import android.util.Log
import com.veltaFen.R

/**
 * Gets device status message for UIID 7037 (CO sensor)
 */
fun get7037Message(params: Map<String, Any?>, context: Context): String {
    val co = safeToInt(params["co"])
    // A non-Number coValue such as a string is treated as absent, so only the status text is
    // shown.
    val coValue = params["coValue"] as? Number
    val coUnit = params["coUnit"]?.toString()

    val msg = coValue?.let {
        buildString {
            // The leading space separates the value from the status label that is prefixed below;
            // without a status the value starts the string.
            if (co != null) {
                append(" ")
            }
            // Whole numbers drop the fraction, e.g. 35.0 prints as "35" while 35.5 stays "35.5".
            append(it.toDouble().let { v -> if (v % 1.0 == 0.0) v.toLong() else v })
            if (!coUnit.isNullOrBlank()) {
                append(" ").append(coUnit)
            }
        }
    } ?: ""

    Log.d("get7037Message", params.toString())

    // An unrecognised co code with no coValue yields an empty string rather than a label.
    return when {
        co == 1 -> context.getString(R.string.CO_ALARM) + msg
        co == 0 -> context.getString(R.string.NORMAL) + msg
        coValue != null -> msg
        else -> ""
    }
}

/**
 * Safely converts Any? to Int, supporting Int/Number/String types
 */
fun safeToInt(value: Any?): Int? = when (value) {
    is Int -> value
    is Number -> value.toInt()
    is String -> value.toDoubleOrNull()?.toInt()
    else -> null
}

/**
 * Safely converts String to Long
 */
fun safeStringToLong(str: String): Long? {
    return try {
        // Blank or whitespace-only input returns null; any other non-numeric text or overflow is
        // caught as NumberFormatException.
        str.trim().takeIf { it.isNotEmpty() }?.toLong()
    } catch (e: NumberFormatException) {
        null
    }
}
