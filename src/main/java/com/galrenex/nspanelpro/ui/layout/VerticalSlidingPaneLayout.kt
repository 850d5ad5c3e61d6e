/*
 * Lets a panel be pulled down from above the top edge over full-screen content and pushed back up,
 * by touch or by calling openPane and closePane. The first child fills the layout inside its
 * margins. The second child keeps its measured height and is shifted vertically by mSlideOffset (1
 * hidden above the top, 0 fully down), which onLayout reads after every change.
 * onInterceptTouchEvent decides from the start region, the direction and any scrollable child
 * whether to take a gesture. onTouchEvent turns finger movement into offset changes and, on
 * release, picks open or closed by velocity or distance. openPane and closePane animate the offset
 * and report settled states to one OnPanelSlideListener.
 */
package com.galrenex.nspanelpro.ui.layout

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import kotlin.math.abs

class VerticalSlidingPaneLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val TAG = "VerticalSlidingPaneLayout"

    // 视图组件
    private var mMainContent: View? = null
    private var mSlideableView: View? = null

    // 状态管理
    private var mSlideState = SlideState.COLLAPSED

    /**
     * Panel position as a fraction of mSlideRange: 1.0 keeps the panel entirely above the top
     * edge, and 0.0 brings its bottom to the container's bottom. Everything that moves the panel
     * writes this value and then requests layout.
     */
    private var mSlideOffset = 1.0f
    private var mIsBeingDragged = false
    /**
     * Set when a drag starts or an offset above zero is applied, and cleared only by
     * forceCollapsePane and resetToInitialState. onLayout reads it to choose the hidden-above-top
     * placement.
     */
    private var mHasShownOnce = false

    // 滚动组件
    private var scrollableChild: NestedScrollView? = null

    // 拖动相关参数
    private val mTouchSlop = 8f
    /**
     * Both thresholds are raw pixels, not scaled by density. A move must exceed 8 px to count as a
     * drag, and a release faster than 80 px/s up or down decides the final state regardless of
     * distance.
     */
    private val mMinimumVelocity = 80f

    private var mPanelSlideListener: OnPanelSlideListener? = null
    private var mSlideableViewHeight = 0
    /**
     * Equals the panel's measured height after each measure. onLayout multiplies the offset by it
     * and drag distances are divided by it, so it must be non-zero before any drag.
     */
    private var mSlideRange = 0

    // 动画和速度跟踪
    private var mDragHelper: ValueAnimator? = null
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent and obtained lazily by whichever handler
     * sees an event first. It is recycled on up or cancel in the intercept path, after a drag
     * ends, or on detach.
     */
    private var mVelocityTracker: VelocityTracker? = null
    private var mInitialMotionX = 0f
    private var mInitialMotionY = 0f
    private var mLastMotionX = 0f
    private var mLastMotionY = 0f

    /**
     * The scrollable view found under the finger on ACTION_DOWN during interception. A downward
     * gesture is left to it while it can still scroll toward its top.
     */
    private var mScrollableChild: View? = null // 可滚动子视图引用

    // 滑动状态枚举
    enum class SlideState {
        EXPANDED,   // 完全展开
        COLLAPSED,  // 完全收起
        DRAGGING    // 拖动中
    }

    init {
        // 初始化为关闭状态
        mSlideState = SlideState.COLLAPSED
        mSlideOffset = 1.0f

        // 初始化首次显示标志
        mHasShownOnce = false
    }

    /**
     * Child 0 becomes the background content and child 1 the sliding panel. Any children beyond
     * the second are never measured or laid out by this class.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (childCount < 2) {
            throw IllegalStateException("VerticalSlidingPaneLayout must have 2 children")
        }
        mMainContent = getChildAt(0)
        mSlideableView = getChildAt(1)
        forceCollapsePane()
    }

    // 初始化状态
    private fun forceCollapsePane() {
        // Puts the panel back in the collapsed state without notifying the listener or cancelling
        // a running animation, unlike resetToInitialState.
        mSlideState = SlideState.COLLAPSED
        mSlideOffset = 1.0f
        mHasShownOnce = false
        requestLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-collapses on every attach, so a panel left open before detaching appears hidden
        // again.
        forceCollapsePane()
    }

    /**
     * Both children are measured with EXACTLY specs equal to the container size minus their own
     * margins, whatever mode the parent passed. The container takes the spec sizes directly.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        mMainContent?.let {
            val lp = it.layoutParams as MarginLayoutParams
            val childWidthSpec = MeasureSpec.makeMeasureSpec(
                widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY
            )
            val childHeightSpec = MeasureSpec.makeMeasureSpec(
                heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY
            )
            it.measure(childWidthSpec, childHeightSpec)
        }
        mSlideableView?.let {
            val lp = it.layoutParams as MarginLayoutParams
            val childWidthSpec = MeasureSpec.makeMeasureSpec(
                widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY
            )
            val childHeightSpec = MeasureSpec.makeMeasureSpec(
                heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY
            )
            it.measure(childWidthSpec, childHeightSpec)
            // Example: a 1200 px tall container with no vertical margins on the panel gives
            // mSlideRange = 1200. A full change of the offset from 1 to 0 then moves the panel by
            // 1200 px.
            mSlideableViewHeight = it.measuredHeight
            mSlideRange = mSlideableViewHeight
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    private fun getModeString(spec: Int): String {
        return when (MeasureSpec.getMode(spec)) {
            MeasureSpec.EXACTLY -> "EXACTLY"
            MeasureSpec.AT_MOST -> "AT_MOST"
            MeasureSpec.UNSPECIFIED -> "UNSPECIFIED"
            else -> "UNKNOWN"
        }
    }

    /**
     * The panel's vertical position depends only on mSlideOffset, and its top and bottom margins
     * are not applied.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val containerWidth = r - l
        val containerHeight = b - t

        // 布局主内容区
        mMainContent?.let { mainView ->
            val lp = mainView.layoutParams as MarginLayoutParams
            mainView.layout(
                lp.leftMargin,
                lp.topMargin,
                containerWidth - lp.rightMargin,
                containerHeight - lp.bottomMargin
            )
        }

        // 布局面板区
        mSlideableView?.let { panelView ->
            val lp = panelView.layoutParams as MarginLayoutParams

            // 完全收起状态：面板在顶部之上（不可见）
            if (!mHasShownOnce && mSlideState == SlideState.COLLAPSED && mSlideOffset == 0f) {
                // 完全收起时，面板应该在顶部之上，完全不可见
                val collapsedTop = -panelView.measuredHeight
                // Used only when the panel has never been shown, is marked collapsed and the
                // offset is exactly 0. The panel's bottom sits at y = 0, so none of it is inside
                // the container.
                panelView.layout(
                    lp.leftMargin,
                    collapsedTop,
                    containerWidth - lp.rightMargin,
                    0 // 完全隐藏在顶部之上
                )
                // Because let is inline, this return exits onLayout itself and skips the
                // offset-based placement below.
                return // 直接返回，不应用正常布局逻辑
            }

            // 拖动时根据偏移量调整位置（从顶部上方滑入）
            val scaledOffset = mSlideOffset * mSlideRange
            // Example with a 1000 px container and a 1000 px panel: offset 1 gives bottom 0 and
            // top -1000 (hidden), offset 0.5 gives bottom 500 and top -500, and offset 0 gives
            // bottom 1000 and top 0 (fully shown). The clamp stops the bottom from rising above
            // the top edge.
            val targetBottom = (containerHeight - scaledOffset.toInt()).coerceAtLeast(0)

            // Deriving top from bottom keeps the panel at its measured height, so it slides rather
            // than stretches.
            val top = targetBottom - panelView.measuredHeight

            panelView.layout(
                lp.leftMargin,
                top,
                containerWidth - lp.rightMargin,
                targetBottom
            )

        }
    }

    /**
     * Watches the gesture while children still receive it and returns true on the move that starts
     * a drag. After that, the rest of the gesture goes to onTouchEvent. A disabled layout never
     * intercepts.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled) return false

        val action = ev.action
        val y = ev.y
        val x = ev.x

        // 初始化速度跟踪器
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(ev)

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mInitialMotionY = y
                mInitialMotionX = x
                mLastMotionY = y
                mLastMotionX = x
                // Cleared on every down so a flag left from an earlier gesture cannot cause
                // interception.
                mIsBeingDragged = false

                // 记录触摸起始位置上的可滚动子视图
                mScrollableChild = findScrollableChildUnder(x, y)
                Log.d(TAG, "ACTION_DOWN x=$x y=$y")
            }

            MotionEvent.ACTION_MOVE -> {
                // Distances are measured from the down point, not the previous move. Example: dy =
                // 30 with dx = 15 passes, since 30 > 8 and 30 > 22.5, while dy = 30 with dx = 25
                // fails, since 30 < 37.5.
                val dy = y - mInitialMotionY
                val dx = x - mInitialMotionX
                Log.d(TAG, "拦截事件 - ACTION_MOVE: 位置=($x, $y), " + "移动距离=($dx, $dy), " + "屏幕高度=${height}，mIsBeingDragged=$mIsBeingDragged")


                // 只有当移动距离超过阈值且主要是垂直方向移动时，才考虑拦截
                if (!mIsBeingDragged && abs(dy) > mTouchSlop && abs(dy) > abs(dx) * 1.5) {
                    // 检查是否触摸在可滚动子视图上
                    // 优先检查可滚动子视图是否可以滚动
                    if (dy > 0) {
                        val child = mScrollableChild
                        if (child != null) {
                            // canScrollVertically(-1) is true while the child is not at its top. A
                            // downward pull therefore scrolls that content first and can open the
                            // panel only once the content is at its top.
                            if (child.canScrollVertically(-1)) {
                                // 可滚动子视图可以向上滚动
                                return false
                            }
                        }
                    }

                    // 检查是否在屏幕边缘区域开始向下移动
                    if (dy > 0 && mSlideState == SlideState.COLLAPSED && mInitialMotionY < height * 0.2) {
                        // Opening needs a collapsed panel and a gesture that began in the top 20%
                        // of this layout's height, for example above y = 200 in a 1000 px layout.
                        Log.d(TAG, "拦截事件 - 在屏幕上方20%区域向下滑动")
                        startDrag(y, true)
                        return true
                    }
                    // 面板已展开时，从屏幕下方10%区域上滑
                    else if (dy < 0 && mSlideState == SlideState.EXPANDED && mInitialMotionY > height * 0.9) {
                        // Closing by interception needs a gesture that began in the bottom 10%,
                        // for example below y = 900 in a 1000 px layout. Passing true makes
                        // startDrag ask the parent not to intercept the rest of the gesture.
                        Log.d(TAG, "拦截事件 - 状态栏已展开，从屏幕下方10%区域向上滑动")
                        startDrag(y, true)
                        return true
                    } else if (dy < 0 && mSlideState == SlideState.EXPANDED) {
                        Log.d(TAG, "拦截事件 - 状态栏已展开，任意向上滑动")
                        // Other upward moves on an expanded panel are left to the children here.
                        // onTouchEvent can still start a close if no child consumed the gesture.
                        return false
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Ends tracking for every gesture seen here, whether or not a drag happened.
                mIsBeingDragged = false
                mVelocityTracker?.recycle()
                mVelocityTracker = null
            }
        }

        // Reached after a move only when no branch above returned, so this reports a drag already
        // in progress.
        return mIsBeingDragged
    }

    /**
     * Receives the gesture when no child consumed the down, or after interception started a drag.
     * Returning true on ACTION_DOWN keeps the rest of the gesture coming here.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled) return super.onTouchEvent(ev)

        val action = ev.action
        val y = ev.y
        val x = ev.x

        // 初始化速度跟踪器
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(ev)

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mInitialMotionY = y
                mInitialMotionX = x
                mLastMotionY = y
                mLastMotionX = x
                Log.d(TAG, "触摸事件 - ACTION_DOWN: 位置=($x, $y)")
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // dy is relative to mLastMotionY, which still holds the down position before a
                // drag starts. The first drag step therefore applies the whole distance since the
                // down, slop included. After that, each move applies only the change since the
                // previous move.
                val dy = y - mLastMotionY
                val totalDy = y - mInitialMotionY

                // 检查是否符合拖动条件
                if (!mIsBeingDragged && abs(dy) > mTouchSlop) {
                    // These rules differ from interception: closing an expanded panel needs only
                    // an upward move from anywhere, while opening still needs a start in the top
                    // 20%. In the DRAGGING state neither branch runs.
                    if (mSlideState == SlideState.COLLAPSED) {
                        // 完全收起状态：只有在屏幕上方20%且向下滑动时才开始拖动
                        if (dy > 0 && mInitialMotionY < height * 0.2) {
                            startDrag(y, false)
                        }
                    }
                    else if (mSlideState == SlideState.EXPANDED && dy < 0) {
                        // 完全展开状态：只要向上滑动就开始拖动，不受屏幕位置限制
                        startDrag(y, false)
                    }
                }

                // 如果正在拖动，处理滑动
                if (mIsBeingDragged) {
                    mLastMotionY = y

                    // - 状态栏收起时（mSlideOffset=1.0）：向下滑动打开状态栏
                    // - 状态栏打开时（mSlideOffset=0.0）：向上滑动关闭状态栏
                    // 面板底部位置为(height - offset * range)，offset减小时面板下移
                    val newOffset = calculateSlideOffset(-dy) // 向下滑动时减小偏移量，向上滑动时增大偏移量
                    // Example with mSlideRange 1000 and offset 1.0: a 100 px move down gives dy =
                    // 100. calculateSlideOffset(-100) then returns 1 - 110/1000 = 0.89, and the
                    // panel's bottom moves from 0 to 110.
                    setSlideOffset(newOffset)
                    Log.d(TAG, "触摸事件 - ACTION_MOVE: 位置=($x, $y), " + "总移动距离=$totalDy, " + "偏移量=$mSlideOffset 新偏移量$newOffset " + "y轴速度${-dy}")
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false

                    // 确定最终状态
                    mVelocityTracker?.computeCurrentVelocity(1000)
                    // Velocity is in pixels per second, positive downward. It is checked before
                    // distance, so a quick flick wins over how far the finger travelled.
                    val velocity = mVelocityTracker?.yVelocity ?: 0f
                    val totalDy = y - mInitialMotionY
                    // distanceRatio only feeds the log line.
                    val distanceRatio = totalDy / mSlideRange
                    Log.d(TAG, "触摸事件 - ACTION_UP: 位置=($x, $y), " + "速度=$velocity px/s, " + "偏移量=$mSlideOffset, " + "总移动距离=$totalDy, " + "距离比例=$distanceRatio 最大距离${height * 0.5f}")
                    when {
                        velocity > mMinimumVelocity -> {
                            // 快速下拉：展开面板
                            Log.d(TAG, "触摸事件 - 快速下拉，打开面板")
                            openPane()
                        }

                        velocity < -mMinimumVelocity -> {
                            // 快速上拉：收起面板
                            Log.d(TAG, "触摸事件 - 快速上拉，关闭面板")
                            closePane()
                        }

                        // 移动距离达到屏幕高度的45%时展开
                        totalDy >= height * 0.45f -> {
                            // Without a fling, a downward total of at least 45% of this layout's
                            // height opens the panel, for example 450 px in a 1000 px layout. Any
                            // upward or shorter movement closes it.
                            Log.d(TAG, "触摸事件 - 移动距离或偏移量足够大，打开面板")
                            openPane()
                        }

                        else -> {
                            Log.d(TAG, "触摸事件 - 移动距离不足，关闭面板")
                            closePane()
                        }
                    }
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                    return true
                }
            }
        }

        // Moves that did not start a drag, and up events without a drag, fall back to
        // FrameLayout's handling.
        return super.onTouchEvent(ev)
    }

    // 开始拖动操作
    private fun startDrag(y: Float, fromIntercept: Boolean) {
        // The guard stops a second call in the same gesture from repeating the listener
        // notification or the parent request.
        if (!mIsBeingDragged) {
            mIsBeingDragged = true
            mHasShownOnce = true
            // The request lasts only for the current gesture and is made only on the intercept
            // path.
            if (fromIntercept) parent?.requestDisallowInterceptTouchEvent(true)
            mLastMotionY = y
            // DRAGGING is neither target state, so whichever of openPane or closePane runs on
            // release will animate.
            mSlideState = SlideState.DRAGGING
            notifyPanelStateListeners()
            Log.d(TAG, "开始拖动面板: 初始Y=$y")
        }
    }

    // 根据拖动距离计算滑动偏移量
    private fun calculateSlideOffset(dy: Float): Float {
        // 只放大垂直移动距离
        val enhancedDistance = dy * 1.1f // 增强移动距离
        // A positive input raises the offset and moves the panel up; a negative one lowers it. The
        // 1.1 factor moves the panel 10% farther than the finger, and the clamp stops a long swipe
        // at fully open or fully hidden.
        val newOffset = (mSlideOffset + enhancedDistance / mSlideRange).coerceIn(0.0f, 1.0f)
        Log.d(TAG, "计算滑动偏移: 原始偏移=$mSlideOffset, 增强移动距离=$enhancedDistance, " + "滑动范围=$mSlideRange, 新偏移=$newOffset")
        return newOffset
    }

    // 设置滑动偏移量
    private fun setSlideOffset(slideOffset: Float) {
        // 当拖动超过初始位置时，标记状态栏已显示过
        if (slideOffset > 0) mHasShownOnce = true

        mSlideOffset = slideOffset
        // The panel is asserted non-null, which holds once onFinishInflate has run. The listener
        // sees every drag step and every animation frame.
        mPanelSlideListener?.onPanelSlide(mSlideableView!!, mSlideOffset)

        // 请求重新布局以更新面板位置
        requestLayout()
    }

    // 完全展开面板
    fun openPane() {
        // Cancels any running animator first so two animators don't both write mSlideOffset, then
        // animates from the current offset, so an interrupted close reverses smoothly. The state
        // and onPanelOpened are set before the 250 ms animation ends, so isOpen() is true at once.
        if (mSlideState != SlideState.EXPANDED) {
            Log.d(TAG, "打开面板: 当前状态=$mSlideState, 当前偏移=$mSlideOffset")
            // 取消当前的所有动画
            mDragHelper?.cancel()

            val animator = ValueAnimator.ofFloat(mSlideOffset, 0f).apply {
                duration = 250
                addUpdateListener { animation ->
                    setSlideOffset(animation.animatedValue as Float)
                }
            }
            animator.start()
            mDragHelper = animator
            mHasShownOnce = true
            mSlideState = SlideState.EXPANDED // 立即更新状态，不等动画结束
            notifyPanelStateListeners()
        }
    }

    // 完全收起面板
    fun closePane() {
        // Mirrors openPane toward offset 1. It leaves mHasShownOnce set, so afterwards the panel
        // is placed only by the offset-based path in onLayout.
        if (mSlideState != SlideState.COLLAPSED) {
            Log.d(TAG, "关闭面板: 当前状态=$mSlideState, 当前偏移=$mSlideOffset")
            // 取消当前的所有动画
            mDragHelper?.cancel()

            val animator = ValueAnimator.ofFloat(mSlideOffset, 1f).apply {
                duration = 250
                addUpdateListener { animation ->
                    setSlideOffset(animation.animatedValue as Float)
                }
            }

            animator.start()
            mDragHelper = animator
            mSlideState = SlideState.COLLAPSED
            notifyPanelStateListeners()
        }
    }

    // 重置到最初状态
    fun resetToInitialState() {
        // 取消所有动画
        mDragHelper?.cancel()

        // 重置所有状态变量
        mSlideState = SlideState.COLLAPSED
        // Unlike closePane, this jumps to the hidden position without animation. It reports
        // onPanelClosed even when the panel was already closed.
        mSlideOffset = 1.0f
        mHasShownOnce = false

        // 重置后立即通知面板状态监听器
        notifyPanelStateListeners()

        // 强制重新布局
        requestLayout()
        invalidate()
    }

    // 状态查询方法
    fun isOpen(): Boolean {
        // True from the moment openPane is called, including while its animation runs, and false
        // during a drag.
        return mSlideState == SlideState.EXPANDED
    }

    /**
     * Only the settled states reach the listener; DRAGGING is only logged. Nothing is sent when
     * there is no panel view.
     */
    private fun notifyPanelStateListeners() {
        mSlideableView?.let { panel ->
            when (mSlideState) {
                SlideState.EXPANDED -> {
                    Log.d(TAG, "通知面板已打开")
                    mPanelSlideListener?.onPanelOpened(panel)
                }

                SlideState.COLLAPSED -> {
                    Log.d(TAG, "通知面板已关闭")
                    mPanelSlideListener?.onPanelClosed(panel)
                }

                SlideState.DRAGGING -> {
                    Log.d(TAG, "面板拖动中: 偏移=$mSlideOffset")
                }
            }
        }
    }

    // 设置可滑动的滚动子视图
    fun setScrollableChild(child: NestedScrollView?) {
        scrollableChild = child
    }

    // 滑动监听器接口定义
    interface OnPanelSlideListener {
        fun onPanelSlide(panel: View, slideOffset: Float)
        fun onPanelOpened(panel: View)
        fun onPanelClosed(panel: View)
    }

    // 设置面板滑动状态监听器
    fun setPanelSlideListener(listener: OnPanelSlideListener) {
        // Only one listener is held. Each call replaces the previous one, including one set
        // through the other overload.
        mPanelSlideListener = listener
    }

    // 设置SlidingPaneLayout.PanelSlideListener
    fun setPanelSlideListener(listener: SlidingPaneLayout.PanelSlideListener) {
        // 创建内部适配类，将SlidingPaneLayout.PanelSlideListener适配到我们的OnPanelSlideListener接口
        mPanelSlideListener = object : OnPanelSlideListener {
            // Calls are forwarded unchanged, so the SlidingPaneLayout listener receives offsets in
            // this class's convention: 1 hidden, 0 fully shown.
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                listener.onPanelSlide(panel, slideOffset)
            }

            override fun onPanelOpened(panel: View) {
                listener.onPanelOpened(panel)
            }

            override fun onPanelClosed(panel: View) {
                listener.onPanelClosed(panel)
            }
        }
    }


    // 查找触摸位置处的可滚动子视图
    private fun findScrollableChildUnder(x: Float, y: Float): View? {
        // The search starts at this layout, so the panel, being the later child, is checked before
        // the main content at the same point.
        return findScrollableChildRecursive(this, x, y)
    }

    private fun findScrollableChildRecursive(parent: View, x: Float, y: Float): View? {
        if (parent !is ViewGroup) return null

        for (i in parent.childCount - 1 downTo 0) { // 从后向前，优先检查后添加的（更顶层的）
            val child = parent.getChildAt(i)
            // Views that are not VISIBLE are skipped. The hit test uses the child's left and top
            // and converts the point into the child's coordinates before descending.
            if (child.visibility == View.VISIBLE) {
                // 计算相对子视图的坐标
                val childX = x - child.left
                val childY = y - child.top
                if (childX >= 0 && childX < child.width && childY >= 0 && childY < child.height) {
                    // The first hit view that can scroll either way is returned without looking
                    // inside it. A hit view that cannot scroll is searched recursively, and if
                    // that finds nothing the loop moves on to lower siblings.
                    if (child.canScrollVertically(-1) || child.canScrollVertically(1)) {
                        return child
                    } else {
                        // 递归检查子视图的子视图
                        val nested = findScrollableChildRecursive(child, childX, childY)
                        if (nested != null) return nested
                    }
                }
            }
        }
        return null
    }

    // 清理资源
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the tracker and stops any running animation, so no frame updates the offset
        // after detach. onAttachedToWindow collapses the panel again on reattach.
        mVelocityTracker?.recycle()
        mVelocityTracker = null
        mDragHelper?.cancel()
        mDragHelper = null
    }
}
