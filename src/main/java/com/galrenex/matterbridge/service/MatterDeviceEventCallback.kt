package com.galrenex.matterbridge.service

/**
 * Notified when commissioning session establishment starts and when it fails with an error code.
 */
interface MatterDeviceEventCallback {
    fun onCommissioningSessionEstablishmentStarted()

    fun onCommissioningSessionEstablishmentError(errorCode: Int)
}
