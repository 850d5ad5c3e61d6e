/*
 * Shows a single text field configured by intent extras and returns the trimmed text to the
 * caller. onCreate inflates the binding, then fills the header and the input from the extras. The
 * nav bar's right button calls saveText, which sets RESULT_OK with RESULT_TEXT and finishes. The
 * left button finishes without setting a result. Every edit refreshes the screen backlight
 * timeout.
 */
package com.galrenex.nspanelpro.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.veltaFen.databinding.ActivityTextInputBinding

/**
 * 文字输入Activity
 */
class TextInputActivity : BaseActivity() {
    companion object {
        // 传入参数key
        // 标题
        const val EXTRA_TITLE = "title"

        // 预置文本
        const val EXTRA_PRE_TEXT = "pre_text"

        // 提示文字
        const val EXTRA_PLACEHOLDER = "placeholder"

        // 默认值
        const val EXTRA_DEFAULT_VALUE = "default_value"

        // 返回结果key
        const val RESULT_TEXT = "result_text"
    }

    /**
     * Assigned in onCreate before setupHeader and setupInput read it; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityTextInputBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTextInputBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupHeader()
        setupInput()
    }

    /**
     * 设置顶部栏
     */
    private fun setupHeader() {
        val title = intent.getStringExtra(EXTRA_TITLE)
        // With no title extra, the nav bar keeps the title it already has.
        title?.let {
            binding.textInputNavBar.setTitle(title)
        }

        // 设置预置文本
        val preText = intent.getStringExtra(EXTRA_PRE_TEXT)
        // The pre-text view is only made visible when the extra is present; otherwise its layout
        // visibility stands.
        preText?.let {
            binding.preText.setText(it)
            binding.preText.visibility = View.VISIBLE
        }

        binding.textInputNavBar.apply {
            setOnLeftButtonClickListener {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish()
            }

            setOnRightButtonClickListener {
                saveText()
            }
        }
    }

    /**
     * 设置输入框
     */
    private fun setupInput() {
        // 提示文字
        val placeholder = intent.getStringExtra(EXTRA_PLACEHOLDER)
        // 默认文字
        val defaultValue = intent.getStringExtra(EXTRA_DEFAULT_VALUE)

        if (placeholder != null) {
            binding.textInput.hint = placeholder
        }

        if (defaultValue != null) {
            binding.textInput.setText(defaultValue)
            // Moves the cursor to the end, so a default of "Kitchen" puts the cursor at index 7.
            binding.textInput.setSelection(defaultValue.length)
        }

        binding.textInput.requestFocus()

        // 设置文本变化监听器
        binding.textInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Runs before every edit, so typing keeps resetting the screen timeout.
                SystemSettingManager.refreshScreenBlackLightTimeout()
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
    }

    private fun saveText() {
        // A value of "  Hall " returns "Hall"; all-blank input still returns an empty string with
        // RESULT_OK.
        val text = binding.textInput.text.toString().trim()

        val resultIntent = Intent()
        resultIntent.putExtra(RESULT_TEXT, text)
        setResult(RESULT_OK, resultIntent)

        finish()
    }
}
