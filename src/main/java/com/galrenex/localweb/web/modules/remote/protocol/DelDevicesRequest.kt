/*
 * Carries the list of device serial numbers for a delete request.
 */
package com.galrenex.localweb.web.modules.remote.protocol

data class DelDevicesRequest(val serialNumbers: List<String>)
