/*
 * Sorts map entries by their rule's priority, highest first: priorities 1 and 5 put the 5 entry
 * first.
 */
package com.galrenex.matterhub.utils

class MatterUiIdPriorityComparator<T : Any> : Comparator<Map.Entry<T, ProtocolUtility.MatterUiIdRule>> {
    override fun compare(
        o1: Map.Entry<T, ProtocolUtility.MatterUiIdRule>,
        o2: Map.Entry<T, ProtocolUtility.MatterUiIdRule>
    ): Int {
        return compareValues(o2.value.priority, o1.value.priority)
    }
}
