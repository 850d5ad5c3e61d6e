/*
 * A callback that takes any number of nullable arguments of any type.
 */
package com.galrenex.common.ble.react

interface Callback {
    fun invoke(vararg args: Any?)

}
