/*
 * Copies the numeric "max" of the raw speedRange entry into speedMax. A missing range or a
 * non-numeric max writes nothing.
 */
package com.galrenex.zigbee.device.transform.settings2ws

fun transformMotorSpeedSettings(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    if (settings !is Map<*, *>)
        return

    settings["speedRange"]?.let {
        (it as? Map<*, *>)?.get("max") as? Number
    }?.also {
        websocketParams["speedMax"] = it
    }
}
