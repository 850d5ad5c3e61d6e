/*
 * Contract whose invoke takes a plain non-suspending block, unlike IDebouncer's suspending one.
 */
package com.galrenex.common.utils

interface IThrottler {
    operator fun invoke(block: () -> Unit)
}
