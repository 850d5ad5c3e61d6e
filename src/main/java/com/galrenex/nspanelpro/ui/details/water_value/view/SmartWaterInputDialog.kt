/*
 * Shows a full-screen, dimmed modal with a title, an editable value and a unit label, and hands
 * the entered text back through a callback. The companion show overloads build the dialog and show
 * it, which runs onCreate to inflate the layout, fill the fields and wire the listeners. Each edit
 * goes through validateInput, which asks the optional validator and switches the tip text and the
 * input's colour and border via updateInputStyle. The callback fires on the keyboard Done action
 * and again on every dismiss, whether that comes from the close icon, a tap on the dim area, back,
 * or a direct call.
 */
package com.galrenex.nspanelpro.ui.details.water_value.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

/**
 * 输入框对话框，带背景遮罩和点击外部关闭
 */
class SmartWaterInputDialog(
    context: Context,
    private val title: String,
    private val rightText: String,
    private val defaultInput: String = "",
    private val validator: SmartWaterInputInputValidator? = null,
    private val callback: (String) -> Unit
) : Dialog(context) {

    /**
     * Set in onCreate; updateInputStyle changes the background through this field, so that method
     * must not run before onCreate.
     */
    private lateinit var etInput: EditText
    /**
     * Text colour for invalid input; the normal state uses the defaultTextColor resource instead.
     */
    private val errorColor = Color.parseColor("#FFFF5C5B")
    private val normalColor = Color.parseColor("#FF4F88FF")
    /**
     * Style entries keyed by name; when the handler yields null the map is empty, and
     * applyVersionStyles then changes nothing.
     */
    private val versionStyles: Map<String, Any> = VersionUtils.inchHandler {
        mapOf(
            // 基础字体样式
            "titleTextSize" to VersionViewStyle.TextStyle(24f),

            "warnTextSize" to VersionViewStyle.TextStyle(14f),

            // 容器间距（只设置第二个边距为16，其他边距为 null）
            "inputContainer" to VersionViewStyle.MarginStyle(null, 16),

            // 输入框尺寸
            "etInput" to VersionViewStyle.LayoutSizeStyle(
                width = 170f,
                height = 60f
            ),
            "etInputText" to VersionViewStyle.TextStyle(
                textSizeSp = 24f
            ),

            "tvRightText" to VersionViewStyle.TextStyle(
                textSizeSp = 28f  // 右侧文字字号
            )
        )
    }  ?: emptyMap()


    /**
     * Looks views up in the inflated layout, so it only works after onCreate; each entry that is
     * present is cast to the style type its key expects, and a mismatch would throw
     * ClassCastException.
     */
    fun applyVersionStyles() {
        // 设置基础字号
        versionStyles["titleTextSize"]?.let {
            val title = findViewById<View>(R.id.tvTitle) as TextView
            ViewStyleApplier.applyTextStyle(title, it as VersionViewStyle.TextStyle)
        }

         versionStyles["warnTextSize"]?.let {
             val tvTips = findViewById<View>(R.id.tvTipsText) as TextView
            ViewStyleApplier.applyTextStyle(tvTips, it as VersionViewStyle.TextStyle)
        }

        versionStyles["inputContainer"]?.let {
            val title = findViewById<View>(R.id.inputContainer)
            ViewStyleApplier.applyMarginStyle(title, it as VersionViewStyle.MarginStyle)
        }

        // etInput has two entries: this one sizes the view, and the next one sets its text size.
        versionStyles["etInput"]?.let {
            val title = findViewById<View>(R.id.etInput)
            ViewStyleApplier.applyLayoutSizeStyle(title, it as VersionViewStyle.LayoutSizeStyle)
        }

        versionStyles["etInputText"]?.let {
            val etInput = findViewById<View>(R.id.etInput) as TextView
            ViewStyleApplier.applyTextStyle(etInput, it as VersionViewStyle.TextStyle)
        }

        versionStyles["tvRightText"]?.let {
            val tvRightText = findViewById<View>(R.id.tvRightText) as TextView
            ViewStyleApplier.applyTextStyle(tvRightText, it as VersionViewStyle.TextStyle)
        }
    }

    init {
        // The window is stretched to fill the screen with a transparent background, so the root
        // FrameLayout covers everything and a tap outside the card lands on it.
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            attributes = attributes.apply {
                // 背景遮罩暗度（0f到1f，值越大越暗）
                dimAmount = 0.8f
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
        }
        // Back presses and outside touches cancel the dialog, and cancel runs the overridden
        // dismiss, so the callback still fires.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.smart_water_value_dialog)

        etInput = findViewById(R.id.etInput)

        // 点击外部关闭
        val root = findViewById<FrameLayout>(R.id.root)
        root.setOnClickListener {
            dismiss()
        }

        // Fields are filled before the TextWatcher is added, so the default input is not validated
        // when the dialog opens.
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvRightText).text = rightText
        etInput.setText(defaultInput)
        val tvTipsText = findViewById<TextView>(R.id.tvTipsText)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        // 阻止弹窗内容点击事件传递到根布局
        findViewById<RelativeLayout>(R.id.dialogContent).setOnClickListener {
            // 消耗点击事件，防止触发根布局的点击事件
        }


        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val input = s.toString()
                validateInput(input, etInput,tvTipsText)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Done reports the text and hides the keyboard but leaves the dialog open; a later dismiss
        // reports the text again, so callers should tolerate repeated calls.
        etInput.setOnEditorActionListener { v, actionId, event ->
            Log.d("SmartWaterInputDialog","setOnEditorActionListener: $actionId")
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback(etInput.text.toString())
                hideKeyboard(etInput)
                true
            } else {
                false
            }
        }

        // The dialog always starts with the valid look, whatever defaultInput holds.
        tvTipsText.visibility = View.INVISIBLE
        updateInputStyle(etInput,false)

    }

    /**
     * 隐藏输入法键盘
     */
    private fun hideKeyboard(editText: EditText) {
        // Uses the view's own window token, so it is meant to be called while the input is
        // attached to the dialog window.
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * 更新右侧文字显示
     */
    fun updateRightText(newText: String) {
        findViewById<TextView>(R.id.tvRightText).apply {
            text = newText
        }
    }

    /**
     * 重写 dismiss 方法，关闭弹窗前调用回调
     */
    override fun dismiss() {
        // Reads the view afresh rather than the lateinit field, then reports before the window
        // closes; the text is reported even when it fails validation.
        val currentInput = findViewById<EditText>(R.id.etInput).text.toString()
        callback(currentInput)
        super.dismiss()
    }

    /**
     * 校验输入值，并更新提示文字和输入框样式
     * @param input 输入的字符串
     */
    private fun validateInput(input: String,etInput: EditText, tvTipsText: TextView) {
        if (validator == null) {
            // 未设置校验逻辑，直接通过
            tvTipsText.visibility = View.INVISIBLE
            updateInputStyle(etInput, false)
            return
        }

        // For example, a validator returning (false, null) shows the tip row with empty text and
        // the error look, while (true, any message) hides the tip and ignores the message.
        val (isValid, message) = validator.validate(input)
        if (isValid) {
            tvTipsText.visibility = View.INVISIBLE
            updateInputStyle(etInput, false)
        } else {
            tvTipsText.text = message ?: ""
            tvTipsText.visibility = View.VISIBLE
            updateInputStyle(etInput, true)
        }
    }

    /**
     * 更新输入框样式（文字颜色和背景）
     * @param isError 是否错误状态
     */
    private fun updateInputStyle(etInput: EditText, isError: Boolean) {
        if (isError) {
            // 错误状态：错误颜色文字和警告背景
            etInput.setTextColor(errorColor)
            // Text colour goes to the passed view but the background goes to the field; every
            // caller in this class passes that same EditText.
            this.etInput.background = ContextCompat.getDrawable(context,R.drawable.bg_border_edittext_warn)
        } else {
            // 正常状态：默认颜色文字和普通背景
            etInput.setTextColor(ContextCompat.getColor(context,R.color.defaultTextColor))
            this.etInput.background = ContextCompat.getDrawable(context,R.drawable.bg_border_edittext)

        }
    }

    /**
     * All three overloads end in the first show, which builds the dialog and calls show(),
     * triggering onCreate.
     */
    companion object {
        /**
         * 显示输入框弹窗
         * @param context 上下文
         * @param title 标题文字
         * @param rightText 右侧文字
         * @param defaultInput 默认输入值
         * @param validator 输入校验器（可选，null表示不校验）
         * @param callback 回调，参数为输入的字符串
         */
        fun show(
            context: Context,
            title: String,
            rightText: String,
            defaultInput: String = "",
            validator: SmartWaterInputInputValidator? = null,
            callback: (String) -> Unit
        ): SmartWaterInputDialog {
            val dialog = SmartWaterInputDialog(context, title, rightText, defaultInput, validator, callback)
            dialog.show()
            return dialog
        }

        /**
         * 显示输入框弹窗（不校验）
         */
        fun show(
            context: Context,
            title: String,
            rightText: String,
            defaultInput: String,
            callback: (String) -> Unit
        ): SmartWaterInputDialog {
            return show(context, title, rightText, defaultInput, null, callback)
        }

        fun show(
            context: Context,
            title: String,
            rightText: String,
            callback: (String) -> Unit
        ): SmartWaterInputDialog {
            return show(context, title, rightText, "", null, callback)
        }
    }
}
