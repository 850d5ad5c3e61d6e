/*
 * Groups immutable styling values for a view into one sealed type, each data class holding a
 * single kind of setting such as size, constraints, spacing, background, text, icon, chart bars or
 * column count. Because the interface is sealed, a when over it can be exhaustive.
 */
package com.galrenex.nspanelpro.ui.manager.version

sealed interface VersionViewStyle {

    data class LayoutSizeStyle(
        val width: Float? = null,
        val height: Float? = null
    ) : VersionViewStyle

    /**
     * Every field defaults to null, so ConstraintStyle() carries no constraint values.
     */
    data class ConstraintStyle(
        val dimensionRatio: String? = null,
        val topToTop: Int? = null,
        val topToBottom: Int? = null,
        val bottomToBottom: Int? = null,
        val bottomToTop: Int? = null,
        val startToStart: Int? = null,
        val startToEnd: Int? = null,
        val endToEnd: Int? = null,
        val endToStart: Int? = null

    ) : VersionViewStyle


    data class MarginStyle(
        val leftDp: Int? = null,
        val topDp: Int? = null,
        val rightDp: Int? = null,
        val bottomDp: Int? = null
    ) : VersionViewStyle


    /**
     * No defaults, so all three values must be given.
     */
    data class ColumnChartStyle(
        val barWidth: Float,
        val barSpacing: Float,
        val cornerRadius: Float
    ) : VersionViewStyle


    data class TextStyle(
        val textSizeSp: Float = 32f
    ) : VersionViewStyle


    /**
     * imageResId is a drawable resource id.
     */
    data class BackgroundStyle(
        val imageResId: Int? = null,
        val color: Int? = null,
        val cornerRadiusDp: Float = 0f
    ) : VersionViewStyle


    /**
     * Unlike MarginStyle's nullable Int fields, these are Float with 0f defaults, so
     * PaddingStyle() gives zero on all four sides.
     */
    data class PaddingStyle(
        val leftDp: Float = 0f,
        val topDp: Float = 0f,
        val rightDp: Float = 0f,
        val bottomDp: Float = 0f
    ) : VersionViewStyle


    data class IconStyle(
        val width: Float,
        val height: Float,
        val tintColor: Int? = null,
        // Top margin in dp; null leaves the layout's margin as it is.
        val marginTop: Float? = null
    ) : VersionViewStyle


    data class ColumnCount(
        val columnCount: Int
    ) : VersionViewStyle

}
