/*
 * Holds one detail tab's display and chart settings and flattens them into a Parcel by hand so
 * they can travel through Android's Parcelable mechanism. writeToParcel and
 * Creator.createFromParcel must visit the fields in exactly the same order, because the Parcel
 * stores only values and no field names. Nullable numbers, number lists and the nested chart
 * config are each preceded by a 0/1 presence int, while nullable strings and string lists rely on
 * Parcel's own null handling.
 */
package com.galrenex.nspanelpro.ui.details.common

import android.os.Parcel
import android.os.Parcelable
import com.galrenex.nspanelpro.ui.layout.LineChartUIConfig

/**
 * 详情页的单个 Tab 的 UI 与数据配置模型。
 *
 * yValues 中的 null 以标记位写入 Parcel，读取时还原为 null。
 */
data class TabConfig(
    val title: String,
    val iconRes: Int? = null,
    val chartType: String,
    val lineColor: String? = null,
    val unit: String,
    val yValues: List<Float?>,
    val xLabels: List<String>,
    val allXLabels: List<String>? = null,
    val emptyText: String? = null,
    val emptyImageRes: Int? = null,
    val titleSize: Float? = null,
    val iconSize: List<Int>? = null,
    val paddingSize: List<Int>? = null,
    val lineChartUIConfig: LineChartUIConfig? = null,
    val chartTitle: String? = null
) : Parcelable {

    /**
     * Returns 0 because only strings, ints, floats and the nested config are written, with no file
     * descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        // Presence flag: 0 means null, 1 means an int follows; createFromParcel reads the same
        // flag before the value.
        if (iconRes == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeInt(iconRes) }
        dest.writeString(chartType)
        dest.writeString(lineColor)
        dest.writeString(unit)
        // The size goes first so the reader knows how many flag/value pairs follow; [1.5, null] is
        // written as 2, 1, 1.5, 0.
        dest.writeInt(yValues.size)
        yValues.forEach { v ->
            if (v == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeFloat(v) }
        }
        // writeStringList also accepts null, and createStringArrayList then returns null; xLabels
        // is never null, so the reader asserts it with !!.
        dest.writeStringList(xLabels)
        dest.writeStringList(allXLabels)
        dest.writeString(emptyText)
        if (emptyImageRes == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeInt(emptyImageRes) }
        if (titleSize == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeFloat(titleSize) }
        // A flag, then the count, then each element; iconSize [24, 24] is written as 1, 2, 24, 24.
        if (iconSize == null) dest.writeInt(0)
        else { dest.writeInt(1); dest.writeInt(iconSize.size); iconSize.forEach { dest.writeInt(it) } }
        if (paddingSize == null) dest.writeInt(0)
        else { dest.writeInt(1); dest.writeInt(paddingSize.size); paddingSize.forEach { dest.writeInt(it) } }
        // The nested config writes its own fields in place, so its CREATOR must consume exactly
        // what its writeToParcel produced for the later chartTitle to line up.
        if (lineChartUIConfig == null) dest.writeInt(0)
        else { dest.writeInt(1); lineChartUIConfig.writeToParcel(dest, flags) }
        dest.writeString(chartTitle)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabConfig> = Creator()
    }

    class Creator : Parcelable.Creator<TabConfig> {
        override fun createFromParcel(parcel: Parcel): TabConfig {
            // The !! matches the non-null writes of title, chartType and unit; if the read order
            // drifts from the write order, it is likely to fail here or to return shifted values.
            val title = parcel.readString()!!
            val iconRes = if (parcel.readInt() == 0) null else parcel.readInt()
            val chartType = parcel.readString()!!
            val lineColor = parcel.readString()
            val unit = parcel.readString()!!
            val ySize = parcel.readInt()
            // Reads one flag and, when set, one float per element, in index order.
            val yValues = MutableList(ySize) {
                val flag = parcel.readInt()
                if (flag == 0) null else parcel.readFloat()
            }
            val xLabels = parcel.createStringArrayList()!!
            val allXLabels = parcel.createStringArrayList()
            val emptyText = parcel.readString()
            val emptyImageRes = if (parcel.readInt() == 0) null else parcel.readInt()
            val titleSize = if (parcel.readInt() == 0) null else parcel.readFloat()
            val iconSize = if (parcel.readInt() == 0) null else {
                val s = parcel.readInt(); MutableList(s) { parcel.readInt() }
            }
            val paddingSize = if (parcel.readInt() == 0) null else {
                val s = parcel.readInt(); MutableList(s) { parcel.readInt() }
            }
            val uiCfg = if (parcel.readInt() == 0) null else LineChartUIConfig.CREATOR.createFromParcel(parcel)
            val chartTitle = parcel.readString()
            return TabConfig(
                title, iconRes, chartType, lineColor, unit, yValues, xLabels, allXLabels,
                emptyText, emptyImageRes, titleSize, iconSize, paddingSize, uiCfg, chartTitle
            )
        }

        /**
         * Array slots start as null, as Parcelable.Creator allows.
         */
        override fun newArray(size: Int): Array<TabConfig?> = arrayOfNulls(size)
    }
}
