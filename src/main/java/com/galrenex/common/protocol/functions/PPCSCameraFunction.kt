/*
 * Lets a camera implementation look up the PartnerDevice for a thingId, or get null.
 */
package com.galrenex.common.protocol.functions

interface PPCSCameraFunction {
    fun getPartnerDevice(thingId: String): PartnerDevice?
}
