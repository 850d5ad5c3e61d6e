/*
 * Builds one row view: an inner container holding a left icon, title, subtitle, right-side text,
 * switch, right icon and arrow, inflated from ck_touchable_item into this LinearLayout. The init
 * block inflates the layout and looks up the child views. It then applies the size set taken from
 * StyleAdapter. Last, it reads the CKTouchableItem XML attributes and passes each one through the
 * same public setters that callers use later. Backgrounds, corner shapes, padding and the row's
 * own click listener all go to the inner container, and CKTouchableItemGroup shapes a stack of
 * rows through the corner setters.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions.expandTouchArea
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R

class CKTouchableItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Three size sets with the same four keys, from which VersionUtils.getAdapterKey picks a value
     * per key. Text sizes are Float values and icon sizes come from dpToIntPx, and
     * adaptViewToScreen reads both through Number so either numeric type works. Title size is 24
     * in every set. The sets differ in subtitle size (14 or 18), left icon size (52 or 58 dp) and
     * arrow size (20 or 24 dp).
     */
    private val StyleAdapter = UIAdapterMap(
        mapOf(
            "titleTextSize" to 24F,
            "subTitleTextSize" to 14F,
            "leftIconSize" to UICoverUtils.dpToIntPx(52F),
            "rightArrowSize" to UICoverUtils.dpToIntPx(20F)
        ),
        mapOf(
            "titleTextSize" to 24F,
            "subTitleTextSize" to 18F,
            "leftIconSize" to UICoverUtils.dpToIntPx(52F),
            "rightArrowSize" to UICoverUtils.dpToIntPx(20F)
        ),
        mapOf(
            "titleTextSize" to 24F,
            "subTitleTextSize" to 18F,
            "leftIconSize" to UICoverUtils.dpToIntPx(58F),
            "rightArrowSize" to UICoverUtils.dpToIntPx(24F)
        )
    )
    // 声明所有 View
    internal val leftIcon: ImageView
    private val titleText: TextView
    private val subTitleText: TextView
    private val ckSwitch: CKSwitch
    internal val rightIcon: ImageView
    private val rightDescText: TextView
    private val rightArrow: ImageView
    /**
     * Inner view that receives the row's click listener, background, corner shape and vertical
     * padding.
     */
    private val touchableContainer: View

    init {
        // 1. 加载布局
        LayoutInflater.from(context).inflate(R.layout.ck_touchable_item, this, true)

        // 2. 初始化 View
        leftIcon = findViewById(R.id.leftIcon)
        titleText = findViewById(R.id.titleText)
        subTitleText = findViewById(R.id.subTitleText)
        ckSwitch = findViewById(R.id.ckSwitch)
        rightIcon = findViewById(R.id.rightIcon)
        rightDescText = findViewById(R.id.rightDescText)
        rightArrow = findViewById(R.id.rightArrow)
        touchableContainer = findViewById(R.id.touchableContainer)
        // RTL 布局下镜像右侧箭头
        if (resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // A scale of -1 flips the arrow image horizontally, so one drawable serves both
            // directions. The direction is checked once, when the row is created.
            rightArrow.scaleX = -1f
        }
        // 3. 适配当前版本
        adaptViewToScreen()
        // Attributes are read only after adaptViewToScreen, because the left icon and arrow size
        // defaults below are the layout params that call has just set.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.CKTouchableItem, 0, 0
        )
        // The finally block recycles the TypedArray even if a lookup or setter throws part-way.
        try {
            // container padding
            val verticalPadding = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_paddingVertical, // 对应 XML 中的属性名
                UICoverUtils.dpToPxExt(13)
            )
            // Top and bottom padding both get this value, which defaults to 13 dp converted by
            // dpToPxExt. Left and right padding from the layout are kept.
            setContainerPaddingVertical(verticalPadding)
            // 左侧图标
            val leftIconRes =
                typedArray.getResourceId(R.styleable.CKTouchableItem_leftIconRes, -1)
            // getResourceId returns the -1 default when the attribute is absent. Mapping that to
            // null makes setLeftIcon leave the image the inflated layout already shows.
            val leftIconResEnd = if(leftIconRes == -1) {
                null
            } else {
                leftIconRes
            }
            setLeftIcon(leftIconResEnd)
            val leftIconShow = typedArray.getBoolean(R.styleable.CKTouchableItem_leftIconShow, true)
            setLeftIconVisible(leftIconShow)
            // Without an XML size, the icon keeps the leftIconSize that adaptViewToScreen set.
            val leftIconWidth = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_leftIconWidth,
                leftIcon.layoutParams.width
            )
            val leftIconHeight = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_leftIconHeight,
                leftIcon.layoutParams.height
            )
            // apply edits the existing params in place. Assigning them back makes the view request
            // a layout at the new size.
            leftIcon.layoutParams.apply {
                width = leftIconWidth
                height = leftIconHeight
            }.also { leftIcon.layoutParams = it }

            // 2. 标题文本
            val title = getCrowdinString(typedArray, context, R.styleable.CKTouchableItem_titleText)
            // setTitle shows a null result as empty text.
            setTitle(title)
            val titleTextColor = typedArray.getColor(
                R.styleable.CKTouchableItem_titleTextColor,
                context.getColor(R.color.white)
            )
            setTitleColor(titleTextColor)


            // 3. 副标题
            val subTitle = getCrowdinString(typedArray, context, R.styleable.CKTouchableItem_subTitleText)
            setSubTitle(subTitle)
            val subTitleVisible = typedArray.getBoolean(R.styleable.CKTouchableItem_showSubTitle, false)
            setSubTitleVisible(subTitleVisible)
            val subTitleColor = typedArray.getColor(
                R.styleable.CKTouchableItem_subTitleTextColor,
                context.getColor(R.color.touchItemSubTitle)
            )
            setSubTitleColor(subTitleColor)

            // 4. 成员描述(右侧文字)
            val memberDesc =
                getCrowdinString(typedArray, context, R.styleable.CKTouchableItem_rightDescText)
            // setRightDesc hides empty text, but the next call overrides that, so during init
            // showRightDesc alone decides visibility. Later calls to setRightDesc decide it from
            // the text again.
            setRightDesc(memberDesc)
            val showRightDesc = typedArray.getBoolean(R.styleable.CKTouchableItem_showRightDesc, false)
            setRightDescVisible(showRightDesc)
            val memberTextColor = typedArray.getColor(
                R.styleable.CKTouchableItem_rightDescTextColor,
                context.getColor(R.color.descriptionText)
            )
            setRightDescTextColor(memberTextColor)
            // 右边按钮
            val switchOn = typedArray.getBoolean(R.styleable.CKTouchableItem_switchIsOn, false)
            // This is the same call changeSwitchStatus makes when useAnimate is false.
            ckSwitch.setSwitchStatus(switchOn)
            val showSwitch = typedArray.getBoolean(R.styleable.CKTouchableItem_showCKSwitch, false)
            setSwitchVisible(showSwitch)
            val switchWidth = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_switchWidth,ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val switchHeight = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_switchHeight,ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Replaces the switch's params with new LinearLayout params, so any margin, weight or
            // gravity the layout gave it is dropped. Both sizes fall back to WRAP_CONTENT.
            ckSwitch.setLayoutParams( LinearLayout.LayoutParams(switchWidth, switchHeight),)
            ckSwitch.expandTouchArea(10)

            val rightIconRes =
                typedArray.getResourceId(R.styleable.CKTouchableItem_rightIconRes, -1)
            // Same -1 to null mapping as the left icon, so without the attribute the layout's
            // image stays.
            val rightIconResEnd = if(rightIconRes == -1) {
                null
            } else {
                rightIconRes
            }
            setRightIcon(rightIconResEnd)
            val showRightIcon = typedArray.getBoolean(R.styleable.CKTouchableItem_showRightIcon, false)
            setRightIconVisible(showRightIcon)
            val rightIconWidth = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_rightIconWidth,ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val rightIconHeight = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_rightIconHeight,ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Unlike the left icon and arrow, the right icon falls back to WRAP_CONTENT rather
            // than its current size, so leaving out both attributes sizes it to its content.
            rightIcon.layoutParams.apply {
                width = rightIconWidth
                height = rightIconHeight
            }.also { rightIcon.layoutParams = it }

            val showRightArrow = typedArray.getBoolean(R.styleable.CKTouchableItem_showRightArrow, true)
            setRightArrowVisible(showRightArrow)
            val arrowRes = typedArray.getResourceId(R.styleable.CKTouchableItem_rightArrowRes, -1)
            // The layout's arrow image is replaced only when rightArrowRes is given, and the RTL
            // mirroring set earlier still applies to the new image.
            if (arrowRes != -1) {
                rightArrow.setImageResource(arrowRes)
            }
            // Without an XML size, the arrow keeps the rightArrowSize that adaptViewToScreen set.
            val rightArrowWidth = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_rightArrowWidth,rightArrow.layoutParams.width
            )
            val rightArrowHeight = typedArray.getDimensionPixelSize(
                R.styleable.CKTouchableItem_rightArrowHeight,rightArrow.layoutParams.height
            )
            rightArrow.layoutParams.apply {
                width = rightArrowWidth
                height = rightArrowHeight
            }.also { rightArrow.layoutParams = it }
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Reads all four sizes first and applies them only after every read succeeds. If a lookup or
     * cast throws, the exception is swallowed and no size changes, so the views keep the values
     * from the inflated layout. setTextSize(float) treats its number as sp, while the icon sizes
     * go straight into width and height as pixels. Params are edited in place without
     * setLayoutParams, and init later reassigns both, which applies them.
     */
    private fun adaptViewToScreen() {
        try {
            val titleTextSize = (VersionUtils.getAdapterKey<Any>(StyleAdapter, "titleTextSize") as Number).toFloat()
            val subTitleTextSize = (VersionUtils.getAdapterKey<Any>(StyleAdapter, "subTitleTextSize") as Number).toFloat()
            val leftIconSize = (VersionUtils.getAdapterKey<Any>(StyleAdapter, "leftIconSize") as Number).toInt()
            val rightArrowSize = (VersionUtils.getAdapterKey<Any>(StyleAdapter, "rightArrowSize") as Number).toInt()
            // titleText
            titleText.setTextSize(titleTextSize)
            // subTitleText
            subTitleText.setTextSize(subTitleTextSize)
            // leftIcon
            leftIcon.layoutParams.apply {
                width = leftIconSize
                height = leftIconSize
            }
            rightArrow.layoutParams.apply {
                width = rightArrowSize
                height = rightArrowSize
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Creates a new touchItemBg shape and replaces the container's background, which drops any
     * colour set by setTouchableBackgroundColor. radius is in dp: 12 at density 2.0 gives 24 px,
     * written as both the x and y radius of every corner.
     */
    fun setCornerRadius(radius: Float) {
        val drawable = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.touchItemBg))
            val radiusPixels = radius * resources.displayMetrics.density
            setCornerRadii(floatArrayOf(
                radiusPixels, radiusPixels,
                radiusPixels, radiusPixels,
                radiusPixels, radiusPixels,
                radiusPixels, radiusPixels
            ))
        }
        touchableContainer.background = drawable
    }

    /**
     * Works like setCornerRadius but per corner. cornerRadii takes x,y pairs in the order
     * top-left, top-right, bottom-right, bottom-left, so each value is written twice.
     * CKTouchableItemGroup uses it to round only the top of its first row and the bottom of its
     * last.
     */
    fun setCornerRadiiDp(
        topLeft: Float,
        topRight: Float,
        bottomRight: Float,
        bottomLeft: Float
    ) {
        val drawable = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.touchItemBg))
            val metrics = resources.displayMetrics
            val density = metrics.density
            val topLeftPx = topLeft * density
            val topRightPx = topRight * density
            val bottomRightPx = bottomRight * density
            val bottomLeftPx = bottomLeft * density
            cornerRadii = floatArrayOf(
                topLeftPx, topLeftPx,
                topRightPx, topRightPx,
                bottomRightPx, bottomRightPx,
                bottomLeftPx, bottomLeftPx
            )
        }
        touchableContainer.background = drawable
    }

    fun setLeftIcon(resId: Int?) {
        // A null id returns before the ImageView is touched, so the current image stays instead of
        // being cleared.
        leftIcon.setImageResource(resId ?: return)
    }


    /**
     * 设置标题文本
     */
    fun setTitle(text: String?) {
        titleText.text = text.orEmpty()
    }

    fun setTitleColor(textColor: Int) {
        titleText.setTextColor(textColor)
    }

    /**
     * 设置描述文本
     */
    fun setSubTitle(text: String?) {
        subTitleText.text = text.orEmpty()
    }


    fun setSubTitleColor(textColor: Int) {
        subTitleText.setTextColor(textColor)
    }

    /**
     * 设置成员描述文本
     */
    fun setRightDesc(text: String?) {
        rightDescText.text = text.orEmpty()
        // Null or empty text hides the view with GONE, and any other text shows it. This overrides
        // an earlier setRightDescVisible.
        rightDescText.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setRightDescTextColor(textColor: Int) {
        rightDescText.setTextColor(textColor)
    }

    /**
     * 设置左侧图标可见性
     */
    fun setLeftIconVisible(visible: Boolean) {
        leftIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }
    // 右侧描述是否显示
    fun setRightDescVisible(visible: Boolean) {
        rightDescText.visibility = if (visible) View.VISIBLE else View.GONE
    }
    // 右侧描述点击事件
    fun setOnRightDescClickListener(onClickListener: () -> Unit) {
        rightDescText.setOnClickListener {
            onClickListener()
        }
    }
    // 副标题是否显示
    fun setSubTitleVisible(visible: Boolean) {
        subTitleText.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // 右侧箭头是否显示
    fun setRightArrowVisible(visible: Boolean) {
        rightArrow.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnArrowClickListener(listener: (View) -> Unit) {
        // The listener receives the arrow view itself. The switch and right icon listeners receive
        // the whole row instead.
        rightArrow.setOnClickListener {
            listener.invoke(it)
        }
    }

    // switch 按钮是否展示
    fun setSwitchVisible(visible: Boolean) {
        ckSwitch.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * true goes through changeSwitch, while false sets the state with setSwitchStatus, the same as
     * the method below.
     */
    fun changeSwitchStatus(isOn: Boolean, useAnimate : Boolean = true) {
        if (useAnimate){
            ckSwitch.changeSwitch(isOn)
        } else {
            ckSwitch.setSwitchStatus(isOn)
        }
    }

    fun setSwitchStatus(isOn: Boolean) {
        ckSwitch.setSwitchStatus(isOn)
    }
    fun setOnSwitchClickListener(listener : OnClickListener?) {
        // Inside the lambda, this is the CKTouchableItem, so the listener gets the row, not the
        // switch. A null listener still installs a click handler that does nothing.
        ckSwitch.setOnClickListener{
            listener?.onClick(this)
        }
    }

    /**
     * 设置右侧图标可见性
     */
    fun setRightIconVisible(visible: Boolean) {
        rightIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置右侧图标资源
     */
    fun setRightIcon(resId: Int?) {
        rightIcon.setImageResource(resId ?: return)
    }

    /**
     * 设置右侧图标尺寸(dp)
     * @param widthDp 宽度(dp)
     * @param heightDp 高度(dp)
     */
    fun setRightIconSize(widthDp: Int, heightDp: Int) {
        // Conversion truncates with toInt: 25 dp at density 1.5 is 37.5 and becomes 37 px.
        val density = resources.displayMetrics.density
        rightIcon.layoutParams.apply {
            width = (widthDp * density).toInt()
            height = (heightDp * density).toInt()
        }.also { rightIcon.layoutParams = it }
    }

    /**
     * 重写点击事件（覆盖父类方法）
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener goes on touchableContainer and is called with the row as its view. super is
        // never called, so the LinearLayout itself keeps no click listener.
        touchableContainer.setOnClickListener { view ->
            if(view.id != R.id.rightArrow) {
                listener?.onClick(this)
            }
        }
    }

    /**
     * 设置右侧图标点击事件
     */
    fun setOnRightIconClickListener(listener: OnClickListener?) {
        rightIcon.setOnClickListener {
            // Reports the row, not the icon, as the clicked view.
            listener?.onClick(this)
        }
    }

    /**
     * 设置点击区域背景颜色
     */
    fun setTouchableBackgroundColor(color: Int) {
        // mutate() gives this row its own copy of the ck_touchable_bg state, so the colour does not
        // reach the other views that use that drawable.
        val drawable = ContextCompat.getDrawable(context, R.drawable.ck_touchable_bg)?.mutate() as GradientDrawable
        drawable.setColor(color)
        // This replaces any shape from the corner-radius methods, and calling one of them
        // afterwards resets the colour to touchItemBg.
        touchableContainer.background = drawable
    }

    /**
     * 设置背景
     */
    fun setTouchableBackground(drawable: Drawable?) {
        // Passing null leaves the container with no background.
        touchableContainer.background = drawable
    }

    /**
     * 获取子视图（供父容器或外部使用）
     */
    fun getLeftIcon(): ImageView = leftIcon
    fun getRightIcon(): ImageView = rightIcon
    /**
     * Typed as View. switchIcon below returns the same view typed as CKSwitch.
     */
    fun getSwitchIcon(): View = ckSwitch
    val title: TextView get() = titleText
    val containerView : View get() = touchableContainer

    /**
     * Only top and bottom change. The value is in pixels, since init passes a
     * getDimensionPixelSize result.
     */
    fun setContainerPaddingVertical(value : Int) {
        touchableContainer.setPadding(
            touchableContainer.paddingLeft,
            value,
            touchableContainer.paddingRight,
            value
        )
    }

    /**
     * Same view as getSwitchIcon, but typed as CKSwitch so callers can reach calls such as
     * setSwitchStatus and changeSwitch.
     */
    val switchIcon : CKSwitch get() = ckSwitch

    // 添加旋转方法
    fun setRightIconRotation(rotation: Float) {
        // Rotation is in degrees around the view's pivot, which defaults to its centre.
        rightIcon.rotation = rotation
    }
}
