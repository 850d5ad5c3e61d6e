/*
 * Shows the welcome screen. Its start button moves on to the language settings page, and the whole
 * view also watches for a hidden gesture code that launches the ProDev app through
 * SystemSettingManager. A touch listener passes every event to a GestureDetector. Double taps in
 * the top corners and upward flings from the bottom corners move currentGestureIndex through
 * gestureSequence, and any out-of-order gesture in those corners resets it. Two main-thread timers
 * run alongside: a 10 s one, started by the first step, that wipes progress, and a 3 min one,
 * started with the view, that sets forbiddenGesture. Both are cancelled when the view is
 * destroyed.
 */
package com.galrenex.nspanelpro.ui.fragment.init

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.LanguageSettingFragment
import com.veltaFen.R

class WelcomeFragment : BaseFragment() {
    // 手势识别器，用于处理点击和手势事件
    private lateinit var gestureDetector: GestureDetector

    // 主界面的根视图
    private lateinit var rootView: View

    // 语言设置界面的 Fragment 实例
    private val languageSettingFragment = LanguageSettingFragment(true)

    // 主线程的处理程序，用于延迟和定时操作
    private val handler = Handler(Looper.getMainLooper())

    // 超时任务的引用，用于管理超时逻辑
    private var timeoutRunnable: Runnable? = null
    /**
     * Pending task from startForbiddenTimeout, kept so cancelForbiddenTimeout can remove it from
     * handler.
     */
    private var forbiddenRunnable: Runnable? = null

    // 定义手势类型的枚举
    private enum class GestureType {
        LEFT_TOP_CLICK,       // 左上角点击
        RIGHT_TOP_CLICK,      // 右上角点击
        LEFT_BOTTOM_SWIPE,    // 左下角上滑
        RIGHT_BOTTOM_SWIPE    // 右下角上滑
    }

    // 当前手势序列的索引，用于跟踪手势顺序
    private var currentGestureIndex = 0
    /**
     * Set when the 3-minute timer fires, and nothing shown clears it. After that, a finished code
     * only logs and returns, and startTimeout arms nothing.
     */
    private var forbiddenGesture = false
    // 左上角点击的计数器，记录点击次数
    private var leftTopClickCount = 0

    // 右上角点击的计数器，记录点击次数
    private var rightTopClickCount = 0

    // 左下角上滑的计数器，记录上滑次数
    private var leftBottomSwipeCount = 0

    // 右下角上滑的计数器，记录上滑次数
    private var rightBottomSwipeCount = 0

