/*
 * Groups a channel's last run, next start and remaining volume; times are text, volumes are
 * integers.
 */
package com.galrenex.common.protocol.uiids

data class IrrigationWithChannelInfo(
    val lastStartTime: String,
    val lastIrrigationDuration: String,
    val lastIrrigationVolume: Int,
    val nextStartTime: String,
    val remainIrrigationVolume: Int,
    val unitText: String,
    val type: String
)
