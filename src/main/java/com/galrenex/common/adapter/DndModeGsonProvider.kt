/*
 * Holds one Gson, built on first access and then shared, that reads and writes LocalTime,
 * DndWeekDay and DndNotifyType through their own adapters while other types keep Gson's defaults.
 */
package com.galrenex.common.adapter

import com.galrenex.common.model.DndNotifyType
import com.galrenex.common.model.DndWeekDay
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.time.LocalTime

object DndModeGsonProvider {

    val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(LocalTime::class.java, LocalTimeTypeAdapter())
            .registerTypeAdapter(DndWeekDay::class.java, DndWeekDayAdapter())
            .registerTypeAdapter(DndNotifyType::class.java, DndNotifyTypeAdapter())
            .create()
    }
}
