/*
 * Holds an action kind with optional time and volume settings.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

data class AutoAction(
    val option: ActionType,
    val time: TimeAction? = null,
    val volume: VolumeAction? = null
)
