package com.galrenex.common.protocol.functions

import com.galrenex.common.model.FaultState

/**
 * Fault code 0 means no fault.
 */
interface TrvFaultFunction : FaultFunction {
    /**
     * Parse a fault code given as a string or number.
     * Returns the first matching fault state, or null for 0 or unparseable values.
     */
    fun parseFaultState(rawValue: Any?): FaultState? {
        when (rawValue) {
            is String -> {
                // A non-numeric string falls back to 0 and so yields null.
                val faultStr = rawValue.toIntOrNull() ?: 0
                if (faultStr == 0) return null
                val states = FaultState.parseFromCode(faultStr)
                // Only the first state is kept when a code maps to several.
                return states.firstOrNull()
            }
            is Number -> {
                // Fractional numbers are truncated by toInt before lookup.
                val code = rawValue.toInt()
                if (code == 0) return null
                return FaultState.parseFromCode(code).firstOrNull()
            }
            else -> return null
        }
    }
}
