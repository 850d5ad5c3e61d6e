/*
 * An EditText whose input connection is wrapped so that a one-character backspace on an empty
 * field reaches onDelKeyPressed instead of the editor.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

import androidx.appcompat.widget.AppCompatEditText

class PinEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    /**
     * Set by the owner and called only when the field is empty.
     */
    var onDelKeyPressed: (() -> Unit)? = null

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        return DelInterceptInputConnection(
            super.onCreateInputConnection(outAttrs),
            true
        )
    }

    inner class DelInterceptInputConnection(
        target: InputConnection?,
        mutable: Boolean
    ) : InputConnectionWrapper(target, mutable) {
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // Deleting one character before the cursor with nothing in the field fires the
            // callback, and the call reports itself as handled. Any other delete goes to the
            // wrapped connection.
            if (beforeLength == 1 && afterLength == 0 && text?.length == 0) {
                onDelKeyPressed?.invoke() // 空时调用
                return true
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }
    }
}
