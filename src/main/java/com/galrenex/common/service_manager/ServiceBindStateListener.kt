/*
 * Callback for bind and unbind events; both methods default to no-ops, so implementers override
 * only the ones they need.
 */
package com.galrenex.common.service_manager

interface ServiceBindStateListener {
    fun onBound() {}
    fun onUnbound() {}
}
