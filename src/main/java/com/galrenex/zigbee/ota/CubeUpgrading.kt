/*
 * Upgrade progress as two Number values, so both integers and decimals fit.
 */
package com.galrenex.zigbee.ota

data class CubeUpgrading(val percentage: Number, val remaining: Number)
