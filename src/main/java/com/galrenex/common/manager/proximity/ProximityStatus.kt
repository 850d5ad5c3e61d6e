/*
 * Maps a raw proximity reading to a status: exact values 0 and 1 match the entries, and any other
 * value is compared with the smallest reading seen so far.
 */
package com.galrenex.common.manager.proximity

import kotlin.math.min

enum class ProximityStatus(val value: Float) {
    Far(0f),
    Near(1f);

    companion object {
        private const val TAG = "ProximityStatus"

        /**
         * Smallest non-matching reading seen, shared by all calls. If it is 10, a reading of 70 is
         * Near (above 60) and 55 is Far.
         */
        private var minProximity: Float = Float.MAX_VALUE
        private const val PROXIMITY_OFFSET = 50f

        fun fromValue(value: Float): ProximityStatus {
            val status = entries.find { it.value == value }
            if(status == null){
                minProximity = min(minProximity,value)
                return if(value > minProximity + PROXIMITY_OFFSET){
                    Near
                } else {
                    Far
                }
            }
            return status
        }
    }
}
