/*
 * Applies a list of VersionViewStyle entries to an Android view. For each style kind only the last
 * entry in the list counts, and each kind goes to its own helper, which converts dp values through
 * UICoverUtils and then writes padding, background, layout params, constraints, text size or chart
 * config. The helpers run in a fixed order. The icon, text and column chart helpers run only when
 * the view is of the matching class.
 */
package com.galrenex.nspanelpro.ui.manager.version

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrenex.common.utils.UICoverUtils
import com.galrenex.nspanelpro.ui.layout.ColumnChartUIConfig
import com.galrenex.nspanelpro.ui.layout.ColumnChartView

object ViewStyleApplier {

    /**
     * Each filterIsInstance(...).lastOrNull() picks the final entry of that kind, so if the list
     * holds two PaddingStyle entries only the second is used. A kind that is absent leaves that
     * part of the view untouched, and an empty list changes nothing.
     */
    fun applyStyles(view: View, styles: List<VersionViewStyle>) = with(view) {
        // 提取并应用样式
        val iconStyle = styles.filterIsInstance<VersionViewStyle.IconStyle>().lastOrNull()
        val paddingStyle = styles.filterIsInstance<VersionViewStyle.PaddingStyle>().lastOrNull()
        val backgroundStyle =
            styles.filterIsInstance<VersionViewStyle.BackgroundStyle>().lastOrNull()
        val layoutSizeStyle =
            styles.filterIsInstance<VersionViewStyle.LayoutSizeStyle>().lastOrNull()
        val textSizeStyle =
            styles.filterIsInstance<VersionViewStyle.TextStyle>().lastOrNull()
        val marginStyle =
            styles.filterIsInstance<VersionViewStyle.MarginStyle>().lastOrNull()
        val columnChartStyle =
            styles.filterIsInstance<VersionViewStyle.ColumnChartStyle>().lastOrNull()
        val constraintStyle =
            styles.filterIsInstance<VersionViewStyle.ConstraintStyle>().lastOrNull()
        // 应用样式到视图
        if (this is ImageView) {
            iconStyle?.let {
                applyIconStyle(this, it)
            }
        }
        paddingStyle?.let { applyPaddingStyle(this, it) }
        backgroundStyle?.let { applyBackgroundStyle(this, it) }
        // This runs after the icon style, so on an ImageView that is given both, a non-null width
        // or height here replaces the size the icon style set.
        layoutSizeStyle?.let { applyLayoutSizeStyle(this, it) }
        marginStyle?.let {
            applyMarginStyle(this, it)
        }
        constraintStyle?.let{
            applyConstraintStyle(this, it)
        }
        if (this is TextView) textSizeStyle?.let {
            applyTextStyle(this, it)
        }
        if(this is ColumnChartView){
            columnChartStyle?.let{
                applyColumnChartStyle(this, it)
            }
        }
    }

    fun applyIconStyle(view: ImageView, style: VersionViewStyle.IconStyle) = with(view) {
        // The cast throws when the view has no layout params yet, so the view must already carry
        // params. Width and height are always overwritten. The top margin is set only when it is
        // given and the params support margins.
        layoutParams = (layoutParams as ViewGroup.LayoutParams).apply {
            width = UICoverUtils.dpToPxExt(style.width).toInt()
            height = UICoverUtils.dpToPxExt(style.height).toInt()
            val marginTop = style.marginTop
            if (marginTop != null && this is ViewGroup.MarginLayoutParams) {
                topMargin = UICoverUtils.dpToPxExt(marginTop).toInt()
            }
        }
        // With a null tint, any existing color filter is left in place.
        style.tintColor?.let { setColorFilter(it) }
    }

    fun applyPaddingStyle(view: View, style: VersionViewStyle.PaddingStyle) = with(view) {
        setPadding(
            UICoverUtils.dpToPxExt(style.leftDp).toInt(),
            UICoverUtils.dpToPxExt(style.topDp).toInt(),
            UICoverUtils.dpToPxExt(style.rightDp).toInt(),
            UICoverUtils.dpToPxExt(style.bottomDp).toInt()
        )
    }

