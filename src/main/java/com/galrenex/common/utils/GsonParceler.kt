package com.galrenex.common.utils

import android.os.Parcel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.parcelize.Parceler

object GsonParceler : Parceler<Any?> {
    private val gson = Gson()

    override fun create(parcel: Parcel): Any? {
        val json = parcel.readString() ?: return null

        // The literal "null" written below marks a null value.
        if (json == "null") return null

        // Reading back as Any loses the original class, so Gson returns maps, lists, strings or
        // doubles.
        val type = object : TypeToken<Any>() {}.type

        return gson.fromJson<Any>(json, type)
    }

    override fun Any?.write(parcel: Parcel, flags: Int) {
        if (this == null) {
            parcel.writeString("null")
            return
        }

        val json = gson.toJson(this)

        parcel.writeString(json)
    }
}
