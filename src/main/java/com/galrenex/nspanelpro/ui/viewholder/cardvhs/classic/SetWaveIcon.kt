/*
 * Puts imageResId on the child of deviceWaveLayout whose index matches the wave's position in
 * waves.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.widget.ImageView
import com.galrenex.nspanelpro.config.UIIDConfig

internal suspend fun SplitChannelSwitchClassicCardVH.setWaveIcon(wave: UIIDConfig.Wave, imageResId: Int) {
    // A wave absent from waves gives index -1.
    val index = waves.indexOf(wave)
    deviceWaveLayout.getChildAt(index)?.let {
        (it as? ImageView)?.setImageResource(imageResId)
    }
}
