/*
 * Pairs an is-checking flag with a nullable upgrade version string as one immutable value.
 */
package com.galrenex.common.service_manager

data class OTAInfo(
    val isChecking: Boolean,
    val upgradeVersion: String?
)