    fun applyMarginStyle(view: View, style: VersionViewStyle.MarginStyle) = with(view) {
        // Unlike the constraint style, this cast is not a safe cast, so params that are not
        // MarginLayoutParams throw. Only non-null sides are changed, and left and right map to
        // start and end, so they follow the layout direction.
        val params = layoutParams as ViewGroup.MarginLayoutParams
        style.leftDp?.let { params.marginStart = UICoverUtils.dpToPxExt(it) }
        style.topDp?.let { params.topMargin = UICoverUtils.dpToPxExt(it) }
        style.rightDp?.let { params.marginEnd = UICoverUtils.dpToPxExt(it) }
        style.bottomDp?.let { params.bottomMargin = UICoverUtils.dpToPxExt(it) }
        // Reassigning the params makes the view pick up the changed margins and request a new
        // layout.
        layoutParams = params
    }


    private fun applyBackgroundStyle(view: View, style: VersionViewStyle.BackgroundStyle) = with(view) {
        // imageResId is passed to setBackgroundResource, so it must be a drawable resource id. When
        // present, color and corner radius are ignored.
        style.imageResId?.let {
            // 如果图片URL存在，则应用图片背景

            setBackgroundResource(it)
        } ?: run {
            // 如果图片URL为空，则根据其他样式属性设置背景

            if (style.color != null || style.cornerRadiusDp > 0) {
                val cornerRadiusPx = UICoverUtils.dpToPxExt(style.cornerRadiusDp)
                val backgroundDrawable = GradientDrawable().apply {
                    // 如果颜色值存在，则设置背景颜色
                    style.color?.let {
                        setColor(it)
                    }
                    // 设置统一的圆角
                    this.cornerRadius = cornerRadiusPx
                }
                background = backgroundDrawable
            }
        }
    }

    fun applyLayoutSizeStyle(view: View, style: VersionViewStyle.LayoutSizeStyle) = with(view) {
        val params = layoutParams as ViewGroup.LayoutParams
        style.width?.let { params.width = UICoverUtils.dpToPxExt(it).toInt() }
        style.height?.let { params.height = UICoverUtils.dpToPxExt(it).toInt() }
        layoutParams = params
    }

    fun applyTextStyle(view: TextView, style: VersionViewStyle.TextStyle) = with(view) {
        // The size is in scaled pixels, so a textSizeSp of 16 follows the user's font scale
        // instead of being a fixed pixel count.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp)
    }

    private fun applyColumnChartStyle(view: ColumnChartView, style: VersionViewStyle.ColumnChartStyle) = with(view) {
        // A fresh config is built from these three fields only, so any other ColumnChartUIConfig
        // settings take whatever defaults its constructor gives.
        val config = ColumnChartUIConfig(
            barWidth = style.barWidth,
            barSpacing = style.barSpacing,
            cornerRadius = style.cornerRadius
        )

        setUIConfig(config)
    }


    fun applyConstraintStyle(view: View, style: VersionViewStyle.ConstraintStyle) = with(view) {
        // Views whose params are not ConstraintLayout params are skipped silently, so this style
        // has no effect outside a ConstraintLayout.
        val params = layoutParams as? ConstraintLayout.LayoutParams ?: return

        style.dimensionRatio?.let { params.dimensionRatio = it }

        // Each non-null anchor overwrites only its own field, and anchors already set on the same
        // side stay. For example, setting topToTop does not clear an existing topToBottom.
        style.topToTop?.let { params.topToTop = it }
        style.topToBottom?.let { params.topToBottom = it }

        style.bottomToTop?.let { params.bottomToTop = it }
        style.bottomToBottom?.let { params.bottomToBottom = it }

        style.startToStart?.let { params.startToStart = it }
        style.startToEnd?.let { params.startToEnd = it }

        style.endToStart?.let { params.endToStart = it }
        style.endToEnd?.let { params.endToEnd = it }

        layoutParams = params
    }
}
