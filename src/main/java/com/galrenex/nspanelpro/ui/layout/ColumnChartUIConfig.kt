/*
 * Holds optional sizing values for a column chart and passes them through a Parcel, writing each
 * field as a presence flag followed by the float when one is present.
 */
package com.galrenex.nspanelpro.ui.layout

import android.os.Parcel
import android.os.Parcelable

/**
 * 柱状图 UI 配置类
 *
 * 所有属性可选，可为 null。
 */
data class ColumnChartUIConfig(
    // 柱宽
    val barWidth: Float? = null,

    // 柱间距
    val barSpacing: Float? = null,

    // 圆角半径
    val cornerRadius: Float? = null,

    // 图表左侧留白
    val chartLeftMargin: Float? = null,

    val xLabelFontSize: Float? = null,

    val xLabelBottom: Float? = null,

    val xLabelHeight: Float? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in declaration order, and createFromParcel reads them in the same
        // order, so the two lists must change together.
        dest.writeFloatOrNull(barWidth)
        dest.writeFloatOrNull(barSpacing)
        dest.writeFloatOrNull(cornerRadius)
        dest.writeFloatOrNull(chartLeftMargin)
        dest.writeFloatOrNull(xLabelFontSize)
        dest.writeFloatOrNull(xLabelBottom)
        dest.writeFloatOrNull(xLabelHeight)
    }

    class Creator : Parcelable.Creator<ColumnChartUIConfig> {
        override fun createFromParcel(source: Parcel): ColumnChartUIConfig {
            return ColumnChartUIConfig(
                barWidth = source.readFloatOrNull(),
                barSpacing = source.readFloatOrNull(),
                cornerRadius = source.readFloatOrNull(),
                chartLeftMargin = source.readFloatOrNull(),
                xLabelFontSize = source.readFloatOrNull(),
                xLabelBottom = source.readFloatOrNull(),
                xLabelHeight = source.readFloatOrNull()
            )
        }

        override fun newArray(size: Int): Array<ColumnChartUIConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColumnChartUIConfig> = Creator()
    }
}

// Parcel 扩展函数
private fun Parcel.writeFloatOrNull(value: Float?) {
    // A null writes only 0, while a value writes 1 and then the float, so null and 0f stay
    // distinct.
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeFloat(value)
    }
}

private fun Parcel.readFloatOrNull(): Float? {
    // Any nonzero flag reads a float next; a 0 flag consumes nothing more.
    return if (readInt() != 0) readFloat() else null
}
