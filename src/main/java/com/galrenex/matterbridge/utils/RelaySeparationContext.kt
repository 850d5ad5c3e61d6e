/*
 * Splits the relay separation entries by their isEnabled flag into separated and non-separated
 * lists once, at construction, then answers count and single-outlet queries from those lists.
 */
package com.galrenex.matterbridge.utils

import com.galrenex.common.manager.hardware.relay.RelaySeparation

data class RelaySeparationContext(val list: List<RelaySeparation>) {
    val separatedList = list.filter {
        it.isEnabled
    }
    val nonSeparatedList = list.filterNot {
        it.isEnabled
    }
    val separatedCount = separatedList.size
    val nonSeparatedCount = nonSeparatedList.size

    val isSingleSeparated = separatedList.size == 1
    val isSingleNonSeparated = nonSeparatedList.size == 1

    /**
     * Returns null unless exactly one entry is separated; two enabled entries, for example, give
     * null.
     */
    fun findSingleSeparatedOutlet(): Int? {
        return if (separatedCount == 1) separatedList.first().outlet else null
    }

    fun findSingleNonSeparatedOutlet(): Int? {
        return if (nonSeparatedCount == 1) nonSeparatedList.first().outlet else null
    }

    fun isOutletSeparated(outlet: Int): Boolean {
        // An outlet missing from the list counts as not separated, and with duplicate outlets the
        // first entry decides.
        return list.find {
            it.outlet == outlet
        }?.isEnabled == true
    }
}
