/*
 * Combines a HalfCircleSeekBar with increase and decrease buttons, a value label, a caption, a
 * unit label and an optional mode icon, all inflated from one layout. Dragging the seek bar
 * refreshes the value label through its progress listener. Each button click moves progress by one
 * step, clamps it to the seek bar's range, applies it, refreshes the label and then notifies
 * OnBtnClickListener. The disabled flag and the listener's suspend check can each stop a click
 * before any of this happens.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnhancedSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val seekBar: HalfCircleSeekBar
    val btnIncrease: ImageButton
    val btnDecrease: ImageButton
    private val tvValue: TextView
    private val tvText: TextView
    private val tvUnit: TextView
    private lateinit var preferenceMode: ImageView
    /**
     * When no listener is set, clicks are never vetoed and nobody is notified.
     */
    private var listener: OnBtnClickListener? = null
    /**
     * Both setBtnInvisible and setBtnDisabled write this flag, so the later call wins.
     */
    private var disabled: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.compound_seekbar, this, true)
        seekBar = findViewById(R.id.seekBar)
        btnIncrease = findViewById(R.id.btnIncrease)
        btnDecrease = findViewById(R.id.btnDecrease)
        tvValue = findViewById(R.id.tvValue)
        tvText = findViewById(R.id.tvText)
        tvText.text = ""
        tvUnit = findViewById(R.id.tvUnit)
        preferenceMode = findViewById(R.id.preferenceMode)
        updateValueDisplay(seekBar.progress)
        val typedArray: TypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.EnhancedSeekBar, 0, 0)
        try {
            val buttonSize =
                typedArray.getDimensionPixelSize(
                    R.styleable.EnhancedSeekBar_esButtonSize,
                    UICoverUtils.dpToPx(75f).toInt()
                )
            setButtonSize(buttonSize)
        } finally {
            typedArray.recycle()
        }

        btnIncrease.setOnClickListener {
            adjustProgress(seekBar.step)
        }

        btnDecrease.setOnClickListener {
            adjustProgress(-seekBar.step)
        }

        seekBar.setOnProgressChangeListener(object : HalfCircleSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(progress: Float) {
                updateValueDisplay(progress)
            }

            override fun onStopTrackingTouch(progress: Float) {
                updateValueDisplay(progress)
            }
        })
    }

    private fun adjustProgress(deltaProgress: Float) {
        // The click runs on the main dispatcher so that the suspend veto can wait without
        // blocking. Progress is read only after the veto, so any change made while waiting is
        // respected. Example: with progress 29.8, step 0.5 and max 30, the sum 30.3 is clamped to
        // 30.
        CoroutineScope(Dispatchers.Main).launch {
            if (disabled) return@launch
            // The listener may veto the change before the progress is applied
            if (listener?.OnBtnClickVaild() == false) return@launch
            var currentProgress = seekBar.progress
            currentProgress += deltaProgress
            currentProgress = currentProgress.coerceIn(seekBar.minProgress, seekBar.maxProgress)
            seekBar.setProgress(currentProgress, false)
            updateValueDisplay(currentProgress)
            listener?.OnBtnClicked(currentProgress)
        }
    }

    fun updateValueDisplay(progress: Float) {
        // Only a step of exactly 1 shows whole numbers, and toInt truncates, so 22.7 shows as
        // "22". Any other step, even 5, shows one decimal with a US decimal point, so 21.46 shows
        // as "21.5".
        if (seekBar.step == 1f) {
            tvValue.text = progress.toInt().toString()
        } else {
            val formattedProgress = String.format(Locale.US, "%.1f", progress)
            tvValue.text = formattedProgress
        }
    }

    fun updateValueDisplay(text: String) {
        tvValue.text = text
    }

    fun setValueText(text: String, unit: String = "℃") {
        tvText.text = text
        tvUnit.text = unit
    }

    /**
     * INVISIBLE keeps the unit's space. setNormalValue shows the unit again but leaves the
     * placeholder text until a value is displayed.
     */
    fun setNullValue(text: String? = null) {
        tvValue.text = text ?: "--"
        tvUnit.visibility = INVISIBLE
    }

    fun setValueTextSize(textSize: Float) {
        tvValue.textSize = textSize
    }

    fun setNormalValue() {
        tvUnit.visibility = VISIBLE
    }

    fun setBtnInvisible(invisible: Boolean) {
        disabled = invisible
        // GONE removes the buttons' space, and the shared flag also makes clicks do nothing.
        if (invisible) {
            btnDecrease.visibility = GONE
            btnIncrease.visibility = GONE
        } else {
            btnDecrease.visibility = VISIBLE
            btnIncrease.visibility = VISIBLE
        }
    }

    fun setBtnDisabled(btnDisabled: Boolean) {
        disabled = btnDisabled
    }

    fun setTouchDisabled(disabled: Boolean) {
        seekBar.setTouchDisabled(disabled)
    }

    fun setOnBtnClickListener(listener: OnBtnClickListener) {
        this.listener = listener
    }

    interface OnBtnClickListener {
        fun OnBtnClicked(progress: Float)

        /**
         * Runs on the main dispatcher before progress changes. Returning false cancels the click.
         */
        suspend fun OnBtnClickVaild(): Boolean {
            return true
        }
    }

    fun setPreferenceModeIcon(resId: Int?) {
        if (resId == null) {
            preferenceMode.visibility = GONE
        } else {
            if (preferenceMode.visibility != VISIBLE) {
                preferenceMode.visibility = VISIBLE
            }
            preferenceMode.setImageResource(resId)
        }
    }

    /**
     * This mutates both buttons' existing layout params to the same square size in pixels. By
     * default that size is 75dp converted through UICoverUtils.dpToPx.
     */
    fun setButtonSize(size: Int) {
        var layoutParams = btnDecrease.layoutParams
        layoutParams.width = size
        layoutParams.height = size
        layoutParams = btnIncrease.layoutParams
        layoutParams.width = size
        layoutParams.height = size
    }
}
