/*
 * Wraps a list of PhaseData entries, giving structural equality through the data class.
 */
package com.galrenex.common.protocol.functions

data class PhaseDataList(
    val phaseDataList : List<PhaseData>
)
