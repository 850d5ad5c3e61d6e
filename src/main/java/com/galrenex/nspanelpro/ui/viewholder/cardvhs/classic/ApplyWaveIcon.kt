/*
 * Sets the image of one wave icon, found by the wave's position in waves, when that child is an
 * ImageView.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.widget.ImageView
import com.galrenex.nspanelpro.config.UIIDConfig

internal suspend fun SplitChannelSwitchClassicCardVH.applyWaveIcon(
    wave: UIIDConfig.Wave,
    imageResId: Int
) {
    val index = waves.indexOf(wave)
    deviceWaveLayout.getChildAt(index)?.let { view ->
        (view as? ImageView)?.setImageResource(imageResId)
    }
}
