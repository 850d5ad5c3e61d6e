/*
 * Equals the first topic level of the EwelinkDeviceUpdate MQTT topic.
 */
package com.galrenex.matterbridge.constants

const val Namespace = "ewelink-lan"
