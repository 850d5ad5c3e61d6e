/*
 * Per-screen feature switches; notify push is on unless false is passed.
 */
package com.galrenex.nspanelpro.ui.base

data class FeatureConfig(
    val isNotifyPushSupported: Boolean = true
)
