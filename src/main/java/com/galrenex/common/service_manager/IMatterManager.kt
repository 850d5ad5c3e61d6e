package com.galrenex.common.service_manager

/**
 * The Matter side that takes the panel's local scenes; told to sync them after the timer scenes change.
 */
interface IMatterManager {
    /**
     * Takes no scene list; the implementer gathers the scenes it syncs.
     */
    fun syncLocalScene()
}
