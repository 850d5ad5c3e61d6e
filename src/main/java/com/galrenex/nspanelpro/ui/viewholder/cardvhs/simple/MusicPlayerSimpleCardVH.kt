/*
 * Shows a music player device as a list card with a content label and a detail button, and toggles
 * play or pause when the card is clicked. While the device is online, updateOnlineUI runs a
 * background collector on the delegate's playback-state flow. Each state is stored in currentState
 * and then drawn on the main thread by updateMusicPlayerStatus, which also publishes a Boolean on
 * statusOverrideFlow. onClickItem reads currentState to choose the action, so clicks reflect the
 * last state the collector saw. Going offline, or calling clear, cancels the collector.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.MusicPlayAction
import com.galrenex.common.model.MusicPlaybackState
import com.galrenex.common.protocol.functions.MusicPlayerFunction
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.DeviceCardUtils
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

/**
 * delegate supplies both the playback-state flow collected in updateOnlineUI and the action
 * payload sent in onClickItem.
 */
class MusicPlayerSimpleCardVH(
    itemView: View,
    context: Context,
    private val delegate: MusicPlayerFunction
) : BaseSimpleCardVH(itemView, context) {
    private val TAG = "MusicPlayerSimpleCardVH"
    private val tvContent = itemView.findViewById<TextView>(R.id.tvContent)
    private val ivDetail = itemView.findViewById<MaterialCardView>(R.id.ivDetail)
    private val detailImageView = ivDetail.findViewById<ImageView>(R.id.detailImageView)
    /**
     * Starts as IDLE and is written from the Default-dispatcher collector; onClickItem reads it to
     * choose between PAUSE and PLAY.
     */
    private var currentState = MusicPlaybackState.PLAYBACK_STATE_IDLE
    /**
     * null while offline, true while playing, and false for paused, idle and buffering states.
     */
    private val _statusOverrideFlow = MutableStateFlow<Boolean?>(null)
    override val statusOverrideFlow: StateFlow<Boolean?> get() = _statusOverrideFlow
    private var job: Job? = null

    override fun bindOthers(item: CardItem) {
        super.bindOthers(item)
        // show content text and detail button
        tvContent.isVisible = true
        tvContent.setTextColor(mContext.getColor(R.color.titleText))
        // Styles are looked up by view key; when a key has no entry, the view keeps its layout
        // defaults.
        versionStyles["tvContent"]?.let { ViewStyleApplier.applyStyles(tvContent, it) }
        ivDetail.isVisible = true
        versionStyles["ivDetail"]?.let { ViewStyleApplier.applyStyles(ivDetail, it) }
        val isRTL = itemView.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // The else branch resets the flip, because a recycled holder may have been mirrored by an
        // earlier right-to-left binding.
        if (isRTL) {
            ivDetail.scaleX = -1f
        } else {
            ivDetail.scaleX = 1f
        }
        // set function button click listener
        ivDetail.setOnClickListener {
            // The detail screen opens only when shouldCheckBeforeLongClick returns true;
            // handleItemClick passes its params on to handleGoDetailScreen.
            CoroutineScope(Dispatchers.Main).launch {
                if (shouldCheckBeforeLongClick()) {
                    handleItemClick(item) { params ->
                        handleGoDetailScreen(params)
                    }
                }
            }
        }
    }

    override fun updateOnlineUI(onlineStatus: OnlineStatus, card: CardItem) {
        // Both branches touch views, so the whole update runs on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            when (onlineStatus) {
                OnlineStatus.Offline -> {
                    // card offline
                    tvName.setTextColor(mContext.getColor(R.color.offLineText))
                    tvContent.text = mContext.getString(R.string.DEVICE_OFFLINE)
                    tvContent.setTextColor(mContext.getColor(R.color.offLineText))
                    detailImageView.setImageResource(R.drawable.ic_detail_offline)

                    // The override is cleared and the collector stopped, so a late playback update
                    // cannot overwrite the offline text and colours.
                    _statusOverrideFlow.value = null
                    job?.cancel()
                    job = null
                }

                else -> {
                    // card online
                    tvName.setTextColor(mContext.getColor(R.color.titleText))
                    // The content text stays blank until the first non-null playback state
                    // arrives.
                    tvContent.text = ""
                    detailImageView.setImageResource(R.drawable.ic_detail)

                    // A new collector is launched on every online update after cancelling the
                    // previous job, so only one collector writes the views; the offline branch
                    // and clear() also cancel it.
                    job?.cancel()
                    job = CoroutineScope(Dispatchers.Default).launch {
                        // collectLatest drops an unfinished UI update when a newer state arrives,
                        // so only the latest playback state reaches the card.
                        // A missing playback state is skipped; the card keeps its last state.
                        delegate.getPlayStatusFlow(onlineStatus, card.id).filterNotNull().collectLatest {
                            Log.d(TAG, "playStatus = $it")
                            // currentState is set before switching to the main thread, so a click
                            // can act on the new state even before the card is redrawn.
                            currentState = it
                            withContext(Dispatchers.Main) {
                                updateMusicPlayerStatus(it)
                            }
                        }
                    }

                }
            }
        }
    }

    override suspend fun onClickItem(card: CardItem) {
        // 是否是播放状态
        val action = if (currentState.isPlaying())
            MusicPlayAction.PAUSE
        else
            MusicPlayAction.PLAY

        // 切换暂停、播放状态
        try {
            // A failed request is only logged here, and the card does not change optimistically;
            // it redraws only when the flow reports a new state.
            DeviceCardUtils.changeDeviceStatusWithErrorHandle(
                mContext,
                card.id,
                delegate.setPlayAction(action)
            )
        } catch (e: Exception) {
            Log.d(TAG, "request status change fail : $e")
        }
    }

    private fun handleGoDetailScreen(card: CardItem) {
        DeviceCardUtils.lunchDetailActivity(mContext, card)
    }

    /**
     * The listener is removed and the collector cancelled before the base clear, so a recycled
     * holder stops updating views now bound to another card.
     */
    override fun clear() {
        ivDetail.setOnClickListener(null)
        job?.cancel()
        job = null
        super.clear()
    }

    private fun updateMusicPlayerStatus(playStatus: MusicPlaybackState) {
        // PLAYING uses the on-colour background with title-coloured text. PAUSED and IDLE share
        // the off background and descriptive text. BUFFERING blanks the text and leaves its colour
        // as it was.
        when (playStatus) {
            MusicPlaybackState.PLAYBACK_STATE_PLAYING -> {
                (itemView as? MaterialCardView)?.setCardBackgroundColor(
                    mContext.getColor(
                        R.color.switchOn
                    )
                )
                tvContent.setTextColor(mContext.getColor(R.color.titleText))
                tvContent.text = mContext.getString(R.string.MUSIC_PLAYER_PLAYING)
                _statusOverrideFlow.value = true
            }

            MusicPlaybackState.PLAYBACK_STATE_PAUSED,
            MusicPlaybackState.PLAYBACK_STATE_IDLE -> {
                (itemView as? MaterialCardView)?.setCardBackgroundColor(
                    mContext.getColor(
                        R.color.switchOff
                    )
                )
                tvContent.setTextColor(mContext.getColor(R.color.descriptionText))
                tvContent.text = mContext.getString(R.string.MUSIC_PLAYER_PAUSE)
                _statusOverrideFlow.value = false
            }

            MusicPlaybackState.PLAYBACK_STATE_BUFFERING -> {
                (itemView as? MaterialCardView)?.setCardBackgroundColor(
                    mContext.getColor(
                        R.color.switchOff
                    )
                )
                tvContent.text = ""
                _statusOverrideFlow.value = false
            }
        }
    }

    /**
     * inchHandler chooses between the two maps: text size 16 with a 66 by 66 detail button, or 20
     * with 72 by 72. A null result becomes an empty map, which leaves every view unstyled.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(16f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(66f, 66f))
            )
        },
        {
            mapOf(
                "tvContent" to listOf(VersionViewStyle.TextStyle(20f)),
                "ivDetail" to listOf(VersionViewStyle.LayoutSizeStyle(72f, 72f))
            )
        }
    ) ?: emptyMap()

}
