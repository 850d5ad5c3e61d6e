package com.galrenex.common.utils

object PressureUtil {

    /**
     * E.g. 1013.25 hPa times this gives about 760 mmHg.
     */
    private const val MMHG_PER_HPA = 0.750062f

    /**
     * A null reading passes through as null.
     */
    fun hPaToMmHg(hPa: Float?): Float? = hPa?.let { it * MMHG_PER_HPA }
}
