package com.galrenex.common.manager.network.quality.core

import java.lang.Math.rint

/** Rounds a nullable metric to two decimal places. */
internal fun Double?.toMetricPrecision(): Double? = this?.let { rint(it * 100) / 100 }
