/*
 * Joins latitude and longitude as "lat,lon", or gives null if either is null or blank.
 */
package com.galrenex.common.utils

object LocationUtils {
    fun formatLatLon(lat: String?, lon: String?): String? {
        return if (lon.isNullOrBlank() || lat.isNullOrBlank()) {
            null
        } else {
            "$lat,$lon"
        }
    }
}
