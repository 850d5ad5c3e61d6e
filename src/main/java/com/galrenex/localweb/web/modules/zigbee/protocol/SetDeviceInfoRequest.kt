/*
 * Request naming a device by serial number, with nullable name, icon and panel.
 */
package com.galrenex.localweb.web.modules.zigbee.protocol

data class SetDeviceInfoRequest(val serialNumber: String, val name: String?, val iconContent: String?, val panel: String?)
