/*
 * Passes every music info value from a flow to the holder's UI update, logging each value first.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.music_player

import android.util.Log
import com.galrenex.common.model.MusicInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectMusicInfo(holder: MusicPlayerViewHolder, flow: Flow<MusicInfo>) {
    // collectLatest suspends until the flow ends and cancels a run that is still suspended when a
    // newer value arrives.
    flow.collectLatest {
        Log.d("MusicPlayerViewHolder", "musicInfo = $it")
        holder.updateMusicInfoUI(it)
    }
}
