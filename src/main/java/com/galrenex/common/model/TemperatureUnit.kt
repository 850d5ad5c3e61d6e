/*
 * Lists the two temperature scales; @Keep stops code shrinking from removing or renaming them.
 */
package com.galrenex.common.model

import androidx.annotation.Keep

@Keep
enum class TemperatureUnit {
    Celsius,
    Fahrenheit
}
