/*
 * Integer error codes for the thermostat module, numbered one after another from 100000 to 100011,
 * so all twelve are distinct and sit in one block.
 */
package com.galrenex.localweb.web.modules.thermostat

object ThermostatErrorCode {
    const val SERVICE_NOT_READY = 100000
    const val OBJECT_NOT_FOUND = 100001
    const val INVALID_PARAM = 100002
    const val DEVICE_UNAVAILABLE = 100003
    const val DEVICE_OCCUPIED = 100004
    const val TRV_SOURCE_OCCUPIED = 100005
    const val NAME_INVALID = 100006
    const val LIMIT_EXCEEDED = 100007
    const val SCHEDULE_INVALID = 100008
    const val STATE_UPDATE_FAILED = 100009
    const val BOOST_ACTIVE = 100010
    const val TRV_BOOST_OPERATION_FAILED = 100011
}
