package com.galrenex.nspanelpro.ui.details.water_value.view

/**
 * Used by SmartWaterInputDialog after each text change to choose between the error and normal
 * style.
 */
interface SmartWaterInputInputValidator {
    /**
     * 校验输入值是否合法
     * @param input 输入的字符串
     * @return Pair<isValid, message>，isValid为是否合法，message为错误时的提示信息
     */
    fun validate(input: String): Pair<Boolean, String?>
}
