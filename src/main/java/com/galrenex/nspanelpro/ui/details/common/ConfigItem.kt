/*
 * Holds one selectable option (an integer key, display text, an optional image resource and a
 * mutable selection flag) and makes it Parcelable so lists of options can be carried in a Bundle.
 */
package com.galrenex.nspanelpro.ui.details.common

import android.os.Parcel
import android.os.Parcelable

data class ConfigItem(
    val key: Int,
    val text: String,
    val imageResId: Int? = null,
    var isSelected: Boolean = false
) : Parcelable {
    /**
     * Fields are read in the same order writeToParcel writes them (int, string, value, byte).
     * Changing one side without the other misreads every later field.
     */
    constructor(parcel: Parcel) : this(
        key = parcel.readInt(),
        text = parcel.readString() ?: "",
        imageResId = parcel.readValue(Int::class.java.classLoader) as? Int,
        isSelected = parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(key)
        dest.writeString(text)
        dest.writeValue(imageResId)
        dest.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ConfigItem> {
        override fun createFromParcel(parcel: Parcel): ConfigItem = ConfigItem(parcel)

        override fun newArray(size: Int): Array<ConfigItem?> = arrayOfNulls(size)
    }
}
