package com.galrenex.nspanelpro.ui.layout

/**
 * When validate returns false, the new progress is not applied, and validatedFailCallback may
 * react; its default does nothing.
 */
interface ProgressValidator {

    /**
     * 验证滑块进度是否有效
     *
     * @param newProgress 新进度值
     * @param currentProgress 当前进度值
     * @return 是否允许更新进度
     */
    fun validate(newProgress: Float, currentProgress: Float): Boolean

    /**
     * 验证失败时的回调
     * 如果不重写此方法，验证失败时将不做任何处理
     */
    fun validatedFailCallback() {
        // 默认不做任何处理
    }

}
