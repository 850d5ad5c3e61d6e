package com.galrenex.common.setting_config.data

/**
 * Only select has a default and is mutable, so selection can change without rebuilding the
 * entry.
 */
data class LocalRegionInfo(val displayEn: String, val displayZh: String, val zoneId: String,
                           val region: String, val countryEn: String, val countryZh: String,
                           var select: Boolean = false) {
    constructor(englishDisplayName: String, displayName: String, cloudName: String, regionID: String,
                englishNane: String, name: String) :
            this(englishDisplayName, displayName, cloudName, regionID, englishNane, name, false)
}
