package com.galrenex.nspanelpro.ui.details.sensor

/** One row of a sensor's history: when it happened and the text shown for it. */
data class SensorInfoData(
    val utc: Long,
    val time: String
)
