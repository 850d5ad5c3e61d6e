package com.galrenex.common.setting_config.data

/**
 * Only isSelect has a default and is mutable, so selection can change without rebuilding the
 * entry.
 */
data class LocalRegionInfo(val displayEn: String, val displayZh: String, val zoneId: String,
                           val region: String, val countryEn: String, val countryZh: String,
                           var isSelect: Boolean = false)
