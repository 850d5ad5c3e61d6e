/*
 * Anti-frost setting being edited; complete once a target temperature is set.
 */
package com.galrenex.nspanelpro.models

data class AntifrostDraft(
    val targetTempC: Float? = null
) {
    val isComplete get() = targetTempC != null
}
