/*
 * Pairs a package type with an external version string.
 */
package com.galrenex.common.ota

data class PendingInstall(
        val type: PackageType,
        val externalVersion: String
)
