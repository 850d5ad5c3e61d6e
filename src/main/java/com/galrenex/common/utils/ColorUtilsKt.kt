/*
 * Raises a Float to a Float power through Double; being private, it is usable only inside this
 * file.
 */
@file:JvmName("ColorUtilsKt")

package com.galrenex.common.utils

import kotlin.math.pow

private fun Float.pow(n: Float): Float = this.toDouble().pow(n.toDouble()).toFloat()
