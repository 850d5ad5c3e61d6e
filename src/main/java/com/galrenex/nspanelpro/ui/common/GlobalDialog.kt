/*
 * Builds a configurable alert dialog as a DialogFragment from a config data class and an optional
 * pair of click callbacks. The fragment keeps both in constructor properties. onCreateDialog
 * inflates the layout and runs the onCreateInvoke hook. It then fills the header image, close
 * icon, title, descriptions and either one or two buttons from the config, and wraps them in an
 * AlertDialog. onStart applies cancelability, the window background and the touch interceptor once
 * the dialog window exists.
 */
package com.galrenex.nspanelpro.ui.common

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galrenex.nspanelpro.utils.TouchInterceptor
import com.veltaFen.R

/**
 * 全局弹窗
 */
object GlobalDialog {

    /**
     * An empty string for any description text leaves that view's visibility as the layout defines
     * it. An empty cancelText selects the single-button layout. firstDescTextColor is a color
     * resource resolved with getColor. confirmBackgroundColor is a drawable resource passed to
     * setBackgroundResource.
     */
    data class NormalDialogConfigInfo(
        val title: String,
        val headerImageId: Int = R.drawable.dialog_warn_origin,
        val showCloseImage: Boolean = true,
        val cancelAble: Boolean = false,
        val confirmText: String,
        val cancelText: String = "",
        val firstDescText: String = "",
        val firstDescTextColor: Int = R.color.white,
        val secondDescText: String = "",
        val leftDescText: String = "",
        val titleTextSize: Float = 28f,
        val confirmBackgroundColor: Int = R.drawable.blue_button_background,
        val showHeaderImage: Boolean = true,
        val descTextSize: Float = 16f
    )

    /**
     * A null listener, or a null event object, means the button only dismisses the dialog.
     */
    data class NormalDialogEvent(
        val cancelEventListener: (() -> Unit)? = null,
        val confirmEventListener: (() -> Unit)? = null
    )

