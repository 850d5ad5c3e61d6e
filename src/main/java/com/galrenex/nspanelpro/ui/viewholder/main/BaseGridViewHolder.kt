/*
 * Base for main-screen grid tiles. It finds the shared title, icon and content views once when it
 * is built. Each bind call then sizes the title text and icon from baseStyleAdapter before a
 * subclass fills in its own content. The main-page PIN code gate is offered in two ways:
 * pinCodeVerified runs an action only after unlock verification succeeds, and preventTouchEvent
 * swallows touches while the panel is locked.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.pin_code.PinCodeRepository
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils.getAdapterKey
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 页面GridView基类
 * 定义pinCodeVerified方法 用于处理PinCode展示类型的功能
 * 如果需要pincode功能 调用pinCodeVerified即可
 *
 */
abstract class BaseGridViewHolder(
    val context: Context,
    val container: View,
) {
    /**
     * 基础的动态UI表
     * 后续所有的UI中会用到的动态数据 都配置在这里
     * 如 文字大小 icon大小
     * 子类继承后 通过 getAdapterKey 方法使用
     */
    protected val baseStyleAdapter = UIAdapterMap(
        mapOf(
            "titleTextSize" to 16f,
            "centerIconSize" to 40f,
        ),
        mapOf(
            "titleTextSize" to 24f,
            "centerIconSize" to 44f,
        ),
        mapOf(
            "titleTextSize" to 24f,
            "centerIconSize" to 44f,
        )
    )

    /** 协程作用域 */
    protected lateinit var lifecycleScope: LifecycleCoroutineScope

    protected var titleText: TextView? = null
    protected var centerIcon: ImageView? = null
    protected var contentText: TextView? = null


    init {
        try {
            // If context is not a MainActivity, the cast throws and the error is only logged. The
            // views then stay null and lifecycleScope stays uninitialized, so a later
            // pinCodeVerified call would throw.
            lifecycleScope = (context as MainActivity).lifecycleScope
            //控件id
            titleText = container.findViewById(R.id.titleText)
            centerIcon = container.findViewById(R.id.centerIcon)
            contentText = container.findViewById(R.id.contentText)

        } catch (e: Exception) {
            Log.e(TAG, "获取节点失败: $e")
        }
    }


    /**
     * Layout settings handed to bind; the base class passes them on to adaptViewToScreen but reads
     * none of the fields itself.
     */
    data class Options(
        val isClassic: Boolean,
        val rowSpan: Int,
        val columnSpan: Int,
        val layout: Int,
        val screenType: GridConfig.ScreenType,
        val extra: Map<*, *>?,
    )

    open fun adaptViewToScreen(options: Options) {
        // Every screen type in baseStyleAdapter defines both sizes.
        val titleTextSize: Float = getAdapterKey<Float>(baseStyleAdapter, "titleTextSize")!!
        titleText?.setTextSize(titleTextSize)
        val centerIconSize: Float = getAdapterKey<Float>(baseStyleAdapter, "centerIconSize")!!
        val centerIconSizeInt = UICoverUtils.dpToIntPx(centerIconSize)
        /**
         * The existing layoutParams object is changed in place; if the icon has no layoutParams
         * yet, nothing is resized.
         */
        centerIcon?.layoutParams?.apply {
            this.width = centerIconSizeInt
            this.height = centerIconSizeInt
        }
    }

    /**
     * Subclasses call this first so the sizes are applied before they set their own text and icon.
     */
    open suspend fun bind(payload: Payload?, options: Options) {
        adaptViewToScreen(options)
    }

    abstract fun unbind()

    abstract fun cleanup()

    /**
     * Cancellation is rethrown so the job still stops with its scope. Any other Exception is
     * logged under tag and swallowed instead of reaching the scope's exception handling.
     */
    fun launchCatching(
        scope: CoroutineScope,
        tag: String,
        block: suspend CoroutineScope.() -> Unit
    ): Job = scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(tag, "收集状态异常", e)
        }
    }

    /**
     * 主页PinCode已启用且尚未解锁时为true
     */
    protected val needMainPinCodeUnlock: Boolean
        get() {
            // For example, type "none" gives false whatever the unlock status; any other type
            // gives true until the main panel is marked unlocked.
            return PinCodeRepository.getPinCodeType("main") != "none" &&
                !PinCodeRepository.getPanelUnLockedStatus("main")
        }

    /**
     * PinCode解锁核验通过后执行action
     */
    protected fun pinCodeVerified(action: suspend () -> Unit) {
        // Runs on the activity's lifecycleScope, so a pending verification and its action are
        // dropped once that scope is cancelled.
        lifecycleScope.launch { if (PinCodeHelper.pinCodeUnlockedHandle(context)) action() }
    }

    /**
     * 常规触摸时判定pinCode需要解锁的情况下拦截 并唤起解锁界面(pinCode安全模式拦截)
     */
    protected fun preventTouchEvent(event: MotionEvent): Boolean {
        if (!needMainPinCodeUnlock) {
            return false // 不需要未解锁情况下消费触摸事件
        }
        // Only the DOWN of a gesture starts verification, so one tap raises the unlock prompt
        // once, and the following events are also consumed so no click fires.
        if (event.action == MotionEvent.ACTION_DOWN) {
            lifecycleScope.launch { pinCodeVerified { } } //按下的时候唤起一次解锁核验 但是并不做解锁成功是否展开页面
            return true //被消费 不往下传递了
        } else {
            return true //正常是MOVE或者UP事件 也被消费
        }
    }

    companion object {
        private const val TAG = "BaseGridViewHolder"
    }
}
