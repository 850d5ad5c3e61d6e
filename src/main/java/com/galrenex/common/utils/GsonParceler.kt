/*
 * Parceler that writes any value as its class name followed by its Gson JSON, or the string "null"
 * for null; create reads the name, loads that class and has Gson rebuild the value.
 */
package com.galrenex.common.utils

import android.os.Parcel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.parcelize.Parceler

object GsonParceler : Parceler<Any?> {
    private val gson = Gson()

    override fun create(parcel: Parcel): Any? {
        // A missing string and the "null" marker both yield null, so write and create must keep
        // the same string order.
        val className = parcel.readString() ?: return null

        if (className == "null") return null

        // The class name written below lets Gson read the value back as its original class.
        val type = Class.forName(className, true, GsonParceler::class.java.classLoader)
        val json = parcel.readString()

        return gson.fromJson<Any>(json, type)
    }

    override fun Any?.write(parcel: Parcel, flags: Int) {
        if (this == null) {
            parcel.writeString("null")
            return
        }

        val json = gson.toJson(this)

        parcel.writeString(this.javaClass.name)
        parcel.writeString(json)
    }
}
