/*
 * Shows an empty-state placeholder with a message, an image and an optional button, inflated into
 * this ConstraintLayout. The constructor first applies the style-adapted text size, then reads the
 * Empty XML attributes and passes each one through the same public setters that callers use later.
 * Visibility changes for the message and the button are posted to the view's queue rather than
 * applied at once, so they take effect after the current call returns, in the order they were
 * requested.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R
import com.google.android.material.button.MaterialButton

class Empty @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "Empty"
    }

    /**
     * All three maps give 24 for emptyTextSize, so whichever map VersionUtils.getAdapterKey picks,
     * the message size is 24.
     */
    private val StyleAdapter = UIAdapterMap(
        mapOf("emptyTextSize" to 24.0f),
        mapOf("emptyTextSize" to 24.0f),
        mapOf("emptyTextSize" to 24.0f)
    )

    private lateinit var emptyText: TextView
    private lateinit var emptyImage: ImageView
    private lateinit var buttonView: MaterialButton

    init {
        // Any exception while inflating or reading attributes is logged and swallowed, so
        // construction itself never throws, but the lateinit views may then be unassigned when a
        // setter runs.
        try {
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.empty, this, true)
            emptyText = findViewById(R.id.emptyText)
            emptyImage = findViewById(R.id.emptyImage)
            buttonView = findViewById(R.id.buttonView)
            adaptViewToScreen()

            val typedArray: TypedArray =
                context.theme.obtainStyledAttributes(attrs, R.styleable.Empty, 0, 0)

            try {
                val text: String? = getCrowdinString(typedArray, context, R.styleable.Empty_text)
                // -1 means the attribute was not set
                val imageRes =
                    typedArray.getResourceId(R.styleable.Empty_imageRes, -1).takeIf { it != -1 }
                val imageWidth =
                    typedArray.getDimensionPixelSize(R.styleable.Empty_imageWidth, -1)
                        .takeIf { it != -1 }
                val imageHeight =
                    typedArray.getDimensionPixelSize(R.styleable.Empty_imageHeight, -1)
                        .takeIf { it != -1 }
                val buttonText: String? = getCrowdinString(typedArray, context, R.styleable.Empty_buttonText)
                val isButtonShow =
                    typedArray.getBoolean(R.styleable.Empty_isButtonShow, false)
                val isTipsShow: Boolean =
                    typedArray.getBoolean(R.styleable.Empty_isTipsShow, true)

                // An unset image, width or height stays null, and the setters treat null as "keep
                // the layout's value". The button is hidden by default and the message is shown by
                // default.
                setText(text)
                setImageRes(imageRes)
                setImageSize(imageWidth, imageHeight)
                setButtonText(buttonText)
                if (isButtonShow) showButton() else hideButton()
                if (isTipsShow) showTips() else hideTips()
            } finally {
                // Recycling in finally returns the TypedArray even when a setter throws.
                typedArray.recycle()
            }
        } catch (e: Exception) {
            Log.e(TAG, "渲染报错", e)
        }
    }

    private fun adaptViewToScreen() {
        val emptyTextSize = VersionUtils.getAdapterKey<Float>(StyleAdapter, "emptyTextSize")
        emptyTextSize?.let { emptyText.setTextSize(it) }
    }

    fun setText(text: String?) {
        emptyText.text = text
    }

    fun setButtonText(buttonText: String?) {
        buttonView.text = buttonText
    }

    fun setImageRes(resId: Int?) {
        resId?.let { emptyImage.setImageResource(it) }
    }

    fun setImageSize(width: Int?, height: Int?) {
        val layoutParams = emptyImage.layoutParams
        // A null dimension leaves that side as the layout set it. For example, width 120 with
        // height null changes only the width.
        width?.let { layoutParams.width = it }
        height?.let { layoutParams.height = it }
        // Assigning the params back makes the view lay out again with the new size.
        emptyImage.layoutParams = layoutParams
    }

    fun setOnButtonClickListener(onClickListener: View.OnClickListener) {
        buttonView.setOnClickListener(onClickListener)
    }

    fun showButton() {
        // Because this is posted, it runs after the constructor returns. It overrides a direct
        // visibility change made right after construction.
        post { buttonView.visibility = VISIBLE }
    }

    fun hideButton() {
        // INVISIBLE keeps the button's space, so the rest of the placeholder does not shift.
        post { buttonView.visibility = INVISIBLE }
    }

    fun showTips() {
        post { emptyText.visibility = VISIBLE }
    }

    fun hideTips() {
        post { emptyText.visibility = INVISIBLE }
    }
}
