/*
 * True only when all three inputs are true; any single false gives false.
 */
package com.galrenex.thermostatsystem.manager

private fun combineDeviceValidity(devicesValid: Boolean, tuyaValid: Boolean, wifiValid: Boolean): Boolean {
    return devicesValid && tuyaValid && wifiValid
}
