/*
 * Builds a navigation bar from an inflated layout with a left icon, a title, a primary right slot
 * showing either an icon or a text, and a secondary "other" right icon, then configures it from
 * XML attributes and public setters. The init block has a fixed order: inflate, look up the
 * children, apply the version-dependent styles from the companion map, wire clicks to nullable
 * callback properties, and finally apply XML attributes. Because the attributes come last,
 * anything they set on a view wins over the version styles. The public setOn...ClickListener
 * methods wrap the caller's lambda with a one-second debounce based on
 * SystemClock.elapsedRealtime, and the right-button wrapper also checks a disabled flag.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.galrenex.nspanelpro.utils.setRtlScaleX
import com.veltaFen.R

class CustomNavBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 左侧按钮相关
    private val leftButton: ImageView
    // 标题文本
    private val titleView: TextView
    // 其他右侧图标布局
    private val btnNavOtherRightIconLayout: LinearLayout
    // 其他右侧图标按钮
    private val otherRightIconButton: ImageButton
    // 右侧图标布局
    private val btnNavRightIconLayout: LinearLayout
    // 右侧图标按钮
    private val rightIconButton: ImageButton
    // 右侧文本按钮
    private val rightTextButton: TextView
    // 右侧布局容器
    private val rightLayout: LinearLayout

    // 左返回按钮点击回调
    internal var onLeftButtonClickListener: (() -> Unit)? = null

    // 右侧按钮点击回调
    internal var onRightButtonClickListener: (() -> Unit)? = null

    // 其他右侧按钮点击回调
    private var onOtherRightButtonClickListener: (() -> Unit)? = null

    // 上次点击左侧按钮的时间（用于防抖）
    private var lastLeftClickTime = 0L

    // 上次点击右侧按钮的时间（用于防抖）
    private var lastRightClickTime = 0L

    // 上次点击其他右侧按钮的时间（用于防抖）
    private var lastOtherRightClickTime = 0L

    // 按钮点击防抖时间间隔（毫秒）
    private val DEBOUNCE_INTERVAL = 1000L

    // 标记右侧按钮是否被禁用
    private var rightButtonDisabled: Boolean = false

    // 右侧按钮显示类型
    private var currentRightViewType: RightViewType = RightViewType.NONE

    /**
     * 右侧视图类型枚举
     */
    enum class RightViewType {
        /**
         * Declaration order matters: applyAttributes compares the XML rightViewType integer with
         * ordinal, so NONE is 0, ICON is 1 and TEXT is 2, and reordering would change which XML
         * value selects which view.
         */
        NONE,   // 无右侧视图
        ICON,   // 显示图标
        TEXT    // 显示文本
    }

    // 初始化块，在类实例化时执行
    init {
        // attachToRoot is true, so the layout's views become children of this bar; every
        // findViewById below depends on this running first.
        LayoutInflater.from(context)
            .inflate(R.layout.layout_custom_nav_bar, this, true)

        // 初始化视图
        leftButton = findViewById(R.id.btnNavLeft)
        titleView = findViewById(R.id.tvNavTitle)
        btnNavOtherRightIconLayout = findViewById(R.id.btnNavOtherRightIconLayout)
        otherRightIconButton = findViewById(R.id.btnNavOtherRightIcon)
        btnNavRightIconLayout = findViewById(R.id.btnNavRightIconLayout)
        rightIconButton = findViewById(R.id.btnNavRightIcon)
        rightTextButton = findViewById(R.id.tvNavRightText)
        rightLayout = findViewById(R.id.rightLayout)

        // Runs before applyAttributes, so a version style is kept only for properties that the XML
        // step does not set again afterwards.
        inchHandler()
        setRtlScaleX(leftButton)

        // 左侧返回按钮点击事件
        findViewById<LinearLayout>(R.id.leftContainer).setOnClickListener {
            // The property is read at click time, so a later assignment takes effect without
            // re-registering; assigning the internal property directly skips the debounce wrapper.
            onLeftButtonClickListener?.invoke()
        }
        // 其他右侧图标布局点击事件
        btnNavOtherRightIconLayout.setOnClickListener {
            onOtherRightButtonClickListener?.invoke()
        }
        // 其他右侧图标点击事件
        otherRightIconButton.setOnClickListener {
            onOtherRightButtonClickListener?.invoke()
        }
        // 右侧图标布局点击事件
        btnNavRightIconLayout.setOnClickListener {
            // The icon container and the icon button both forward to the same callback, so a tap
            // on either area triggers it.
            onRightButtonClickListener?.invoke()
        }
        // 右侧图标点击事件
        rightIconButton.setOnClickListener {
            onRightButtonClickListener?.invoke()
        }
        // 右侧文本点击事件
        rightTextButton.setOnClickListener {
            onRightButtonClickListener?.invoke()
        }

        // A bar created in code has no attrs, so none of the XML defaults below (black background,
        // white title, 32sp title) are applied and the inflated layout's values stay.
        attrs?.let {
            applyAttributes(it, defStyleAttr)
        }
    }

    /**
     * 应用XML属性配置
     */
    private fun applyAttributes(attrs: AttributeSet, defStyleAttr: Int) {
        // This TypedArray must be recycled, which happens at the end of this method after every
        // read.
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomNavBar, defStyleAttr, 0)

        setBackgroundColor(
            typedArray.getColor(
                R.styleable.CustomNavBar_navBarBackgroundColor,
                Color.BLACK
            )
        )

        // 设置标题相关属性
        getCrowdinString(typedArray, context, R.styleable.CustomNavBar_navTitle)?.let {
            // An empty or missing title leaves whatever text the inflated layout already has.
            if (it.isNotEmpty()) {
                setTitle(it)
            }
        }
        setTitleColor(
            typedArray.getColor(
                R.styleable.CustomNavBar_navTitleColor,
                Color.WHITE
            )
        )
        // getDimension returns pixels, hence COMPLEX_UNIT_PX; the 32sp default is converted with
        // the display metrics, for example 64px when the scaled density is 2.
        titleView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            typedArray.getDimension(
                R.styleable.CustomNavBar_navTitleSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32f, resources.displayMetrics)
            )
        )

        // 设置左侧图标
        val leftIconResId = typedArray.getResourceId(R.styleable.CustomNavBar_navLeftIcon, 0)
        // A resource id of 0 means the attribute is absent, so the layout's drawable is kept.
        if (leftIconResId != 0) {
            setLeftIcon(leftIconResId)
        }
        setLeftIconTint(
            typedArray.getColor(
                R.styleable.CustomNavBar_navLeftIconTint,
                Color.WHITE
            )
        )
        setLeftIconVisible(
            typedArray.getBoolean(
                R.styleable.CustomNavBar_showLeftIcon,
                true
            )
        )

        // 配置右侧视图
        val rightViewType =
            typedArray.getInt(
                R.styleable.CustomNavBar_rightViewType,
                RightViewType.NONE.ordinal
            )
        // Any value other than the ICON or TEXT ordinal, including the NONE default, configures
        // nothing on the right and never calls showRightView, so right-side visibility stays as
        // inflated.
        when (rightViewType) {
            RightViewType.ICON.ordinal -> {
                val rightIconResId =
                    typedArray.getResourceId(R.styleable.CustomNavBar_navRightIcon, 0)
                // Without an icon, setRightIcon is not called, so the slot is not switched to
                // ICON, although the size and tint below are still applied.
                if (rightIconResId != 0) {
                    setRightIcon(rightIconResId)
                }
                // The 40 defaults are raw pixels, not dp or sp, unlike the title's default size.
                setRightIconSize(
                    typedArray.getDimensionPixelSize(
                        R.styleable.CustomNavBar_navRightIconWidth,
                        40
                    ),
                    typedArray.getDimensionPixelSize(R.styleable.CustomNavBar_navRightIconHeight, 40)
                )
                setRightIconTint(
                    typedArray.getColor(
                        R.styleable.CustomNavBar_navRightIconTint,
                        Color.WHITE
                    )
                )
            }

            RightViewType.TEXT.ordinal -> {
                getCrowdinString(typedArray, context, R.styleable.CustomNavBar_navRightText)?.let {
                    if (it.isNotEmpty()) {
                        setRightText(it)
                    }
                }
                // Falls back to the fixed color parsed from the hex string when no text color is
                // given.
                setRightTextColor(
                    typedArray.getColor(
                        R.styleable.CustomNavBar_navRightTextColor,
                        "#3879FF".toColorInt()
                    )
                )
                rightTextButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    typedArray.getDimension(
                        R.styleable.CustomNavBar_navRightTextSize,
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 28f, resources.displayMetrics
                        )
                    )
                )
                // Removes the right container's padding for the text case only; the icon case
                // keeps the layout's padding.
                ViewStyleApplier.applyPaddingStyle(
                    rightLayout, VersionViewStyle.PaddingStyle(0f)
                )
                // Hides the icon container so its tap area does not sit beside the text.
                btnNavRightIconLayout.visibility = GONE
            }
        }
        // 设置其他右侧图标
        val otherRightIconResId =
            typedArray.getResourceId(R.styleable.CustomNavBar_navOtherRightIcon, 0)
        // Size is applied only when an icon is given; setOtherRightIcon also makes the inner
        // button visible.
        if (otherRightIconResId != 0) {
            setOtherRightIcon(otherRightIconResId)
            setOtherRightIconSize(
                typedArray.getDimensionPixelSize(
                    R.styleable.CustomNavBar_navOtherRightIconWidth,
                    40
                ),
                typedArray.getDimensionPixelSize(R.styleable.CustomNavBar_navOtherRightIconHeight, 40)
            )
        }
        // The container becomes visible only when the flag is true and an icon id was found;
        // otherwise the container keeps the layout's visibility even though the inner button may
        // already be VISIBLE.
        if (typedArray.getBoolean(R.styleable.CustomNavBar_showOtherRightIcon, false)) {
            if (otherRightIconResId != 0) {
                setOtherRightIconVisible(true)
            }
        }
        typedArray.recycle()
    }

    // 设置标题
    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * 设置标题颜色
     * @param color 颜色值（如Color.RED）
     */
    fun setTitleColor(@ColorInt color: Int) {
        titleView.setTextColor(color)
    }

    /**
     * 设置标题字体大小
     * @param size 字体大小（单位：sp）
     */
    fun setTitleSize(size: Float) {
        // The textSize setter takes sp, unlike the XML path, which sets pixels.
        titleView.textSize = size
    }

    /**
     * 设置左侧图标
     * @param resId 图标资源ID
     */
    fun setLeftIcon(@DrawableRes resId: Int) {
        leftButton.setImageResource(resId)
    }

    /**
     * 设置左侧图标颜色
     * @param color 颜色值
     */
    fun setLeftIconTint(@ColorInt color: Int) {
        leftButton.setColorFilter(color)
    }

    /**
     * 设置左侧按钮可见性
     * @param visible 是否显示
     */
    fun setLeftIconVisible(visible: Boolean) {
        leftButton.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * 设置右侧图标按钮
     * @param resId 图标资源ID
     */
    fun setRightIcon(@DrawableRes resId: Int) {
        rightIconButton.setImageResource(resId)
        // Setting an icon also switches the slot to ICON and hides any right text.
        showRightView(RightViewType.ICON)
    }

    /**
     * 设置右侧图标大小
     * @param width 宽度（单位：px）
     * @param height 高度（单位：px）
     */
    fun setRightIconSize(width: Int, height: Int) {
        // Width and height are pixels written into the button's existing layout params object.
        val params = rightIconButton.layoutParams
        params.width = width
        params.height = height
    }

    /**
     * 设置右侧图标颜色
     * @param color 颜色值
     */
    fun setRightIconTint(@ColorInt color: Int) {
        rightIconButton.setColorFilter(color)
    }

    /**
     * 设置右侧文本按钮
     * @param text 按钮文本
     */
    fun setRightText(text: String) {
        rightTextButton.text = text
        // Setting text also switches the slot to TEXT and hides the right icon.
        showRightView(RightViewType.TEXT)
    }

    /**
     * 设置右侧文本颜色
     * @param color 颜色值
     */
    fun setRightTextColor(@ColorInt color: Int) {
        rightTextButton.setTextColor(color)
    }

    /**
     * 设置右侧文本字体大小
     * @param size 字体大小（单位：sp）
     */
    fun setRightTextSize(size: Float) {
        rightTextButton.textSize = size
    }

    /**
     * 显示指定类型的右侧视图
     * @param type 右侧视图类型
     */
    fun showRightView(type: RightViewType) {
        // Both views are hidden before one is shown, so switching types never leaves the icon and
        // the text visible together.
        currentRightViewType = type

        // 先隐藏所有右侧视图
        rightIconButton.visibility = GONE
        rightTextButton.visibility = GONE

        // 根据类型显示对应视图
        when (type) {
            RightViewType.ICON -> rightIconButton.visibility = VISIBLE
            RightViewType.TEXT -> rightTextButton.visibility = VISIBLE
            RightViewType.NONE -> { /* 都不显示 */
            }
        }
    }

    /**
     * 设置右侧按钮禁用状态
     * @param disabled 是否禁用
     */
    fun setRightButtonDisabled(disabled: Boolean) {
        // Only the wrapper built by setOnRightButtonClickListener reads this flag; the views'
        // enabled state and appearance are not changed.
        rightButtonDisabled = disabled
    }

    /**
     * 设置左返回按钮点击监听器（带防抖处理）
     * @param listener 点击回调
     */
    fun setOnLeftButtonClickListener(listener: () -> Unit) {
        // Strictly greater-than check: after an accepted click at 5000 ms, a click at 5800 is
        // dropped and one at 6001 is accepted. The timestamp moves only on accepted clicks, and
        // since it starts at 0, the first click passes once uptime exceeds one second.
        onLeftButtonClickListener = {
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastLeftClickTime > DEBOUNCE_INTERVAL) {
                lastLeftClickTime = currentTime
                listener()
            }
        }
    }

    /**
     * 设置右侧按钮点击监听器（带防抖处理）
     * @param listener 点击回调
     */
    fun setOnRightButtonClickListener(listener: () -> Unit) {
        // The disabled check comes first, so taps while disabled neither fire nor reset the
        // debounce timestamp.
        onRightButtonClickListener = {
            if (!rightButtonDisabled) {
                val currentTime = SystemClock.elapsedRealtime()
                if (currentTime - lastRightClickTime > DEBOUNCE_INTERVAL) {
                    lastRightClickTime = currentTime
                    listener()
                }
            }
        }
    }

    /**
     * 设置其他右侧图标
     * @param resId 图标资源ID
     */
    fun setOtherRightIcon(@DrawableRes resId: Int) {
        otherRightIconButton.visibility = VISIBLE
        otherRightIconButton.setImageResource(resId)
        // Clears any tint list on the button; setOtherRightIconTint tints through a color filter
        // instead.
        otherRightIconButton.imageTintList = null
    }

    /**
     * 设置其他右侧图标大小
     * @param width 宽度（px）
     * @param height 高度（px）
     */
    fun setOtherRightIconSize(width: Int, height: Int) {
        // Same in-place layout-param update as setRightIconSize, with pixel values.
        val params = otherRightIconButton.layoutParams
        params.width = width
        params.height = height
    }

    /**
     * 设置其他右侧图标颜色
     * @param color 颜色值
     */
    fun setOtherRightIconTint(@ColorInt color: Int) {
        otherRightIconButton.setColorFilter(color)
    }

    /**
     * 设置其他右侧图标可见性
     * @param visible 是否显示
     */
    fun setOtherRightIconVisible(visible: Boolean) {
        // Both the container and the button are toggled, because either one alone being GONE would
        // hide or leave an empty tap area.
        btnNavOtherRightIconLayout.visibility = if (visible) VISIBLE else GONE
        otherRightIconButton.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * 设置其他右侧按钮点击监听器（带防抖处理）
     * @param listener 点击回调
     */
    fun setOnOtherRightButtonClickListener(listener: () -> Unit) {
        // Uses its own timestamp, so debouncing this button does not block the left or primary
        // right button.
        onOtherRightButtonClickListener = {
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - lastOtherRightClickTime > DEBOUNCE_INTERVAL) {
                lastOtherRightClickTime = currentTime
                listener()
            }
        }
    }

    /**
     * Each key is looked up on its own; a missing key, or the empty fallback map, leaves that view
     * unstyled.
     */
    private fun inchHandler() {
        versionStyles["leftIcon"]?.let {
            ViewStyleApplier.applyStyles(leftButton, it)
        }
        versionStyles["title"]?.let {
            ViewStyleApplier.applyStyles(titleView, it)
        }
        versionStyles["rightIcon"]?.let {
            ViewStyleApplier.applyStyles(rightIconButton, it)
        }
        versionStyles["rightText"]?.let {
            ViewStyleApplier.applyStyles(rightTextButton, it)
        }
    }


    companion object {
        /**
         * Built once in the companion object and shared by every bar. VersionUtils.inchHandler
         * chooses between the two builders, and a null result falls back to an empty map so no
         * version styles are applied.
         */
        private val versionStyles = VersionUtils.inchHandler({
            mapOf(
                "leftIcon" to listOf(VersionViewStyle.LayoutSizeStyle(20f,20f)),
                "title" to listOf(VersionViewStyle.TextStyle(28f)),
                "rightText" to listOf(VersionViewStyle.TextStyle(28f)),
                "rightIcon" to listOf(VersionViewStyle.LayoutSizeStyle(38f,38f))
            )
        },{
            mapOf(
                "leftIcon" to listOf(VersionViewStyle.LayoutSizeStyle(32f,32f)),
                "title" to listOf(VersionViewStyle.TextStyle(32f)),
                "rightText" to listOf(VersionViewStyle.TextStyle(28f)),
                "rightIcon" to listOf(VersionViewStyle.LayoutSizeStyle(32f,32f))
            )
        })?: emptyMap()
    }
}
