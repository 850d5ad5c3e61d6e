/*
 * Shows a square overlay window holding a circular icon that can be dragged around the screen or
 * tapped. show builds the view and its window layout parameters and adds them through
 * WindowManager, and hide removes the view and clears that state so show can run again. Touches go
 * to onTouchEvent, which moves the window by changing layoutParams and treats a gesture that never
 * passed the drag threshold as a click. The setters work before or after show, and Builder only
 * forwards to one shared instance.
 */
package com.galrenex.common.ui.widget

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.galrenex.common.utils.VersionUtils
import kotlin.math.abs

/**
 * 可拖动的悬浮窗组件
 * 支持拖动和点击事件
 */
class DraggableFloatingWindow(private val context: Context) {

    companion object {
        const val TAG = "DraggableFloatingWindow"

        // 悬浮窗大小配置（dp）- 使用方形尺寸，但图标会等比例缩放
        private var WINDOW_SIZE_DP = 220 // 基础尺寸，会在显示时根据版本调整
    }

    // 版本配置缓存
    private val versionStyles: Map<String, Any> = VersionUtils.inchHandler<Map<String, Any>>(
        handle4Inch = { mapOf("floatingViewSizeDP" to 80, "floatingViewCornerRadiusDp" to 40) }
    ) ?: emptyMap()

    // 应用版本特定样式
    private fun applyVersionStyle() {
        // The cast expects an Int, and any other type throws inside show, which then logs the
        // failure.
        versionStyles["floatingViewSizeDP"]?.let { WINDOW_SIZE_DP = it as Int }
    }

    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    private var floatingView: View? = null
    private var imageView: ImageView? = null

    // 拖拽相关
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f
    /**
     * Set once movement passes the threshold and reset on each ACTION_DOWN; ACTION_UP reads it to
     * choose between a click and a drag.
     */
    private var isDragging = false

    // 配置
    private var iconRes: Int = android.R.drawable.ic_menu_close_clear_cancel
    private var backgroundColor: Int = 0xFF5C5C5C.toInt()
    private var onClickListener: (() -> Unit)? = null

    /**
     * 设置图标
     */
    fun setIcon(@DrawableRes iconRes: Int): DraggableFloatingWindow {
        this.iconRes = iconRes
        updateIcon()
        return this
    }

    /**
     * 设置背景颜色
     */
    fun setBackgroundColor(color: Int): DraggableFloatingWindow {
        this.backgroundColor = color
        updateBackground()
        return this
    }

    /**
     * 设置点击事件
     */
    fun setOnClickListener(listener: (() -> Unit)?): DraggableFloatingWindow {
        this.onClickListener = listener
        return this
    }

    /**
     * 显示悬浮窗
     */
    fun show() {
        // A non-null floatingView marks the window as shown, so a repeated call adds nothing.
        if (floatingView != null) {
            Log.w(TAG, "悬浮窗已经显示")
            return
        }

        try {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            // 应用版本特定样式
            applyVersionStyle()

            // Both steps read WINDOW_SIZE_DP, so the version style has to be applied before them.
            createFloatingView()
            createLayoutParams()

            windowManager?.addView(floatingView, layoutParams)
            Log.d(TAG, "悬浮窗显示成功")
        } catch (e: Exception) {
            Log.e(TAG, "显示悬浮窗失败: ${e.message}")
            // Clearing the view lets a later show retry; the other fields are replaced on that
            // retry.
            floatingView = null
        }
    }

    /**
     * 隐藏悬浮窗
     */
    fun hide() {
        try {
            // With no view or no window manager nothing happens; on success all three references
            // are cleared so show can rebuild.
            floatingView?.let { view ->
                if (windowManager != null) {
                    windowManager?.removeView(view)
                    floatingView = null
                    layoutParams = null
                    windowManager = null
                    Log.d(TAG, "悬浮窗已隐藏")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "隐藏悬浮窗失败: ${e.message}")
        }
    }

    /**
     * 创建浮动视图
     */
    private fun createFloatingView() {
        // The frame and the image share one square pixel size, so the oval background draws as a
        // circle.
        val sizePx = dpToPx(WINDOW_SIZE_DP)

        // 使用FrameLayout作为根视图，设置宽高相等
        val frameLayout = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
        }

        // 使用ImageView代替Button，正方形，内部元素等比例缩放
        imageView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(sizePx, sizePx)
            setImageResource(iconRes)
            scaleType = ImageView.ScaleType.FIT_CENTER

            // 创建圆形背景
            val shape = GradientDrawable().apply {
                setShape(GradientDrawable.OVAL)
                setColor(backgroundColor)
            }
            background = shape
        }

        // 将ImageView添加到FrameLayout
        frameLayout.addView(imageView)

        // 设置触摸监听（拖动和点击）
        frameLayout.setOnTouchListener { _, event ->
            onTouchEvent(event)
        }