    /**
     * The defaults give an empty title and empty confirm text. With no cancel text, such an
     * instance shows a single button with no label.
     */
    class NormalDialogFragment(
        val dialogConfig: NormalDialogConfigInfo = NormalDialogConfigInfo(title = "", confirmText = ""),
        val eventListener: NormalDialogEvent? = null,
        val onCreateInvoke: ((NormalDialogFragment) -> Unit)? = null
    ) : DialogFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Recreated by the fragment manager through the no-arg constructor, this copy has
            // neither the config nor the listeners, so it closes instead of showing.
            if (savedInstanceState != null) dismiss()
        }

        /**
         * Assigned only in onCreateDialog. Reading it earlier, for example through
         * getNormalDialogFirstDescStyle, throws UninitializedPropertyAccessException.
         */
        private lateinit var contentView: View

        private fun getContentView(): View {
            val inflater: LayoutInflater = requireActivity().layoutInflater
            // Inflating with a null parent ignores the root's layout params. The view is attached
            // later through builder.setView.
            return inflater.inflate(R.layout.normal_dialog, null)
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return activity?.let {
                val builder = AlertDialog.Builder(it)
                contentView = getContentView()
                // The hook runs after inflation but before any view is filled in. Text, size or
                // visibility it sets on views handled below can be overwritten by the config. For
                // example, a first description text set here is replaced whenever firstDescText is
                // non-empty.
                onCreateInvoke?.invoke(this)

                val headerImage: ImageView = contentView.findViewById(R.id.normalDialogHeaderImage)
                if (dialogConfig.showHeaderImage) {
                    headerImage.visibility = View.VISIBLE
                    headerImage.setImageResource(dialogConfig.headerImageId)
                } else {
                    headerImage.visibility = View.GONE
                }

                val closeImage: ImageView = contentView.findViewById(R.id.normalDialogCloseImage)
                if (dialogConfig.showCloseImage) {
                    closeImage.visibility = View.VISIBLE
                    closeImage.setOnClickListener { dismiss() }
                } else {
                    closeImage.visibility = View.GONE
                }

                val headerTitle: TextView = contentView.findViewById(R.id.normalDialogHeaderTitle)
                headerTitle.text = dialogConfig.title
                headerTitle.textSize = dialogConfig.titleTextSize

                val firstDescTextView: TextView = contentView.findViewById(R.id.normalDialogFirstDesc)
                if (dialogConfig.firstDescText.isNotEmpty()) {
                    firstDescTextView.visibility = View.VISIBLE
                    firstDescTextView.text = dialogConfig.firstDescText
                    // The TextView.textSize setter takes sp, so the default 16f is 16sp. The title
                    // at 86 uses the same unit.
                    firstDescTextView.textSize = dialogConfig.descTextSize
                    firstDescTextView.setTextColor(contentView.context.getColor(dialogConfig.firstDescTextColor))
                }

                val secondDescTextView: TextView = contentView.findViewById(R.id.normalDialogSecondDesc)
                // Unlike the first description, this one keeps the layout's text color.
                if (dialogConfig.secondDescText.isNotEmpty()) {
                    secondDescTextView.visibility = View.VISIBLE
                    secondDescTextView.text = dialogConfig.secondDescText
                    secondDescTextView.textSize = dialogConfig.descTextSize
                }

                val leftTextViewDesc: TextView = contentView.findViewById(R.id.normalDialogLeftTextDesc)
                // This text gets neither descTextSize nor a configured color.
                if (dialogConfig.leftDescText.isNotEmpty()) {
                    leftTextViewDesc.visibility = View.VISIBLE
                    leftTextViewDesc.text = dialogConfig.leftDescText
                }

                val singleButtonWrapper: View = contentView.findViewById(R.id.normalDialogSingleButtonWrapper)
                val doubleButtonWrapper: View = contentView.findViewById(R.id.normalDialogDoubleButtonWrapper)

                // Both texts must be non-empty for two buttons. With confirmText "OK" and
                // cancelText "", the single-button branch runs. If only cancelText is set, the
                // single button shows the empty confirm text and cancelText is not used.
                if (dialogConfig.confirmText.isNotEmpty() && dialogConfig.cancelText.isNotEmpty()) {
                    singleButtonWrapper.visibility = View.GONE
                    doubleButtonWrapper.visibility = View.VISIBLE

                    val confirmTextView: TextView = contentView.findViewById(R.id.normalDialogConfirmTextView)
                    confirmTextView.text = dialogConfig.confirmText
                    confirmTextView.setBackgroundResource(dialogConfig.confirmBackgroundColor)
                    // The listener runs before dismiss, so it executes while the fragment is still
                    // showing.
                    confirmTextView.setOnClickListener {
                        eventListener?.confirmEventListener?.invoke()
                        dismiss()
                    }

                    val cancelTextView: TextView = contentView.findViewById(R.id.normalDialogCancelTextView)
                    cancelTextView.text = dialogConfig.cancelText
                    cancelTextView.setOnClickListener {
                        eventListener?.cancelEventListener?.invoke()
                        dismiss()
                    }
                } else {
                    singleButtonWrapper.visibility = View.VISIBLE
                    doubleButtonWrapper.visibility = View.GONE

                    val confirmTextView: TextView = contentView.findViewById(R.id.normalDialogSingleConfirmTextView)
                    confirmTextView.text = dialogConfig.confirmText
                    confirmTextView.setBackgroundResource(dialogConfig.confirmBackgroundColor)
                    confirmTextView.setOnClickListener {
                        eventListener?.confirmEventListener?.invoke()
                        dismiss()
                    }
                }

                builder.setView(contentView)
                builder.create()
            } ?: throw IllegalStateException("Activity cannot be null")
        }

        /**
         * Lets callers restyle the first description view. It only works after contentView is set,
         * meaning from onCreateInvoke or later.
         */
        fun getNormalDialogFirstDescStyle(): TextView {
            return contentView.findViewById(R.id.normalDialogFirstDesc)
        }

        override fun onStart() {
            super.onStart()
            // Applied on every start. With cancelAble false, back presses and outside taps do not
            // close the dialog, but the close image and the buttons still call dismiss.
            setCancelable(dialogConfig.cancelAble)
            // This replaces the AlertDialog's default window background each time the fragment
            // starts.
            dialog?.window?.setBackgroundDrawableResource(R.drawable.normal_dialog_background)
            // 安装窗口级触摸拦截
            dialog?.window?.let { window ->
                TouchInterceptor.installWindowTouchInterceptor(window)
            }
        }
    }
}
