/*
 * Contract whose invoke takes a suspending block and which also offers cancel.
 */
package com.galrenex.common.utils

interface IDebouncer {
    operator fun invoke(block: suspend () -> Unit)
    fun cancel()
}
