/*
 * Carries four optional chart values (three text sizes and a left margin) and writes them into a
 * Parcel so they can be passed between Android components.
 */
package com.galrenex.nspanelpro.ui.layout

import android.os.Parcel
import android.os.Parcelable

data class LineChartUIConfig(
    val pointTextSize: Float? = null,
    val axisTextSize: Float? = null,
    val tooltipTextSize: Float? = null,
    val chartLeftMargin: Float? = null
) : Parcelable {

    /**
     * Each field is written as a presence flag (1 or 0), followed by the float only when the field
     * is present; for example (12f, null, null, 4f) writes 1, 12f, 0, 0, 1, 4f.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        pointTextSize?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
        axisTextSize?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
        tooltipTextSize?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
        chartLeftMargin?.let {
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LineChartUIConfig> {
        override fun createFromParcel(parcel: Parcel): LineChartUIConfig {
            // Reads the fields in the same order as writeToParcel. A 0 flag yields null without
            // consuming a float, so reordering either side would misalign every later value.
            return LineChartUIConfig(
                parcel.readInt().let { valid ->
                    if (valid == 0) null else parcel.readFloat()
                },
                parcel.readInt().let { valid ->
                    if (valid == 0) null else parcel.readFloat()
                },
                parcel.readInt().let { valid ->
                    if (valid == 0) null else parcel.readFloat()
                },
                parcel.readInt().let { valid ->
                    if (valid == 0) null else parcel.readFloat()
                }
            )
        }

        override fun newArray(size: Int): Array<LineChartUIConfig?> {
            return arrayOfNulls(size)
        }
    }
}