    // 定义预期的手势顺序序列
    private val gestureSequence = listOf(
        GestureType.LEFT_TOP_CLICK,
        GestureType.LEFT_TOP_CLICK,
        GestureType.RIGHT_TOP_CLICK,
        GestureType.RIGHT_TOP_CLICK,
        GestureType.LEFT_BOTTOM_SWIPE,
        GestureType.LEFT_BOTTOM_SWIPE,
        GestureType.RIGHT_BOTTOM_SWIPE,
        GestureType.RIGHT_BOTTOM_SWIPE
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 加载主界面的布局
        rootView = inflater.inflate(R.layout.welcome_fragment, container, false)

        // 初始化手势检测器
        setupGestureDetector()
        // The 3-minute window counts from each view creation, not from the first gesture.
        startForbiddenTimeout()
        // 设置开始按钮的点击事件
        val btn = rootView.findViewById<Button>(R.id.welcomeStartButton)
        btn.setOnClickListener {
            // 跳转到语言设置界面
            replaceFragment(languageSettingFragment)

        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 取消延迟操作
        cancelTimeout()
        // Removing both pending runnables here stops them from running reset logic after the view
        // is gone.
        cancelForbiddenTimeout()
    }

    /**
     * 初始化手势检测器，处理点击和滑动手势事件。
     */
    private fun setupGestureDetector() {
        // 定义手势监听器
        var gestureListener = object : GestureDetector.SimpleOnGestureListener() {

            override fun onDoubleTap(e: MotionEvent): Boolean {
                    // 屏幕总宽度
                    val screenWidth = resources.displayMetrics.widthPixels
                    val screenHeight = resources.displayMetrics.heightPixels // 获取屏幕高度
                    // 屏幕三等分的位置
                    val leftThird = screenWidth / 3 // 左三分之一
                    val rightThird = screenWidth * 2 / 3 //右三分之一
                    val topFourthHeight = screenHeight / 4 // 四等分的高度
                    // 使用 Log 输出 e.x 和 e.y
                    Log.i(
                        "WelcomeFragment",
                        "onDoubleTap: e.x: ${e.x}, e.y: ${e.y}"
                    )
                    // 处理屏幕左上角三分之一的双击事件
                    if (e.x < leftThird && e.y < topFourthHeight) {
                        // One double tap covers both LEFT_TOP_CLICK entries: it is accepted only
                        // at index 0 and jumps straight to 2, so index 1 is never reached. Example
                        // on a 1080x1920 display: a double tap at (200, 300) is left of 360 and
                        // above 480, so it counts.
                        if (currentGestureIndex < gestureSequence.size && gestureSequence[currentGestureIndex] == GestureType.LEFT_TOP_CLICK) {
                            Log.i("WelcomeFragment", "左上角双击事件触发")
                            currentGestureIndex = 2
                            // Only this first step starts the 10 s timer, so the whole code must
                            // be finished within 10 s of the first top-left double tap.
                            startTimeout()

                            // Index 2 is not the final index 7, so this check never succeeds here.
                            checkGestureSequence()
                        } else {
                            // A top-left double tap at any later stage, such as a second one at
                            // index 2, throws away all progress.
                            resetGestureSequence()
                        }
                    } else if (e.x > rightThird && e.y < topFourthHeight) {
                        // 处理屏幕右上角三分之一的双击事件
                        if (currentGestureIndex < gestureSequence.size && gestureSequence[currentGestureIndex] == GestureType.RIGHT_TOP_CLICK) {
                            Log.i("WelcomeFragment", "右上角双击事件触发")
                            // In the same way, one top-right double tap at index 2 covers both
                            // RIGHT_TOP_CLICK entries.
                            currentGestureIndex = 4
                            checkGestureSequence()
                        } else {
                            resetGestureSequence()
                        }
                    }
                // Double taps in the middle third or the lower three quarters fall through without
                // touching the state.
                return true
            }


            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // 如果 e1 为空，直接返回
                if (e1 == null) {
                    // Without the down event there is no start point to place in a corner or to
                    // measure the distance from.
                    return false
                }
                // 屏幕总宽度
                val screenWidth = resources.displayMetrics.widthPixels
                val screenHeight = resources.displayMetrics.heightPixels // 获取屏幕高度
                // 屏幕三等分的位置
                val leftThird = screenWidth / 3 // 左三分之一
                val rightThird = screenWidth * 2 / 3 //右三分之一
                val bottomQuarterHeight = screenHeight * 3 / 4 // 下四分之一
                // Screen y grows downward, so an upward move gives a negative difference. A move
                // from y=1700 to y=1550 gives -150, which is below -100 and counts, while a 60 px
                // move does not.
                val isUpSwipe = (e2.y - e1.y) < -GESTURE_THRESHOLD
                // 使用 Log 输出 e1.x 和 e1.y
                Log.i(
                    "WelcomeFragment",
                    "e1.x: ${e1.x}, e1.y: ${e1.y}, e2.y - e1.y is ${e2.y - e1.y}, 是否是上滑事件 isUpSwipe: $isUpSwipe"
                )
                // 检查滑动距离是否达到阈值
                if (e1.x < leftThird && e1.y > bottomQuarterHeight && isUpSwipe) {
                    // 处理屏幕左下角三分之一的上滑事件
                    if (currentGestureIndex < gestureSequence.size && gestureSequence[currentGestureIndex] == GestureType.LEFT_BOTTOM_SWIPE) {
                        // Unlike the top corners, swipes really are counted. The first one at
                        // index 4 only raises the counter, and the index stays at 4 until the
                        // second.
                        leftBottomSwipeCount++
                        Log.i("WelcomeFragment", "左下角上滑事件触发 leftBottomSwipeCount: $leftBottomSwipeCount")
                        if (leftBottomSwipeCount == 2) {
                            // The second left swipe moves to the first RIGHT_BOTTOM_SWIPE entry,
                            // skipping index 5.
                            currentGestureIndex = 6
                            leftBottomSwipeCount = 0
                        }
                    } else {
                        // Only an upward fling from the correct corner at the wrong stage resets.
                        // Flings starting elsewhere, or not upward, change nothing.
                        resetGestureSequence()
                    }
                } else if (e1.x > rightThird && e1.y > bottomQuarterHeight && isUpSwipe) {
                    // 处理屏幕右下角三分之一的上滑事件
                    if (currentGestureIndex < gestureSequence.size && gestureSequence[currentGestureIndex] == GestureType.RIGHT_BOTTOM_SWIPE) {
                        rightBottomSwipeCount++
                        Log.i("WelcomeFragment", "右下角上滑事件触发 rightBottomSwipeCount: $rightBottomSwipeCount")
                        if (rightBottomSwipeCount == 2) {
                            // The second right swipe takes the index from 6 to 7, the last
                            // position, which checkGestureSequence treats as completion.
                            currentGestureIndex++
                            rightBottomSwipeCount = 0
                            checkGestureSequence()
                        }
                    } else {
                        resetGestureSequence()
                    }
                }
                return true
            }
        }

        // 创建 GestureDetector 实例
        gestureDetector = GestureDetector(requireContext(), gestureListener)

        // 设置触摸监听器，将触摸事件传递给 GestureDetector
        rootView.setOnTouchListener { v, event ->
            // 处理点击事件
            if (event.action == MotionEvent.ACTION_UP) {
                // Calling performClick on lift keeps click handling and accessibility informed,
                // since this listener consumes the event.
                v.performClick()
            }
            // 将触摸事件传递给 GestureDetector
            gestureDetector.onTouchEvent(event)
            // Returning true for every event, including ACTION_DOWN, keeps each touch stream
            // coming to this view, so the detector can see double taps and flings.
            true
        }
    }

