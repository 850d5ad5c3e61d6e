/*
 * Serializes a local scene's trigger-source list, action list and optional timer info to JSON text
 * for Room and rebuilds them on read, with each from/to pair sharing one Gson instance. The two
 * lists are non-null in both directions, while timer info maps null to null.
 */
package com.galrenex.common.db.converter

import androidx.room.TypeConverter
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.TimerInfo
import com.galrenex.common.db.entity.TriggerSource
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class LocalSceneEntityTypeConverter {

    /**
     * The number policy only matters for fields declared as Any: whole numbers come back as Long
     * and fractional ones as Double.
     */
    private val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    @TypeConverter
    fun fromTriggerSourceList(value: List<TriggerSource>): String = gson.toJson(value)

    @TypeConverter
    fun toTriggerSourceList(value: String): List<TriggerSource> {
        val listType = object : TypeToken<List<TriggerSource>>() {}.type
        return gson.fromJson(value, listType)
    }

    @TypeConverter
    fun fromActionList(value: List<Action>): String = gson.toJson(value)

    @TypeConverter
    fun toActionList(value: String): List<Action> {
        val listType = object : TypeToken<List<Action>>() {}.type
        return gson.fromJson(value, listType)
    }

    @TypeConverter
    fun fromTimerInfo(value: TimerInfo?): String? =
        value?.let { gson.toJson(it) }

    @TypeConverter
    fun toTimerInfo(value: String?): TimerInfo? =
        value?.let { gson.fromJson(it, TimerInfo::class.java) }

}
