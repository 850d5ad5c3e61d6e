/*
 * Holds mutable display settings as integers and flags; proximity wake defaults on.
 */
package com.galrenex.common.setting_config.data

data class LocalDisplayInfo(
    var useAutomatic: Boolean,
    var brightness: Int,
    var autoLockTime: Int,
    var screenDirection: Int,
    var useScreenProtection: Boolean,
    var useProximityWake: Boolean = true
)
