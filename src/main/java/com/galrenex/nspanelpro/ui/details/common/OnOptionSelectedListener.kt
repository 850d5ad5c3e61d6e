/*
 * Single-method callback that receives the key of the picked option.
 */
package com.galrenex.nspanelpro.ui.details.common

/**
 * 选择结果回调接口
 */
fun interface OnOptionSelectedListener {
    fun onOptionSelected(key: Int)
}
