/*
 * Callbacks for commissioning start and stop, which by default do nothing.
 */
package com.galrenex.matterbridge.model

interface ICommissioningUpdatedListener {
    fun onCommissioningStart(countdown: Int) {}
    fun onCommissioningStop() {}
}