    /**
     * 启动手势序列的超时计时器。
     * 如果规定时间内未完成手势序列，则重置手势状态。
     */
    private fun startTimeout() {
        // Once gestures are forbidden, no reset timer is armed, but the index can still advance.
        // onGestureSuccess then refuses the launch.
        if (forbiddenGesture) {
            return
        }
        // 取消之前的超时任务
        cancelTimeout()
        // 创建新的超时任务
        val runnable = Runnable {
            // 超时后重置手势序列
            Log.i("WelcomeFragment", "手势序列超时，重置")
            resetGestureSequence()
        }
        // 延迟指定时间后执行超时任务
        handler.postDelayed(runnable, GESTURE_TIMEOUT)
        // Stored so cancelTimeout and resetGestureSequence can withdraw it.
        timeoutRunnable = runnable
    }

    /**
     * 启动禁用超时计时器。
     * 如果3分钟内未完成手势，则禁用手势进入功能。
     */
    private fun startForbiddenTimeout() {
        // 取消已有的禁用超时任务
        cancelForbiddenTimeout()
        // 创建新的禁用超时任务
        val runnable = Runnable {
            // 禁用手势进入功能
            Log.i("WelcomeFragment", "未在规定时间内完成手势，禁用手势")
            resetGestureSequence()
            // The flag is set after the reset, so any partial progress is also discarded.
            forbiddenGesture = true
        }
        // 延迟指定时间后执行禁用超时任务
        handler.postDelayed(runnable, FORBIDDEN_GESTURE_TIMEOUT)
        forbiddenRunnable = runnable
    }

    /**
     * 取消禁用超时计时器。
     */
    private fun cancelForbiddenTimeout() {
        forbiddenRunnable?.let {
            // Clearing the field after removal makes a second cancel do nothing.
            handler.removeCallbacks(it)
            forbiddenRunnable = null
        }
    }

    /**
     * 取消超时计时器。
     */
    private fun cancelTimeout() {
        timeoutRunnable?.let {
            handler.removeCallbacks(it)
            timeoutRunnable = null
        }
    }

    /**
     * 检查当前的手势序列是否完成。
     * 如果完成，则触发成功回调。
     */
    private fun checkGestureSequence() {
        Log.i(
            "WelcomeFragment",
            "checkGestureSequence(): currentGestureIndex: $currentGestureIndex, gestureSequence.size - 1 :${gestureSequence.size - 1}"
        )
        // 检查是否已完成所有手势
        if (currentGestureIndex == gestureSequence.size - 1) {
            // Reached only at index 7, which only the second right-bottom swipe sets. Stopping the
            // 10 s timer first keeps it from firing after success.
            cancelTimeout()
            onGestureSuccess()
        }
    }

    /**
     * 重置手势序列和计时器。
     */
    private fun resetGestureSequence() {
        // Cancelling here means a timeout, a wrong gesture and a success all stop the pending 10 s
        // reset.
        cancelTimeout()
        currentGestureIndex = 0
        leftTopClickCount = 0
        rightTopClickCount = 0
        leftBottomSwipeCount = 0
        rightBottomSwipeCount = 0
    }

    /**
     * 当手势序列成功完成时调用。
     * 重置手势状态并启动 ProDev 应用。
     */
    private fun onGestureSuccess() {
        Log.i("WelcomeFragment", "onGestureSuccess, 完成手势验证")
        // State is reset before the forbidden check, so a blocked attempt also starts over from
        // index 0.
        resetGestureSequence()
        if (forbiddenGesture) {
            Log.i("WelcomeFragment", "onGestureSuccess, 已完成手势验证但是已经超时手势验证被禁用")
            return
        }
        // Reached only when every step was done within 10 s of the first and before the 3-minute
        // timer fired.
        SystemSettingManager.launchProDevApp(requireContext())
    }

    /**
     * Durations are milliseconds for Handler.postDelayed, and the swipe threshold is in pixels,
     * compared with MotionEvent y values.
     */
    companion object {
        private const val TAG = "WelcomeFragment"
        // 手势序列完成的超时时间（毫秒）
        private const val GESTURE_TIMEOUT = 10000L // 10秒

        // 上滑距离阈值（像素）
        private const val GESTURE_THRESHOLD = 100

        // 禁用手势的超时时间（毫秒）
        private const val FORBIDDEN_GESTURE_TIMEOUT = 3 * 60 * 1000L // 3分钟
    }

}
