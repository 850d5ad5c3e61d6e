/*
 * Holds one shared Gson that sends DeviceOrGroup through DeviceOrGroupTypeAdapter, formats dates
 * as shown and writes null fields instead of omitting them.
 */
package com.galrenex.nspanelpro.apis.homepage

import com.galrenex.common.model.DeviceOrGroup
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonConfig {
    private val gsonBuilder = GsonBuilder()
        .registerTypeAdapter(DeviceOrGroup::class.java, DeviceOrGroupTypeAdapter())
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .serializeNulls()

    val gson: Gson = gsonBuilder.create()
}
