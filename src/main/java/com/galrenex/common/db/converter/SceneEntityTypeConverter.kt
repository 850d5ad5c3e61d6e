/*
 * Stores a scene's operation list as JSON text through a Gson instance that reads untyped numbers
 * back as Long or Double.
 */
package com.galrenex.common.db.converter

import androidx.room.TypeConverter
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.Operation
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class SceneEntityTypeConverter {
    private val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    /**
     * A null list still produces a value: Gson writes the text null, and toOperationList parses
     * that text back to null.
     */
    @TypeConverter
    fun fromOperationList(value: List<Operation>?): String = gson.toJson(value)

    @TypeConverter
    fun toOperationList(value: String): List<Operation>? {
        val listType = object : TypeToken<List<Operation>>() {}.type
        return gson.fromJson(value, listType)
    }
}