        // show's addView call and its already-shown check both rely on this assignment.
        floatingView = frameLayout
    }

    /**
     * 创建LayoutParams
     */
    private fun createLayoutParams() {
        // Example: at density 2 with a size of 220 dp, sizePx is 440; on a 1080 px wide screen x =
        // 1080 - 440 - 32 = 608 and y = 220 + 32 = 252.
        val sizePx = dpToPx(WINDOW_SIZE_DP)
        var width = sizePx
        val height = sizePx

        // This window type needs the permission to draw over other apps; without it addView throws
        // and show logs the failure.
        var style: Int = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        val flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        val format: Int = PixelFormat.TRANSLUCENT
        // With TOP|START gravity, x and y are offsets from the top-left corner, and the drag
        // clamping assumes this.
        val gravity = Gravity.TOP or Gravity.START

        var br = WindowManager.LayoutParams().apply {
            this.width = width
            this.height = height
            type = style
            this.flags = flag
            this.format = format
            this.gravity = gravity
        }

        // 初始化位置在右上部
        val screenWidth = context.resources.displayMetrics.widthPixels
        br.x = screenWidth - width - dpToPx(16)
        br.y = height / 2 + dpToPx(16) // 上边距

        Log.d(TAG, "初始化的位置 x=${br.x} y=${br.y}")

        layoutParams = br
    }

    /**
     * 触摸事件处理
     */
    private fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDragging = false
                // The start position and the raw screen touch point are saved so each move is
                // applied as an offset from the gesture's start rather than added up step by step.
                initialX = layoutParams?.x ?: 0
                initialY = layoutParams?.y ?: 0
                initialTouchX = event.rawX
                initialTouchY = event.rawY
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - initialTouchX
                val dy = event.rawY - initialTouchY

                // 滑动阈值检测
                if (!isDragging && (abs(dx) > 10 || abs(dy) > 10)) {
                    Log.d(TAG, "满足拖动条件")
                    isDragging = true
                } else if (!isDragging) {
                    Log.d(TAG, "不满足拖动条件 dx=$dx dy=$dy")
                }

                if (isDragging) {
                    layoutParams?.apply {
                        // Example: a window starting at x=100 with the finger moved dx=35.6 gets
                        // x=135 before clamping.
                        x = (initialX + dx).toInt()
                        y = (initialY + dy).toInt()

                        // 限制在屏幕范围内
                        val screenWidth = context.resources.displayMetrics.widthPixels
                        val screenHeight = context.resources.displayMetrics.heightPixels
                        val viewWidth = dpToPx(WINDOW_SIZE_DP)

                        // The upper bound is the screen size minus the window size, so the whole
                        // square stays on screen; height uses the same size because the window is
                        // square.
                        x = x.coerceIn(0, screenWidth - viewWidth)
                        y = y.coerceIn(0, screenHeight - viewWidth)

                        Log.d(TAG, "拖动到x=$x y=$y")

                        // 更新窗口位置
                        windowManager?.updateViewLayout(floatingView, this)
                    }
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                // ACTION_UP after a gesture below the threshold counts as a tap; other actions,
                // such as ACTION_CANCEL, fall through and return false.
                if (!isDragging) {
                    // 没有拖动，执行点击事件
                    onClickListener?.invoke()
                }
                return true
            }
        }

        return false
    }

    /**
     * 更新图标
     */
    private fun updateIcon() {
        // Before show, imageView is null, so only the stored iconRes changes and
        // createFloatingView applies it later.
        imageView?.let { iv ->
            iv.setImageResource(iconRes)
        }
    }

    /**
     * 更新背景
     */
    private fun updateBackground() {
        // A new oval drawable is built with the stored colour and replaces the old background.
        imageView?.let { iv ->
            val shape = GradientDrawable().apply {
                setShape(GradientDrawable.OVAL)
                setColor(backgroundColor)
            }
            iv.background = shape
        }
    }

    /**
     * dp转px
     */
    private fun dpToPx(dp: Int): Int {
        // The result is truncated, so 220 dp at density 2.625 gives 577 px instead of 577.5.
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Builder类，用于构建DraggableFloatingWindow
     * 支持链式调用，类似传统的Builder设计模式
     */
    class Builder(private val context: Context) {
        /**
         * Every setter acts on this one instance, and build returns it rather than a copy, so two
         * build calls give the same window.
         */
        private val window = DraggableFloatingWindow(context)

        /**
         * 设置图标
         */
        fun setIcon(@DrawableRes iconRes: Int): Builder {
            window.setIcon(iconRes)
            return this
        }

        /**
         * 设置背景颜色
         */
        fun setBackgroundColor(color: Int): Builder {
            window.setBackgroundColor(color)
            return this
        }

        /**
         * 设置点击事件
         */
        fun setOnClickListener(listener: (() -> Unit)?): Builder {
            window.setOnClickListener(listener)
            return this
        }

        /**
         * 构建DraggableFloatingWindow实例
         */
        fun build(): DraggableFloatingWindow {
            return window
        }
    }
}
