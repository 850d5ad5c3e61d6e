/*
 * For each current-track value, stores the duration in the activity, installs a bubble formatter
 * on the slider, and then refreshes the track UI.
 */
package com.galrenex.nspanelpro.ui.details.music_player

import android.util.Log
import com.galrenex.common.model.MusicInfo
import com.galrenex.common.utils.toMmSs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class MusicInfoCollector(
    private val currentMusicInfoFlow: Flow<MusicInfo?>,
    private val activity: MusicPlayerActivity,
) {
    suspend fun collect() {
        currentMusicInfoFlow.collectLatest { musicInfo ->
            Log.d(activity.TAG, "musicInfo = $musicInfo,")

            // A null value skips the duration and formatter updates but still reaches
            // updateMusicInfoUI, so the old duration stays in place.
            musicInfo?.also {
                activity.currentDurationMillis = it.durationMillis
                // Slider value is a percentage of the track duration
                activity.csProgress.setBubbleFormatter {
                    // Here it is the slider value. For example, 25 with a duration of 240000 ms
                    // gives 60000 ms. The duration is read when the bubble is formatted, not when
                    // the formatter is set.
                    val successiveMillis =
                        (it * activity.currentDurationMillis / 100f).toLong()
                    successiveMillis.toMmSs()
                }
            }

            activity.updateMusicInfoUI(musicInfo)
        }
    }
}
