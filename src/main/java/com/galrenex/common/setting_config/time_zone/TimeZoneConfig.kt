package com.galrenex.common.setting_config.time_zone

import com.galrenex.common.setting_config.region.regionList

/**
 * The time zone ids offered in the settings: those of the region list, each once, in its order.
 */
val timeZoneIdConfigList: List<String> = regionList.map { it.zoneId }.distinct()
