/*
 * Holds one flag that says whether the Dnd state is active.
 */
package com.galrenex.common.model

data class DndState(val active: Boolean)
