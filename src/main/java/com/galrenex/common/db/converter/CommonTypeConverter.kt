/*
 * Stores JSON-shaped values (a string-keyed map, a list of such maps, a list of ints, a list of
 * strings) as JSON text in Room columns and parses them back through one shared Gson instance.
 * Every pair maps null to null except the int pair, which only takes and returns non-null values.
 */
package com.galrenex.common.db.converter

import androidx.room.TypeConverter
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class CommonTypeConverter {

    /**
     * LONG_OR_DOUBLE only affects numbers that land in Any slots such as map values: a stored 3
     * reads back as Long 3 and 3.5 as Double 3.5, where Gson's default would turn the first into
     * Double 3.0.
     */
    private val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    @TypeConverter
    fun fromMap(value: Map<String, Any>?): String? {
        return value?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun fromList(value: List<Map<String, Any>>?): String? {
        return value?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun toList(value: String?): List<Map<String, Any>>? {
        return value?.let {
            val mapType = object : TypeToken<List<Map<String, Any>>>() {}.type
            gson.fromJson(it, mapType)
        }
    }

    @TypeConverter
    fun toMap(value: String?): Map<String, Any>? {
        return value?.let {
            val mapType = object : TypeToken<Map<String, Any>>() {}.type
            gson.fromJson(it, mapType)
        }
    }

    @TypeConverter
    fun fromIntList(value: List<Int>): String = gson.toJson(value)

    @TypeConverter
    fun toIntList(value: String): List<Int> {
        val listType = object : TypeToken<List<Int>>() {}.type
        return gson.fromJson(value, listType)
    }

    @TypeConverter
    fun fromStringList(value: List<String>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun toStringList(value: String?): List<String>? {
        return value?.let {
            val listType = object : TypeToken<List<String>>() {}.type
            gson.fromJson(it, listType)
        }
    }
}
