package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.widget.SeekBar

import androidx.core.graphics.drawable.DrawableCompat

const val LOW_BAR_COLOR = "#1890FF"
const val MIDDLE_BAR_COLOR = "#F9C626"
const val HEIGHT_BAR_COLOR = "#FF5C5B"

/**
 * Zero and negative percents fall to else and get the low colour; 60 to 79 is middle, 80 and above
 * is high.
 */
private fun getShowColor(percent: Int): String {
  return when (percent) {
    in 1..59 -> {
      LOW_BAR_COLOR
    }
    in 60..79 -> {
      MIDDLE_BAR_COLOR
    }
    in 80..Int.MAX_VALUE -> {
      HEIGHT_BAR_COLOR
    }
    else -> {
      LOW_BAR_COLOR
    }
  }
}

internal fun updatePressColor(progress: Int, seekBar: SeekBar) {
  val colorStr = getShowColor(progress)
  val color = Color.parseColor(colorStr)

  // Tints only the progress layer, and only when the drawable is a LayerDrawable; otherwise
  // nothing changes.
  seekBar.let { bar ->
    bar.progressDrawable
  }.let {
    it as? LayerDrawable
  }?.let {
    val progressLayer = it.findDrawableByLayerId(android.R.id.progress)
    DrawableCompat.setTint(progressLayer, color)
    seekBar.progressDrawable = it
  }

}
