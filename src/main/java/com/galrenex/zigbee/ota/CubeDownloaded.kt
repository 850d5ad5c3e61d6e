/*
 * Reports download completion, with an optional reason, file version and URL.
 */
package com.galrenex.zigbee.ota

data class CubeDownloaded(val finish: Boolean, val reason: String?, val otaFileVersion: Number?, val otaFileUrl: String?)
