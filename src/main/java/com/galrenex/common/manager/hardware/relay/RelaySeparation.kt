/*
 * Per-outlet separation flag that can be parcelled; only enable == 1 counts as enabled.
 */
package com.galrenex.common.manager.hardware.relay

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RelaySeparation(
    val outlet: Int,
    val enable: Int
) : Parcelable {
    val isEnabled: Boolean
        get() = enable == 1
}
