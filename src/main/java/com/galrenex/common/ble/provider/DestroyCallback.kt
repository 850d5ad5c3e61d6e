/*
 * A Callback whose invoke ignores all arguments and does nothing.
 */
package com.galrenex.common.ble.provider

import com.galrenex.common.ble.react.Callback

/**
 * 空回调, 忽略所有参数
 */
internal class DestroyCallback : Callback {

    override fun invoke(vararg args: Any?) {
    }
}
