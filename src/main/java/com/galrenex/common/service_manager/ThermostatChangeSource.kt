/*
 * Tags where a thermostat change came from, each tag with a lowercase string for logs.
 */
package com.galrenex.common.service_manager

enum class ThermostatChangeSource(val logValue: String) {
    NS_PANEL("ns_panel"),
    LOCAL_WEB("local_web"),
    EWELINKE_APP("ewelink_app"),
    UNKNOWN("unknown")
}
