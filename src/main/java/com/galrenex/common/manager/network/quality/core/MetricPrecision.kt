package com.galrenex.common.manager.network.quality.core

import kotlin.math.rint

/** Rounds a nullable metric to two decimal places. */
internal fun Double?.toMetricPrecision(): Double? = this?.let { rint(it * 100) / 100 }
