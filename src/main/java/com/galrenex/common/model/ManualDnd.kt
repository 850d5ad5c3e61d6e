/*
 * Immutable holder of a single enabled flag for manual Dnd.
 */
package com.galrenex.common.model

data class ManualDnd(val enabled: Boolean)
