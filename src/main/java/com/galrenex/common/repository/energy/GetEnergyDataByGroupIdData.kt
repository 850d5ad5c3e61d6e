/*
 * Holds the summary payload for one energy group's data.
 */
package com.galrenex.common.repository.energy

data class GetEnergyDataByGroupIdData(
    val summary: Summary
)
