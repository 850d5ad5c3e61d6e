/*
 * Declares the top-level log tag used by the OTA receiver and Server.
 */
@file:JvmName("SubDeviceOTAManagerKt")

package com.galrenex.zigbee.ota

val TAG = "SubDeviceOTA"
