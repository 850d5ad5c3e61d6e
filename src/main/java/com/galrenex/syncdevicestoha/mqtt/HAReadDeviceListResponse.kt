/*
 * Holds a list of HASyncDeviceItem entries under the field deviceList.
 */
package com.galrenex.syncdevicestoha.mqtt

import com.galrenex.common.model.HASyncDeviceItem

data class HAReadDeviceListResponse(val deviceList: List<HASyncDeviceItem>)
