/*
 * Sets each ViewPager2 page's look from its offset to the centre. Scale shrinks linearly from 1.0
 * to 0.8 over one page width, and horizontal translation grows as the page shrinks. Pages within
 * half a page of centre are fully opaque and raised. The pixel spacing is fixed once per instance.
 */
package com.galrenex.nspanelpro.ui.toplayer.screen_background

import android.content.res.Resources
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs
import kotlin.math.absoluteValue

/**
 * 轮播图页面变换器
 * 
 * 提供3D卡片轮播效果，核心特性：
 * - 中心页面：100%缩放，完全不透明，高层级
 * - 两侧页面：80%缩放，0.7透明度，低层级
 * - 智能间距：基于实际缩放计算
 */
class CarouselPageTransformer : ViewPager2.PageTransformer {
    
    companion object {
        private const val CENTER_SCALE = 1.0f          // 中心页面缩放
        private const val SIDE_SCALE = 0.8f            // 两侧页面缩放
        private const val MIN_SPACING_DP = 20f         // 最小间距（dp）
        private const val CENTER_SIDE_ALPHA = 1.0f     // 中心页面透明度
        private const val IDLE_SIDE_ALPHA = 0.7f       // 两侧页面静息透明度
        private const val CENTER_ELEVATION = 10f       // 中心页面层级
        private const val VISIBILITY_THRESHOLD = 0.5f  // 可见性阈值
    }
    
    // 转换为像素
    private val minSpacingPx = dpToPx(MIN_SPACING_DP)
    
    override fun transformPage(page: View, position: Float) {
        // 基础参数计算
        val boundedPosition = position.coerceIn(-1.5f, 1.5f)  // 边界处理
        // Beyond one page away progress stays at 1, so every farther page keeps the 0.8 side
        // scale.
        val progress = abs(position).coerceIn(0f, 1f)         // 动画进度
        
        // 1. 缩放效果（核心视觉层次）
        val slideScale = lerp(CENTER_SCALE, SIDE_SCALE, progress)
        page.scaleX = slideScale
        page.scaleY = slideScale
        
        // 2. 智能间距（基于实际缩放计算）
        val spacingOffset = calculateOffset(slideScale)
        // Example at density 2 (minSpacingPx 40): position 1 gives scale 0.8, offset 48,
        // translationX 48; position 2 is bounded to 1.5, giving 72; position 0 gives 0.
        page.translationX = boundedPosition * spacingOffset
        
        // 3. 透明度效果
        page.alpha = if (position.absoluteValue < VISIBILITY_THRESHOLD) {
            // Alpha and elevation share the 0.5 cutoff and switch together: position 0.4 is opaque
            // at elevation 10, position 0.6 is 0.7 alpha at elevation 0.
            CENTER_SIDE_ALPHA  // 中心页面和即将显示的页面：完全不透明
        } else {
            IDLE_SIDE_ALPHA    // 其他页面：0.7透明度
        }
        
        // 4. 层级控制（中心页面在最上层）
        page.elevation = if (position.absoluteValue < VISIBILITY_THRESHOLD) {
            CENTER_ELEVATION
        } else {
            0f
        }
    }
    
    /**
     * 计算偏移量
     * 根据目标缩放值动态计算偏移量以保持均匀间距
     */
    private fun calculateOffset(targetScale: Float): Float {
        // Gives minSpacingPx at scale 1 and 1.2 × minSpacingPx at scale 0.8, so spacing widens as
        // the page shrinks.
        return minSpacingPx * (2 - targetScale)   // 间距公式
    }
    
    /**
     * Reads system resources rather than an activity context, so it uses the device's default
     * display density.
     */
    private fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    private fun lerp(start: Float, stop: Float, fraction: Float): Float = start + (stop - start) * fraction
}
