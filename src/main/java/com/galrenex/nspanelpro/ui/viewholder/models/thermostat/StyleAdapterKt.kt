/*
 * Builds one UIAdapterMap of thermostat tab styles from three maps: the first sets a 26 by 26 tab
 * icon and 18sp tab text, the other two only a 54 by 54 icon.
 */
@file:JvmName("StyleAdapterKt")

package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle

private val ThermostatStylesAdapter: UIAdapterMap = UIAdapterMap(
    mapOf(
        "tabIconSize" to VersionViewStyle.IconStyle(width = 26f, height = 26f),
        "tabTextSize" to VersionViewStyle.TextStyle(textSizeSp = 18f),
    ),
    mapOf(
        "tabIconSize" to VersionViewStyle.IconStyle(width = 54f, height = 54f),
    ),
    mapOf(
        "tabIconSize" to VersionViewStyle.IconStyle(width = 54f, height = 54f),
    )
)

/**
 * Returns the same shared instance on every read.
 */
val thermostatStylesAdapter:UIAdapterMap
    get() = ThermostatStylesAdapter
